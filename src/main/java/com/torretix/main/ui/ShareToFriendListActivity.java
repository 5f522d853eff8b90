/*
 * Shows the share entries that the logged-in account has stored in the local database and lets the
 * user add, delete, re-invite and rename them. getShareToFriendList copies the database rows into
 * the shared synchronized list inside a KstThreadO, and its update() calls reflushUI, which pushes
 * that list and the current optFlag into the adapter. EventBus subscribers react to share changes,
 * sync completion and rename requests by reloading, by asking for confirmation, or by calling the
 * server. Server calls post a form, parse the JSON into X2ShareResultVo and turn its result code
 * into a toast and sometimes a follow-up event. onCreate must run initView, initData and
 * initPopWinData in that order, because each step uses fields the one before it set.
 */
package com.torretix.main.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.ShareToFriendsAdapter;
import com.torretix.main.bus.ChangeNickNameEvent;
import com.torretix.main.bus.ChangeTabEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LoginTimeOutEvent;
import com.torretix.main.bus.ShareChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.util.Config;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PhoneUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simple.eventbus.Subscriber;

public class ShareToFriendListActivity extends BaseActivity

{
    /**
     * Set to this in onCreate before initView and initData run. The listeners, dialogs and
     * background tasks all use it as their Context.
     */
    private Context context;

    private ShareToFriendsAdapter shareFriendsAdapter = null;

    /**
     * Shared by the loader task, reflushUI, the delete handler and the item click handlers. The
     * synchronized wrapper makes each single call atomic, but it does not lock a whole iteration.
     */
    private List<ShareConfigEntity> shareConfigEntityList = Collections.synchronizedList(new ArrayList<ShareConfigEntity>());


    private ListView listView = null;


    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;

    private TextView textview_fragment_right_name;

    private TextView textview_nodata;


    /**
     * Value 1 is set by the icon_delete2 popup item and shows the done text on the right button.
     * Tapping that button sets it back to 0. Both the adapter constructor and replaceAll receive
     * it, so the list redraws to match.
     */
    private int optFlag;


