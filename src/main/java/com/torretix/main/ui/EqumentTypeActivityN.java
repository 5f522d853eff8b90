/*
 * Shows a fixed list of device types read from a string-array resource and hands the tapped entry
 * back to the calling screen. onCreate calls initView and then initData. initData wraps the shared
 * equVoList in an adapter, fills the list through getEquTypesList, which then calls reflushUI, and
 * installs the click handlers. A tap puts the entry's three fields into the result intent with
 * RESULT_OK and finishes. The back key and the header back view finish without a result, using the
 * same slide animation.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.EqumentTypeAdapter;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择设备类型
 */
public class EqumentTypeActivityN extends BaseActivity {
   
	private Context context;
	private EqumentTypeAdapter equmentTypeAdapter = null;
	/**
	 * The same list instance is held by the adapter, so clearing and refilling it and then
	 * notifying the adapter changes what the ListView shows; onItemClick also reads from it by
	 * position.
	 */
	private List<BaseVo> equVoList = null;
	private ListView listView = null;
	private int currentpage = 1;
	private int totalpage;// 获得总页码
	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.equmenttype_list);
		
		BaseApplication.getInstance().addActivity(this);
		context = this;
		// initView must run first, because initData uses listView and the header views it looks
		// up.
		initView();
		initData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {//键盘监听
        // Back is consumed (returns true) so the default back handling does not also run; every
        // other key goes to the superclass.
        boolean handled = false;
        
        switch(keyCode) {
        
        case KeyEvent.KEYCODE_BACK:  //返回按钮
        	finish();
        	overridePendingTransition(R.anim.text_slide_in_right,
        			R.anim.text_slide_out_left);
            handled = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
	
	
	public void initView() {
		listView = (ListView) findViewById(R.id.equtype_list_em);
		image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
		textview_fragment_top_name=(TextView)findViewById(R.id.textview_fragment_top_name);
		textview_fragment_right_name=(TextView)findViewById(R.id.textview_fragment_right_name);
	}

	public void initData() {

		equVoList = new ArrayList<BaseVo>();
		equmentTypeAdapter = new EqumentTypeAdapter(context,
				R.layout.equmenttype_list_item, equVoList);
		// The list is filled before setAdapter; because the adapter shares the list, either order
		// shows the same rows.
		getEquTypesList(currentpage,true);
		listView.setAdapter(equmentTypeAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
									long id) {

				// The caller reads these three extras ("keytext", "value", "vtype") in its
				// onActivityResult; index is the clicked row's position, which maps straight into
				// equVoList because the adapter is built over that list.
				Intent intent = new Intent();
				intent.putExtra("keytext",
						equVoList.get(index).getKeyText());
				intent.putExtra("value",
						equVoList.get(index).getValue());
				intent.putExtra("vtype",
						equVoList.get(index).getVtype());
			   // back to where it was invoked
				setResult(RESULT_OK, intent);
				LogUtil.e("setIntent: "+intent);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}
		});
		
		textview_fragment_top_name.setText(R.string.list_equment_type);
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.text_slide_in_right,
						R.anim.text_slide_out_left);
			}
		});

	}

	private void getEquTypesList(int p,boolean isrefreshui) {
		
		// Clearing first keeps repeated calls from duplicating rows.
		equVoList.clear();
		String []equtype=getResources().getStringArray(R.array.devicetype_ir_chooice);
		for(int i=0;i<equtype.length;i++){
			// '*' is a regex metacharacter, so it is escaped; "A * B * C" gives three parts,
			// trimmed into BaseVo("A","B","C"). "A*B" or "A*B*" (split drops the trailing empty
			// string) gives two parts, and that entry is skipped.
			String[]equtypeSplit=equtype[i].split("\\*");
			if(equtypeSplit.length==3)
			equVoList.add(new BaseVo(equtypeSplit[0].trim(),equtypeSplit[1].trim(),equtypeSplit[2].trim()));
		}
		reflushUI();
	}
	
	/**
	 * The list is always made visible, but the adapter is notified only when at least one entry
	 * was parsed.
	 */
	private synchronized void reflushUI(){

		listView.setVisibility(View.VISIBLE);
		if(equVoList.size()>0){
			equmentTypeAdapter.notifyDataSetChanged();
			listView.postInvalidate();
		}
	}
	
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
