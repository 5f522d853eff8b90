/*
 * Builds each row through BaseSortAdapter, which adds the name and the letter header, then fills
 * phone_textview with the item's value.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;

import java.util.ArrayList;

/**
 * BaseSortAdapter rows that also show the value (phone number or dialling code) under the name.
 */
public class ContactSortAdapter extends BaseSortAdapter {

    public ContactSortAdapter(Context context, int textViewResourceId, ArrayList<BaseVo> list) {
        super(context, textViewResourceId, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // 号码或国家区号
        TextView phone = (TextView) view.findViewById(R.id.phone_textview);
        // Set on every row, so the view is visible whatever state the layout or a recycled row
        // left it in.
        phone.setVisibility(View.VISIBLE);
        phone.setText(getItem(position).getValue());
        return view;
    }
}
