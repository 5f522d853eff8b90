/*
 * Lets the user edit a nickname for one of two stored records and saves it to the local database.
 * The isEditLoginner extra picks the record: 1 means the LocalSyncEntity found by the saved user
 * name, and any other value (0 when the extra is absent) means the ShareConfigEntity found by the
 * mainKeyId extra. onCreate reads the extras and initData fills the form. The save text then
 * starts a TaskItemO on a KstThreadO thread, and its update() callback closes the progress dialog,
 * posts a ChangeNickNameEvent 500 ms later and finishes the screen.
 */
package com.torretix.main.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.ChangeNickNameEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 编辑管家名称备注名称
 */
public class EditShareEntityNameActivity extends BaseActivity implements View.OnClickListener {

    private Context context;
    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private TextView textview_username;/**用户名/手机号**/
    private EditText editview_remark;//备注
    /**
     * Created and first acquired in onCreate, taken again in onStart, released in onStop and
     * onDestroy; onDestroy also sets it to null, which is why every use checks for null first.
     */
    private PowerManager.WakeLock mWakeLock;
    private String mainKeyId;
    /**
     * 1 selects the logged-in account's LocalSyncEntity; any other value, including the default 0,
     * selects the ShareConfigEntity for mainKeyId.
     */
    private int isEditLoginner=0;
    /**
     * Loaded by initData and reused on save; getObject queries again only when it is still null.
     */
    private LocalSyncEntity localSyncEntity=null;
    private ShareConfigEntity shareConfigEntity=null;

