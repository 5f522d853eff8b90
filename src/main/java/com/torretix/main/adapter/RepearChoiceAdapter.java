/*
 * Shows repeaters in a list, one row per Repeater, with a fixed icon, the repeater name and its
 * uuid. The constructor keeps the caller's list. refresh empties and refills that list in place,
 * then asks the list view to redraw. getCount, getItem and getView all read that same list, and
 * rows are recycled through a ViewHolder stored in each view's tag.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.domain.Repeater;
import com.torretix.main.util.LogUtil;

import java.util.List;

/**
 * Repeater choice list adapter
 */
public class RepearChoiceAdapter extends ArrayAdapter<Repeater> {

	private List<Repeater> items;
	private int textViewId;
	private Context context;
	private Repeater item;
	private ViewHolder viewHolder;

	public RepearChoiceAdapter(Context context, int resource,
			List<Repeater> objects) {
		// The base adapter is given the application context, while inflation in getView uses the
		// context passed in here.
		super(BaseApplication.getInstance().getApplicationContext(), resource, objects);
		items = objects;
		textViewId = resource;
		this.context = context;

	}

	public void refresh(List<Repeater> objects) {

		items.clear();
		items.addAll(objects);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// 行数等于config的个数
		return items.size();
	}

	@Override
	public Repeater getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so an item's id shifts when refresh reorders or shrinks the
		// list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogUtil.e("getView position" + position + "---" + convertView);
		View itemView = convertView;
		item = items.get(position);
		// A recycled row already carries its ViewHolder in its tag, so only a new row is inflated
		// and has its views looked up.
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			itemView = inflater.inflate(textViewId, null);
			viewHolder.keyText = (TextView) itemView
					.findViewById(R.id.repear_item_keytext);
			viewHolder.value = (TextView) itemView
					.findViewById(R.id.repear_item_keyvalue);
			viewHolder.list_item_imageleft = (ImageView) itemView
					.findViewById(R.id.list_item_imageleft);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}

		// The icon and its visibility are set on every bind, so a recycled row always ends in the
		// same state.
		viewHolder.list_item_imageleft
				.setBackgroundResource(R.drawable.item_icon_iremote_s);

		viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		viewHolder.keyText.setText(item.getRepeaterName());
		viewHolder.value.setText(item.getRepeateruuId());

		return itemView;
	}

	class ViewHolder {
		TextView keyText;
		TextView value;
		ImageView list_item_imageleft;
	}

}
