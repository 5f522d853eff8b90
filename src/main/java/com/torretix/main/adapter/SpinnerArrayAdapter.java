package com.torretix.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.KeyValueVo;

import java.util.List;

/**
 * Spinner adapter over key/value pairs: the key is shown, both closed and in the drop-down list;
 * getItem gives the pair, whose value the caller reads.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<KeyValueVo> {
    private int textViewId;
    private List<KeyValueVo> items;
    private Context context;

    /**
     * The row layout must contain the text view text1.
     */
    public SpinnerArrayAdapter(Context context, int textViewResourceId, List<KeyValueVo> list) {
        super(context, textViewResourceId, list);
        items = list;
        textViewId = textViewResourceId;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public KeyValueVo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindView(position, convertView);
    }

    private View bindView(int position, View convertView) {
        View view = convertView;
        ViewHolder viewHolder;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = vi.inflate(textViewId, null);
            viewHolder.keyText = (TextView) view.findViewById(R.id.text1);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        viewHolder.keyText.setText(items.get(position).getKey());
        return view;
    }

    static class ViewHolder {
        TextView keyText;
    }
}
