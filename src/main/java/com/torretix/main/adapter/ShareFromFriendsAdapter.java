/*
 * Lists ShareConfigEntity entries in one of two modes, fixed when the adapter is built: with
 * optFlag 1 each row has a delete button, and otherwise each row opens a nickname change. Clicks
 * do no work here; they post a ShareChangeEvent or a ChangeNickNameEvent on the event bus. Each
 * row also shows whether the share was accepted, and a label built from the nickname and phone
 * number. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.bus.ChangeNickNameEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

import java.util.List;

public class ShareFromFriendsAdapter extends ArrayAdapter<ShareConfigEntity> {

	private List<ShareConfigEntity> items;
	private int textViewId;
	private Context context;
	/** 1删除，其他修改 */
	protected int optFlag;
	/**
	 * This field is shared across getView calls; each call sets it from a new or recycled row
	 * before using it.
	 */
	private ViewHolder viewHolder;

	public ShareFromFriendsAdapter(Context context, int resource,
			List<ShareConfigEntity> objects,int optFlag) {
		super(context, resource, objects);
		items = objects;
		textViewId = resource;
		this.context = context;
		this.optFlag=optFlag;

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public ShareConfigEntity getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View itemView = convertView;

		final ShareConfigEntity item = items.get(position);

		if (itemView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(context.LAYOUT_INFLATER_SERVICE);
			viewHolder = new ViewHolder();
			itemView = inflater.inflate(textViewId, null);
			viewHolder.keyText = (TextView) itemView
					.findViewById(R.id.list_item_name);
			viewHolder.list_item_sub_name = (TextView) itemView
					.findViewById(R.id.list_item_sub_name);
			viewHolder.value = (TextView) itemView
					.findViewById(R.id.list_item_hideId);
			viewHolder.operatorDelteBtn=(RadioButton) itemView.findViewById(R.id.operator_delte_btn);
			viewHolder.operator_icon=(RadioButton) itemView.findViewById(R.id.operator_icon);
			viewHolder.list_item_imageleft = (ImageView) itemView
					.findViewById(R.id.list_item_imageleft);
			viewHolder.linearLayout_l=  (LinearLayout) itemView.findViewById(R.id.linearLayout_l);
		
			itemView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) itemView.getTag();
		}
		
		// In delete mode only the delete button is shown, and the row and the arrow lose their
		// click listeners, so a tap elsewhere in the row does nothing.
		if(optFlag==1){
			viewHolder.operatorDelteBtn.setVisibility(View.VISIBLE);
			viewHolder.operator_icon.setVisibility(View.GONE);
			viewHolder.list_item_imageleft.setVisibility(View.GONE);
			viewHolder.operatorDelteBtn.setBackgroundResource(R.drawable.icon_delete3);
			viewHolder.operatorDelteBtn.setVisibility(View.VISIBLE);	
			// The listener is replaced on each bind so that it carries this row's item. Its event
			// holds the item's phone number, share id, the value 1, type and country code.
			viewHolder.operatorDelteBtn.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					LogUtil.e("你点击删除了position="+position+"  item.shareId="+item.getShareid());
					
					/**删除*/
					EventBus.getDefault().post(new ShareChangeEvent(item.getPhonenumber(),item.getShareid(),1,item.getType(),item.getCountrycode()));

				}
				
			});	
			
			viewHolder.linearLayout_l.setOnClickListener(null);
			viewHolder.operator_icon.setOnClickListener(null);
			
		}else{
			
			// In the other mode, both the row and the arrow icon post a ChangeNickNameEvent with 1
			// and the row position.
			viewHolder.linearLayout_l.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					EventBus.getDefault().post(new ChangeNickNameEvent(1,position));

					
				}
				
			});	
			
		
			
			viewHolder.operatorDelteBtn.setVisibility(View.GONE);
			viewHolder.operator_icon.setVisibility(View.VISIBLE);
			viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
			//修改时，操作图标
			viewHolder.operator_icon.setBackgroundResource(R.drawable.icon_arrow_);
			viewHolder.operator_icon.setVisibility(View.VISIBLE);		
			viewHolder.operator_icon.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View view) {
					EventBus.getDefault().post(new ChangeNickNameEvent(1,position));
					
				}
				
			});	
			
		}

		// Only status 1 counts as accepted, and any other status shows the waiting label. The
		// label's background is cleared in both cases.
		if (item.getStatus() == 1) {
			viewHolder.list_item_sub_name.setText(context
					.getString(R.string.v_Accepted));
			viewHolder.list_item_sub_name.setBackgroundDrawable(null);
		} else {
			viewHolder.list_item_sub_name.setText(context
					.getString(R.string.v_waitconfrim));
			viewHolder.list_item_sub_name.setBackgroundDrawable(null);
		}
		
		// When RemoteUtils.isEmpty reports the nickname empty, the label is just the phone number.
		// For example, nickname "Home" with phone "5550100" gives "Home(5550100)", and a status
		// other than 1 appends a line break and the waiting-for-confirm text.
		String nickname="";
		if(RemoteUtils.isEmpty(item.getNickName())){
			nickname= item.getPhonenumber();
		}else{
			nickname=item.getNickName()+"("+item.getPhonenumber()+")";
		}
		if(item.getStatus()!=1){
			nickname=nickname+"\n"+context.getString(R.string.v_waitfor_confirm);
		}
		viewHolder.keyText.setText(nickname);

		return itemView;
	}

	class ViewHolder {
		TextView keyText;
		TextView list_item_sub_name;
		TextView value;
		ImageView list_item_imageleft;
		LinearLayout linearLayout_l;
		RadioButton operatorDelteBtn;
		RadioButton operator_icon;
		
	}

}
