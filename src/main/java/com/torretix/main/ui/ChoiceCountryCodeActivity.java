/*
 * Lets the user pick a country code from a string-array resource and posts the choice on the app's
 * EventBus instead of returning an activity result. onCreate binds the views and then calls
 * getCContacts. That method splits each resource entry into a name and a code, then calls
 * reflushUI, which gives each entry an index letter, sorts the list and installs a
 * ContactSortAdapter. A row tap schedules a ReceivCountryCodeEvent on myHandler after 300 ms and
 * closes the screen. finish delays clearing myHandler by 600 ms, so the queued event still goes
 * out. The side bar scrolls the list to a letter's first row.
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
import com.torretix.main.adapter.ContactSortAdapter;
import com.torretix.main.adapter.ContactsAdapter;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ReceivCountryCodeEvent;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.view.CharacterParser;
import com.torretix.main.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoiceCountryCodeActivity extends BaseActivity {
    
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;

    private TextView mTitle;
    private ListView mListView;
    /**
     * The list the adapter shows. reflushUI swaps it for a sorted list of the same items, and the
     * click handler reads rows from this field.
     */
    private ArrayList<BaseVo> mContacts = new ArrayList<BaseVo>();
    /**
     * Holds the same BaseVo objects as mContacts and mAdds, not copies.
     */
    private ArrayList<BaseVo> mContacts_BK = new ArrayList<BaseVo>();
    
    private EditText mEditText;
    private InputMethodManager imm;
    private ContactsAdapter mAdapter;
    private ArrayList<BaseVo> mAdds = new ArrayList<BaseVo>();
    ArrayList<String> mUser = new ArrayList<String>();
    private Context context;
    
    private CharacterParser characterParser; 
    private SideBar mSideBar;
    private TextView dialog;
    private ContactSortAdapter myAdapter;
    private TextView textview_fragment_right_name;
    
    private PinyinComparator pinyinComparator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.choice_contacts_list, null, false);
        // requestWindowFeature has to run before setContentView, so it comes between inflating the
        // layout and setting it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(v);
        context = this;
        initView(v);
        initData();
        // Runs last because reflushUI needs pinyinComparator and mListView, which initData and
        // initView set.
        getCContacts();
    }


    private void getCContacts() {
        // Each entry must contain a "*": the text before it becomes the display name and the text
        // after it becomes the value. For example, "Alpha * 123" gives keyText "Alpha" and value
        // "123". An entry without "*" fails on the second index.
        String[] country_code_list = getResources().getStringArray(R.array.country_code_list);
        for(int i=0;i<country_code_list.length;i++){
            String[] coutrySplit = country_code_list[i].split("\\*");
            BaseVo p = new BaseVo();
            p.setKeyText(coutrySplit[0].trim());
            p.setValue(coutrySplit[1].trim());
            mContacts.add(p);
            mContacts_BK.add(p);
            mAdds.add(p);
        }
        // Called from onCreate on the UI thread, where runOnUiThread runs the refresh right away,
        // so the list is filled before the screen shows.
        reflushUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the slide animation and consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void initView(View view) {
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        mListView = (ListView) view.findViewById(R.id.ibu_main_contacts_lv);
        // 右侧的那个字母表
        mSideBar = (SideBar) view.findViewById(R.id.sidrbar);
        dialog = (TextView) view.findViewById(R.id.dialog);
        mEditText = (EditText) view.findViewById(R.id.et_ibu_main_contacts);
    }

    public void initData() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        
        // 设置右侧触摸监听
        mSideBar.setTextView(dialog);
        mSideBar.setOnTouchingLetterChangedListener(new sideBarListener());
        mEditText.addTextChangedListener(mTextWatcher);
        mEditText.setVisibility(View.GONE);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
        // Hides the keyboard on touch and returns false, so the list still scrolls and handles
        // clicks.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                return false;
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, final long id) {
               // The event is posted 300 ms after the tap, and finish clears myHandler only after
               // 600 ms, so this runnable still runs once the screen closes.
               myHandler.postDelayed(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Sends the code as the first argument and the name as the second, with
                        // the tag "tag_ReceivCountryCodeEvent". position indexes the sorted
                        // mContacts, which is the same list the adapter shows.
                        EventBus.getDefault().post(new ReceivCountryCodeEvent(mContacts.get(position).getValue(),mContacts.get(position).getKeyText()), "tag_ReceivCountryCodeEvent"); 
                        
                    }
                }, 300);
                
                
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        
        textview_fragment_top_name.setText( getString(R.string.t_choice_contrycode));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);
        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               finish();
               overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
    }

    
    /**
     * 此处是用来做点击右侧快速导航的点击事件通知 的侦听处理
     * 侦听点击的位置，进行对联系人Adapter的定位
     */
    private class sideBarListener implements SideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            // Moves the list to the first row whose section matches the touched letter. A result
            // of -1 leaves the list in place.
            int position = myAdapter.getPositionForSection(s.charAt(0));
            if (position != -1) {
                mListView.setSelection(position);
            }
        }
        
    }
    
    /**
     * 为ListView填充数据
     * 
     * @param dataList
     * @return
     */
    private ArrayList<BaseVo> filledSortData(ArrayList<BaseVo> dataList) {
        // Sets each item's sort letter in place and returns a new list of the same items.
        ArrayList<BaseVo> dataListNew = new ArrayList<BaseVo>();   
        for (BaseVo item : dataList) {
            String pinyin = characterParser.getSelling(item.getKeyText());

            // The first character of the getSelling result, upper-cased, is used if it is "A" to
            // "Z". Anything else, such as a digit, becomes "#".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            
            if (sortString.matches("[A-Z]")) {
                item.setSortLetters(sortString.toUpperCase());
            } else {
                item.setSortLetters("#");
            }
            dataListNew.add(item);
            LogUtil.e("filledSortData   " + item);
        }
        return dataListNew;
    }

    /**
     * Wraps the work in runOnUiThread, so callers on any thread end up changing the views on the
     * UI thread.
     */
    private synchronized void reflushUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { 
                mContacts = filledSortData(mContacts);
                // Collections.sort is stable, so names with the same letter keep their resource
                // order.
                Collections.sort(mContacts, pinyinComparator);
                myAdapter = new ContactSortAdapter(context, R.layout.ibu_main_contactslist_item, mContacts);
                mListView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
             
            }
        });
    }

    /**
     * Returns pxValue times the density, rounded to the nearest int. For example, 15 at density
     * 1.5 gives 23.
     */
    public int px2dip(Context context, float pxValue) {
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

    @Override
    public void finish() {
        super.finish();   
        hideKeyBoard(getWindow().getDecorView());
        // The 600 ms delay is longer than the 300 ms event post in the click handler, so the event
        // fires before all callbacks and messages are cleared.
        if(myHandler!= null){
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    myHandler.removeCallbacksAndMessages(null);
                }
            }, 600);
        }
    }

    /**
     * Every callback is empty, and the edit field is hidden, so no filtering happens.
     */
    TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) { 

        }
        
        
    };

    /**
     * Drops the message once the weakly held activity is gone. Otherwise what == 1 rebuilds the
     * list.
     */
    public Handler myHandler = new WeakHandlerO<ChoiceCountryCodeActivity>(this) {
        public void handleMessage(Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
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
    /**
     * Equal letters compare as 0, "@" sorts first and "#" sorts last, and other letters compare as
     * strings. For example, "C" against "#" returns -1, so "C" comes before "#".
     */
    public class PinyinComparator implements Comparator<BaseVo> {

        @Override
        public int compare(BaseVo o1, BaseVo o2) { 
            if (o1.getSortLetters().equals(o2.getSortLetters())) {
                return 0;
            } else if (o1.getSortLetters().equals("@")
                    || o2.getSortLetters().equals("#")) {
                return -1;
            } else if (o1.getSortLetters().equals("#")
                    || o2.getSortLetters().equals("@")) {
                return 1;
            } else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }

    }
    
    
}
