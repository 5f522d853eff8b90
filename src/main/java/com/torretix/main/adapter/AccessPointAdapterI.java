/*
 * An ArrayAdapter whose getCount, getItem and getView all read its own items field instead of the
 * list held by the superclass. refresh swaps that field only inside a runnable on the main looper.
 * The swap and the notification therefore happen together on the UI thread. getView reuses rows
 * and keeps their child views in a ViewHolder stored as the view's tag.
 */
package com.torretix.main.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.AccessPointI;

import java.util.List;

/**
 * Scanned Wi-Fi networks: SSID, the security summary for secured networks, and a lock or open
 * icon. refresh may be called from a worker thread.
 */
public class AccessPointAdapterI extends ArrayAdapter<AccessPointI> {
    private int textViewId;
    private List<AccessPointI> items;
    private Context context;
    /**
     * Bound to the main looper, so runnables posted from any thread run on the UI thread.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    public AccessPointAdapterI(Context context, int textViewResourceId, List<AccessPointI> list) {
        super(context, textViewResourceId, list);
        items = list;
        textViewId = textViewResourceId;
        this.context = context;
    }

    /**
     * Adopts the new list and redraws on the UI thread, since the scan runs on a worker thread.
     */
    public void refresh(final List<AccessPointI> list) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // The list is swapped inside the runnable rather than before posting, so getCount
                // and getView on the UI thread never see the new list ahead of its notification.
                items = list;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        // Reads the swapped-in list. The superclass still holds the list passed to the
        // constructor, so ArrayAdapter methods not overridden here act on that one.
        return items.size();
    }

    @Override
    public AccessPointI getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        AccessPointI item = items.get(position);

        // A row is inflated only when none is recycled. The holder saved as the tag lets later
        // calls skip findViewById.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = vi.inflate(textViewId, null);
            viewHolder.signalImage = (ImageView) view.findViewById(R.id.signalLevelImageView);
            viewHolder.ssid = (TextView) view.findViewById(R.id.ssidTextView);
            viewHolder.summary = (TextView) view.findViewById(R.id.summaryTextView);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.ssid.setText(item.getSsid());
        if (item.getSecurity() != AccessPointI.SECURITY_NONE) {
            // e.g. "Secured with WPA/WPA2 PSK"; wifi_security is indexed by the SECURITY_* value.
            String[] securities = context.getResources().getStringArray(R.array.wifi_security);
            viewHolder.summary.setText(context.getString(R.string.wifi_secured, securities[item.getSecurity()]));
            viewHolder.summary.setVisibility(View.VISIBLE);
            viewHolder.signalImage.setImageResource(R.drawable.wifi_signal_lock);
        } else {
            // Cleared and hidden because a recycled row may still carry a secured network's
            // summary and lock icon.
            viewHolder.summary.setText("");
            viewHolder.summary.setVisibility(View.GONE);
            viewHolder.signalImage.setImageResource(R.drawable.icon_wifi);
        }
        return view;
    }

    static class ViewHolder {
        ImageView signalImage;
        TextView ssid;
        TextView summary;
    }
}
