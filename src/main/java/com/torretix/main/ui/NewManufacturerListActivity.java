/*
 * Shows a list of manufacturers for the device type named by the launching Intent's "devicetype"
 * extra ("AC", "TV" or "STB") and returns the tapped entry's name and value to the caller.
 * onCreate runs initView, then initData, then the load, because the listeners attach to views
 * found in initView and the load ends in reflushUI, which needs the list view and the comparator.
 * Entries come from a pair of string-array resources, get a sort letter from the first pinyin
 * character of their name, and are sorted so that "#" entries come last. The side bar scrolls the
 * list to a letter's first entry, and an item click indexes mContacts, the same sorted list the
 * adapter holds.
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
import com.torretix.main.view.CharacterParser;
import com.torretix.main.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class NewManufacturerListActivity extends BaseActivity {

    private Context context;
    private ListView mListView;
    private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name;
    private SideBar mSideBar;
    private TextView dialog;
    private ManufacturerAdapter mAdapter;
    private EditText mEditText;
    private BaseSortAdapter myAdapter; // 数据适配器
    private CharacterParser characterParser;	//汉字转拼音
    private PinyinComparator pinyinComparator;	//根据拼音排序的比较器
    /**
     * Holds the entries on screen; reflushUI replaces it with the sorted copy, so click positions
     * always refer to the adapter's order.
     */
    private ArrayList<BaseVo> mContacts = new ArrayList<BaseVo>();
    /**
     * Receives the same BaseVo objects as mContacts while loading, so sort letters set later by
     * filledSortData are visible here too.
     */
    private ArrayList<BaseVo> mContacts_BK = new ArrayList<BaseVo>();
    private ArrayList<BaseVo> mAdds = new ArrayList<BaseVo>();
    private InputMethodManager imm;
    ArrayList<String> mUser = new ArrayList<String>();
    /**
     * Stays null when the extra is absent; a null or unrecognised type loads nothing and leaves
     * the list without an adapter.
     */
    private String devicetype = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.new_manufacturer_list);
        context= this;
        if(getIntent()!=null){
            devicetype = getIntent().getStringExtra("devicetype");
        }
        initView();
        initData();
        getManufaContacts();
    }

    private void getManufaContacts() {
        // Only the three exact, case-sensitive codes select a resource pair; each loader ends by
        // calling reflushUI.
        if(devicetype!=null) {
            if("AC".equals(devicetype)){
                getManufaContactsAC();
            }else if("TV".equals(devicetype)){
                getManufaContactsTV();
            }else if("STB".equals(devicetype)){
                getManufaContactsSTB();
            }
        }
    }

    private void getManufaContactsAC() {
        String[] manufacturerName = getResources().getStringArray(
                R.array.air_companys);
        String[] manufacturerValue = getResources().getStringArray(
                R.array.air_companys_value);
        // Index i is used on both arrays, so the value array needs at least as many entries as the
        // name array; name i and value i form one entry.
        for (int i = 0; i < manufacturerName.length; i++) {
            BaseVo baseVo = new BaseVo();
            baseVo.setKeyText(manufacturerName[i]);
            baseVo.setValue(manufacturerValue[i]);
            mContacts.add(baseVo);
            mContacts_BK.add(baseVo);
            mAdds.add(baseVo);
        }
        reflushUI();
    }

    private void getManufaContactsTV() {
        String[] manufacturerName = getResources().getStringArray(
                R.array.tv_companys);
        String[] manufacturerValue = getResources().getStringArray(
                R.array.tv_companys_value);
        // Same pairing as the AC loader, using the TV name and value arrays.
        for (int i = 0; i < manufacturerName.length; i++) {
            BaseVo baseVo = new BaseVo();
            baseVo.setKeyText(manufacturerName[i]);
            baseVo.setValue(manufacturerValue[i]);
            mContacts.add(baseVo);
            mContacts_BK.add(baseVo);
            mAdds.add(baseVo);
        }
        reflushUI();
    }

    private void getManufaContactsSTB() {
        String[] manufacturerName = getResources().getStringArray(
                R.array.stb_companys);
        String[] manufacturerValue = getResources().getStringArray(
                R.array.stb_companys_value);
        // Same pairing as the AC loader, using the set-top-box name and value arrays.
        for (int i = 0; i < manufacturerName.length; i++) {
            BaseVo baseVo = new BaseVo();
            baseVo.setKeyText(manufacturerName[i]);
            baseVo.setValue(manufacturerValue[i]);
            mContacts.add(baseVo);
            mContacts_BK.add(baseVo);
            mAdds.add(baseVo);
        }
        reflushUI();
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // Back closes the page with the slide animation, and returning true consumes the key so
        // the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            this.overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    public void initView() {
        image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);
        mListView = (ListView)findViewById(R.id.ibu_main_contacts_lv);
        mSideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mEditText = (EditText) findViewById(R.id.et_ibu_main_contacts);

    }

    public void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        mSideBar.setTextView(dialog);
        //设置右侧触摸监听
        mSideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = myAdapter.getPositionForSection(s.charAt(0));
                // A result of -1 is skipped, so the list stays where it is when the adapter
                // reports no position for that letter.
                if(position != -1){
                    mListView.setSelection(position);
                }
            }
        });
        mEditText.addTextChangedListener(mTextWatcher);
        // The search field is hidden and the keyboard dismissed right away; the text watcher
        // attached above has empty callbacks.
        mEditText.setVisibility(View.GONE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        mListView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                // Returning false lets the list still scroll and deliver item clicks after the
                // keyboard is hidden.
                return false;
            }

        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The position indexes mContacts, which reflushUI sorted and handed to the
                // adapter, so the row and the returned entry match.
                intent.putExtra("keytext",mContacts.get(position).getKeyText());
                intent.putExtra("value",mContacts.get(position).getValue());
                setResult(RESULT_OK, intent);
                LogUtil.e("setIntent: " + intent);
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
            }

        });
        textview_fragment_top_name.setText(getString(R.string.v_Vendorlist));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,R.anim.text_slide_out_left);
            }
        });
    }

    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
    /**
     * 为ListView填充数据
     * @param dataList
     */
    private ArrayList<BaseVo> filledSortData(ArrayList<BaseVo> dataList){
        // Sort letters are set on the caller's objects in place; only the list holding them is
        // new.
        ArrayList<BaseVo> dataListNew = new ArrayList<BaseVo>();
        for (BaseVo baseVo : dataList) {
            //汉字转化为拼音
            String pinyin = characterParser.getSelling(baseVo.getKeyText());
            // Takes the first pinyin character in upper case and needs a non-empty pinyin result:
            // a name whose pinyin starts "h" gets "H", and one starting with "3" fails the [A-Z]
            // test and gets "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if(sortString.matches("[A-Z]")){
                baseVo.setSortLetters(sortString.toUpperCase());
            }else{
                baseVo.setSortLetters("#");
            }
            dataListNew.add(baseVo);
            LogUtil.e("filledSortData   "+baseVo);
        }
        return dataListNew;
    }

    /** 刷新界面 */
    private synchronized void reflushUI() {
        // Sort letters must be assigned before sorting, because the comparator reads them.
        mContacts = filledSortData(mContacts);
        // Collections.sort is stable and the comparator returns 0 for equal letters, so entries
        // sharing a letter keep their resource-array order.
        Collections.sort(mContacts, pinyinComparator);
        // A new adapter is built each time around the current mContacts, so the adapter and the
        // click handler read the same list.
        myAdapter = new BaseSortAdapter(context, R.layout.ibu_main_contactslist_item,mContacts);
        mListView.setAdapter(myAdapter);
        mListView.setVisibility(View.VISIBLE);
        if(mContacts.size()>0){
            myAdapter.notifyDataSetChanged();
            mListView.postInvalidate();
        }

    }
    /** dip转换成像素 */
    public int px2dip(Context context, float pxValue) {
        // Multiplies by the screen density and rounds half up: with density 2.0 and 10 passed in,
        // 10 * 2.0 + 0.5 = 20.5, which the cast truncates to 20.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue * scale + 0.5f);
    }

    /**
     * Orders sort letters so that "@" comes before everything, "#" comes after everything, and
     * letters fall alphabetically in between.
     */
    public class PinyinComparator implements Comparator<BaseVo> {

        @Override
        public int compare(BaseVo o1, BaseVo o2) {
            // 这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
            if(o1.getSortLetters().equals(o2.getSortLetters())){
                return 0;
            } else if(o1.getSortLetters().equals("@")
                    ||o2.getSortLetters().equals("#")){
                return -1;
            } else if(o1.getSortLetters().equals("#")
                    ||o2.getSortLetters().equals("@")){
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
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
    public void finish() {
        super.finish();
        // The keyboard is hidden using the decor view, once super.finish has been called.
        hideKeyBoard(getWindow().getDecorView());
        if(myHandler != null){
            // Waits 200 ms, then clears every callback and message queued on this handler,
            // including any pending what == 1 refresh.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
                    myHandler.removeCallbacksAndMessages(null);

                }
            }, 200);
        }
    }

    /**
     * A message with what == 1 rebuilds the list through reflushUI; when getWeakRefObject yields
     * null, the message is only logged.
     */
    public Handler myHandler = new WeakHandlerO<NewManufacturerListActivity>(this) {
        public void handleMessage(Message msg) {
            NewManufacturerListActivity theActivity = getWeakRefObject();
            if(theActivity==null){
                LogUtil.e("####finish   message="+msg.toString());
            } else {
                switch (msg.what) {
                    case 1:
                        reflushUI();
                        break;

                }
            }

        }
    };
}
