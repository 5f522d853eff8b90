package com.torretix.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;

import java.util.List;

/**
 * Shows the shares made to friends: the rows of ShareFromFriendsAdapter (optFlag 1 delete mode,
 * else a row opens the rename screen), where a pending invitation can also be sent again and the
 * name has no second line. replaceAll switches the mode on the existing adapter.
 */
public class ShareToFriendsAdapter extends ShareFromFriendsAdapter {

    public ShareToFriendsAdapter(Context context, int resource,
            List<ShareConfigEntity> objects, int optFlag) {
        super(context, resource, objects, optFlag);
    }

    /** The activity passes its own list again: only the mode changes, then the rows are redrawn. */
    public void replaceAll(List<ShareConfigEntity> objects, int optFlag) {
        this.optFlag = optFlag;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        final ShareConfigEntity item = getItem(position);

        // nickname(phone), or only the phone number when there is no nickname.
        ((TextView) itemView.findViewById(R.id.list_item_name)).setText(RemoteUtils.isEmpty(item.getNickName())
                ? item.getPhonenumber() : item.getNickName() + "(" + item.getPhonenumber() + ")");

        // A pending invitation (status other than 1) can be sent again: ShareChangeEvent 2.
        View edit = itemView.findViewById(R.id.linearLayout_edit);
        if (optFlag != 1 && item.getStatus() != 1) {
            edit.setVisibility(View.VISIBLE);
            edit.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    LogUtil.e("重新邀请 position=" + position + "  item.shareId=" + item.getShareid());
                    EventBus.getDefault().post(new ShareChangeEvent(item.getPhonenumber(), item.getShareid(), 2, item.getType(), item.getCountrycode()));
                }
            });
        } else {
            edit.setVisibility(View.GONE);
        }
        return itemView;
    }
}
