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
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.PopupWindowUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Drop-down menu under the title bar's right button: one row of {@link ActionItem}s, icon above
 * title (every caller's actions fit its column count). The row is rebuilt on every
 * {@link #show(View)}, so items changed through {@link #getAction(int)} show their new icon and
 * title. A click dismisses the popup and then reports the item and its index in the action list.
 */
public class TitlePopup extends PopupWindow {

    public interface OnItemOnClickListener {
        void onItemClick(ActionItem item, int position);
    }

    private Context mContext;
    private LinearLayout mRow;
    private final List<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private OnItemOnClickListener mItemOnClickListener;

    public TitlePopup(Context context, int width, int height) {
        super(context);
        mContext = context;
        mRow = new LinearLayout(context);
        int pad = PhoneUtil.dip2px(context, 6);
        mRow.setPadding(pad, pad, pad, pad);
        setContentView(mRow);
        setWidth(width);
        setHeight(height);
        PopupWindowUtil.initPopup(this, new ColorDrawable(context.getResources().getColor(R.color.bg_common_popup)));
    }

    public void addAction(ActionItem action) {
        mActionItems.add(action);
    }

    public void cleanAction() {
        mActionItems.clear();
    }

    public ActionItem getAction(int position) {
        return mActionItems.get(position);
    }

    /**
     * Each cell takes 1/numColumns of the row.
     */
    public void setxnumColumns(int numColumns) {
        mRow.setWeightSum(numColumns);
    }

    public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * Drops the popup below the anchor, right edges aligned.
     */
    public void show(View anchor) {
        mRow.removeAllViews();
        for (int i = 0; i < mActionItems.size(); i++) {
            mRow.addView(makeCell(mActionItems.get(i), i), new LinearLayout.LayoutParams(0,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        }
        showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
    }

    private View makeCell(final ActionItem item, final int position) {
        LinearLayout cell = new LinearLayout(mContext);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER);
        cell.setMinimumWidth(PhoneUtil.dip2px(mContext, 64));
        cell.setPadding(PhoneUtil.dip2px(mContext, 4), PhoneUtil.dip2px(mContext, 6),
                PhoneUtil.dip2px(mContext, 4), PhoneUtil.dip2px(mContext, 6));
        ImageView icon = new ImageView(mContext);
        icon.setImageResource(item.drawableId);
        cell.addView(icon, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView title = new TextView(mContext);
        title.setText(item.mTitle);
        title.setGravity(Gravity.CENTER);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        cell.addView(title, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                mItemOnClickListener.onItemClick(item, position);
            }
        });
        return cell;
    }
}
