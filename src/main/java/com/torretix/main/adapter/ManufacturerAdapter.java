/*
 * Shows manufacturers as rows of a label and a value text taken from each BaseVo, reusing recycled
 * row views through a ViewHolder stored as the view's tag.
 */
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

public class ManufacturerAdapter extends ArrayAdapter<BaseVo> {
	private int textViewId;
	/**
	 * List passed to the constructor; the count, items and row texts are read from it directly.
	 */
	private ArrayList<BaseVo> items;
	private Context context;
	private ViewHolder viewHolder;

	public ManufacturerAdapter(Context context, int textViewResourceId, ArrayList<BaseVo> eleclist) {
		super(context, textViewResourceId, eleclist);
		items = eleclist;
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
		// Ids are simply positions within the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = convertView;
		final BaseVo item = items.get(position);

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.keyText = (TextView) view.findViewById(R.id.manufacturer_item_keytext);
			viewHolder.value = (TextView) view.findViewById(R.id.manufacturer_item_keyvalue);

			// Caches the holder so recycled rows skip the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();// 当返回一个marinview的时候，不是返回一个新的view，而是以前的
		}

		viewHolder.keyText.setText(item.getKeyText());
		viewHolder.value.setText(item.getValue());
		// Only the two texts are rebound; the row has no icon or listener to reset.
		return view;
	}

	class ViewHolder {
		// 名称
		TextView keyText;
		// 隐藏id-属性，作为 占位
		TextView value;

	}
}
