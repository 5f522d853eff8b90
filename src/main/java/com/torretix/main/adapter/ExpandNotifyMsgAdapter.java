/*
 * Feeds an expandable list of notification messages grouped by report date: each group header
 * shows a formatted date, and each child row shows a sender prefix, a localized sentence built
 * from the message code, the time part of the report timestamp and a status icon. getChildView
 * picks a left or right row layout from the device type and message code, then sets an icon from
 * the message code or, failing that, from the device type. optFlag switches between the normal
 * view and the delete view; in delete mode a row's delete button posts a NotificationMsgEvent on
 * the EventBus instead of changing the list here. The group list given to the constructor is
 * shared and is refilled in place by refrestGroupStudentList, which also changes optFlag.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.NotificationMsgEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.pojo.X2NotifiyMsgGroupVo;
import com.torretix.main.pojo.X2NotifiyMsgItemVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpandNotifyMsgAdapter  extends BaseExpandableListAdapter{
	private LayoutInflater mlayoutInflater;
	private Context mContext;
	/**
	 * 普通消息将分数据分组
	 * */
	private List<X2NotifiyMsgGroupVo> groupNotifyMsgList;
	
	/**
	 * Mode read on every getChildView call: 1 shows the per-row delete button, and any other
	 * value, including 0, hides it.
	 */
	private int optFlag;
	/**
	 * optFlag=0默认事件消息页面的视图
	 * optFlag=1删除事件消息页面的视图
	 * */
	public ExpandNotifyMsgAdapter(Context context,List<X2NotifiyMsgGroupVo> xgroupNotifyMsgList,int optFlag) {
		// Used only for group header views; child rows get their own inflater from the context's
		// system service.
		mlayoutInflater = LayoutInflater.from(context);
		this.mContext=context;
		// The caller's list is kept by reference, not copied, so refrestGroupStudentList clears
		// and refills that same list object.
		this.groupNotifyMsgList=xgroupNotifyMsgList;
		this.optFlag=optFlag;
	}
	
	/**
	 * Copies glist into a temporary list before clearing because glist may be the very list this
	 * adapter holds; clearing first would then empty both and addAll would add nothing. Example:
	 * passing the adapter's own list of 3 groups leaves glistNew with 3, the clear empties the
	 * shared list, and addAll restores the 3. notifyDataSetChanged then redraws the rows, and the
	 * new optFlag takes effect because the child views read it when rebuilt.
	 */
	public void refrestGroupStudentList(List<X2NotifiyMsgGroupVo> glist,int optFlag){
		List<X2NotifiyMsgGroupVo> glistNew=new ArrayList<X2NotifiyMsgGroupVo>();
		this.optFlag=optFlag;
		glistNew.addAll(glist);
		groupNotifyMsgList.clear();
		groupNotifyMsgList.addAll(glistNew);
		notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// No bounds check: a group or child position outside the lists throws
		// IndexOutOfBoundsException.
		return groupNotifyMsgList.get(groupPosition).getListX2NotifiyMsgItemVo().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}
	
	/**
	 * Sums the child counts of every group and returns 0 when the list is null or empty. Example:
	 * groups holding 3 and 2 messages give 5.
	 */
	public int getAllMsgSize(){
		int countNum=0;
		if (groupNotifyMsgList!=null && groupNotifyMsgList.size()>0) {
			for(X2NotifiyMsgGroupVo xg:groupNotifyMsgList){
				countNum+=xg.getListX2NotifiyMsgItemVo().size();
			}
		}
		return countNum;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertTempView, ViewGroup parent) {
		LogUtil.e("getChildView===groupPosition="+groupPosition+" childPosition="+childPosition);
		// Needed later to hide the connector line under the group's last row.
		final int groupitemSize=groupNotifyMsgList.get(groupPosition).getListX2NotifiyMsgItemVo().size();
		final X2NotifiyMsgItemVo item=groupNotifyMsgList.get(groupPosition).getListX2NotifiyMsgItemVo().get(childPosition);
		// Chooses the row layout: true inflates notify_list_item_left, false inflates
		// notify_list_item_right. In the device-type chain below, only door sensor, door lock,
		// motion sensor (each with major type zWave) and camera (major type camera) set true. Any
		// other pairing, including an unmatched type, leaves false.
		boolean isManOpt=false;
		if(IRemoteConstant.derviceType_smoke_key1.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//烟雾
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_leakage_key2.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//水浸
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_gas_key3.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//燃气
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_magnetometer_key4.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//门磁
			isManOpt=true;
		}else if(IRemoteConstant.derviceType_doorlock_key5.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//门锁
			isManOpt=true;
		}else if(IRemoteConstant.derviceType_mobile_key6.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//人体感应
			isManOpt=true;
		}else if(IRemoteConstant.derviceType_switch_key7.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_switch_key8.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_switch_key9.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_alarmer_key10.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//声光报警器
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_socket_key11.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//插座
			isManOpt=false;
		}else if(IRemoteConstant.deviceType_socket_key12.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//燃气阀
			isManOpt=false;
		}else if(IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//水表
			isManOpt=false;
		}else if(IRemoteConstant.deviceType_zwave_sos_key16.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//sos
			isManOpt=false;
		}else if(IRemoteConstant.derviceType_camera_key1.equals(item.getDevicetype()) && "camera".equals(item.getMajortype())){//摄像头
			isManOpt=true;
		}
		// convertTempView is never reused, so every call inflates a new row view and builds a new
		// holder.
		LayoutInflater inflaterTemp = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		final ViewHolder viewHolder = new ViewHolder();
		// This chain overrides the device choice: each listed message code forces the right-hand
		// layout whatever the device type. Example: a door lock reporting lowbattery goes right
		// although its type chose left, while doorlockopen matches no code here and stays left.
		// The message must be non-null, since equals is called on it.
		if (item.getMessage().equals("tampleralarm")) {
			isManOpt=false;
		}else if (item.getMessage().equals("lowbattery")) {
			isManOpt=false;
		}else if (item.getMessage().equals("remoteoffline")) {
			isManOpt=false;
		}else if (item.getMessage().equals("malfunction")) {
			isManOpt=false;
		}else if (item.getMessage().equals("remoteonline")) {
			isManOpt=false;
		}else if (item.getMessage().equals("recovery")) {
			isManOpt=false;
		}else if (item.getMessage().equals("unalarmtampleralarm")) {
			isManOpt=false;
		}else if (item.getMessage().equals("unalarmsmoke")) {
			isManOpt=false;
		}else if (item.getMessage().equals("unalarmgasleak")) {
			isManOpt=false;
		}else if (item.getMessage().equals("unalarmwaterleak")) {
			isManOpt=false;
		}else if(item.getMessage().equals("arm")){
			isManOpt=false;
		}else if(item.getMessage().equals("inhomearm")){
			isManOpt=false;
		}else if(item.getMessage().equals("disarm")){
			isManOpt=false;
		}else if(item.getMessage().equals("schedulearm")){
			isManOpt=false;
		}else if(item.getMessage().equals("smoke")){
			isManOpt=false;
		}else if(item.getMessage().equals("gasleak")){
			isManOpt=false;
		}else if(item.getMessage().equals("waterleak")){
			isManOpt=false;
		}else if(RemoteUtils.isEmpty(item.getDevicetype())){//设置项
			isManOpt=false;
		}
	
		final View view;
		if(isManOpt){
			view = inflaterTemp.inflate(R.layout.notify_list_item_left, parent,false);
		}else{
			view = inflaterTemp.inflate(R.layout.notify_list_item_right, parent,false);
		}
		viewHolder.textView_message = (TextView) view.findViewById(R.id.textView_message);
		viewHolder.textView_time = (TextView) view.findViewById(R.id.textView_time);
		viewHolder.item_event_image = (ImageView) view.findViewById(R.id.item_event_image);
		viewHolder.operator_delete_btn=(RadioButton)view.findViewById(R.id.operator_delete_btn);
		viewHolder.item_iv_line_down=(ImageView)view.findViewById(R.id.item_iv_line_down);
		view.setTag(viewHolder);
		
		// Delete mode shows the button and wires it; otherwise the button is made INVISIBLE,
		// keeping its space in the row, and any listener is cleared.
		if(this.optFlag==1){
			viewHolder.operator_delete_btn.setVisibility(View.VISIBLE);
			viewHolder.operator_delete_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View paramView) {
					LogUtil.e("你点击删除了position="+childPosition+"  item.getDevicetype="+item.getDevicetype());
					// Posts the notification id with 1 and leaves the list untouched; rows only
					// change when refrestGroupStudentList is called with new data.
					EventBus.getDefault().post(new NotificationMsgEvent(item.getNotificationid(),1));
				}
			});
		}else{
			viewHolder.operator_delete_btn.setVisibility(View.INVISIBLE);
			viewHolder.operator_delete_btn.setOnClickListener(null);
		}
		
		// Sender prefix: the name found for the unalarm phone number, else the number itself, else
		// an empty string; the message sentence is appended directly after it with no separator.
		String userName=RemoteUtils.getInstance().readNameByPhone(item.getUnalarmphonenumber());
		viewHolder.textView_message.setText((RemoteUtils.isEmpty(userName)?(RemoteUtils.isEmpty(item.getUnalarmphonenumber())?"":item.getUnalarmphonenumber()):userName)+getConvertNotifyMessage(item.getName(),item.getMessage(),item.getDevicetype(),item.getAppendmessage()));
		// Shows only the text after the first T of the report timestamp (see getTimeStr).
		viewHolder.textView_time.setText(getTimeStr(item.getSysReportTime()));
		//获取开关的属性来决定图标
		boolean iserror=false;
		if (item.getMessage().equals("tampleralarm")) {//拆除
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_demolition);
		}else if (item.getMessage().equals("lowbattery")) {//电池不足
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_battery_empty);
		}else if (item.getMessage().equals("remoteoffline")) {//远端离线
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_iremote_offline);
		}else if (item.getMessage().equals("malfunction")) {//设备故障
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_device_fault);
		}else if (item.getMessage().equals("remoteonline")) {//远端在线
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_iremote_online);
		}else if (item.getMessage().equals("recovery")) {//设备恢复
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_device_ok);
			iserror=true;
		}else if (RemoteUtils.isEmpty(item.getDevicetype()) && item.getMessage().equals("gohome")) {//进家
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_enter_red);
			iserror=true;
		}else if (RemoteUtils.isEmpty(item.getDevicetype()) && item.getMessage().equals("goout")) {//离家
			viewHolder.item_event_image.setBackgroundResource(R.drawable.message_leave);
			iserror=true;
		}else if(item.getMessage().equals("arm")){//离家布防
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.scene_away_from_home_green);
		}else if(item.getMessage().equals("disarm")){//撤防
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.disarm_red);
		}else if(item.getMessage().equals("inhomearm")){//在家布防
			iserror=true;
			viewHolder.item_event_image.setBackgroundResource(R.drawable.scene_at_home_green);
		}
		
		// Hides the connector line under the last child of the group and shows it on every other
		// row.
		if(childPosition==groupitemSize-1){
			viewHolder.item_iv_line_down.setVisibility(View.INVISIBLE);
		}else{
			viewHolder.item_iv_line_down.setVisibility(View.VISIBLE);
		}
		
		// Device-specific icons: red for that device's alarm codes and for disabledevice, green
		// for enabledevice. The fallback differs: smoke, water leak, gas, door sensor and door
		// lock fall back to green; motion, switches, socket, gas valve, camera, water meter and
		// sos fall back to red; the alarmer is red in all cases. An item matching no device here
		// keeps whatever background its layout defines.
		if(!iserror){
			if(IRemoteConstant.derviceType_smoke_key1.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//烟雾
				if (item.getMessage().equals("smoke")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_smoke_red);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_smoke_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_smoke_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_smoke_green);
				}
			}else if(IRemoteConstant.derviceType_leakage_key2.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//水浸
				if (item.getMessage().equals("waterleak")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_leaking_red);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_leaking_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_leaking_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_leaking_green);
				}
			}else if(IRemoteConstant.derviceType_gas_key3.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//燃气
				if (item.getMessage().equals("gasleak")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_red);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_green);
				}
			}else if(IRemoteConstant.derviceType_magnetometer_key4.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//门磁
				if (item.getMessage().equals("dooropen")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_magnetometer_red);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_magnetometer_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_magnetometer_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_magnetometer_green);
				}
			}else if(IRemoteConstant.derviceType_doorlock_key5.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//门锁
				if (item.getMessage().equals("doorlockopen")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_red);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_red);
				}else if (item.getMessage().equals("passworderror5times")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_red);
				}else if (item.getMessage().equals("lockkeyerror")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_lock_green);
				}
			}else if(IRemoteConstant.derviceType_mobile_key6.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//人体感应
				// For the motion sensor only moveout, enabledevice and unalarmtampleralarm are
				// green; any other code, movein for example, falls to red.
				if (item.getMessage().equals("moveout")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_mobile_green);
				}else if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_mobile_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_mobile_green);
				}else if (item.getMessage()!=null&&item.getMessage().equals("unalarmtampleralarm")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_mobile_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_mobile_red);
				}
			}else if(IRemoteConstant.derviceType_switch_key7.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关1
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch1_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch1_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch1_red);
				}
			}else if(IRemoteConstant.derviceType_switch_key8.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关2
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch2_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch2_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch2_red);
				}
			}else if(IRemoteConstant.derviceType_switch_key9.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//开关3
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch3_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch3_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_switch3_red);
				}
			}else if(IRemoteConstant.derviceType_alarmer_key10.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//声光报警器
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_burglar_alarm_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_burglar_alarm_red);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_burglar_alarm_red);
				}
			}else if(IRemoteConstant.derviceType_socket_key11.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//插座
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_socket_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_socket_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_socket_red);
				}
			}else if(IRemoteConstant.deviceType_socket_key12.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//燃气阀
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_valve_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_valve_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_gas_valve_red);
				}
			}else if(IRemoteConstant.derviceType_camera_key1.equals(item.getDevicetype())&&"camera".equals(item.getMajortype())){//摄像头
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_camera_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_camera_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_camera_red);
				}
			}else if(IRemoteConstant.deviceType_zwave_watermeter_key15.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//水表
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.watermeter_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.watermeter_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.watermeter_red);
				}
			}else if(IRemoteConstant.deviceType_zwave_sos_key16.equals(item.getDevicetype())&&"zWave".equals(item.getMajortype())){//sos
				if (item.getMessage().equals("disabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_sos_red);
				}else if (item.getMessage().equals("enabledevice")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_sos_green);
				}else if (item.getMessage().toLowerCase().equals("sos")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_sos_red);
				}else if (item.getMessage().toLowerCase().equals("unalarmsos")) {
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_sos_green);
				}else{
					viewHolder.item_event_image.setBackgroundResource(R.drawable.message_sos_red);
				}
			}
		}
		return view;
	}


	/**
	 * Row view references, attached as the view tag.
	 */
	class ViewHolder {
		TextView textView_message;
		TextView textView_time;
		ImageView item_event_image;
		RadioButton operator_delete_btn;
		ImageView item_iv_line_down;
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return groupNotifyMsgList.get(groupPosition).getListX2NotifiyMsgItemVo().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groupNotifyMsgList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupNotifyMsgList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	/**
	 * Holds the date label of a group header.
	 */
	class GroupNHolder {
		TextView mGroupName;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertViewParent,
			ViewGroup parent) {
		X2NotifiyMsgGroupVo x2NotifiyMsgGroupVo = (X2NotifiyMsgGroupVo) this.getGroup(groupPosition);
		LogUtil.e("getGroupView==groupStudentVo:"+x2NotifiyMsgGroupVo.getReportdate()+" groupPosition="+groupPosition);
		// The passed convert view is replaced by a fresh inflation on every call; with a null
		// root, the layout parameters declared on the root of the inflated XML are not applied.
		convertViewParent = mlayoutInflater.inflate(R.layout.expand_notifymsg_group, null);
		GroupNHolder groupNHolderX = new GroupNHolder();
		groupNHolderX.mGroupName = (TextView) convertViewParent
				.findViewById(R.id.textview_search_date);
		convertViewParent.setTag(groupNHolderX);
		// The group's report date is shown after formatting by RemoteUtils.formatDateS.
		groupNHolderX.mGroupName.setText(RemoteUtils.getInstance().formatDateS(x2NotifiyMsgGroupVo.getReportdate()));
		convertViewParent.setTag(groupNHolderX);
		return convertViewParent;
	}

	@Override
	public boolean hasStableIds() {
		// False because ids are positions, which shift whenever refrestGroupStudentList replaces
		// the data.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	/**
	 * Returns the text after the first T, or an empty string for null. Example: dayT10:15:00 gives
	 * 10:15:00; with no T, indexOf returns -1, the start becomes 0 and the whole string comes
	 * back.
	 */
	private String getTimeStr(String dateStr){
		return dateStr==null?"":dateStr.substring(dateStr.indexOf("T")+1);
	}
	
	/**
	 * Returns the text before the first T; the input must contain a T, because indexOf then
	 * returns -1 and substring(0, -1) throws StringIndexOutOfBoundsException.
	 */
	private String getDateStr(String dateStr){
		return dateStr==null?"":dateStr.substring(0,dateStr.indexOf("T"));
	}
	
	/**
	 * Builds the message sentence from a message code, the device name and appendmessage, testing
	 * codes in order; the first match wins. Most branches look up appendmessage as a phone number
	 * and use the stored name when one exists, else appendmessage itself. Codes without a branch
	 * produce that sender text, a separator and the device name. Every branch assigns a
	 * concatenation, so the result is never null.
	 */
	private String getConvertNotifyMessage(String deviceName,String message,String devicetype,String appendmessage) {
		String enOpt=" ";
		// In a Chinese locale the separator is empty because words there are not space-delimited;
		// otherwise a single space joins the parts.
		if(RemoteUtils.isZh(mContext)){
			enOpt="";
		}
		String cnMessage="";
		if (message.equals("tampleralarm")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_Tamperproofalarm);
		}else if (message.equals("smoke")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("gasleak")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("waterleak")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("doorlockclose")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_doorclose);
		}else if (message.equals("doorlockopen")) {
			// Without a stored name, appendmessage is put directly before the device name; with
			// one, the order becomes name, open text, separator, device name.
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			if (RemoteUtils.isEmpty(userName)) {
				cnMessage= appendmessage+deviceName+enOpt+mContext.getString(R.string.v_dooropen);
			}else {
				cnMessage= userName+mContext.getString(R.string.v_dooropen)+enOpt+deviceName;
			}
		}else if (message.equals("movein")) {
			// Motion codes put the action text first and the sensing-area text directly after the
			// device name.
			cnMessage=mContext.getString(R.string.v_comein)+enOpt+deviceName+mContext.getString(R.string.v_Sensingarea);
		}else if (message.equals("moveout")) {
			cnMessage=mContext.getString(R.string.v_leftout)+enOpt+deviceName+mContext.getString(R.string.v_Sensingarea);
		}else if (message.equals("dooropen")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_open);
		}else if (message.equals("doorclose")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_close);
		}else if (message.equals("unalarmtampleralarm")) {
			// The relieve prefix is joined directly to the device name, with the separator only
			// before the alarm text.
			cnMessage=mContext.getString(R.string.v_Relieve)+deviceName+enOpt+mContext.getString(R.string.v_Tamperproofalarm);
		}else if (message.equals("unalarmsmoke")) {
			cnMessage=mContext.getString(R.string.v_Relieve)+deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("unalarmgasleak")) {
			cnMessage=mContext.getString(R.string.v_Relieve)+deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("unalarmwaterleak")) {
			cnMessage=mContext.getString(R.string.v_Relieve)+deviceName+enOpt+mContext.getString(R.string.v_Alarm);
		}else if (message.equals("lowbattery")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_lowbattery);
		}else if (message.equals("remoteoffline")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_Gatewayoffline);
		}else if (message.equals("malfunction")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_failure);
		}else if (message.equals("remoteonline")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_remoteonline);
		}else if (message.equals("recovery")) {
			cnMessage=deviceName+enOpt+mContext.getString(R.string.v_equrecovery);
		}else if (RemoteUtils.isEmpty(devicetype) && message.equals("gohome")) {
			String userName=RemoteUtils.getInstance().readNameByPhone(deviceName);
			cnMessage=(RemoteUtils.isEmpty(userName)?deviceName:userName)+enOpt+mContext.getString(R.string.v_gohome);
		}else if (RemoteUtils.isEmpty(devicetype) && message.equals("goout")) {
			String userName=RemoteUtils.getInstance().readNameByPhone(deviceName);
			cnMessage=(RemoteUtils.isEmpty(userName)?deviceName:userName)+enOpt+mContext.getString(R.string.v_lefthome);
		}else if(message.equals("disabledevice")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			if(RemoteUtils.isEmpty(appendmessage)){
				cnMessage=mContext.getString(R.string.v_disabledevice)+deviceName;
			}else{
				cnMessage=(RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+mContext.getString(R.string.v_disabledevice)+deviceName;
			}
		}else if(message.equals("enabledevice")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			if(RemoteUtils.isEmpty(appendmessage)){
				cnMessage=mContext.getString(R.string.v_enabledevice)+enOpt+deviceName;
			}else{
				cnMessage=(RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+mContext.getString(R.string.v_enabledevice)+enOpt+deviceName;
			}
		}else if(message.equals("doorbellring")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			if(RemoteUtils.isEmpty(appendmessage)){
				cnMessage=deviceName+enOpt+mContext.getString(R.string.v_notify_doorbellring);
			}else{
				cnMessage=(RemoteUtils.isEmpty(userName)?appendmessage:userName)+deviceName+enOpt+mContext.getString(R.string.v_notify_doorbellring);
			}
		}else if(message.equals("disarm")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_Disarm);
		}else if(message.equals("inhomearm")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_athome_alarm);
		}else if(message.equals("arm")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_goout_alarm);
		}else if(message.toLowerCase().equals("sos")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_sso_running);
		}else if(message.toLowerCase().equals("unalarmsos")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			if(RemoteUtils.isEmpty(appendmessage)){
				cnMessage=deviceName+enOpt+mContext.getString(R.string.v_sso_cancel);
			}else{
				cnMessage=(RemoteUtils.isEmpty(userName)?appendmessage:userName)+deviceName+enOpt+mContext.getString(R.string.v_sso_cancel);
			}
		}else if(message.toLowerCase().equals("passworderror5times")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_lockpwderr5time);
		}else if(message.toLowerCase().equals("lockkeyerror")){
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage = (RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName+mContext.getResources().getString(R.string.v_illegalkey);
		}else {
			// Fallback for any other code: sender text, separator, device name.
			String userName=RemoteUtils.getInstance().readNameByPhone(appendmessage);
			cnMessage=(RemoteUtils.isEmpty(userName)?appendmessage:userName)+enOpt+deviceName;
		}
		
		return cnMessage;
	}
}
