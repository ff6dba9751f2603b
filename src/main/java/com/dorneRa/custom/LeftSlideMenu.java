/*
 * Builds a side menu that slides in over an Activity. Items come from a menu XML resource or are
 * added in code; show inflates the leftslidemenu layout into a FrameLayout above the activity's
 * content, slides both and disables the content until hide removes the menu. init must run first
 * (the Activity constructors call it), since show, hide and the item methods rely on act, the
 * animations and menuItemList. Only visible items are listed, and a click passes the item's id to
 * the callback and closes the menu. The shown flag and status bar height survive view state save
 * and restore.
 */
package com.dorneRa.custom;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import com.dorneRa.CobraApplication;
import com.dorneRa.Helper.TypefaceManager;
import com.dorneRa.R;
import com.dorneRa.bluetooth.BTData;
import com.dorneRa.ps.PersistentStoreHelper;
import com.dorneRa.utils.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;

public class LeftSlideMenu extends LinearLayout {

    private static final String TAG = "LeftSlideMenu";

    /**
     * Bundle keys shared by onSaveInstanceState and onRestoreInstanceState; both must use the same
     * strings for the state to round-trip.
     */
    private static final String KEY_SUPERSTATE = "superState";
    private static final String KEY_MENUSHOWN = "menuWasShown";
    private static final String KEY_STATUSBARHEIGHT = "statusBarHeight";
    /**
     * Set true only at the very end of a show that got through every step, and false by hide; it
     * is saved so a restored view can reopen the menu.
     */
    public boolean menuIsShown = false;
    /**
     * All four animations are rebuilt together by initAnimations and keep their end position after
     * finishing (fill after).
     */
    private TranslateAnimation slideRightAnim;
    private TranslateAnimation slideMenuLeftAnim;
    private TranslateAnimation slideContentRightAnim;
    private TranslateAnimation slideContentLeftAnim;
    /**
     * FrameLayout that holds the content and, while shown, the menu on top of it; show sets it and
     * hide removes the menu from it.
     */
    private FrameLayout parent;
    private ViewGroup content;                        // Main layout to show or hide. Its the content of your Activity
    private View menu;
    private Activity act;
    private ArrayList<SlideMenuItem> menuItemList;
    private Drawable headerImage;
    private CharSequence headerText;
    private Typeface font;
    private SlideMenuInterface.OnSlideMenuItemClickListener callback;
    /**
     * -1 means not measured yet; getStatusbarHeight fills it once, a restored state can overwrite
     * it, and show uses it as the menu's top margin.
     */
    private int statusHeight = -1;
    /**
     * Index into the full item list, not the visible list, of the row to highlight; -1 means none.
     * Being static, the value is shared by every instance of the menu.
     */
    private static int accentedSlideMenuItem = -1;

    /**
     * Plain data for one row: id is what a click reports to the callback, and isVisible decides
     * whether the row is listed.
     */
    public static class SlideMenuItem {

        public int id;
        public Drawable icon;
        public String label;
        public boolean isVisible;
    }

    public LeftSlideMenu(Context context) {
        super(context);
    }

    public LeftSlideMenu(Context context, AttributeSet arg1) {
        super(context, arg1);
    }

    /**
     * Creates a menu without menu xml, so it starts with an empty item list.
     *
     * @param act          Activity which holds the content you want to show/hide
     * @param onMenuClickedCallback the callback which run on a menu item click
     */
    public LeftSlideMenu(Activity act, SlideMenuInterface.OnSlideMenuItemClickListener onMenuClickedCallback, int animationdurationInMillis) {
        // Passing 0 as the menu id makes parseXml stop right after creating the empty list.
        this(act, 0, onMenuClickedCallback, animationdurationInMillis);
    }

    /**
     * @param act          Activity which holds the content you want to show/hide
     * @param menuId       Id of your menu xml in res/menu
     * @param onMenuClickedCallback the callback which run on a menu item click
     */
    public LeftSlideMenu(Activity act, int menuId, SlideMenuInterface.OnSlideMenuItemClickListener onMenuClickedCallback, int animationdurationInMillis) {
        super(act);
        init(act, menuId, onMenuClickedCallback, animationdurationInMillis);
    }

