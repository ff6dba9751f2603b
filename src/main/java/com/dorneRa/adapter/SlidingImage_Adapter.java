package com.dorneRa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

/**
 * The intro carousel's pages: one full-size image each. The page texts are shown by the intro
 * screen itself, outside the pager; here they only describe the images.
 */
public class SlidingImage_Adapter extends PagerAdapter {
    private final Context context;
    private final Integer[] images;
    private final String[] mainText;
    private final String[] subText;

    public SlidingImage_Adapter(Context context, Integer[] images, String[] mainText, String[] subText) {
        this.context = context;
        this.images = images;
        this.mainText = mainText;
        this.subText = subText;
    }

    @Override
    public int getCount() {
        return images.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(images[position]);
        if (position < mainText.length && position < subText.length) {
            imageView.setContentDescription(mainText[position] + ". " + subText[position]);
        }
        container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
