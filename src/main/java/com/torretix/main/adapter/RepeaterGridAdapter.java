/*
 * Draws repeaters as grid cells, each with an icon, a single-line name, a coloured oval behind the
 * icon and a warning badge. getView recycles cells through a ViewHolder kept in the view tag, and
 * picks the oval colour by position from a nine-entry palette. An item whose temp flag is "add" is
 * drawn as the add-new cell, which gets its own icon and never shows the badge. A null or empty
 * list leaves the given convertView untouched and returns it as is.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.domain.Repeater;

import java.util.List;

public class RepeaterGridAdapter extends ArrayAdapter<Repeater> {

	private List<Repeater> items;
	private int textViewId;
	private Context context;
	private ViewHolder viewHolder;
	/**
	 * The palette is cycled by position, so the order of the entries here sets which colour each
	 * cell gets.
	 */
	private int[] bgcolors = new int[] { R.color.color_equ_1,
			R.color.color_equ_2, R.color.color_equ_3, R.color.color_equ_4,
			R.color.color_equ_5, R.color.color_equ_6, R.color.color_equ_7,
			R.color.color_equ_8, R.color.color_equ_9 };

	public RepeaterGridAdapter(Context context, int resource,
			List<Repeater> objects) {
		super(context, resource, objects);
		items = objects;
		textViewId = resource;
		this.context = context;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Repeater getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// With no items, the cell is returned without being bound.
		if (items != null && items.size() > 0) {
			Repeater item = items.get(position);
			if (itemView == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				View view_port_grid = inflater.inflate(
						R.layout.fragment_grid_repeater_item, null);
				viewHolder = new ViewHolder();
				itemView = inflater.inflate(textViewId, null);
				viewHolder.image_fragment_grid_item = (ImageView) itemView
						.findViewById(R.id.image_fragment_grid_item);
				viewHolder.text_fragment_grid_item_name = (TextView) itemView
						.findViewById(R.id.text_fragment_grid_item_name);
				viewHolder.relativeLayout_repeater_griditem = (RelativeLayout) itemView
						.findViewById(R.id.relativeLayout_repeater_griditem);
				viewHolder.relativeLayout_warnicon = (RelativeLayout) itemView
						.findViewById(R.id.relativeLayout_warnicon);
				viewHolder.thisView=itemView;
				itemView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) itemView.getTag();
			}

			// Only the exact flag "add" picks the add icon; any other flag, or null, shows the
			// repeater icon.
			if(item.getTempFlag()!=null && "add".equals(item.getTempFlag())){
				viewHolder.image_fragment_grid_item
				.setImageResource(R.drawable.portal_add);
			}else{
				viewHolder.image_fragment_grid_item
				.setImageResource(R.drawable.icon_iremote);
			}
			int colrIndex = 0;

			// Position wraps over the nine colours: 0 gives index 0, 8 gives 8, 9 gives 0 and 10
			// gives 1.
			if (position == 0) {
				colrIndex = 0;
			} else {
				colrIndex = position % bgcolors.length;
			}

			viewHolder.text_fragment_grid_item_name.setText(item
					.getRepeaterName());

			viewHolder.text_fragment_grid_item_name.setSingleLine(true);

			Drawable drawable = BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.repeater_circ);
			// A new oval is built for each bind, sized to the bounds of the repeater_circ drawable
			// and filled with the palette colour. It is then set as the background of the icon's
			// layout.
			ShapeDrawable shapeDrawable = new ShapeDrawable(new OvalShape());
			shapeDrawable.setBounds(drawable.getBounds());
			shapeDrawable.getPaint().setColor(
					context.getResources().getColor(bgcolors[colrIndex]));
			viewHolder.relativeLayout_repeater_griditem
					.setBackgroundDrawable(shapeDrawable);
			// The badge is hidden first because a recycled cell may still show it from another
			// repeater. It is shown again only for a non-add item whose status is 0.
			viewHolder.relativeLayout_warnicon.setVisibility(View.INVISIBLE);
			
			//复位 
			if(item.getTempFlag()!=null && "add".equals(item.getTempFlag())){
			
			}else{
				if (item.getStatus()==0) {
					viewHolder.relativeLayout_warnicon
							.setVisibility(View.VISIBLE);
				} 
			}
			

			drawable.setCallback(null);
			shapeDrawable.setCallback(null);
			
			// The click selector background is reapplied to the whole cell on each bind.
			viewHolder.thisView.setBackgroundDrawable(context.getResources().getDrawable(
					R.drawable.click_selector));
			
			
		}

		return itemView;
	}

	private class ViewHolder {
		ImageView image_fragment_grid_item;
		TextView text_fragment_grid_item_name;
		RelativeLayout relativeLayout_repeater_griditem;
		RelativeLayout relativeLayout_warnicon;
		View thisView;
	}

}
