package com.torretix.main.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.torretix.main.R;
import com.torretix.main.pojo.KeyValueVo;

import java.util.List;

/**
 * Spinner adapter over key/value pairs: the row's text1 shows the key (KeyValueVo.toString), both
 * closed and in the drop-down list; getItem gives the pair, whose value the caller reads.
 */
public class SpinnerArrayAdapter extends ArrayAdapter<KeyValueVo> {

    public SpinnerArrayAdapter(Context context, int textViewResourceId, List<KeyValueVo> list) {
        super(context, textViewResourceId, R.id.text1, list);
    }
}
