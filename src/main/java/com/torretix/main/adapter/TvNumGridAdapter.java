package com.torretix.main.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.util.RemoteUtils;

import java.util.List;

/**
 * Number keypad cells of the TV and set-top box remotes: each cell shows keyText; getItem gives
 * the BaseVo whose value the click handler parses. The row layout's root is the cell's TextView.
 */
public class TvNumGridAdapter extends ArrayAdapter<BaseVo> {
    private int textViewId;
    private List<BaseVo> items;
    private Context context;
    /** 数字键字体，可为空 */
    private Typeface tf;

    public TvNumGridAdapter(Context context, int textViewResourceId, List<BaseVo> list) {
        super(context, textViewResourceId, list);
        items = list;
        textViewId = textViewResourceId;
        this.context = context;
    }

    /**
     * Typeface for the cell text; cells drawn afterwards use it.
     */
    public void setTf(Typeface tf) {
        this.tf = tf;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        final BaseVo item = items.get(position);

        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            viewHolder = new ViewHolder();
            view = vi.inflate(textViewId, null);
            viewHolder.keyText = (TextView) view;
            // Same rounded look as the remote's other keys, darker while pressed.
            viewHolder.keyText.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(
                    RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, context.getResources().getColor(R.color.tv_num_bg_color)),
                    RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, context.getResources().getColor(R.color.item_smalltxt_color))));
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        if (tf != null) {
            viewHolder.keyText.setTypeface(tf);
        }
        viewHolder.keyText.setText(item.getKeyText());
        return view;
    }

    static class ViewHolder {
        TextView keyText;
    }
}
