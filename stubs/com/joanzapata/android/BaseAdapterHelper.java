// Stand-in replacing the base-adapter-helper library's BaseAdapterHelper: a row's views cached by id, plus its position.
package com.joanzapata.android;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class BaseAdapterHelper {

    private final SparseArray<View> views;

    private final View convertView;

    private int position;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId, int position) {
        this.views = new SparseArray<View>();
        this.position = position;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    /**
     * Inflates a new row, or reuses the helper kept in the tag of a recycled one, and records the
     * position the row is about to show.
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new BaseAdapterHelper(context, parent, layoutId, position);
        }
        BaseAdapterHelper existingHelper = (BaseAdapterHelper) convertView.getTag();
        existingHelper.position = position;
        return existingHelper;
    }

    public BaseAdapterHelper setText(int viewId, String value) {
        TextView view = retrieveView(viewId);
        view.setText(value);
        return this;
    }

    public BaseAdapterHelper setImageResource(int viewId, int imageResId) {
        ImageView view = retrieveView(viewId);
        view.setImageResource(imageResId);
        return this;
    }

    public BaseAdapterHelper setVisibility(int viewId, int visibility) {
        View view = retrieveView(viewId);
        view.setVisibility(visibility);
        return this;
    }

    public BaseAdapterHelper setSingleLine(int viewId, boolean singleLine) {
        TextView view = retrieveView(viewId);
        view.setSingleLine(singleLine);
        return this;
    }

    @SuppressWarnings("deprecation")
    public BaseAdapterHelper setBackgroundDrawable(int viewId, Drawable drawable) {
        View view = retrieveView(viewId);
        view.setBackgroundDrawable(drawable);
        return this;
    }

    /** The row's root view. */
    public View getView() {
        return convertView;
    }

    /** The adapter position this row shows now. */
    public int getPosition() {
        return position;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T retrieveView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }
}
