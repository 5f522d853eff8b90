package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.TimingChangeEvent;
import com.torretix.main.domain.TimingEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;

import java.util.List;
import java.util.TimeZone;

/**
 * Timing rows: run time and weekdays shown in the phone's zone, the chosen action, an on/off switch
 * and a delete button. The switch and the delete button only post a TimingChangeEvent (2 and 1);
 * the activity asks for confirmation and redraws.
 */
public class TimingListAdapter extends ArrayAdapter<TimingEntity> {

    private List<TimingEntity> items;
    private int textViewId;
    private Context context;

    public TimingListAdapter(Context context, int resource,
            List<TimingEntity> objects) {
        super(context, resource, objects);
        items = objects;
        textViewId = resource;
        this.context = context;
    }

    /**
     * Replaces the list reference. getCount and getItem read this field, so the new list takes
     * effect even though the superclass keeps the list from the constructor.
     */
    public void refresh(List<TimingEntity> objects) {
        items = objects;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TimingEntity getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        ViewHolder viewHolder;

        final TimingEntity item = items.get(position);
        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(textViewId, null);
            viewHolder.timeText = (TextView) itemView.findViewById(R.id.list_item_name);
            viewHolder.weekText = (TextView) itemView.findViewById(R.id.list_item_sub_name);
            viewHolder.optText = (TextView) itemView.findViewById(R.id.list_item_name2);
            viewHolder.stateCheckBox = (CheckBox) itemView.findViewById(R.id.list_item_checkbox);
            viewHolder.operatorDelteBtn = (RadioButton) itemView.findViewById(R.id.operator_delte_btn);
            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        viewHolder.timeText.setText(getClientRunTimeText(item.getRunTime()));
        // The mask and the time are in the gateway's zone; the weekday text is shifted with the hour.
        viewHolder.weekText.setText(RemoteUtils.getInstance().convertSystem2ClientWeek2View(
                RemoteUtils.getInstance().to8ByteBinaryByStr(RemoteUtils.getInstance().changeWeekBus2Str(item.getLoopRule())),
                item.getRunTime()));
        viewHolder.optText.setText(item.getJosnDataArray());

        // The listener is cleared before the state is drawn, so redrawing does not post an event.
        viewHolder.stateCheckBox.setOnCheckedChangeListener(null);
        viewHolder.stateCheckBox.setChecked(item.getState() == 1);
        viewHolder.stateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtil.e("定时开关 position=" + position + " isChecked=" + isChecked);
                EventBus.getDefault().post(new TimingChangeEvent(2, item, isChecked, position));
            }
        });

        viewHolder.operatorDelteBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                LogUtil.e("删除定时 position=" + position);
                EventBus.getDefault().post(new TimingChangeEvent(1, item, position));
            }
        });

        return itemView;
    }

    /**
     * runTime packs the minute in the high byte and the hour in the low byte, in the gateway's zone
     * (stored per user, default 8). Returns "HH:mm" in the phone's zone.
     */
    private String getClientRunTimeText(short runTime) {
        int clientTimezone = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
        int systimezone = SharedPreferencesUtils.getInstance().getIntValByKey(
                "sys_timezone_" + SharedPreferencesUtils.getInstance().getUserName(), 8);
        int minute = (runTime >> 8) & 0xff;
        int hour = (runTime & 0xff) - systimezone + clientTimezone;
        if (hour < 0) {
            hour = 24 + hour;
        } else if (hour >= 24) {
            hour = hour - 24;
        }
        return String.format("%02d:%02d", hour, minute);
    }

    static class ViewHolder {
        TextView timeText;
        TextView weekText;
        TextView optText;
        CheckBox stateCheckBox;
        RadioButton operatorDelteBtn;
    }

}
