/*
 * Lists selectable device types. Each row shows a label, a hidden value text and an icon chosen
 * from the pair of the item's vtype and value. getView inflates a row once, caches its views in a
 * ViewHolder tag, and rebinds text and icon on every call. When the pair matches no known type,
 * the icon is cleared, so recycled rows do not show a stale one. There is no refresh or delete;
 * the adapter only reads the list it was given.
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
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.pojo.BaseVo;

import java.util.List;

public class EqumentTypeAdapter extends ArrayAdapter<BaseVo> {

	/**
	 * Layout resource for each row; it must contain the label, value and icon views looked up in
	 * getView.
	 */
	private int textViewId;
	/**
	 * The list passed to the constructor, also given to ArrayAdapter; the count and the items are
	 * read from it directly.
	 */
	private List<BaseVo> items;
	private Context context;
	/**
	 * Item currently being bound; it is overwritten at the start of each getView, so it only has
	 * meaning during that call.
	 */
	private BaseVo item;
	private ViewHolder viewHolder;

	public EqumentTypeAdapter(Context context, int textViewResourceId, List<BaseVo> eleclist) {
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
		item = items.get(position);

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.keyText = (TextView) view.findViewById(R.id.equtype_item_keytext);
			viewHolder.value = (TextView) view.findViewById(R.id.equtype_item_keyvalue);
			viewHolder.equtype_item_icon = (ImageView) view.findViewById(R.id.equtype_item_icon);

			// Stores the holder on the row so a recycled row skips the findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();// 当返回一个marinview的时候，不是返回一个新的view，而是以前的
		}

		viewHolder.keyText.setText(item.getKeyText());
		// The icon branches below match on this same value string together with the item's vtype.
		viewHolder.value.setText(item.getValue());

		/*
		 * 设置 不同的 图标
		 */
		if ("infrared".equals(item.getVtype()) && IRemoteConstant.derviceType_ac_key.equals(item.getValue())) {// 空调
			// Each branch needs both vtype and value to match. The constant-first equals calls
			// make a null vtype or null value fail every test and fall through to the final else.
			// Branches are tried in order and the first match wins.
			viewHolder.equtype_item_icon
					.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.item_icon_conditioninig));

		} else if ("infrared".equals(item.getVtype()) && IRemoteConstant.derviceType_tv_key.equals(item.getValue())) {// 电视
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.item_icon_tv));
		} else if ("infrared".equals(item.getVtype()) && IRemoteConstant.derviceType_stb_key.equals(item.getValue())) {// 机顶盒

			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.item_icon_box));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_smoke_key1.equals(item.getValue())) {// 烟感
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_smoke));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_leakage_key2.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_leaking));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_gas_key3.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_gas));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_magnetometer_key4.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_magnetometer));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_doorlock_key5.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_lock));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_mobile_key6.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_mobile));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_switch_key7.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch1));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_switch_key8.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch2));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_switch_key9.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch3));
		} else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_alarmer_key10.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_burglar_alarm));
			} 
			else if ("zWave".equals(item.getVtype()) && IRemoteConstant.derviceType_socket_key11.equals(item.getValue())) {
				  viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.icon_socket));
				}else if ("zWave".equals(item.getVtype()) && IRemoteConstant.deviceType_socket_key12.equals(item.getValue())) {
					viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.icon_gas_valve));
				}else if ("zWave".equals(item.getVtype())&& IRemoteConstant.deviceType_wincurtain_key13.equals(item.getValue())) {
					viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.icon_curtain));
				} 
		// zwave设备空调
		else if ("zWave".equals(item.getVtype())&& IRemoteConstant.deviceType_zwave_air_key14.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.item_icon_conditioninig));
				} 
		// zwave智能表
		else if ("zWave".equals(item.getVtype())&& IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.icon_watermeter));
				}
		// zwave设备SOS紧急求救按钮
		else if ("zWave".equals(item.getVtype())&& IRemoteConstant.deviceType_zwave_sos_key16.equals(item.getValue())) {
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
							.getResources().getDrawable(R.drawable.icon_sos));
				}
		else if ("zWave".equals(item.getVtype()) && IRemoteConstant.deviceType_zware_key9999.equals(item.getValue())) {
			// A zWave value equal to deviceType_zware_key9999 gets the generic zWave icon.
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_zwave));
			}
		else if ("camera".equals(item.getVtype()) && IRemoteConstant.derviceType_camera_key1.equals(item.getValue())) {
			// Camera types are matched on their own vtype and constant.
			viewHolder.equtype_item_icon.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_camera));
			}
		else {
			// With no match, the background is cleared, so a recycled row that showed another
			// type's icon is left blank instead.
			viewHolder.equtype_item_icon.setBackgroundDrawable(null);
		}
		
		return view;
	}

	/**
	 * Row views found once when the row is inflated and reused on every later binding.
	 */
	class ViewHolder {
		TextView keyText;
		// 隐藏id-属性，做为类型ID,和其他作为判断
		TextView value;

		ImageView equtype_item_icon;
	}
}