    @Override
    @SuppressLint("InvalidWakeLockTag")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = getLayoutInflater();
        View mainView = inflater.inflate(R.layout.shareentity_editname, null, false);
        // requestWindowFeature has to run before setContentView or the platform throws, so the
        // title is removed after inflating but before the view is attached.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(mainView);
        //注册当前的Activity到EventBus
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        Intent intent = getIntent();
        // initView must run before initData, which writes into the views it looks up; the extras
        // are read between the two, so initData's lookup sees them.
        initView(mainView);
        context=this;
        if (intent!=null){
            /**管家编号**/
            mainKeyId = intent.getStringExtra("mainKeyId");
            /**是否编辑当前登录用户**/
            isEditLoginner = intent.getIntExtra("isEditLoginner",0);
        }
        LogUtil.e("mainKeyId===" + mainKeyId + "  isEditLoginner=" + isEditLoginner);
        // The lock is acquired with no timeout and is held while this screen is visible; onStop
        // releases it and onStart takes it again. ACQUIRE_CAUSES_WAKEUP also turns the screen on at
        // acquire time.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK,
                this.getClass().getName());
        mWakeLock.acquire();
        initData();
    }
    /**
     * Prefills the form: the account or phone number goes into the label and the current nickname
     * into the edit box, with the cursor moved to its end, e.g. a 4-character nickname puts the
     * cursor at index 4. When the record is not found, or mainKeyId is empty in the shared-record
     * case, both fields stay as the layout left them.
     */
    private void initData() {
        //管理员数据
        if (isEditLoginner==1){
         localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
            if (localSyncEntity!=null) {
                textview_username.setText(localSyncEntity.getUserAccount());
                editview_remark.setText(localSyncEntity.getNickName());
                editview_remark.setSelection(editview_remark.getText().toString().length());
            }
        }else{
            if (!RemoteUtils.isEmpty(mainKeyId)){
               shareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityByMainKeyId(mainKeyId);
                if (shareConfigEntity!=null){
                    textview_username.setText(shareConfigEntity.getPhonenumber());
                    editview_remark.setText(shareConfigEntity.getNickName());
                    editview_remark.setSelection(editview_remark.getText().toString().length());
                }
            }
        }



    }

    /**
     * Looks up the views in the inflated layout, shows the right-hand text as the save button and
     * routes both it and the back text to onClick by view id.
     */
    private void initView(View view) {
        editview_remark=(EditText) view.findViewById(R.id.editview_remark);
        textview_username = (TextView) view.findViewById(R.id.textview_username);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_top_name.setText(getString(R.string.v_editremark_name));
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        textview_fragment_right_name.setVisibility(View.VISIBLE);
        textview_fragment_right_name.setText(getString(R.string.save));
        image_fragment_top_back= (TextView) view.findViewById(R.id.image_fragment_top_back);
        image_fragment_top_back.setText(getString(R.string.v_goback));
        textview_fragment_right_name.setOnClickListener(this);
        image_fragment_top_back.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.image_fragment_top_back:
                finish();
                this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;
            // The emptiness check uses the trimmed text, so "   " is rejected with a toast, but
            // getObject saves the untrimmed text, so "  Bob " is stored with its spaces.
            case R.id.textview_fragment_right_name:
                //保存数据到本地数据库
                if (RemoteUtils.isEmpty(editview_remark.getText().toString().trim())) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_plsinputremarkname));
                }else{
                    execSaveShareNickName();
                }
                break;
        }
    }

    /**
     * The progress dialog is shown before the KstThreadO thread starts, and update() removes it.
     * getObject re-fetches the record when initData found none, writes the nickname only when a
     * record exists, and returns null. update() ignores its argument, so it posts the event and
     * finishes whether or not anything was written.
     */
    private void execSaveShareNickName() {
        TaskItemO task = new TaskItemO(this);
        task.setListener(new TaskObjectListener() {
            @Override
            public <T> void update(T object) {
                // The event runnable is queued 500 ms ahead on the main-looper handler before
                // finish() queues its own removeCallbacksAndMessages 500 ms ahead; with the
                // earlier or equal due time it runs first, so the event is not dropped.
                KstDialogUtil.getInstance().removeDialog(context);
                //发送更改昵称的事件
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ChangeNickNameEvent(0, 0));
                    }
                }, 500);
                EditShareEntityNameActivity.this.finish();
                EditShareEntityNameActivity.this.overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }

            @Override
            public <T> T getObject() {
                if (isEditLoginner==1){

                    //管理员编辑备注名称
                    if (localSyncEntity==null) {
                        localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    }
                    if (localSyncEntity!=null){
                        localSyncEntity.setNickName(editview_remark.getText().toString());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                    }
                }else{
                    if (!RemoteUtils.isEmpty(mainKeyId)){
                        if (shareConfigEntity==null) {
                            shareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityByMainKeyId(mainKeyId);
                        }
                        if (shareConfigEntity!=null){
                            shareConfigEntity.setNickName(editview_remark.getText().toString());
                            ShareConfigDaoImpl.getInstance().updateShareConfigEntity(shareConfigEntity);
                        }
                    }
                }

                return null;
            }
        });
        Thread t = new KstThreadO(task, handler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        t.start();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // The isHeld check keeps the first onStart, which follows onCreate's acquire, from taking
        // the lock twice; the lock is reference counted until onDestroy turns that off, so a
        // double acquire would need two releases.
        if (mWakeLock != null && !mWakeLock.isHeld()) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }


        /**
         * Bound to the main looper so the runnables posted from update() and finish() run on the
         * UI thread; it is also handed to KstThreadO. handleMessage reads msg.what and takes no
         * action.
         */
        Handler handler = new Handler(
                Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int msgWhat = msg.what;
            }
        };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        //解除当前Activity的注册
        EventBus.getDefault().unregister(this);
        //释放屏幕唤醒锁
        try {
            if (mWakeLock != null) {
                // With reference counting off, release() on a lock that onStop already released
                // does not throw the under-locked error; any other exception is caught and logged.
                mWakeLock.setReferenceCounted(false);
                mWakeLock.release();
                mWakeLock = null;
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }


    /**
     * Hides the keyboard after the finish request and, 500 ms later, clears whatever is still
     * queued on handler at that moment.
     */
    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 500);
        }
    }
}
