/*
 * Lists the steps of a scene, each showing an electrical device, its operation, an id and an
 * editable sleep time, with a delete button per row. Each bind looks the device up by uuid for the
 * current user through ElectricalDaoImpl. Clicking the sleep time field posts a
 * SceneItemChangeEvent on the event bus, and pressing delete removes the row directly from the
 * held list. getItems hands out that same list, so callers see deletions and defaulted sleep
 * times.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.SceneItemChangeEvent;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.List;

public class SceneItemListAdapter extends ArrayAdapter<SceneItemEntity> {

	private List<SceneItemEntity> items;
	private int textViewId;
	private  Context context;
	private InputMethodManager imm;

	public SceneItemListAdapter(Context context, int resource,
			List<SceneItemEntity> objects) {
		super(context, resource, objects);
		items = objects;
		textViewId = resource;
		this.context = context;
		// The input method manager is fetched once here, from the given context.
		this.imm =(InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		
	}

	public void refresh(List<SceneItemEntity> objects) {

		// Only the reference is replaced; the base ArrayAdapter keeps the constructor's list,
		// while getCount, getItem and getView use this one.
		items = objects;
		this.notifyDataSetChanged();
	}
	
	public List<SceneItemEntity> getItems(){
		
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public SceneItemEntity getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;
		ViewHolder viewHolder;

		final SceneItemEntity item = items.get(position);
		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			itemView = inflater.inflate(textViewId, null);
			viewHolder.keyText = (TextView) itemView
					.findViewById(R.id.list_item_name);
			viewHolder.tipText = (TextView) itemView.findViewById(R.id.list_item_name2);
			viewHolder.value = (TextView) itemView.findViewById(R.id.list_item_hideId);
			viewHolder.operatorDelteBtn=(RadioButton) itemView.findViewById(R.id.operator_delte_btn);
			viewHolder.list_item_imageleft=(ImageView) itemView.findViewById(R.id.list_item_imageleft);
			viewHolder.edittext_sleeptime=(EditText) itemView.findViewById(R.id.edittext_sleeptime);
			viewHolder.edittext_sleeptime.setEnabled(true);
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
			
		}

		// The device is looked up on every bind, scoped by the user name stored in
		// SharedPreferencesUtils. A device that is not found shows a fixed placeholder instead of
		// a name.
		final Electrical electricalX  = ElectricalDaoImpl.getInstance().findElectricalByUuId(item.getElectricaluuId(),
				SharedPreferencesUtils.getInstance().getUserName());
		
		viewHolder.keyText.setText(electricalX==null?"无":electricalX.getElectricalName());
		viewHolder.tipText.setText(item.getElecOpeator());
		viewHolder.value.setText(item.getSceneItemId());
		
		// When RemoteUtils.isEmpty reports the sleep time empty, "0" is written back to the item
		// itself, so the model changes the first time a row is shown.
		if(RemoteUtils.isEmpty(item.getSleepTime())){
			item.setSleepTime("0");
		}
		viewHolder.edittext_sleeptime.setText(item.getSleepTime());
		// Listeners are attached on every bind, so a recycled row reports the item, EditText and
		// position it now shows; the last argument, 1, is passed to the event as is.
		viewHolder.edittext_sleeptime.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtil.e("edittext_sleeptime onclick:view="+v);
				EventBus.getDefault().post(new SceneItemChangeEvent(item,(EditText) v,position,1));
				
			}
		});
		
		
		viewHolder.operatorDelteBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {

				// Removal uses the position captured when the row was bound, and both
				// notifications then make the list rebind its rows.
				items.remove(position);
				
				 notifyDataSetChanged();
				 notifyDataSetInvalidated();
			
			}
			
		});	
		
		viewHolder.list_item_imageleft.setVisibility(View.GONE);
		
		return itemView;
	}

	static class ViewHolder {
		TextView keyText;
		TextView tipText;
		EditText edittext_sleeptime;
		TextView value;
		RadioButton operatorDelteBtn;
		ImageView list_item_imageleft;
	}

}
