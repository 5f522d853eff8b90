package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;

import java.util.ArrayList;

/**
 * Letter-grouped contact rows for a list already sorted by sortLetters: the name (keyText) with the
 * phone number or dialling code (value) beneath it, and the first row of each letter shows that
 * letter as a header.
 */
public class ContactSortAdapter extends ArrayAdapter<BaseVo> {
    private int textViewId;
    private ArrayList<BaseVo> items;
    private Context context;

    public ContactSortAdapter(Context context, int textViewResourceId, ArrayList<BaseVo> list) {
        super(context, textViewResourceId, list);
        items = list;
        textViewId = textViewResourceId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        final BaseVo item = items.get(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = vi.inflate(textViewId, null);
            viewHolder.catalog = (TextView) view.findViewById(R.id.catalog);
            viewHolder.keyText = (TextView) view.findViewById(R.id.manufacturer_item_keytext);
            viewHolder.phone = (TextView) view.findViewById(R.id.phone_textview);
            viewHolder.value = (TextView) view.findViewById(R.id.manufacturer_item_keyvalue);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The letter header is shown only on the first row of its letter.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(item.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        viewHolder.keyText.setText(item.getKeyText());
        viewHolder.phone.setVisibility(View.VISIBLE);
        viewHolder.phone.setText(item.getValue());
        viewHolder.value.setText(item.getValue());
        return view;
    }

    /**
     * The first letter of the row's sortLetters, as a char value.
     */
    private int getSectionForPosition(int position) {
        return items.get(position).getSortLetters().charAt(0);
    }

    /**
     * The first position whose sortLetters starts with the given letter, or -1 if none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = items.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    class ViewHolder {
        // 字母分组标题
        TextView catalog;
        TextView keyText;
        // 号码或国家区号
        TextView phone;
        // 隐藏的value
        TextView value;
    }
}
