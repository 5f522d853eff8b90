/*
 * Lets the user pick one phone contact and hands its name and number back to the calling screen.
 * onCreate binds the views and then calls getCContacts. That method shows a progress dialog and
 * starts a KstThreadO with a task item. The item's getObject walks the contacts table, keeps one
 * cleaned number starting with "1" per contact, and fills the lists. The item's update callback
 * and myHandler's message 1 both end in reflushUI, which gives each entry an index letter, sorts
 * the list and installs a new ContactSortAdapter. A row tap returns "keytext" and "value" extras
 * with RESULT_OK, and a side-bar letter scrolls the list to that letter's first row.
 */
package com.torretix.main.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.view.CharacterParser;
import com.torretix.main.view.SideBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ChoiceContactsActivity extends BaseActivity {
    
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;

    private TextView mTitle;
    private ListView mListView;
    /**
     * The list the adapter shows. reflushUI swaps it for a sorted list of the same items, so click
     * handlers index rows through this field.
     */
    private ArrayList<BaseVo> mContacts = new ArrayList<BaseVo>();
    /**
     * Holds the same BaseVo objects as mContacts and mAdds, not copies, so changing an item shows
     * in all three lists.
     */
    private ArrayList<BaseVo> mContacts_BK = new ArrayList<BaseVo>();
    
    private EditText mEditText;
    private InputMethodManager imm;
    private ContactsAdapter mAdapter;
    private ArrayList<BaseVo> mAdds = new ArrayList<BaseVo>();
    ArrayList<String> mUser = new ArrayList<String>();
    /**
     * Projection for the contacts query. The _ID column also feeds the per-contact phone query in
     * getObject.
     */
    String[] columns = { "display_name", ContactsContract.Contacts._ID };
    Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
    
    private Context context;
    
    
    private SideBar mSideBar;
    private TextView dialog;
    private ContactSortAdapter myAdapter;
    private TextView textview_fragment_right_name;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View v = getLayoutInflater().inflate(R.layout.choice_contacts_list, null, false);
        // requestWindowFeature has to run before setContentView, so it sits between inflating the
        // layout and setting it.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
        setContentView(v);
        context = this;
        initView(v);
        initData();
        // Runs last because loading needs context, the list view and pinyinComparator, which are
        // all set by the calls above.
        getCContacts(); 
    }


    private void getCContacts() {
        try {
            TaskItemO<Context> item = new TaskItemO<Context>(this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> void update(T object) {
                    // getObject returns Integer 1 on every path that reaches its end, so the value
                    // is only logged here.
                    Integer result = ((Integer) object);
                    LogUtil.e("result===" + result);
                    KstDialogUtil.getInstance().removeDialog(context);
                    reflushUI();
                }

                @Override
                public <T> T getObject() {
                    // Reads the contacts and appends the usable ones to mContacts, mContacts_BK
                    // and mAdds.
                    ContentResolver reContentResolverol = context.getContentResolver();
                    Cursor mContactsCursor = reContentResolverol.query(contactUri, columns, null, null, null);
                    int idindex = mContactsCursor.getColumnIndex(ContactsContract.Contacts._ID); 
                    int nameindex = mContactsCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                    String phonenumber = "";
                    for (mContactsCursor.moveToFirst(); !mContactsCursor.isAfterLast(); mContactsCursor.moveToNext()) {
                        // A tab is appended to id and name. The name is trimmed before use, and
                        // the id is never read back from this variable.
                        String id = mContactsCursor.getString(idindex) + "\t";
                        String name = mContactsCursor.getString(nameindex) + "\t";
                        // The selection is built by concatenating the contact's raw id, so the
                        // query returns only this contact's phone rows.
                        Cursor phones = reContentResolverol.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + mContactsCursor.getString(idindex), null, null);
                        // Each phone row overwrites phonenumber, so only a contact's last number
                        // survives, with its spaces removed.
                        while (phones.moveToNext()) {
                            int column = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            String temp = phones.getString(column);
                            phonenumber = "" + temp.replace(" ", "");
                        }
                        phones.close();
                        // Blank numbers are skipped. Otherwise dashes and spaces are removed, so
                        // "+86 138-1234-5678" becomes "+8613812345678" and then "13812345678" once
                        // the prefix is stripped below.
                        if (phonenumber.trim().length() > 0) {
                            phonenumber = phonenumber.replaceAll("-", "").replaceAll(" ", "");
                            if (phonenumber.startsWith("+86")) {
                                phonenumber = phonenumber.substring(3);
                            }
                            // A number that starts with "125931" and is longer than 11 characters
                            // loses its first five characters. What is left begins with that
                            // prefix's "1", so the next check passes.
                            if (phonenumber.startsWith("125931") && phonenumber.length() > 11) {
                                phonenumber = phonenumber.substring(5);
                            }
                            // Only numbers whose first character is "1" are kept. Any other number
                            // moves on to the next contact.
                            if (!phonenumber.substring(0, 1).equals("1")) {
                                continue;
                            }
                            BaseVo p = new BaseVo();
                            p.setKeyText(name.trim());
                            p.setValue(phonenumber.trim());
                            // An entry whose number equals the stored user name is not added, so
                            // the user's own number never appears in the list.
                            if (!SharedPreferencesUtils.getInstance().getUserName().equals(phonenumber.trim())) {
                                mContacts.add(p);
                                mContacts_BK.add(p);
                                mAdds.add(p);
                            }
                            phonenumber = "";
                        }
                    }
                    mContactsCursor.close();
                    return (T) Integer.valueOf(1);
                }
            });
            
            // The task item and myHandler go to KstThreadO. The dialog is shown before start so
            // that update's removeDialog has a dialog to close.
            Thread mThread4 = new KstThreadO<Context>(item, myHandler);
            KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
            mThread4.start();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), e.getMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the slide animation and consumes the key, so the default
        // back handling does not run.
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
        // A touch on the list hides the keyboard. Returning false leaves the event to the list, so
        // scrolling and row clicks still work.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                imm.hideSoftInputFromWindow(mListView.getWindowToken(), 0);
                return false;
            }
        });
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes mContacts, which is the same sorted list the adapter was built
                // from, so the extras match the tapped row.
                intent.putExtra("keytext", mContacts.get(position).getKeyText());
                intent.putExtra("value", mContacts.get(position).getValue());
                setResult(RESULT_OK, intent);
                LogUtil.e("setIntent: " + intent);
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        
        textview_fragment_top_name.setText( getString(R.string.t_Maillist));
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
            // Asks the adapter for the first row whose section matches the touched letter's first
            // character. A result of -1 means no such row, and the list stays where it is.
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
        // Sets each item's sort letter in place and returns a new list holding the same items.
        ArrayList<BaseVo> dataListNew = new ArrayList<BaseVo>();   
        for (BaseVo item : dataList) {
            String pinyin = characterParser.getSelling(item.getKeyText());

            // The first character of the string from getSelling, upper-cased, becomes the sort
            // letter. A string starting with "w" gives "W", while a digit or symbol gives "#".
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
     * Does its work inside runOnUiThread, so it can be called from the task callback or from
     * myHandler and still touch the views on the UI thread.
     */
    private synchronized void reflushUI() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { 
                mContacts = filledSortData(mContacts);
                // Collections.sort is stable, so entries with the same letter keep their load
                // order.
                Collections.sort(mContacts, pinyinComparator);
                // A new adapter is built on every refresh, and the side-bar listener reads
                // myAdapter, so it always sees the latest one.
                myAdapter = new ContactSortAdapter(context, R.layout.ibu_main_contactslist_item, mContacts);
                mListView.setAdapter(myAdapter);
                myAdapter.notifyDataSetChanged();
             
            }
        });
    }

    /**
     * Returns pxValue times the screen density, rounded to the nearest int. For example, 10 at
     * density 2.0 gives 20.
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
        // The super call runs first, then the keyboard is hidden from the decor view.
        super.finish();   
        hideKeyBoard(getWindow().getDecorView());
        if(myHandler!= null){
            // After 200 ms every pending callback and message on myHandler is removed, so a late
            // message 1 no longer refreshes the list of the closed screen.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    myHandler.removeCallbacksAndMessages(null);
                }
            }, 200);
        }
    }

    /**
     * All three callbacks are empty, and initData hides the edit field, so typing has no effect on
     * the list.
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
     * Drops the message with a log line once the weakly held activity is gone. Otherwise what == 1
     * rebuilds the list, and other codes are ignored.
     */
    public Handler myHandler = new WeakHandlerO<ChoiceContactsActivity>(this) {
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
     * Equal letters compare as 0. "@" sorts before everything and "#" after everything, and other
     * letters compare as strings. For example, "#" against "B" returns 1, so "#" lands last.
     * filledSortData only ever produces "A" to "Z" or "#".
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
