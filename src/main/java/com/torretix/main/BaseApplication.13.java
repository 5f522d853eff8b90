package com.torretix.main;
import android.app.Application;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.ExecUndoShareEvent;
import com.torretix.main.bus.JPushExtrasEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.ShareConfigEntity;
import com.torretix.main.kstTool.KstAlertDialogFragment;
import com.torretix.main.kstTool.WeakHandler;
import com.torretix.main.pojo.RepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ShareResultVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.CustomDialog;
import java.util.List;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class BaseApplication extends Application {
    public static String appName = null;
    public int METHOD_POST = 2;
    public CustomDialog customDialog;

    /**
     * 共同的handler consumer
     */
    public final Handler handler;

    private RepeaterVo repeaterVo;

    public RepeaterVo getRepeaterVo() {
        if (repeaterVo == null) {
            repeaterVo = new RepeaterVo();
        }
        return repeaterVo;
    }

    public void resetRepeaterVo() {
        repeaterVo = new RepeaterVo();
    }

    public void setRepeaterVo(RepeaterVo repeaterVo) {
        this.repeaterVo = repeaterVo;
    }

    /**
     * 应用程序 内部类
     */
    private class H extends WeakHandler<Application> {

        public H(@NonNull Application object) {
            super(object);
        }

        @Override
        protected void onHandleMassage(@NonNull Application application, Message msg) {

            switch (msg.what) {
                case 2: {
                    LocalSyncEntity localSyncEntity = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntity != null && !localSyncEntity.isEmpty() && localSyncEntity.getSyncFlag() == 2) {
                        localSyncEntity.setSyncFlag(4);
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                    }
                    break;
                }

                case 22: {
                    LocalSyncEntity localSyncEntityX = LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if (localSyncEntityX != null && !localSyncEntityX.isEmpty()) {
                        localSyncEntityX.setSyncFlag(4);
                        localSyncEntityX.setLastsyntime("");
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntityX);
                    }
                    break;
                }

                case 40000001:
                    BaseApplication.this.customDialog.setCanceledOnTouchOutside(false);
                    BaseApplication.this.customDialog.show();
                    break;

                case 40000003:
                    if (BaseApplication.this.customDialog.isShowing()) {
                        BaseApplication.this.customDialog.dismiss();
                    }
                    break;

                case 40000004:
                    if (BaseApplication.this.customDialog.isShowing()) {
                        BaseApplication.this.customDialog.dismiss();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogUtil.e(appName + "  onTerminate  结束. ");
    }

    /**
     * 当手机系统觉得内存低的时候，后台杀掉线程处理
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        JPushInterface.clearAllNotifications(getApplicationContext());
        LogUtil.e(appName + "  onLowMemory  ");
        closeAllSocket();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LogUtil.e("###ConfigurationChanged  " + this);
    }

    /**
     * 接收异步定时任务的事件返回
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onAsyncTaskResult(ExecUndoShareEvent event) throws Exception {
        try {
            List<ShareConfigEntity> listShareConfigEntity = ShareConfigDaoImpl.getInstance().findUnDoShareListByAccount(SharedPreferencesUtils.getInstance().getUserName(), 0);
            if (listShareConfigEntity != null && listShareConfigEntity.size() > 0) {
                ShareConfigEntity xmpShareConfigEntity = listShareConfigEntity.get(0);
                KstDialogListenerImpl kstDialogListenerImpl = new KstDialogListenerImpl(xmpShareConfigEntity);
                String tipx = String.format(getString(R.string.t_sharefromother_confirm), xmpShareConfigEntity.getPhonenumber());

                showCustomDialog(0, -1, getString(R.string.v_accept), getString(R.string.v_reject), getString(R.string.t_Prompt), tipx, kstDialogListenerImpl);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));

        }

    }


    /**
     * 用户共享操作
     */
    class KstDialogListenerImpl implements KstAlertDialogFragment.KstDialogOnClickListener {
        private ShareConfigEntity shareConfigEntity;

        private KstDialogListenerImpl() {
        }

        public KstDialogListenerImpl(ShareConfigEntity shareConfigEntity) {
            this.shareConfigEntity = shareConfigEntity;
        }

        @Override
        public void onPositiveClick() {
            execClickEvent(true);
        }

        @Override
        public void onNegativeClick() {
            execClickEvent(false);
        }

        /**
         * 执行点击事件
         *
         * @param isAgreen 是否同意
         */
        private void execClickEvent(final boolean isAgreen) {


            TaskItemO item = new TaskItemO(this);
            item.setListener(new TaskObjectListener() {
                @Override
                public <T> T getObject() {
                    OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_RESPONSE_REQUEST, METHOD_POST);


                    hcu.addParam("shareid", String.valueOf(shareConfigEntity.getShareid()));
                    hcu.addParam("response", isAgreen ? "1" : "0");

                    OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                    X2HttpResultVo x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                    if (x2HttpResultVo.getStatus() == 1) {
                        X2ShareResultVo x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);
                        if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                            shareConfigEntity.setStatus(isAgreen == true ? 1 : 4);
                            ShareConfigDaoImpl.getInstance().updateShareConfigEntity(shareConfigEntity);
                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10211) {//10211	坏境共享被其他人取消了

                            LogUtil.e("共享已经被取消，删除本地");
                            ShareConfigDaoImpl.getInstance().deleteShareConfigEntity(shareConfigEntity);

                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 30214) {
                            ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_errorcode_30214));
                        } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                            relogin(getApplicationContext());
                        }

                    } else {
                        LogUtil.e("======获取失败，请检查网络");
                    }

                    return null;
                }

                @Override
                public <T> void update(T obj) {
                    //接受邀请处理，模拟jpush 推送消息，进行具体服务器同步信息操作
                    EventBus.getDefault().post(new LocalSyncEvent(false, true, "shareinvitationaccepted"));

                    BaseApplication.this.handler.postDelayed(new Runnable() {//10秒中后再进行同步操作
                        @Override
                        public void run() {
                            //共享处理完成后再检查一次未处理的共享
                            EventBus.getDefault().post(new ExecUndoShareEvent());
                        }
                    }, 10000);
                }
            });
            Thread paThread = new KstThreadO(item, BaseApplication.this.handler);
            paThread.start();
        }

        public ShareConfigEntity getShareConfigEntity() {
            return shareConfigEntity;
        }

        public void setShareConfigEntity(ShareConfigEntity shareConfigEntity) {
            this.shareConfigEntity = shareConfigEntity;
        }
    }

    /**
     * 接收异步定时任务的事件返回
     *
     * @param event jpush 通知操作
     */
    @Subscriber(mode = ThreadMode.MAIN)
    public void onAsyncTaskResult(JPushExtrasEvent event) throws Exception {
        try {

            LogUtil.e("==event==" + event);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }


    }

    /**
     * 门铃按钮通知：
     */
    class DoorBelingDialogListenerImpl implements KstAlertDialogFragment.KstDialogOnClickListener {

        private JPushExtrasEvent pushExtrasEvent;


        private DoorBelingDialogListenerImpl() {

        }

        public DoorBelingDialogListenerImpl(JPushExtrasEvent pushExtrasEvent) {
            this.pushExtrasEvent = pushExtrasEvent;
        }

        @Override
        public void onPositiveClick() {
            execClickEvent(true);
        }

        @Override
        public void onNegativeClick() {
            execClickEvent(false);
        }


        /**
         * 转换业务协议 .用于门锁的启动与锁定
         *
         * @return 转换失败时为 null
         */
        private short[] convertBusinessBytesX(short ipbyte, short radombyte, boolean isFullMode, boolean isScence, int optFlag) {
            short[] content = null;
            try {
                TLVServiceImpl tlvService = TLVServiceImpl.getInstance();
                content = XEncryptByteUtil.getInstance().toPrimitives(tlvService.toBuilderOpendLocked(SharedPreferencesUtils.getInstance().getUserName(), pushExtrasEvent.getNuid(), ipbyte, radombyte, isFullMode, isScence, optFlag));
            } catch (Exception e1) {
                LogUtil.e(Log.getStackTraceString(e1));
            }
            return content;
        }


        private void execClickEvent(final boolean isAgreen) {

            final Repeater xrepeater = RepearterDaoImpl.getInstance().findRepeaterByUUid(pushExtrasEvent.getDeviceid(), SharedPreferencesUtils.getInstance().getUserName());

            if (xrepeater == null || xrepeater.isEmptyRepeater()) {
                ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_repetear_notexist));
            } else {

                final String deviceid = xrepeater.getRepeateruuId();


                short[] bytesBus = convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0], (short) 1, true, false, 2);
                if (bytesBus == null) {//码库不存在
                    ToastUtil.getInstance().showToast(getApplicationContext(), "码库不存在");
                    return;
                }

                short[] convert2IRCodebytes = bytesBus;

                if (convert2IRCodebytes == null) {
                    ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_codeerror2));
                    return;
                }
                StringBuffer irCodeBuff = new StringBuffer();
                irCodeBuff.append("[");
                for (int i = 4; i < convert2IRCodebytes.length; i++) {//前四个字节是协议，后一个字节是校验位,此处不要
                    if (i == (convert2IRCodebytes.length - 2)) {
                        irCodeBuff.append(convert2IRCodebytes[i]);
                        break;
                    }
                    irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                }
                irCodeBuff.append("]");

                /**
                 * 密码转化加密
                 */
                final String infraredcode = irCodeBuff.toString();
                final String passwd = "123456";
                byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(passwd));
                StringBuffer pwdEncyBuff = new StringBuffer();
                pwdEncyBuff.append("[");
                for (int i = 0; i < pwdEncrybyte.length; i++) {
                    if (i == (pwdEncrybyte.length - 1)) {
                        pwdEncyBuff.append(pwdEncrybyte[i]);
                    } else {
                        pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                    }
                }
                pwdEncyBuff.append("]");

                final String encyPwd = pwdEncyBuff.toString();


                LogUtil.e(getClass().getSimpleName() + " 转发zware控制命令 deviceid=" + deviceid + " 加密前password=****** zwavecommand=" + infraredcode);
                LogUtil.e(getClass().getSimpleName() + "******" + " 加密后为:" + encyPwd);


                TaskItemO item = new TaskItemO(this);
                item.setListener(new TaskObjectListener() {
                    @Override
                    public <T> T getObject() {
                        if (isAgreen) {

                            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE, METHOD_POST);
                            hcu.addParam("password", passwd);
                            hcu.addParam("deviceid", deviceid);
                            hcu.addParam("zwavecommand", infraredcode);


                            X2HttpResultVo x2HttpResultVo = null;
                            OkPersistentCookieStore cookieStore = new OkPersistentCookieStore();
                            x2HttpResultVo = hcu.syncConnectNew(cookieStore);

                            //关闭等待框
                            BaseApplication.this.handler.sendEmptyMessage(40000004);
                            if (x2HttpResultVo.getStatus() == 1) {

                                X2ShareResultVo x2ShareResultVo = JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ShareResultVo.class);

                                if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 0) {
                                    /**
                                     * 响应成功提示
                                     */
                                    ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.t_opt_success));
                                } else if (x2ShareResultVo != null && x2ShareResultVo.getResultCode() == 10012) {
                                    relogin(getApplicationContext());
                                }

                            } else {
                                LogUtil.e("======获取失败，请检查网络");
                                ToastUtil.getInstance().showToast(getApplicationContext(), getString(R.string.v_opera_fail));

                            }

                        } else {
                            //关闭等待框
                            BaseApplication.this.handler.sendEmptyMessage(40000004);
                        }

                        return null;
                    }

                    @Override
                    public <T> void update(T obj) {

                    }
                });
                Thread paThread = new KstThreadO(item, BaseApplication.this.handler);
                paThread.start();
            }
        }

        public JPushExtrasEvent getPushExtrasEvent() {
            return pushExtrasEvent;
        }

        public void setPushExtrasEvent(JPushExtrasEvent pushExtrasEvent) {
            this.pushExtrasEvent = pushExtrasEvent;
        }
    }
}
