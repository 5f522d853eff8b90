package com.torretix.main.view;

import android.content.Context;

/**
 * One entry of a {@link TitlePopup}: an icon above a title. Click handlers tell entries apart by
 * {@link #drawableId}, so swapping the icon with {@link #setDrawableId} also changes what a click
 * does. The popup loads the icon when it shows, so the context is not needed here.
 */
public class ActionItem {

    public CharSequence mTitle;
    public int drawableId;

    public ActionItem(Context context, CharSequence title, int drawableId) {
        this.mTitle = title;
        this.drawableId = drawableId;
    }

    public void setDrawableId(Context context, int drawableId) {
        this.drawableId = drawableId;
    }

    public void setmTitle(String title) {
        this.mTitle = title;
    }
}
