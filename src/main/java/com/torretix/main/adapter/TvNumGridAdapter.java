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
    /** 数字键字体，可为空 */
    private Typeface tf;

    public TvNumGridAdapter(Context context, int textViewResourceId, List<BaseVo> list) {
        super(context, textViewResourceId, list);
        textViewId = textViewResourceId;
    }

    /**
     * Typeface for the cell text; cells drawn afterwards use it.
     */
    public void setTf(Typeface tf) {
        this.tf = tf;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView keyText = (TextView) convertView;
        if (keyText == null) {
            Context context = getContext();
            keyText = (TextView) LayoutInflater.from(context).inflate(textViewId, null);
            // Same rounded look as the remote's other keys, darker while pressed.
            keyText.setBackgroundDrawable(RemoteUtils.getInstance().newSelector(
                    RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, context.getResources().getColor(R.color.tv_num_bg_color)),
                    RemoteUtils.getInstance().getShapeDrawble(5, 5, 5, 5, context.getResources().getColor(R.color.item_smalltxt_color))));
        }
        if (tf != null) {
            keyText.setTypeface(tf);
        }
        keyText.setText(getItem(position).getKeyText());
        return keyText;
    }
}
