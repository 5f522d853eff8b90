package com.torretix.main.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.util.PopupWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under the title bar's right button: a grid of {@link ActionItem}s, icon above
 * title. The grid is rebuilt on every {@link #show(View)}, so items changed through
 * {@link #getAction(int)} show their new icon and title. A click dismisses the popup and then
 * reports the item and its index in the action list.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private Context mContext;
    private LinearLayout mGrid;
    private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    /** 0 = one row holding every action. */
    private int mNumColumns = 0;
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        mGrid = new LinearLayout(context);
        mGrid.setOrientation(LinearLayout.VERTICAL);
        int pad = dip(6);
        mGrid.setPadding(pad, pad, pad, pad);
        setContentView(mGrid);
        setWidth(width);
        setHeight(height);
        PopupWindowUtil.initPopup(this, new ColorDrawable(context.getResources().getColor(R.color.bg_common_popup)));
    }

    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
        }
    }

    public void cleanAction() {
        mActionItems.clear();
    }

    public ActionItem getAction(int position) {
        return mActionItems.get(position);
    }

    public void setxnumColumns(int numColumns) {
        mNumColumns = numColumns;
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Drops the popup below the anchor, right edges aligned.
     */
    public void show(View anchor) {
        bindCells();
        showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
    }

    private void bindCells() {
        mGrid.removeAllViews();
        int columns = mNumColumns > 0 ? mNumColumns : Math.max(1, mActionItems.size());
        LinearLayout row = null;
        for (int i = 0; i < mActionItems.size(); i++) {
            if (i % columns == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                mGrid.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            row.addView(makeCell(mActionItems.get(i), i), new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        }
        // Pads the last row so its cells keep the width of the full rows.
        if (row != null && mActionItems.size() > columns) {
            for (int i = mActionItems.size() % columns; i > 0 && i < columns; i++) {
                row.addView(new View(mContext), new LinearLayout.LayoutParams(0, 0, 1.0F));
            }
        }
    }

    private View makeCell(final ActionItem item, final int position) {
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setMinimumWidth(dip(64));
        cell.setPadding(dip(4), dip(6), dip(4), dip(6));
        ImageView icon = new ImageView(mContext);
        icon.setImageDrawable(item.mDrawable);
        cell.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(mContext);
        title.setText(item.mTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setClickable(true);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mItemOnClickListener != null) {
                    mItemOnClickListener.onItemClick(item, position);
                }
            }
        });
        return cell;
    }

    private int dip(float dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5F);
    }
}
