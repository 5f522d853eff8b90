/*
 * Backs an editable device list in which each row shows a device's name, its hidden uuid, an icon
 * chosen from its major type and device type, and a delete button. The adapter keeps and changes
 * the very list passed to its constructor. That same list is handed to ArrayAdapter and returned
 * by getItems, so callers holding it see every deletion made through the row buttons. refresh and
 * refreshNew replace its contents in place. getView binds each row through a ViewHolder cached on
 * the row view.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.domain.Electrical;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/*
 * 子页面的 设备列表 adapter
 */
public class EqumentEditListAdapter extends ArrayAdapter<Electrical> {

	/**
	 * Layout resource inflated for every new row; it must contain the name, hidden id, delete
	 * button and left icon views that getView looks up by id.
	 */
	private int textViewId;
	/**
	 * Same list object given to the constructor and to ArrayAdapter; refresh and the delete button
	 * change it in place rather than swapping in a new list.
	 */
	private List<Electrical> items;
	private Context context;
	/**
	 * Holder of the row currently being bound; each getView call overwrites it, so it is only
	 * meaningful during that call.
	 */
	private ViewHolder viewHolder;

	public EqumentEditListAdapter(Context context, int textViewResourceId, List<Electrical> eleclist) {
		super(context, textViewResourceId, eleclist);
		items = eleclist;
		textViewId = textViewResourceId;
		this.context = context;
	}

	/**
	 * Copies objects before clearing items so the call still works when a caller passes the
	 * adapter's own list, such as the one from getItems: without the copy, clear would also empty
	 * the source and the adapter would end up with no rows.
	 */
	public void refresh(List<Electrical> objects) {
		List<Electrical> objectsNew = new ArrayList<Electrical>();
		objectsNew.addAll(objects);
		items.clear();
		items.addAll(objectsNew);
		notifyDataSetChanged();
		LogUtil.e(this.getClass().getSimpleName() + ">>>>refresh" + objects);
	}
	/**
	 * Performs the same in-place replacement as refresh, including the copy that protects against
	 * being passed the adapter's own list; only the log tag differs.
	 */
	public void refreshNew(List<Electrical> objects) {
		List<Electrical> objectsNew = new ArrayList<Electrical>();
		objectsNew.addAll(objects);

		items.clear();
		items.addAll(objectsNew);
		notifyDataSetChanged();
		LogUtil.e(this.getClass().getSimpleName() + ">>>>refreshNew" + objects);
	}
	
