/*
 * Binds a list of BaseVo entries to rows that show each entry's key text and put a check icon on
 * the row whose value equals the stored classId. Tapping a row records that row's value as the new
 * classId and sends a message with what 8888 and obj set to the value to the handler given at
 * construction. The stored classId is only read during getView, so the new mark appears the next
 * time rows are bound.
 */
package com.torretix.main.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.pojo.BaseVo;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class CustomerPopAdapter__ extends BaseAdapter {

	private LayoutInflater mlayoutInflater;
	private Context mContext;
	private ArrayList<BaseVo> dataList = new ArrayList<BaseVo>();
	private Handler mHandler;
	/**
	 * Value of the currently marked entry; when it is null, no row gets the check icon.
	 */
	private String classId;

	public CustomerPopAdapter__(Context context, ArrayList<BaseVo> list,
			Handler m, String classId) {
		mlayoutInflater = LayoutInflater.from(context);
		this.mContext = context;
		// The field refers to the caller's list instance, so changes the caller makes to that list
		// are what getCount and getItem report.
		this.dataList = list;
		this.mHandler = m;
		this.classId = classId;
	}

	@Override
	public int getCount() {
		// return the total number of items
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		// return the specified item
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// return the ID of the item
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// returns the View which is showed to user
		// and it needs to be inflated with an XML file
		View v = convertView;
		ViewHolder holder;
		// A fresh row is inflated and its views are looked up once, then kept in the tag so
		// recycled rows skip findViewById.
		if (v == null) {
			v = mlayoutInflater.inflate(R.layout.x2_customer_pop, null);
			holder = new ViewHolder();
			holder.relativeLayout_head = (RelativeLayout) v
					.findViewById(R.id.relativeLayout_head);
			holder.textView_head = (TextView) v
					.findViewById(R.id.textView_head);
			holder.imageview_checked1 = (ImageView) v
					.findViewById(R.id.imageview_checked1);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		final BaseVo vo = (BaseVo) getItem(position);
		holder.textView_head.setText(vo.getKeyText());
		// A null classId or a null entry value falls to the clearing branch, so such rows are
		// never marked.
		if (classId != null && vo.getValue() != null) {
			if (classId.equals(vo.getValue())) {
				holder.imageview_checked1.setBackgroundResource(R.drawable.icon_sel_r_2x);
			} else {
				// setBackground exists only from API 16, so older devices rely on the two calls
				// that follow to clear the icon that a recycled row may still carry.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.imageview_checked1
							.setBackground(new ColorDrawable(0));
				}
				holder.imageview_checked1.setBackgroundColor(0);
				holder.imageview_checked1.setBackgroundDrawable(null);
			}

		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				holder.imageview_checked1.setBackground(new ColorDrawable(0));
			}
			holder.imageview_checked1.setBackgroundColor(0);
			holder.imageview_checked1.setBackgroundDrawable(null);
		}

		holder.relativeLayout_head.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The message is taken from mHandler, so sendToTarget delivers it on that
				// handler's thread.
				Message msg1 = mHandler.obtainMessage();
				// Updating the field does not redraw rows; only rows bound after this tap compare
				// against the new value.
				classId = vo.getValue();
				msg1.what = 8888;
				msg1.obj = vo.getValue();
				msg1.sendToTarget();

			}
		});
		return v;
	}

	private class ViewHolder {
		public TextView textView_head;
		public RelativeLayout relativeLayout_head;
		public ImageView imageview_checked1;
	}

}
