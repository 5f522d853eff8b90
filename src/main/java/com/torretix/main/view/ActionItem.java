package com.torretix.main.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One entry of a {@link TitlePopup}: an icon above a title. Click handlers tell entries apart by
 * {@link #drawableId}, so swapping the icon with {@link #setDrawableId} also changes what a click
 * does.
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;
    public int drawableId;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        setDrawableId(context, drawableId);
    }

    public void setDrawableId(Context context, int drawableId) {
        this.drawableId = drawableId;
        this.mDrawable = context.getResources().getDrawable(drawableId);
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }
}
