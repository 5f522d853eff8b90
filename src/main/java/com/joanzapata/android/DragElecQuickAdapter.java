package com.joanzapata.android;

import android.content.Context;

import com.torretix.main.view.DragGridListener;

import java.util.List;

/**
 * Grid adapter for DragGridView: convert() of a subclass hides the cell whose position equals
 * mHidePosition (the one being dragged); -9 means nothing is hidden.
 */
public abstract class DragElecQuickAdapter<T> extends QuickAdapter<T> implements DragGridListener {

    protected int mHidePosition = -9;

    public DragElecQuickAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    @Override
    public void setHideItem(int hidePosition) {
        this.mHidePosition = hidePosition;
        notifyDataSetChanged();
    }

    /**
     * Moves the item at oldPosition to newPosition; the items in between shift by one.
     */
    @Override
    public void reorderItems(int oldPosition, int newPosition) {
        data.add(newPosition, data.remove(oldPosition));
        notifyDataSetChanged();
    }

    @Override
    public void removeItem(int removePosition) {
        data.remove(removePosition);
        notifyDataSetChanged();
    }

    /**
     * DragGridView asks only for positions on the grid.
     */
    @Override
    public Object getHoldOnItem(int position) {
        return getItem(position);
    }
}