	/**
	 * Returns the live backing list, not a copy, so devices deleted from the rows are already
	 * missing from it.
	 */
	public List<Electrical> getItems() {
		return items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Electrical getItem(int position) {
		return items.get(position);
	}

	/**
	 * Ids are plain positions, so a row's id changes whenever an earlier row is deleted.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// convertView is a recycled row from the list view; when present, its cached holder is
		// reused and only the texts, listener and icon are rebound.
		View view = convertView;
		final Electrical item = items.get(position);

		if (view == null) {
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			view = vi.inflate(textViewId, null);
			viewHolder.keyText = (TextView) view.findViewById(R.id.list_item_name);
			viewHolder.value = (TextView) view.findViewById(R.id.list_item_hideId);

			viewHolder.operatorDelteBtn = (RadioButton) view.findViewById(R.id.operator_delte_btn);
			viewHolder.list_item_imageleft = (ImageView) view.findViewById(R.id.list_item_imageleft);

			// Stores the holder on the row so later bindings of a recycled row skip the
			// findViewById lookups.
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();// 当返回一个marinview的时候，不是返回一个新的view，而是以前的
		}

		viewHolder.keyText.setText(item.getElectricalName());
		// The hidden id text carries the device uuid.
		viewHolder.value.setText(item.getElectricaluuId());
		/*
		 *  点击删除按钮，删除项
		 */
		viewHolder.operatorDelteBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion is only allowed while the device's repeater state is 1; any other value
				// shows the repeater-offline toast and leaves the list unchanged.
				if(item.getRepeaterState()==1 ){//判断中继器在线状态
				// A zWave water meter is refused with a not-supported toast even when its repeater
				// is online; every other device is removed.
				if(item != null && "zWave".equals(item.getMajortype()) && IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getElectricalType())){
					ToastUtil.getInstance().showToast(context, context.getString(R.string.v_elec_notsupportdelete));
				}else{
					// position was captured when this row was bound, and the notifications make
					// the list view rebind its rows, so each button picks up its new index; for
					// example, after deleting row 0, the row showing the former item 1 is rebound
					// with position 0.
					items.remove(position);
					notifyDataSetChanged();
					notifyDataSetInvalidated();
				}
				}else{
					ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), context.getString(R.string.t_repetearnotonline));
				}
			}
		});

		/*
		 * 设置 不同的 图标
		 */
		viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance()
				.getApplicationContext().getResources().getDrawable(R.drawable.item_icon_conditioninig));
		// The air conditioner icon is set first as the default, so a recycled row never keeps the
		// previous device's icon when no branch below matches.
		viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);

		// Both the major type and the electrical type must match. Branches are tried in order and
		// the first match wins, so the same device type string can map to different icons under
		// "infrared" and "zWave".
		if (item.getElectricalType() != null && item.getMajortype().equals("infrared") && IRemoteConstant.derviceType_ac_key.equals(item.getElectricalType())) {// 空调
			viewHolder.list_item_imageleft
					.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.item_icon_conditioninig));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);

		} else if (item.getElectricalType() != null && item.getMajortype().equals("infrared") && IRemoteConstant.derviceType_tv_key.equals(item.getElectricalType())) {// 电视
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext().getResources().getDrawable(R.drawable.item_icon_tv));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("infrared") && IRemoteConstant.derviceType_stb_key.equals(item.getElectricalType())) {// 机顶盒

			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.item_icon_box));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_smoke_key1.equals(item.getElectricalType())) {// 烟感
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_smoke));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_leakage_key2.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_leaking));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_gas_key3.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_gas));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_magnetometer_key4.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_magnetometer));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_doorlock_key5.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_lock));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_mobile_key6.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_mobile));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key7.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch1));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key8.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch2));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_switch_key9.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_switch3));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_alarmer_key10.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_burglar_alarm));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} 
		  else if (item.getElectricalType() != null && item.getMajortype().equals("zWave")
				&& IRemoteConstant.derviceType_socket_key11.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(BaseApplication.getInstance().getApplicationContext()
					.getResources().getDrawable(R.drawable.icon_socket));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		}else if (item.getMajortype().equals("zWave")&& IRemoteConstant.deviceType_socket_key12.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_gas_valve));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		}else if (item.getMajortype().equals("zWave")&& IRemoteConstant.deviceType_wincurtain_key13.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_curtain));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} 
		// zwave设备空调
		else if (item.getMajortype().equals("zWave")&& IRemoteConstant.deviceType_zwave_air_key14.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.item_icon_conditioninig));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} 
		// zwave智能表
		else if (item.getMajortype().equals("zWave")&& IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_watermeter));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		}
		// zwave设备SOS紧急求救按钮
		else if (item.getMajortype().equals("zWave")&& IRemoteConstant.deviceType_zwave_sos_key16.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_sos));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} else if (item.getMajortype().equals("camera")&& IRemoteConstant.derviceType_camera_key1.equals(item.getElectricalType())) {
			viewHolder.list_item_imageleft.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.icon_camera));
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
		} 
		
		return view;
	}

	/**
	 * Row view references that are found once at inflation and reused for every later binding of
	 * that row.
	 */
	class ViewHolder {
		// 名称
		TextView keyText;
		// 隐藏id-属性，作为 占位
		TextView value;
		// 删除功能
		RadioButton operatorDelteBtn;
		// 子图标
		ImageView list_item_imageleft;
	}
}
