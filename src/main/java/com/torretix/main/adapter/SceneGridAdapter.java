/*
 * Draws scenes as grid cells, each with an icon and a single-line name over a click selector
 * background. getView inflates a new cell on every call instead of reusing convertView, so nothing
 * from an earlier scene carries over. The icon is chosen first from the temp flag, which marks the
 * special cells (add, at home, away, disarm), and otherwise from the scene's resource number.
 * replaceAll swaps in another list, and getCount, getItem and getView read the field it sets, so
 * the grid follows that list.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.domain.SceneEntity;

import java.util.List;

public class SceneGridAdapter extends ArrayAdapter<SceneEntity> {

	private List<SceneEntity> items;
	private int textViewId;
	private Context context;
	private ViewHolder viewHolder;
	private int[] bgcolors = new int[] { R.color.color_equ_1,
			R.color.color_equ_2, R.color.color_equ_3, R.color.color_equ_4,
			R.color.color_equ_5, R.color.color_equ_6, R.color.color_equ_7,
			R.color.color_equ_8, R.color.color_equ_9 };

	public SceneGridAdapter(Context context, int resource,
			List<SceneEntity> objects) {
		super(context, resource, objects);
		items = objects;
		textViewId = resource;
		this.context = context;

	}

	/**
	 * Adopts the given list (usually the caller's own sceneList) and redraws; the list is not copied.
	 */
	public void replaceAll(List<SceneEntity> list) {
		// The base ArrayAdapter still holds the list given to the constructor; only the overrides
		// in this class see the new one.
		items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SceneEntity getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids equal positions, so they change when replaceAll supplies a list in another order.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = convertView;
		// With a null or empty list, the given convertView is returned without binding.
		if (items != null && items.size() > 0) {

			SceneEntity item = items.get(position);
			// A fresh view is inflated and tagged on each call, even when convertView is supplied.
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
			viewHolder.thisView = itemView;
			itemView.setTag(viewHolder);

			// Flags are matched exactly and checked in this order. A flag matching none of them,
			// or null, falls through to the resource number.
			if (item.getTempFlag() != null && "add".equals(item.getTempFlag())) {
				viewHolder.image_fragment_grid_item
						.setImageResource(R.drawable.scene_add);
			} else if (item.getTempFlag() != null
					&& "gohome".equals(item.getTempFlag())) {
				viewHolder.image_fragment_grid_item
						.setImageResource(R.drawable.scene_at_home);
			} else if (item.getTempFlag() != null
					&& "goout".equals(item.getTempFlag())) {
				viewHolder.image_fragment_grid_item
						.setImageResource(R.drawable.scene_away_from_home);
			} else if (item.getTempFlag() != null
					&& "disarm".equals(item.getTempFlag())) {

				viewHolder.image_fragment_grid_item
						.setImageResource(R.drawable.disarm);
			} else {
				// Resource numbers 0 and 1 both show the hot scene icon, and 2 to 11 each map to
				// one icon. Any other number leaves the image the layout was inflated with.
				switch (item.getSceneResId()) {
				case 0:
				case 1:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_hot);
					break;

				case 2:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_cold);
					break;

				case 3:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_tv);
					break;

				case 4:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_karaoke);
					break;

				case 5:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_cinema);
					break;

				case 6:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_smart_house);
					break;
				case 7:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_eat);
					break;

				case 8:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_go_off_work);
					break;

				case 9:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_go_to_work);
					break;

				case 10:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_parlor);
					break;

				case 11:
					viewHolder.image_fragment_grid_item
							.setImageResource(R.drawable.scene_rest);
					break;

				default:
					break;
				}

			}
			int colrIndex = 0;

			if (position == 0) {
				colrIndex = 0;
			} else {
				colrIndex = position % bgcolors.length;
			}

			viewHolder.text_fragment_grid_item_name.setText(item
					.getSceneName());
			viewHolder.text_fragment_grid_item_name.setSingleLine(true);

			// The selector is set on the root of the cell, the same view that is stored in
			// thisView.
			viewHolder.thisView.setBackgroundDrawable(context.getResources()
					.getDrawable(R.drawable.click_selector));

		}

		return itemView;
	}

	private class ViewHolder {
		ImageView image_fragment_grid_item;
		TextView text_fragment_grid_item_name;
		RelativeLayout relativeLayout_repeater_griditem;
		View thisView;
	}

}
