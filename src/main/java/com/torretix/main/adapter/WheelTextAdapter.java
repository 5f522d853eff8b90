package com.torretix.main.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torretix.main.R;

/**
 * Numbers for a time wheel: item N shows N two-digit padded, so a wheel's selected position is its
 * value. Cycling is up to the wheel.
 */
public class WheelTextAdapter extends BaseAdapter {

    private Context context;
    /** 0: 小时, 1: 分钟, 2: 秒 */
    private int type;
    private int itemHeight;

    public WheelTextAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
        this.itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
                context.getResources().getDisplayMetrics());
    }

    /**
     * 24 hours, or 60 minutes or seconds.
     */
    @Override
    public int getCount() {
        return type == 0 ? 24 : 60;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Always a TextView: callers cast the wheel's selected view to TextView.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView;
        if (convertView == null) {
            textView = new TextView(context);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            textView.setTextColor(context.getResources().getColor(R.color.default_txt_color));
        } else {
            textView = (TextView) convertView;
        }
        textView.setText(String.format("%02d", position));
        return textView;
    }
}