    /**
     * Created in initData and filled with its actions in initPopWinData, so it is null until
     * initData has run.
     */
    private TitlePopup titlePopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, or Android throws once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);


        setContentView(R.layout.search_more_repeater_list);


        // The three @Subscriber methods receive events only after this call, and onDestroy undoes
        // it.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);


        context = this;

        initView();

        initData();

        // This must follow initData, which creates titlePopup; called earlier, cleanAction would
        // hit a null field.
        initPopWinData();

    }

    private void initPopWinData() {

        // Clearing first keeps the popup from holding duplicate actions if this method runs again.
        titlePopup.cleanAction();
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_addnew), R.drawable.icon_add_title));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete), R.drawable.icon_delete2));
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {

            @Override
            public void onItemClick(ActionItem item, int position) {

                // The two actions are told apart by their drawable id and not by position, so
                // their order in the popup does not matter here.
                if (item.drawableId == R.drawable.icon_add_title) {
                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                                getString(R.string.t_netnotconnected));
                        return;
                    }
                    Intent intent = new Intent(context, AddShareToFriendActivity.class);

                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                } else if (item.drawableId == R.drawable.icon_delete2) {

                    if (!NetUtil.isNetworkAvailable()) {
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                                getString(R.string.t_netnotconnected));
                        return;
                    }


                    // Entering this mode changes only local state; reflushUI sends optFlag 1 to
                    // the adapter so the rows can redraw.
                    optFlag = 1;
                    textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_selector);
                    textview_fragment_right_name.setText(getString(R.string.v_done));

                    reflushUI();

                }

            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed (true) and closes the screen with the same slide animation the other
        // exits use. Every other key goes to the default handling.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            ret = true;

            this.finish();

            overridePendingTransition(R.anim.text_slide_in_right,
                    R.anim.text_slide_out_left);
        } else {
            ret = super.onKeyDown(keyCode, event);

        }
        return ret;
    }

    public void initView() {
        listView = (ListView) this.findViewById(R.id.search_more_repeater_ListItem);

        image_fragment_top_back = (TextView) findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) findViewById(R.id.textview_fragment_top_name);

        textview_fragment_right_name = (TextView) findViewById(R.id.textview_fragment_right_name);

        textview_nodata = (TextView) findViewById(R.id.textview_nodata);


    }

    public void initData() {

        shareFriendsAdapter = new ShareToFriendsAdapter(context,
                R.layout.sharetofromfriend_item,
                shareConfigEntityList, optFlag);
        // The adapter receives the list object itself, so later clear and addAll calls on
        // shareConfigEntityList are what it shows after replaceAll.
        listView.setAdapter(shareFriendsAdapter);

        // When the list is empty, textview_nodata is shown in its place.
        listView.setEmptyView(textview_nodata);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                LogUtil.e("onItemClick >" + view + "  position=" + position + "  parent" + parent + "  id=" + id);

                // position indexes shareConfigEntityList directly, because the ListView has no
                // header rows added.
                ShareConfigEntity tmpShareConfigEntity = shareConfigEntityList.get(position);
                if (tmpShareConfigEntity != null) {

                    Intent intentShare = new Intent(context, EditShareEntityNameActivity.class);
                    // isEditLoginner 0 and the row's mainKeyId tell the edit screen which stored
                    // entry to open.
                    intentShare.putExtra("isEditLoginner", 0);
                    intentShare.putExtra("mainKeyId", tmpShareConfigEntity.getMainKeyId());
                    intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentShare);

                    overridePendingTransition(R.anim.text_slide_in_right,
                            R.anim.text_slide_out_left);

                }


            }
        });

        textview_fragment_top_name.setText(getString(R.string.v_authed_list));

        // On first load optFlag is 0, so the right button shows the "more" background with no
        // text.
        if (optFlag != 1) {
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
        } else {
            textview_fragment_right_name.setText(getString(R.string.v_done));
        }

        textview_fragment_right_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In mode 1 the button acts as done and leaves the mode. Otherwise it opens the
                // add/delete popup anchored to itself.
                if (optFlag == 1) {
                    optFlag = 0;
                    reflushUI();

                    textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
                    textview_fragment_right_name.setText("");
                } else {

                    titlePopup.show(view);

                }
            }
        });

        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The 300 ms post runs before the 400 ms cleanup scheduled in finish() clears the
                // handler, so the tab change is still delivered after this screen closes.
                hander.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ChangeTabEvent(R.id.layout_bottom_more));
                    }
                }, 300);


                ShareToFriendListActivity.this.finish();

                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
            }
        });


        // The popup width is 180 dp, converted to pixels for the device, and its height wraps its
        // content.
        titlePopup = new TitlePopup(this, PhoneUtil.dip2px(context, 180.0F), ViewGroup.LayoutParams.WRAP_CONTENT);

        // The first load is triggered here, after the adapter is attached, so the result has a
        // view to go into.
        getShareToFriendList();

    }


    /**
     * Reloads the list from the local database only, with no network call, behind a progress
     * dialog.
     */
    private void getShareToFriendList() {

        TaskItemO item = new TaskItemO<X2HttpResultVo>(this);
        item.setListener(new TaskObjectListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void update(T obj) {

                // Removes the progress dialog shown just before the thread started. This must
                // happen on every update, or the dialog stays open.
                KstDialogUtil.getInstance().removeDialog(context);

                // The object passed in is ignored; the refreshed rows are already in
                // shareConfigEntityList.
                reflushUI();

            }

            @Override
            public <T> T getObject() {

                // Rows are looked up by the user name saved in SharedPreferencesUtils, so the list
                // always belongs to the logged-in account.
                List<ShareConfigEntity> listShareConfigEntity =
                        ShareConfigDaoImpl.getInstance().findListByAccount(SharedPreferencesUtils.getInstance().getUserName(), 1);
                // The list always takes what the database holds, so the last deleted row leaves
                // the screen too.
                shareConfigEntityList.clear();
                if (listShareConfigEntity != null) {
                    shareConfigEntityList.addAll(listShareConfigEntity);

                }

                // Nothing is returned, because the result has already been copied into the shared
                // list.
                return (T) null;
            }
        });
        // The task and the handler go to a KstThreadO. The dialog is shown before start() so that
        // update() always has a dialog to remove.
        Thread paThread = new KstThreadO(item, hander);

        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

        paThread.start();

    }


    /**
     * Synchronized on the activity, so it cannot run at the same time as the other synchronized
     * methods here.
     */
    private synchronized void reflushUI() {

        // Forces the list visible in case it was hidden.
        listView.setVisibility(View.VISIBLE);
        LogUtil.e("reflushUI size  " + shareConfigEntityList.size());


        // A fallback for when no adapter exists yet; normally initData has created one, so
        // replaceAll is the usual path.
        if (shareFriendsAdapter == null) {
            shareFriendsAdapter = new ShareToFriendsAdapter(context,
                    R.layout.sharetofromfriend_item,
                    shareConfigEntityList, optFlag);
            listView.setEmptyView(textview_nodata);
            listView.setAdapter(shareFriendsAdapter);
        } else {
            shareFriendsAdapter.replaceAll(shareConfigEntityList, optFlag);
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
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtil.ee("=============ondestory()");

        /**
         * 必须要反注册
         */
        EventBus.getDefault().unregister(this);


    }


    /**
     * Asks the server to delete one share by shareid. On success it removes the matching row from
     * the screen and requests a share sync.
     */
    private synchronized void deleteShareToFriends(final int shareid) {

        TaskItemO item = new TaskItemO<X2HttpResultVo>(this);
        item.setListener(new TaskObjectListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void update(T obj) {

                KstDialogUtil.getInstance().removeDialog(context);

                X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;

                // Result code 0 counts as success. A null result, from a network or parse failure,
                // falls through to the generic failure toast.
                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_delete_success));


                    // A row matches only if its direction is 1, its shareid equals the one
                    // deleted, and it belongs to the current user name.
                    for (ShareConfigEntity tmpShareConfigEntity : shareConfigEntityList) {
                        if (tmpShareConfigEntity.getDirection() == 1 &&
                                tmpShareConfigEntity.getShareid() == shareid && tmpShareConfigEntity.getUserAccount().equals(SharedPreferencesUtils.getInstance().getUserName())) {
                            // The loop breaks right after this remove; continuing a for-each over
                            // a list that has just been changed would throw
                            // ConcurrentModificationException. At most one row is removed.
                            shareConfigEntityList.remove(tmpShareConfigEntity);
                            reflushUI();
                            break;

                        }
                    }


                    //发共享同步命令
                    EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareto_delete"));


                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10211) {
                    // For code 10211 the message comes from IRemoteConstant's error table, keyed
                    // by the code as a string.
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            IRemoteConstant.getErrorCodeMsg(String.valueOf(x2ShareResultVo.getResultCode())));

                    // Even though the delete failed, a sync is still posted, tagged shareto_ok, so
                    // local data can catch up with the server.
                    EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareto_ok"));

                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {

                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_session_timeout));
                    // Code 10012 leads to a session-timeout toast, and other listeners are told
                    // through LoginTimeOutEvent.
                    EventBus.getDefault().post(new LoginTimeOutEvent());

                } else {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_deleteshare_fail));
                }


            }


            @Override
            public <T> T getObject() {


                // A POST with only shareid and language. Language is zh_CN when RemoteUtils.isZh
                // is true and en_US otherwise.
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_DEL_REQUEST, OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("shareid", String.valueOf(shareid));
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) == true ? "zh_CN" : "en_US");

                // A new cookie store is passed to each request, and syncConnectNew blocks until
                // the response arrives.
                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();

                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                X2ShareResultVo x2ShareResultVo = null;
                // Only status NET_SUCCESS is parsed. Any other status returns null, which update() treats as
                // the generic failure case.
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);

                } else {
                    LogUtil.e("======获取失败，请检查网络");
                }

                return (T) x2ShareResultVo;
            }
        });
        Thread paThread = new KstThreadO(item, hander);

        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

        paThread.start();


    }


    /**
     * Sends the share invitation again for the given phone number, type and country code. On
     * success it reloads the list after a delay.
     */
    private synchronized void reSendShareToFriends(final String phonenumber, final int type, final String countrycode) {

        TaskItemO item = new TaskItemO<X2HttpResultVo>(this);
        item.setListener(new TaskObjectListener() {

            @SuppressWarnings("unchecked")
            @Override
            public <T> void update(T obj) {

                KstDialogUtil.getInstance().removeDialog(context);

                X2ShareResultVo x2ShareResultVo = (X2ShareResultVo) obj;

                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                    LogUtil.e("再次邀请时返回shareid:" + x2ShareResultVo.getShareid());
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedsuccforconfirm));

                    // This delayed reload is queued on hander, so if the screen finishes within
                    // the 8000 ms, the 400 ms cleanup in finish() removes it before it runs.
                    hander.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            //8s后重新请求数据
                            getShareToFriendList();
                        }
                    }, 8000);


                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10200) {
                    //操作失败
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.t_invitedtofail));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30212) {
                    //操作失败
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30212));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30213) {
                    //操作失败
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30213));

                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30410) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30410));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30411) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_errorcode_30411));
                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_session_timeout));
                    EventBus.getDefault().post(new LoginTimeOutEvent());
                } else {
                    // Any unlisted code, and a null result, ends here.
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                            getString(R.string.v_deleteshare_fail));
                }


            }


            @Override
            public <T> T getObject() {


                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SET_SHARE_REQUEST, OKHttpXClientUtil.METHOD_POST);
                // The country code is passed through RemoteUtils.getCountryCodeTrimV before it is
                // sent; the phone number is sent unchanged.
                hcu.addParam("countrycode", RemoteUtils.getCountryCodeTrimV(countrycode));
                hcu.addParam("phonenumber", phonenumber);
                hcu.addParam("language", RemoteUtils.isZh(getApplicationContext()) == true ? "zh_CN" : "en_US");
                hcu.addParam("type", String.valueOf(type));

                OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();

                X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                X2ShareResultVo x2ShareResultVo = null;
                if (x2HttpResultVo.getStatus() == OKHttpXClientUtil.NET_SUCCESS) {
                    x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);

                } else {
                    LogUtil.e("======获取失败，请检查网络");
                }

                return (T) x2ShareResultVo;
            }
        });
        Thread paThread = new KstThreadO(item, hander);

        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");

        paThread.start();


    }


    /**
     * Handles each ShareChangeEvent by its optFlag. Values other than 0, 1, 2, 8 and 9 do nothing.
     * The try block catches any exception, logs it, and keeps it out of the event bus.
     */
    @Subscriber
    public void onAsyncTaskResult(final ShareChangeEvent event) {


        try {
            LogUtil.e("event>>>>>>>>" + event);


            switch (event.getOptFlag()) {
                case 0:

                    // 0 is a plain reload from the local database.
                    getShareToFriendList();

                    break;
                case 1:

                    // 1 asks for confirmation first. The negative button, labelled ok, runs the
                    // delete; the positive one, labelled cancel, only closes the dialog.
                    AlertDialog dialog1 = new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                            .setMessage(getString(R.string.v_confirm_share)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    deleteShareToFriends(event.getShareId());


                                }
                            }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog1.show();


                    break;

                case 2:


                    // 2 follows the same confirmation pattern as 1, but the ok button resends the
                    // invitation using the phone, type and country code from the event.
                    AlertDialog dialog2 = new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt))
                            .setMessage(getString(R.string.v_confirm_retry_shareto)).setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                    reSendShareToFriends(event.getPhonenumber(), event.getType(), event.getCountrycode());

                                }
                            }).setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
                    dialog2.show();

                    break;
                case 8:

                    //邀请已被接受，更新SQLite中的状态

                    int shareid = event.getShareId();

                    // A shareid of -1 is skipped. Otherwise the stored row for this user and
                    // shareid is looked up first, and nothing happens if it is missing.
                    if (shareid != -1) {
                        ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), shareid);
                        if (tmpShareConfigEntity != null) {

                            // The row's status is set to 1 and saved before the reload, so the
                            // reload reads the updated value.
                            tmpShareConfigEntity.setStatus(1);
                            ShareConfigDaoImpl.getInstance().updateShareConfigEntity(tmpShareConfigEntity);

                            getShareToFriendList();
                        }
                    }

                    break;

                case 9:

                    //邀请被对方拒绝，从SQLite删除

                    int shareidX = event.getShareId();

                    if (shareidX != -1) {
                        ShareConfigEntity tmpShareConfigEntity = ShareConfigDaoImpl.getInstance().findShareConfigEntityById(SharedPreferencesUtils.getInstance().getUserName(), shareidX);

                        if (tmpShareConfigEntity != null) {
                            // The row is removed from the database before the reload, so it
                            // disappears from the list.
                            ShareConfigDaoImpl.getInstance().deleteShareConfigEntity(tmpShareConfigEntity);

                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(),
                                    getString(R.string.v_rejectbyother));

                            getShareToFriendList();
                        }
                    }

                    break;
            }


        } catch (Exception e) {

            // Only the stack trace is logged; the event is otherwise dropped.
            LogUtil.e(Log.getStackTraceString(e));
        }

    }

    @Subscriber
    public synchronized void onAsyncTaskResult(final LocalSyncDoneEvent event) {


        try {


            // Any finished local sync causes a reload of the list from the database.
            getShareToFriendList();


        } catch (Exception e) {

            LogUtil.e(Log.getStackTraceString(e));
        }

    }



    @Subscriber
    public synchronized void onAsyncTaskResult(final ChangeNickNameEvent event) {


        try {

            // optFlag 0 reloads the list. optFlag 1 opens the editor for the row at
            // event.getPosition(), the same way a row tap does.
            if (event.getOptFlag() == 0) {
                getShareToFriendList();
            } else if (event.getOptFlag() == 1) {

                // A position outside the list throws IndexOutOfBoundsException, which the catch
                // below logs.
                ShareConfigEntity tmpShareConfigEntity = shareConfigEntityList.get(event.getPosition());
                if (tmpShareConfigEntity != null) {

                    Intent intentShare = new Intent(context, EditShareEntityNameActivity.class);
                    intentShare.putExtra("isEditLoginner", 0);
                    intentShare.putExtra("mainKeyId", tmpShareConfigEntity.getMainKeyId());
                    intentShare.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intentShare);

                    overridePendingTransition(R.anim.text_slide_in_right,
                            R.anim.text_slide_out_left);

                }

            }


        } catch (Exception e) {

            LogUtil.e(Log.getStackTraceString(e));
        }

    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 创建handler类  WeakHandlerO
     */
    Handler hander = new WeakHandlerO(this) {
        public void handleMessage(Message msg) {
            // The WeakHandlerO's referent is null once the activity is gone. The message is then
            // only logged and handled no further.
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish" + "   message=" + msg.toString());

                return;
            }
            int what = msg.what;
        }
    };

    @Override
    public void finish() {
        super.finish();
        //隐藏软键盘
        hideKeyBoard(getWindow().getDecorView());

        if (hander != null) {

            // Clearing is delayed 400 ms so the 300 ms ChangeTabEvent post from the top back
            // button can still run. After that, every pending callback and message, such as the
            // 8000 ms reload, is dropped.
            hander.postDelayed(new Runnable() {

                @Override
                public void run() {

                    LogUtil.e(getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");

                    // Passing null removes every callback and message queued on this handler.
                    hander.removeCallbacksAndMessages(null);

                }
            }, 400);
        }
    }


}
