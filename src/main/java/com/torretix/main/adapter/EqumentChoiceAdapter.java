/*
 * Shows a list of Electrical devices, each row carrying the device name, its uuid and an icon
 * picked from the pair of major type and electrical type. The adapter and its ArrayAdapter base
 * share one list, which refresh replaces in place before calling notifyDataSetChanged so the view
 * rebinds. getView inflates a row once, keeps its views in a ViewHolder in the tag, and on every
 * bind first resets the icon to the air-conditioner image, then walks an if/else chain in which
 * the first matching type pair sets the icon.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.Electrical;
import com.torretix.main.util.LogUtil;

import java.util.List;

public class EqumentChoiceAdapter extends ArrayAdapter<Electrical> {
	private int textViewId;
	/**
	 * Same list object handed to super, so clearing or filling it here also changes what the base
	 * adapter sees.
	 */
	private List<Electrical> items;
	/**
	 * Both viewHolder and item are overwritten on each getView call and only hold the row
	 * currently being bound.
	 */
	private ViewHolder viewHolder;
	private Context context;
	private Electrical item;

	public EqumentChoiceAdapter(Context context, int textViewResourceId,
			List<Electrical> objects) {
		super(context, textViewResourceId, objects);
		items = objects;
		textViewId = textViewResourceId;
		this.context = context;

	}
	/**
	 * The list is cleared before copying, so objects must be a different list from the one held
	 * here; passing that same list would leave the adapter empty.
	 */
	public  void refresh (List<Electrical> objects) {
		this.items.clear();
		this.items.addAll(objects);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Electrical getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Logs every bind together with the recycled view, which is null when a new row is
		// inflated.
		LogUtil.e("getView position"+position+"---"+convertView);
		View view = convertView;
		item = items.get(position);
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			// The resource id given to the constructor is inflated as the whole row layout, so it
			// must contain the equment_item_keytext, equment_item_keyvalue and list_item_imageleft
			// views.
			view = layoutInflater.inflate(textViewId, null);
			viewHolder.keyText = (TextView) view
					.findViewById(R.id.equment_item_keytext);
			viewHolder.value = (TextView) view
					.findViewById(R.id.equment_item_keyvalue);
			viewHolder.list_item_imageleft = (ImageView) view
					.findViewById(R.id.list_item_imageleft);

			view.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// 设置默认背景图
		viewHolder.list_item_imageleft.setBackgroundDrawable(context
		.getResources().getDrawable(
		R.drawable.item_icon_conditioninig));
		// The default image and visibility are set on every bind, so a recycled row never keeps an
		// earlier device's icon, and a device that matches no branch below shows the
		// air-conditioner image.
		viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		// Only the first matching branch runs: three infrared types, sixteen zWave types, then one
		// camera type. The major type is compared by calling equals on the value, so a null major
		// type throws a NullPointerException, while a null electrical type just matches no branch.
		// Example: major type zWave with the gas key fails the infrared branches on major type,
		// fails smoke and leakage on type, and gets icon_gas.
		if ((item.getMajortype().equals("infrared")
				&& IRemoteConstant.derviceType_ac_key.equals(item
						.getElectricalType()))) {

			// Sets the same image as the default, so an infrared air conditioner looks like an
			// unmatched device.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.item_icon_conditioninig));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("infrared")
				&& IRemoteConstant.derviceType_tv_key.equals(item
						.getElectricalType()))) {

			// Infrared TV and set-top box are told apart from the air conditioner only by the
			// electrical type.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.item_icon_tv));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("infrared")
				&& IRemoteConstant.derviceType_stb_key.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.item_icon_box));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_smoke_key1.equals(item
						.getElectricalType()))) {

			// zWave branches compare against constants that carry numbers 1 to 16 in their names,
			// each mapped to its own image except where noted below.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_smoke));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_leakage_key2.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_leaking));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_gas_key3.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_gas));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_magnetometer_key4.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_magnetometer));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_doorlock_key5.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_lock));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_mobile_key6.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_mobile));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key7.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_switch1));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key8.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_switch2));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key9.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_switch3));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_alarmer_key10.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_burglar_alarm));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_socket_key11.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_socket));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.deviceType_socket_key12.equals(item
						.getElectricalType()))) {

			// The constant named deviceType_socket_key12 selects the gas valve image, not the
			// socket image used by key11.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_gas_valve));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.deviceType_wincurtain_key13.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_curtain));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.deviceType_zwave_air_key14.equals(item
						.getElectricalType()))) {

			// zWave air reuses the infrared air-conditioner image.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.item_icon_conditioninig));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_watermeter));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("zWave")
				&& IRemoteConstant.deviceType_zwave_sos_key16.equals(item
						.getElectricalType()))) {

			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_sos));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if ((item.getMajortype().equals("camera")
				&& IRemoteConstant.derviceType_camera_key1.equals(item
						.getElectricalType()))) {

			// Camera is the only branch for that major type; other camera electrical types keep
			// the default image.
			viewHolder.list_item_imageleft.setBackgroundDrawable(context
					.getResources().getDrawable(R.drawable.icon_camera));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		}

		// Text is set after the icon, so every row shows the name whether or not any branch
		// matched.
		viewHolder.keyText.setText(item.getElectricalName());
		// The second text shows the device uuid, not a display value.
		viewHolder.value.setText(item.getElectricaluuId());
		return view;
	}

	/**
	 * Holds the three row views so getView can rebind a recycled row through the tag.
	 */
	class ViewHolder {
		TextView keyText;
		TextView value;
		ImageView list_item_imageleft;
	}

}
