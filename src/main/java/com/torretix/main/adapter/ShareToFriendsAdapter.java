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

/**
 * Shows the shares made to friends. optFlag 1 is delete mode; any other value is normal mode,
 * where a row opens the rename screen and a pending invitation can be sent again. replaceAll
 * switches the mode on the existing adapter.
 */
public class ShareToFriendsAdapter extends ArrayAdapter<ShareConfigEntity> {

    private List<ShareConfigEntity> items;
    private int textViewId;
    private Context context;
    /** 1删除，其他修改 */
    private int optFlag;

    public ShareToFriendsAdapter(Context context, int resource,
            List<ShareConfigEntity> objects, int optFlag) {
        super(context, resource, objects);
        items = objects;
        textViewId = resource;
        this.context = context;
        this.optFlag = optFlag;
    }

    /**
     * Takes the list reference as it is (the activity passes its own list again) and the mode,
     * then redraws.
     */
    public void replaceAll(List<ShareConfigEntity> objects, int optFlag) {
        items = objects;
        this.optFlag = optFlag;
        notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        View itemView = convertView;
        ViewHolder viewHolder;

        final ShareConfigEntity item = items.get(position);

        if (itemView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            itemView = inflater.inflate(textViewId, null);
            viewHolder.keyText = (TextView) itemView
                    .findViewById(R.id.list_item_name);
            viewHolder.list_item_sub_name = (TextView) itemView
                    .findViewById(R.id.list_item_sub_name);
            viewHolder.operatorDelteBtn = (RadioButton) itemView.findViewById(R.id.operator_delte_btn);
            viewHolder.operator_icon = (RadioButton) itemView.findViewById(R.id.operator_icon);
            viewHolder.list_item_imageleft = (ImageView) itemView
                    .findViewById(R.id.list_item_imageleft);
            viewHolder.linearLayout_l = (LinearLayout) itemView.findViewById(R.id.linearLayout_l);
            viewHolder.linearLayout_edit = (LinearLayout) itemView.findViewById(R.id.linearLayout_edit);

            itemView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) itemView.getTag();
        }

        if (optFlag == 1) {
            // Delete mode: only the delete button responds; its tap posts ShareChangeEvent 1.
            viewHolder.operatorDelteBtn.setBackgroundResource(R.drawable.icon_delete3);
            viewHolder.operatorDelteBtn.setVisibility(View.VISIBLE);
            viewHolder.operator_icon.setVisibility(View.GONE);
            viewHolder.list_item_imageleft.setVisibility(View.GONE);
            viewHolder.linearLayout_edit.setVisibility(View.GONE);
            viewHolder.operatorDelteBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LogUtil.e("你点击删除了position=" + position + "  item.shareId=" + item.getShareid());
                    /**删除*/
                    EventBus.getDefault().post(new ShareChangeEvent(item.getPhonenumber(), item.getShareid(), 1, item.getType(), item.getCountrycode()));
                }
            });

            viewHolder.linearLayout_l.setOnClickListener(null);

        } else {
            // Normal mode: the row and the arrow icon both post ChangeNickNameEvent(1, position).
            viewHolder.linearLayout_l.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBus.getDefault().post(new ChangeNickNameEvent(1, position));
                }
            });

            viewHolder.operatorDelteBtn.setVisibility(View.GONE);
            viewHolder.list_item_imageleft.setVisibility(View.VISIBLE);
            //修改时，操作图标
            viewHolder.operator_icon.setBackgroundResource(R.drawable.icon_arrow_);
            viewHolder.operator_icon.setVisibility(View.VISIBLE);
            viewHolder.operator_icon.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    EventBus.getDefault().post(new ChangeNickNameEvent(1, position));
                }
            });

            // A pending invitation (status other than 1) can be sent again: ShareChangeEvent 2.
            if (item.getStatus() != 1) {
                viewHolder.linearLayout_edit.setVisibility(View.VISIBLE);
                viewHolder.linearLayout_edit.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        LogUtil.e("重新邀请 position=" + position + "  item.shareId=" + item.getShareid());
                        EventBus.getDefault().post(new ShareChangeEvent(item.getPhonenumber(), item.getShareid(), 2, item.getType(), item.getCountrycode()));
                    }
                });
            } else {
                viewHolder.linearLayout_edit.setVisibility(View.GONE);
            }
        }

        // Status 1 means accepted. Any other value is shown as waiting for confirmation.
        if (item.getStatus() == 1) {
            viewHolder.list_item_sub_name.setText(context.getString(R.string.v_Accepted));
        } else {
            viewHolder.list_item_sub_name.setText(context.getString(R.string.v_waitconfrim));
        }

        // nickname(phone), or only the phone number when there is no nickname.
        String nickname;
        if (RemoteUtils.isEmpty(item.getNickName())) {
            nickname = item.getPhonenumber();
        } else {
            nickname = item.getNickName() + "(" + item.getPhonenumber() + ")";
        }
        viewHolder.keyText.setText(nickname);

        return itemView;
    }

    static class ViewHolder {
        TextView keyText;
        TextView list_item_sub_name;
        ImageView list_item_imageleft;
        LinearLayout linearLayout_l;
        LinearLayout linearLayout_edit;
        RadioButton operatorDelteBtn;
        RadioButton operator_icon;
    }

}
