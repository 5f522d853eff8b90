/*
 * Shows a selectable list of mode entries handed over by the launching Intent, sorted by the first
 * pinyin letter of each entry's key text, and returns the chosen entry to the caller. onCreate
 * reads the extras, initView finds the widgets, and initData wires the side bar, list touch and
 * click handling and the back button. getManufaContacts then adds each entry to the display,
 * backup and added lists and calls reflushUI, which tags, sorts and binds them on the UI thread.
 * Picking a row puts its key text, value and other message into the result Intent and finishes
 * with a slide animation.
 */
package com.torretix.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.adapter.BaseSortAdapter;
import com.torretix.main.adapter.ManufacturerAdapter;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.CharacterParser;
import com.torretix.main.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ControlModeListActivity extends BaseActivity{
	private BaseSortAdapter myAdapter;
	/**
	 * List bound to the adapter; reflushUI replaces it with the tagged and sorted list, and item
	 * clicks index into it by position.
	 */
	private ArrayList<BaseVo> mContacts = new ArrayList<BaseVo>(); // 用来显示的列表
	private ArrayList<BaseVo> mContacts_BK = new ArrayList<BaseVo>(); // 备份整个列表
	private ArrayList<BaseVo> mAdds = new ArrayList<BaseVo>();
	ArrayList<String> mUser = new ArrayList<String>();

	private ManufacturerAdapter mAdapter;
	private InputMethodManager imm;

	private ListView mListView;
	private EditText mEditText;
	private SideBar mSideBar;
	private TextView dialog, mTitle;

	private CharacterParser characterParser;

	private PinyinComparator pinyinComparator;

	private Context context;

	private TextView image_fragment_top_back;
	private TextView textview_fragment_top_name;
	private TextView textview_fragment_right_name;
	private String devicetype=null;
	private String productorid=null;
	
	/**
	 * Overwritten in onCreate by the Parcelable extra, so it becomes null when the extra is
	 * missing; reflushUI checks it to decide whether to show the no-data toast.
	 */
	private ArrayList<BaseVo> modeBoList=new ArrayList<BaseVo>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_manufacturer_list);
		context = this;
		if (getIntent() != null) {
			devicetype = getIntent().getStringExtra("devicetype");
			productorid = getIntent().getStringExtra("productorid");
			modeBoList = getIntent().getParcelableArrayListExtra("modeBoList");
		}
		LogUtil.e("devicetype="+devicetype+" productorid="+productorid);

		// Order matters: initData calls methods on the views found by initView, and reflushUI,
		// reached from getManufaContacts, needs the parser and comparator created in initData.
		initView();
		initData();
		getManufaContacts();
	}
	
	
	/**
	 * Joins the integers into a bracketed, comma-separated string, e.g. [4, 7] gives "[4,7]"; a
	 * null or empty list gives "" rather than "[]".
	 */
	public String toIntegerListString(List<Integer> list) {
		String result = "";
		
		if (null != list && list.size() > 0) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("[");
			for (int index = 0; index < list.size(); index++) {
				int textNrs = list.get(index);
				if (index == list.size() - 1) {
					buffer.append(textNrs);
				} else {
					buffer.append(textNrs).append(",");
				}
			}
			buffer.append("]");
			result = buffer.toString();
		}
		return result;
	}

	private void getManufaContacts() {
		
			// When the extra is null or empty nothing is added, but reflushUI still runs, so an
			// empty adapter is bound and the toast appears.
			if (modeBoList!=null&&modeBoList.size()>0) {
				
				for (BaseVo vo : modeBoList) {
					mContacts.add(vo);
					mContacts_BK.add(vo);
					mAdds.add(vo);
				}
			}
			reflushUI();
		
	}
	
	/**
	 * Each string array entry is split on '*' into key text, value and other message, trimmed; an
	 * entry such as "A * 1 * x" yields "A", "1" and "x", and entries without exactly three fields
	 * are skipped.
	 */
	private void getManufaContactsAC() {

		String modeList[] = getResources().getStringArray(R.array.air_modecode);
		for (int i = 0; i < modeList.length; i++) {
			String line = modeList[i];
			// The asterisk is escaped because split takes a regular expression.
			String data[] = line.split("\\*");
			if (data == null || data.length != 3) {
				continue;
			}
			BaseVo vo = new BaseVo();
			vo.setKeyText(data[0].trim());
			vo.setValue(data[1].trim());
			vo.setOthermsg(data[2].trim());
			mContacts.add(vo);
			mContacts_BK.add(vo);
			mAdds.add(vo);
		}
			reflushUI();
	}

	/**
	 * Reads the same array with the same parsing as getManufaContactsAC.
	 */
	private void getManufaContactsTV() {  

		String modeList[] = getResources().getStringArray(R.array.air_modecode);
		for (int i = 0; i < modeList.length; i++) {
			String line = modeList[i];
			String data[] = line.split("\\*");
			if (data == null || data.length != 3) {
				continue;
			}
			BaseVo vo = new BaseVo();
			vo.setKeyText(data[0].trim());
			vo.setValue(data[1].trim());
			vo.setOthermsg(data[2].trim());
			mContacts.add(vo);
			mContacts_BK.add(vo);
			mAdds.add(vo);
		}
			reflushUI();
	}

	/**
	 * Reads the same array with the same parsing as getManufaContactsAC.
	 */
	private void getManufaContactsSTB() {

		String modeList[] = getResources().getStringArray(R.array.air_modecode);
		for (int i = 0; i < modeList.length; i++) {
			String line = modeList[i];
			String data[] = line.split("\\*");
			if (data == null || data.length != 3) {
				continue;
			}
			BaseVo vo = new BaseVo();
			vo.setKeyText(data[0].trim());
			vo.setValue(data[1].trim());
			vo.setOthermsg(data[2].trim());
			mContacts.add(vo);
			mContacts_BK.add(vo);
			mAdds.add(vo);
		}
			reflushUI();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes with the same slide animation as the top back button and consumes the key;
		// other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			return true;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	public void initView() {

		image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);

		textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);

		textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);

		mListView = (ListView) findViewById(R.id.ibu_main_contacts_lv);
		mSideBar = (SideBar) findViewById(R.id.sidrbar);
		dialog = (TextView) findViewById(R.id.dialog);
		mEditText = (EditText) findViewById(R.id.et_ibu_main_contacts);
	}

	/**
	 * 初始化数据
	 */
	public void initData() {

		characterParser = CharacterParser.getInstance();

		pinyinComparator = new PinyinComparator();

		mSideBar.setTextView(dialog);

		mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// The first character of the touched letter is looked up as a section; -1 means no
				// row carries that letter, so the list stays where it is.
				int position = myAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					mListView.setSelection(position);
				}
			}
		});

		mEditText.addTextChangedListener(mTextWatcher);
		// The search box is hidden and the keyboard dismissed, and its watcher callbacks are all
		// empty, so no filtering happens.
		mEditText.setVisibility(View.GONE);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);

		mListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent arg1) {
				imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
				// Returning false lets the list still handle scrolling and clicks after the
				// keyboard is hidden.
				return false;
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				Intent intent = new Intent();
				// Position matches the row because the adapter was built on this same sorted list.
				intent.putExtra("keytext", mContacts.get(position).getKeyText());
				intent.putExtra("value", mContacts.get(position).getValue());
				intent.putExtra("codelib", mContacts.get(position).getOthermsg());
				setResult(RESULT_OK, intent);
				LogUtil.e("setIntent: " + intent);
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
			}
		});
		
		textview_fragment_top_name.setText(getString(R.string.v_modelist));
		textview_fragment_right_name.setVisibility(View.INVISIBLE);
		

		image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);

			}
		});
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * 为ListView填充数据
	 */
	private ArrayList<BaseVo> filledSortData(ArrayList<BaseVo> data) {
		// Converts each entry's key text to pinyin and stores its uppercased first character as
		// the sort letter, or "#" if that character is not A to Z or the pinyin is empty; e.g.
		// pinyin "kong" gives "K", a digit gives "#". The same objects are modified and put into a
		// new list; null or empty input returns an empty list.
		ArrayList<BaseVo> mSortList = new ArrayList<BaseVo>();

		if (null != data && data.size() > 0) {
			for (BaseVo vo : data) {
				// 汉字转换成拼音
				String pinyin = characterParser.getSelling(vo.getKeyText());
				String sortString = "";
				if (!RemoteUtils.isEmpty(pinyin)) {
					if (pinyin.length() >= 1) {
						sortString = pinyin.substring(0, 1).toUpperCase();
					}
				}
				// 正则表达式，判断首字母是否是英文字母
				if (sortString.matches("[A-Z]")) {
					vo.setSortLetters(sortString.toUpperCase());
				} else {
					vo.setSortLetters("#");
				}
				mSortList.add(vo);
				LogUtil.e("filledSortData   " + vo);
			}
		}
		return mSortList;

	}

	/** 刷新窗口 */
	private synchronized void reflushUI() {
		// Runs on the UI thread because it replaces the adapter and touches views; a fresh adapter
		// is created on every call.
		runOnUiThread(new Runnable() {
			public void run() {
				if (modeBoList == null || modeBoList.size()<=0) {
					ToastUtil.getInstance().showToast(ControlModeListActivity.this, getString(R.string.t_notdata_f));
				}
				mContacts = filledSortData(mContacts);

				// Must follow filledSortData because the comparator reads the sort letters; the
				// sort is stable, so entries with the same letter keep their Intent order.
				Collections.sort(mContacts, pinyinComparator);
				myAdapter = new BaseSortAdapter(context, R.layout.ibu_main_contactslist_item, mContacts);
				mListView.setAdapter(myAdapter);
				mListView.setVisibility(View.VISIBLE);
				if (mContacts.size() > 0) {
					myAdapter.notifyDataSetChanged();
					mListView.postInvalidate();
				}
			}
		});

	}

	
	/**
	 * 根据分辨率从dp的单位转成为px(像素)
	 */
	public int px2dip(Context context, float pxValue) {
		// Multiplies by the screen density and adds 0.5 before truncating to round, e.g. 10 at
		// density 2.0 gives 20.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue * scale + 0.5f);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * ListView的排序类
	 */
	public class PinyinComparator implements Comparator<BaseVo> {
		@Override
		public int compare(BaseVo o1, BaseVo o2) {
			// Equal letters compare as 0; "@" sorts before everything and "#" after everything,
			// otherwise letters compare alphabetically. E.g. "B" against "#" returns -1, and "#"
			// against "B" returns 1.
			if (o1.getSortLetters().equals(o2.getSortLetters())) {
				return 0;
			} else if (o1.getSortLetters().equals("@") || o2.getSortLetters().equals("#")) {
				return -1;
			} else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("@")) {
				return 1;
			} else {
				return o1.getSortLetters().compareTo(o2.getSortLetters());
			}
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Hides any soft keyboard still attached to the window's decor view.
		hideKeyBoard(getWindow().getDecorView());
		if (myHandler != null) {
			// After 600 ms every pending callback and message on the handler is removed.
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
					myHandler.removeCallbacksAndMessages(null);
				}
			}, 600);
		}
	}
	
	public Handler myHandler = new WeakHandlerO(this) {
		public void handleMessage(Message msg) {
			// When getWeakRefObject() is null the message is only logged; otherwise what 1
			// rebuilds the list through reflushUI and other values are ignored.
			if (getWeakRefObject() == null) {
				LogUtil.e("####finish   message=" + msg.toString());
			} else {
				switch (msg.what) {
				case 1:
					reflushUI();
					break;
				default:
					break;
				}
			}
		}
	};
	
}
