package com.dorneRa.custom;

/**
 * Callback contract for item clicks in a slide menu.
 */
public interface SlideMenuInterface
{
	/**
	 * Receives the position of the slide-menu item that was clicked.
	 */
	public static interface OnSlideMenuItemClickListener
	{
		/**
		 * @param itemPosition
		 *            Position of the clicked item.
		 */
		public void onSlideMenuItemClick(int itemPosition);
	}
}