    /**
     * @param act          Activity which holds the content you want to show/hide
     * @param menuId       Id of your menu xml in res/menu
     * @param onMenuClickedCallback the callback which run on a menu item click
     */
    public void init(Activity act, int menuId, SlideMenuInterface.OnSlideMenuItemClickListener onMenuClickedCallback, int animationdurationInMillis) {
        // act must be stored before parseXml, which loads the menu resource and item drawables
        // through the activity's resources.
        this.act = act;
        callback = onMenuClickedCallback;

        initAnimations(act, animationdurationInMillis);
        parseXml(menuId);
    }

    private void initAnimations(Activity act, int animationdurationInMillis) {
        // Slide distance is 300dp in landscape and 250dp otherwise, turned into pixels; at density
        // 2.0, 250dp gives 500px. The closing animations run 1.5 times the given duration, so 200
        // ms to open means 300 ms to close.
        int xPxValueMoveBy = 0;
        if (act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            xPxValueMoveBy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, act.getResources().getDisplayMetrics());
        } else {
            xPxValueMoveBy = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, act.getResources().getDisplayMetrics());
        }
        slideContentRightAnim = new TranslateAnimation(0, xPxValueMoveBy, 0, 0);
        slideContentRightAnim.setDuration(animationdurationInMillis);
        slideContentRightAnim.setFillAfter(true);

        // Starts the menu one full slide width off to the left and brings it to its resting place.
        slideRightAnim = new TranslateAnimation(-xPxValueMoveBy, 0, 0, 0);
        slideRightAnim.setDuration(animationdurationInMillis);
        slideRightAnim.setFillAfter(true);

        slideMenuLeftAnim = new TranslateAnimation(0, -xPxValueMoveBy, 0, 0);
        slideMenuLeftAnim.setDuration((animationdurationInMillis * 3) / 2);
        slideMenuLeftAnim.setFillAfter(true);

        slideContentLeftAnim = new TranslateAnimation(xPxValueMoveBy, 0, 0, 0);
        slideContentLeftAnim.setDuration((animationdurationInMillis * 3) / 2);
        slideContentLeftAnim.setFillAfter(true);
    }

    public void setHeaderImage(Drawable d) {
        headerImage = AppCompatResources.getDrawable(CobraApplication.getAppContext(), R.drawable.ic_escort_slider);
    }

    public CharSequence getHeaderText() {
        return headerText;
    }

    public void setHeaderText(CharSequence d) {
        headerText = d;
    }

    public void setFont(Typeface f) {
        font = f;
    }

    /**
     * Add menuItems, which will be displayed in your Menu
     */
    public void addMenuItem(SlideMenuItem newItem) {
        // Needs init to have run first, because menuItemList is only created in parseXml.
        menuItemList.add(newItem);
    }

    /**
     * Changes only the first item with this id whose flag differs; the change shows on the next
     * show, which is when the visible array is built.
     */
    public void setMenuItemVisibility(int id, boolean isVisible) {
        if (menuItemList != null && menuItemList.size() > 0) {
            for (int i = 0; i < menuItemList.size(); i++) {
                SlideMenuItem check = menuItemList.get(i);
                if (check.id == id && check.isVisible != isVisible) {
                    check.isVisible = isVisible;
                    break;
                }
            }
        }
    }

    /**
     * set the menuItems to an empty list
     */
    public void clearMenuItems() {
        menuItemList.clear();
    }

    /**
     * Shows without animation and keeps the accented row that was last set.
     */
    public void setAsShown() {
        show(false);
    }

    public void show(boolean runAnimation, Activity act, int animationdurationInMillis, int currentMenuItemIndex) {
        // Stored before showing so the adapter built inside show can highlight this row.
        accentedSlideMenuItem = currentMenuItemIndex;
        if (runAnimation) {
            // Rebuilding the animations here makes the slide distance follow the current
            // orientation.
            initAnimations(act, animationdurationInMillis);
        }
        show(runAnimation);
    }

    /**
     * Shows the menu.
     */
    private void show(boolean runAnimation) {

        try {

            // Both branches measure the status bar height; the reflective call only picks the
            // path, since a missing getSupportActionBar method or a null action bar throws and
            // leads to the second attempt.
            act.getClass().getMethod("getSupportActionBar").invoke(act).toString();
            getStatusbarHeight();
        } catch (Exception e1) {
            try {
                getStatusbarHeight();
            } catch (Exception e) {
                return;
            }
        }

        try {
            try {
                // The parent of android.R.id.content is taken when it is a LinearLayout; if the
                // cast fails, the content frame itself is used instead.
                content = (LinearLayout) act.findViewById(android.R.id.content)
                        .getParent();
            } catch (ClassCastException e) {
                content = (FrameLayout) act.findViewById(android.R.id.content);
            }

            // Clears the background of every SurfaceView inside the content before it is moved.
            setMapTransparent(content);

            if (runAnimation) {
                content.startAnimation(slideContentRightAnim);
            }

            try {
                // When the content's parent is a LinearLayout, a new FrameLayout is put at index 0
                // in its place and the content is moved inside it, so the menu can later be
                // stacked over the content.
                parent = (FrameLayout) content.getParent();
            } catch (ClassCastException e) {
                LinearLayout parent2 = (LinearLayout) content.getParent();
                parent = new FrameLayout(act);
                parent2.addView(parent, 0);
                parent2.removeView(content);
                parent.addView(content);
            }

            LayoutInflater inflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new menu view is inflated on each show, and hide removes it from parent, so menu
            // views are never reused between openings.
            menu = inflater.inflate(R.layout.leftslidemenu, null);
            FrameLayout.LayoutParams menuParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT);
            // The top margin keeps the menu below the status bar, using the height measured above
            // or restored from saved state.
            menuParams.setMargins(0, statusHeight, 0, 0);
            menu.setLayoutParams(menuParams);

            // Added after the content, so it is drawn above it inside the FrameLayout.
            parent.addView(menu);

            try {
                // The header image and connection label are optional; if either view is missing,
                // the inner catch skips it and the menu still opens.
                ImageView header = (ImageView) act
                        .findViewById(R.id.menu_header);

                header.setImageDrawable(headerImage);
            } catch (Exception e) {
                // nothing
            }

            try {
                TextView tvIradConnectState = (TextView) act
                        .findViewById(R.id.tvIradConnectState);

                // The label color follows the Bluetooth link: LightCoral when no device is
                // connected, LightBlue when one is.
                if (!BTData.isDeviceConnected()) {
                    tvIradConnectState.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.LightCoral));

                } else {
                    tvIradConnectState.setTextColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.LightBlue));

                }

                tvIradConnectState.setText(headerText);
            } catch (Exception e) {
                // nothing
            }

            // Unlike the header views, a missing name label, list view or logout button throws to
            // the outer catch, which ends show early and leaves menuIsShown false.
            TextView txtFirstLastName = (TextView) act
                    .findViewById(R.id.txtflname);
            txtFirstLastName.setText(PersistentStoreHelper.getFirstLastName());

            ListView listView = (ListView) act
                    .findViewById(R.id.menu_listview);

            SlideMenuItem[] menuTemp = menuItemList
                    .toArray(new SlideMenuItem[menuItemList.size()]);

            // The adapter gets the full list to find the accented row and the visible items as its
            // rows; click positions index the same visible array.
            final SlideMenuItem[] visibleItems = getVisibleMenuItems();
            listView.setAdapter(new SlideMenuAdapter(act, menuTemp,
                    visibleItems, font));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1,
                                        int position, long arg3) {
                    try {
                        if (callback != null) {
                            // position indexes visibleItems, so the callback gets the row item's
                            // id rather than a list position.
                            callback.onSlideMenuItemClick(visibleItems[position].id);
                        }

                        hide(true);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

            if (runAnimation) {
                menu.startAnimation(slideRightAnim);
            }

            // Lifting a finger on the overlay closes the menu and consumes the event.
            menu.findViewById(R.id.overlay).setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        hide(true);
                        return true;
                    }
                    return false;
                }
            });

            menu.findViewById(R.id.overlay).setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    hide(true);
                }
            });

            // Disables the focusable views in the content while the menu is open; hide turns them
            // back on.
            enableDisableViewGroup(content, false);

            Button logoutButton = (Button) act.findViewById(R.id.item_logout);
            logoutButton.setTypeface(TypefaceManager.typeface_roboto_regular(CobraApplication.getAppContext()));

            // Reports R.id.item_logout to the same callback the list rows use, then closes the
            // menu.
            logoutButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onSlideMenuItemClick(R.id.item_logout);
                    hide(true);
                }
            });

            menuIsShown = true;

        } catch (Exception ex) {
        }
    }

    /**
     * Works in two passes: it first counts the visible items to size the array, then copies them
     * in list order. Flags true, false, true give a two-element array holding items 0 and 2.
     */
    public SlideMenuItem[] getVisibleMenuItems() {
        int count = 0;

        for (int i = 0; i < menuItemList.size(); i++) {
            if (menuItemList.get(i).isVisible)
                count++;
        }
        SlideMenuItem[] result = new SlideMenuItem[count];
        int index = 0;
        for (int i = 0; i < menuItemList.size(); i++) {
            if (menuItemList.get(i).isVisible) {
                result[index] = menuItemList.get(i);
                index++;
            }
        }
        return result;
    }

    /**
     * With animation on, the animations are rebuilt first so the slide distance matches the
     * current orientation.
     */
    public void hide(boolean runAnimation, Activity act, int animationdurationInMillis) {
        if (runAnimation) {
            initAnimations(act, animationdurationInMillis);
        }
        hide(runAnimation);
    }

    /**
     * hide the menu
     */
    private void hide(Boolean runAnimation) {
        // Needs a prior show, because menu, parent and content are only set there.
        if (runAnimation) {
            menu.startAnimation(slideMenuLeftAnim);
        }

        parent.removeView(menu);
        if (runAnimation) {
            content.startAnimation(slideContentLeftAnim);
        }

        enableDisableViewGroup(content, true);
        menuIsShown = false;
    }

    /**
     * Walks nested groups recursively, and only SurfaceView leaves get a transparent background.
     */
    private void setMapTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = group.getChildAt(i);
            if (child instanceof ViewGroup) {
                setMapTransparent((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Measures only while statusHeight is -1: the top of the window's visible display frame
     * becomes the height. Later calls keep the cached or restored value, and any failure leaves it
     * unchanged.
     */
    private void getStatusbarHeight() {
        try {
            if (statusHeight == -1) {
                Rect rectangle = new Rect();
                Window window = act.getWindow();
                window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

                statusHeight = rectangle.top;
            }
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Only focusable views change their enabled state, and child groups are walked recursively, so
     * nested content is covered too.
     */
    private void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {

        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);

            if (view.isFocusable()) {
                view.setEnabled(enabled);
            }

            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            } else if (view instanceof ListView) {
                if (view.isFocusable()) {
                    view.setEnabled(enabled);
                }
                ListView lv = (ListView) view;
                final int listChildCount = lv.getChildCount();
                for (int j = 0; j < listChildCount; j++) {
                    if (view.isFocusable()) {
                        lv.getChildAt(j).setEnabled(false);
                    }
                }
            }
        }
    }

    /**
     * A new empty list is created first, so a menu id of 0 or a failed parse still leaves a list
     * that later calls can use.
     */
    private void parseXml(int id) {
        menuItemList = new ArrayList<SlideMenuItem>();

        if (id == 0) {
            return;            // Empty List with no parameter
        }

        XmlResourceParser parser = null;

        try {
            parser = act.getResources().getXml(id);
            parser.next();

            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {

                if (eventType == XmlPullParser.START_TAG) {
                    // For each item tag, reads the android title, icon, id and visible attributes;
                    // compiled XML gives a resource reference as '@' followed by the decimal id.
                    if (parser.getName().equals("item")) {
                        String label = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "title");
                        String icon = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "icon");
                        String idStr = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "id");
                        String visible = parser.getAttributeValue(
                                "http://schemas.android.com/apk/res/android",
                                "visible");

                        SlideMenuItem item = new LeftSlideMenu.SlideMenuItem();
                        // Dropping the '@' and parsing the rest gives the int resource id, so
                        // "@123" becomes 123.
                        item.id = Integer.valueOf(idStr.replace("@", ""));
                        item.icon = act.getResources().getDrawable(Integer.valueOf(icon.replace("@", "")));
                        item.label = resourceIdToString(label);
                        // A missing visible attribute yields null, which parseBoolean reads as
                        // false, so such an item stays hidden.
                        item.isVisible = Boolean.parseBoolean(visible);

                        menuItemList.add(item);
                    }
                }

                eventType = parser.next();
            }

        } catch (Exception e) {
            // Any failure, such as an item with no id or icon, ends parsing here; items read
            // before it stay in the list.
            e.printStackTrace();
        } finally {
            if (parser != null) {
                parser.close();
            }
        }
    }

    /**
     * Its rows are the visible items; items holds the full list only so the accented index can be
     * looked up.
     */
    private static class SlideMenuAdapter extends ArrayAdapter<SlideMenuItem> {

        Activity act;
        SlideMenuItem[] items;
        SlideMenuItem[] visibleItems;
        Typeface itemFont;

        public SlideMenuAdapter(Activity act, SlideMenuItem[] objects, SlideMenuItem[] visibleItems, Typeface f) {
            super(act, R.id.menu_label, visibleItems);
            this.act = act;
            items = objects;
            this.visibleItems = visibleItems;
            itemFont = f;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Check if an existing view is being reused, otherwise inflate the view
            if (convertView == null || convertView.getId() != position) {
                // A recycled view is reused only when its id equals this position, so each
                // position keeps its own row and its accent background is never carried over to
                // another row.
                convertView = act.getLayoutInflater()
                        .inflate(R.layout.slidemenu_listitem, null);
                convertView.setId(position);

                // The accented index points into the full list, and the row is painted black when
                // its visible item has the same id. If item 3 is accented and item 2 is hidden,
                // the highlight lands on visible row 2.
                if (accentedSlideMenuItem != -1) {
                    SlideMenuItem accented = items[accentedSlideMenuItem];
                    if (visibleItems[position].id == accented.id) {

                        Logger.e(TAG, "getView: " + position);
                        Logger.e(TAG, "getView: " + visibleItems[position].label);
                        Logger.e(TAG, "getView: " + accented.label);

                        convertView.setBackgroundColor(ContextCompat.getColor(CobraApplication.getAppContext(), R.color.black));

                    }
                }


                // Lookup view for data population
                MenuItemHolder holder = new MenuItemHolder();
                holder.label = convertView.findViewById(R.id.menu_label);
                holder.label.setTypeface(TypefaceManager.typeface_sfuitext_regular(act));
                holder.icon = convertView.findViewById(R.id.menu_icon);
                // Cache the viewHolder object inside the fresh view
                convertView.setTag(holder);
            }
            // Retrieve the viewHolder object from tag
            final MenuItemHolder holder = (MenuItemHolder) convertView.getTag();

            // Text and icon are set on every call, for new and reused rows alike.
            final String label = visibleItems[position].label;
            holder.label.setText(label);
            holder.icon.setImageDrawable(visibleItems[position].icon);

            return convertView;
        }

        class MenuItemHolder {

            public TextView label;
            public ImageView icon;
        }
    }

    private String resourceIdToString(String label) {
        if (!label.contains("@")) {
            return label;
        }
        String resStr = label.replace("@", "");
        Integer resId = Integer.valueOf(resStr);

        return act.getResources().getString(resId);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // statusHeight is restored before show, so the menu keeps its saved margin and is not
        // measured again; a NullPointerException during restore is ignored.
        try {
            if (state instanceof Bundle) {
                Bundle bundle = (Bundle) state;
                statusHeight = bundle.getInt(KEY_STATUSBARHEIGHT);

                if (bundle.getBoolean(KEY_MENUSHOWN)) {
                    show(false);

                }
                super.onRestoreInstanceState(bundle.getParcelable(KEY_SUPERSTATE));

            } else {
                super.onRestoreInstanceState(state);
            }
        } catch (NullPointerException ex) {
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Wraps the parent view state together with the shown flag and the measured status bar
        // height.
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_SUPERSTATE, super.onSaveInstanceState());
        bundle.putBoolean(KEY_MENUSHOWN, menuIsShown);
        bundle.putInt(KEY_STATUSBARHEIGHT, statusHeight);

        return bundle;
    }

}
