package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;

import java.util.List;

/**
 * Time zone rows: the zone name (keyText) and its whole-hour offset (value, e.g. "+8"). Reads the
 * caller's own list, which is filled after the adapter is built and then only notified.
 */
public class TimeZoneAdapter extends ArrayAdapter<BaseVo> {
    private int textViewId;

    public TimeZoneAdapter(Context context, int textViewResourceId, List<BaseVo> list) {
        super(context, textViewResourceId, list);
        textViewId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        BaseVo item = getItem(position);

        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(textViewId, null);
            viewHolder = new ViewHolder();
            viewHolder.keyText = (TextView) view.findViewById(R.id.timezone_item_keytext);
            viewHolder.value = (TextView) view.findViewById(R.id.timezone_item_keyvalue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.keyText.setText(item.getKeyText());
        viewHolder.value.setText(item.getValue());
        return view;
    }

    static class ViewHolder {
        // 时区名称
        TextView keyText;
        // 时区偏移（小时）
        TextView value;
    }
}
