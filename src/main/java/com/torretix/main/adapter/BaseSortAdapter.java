package com.torretix.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;

import java.util.ArrayList;

/**
 * ManufacturerAdapter rows for a list already sorted by sortLetters ("A".."Z" or "#"): the first
 * row of each letter also shows that letter as a header (catalog).
 */
public class BaseSortAdapter extends ManufacturerAdapter {

    public BaseSortAdapter(Context context, int textViewResourceId, ArrayList<BaseVo> list) {
        super(context, textViewResourceId, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // 字母分组标题
        TextView catalog = (TextView) view.findViewById(R.id.catalog);
        String letter = getItem(position).getSortLetters();
        if (position == getPositionForSection(letter.charAt(0))) {
            catalog.setVisibility(View.VISIBLE);
            catalog.setText(letter);
        } else {
            catalog.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * The first position whose sortLetters starts with the given letter, or -1 if none does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getSortLetters().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
