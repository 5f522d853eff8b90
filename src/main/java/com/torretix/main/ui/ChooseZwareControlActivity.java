/*
 * Drives the control screen for one device, whose type constant (door lock, smoke, leakage, gas,
 * magnetometer or mobile) selects the images and warning texts. It loads the device row, its
 * repeater and its stored status through the DAO singletons, then paints the background, checkbox,
 * battery and warning views from that status. A checkbox change posts message 7 to the weak
 * handler, which calls sendControlCode. When the repeater is on the phone's current Wi-Fi, that
 * method posts a RepeaterRequestEvent on the event bus; otherwise forwardControlCode posts the
 * command and the password to the server, and both kinds of reply end in handler messages that
 * confirm the new state or undo it. When the sceneFlag extra is set, nothing is sent: the right
 * title button turns the same command bytes into a SceneItemEntity and posts it. The popup menu
 * also disables or enables, renames and deletes the device, and a failed or timed-out delete sync
 * writes back a saved copy of the row.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.bus.EqumentChangeEvent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.InitRepeaterServiceEvent;
import com.torretix.main.bus.LocalSyncDoneEvent;
import com.torretix.main.bus.LocalSyncEvent;
import com.torretix.main.bus.LocalSyncNotEvent;
import com.torretix.main.bus.ReloadChangeTabEvent;
import com.torretix.main.bus.RepeaterOnOffEvent;
import com.torretix.main.bus.RepeaterRequestEvent;
import com.torretix.main.bus.RepeaterResponseEvent;
import com.torretix.main.bus.SelectAssoEqumentEvent;
import com.torretix.main.bus.ZwareWarningChangeEvent;
import com.torretix.main.constant.IRemoteConstant;
import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.AssoScenceItemDaoImpl;
import com.torretix.main.dao.ElectricalDaoImpl;
import com.torretix.main.dao.LocalSyncEntityDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.TimingEntityDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.Electrical;
import com.torretix.main.domain.LocalSyncEntity;
import com.torretix.main.domain.Repeater;
import com.torretix.main.domain.SceneItemEntity;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.ResultCheckVo;
import com.torretix.main.pojo.WriteRepeaterVo;
import com.torretix.main.pojo.X2HttpResultVo;
import com.torretix.main.pojo.X2ReportResultVo;
import com.torretix.main.pojo.X2ResultBaseVo;
import com.torretix.main.task.KstThreadO;
import com.torretix.main.task.TaskItemO;
import com.torretix.main.task.TaskObjectListener;
import com.torretix.main.tlv.TLVParseUtils;
import com.torretix.main.tlv.TLVServiceImpl;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.JsonUtils;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.NetUtil;
import com.torretix.main.util.PopupWindowUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.SharedPreferencesUtils;
import com.torretix.main.util.ToastUtil;
import com.torretix.main.util.VibratorUtil;
import com.torretix.main.util.XEncryptByteUtil;
import com.torretix.main.util.okhttp.OKHttpXClientUtil;
import com.torretix.main.util.okhttp.OkPersistentCookieStore;
import com.torretix.main.view.ActionItem;
import com.torretix.main.view.TitlePopup;

import java.lang.ref.WeakReference;
import java.net.HttpCookie;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.simple.eventbus.Subscriber;

public class ChooseZwareControlActivity extends BaseActivity implements View.OnClickListener{
    
    private Context context;
    /**
     * linkage is passed on unchanged in the AddSceneEvent that is posted when done is pressed. If
     * it contains an underscore, the stored command is built with optFlag 4, otherwise with 3.
     * Only whether sceneFlag is empty matters: initData maps it to isSceneFlag, and onClick uses
     * it to choose between the menu and the scene save.
     */
    private String linkage,sceneFlag=null;//为空时为 改变设备状态控制，否则为定时控制
    /**
     * Key of the device row. Every device, status and linkage lookup here passes it together with
     * the logged-in user name from SharedPreferencesUtils.
     */
    private String electricaluuId=null;
    private String controluuId=null;
    /**
     * Repeater id as received in the intent. sendControlCode and message 4545 use it as a fallback
     * lookup key when repeater is null or empty, and the LAN request and the linkage screen get it
     * unchanged. The other lookups use linkedElectrical.getRepeateruuId() instead.
     */
    private String repeateruuId=null;
    private TextView image_fragment_top_back,textview_fragment_top_name,textview_fragment_right_name;
    private ImageView imageview_warnicon;
    private RelativeLayout relativeLayout_warnicon,relativeLayout_opt_main,relativeLayout_warningmsg;
    private CheckBox onoff_checkbox;
    private ImageView imageView_temple_icon;
    private TextView textView_nowtemple;
    /**
     * Its click listener is set only inside initButtonAndBackImage, when a warning icon is showing
     * outside scene mode and the device is not a disabled non-lock type. Status -1 hides the
     * button.
     */
    private Button btn_warning_icon;//唯一的用途 解除警报
    
    //以下为 弹出框变量
    private PopupWindow remotepwdPopup;
    private Button  remotepwd_btn_cancel, remotepwd_btn_ok;
    private EditText text_remotepwd_name;
    private ImageButton remotepwd_close_;
    /**
     * Password typed into the popup. onClick stores it and sends it as message 16, which stores it
     * again and sets isInputpwdFlag so that forwardControlCode prefers it over the repeater's
     * stored password.
     */
    private String remotepwd_value;
    private TextView textView_warning;
    
    /**
     * Built in the scene branch of onClick and read by a runnable posted 800 ms later, so the
     * field must not be replaced in between.
     */
    private SceneItemEntity sceneItemEntity;
    
    /**
     * Device row for electricaluuId. initData, onStart and the popup actions call its getters
     * without a null check, so a stored row for this id is a precondition of the screen. onResume,
     * onStop and the warning-change subscriber load it again.
     */
    private Electrical linkedElectrical=null;
    /**
     * Repeater that owns the device. It supplies the IP, MAC, SSID, network flag, owner account
     * and stored remote password, and several methods look it up again when it is null or
     * isEmptyRepeater() is true.
     */
    private Repeater repeater=null;
    
    /**
     * Set to 1 once a password is typed in the popup, and back to 0 in onStart. While it is 1,
     * forwardControlCode uses the typed password instead of the stored one.
     */
    private AtomicInteger isInputpwdFlag = new AtomicInteger(0);//是否输了远程密码标识
    /**
     * Root of the password popup, inflated anew by every showPopWin call. closePopup receives it,
     * but the popup is closed through remotepwdPopup.
     */
    private View remotepwd_popupView=null;
    /**
     * 1 when the sceneFlag extra is non-empty, set in initData. sendControlCode,
     * forwardControlCode and messages 5 and 7 return or skip when it is 1, and
     * initButtonAndBackImage hides every warning view.
     */
    private AtomicInteger isSceneFlag = new AtomicInteger(0);//是否定时、联动控制
    /**
     * Stays true until the first handled LAN reply. While it is true, sendControlCode posts its
     * LAN request after 500 ms instead of at once.
     */
    private boolean isFirstOpt=true;
    /**
     * Kept in a field so code can remove it, call setChecked and add it back. A repaint or an undo
     * then changes the box without posting message 7, which would send another command.
     */
    private CheckedChangeListener checkedChangeListener;
    private TitlePopup titlePopup;
    private ImageView  imageview_linkage,imageview_timing;//定时、联动
    /**
     * Lock held inside sendControlCode on top of the method's own monitor, so two sends never
     * build and route a command at the same time.
     */
    private Object sendOjb=new Object();
    /**
     * Copy of the device row taken in the delete dialog before the row is removed. Messages 84,
     * 484 and 7778 and the 50 s delete timeout write it back with addOrUpdateElectrical.
     */
    private Electrical electrical=null;

    /**
     * requestWindowFeature must run before setContentView, which is why the view is inflated first
     * but set afterwards. The extras are read before initData because that method decides the mode
     * and the lookups from them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view =getLayoutInflater().inflate(R.layout.choose_zware_control,null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//no title
        setContentView(view);
        context=this;
        // Paired with unregister in onDestroy; the subscribers below receive nothing outside that
        // window.
        EventBus.getDefault().register(this);
        BaseApplication.getInstance().addActivity(this);
        initView(view);
        // With no intent, every extra stays null: the screen runs in normal mode and no device is
        // looked up.
        if(null!=getIntent()){
            linkage=getIntent().getStringExtra("linkage"); 
            electricaluuId = this.getIntent().getStringExtra("electricaluuId");
            controluuId=getIntent().getStringExtra("controluuId"); 
            repeateruuId=getIntent().getStringExtra("repeateruuId"); 
            sceneFlag=getIntent().getStringExtra("sceneFlag");
            LogUtil.e("linkage="+linkage +" electricaluuId= "+electricaluuId+" controluuId="+controluuId+" repeateruuId="+repeateruuId+" sceneFlag="+sceneFlag);
        }
        // initData runs again from every onResume, so anything added to it must be safe to repeat.
        initData();
    }
    
    /**
     * Only looks up views and creates the title popup with wrap-content size. Listeners and texts
     * are set in initData, so this can run before the extras are read.
     */
    private void initView(View view) {
        image_fragment_top_back=(TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name =(TextView) view.findViewById(R.id.textview_fragment_top_name );
        textview_fragment_right_name=(TextView) view.findViewById(R.id.textview_fragment_right_name);
        
        relativeLayout_warnicon=(RelativeLayout)view.findViewById(R.id.relativeLayout_warnicon);
        imageview_warnicon=(ImageView) view.findViewById(R.id.imageview_warnicon);
        
        onoff_checkbox=(CheckBox) view.findViewById(R.id.onoff_checkbox);
        
        
        relativeLayout_opt_main=(RelativeLayout)view.findViewById(R.id.relativeLayout_opt_main);
        
        textView_nowtemple=(TextView) view.findViewById(R.id.textView_nowtemple);
        imageView_temple_icon=(ImageView) view.findViewById(R.id.imageView_temple_icon);
        relativeLayout_warningmsg=(RelativeLayout) view.findViewById(R.id.relativeLayout_warningmsg);
        textView_warning=(TextView) view.findViewById(R.id.textView_warning);
        
        btn_warning_icon =(Button)view.findViewById(R.id.btn_warning_icon);
        
        titlePopup =new TitlePopup(ChooseZwareControlActivity.this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        imageview_linkage=(ImageView) view.findViewById(R.id.imageview_linkage);
        imageview_timing=(ImageView) view.findViewById(R.id.imageview_timing);
    }
    
    /**
     * Sets listeners and the mode, loads the device and its repeater, rebuilds the menu and
     * repaints from the stored status. It runs from onCreate and again from each onResume, so each
     * step must be repeatable: setting the same listener again replaces it, and initPopWinData
     * clears the old actions before adding new ones.
     */
    private void initData(){
        checkedChangeListener=new CheckedChangeListener();
        image_fragment_top_back.setOnClickListener(this);
        textview_fragment_top_name.setText(this.getString(R.string.v_opt_lock));
        textview_fragment_right_name.setOnClickListener(this);
        // Normal mode shows the more icon, which opens the menu. Scene mode shows a done label,
        // and pressing it saves the command instead of sending it.
        if(RemoteUtils.isEmpty(sceneFlag)){//普通模式
            textview_fragment_right_name.setBackgroundResource(R.drawable.rightopt_more_selector);
            textview_fragment_right_name.setText("");
            isSceneFlag.set(0);
        }else{
            textview_fragment_right_name.setText(getString(R.string.v_done));
            isSceneFlag.set(1);
        }
        onoff_checkbox.setOnCheckedChangeListener(checkedChangeListener);
        relativeLayout_opt_main.setOnClickListener(this);
        
        if(!RemoteUtils.isEmpty(electricaluuId)){
            // When a row is found, the device name replaces the v_opt_lock title set above. With
            // no row the generic title stays.
            linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
            if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
                textview_fragment_top_name.setText(linkedElectrical.getElectricalName());
            }
         }

        if(!RemoteUtils.isEmpty(electricaluuId)&&(null==linkedElectrical||linkedElectrical.isEmpty())){
            linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        }
        // A null repeater id is passed as an empty string, so the DAO is never asked for null; the
        // result can still be null or empty.
        repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(linkedElectrical.getRepeateruuId()==null?"":linkedElectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
        
        // The menu is built after repeater is loaded because its item handlers call
        // repeater.getOwnerAccount() when clicked.
        initPopWinData();//刷新弹出菜单数据
        
        // Status rows are keyed by user name, repeater id, device type and nuid, and every status
        // lookup in this class uses the same four values.
        Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),linkedElectrical.getRepeateruuId(),linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
        initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
        boolean isExclueZware=false;
        LogUtil.e("isExclueZware==="+isExclueZware);
        if(!isExclueZware){
            // The linkage icon is colored when at least one linkage item exists for this device
            // and user, gray otherwise. onStart repeats this so that a linkage added on another
            // screen shows up when returning.
            boolean isExstisAssoScen= AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if(isExstisAssoScen){
                imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
            }else{
                imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
            }
            imageview_linkage.setVisibility(View.VISIBLE);
        }else{//隐藏联动按钮
            imageview_linkage.setVisibility(View.GONE);
        }

    }
    
    
    /**
     * 初始化按钮与背景图片
     * @param status 状态 251 拆卸报警，252 电池电量低，0 正常/关闭
     * @param enablestatus  1 设备已屏蔽
     */
    private void initButtonAndBackImage(int status,int enablestatus) {
        // Works in two steps. The type branch resets that type's warning views and shows the one
        // matching status; enablestatus 1 then puts icon_fault over non-lock types. After it,
        // status -1 forces the failure message and hides the dismiss button, and scene mode hides
        // all warnings. Example: a smoke device with status 5 matches none of 251, 252 or 0, so it
        // shows icon_police, the v_smoke_alarm text and smoke_open.
        String elecType=linkedElectrical.getElectricalType();
        LogUtil.e("elecType==="+elecType);
        // Only the lock type sets this to true; the other type branches are empty.
        boolean isZwareOpt=false;//是否是ZWARE 门锁设备
        if(elecType.equals(IRemoteConstant.derviceType_doorlock_key5)){
            isZwareOpt=true;
        }else if(elecType.equals(IRemoteConstant.derviceType_smoke_key1)){//1 烟雾
            
        }else if(elecType.equals(IRemoteConstant.derviceType_leakage_key2)){//2 漏液
            
        }else if(elecType.equals(IRemoteConstant.derviceType_gas_key3)){//3 气体
            
        }else if(elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)){//4 磁力计
            
        }else if(elecType.equals(IRemoteConstant.derviceType_mobile_key6)){//6 移动端
            
        }
        
        if(elecType.equals(IRemoteConstant.derviceType_doorlock_key5)){
            onoff_checkbox.setVisibility(View.VISIBLE);
            // For the lock, only status 1 shows lock_open and a checked box; every other value,
            // including 255, shows lock_close and an unchecked box.
            relativeLayout_opt_main.setBackgroundResource(1==status?R.drawable.lock_open:R.drawable.lock_close);
            if(1==status){
                // The listener is removed around setChecked so that repainting from stored status
                // does not post message 7 and send a command.
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(true);
                onoff_checkbox.setOnCheckedChangeListener(checkedChangeListener);
            }else{
                onoff_checkbox.setOnCheckedChangeListener(null);
                onoff_checkbox.setChecked(false);
                onoff_checkbox.setOnCheckedChangeListener(checkedChangeListener);
            }
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            // Besides 251 and 252, the lock has two more warning codes, 300 and 301, each with its
            // own text. Any other nonzero value, for example 255, leaves all warning views hidden.
            if(status==251){
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                textView_warning.setText(getString(R.string.v_remove_alarm));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            }else if(status==252){
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lowbatty));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            }else if(status ==300){
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_lockpwderr5time));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            }else if(status ==301){
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_police);
                textView_warning.setText(getString(R.string.v_illegalkey));
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            }else if(status==0){
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
            }
            if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); } 
        }else{
            // Only the lock shows the checkbox; for the other types the screen only displays
            // state.
            onoff_checkbox.setVisibility(View.GONE);
            // Any status other than 0, 251 or 252 counts as an active smoke alarm. Only status 0
            // gives the smoke_close background, so 251 and 252 show smoke_open as well.
            if(elecType.equals(IRemoteConstant.derviceType_smoke_key1)){//1 烟雾
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
                if(status==251){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                    textView_warning.setText(getString(R.string.v_remove_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==252){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_lowbatty));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==0){
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    textView_warning.setText("");
                }else {
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_smoke_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }
                if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); }
                relativeLayout_opt_main.setBackgroundResource(status==0?R.drawable.smoke_close:R.drawable.smoke_open);
            }else if(elecType.equals(IRemoteConstant.derviceType_leakage_key2)){//2 漏液
                // Same scheme as smoke, with the leaking images and v_Leakagealarm for any other
                // nonzero code.
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                textView_warning.setText("");
                if(status==251){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                    textView_warning.setText(getString(R.string.v_remove_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==252){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_lowbatty));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==0){
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    textView_warning.setText("");
                }else {
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_Leakagealarm));//漏液
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }
                if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); }
                relativeLayout_opt_main.setBackgroundResource(status==0?R.drawable.leaking_close:R.drawable.leaking_open);
            }else if(elecType.equals(IRemoteConstant.derviceType_gas_key3)){//3 气体
                // Same scheme again, with the gas images and v_gasleakage_alarm for any other
                // nonzero code.
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if(status==251){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                    textView_warning.setText(getString(R.string.v_remove_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==252){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_lowbatty));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }else if(status==0){
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    textView_warning.setText("");
                }else {
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_gasleakage_alarm));//气体
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                }
                if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); }
                relativeLayout_opt_main.setBackgroundResource(status==0?R.drawable.gas_close:R.drawable.gas_open);
            }else if(elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)){//4 磁力计
                // Only status 255 shows magnetometer_open; 251, 252 and every other value show
                // magnetometer_close. There is no generic alarm text here, so values other than
                // 251 and 252 leave the warning message hidden.
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if(status==251){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                    textView_warning.setText(getString(R.string.v_remove_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.magnetometer_close);
                }else if(status==252){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_lowbatty));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.magnetometer_close);
                }else if(status ==255){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.magnetometer_open);
                }else {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.magnetometer_close);
                }
                if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); }
            }else if(elecType.equals(IRemoteConstant.derviceType_mobile_key6)){//6 移动端
                // Status 0, 251 and 252 show mobile_close and any other value shows mobile_open;
                // only 251 and 252 show a warning.
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                if(status==251){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_dismantle_police);
                    textView_warning.setText(getString(R.string.v_remove_alarm));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_close);
                }else if(status==252){
                    relativeLayout_warnicon.setVisibility(View.VISIBLE);
                    imageview_warnicon.setImageResource(R.drawable.icon_police);
                    textView_warning.setText(getString(R.string.v_lowbatty));
                    relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_close);
                }else if(status==0){
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_close);
                }else {
                    relativeLayout_opt_main.setBackgroundResource(R.drawable.mobile_open);
                }
                if(!isZwareOpt &&enablestatus ==1){ relativeLayout_warnicon.setVisibility(View.VISIBLE);imageview_warnicon.setImageResource(R.drawable.icon_fault); }
            }
        }
        // Status -1 overrides whatever the type branch chose: it shows the failure text with
        // icon_fault2 and removes the dismiss button, since there is no alarm to clear.
        if(status==-1){
            relativeLayout_warningmsg.setVisibility(View.VISIBLE);
            relativeLayout_warnicon.setVisibility(View.VISIBLE);
            textView_warning.setText(getString(R.string.v_fault_fail));
            btn_warning_icon.setVisibility(View.GONE);
            imageview_warnicon.setImageResource(R.drawable.icon_fault2);
        }else{
            btn_warning_icon.setVisibility(View.VISIBLE);
        }
        
        // Scene mode only records a command, so every warning is hidden. Otherwise, when an icon
        // is showing, a disabled non-lock device shows only its fault icon. Any other case shows
        // the message and wires the dismiss button to onClick.
        if(isSceneFlag.get() ==1){
            relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            textView_warning.setText("");
            relativeLayout_warnicon.setVisibility(View.INVISIBLE);
        }else if(relativeLayout_warnicon.getVisibility()==View.VISIBLE){//当前警报状态
            if(!isZwareOpt &&enablestatus ==1){
                relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
            }else{
                relativeLayout_warningmsg.setVisibility(View.VISIBLE);
                btn_warning_icon.setOnClickListener(this);
            }
        }
    }
    
    /**
     * 初始化弹出菜单
     */
    private void initPopWinData() {
        // Rebuilds the menu from scratch each time. Non-lock types get 4 columns and, as their
        // first action, a disable or enable toggle; refreshEnableStatus relies on that toggle
        // being at index 0. The lock gets 3 columns and no toggle. Linkage, modify and delete
        // follow in that order.
        titlePopup.cleanAction();//先清空
        String elecType=linkedElectrical.getElectricalType();
        boolean isZwareOpt=false;//是否是ZWARE 门锁设备
        if(elecType.equals(IRemoteConstant.derviceType_doorlock_key5)){
            isZwareOpt=true;
        }else if(elecType.equals(IRemoteConstant.derviceType_smoke_key1)){//1 烟雾
            
        }else if(elecType.equals(IRemoteConstant.derviceType_leakage_key2)){//2 漏液
            
        }else if(elecType.equals(IRemoteConstant.derviceType_gas_key3)){//3 气体
            
        }else if(elecType.equals(IRemoteConstant.derviceType_magnetometer_key4)){//4 磁力计
            
        }else if(elecType.equals(IRemoteConstant.derviceType_mobile_key6)){//6 移动端
            
        }
        // The column count matches the number of actions added below: four with the toggle, three
        // without it.
        int numColumns=0;
        if(!isZwareOpt){
            numColumns=4;
        }else{
            numColumns=3;
        } 

        titlePopup.setxnumColumns(numColumns);
        Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), linkedElectrical.getRepeateruuId(), linkedElectrical.getElectricalType(), linkedElectrical.getNuid());
        if(!isZwareOpt){
            // enablestatus 1 means the device is disabled, so the action offered is to enable it
            // (icon_recover); any other value, or no status row, offers disable (icon_failed).
            if(null!=tmpAppliancestatus&&tmpAppliancestatus.getEnablestatus()==1){//屏蔽状态
                titlePopup.addAction(new ActionItem(this, getString(R.string.v_enabledevice),R.drawable.icon_recover));
            }else{
                titlePopup.addAction(new ActionItem(this, getString(R.string.v_disabledevice),R.drawable.icon_failed));
            }
        } 
        boolean isExclueZware=false;
        if(!isExclueZware){
            titlePopup.addAction(new ActionItem(this, getString(R.string.v_linkage),R.drawable.icon_linkage));
        }else{//隐藏联动菜单按钮
            titlePopup.setxnumColumns(numColumns-1);
        } 
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_modify), R.drawable.icon_edit_));
        titlePopup.addAction(new ActionItem(this, getString(R.string.v_optdelete),R.drawable.icon_delete2));
        // Clicks are matched by drawableId, not by position, so the order of actions does not
        // affect this handler. Every action first requires the logged-in user to own the repeater,
        // and modify and delete also require a network that NetUtil does not report as mobile.
        titlePopup.setItemOnClickListener(new TitlePopup.OnItemOnClickListener() {
            @Override
            public void onItemClick(ActionItem item, int position) {
                // Used only when linkedElectrical is null, so the linkage screen always receives
                // some nuid string, here "0".
                int defaultNuid=0;
                if(item.drawableId == R.drawable.icon_failed){//屏蔽
                    // Disabling goes through a confirmation dialog and sends enablestatus 1;
                    // icon_recover below sends 0.
                    if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    }else{
                        toChangeEqumentEnableStatus(1);
                    }
                    
                }else if(item.drawableId == R.drawable.icon_recover){//恢复
                    if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    }else{
                        toChangeEqumentEnableStatus(0);
                    }
                    
                }else if(item.drawableId == R.drawable.icon_linkage){//联动
                    if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){    
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    }else{
                        // The linkage screen receives the device id, the intent's repeater id and
                        // the nuid as a string. FLAG_ACTIVITY_NEW_TASK is added, then the slide
                        // animation runs.
                        Intent intent=new Intent(context,AddOrEditLinkage1Activity.class);
                        intent.putExtra("electricaluuId", ChooseZwareControlActivity.this.electricaluuId);//从哪个设备中添加的联动
                        intent.putExtra("repeateruuId", ChooseZwareControlActivity.this.repeateruuId);
                        intent.putExtra("nuid", String.valueOf(null!=linkedElectrical?linkedElectrical.getNuid():defaultNuid));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                    }
                    
                }else if(item.drawableId == R.drawable.icon_edit_){//修改
                    if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    }else if(!NetUtil.isNetworkAvailable()||NetUtil.isMobile()){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                    }else{
                        toUpdateEqument();
                    }
                }else if(item.drawableId == R.drawable.icon_delete2){//删除
                    if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                    }else if(!NetUtil.isNetworkAvailable()||NetUtil.isMobile()){
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);
                    }else{
                        deleteEqumentConfirm();
                    }
                }
            }
        });  
    }
 



    /**
     * 修改设备屏蔽状态
     * @param status 1 屏蔽 0 启用
     */
    @SuppressWarnings("unchecked")
    private void execChangeEqumentEnableStatus(final int status){
        // getObject runs on the KstThreadO thread and posts the new enablestatus for this repeater
        // and nuid. update then runs with its result through handler. On resultCode 0 the local
        // status row gets the new value and the menu toggle and fault icon are refreshed; a null
        // result means the network call failed and shows t_save_fail.
        TaskItemO item = new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            public void update(Object o) {
                KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this.context);
                X2ResultBaseVo tmpX2ResultBaseVo=(X2ResultBaseVo) o;
                // resultCode 0 is success; any other code is turned into text by
                // IRemoteConstant.getErrorCodeMsg.
                if(null!=tmpX2ResultBaseVo&&tmpX2ResultBaseVo.getResultCode()==0){
                    ToastUtil.getInstance().showToast(ChooseZwareControlActivity.this.context, getString(R.string.v_savesuccess));
                    Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),linkedElectrical.getRepeateruuId(),linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
                    if(null!=tmpAppliancestatus&&!tmpAppliancestatus.isEmpty()){
                        tmpAppliancestatus.setEnablestatus(status);
                    }
                    AppliancestatusDaoImpl.getInstance().updateAppliancestatus(tmpAppliancestatus);
                    refreshEnableStatus();
                }else{
                    ToastUtil.getInstance().showToast(ChooseZwareControlActivity.this.context, null==tmpX2ResultBaseVo?getString(R.string.t_save_fail):IRemoteConstant.getErrorCodeMsg(String.valueOf(tmpX2ResultBaseVo.getResultCode())));
                }
            }
            public Object getObject(){
                // deviceid here is the repeater id of the device, not electricaluuId.
                OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_SETENABLESTATUS,OKHttpXClientUtil.METHOD_POST);
                hcu.addParam("deviceid", linkedElectrical.getRepeateruuId());
                hcu.addParam("nuid", String.valueOf(linkedElectrical.getNuid()));
                hcu.addParam("enablestatus",String.valueOf(status));
                OkPersistentCookieStore cookieStore= new OkPersistentCookieStore();X2HttpResultVo x2HttpResultVo =hcu.syncConnectNew(cookieStore);
                if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
                    return JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ResultBaseVo.class);
                }else{
                    LogUtil.e("======获取失败，请检查网络");
                }
                return null;
            }
        });
        // The progress dialog is shown just before the thread starts, and update removes it first,
        // on success and on failure alike.
        Thread paThread =new KstThreadO(item,handler);
        KstDialogUtil.getInstance().showProgressDialog(context, 0, "");
        paThread.start(); 
    }
    /**
     * Only the positive button changes anything; it dismisses the dialog and then runs the server
     * call with the status chosen in the menu.
     */
    private void toChangeEqumentEnableStatus(final int status) {
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(this.getString(R.string.v_edit_equstatusconfirm)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                execChangeEqumentEnableStatus(status);
            }
        }).create().show();
    }
    
    /**
     * 刷新屏蔽状态
     */
    private void  refreshEnableStatus(){
        // Repaints the menu toggle at index 0 and the fault icon from the stored enablestatus, so
        // they match after a change. Any exception, for example from an action list shorter than
        // expected, is only logged.
        try {
            Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),linkedElectrical.getRepeateruuId(),linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
            if(null!=tmpAppliancestatus&&tmpAppliancestatus.getEnablestatus()==1){
                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_recover);//可以恢复
                titlePopup.getAction(0).setmTitle(getString(R.string.v_enabledevice));
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }else{
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);

                titlePopup.getAction(0).setDrawableId(context, R.drawable.icon_failed);//可以屏蔽的
                titlePopup.getAction(0).setmTitle(getString(R.string.v_disabledevice));
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * Opens the rename screen with the device id as the equmentUUID extra. onResume reloads the
     * row afterwards, so the new name appears in the title.
     */
    private void toUpdateEqument(){
        Intent intent=new Intent(context,EditEqumentNameActivity.class);
        intent.putExtra("equmentUUID", electricaluuId);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
    } 
    
    /**
     * On confirm, the current row is loaded into the electrical field before deleting starts. That
     * copy is what the failure and timeout paths write back.
     */
    private void deleteEqumentConfirm(){
        new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(this.getString(R.string.v_confirm_delte)).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() { 
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                remoteEqument(electrical);
            }
        }).create().show();
    }
    
    /**
     * 执行本地 & 远程设备删除
     */
    private void remoteEqument(Electrical electrical) {
        // Runs the delete and only logs an exception, so a failure does not propagate out of the
        // dialog's click callback.
        try {
            deleteEleConfig();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * 删除设备 同步
     */
    private void deleteEleConfig(){
        // Builds a delete request with business id 30016 and a WriteRepeaterVo holding the
        // repeater and the device. Only that request data reaches message 13, which does the local
        // delete and posts the sync.
        Electrical electrical=ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        RepeaterRequestEvent repeaterRequestEvent =new RepeaterRequestEvent();
        // The two-element client request id from XEncryptByteUtil is packed into one short by
        // TLVParseUtils.
        repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(XEncryptByteUtil.getInstance().getClientRequestUUID()));
        repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
        repeaterRequestEvent.setMac(repeater.getRepeaterMac());
        repeaterRequestEvent.setRepeaterUuid(repeater.getRepeateruuId()); 
        repeaterRequestEvent.setRequestUuid(RemoteUtils.getInstance().getUUID()); 
        repeaterRequestEvent.setRequestData(new WriteRepeaterVo(repeater,electrical));
        repeaterRequestEvent.setRequestBusinessId(30016);
        
        Message msg = handler.obtainMessage(); 
        msg.what=13;msg.obj=repeaterRequestEvent.getRequestData();
        handler.sendMessage(msg);
    }
    /**
     * Result of the sync that message 13 posts with the tag tag_delete_zware_equment. Success
     * becomes message 88, which closes the screen; failure becomes message 84 with the result
     * code. It only posts to handler, so all dialog and view work happens in handleMessage.
     */
    @Subscriber(tag = "tag_delete_zware_equment")
    public synchronized void onAsyncTaskResult(LocalSyncDoneEvent event) {
        try {
            LogUtil.e("返回:"+event);
            if(event.isSuccess()){
                handler.sendEmptyMessage(88);
            }else{
                handler.obtainMessage(84,event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * Result of the re-sync started from the 10220 dialog. Success becomes 488 and failure 484.
     * 484 restores the row without offering the dialog again, so in one delete the conflict choice
     * appears at most once.
     */
    @Subscriber(tag = "tag_delete_zware_equment_confirm")
    public synchronized void onAsyncTaskResultXX(LocalSyncDoneEvent event) {
        try {
            LogUtil.e(">>返回:"+event);
            if(event.isSuccess()){
                handler.sendEmptyMessage(488);
            }else{
                handler.obtainMessage(484,event.getResultCode()).sendToTarget();
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    /**
     * Acts only on result code 10220. The negative button (v_updatef_local) copies the stored
     * server update time into lastupdatetime and posts LocalSyncEvent(true, ...); the positive one
     * (v_updatef_server) clears lastsyntime, sets lastupdatetime to now and posts
     * LocalSyncEvent(false, ...). If there is no LocalSyncEntity for the user, either button just
     * closes the dialog.
     */
    private void synRepeaterConfirm(String resultCode) {
        if(null!=resultCode&&"10220".equals(resultCode)){
            new AlertDialog.Builder(context).setTitle(getString(R.string.t_Prompt)).setMessage(this.getString(R.string.v_sync_diff)).setNegativeButton(getString(R.string.v_updatef_local), new DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //更新 LocalSyncEntity serverlastupdatedate
                    LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if(null!=localSyncEntity&&!localSyncEntity.isEmpty()){
                        // The stored server time is read from a preference keyed by user name plus
                        // "_serverlastupdatedate". When it is missing, the current time from
                        // getCurrDateNow is used.
                        String currDateN=RemoteUtils.getInstance().getCurrDateNow(),serverLastUpdate=SharedPreferencesUtils.getInstance().getStringValByKey(SharedPreferencesUtils.getInstance().getUserName()+"_serverlastupdatedate", currDateN);
                        LogUtil.e("currDateN="+currDateN+" serverLastUpdate="+serverLastUpdate);
                        localSyncEntity.setLastupdatetime(serverLastUpdate);
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(ChooseZwareControlActivity.this.context, 0, "");
                        // The result comes back with this tag to onAsyncTaskResultXX. Message
                        // 7778, scheduled 50 s later, is the timeout; 484 and 488 cancel it by
                        // clearing all handler callbacks.
                        EventBus.getDefault().post(new LocalSyncEvent(true, false, "tag_delete_zware_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50000);
                    }
                }
            }).setPositiveButton(getString(R.string.v_updatef_server), new DialogInterface.OnClickListener() { 
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    //更新 LocalSyncEntity serverlastupdatedate -> last sync time
                    LocalSyncEntity localSyncEntity=LocalSyncEntityDaoImpl.getInstance().findObjByAccount(SharedPreferencesUtils.getInstance().getUserName());
                    if(null!=localSyncEntity&&!localSyncEntity.isEmpty()){
                        // Clearing lastsyntime and setting lastupdatetime to now is what separates
                        // this choice from the local one before the same kind of sync is posted.
                        localSyncEntity.setLastsyntime("");
                        localSyncEntity.setLastupdatetime(RemoteUtils.getInstance().getCurrDateNow());
                        LocalSyncEntityDaoImpl.getInstance().updateLocalSyncEntity(localSyncEntity);
                        KstDialogUtil.getInstance().showProgressDialog(ChooseZwareControlActivity.this.context, 0, "");
                        EventBus.getDefault().post(new LocalSyncEvent(false, false, "tag_delete_zware_equment_confirm"));
                        handler.sendEmptyMessageDelayed(7778, 50000);
                    }
                }
            }).create().show();
        }
    }
    /**
     * Posted when a linkage device is picked on another screen. This screen closes so the user
     * goes back past it.
     */
    @Subscriber
    public void onAsyncTaskResult(SelectAssoEqumentEvent event) {//这里的@Subscriber不需要写 tag 属性值
        LogUtil.e(this.getClass().getSimpleName()+"选择联动 SelectAssoEqumentEvent()");
        finish();
    }
    
    /**
     * Reloads the device and its status row. optFlag 0 repaints the whole state; any other value
     * only updates the battery. The battery rule is: 70 or more gives battery_full, 30 or less
     * battery_empty, anything else battery_half. For example, 50 shows the v_battery_left text
     * formatted with "50", then "%", and battery_half.
     */
    @Subscriber 
    public void onAsyncTaskResult(ZwareWarningChangeEvent event) {//这里的@Subscriber不需要写 tag 属性值
        LogUtil.e(this.getClass().getSimpleName()+" ZwareWarningChangeEvent()");
        this.linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        Appliancestatus tmpAppliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),linkedElectrical.getRepeateruuId(),linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
        LogUtil.e("tmpAppliancestatus="+tmpAppliancestatus);
        if(null!=tmpAppliancestatus&&!tmpAppliancestatus.isEmpty()){
            if(event.getOptFlag()==0){
                initButtonAndBackImage(tmpAppliancestatus.getStatus(),tmpAppliancestatus.getEnablestatus());
            }
            //动态更新电量显示
            String battyval= String.format(getString(R.string.v_battery_left), String.valueOf(tmpAppliancestatus.getBattery()));
            this.textView_nowtemple.setText(battyval+"%");
            imageView_temple_icon.setBackgroundResource(tmpAppliancestatus.getBattery()>=70?R.drawable.battery_full:(tmpAppliancestatus.getBattery() <=30?R.drawable.battery_empty:R.drawable.battery_half));
        }
    }
    
    /**
     * 路由断电、上电
     * @param event
     */
    @Subscriber 
    public synchronized void onAsyncTaskResult(RepeaterOnOffEvent event) {//这里的@Subscriber不需要写 tag 属性值
        // Reloads the repeater for this device. Status 0 shows the fault icon and any other status
        // hides it. One second later InitRepeaterServiceEvent is posted; the runnable is queued on
        // handler, so finish's cleanup can drop it if the screen closes first.
        try {
            this.repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(this.linkedElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if(null!=repeater&&repeater.getStatus()==0){
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }else{
                relativeLayout_warnicon.setVisibility(View.INVISIBLE);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {EventBus.getDefault().post(new InitRepeaterServiceEvent());}
            }, 1000);
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * 内网控制、删除设备的响应
     * @param event
     */
    @Subscriber
    public void onAsyncTaskResult(RepeaterResponseEvent event) {//这里的@Subscriber不需要写 tag 属性值
        try {
            LogUtil.e("onAsyncTaskResult>>>>>"+event);
            // Handles LAN control and delete (30016) responses, plus any business id for
            // which isListenerEvent returns false. Any other response only closes the progress
            // dialog.
            if(null!=event&&(event.getRequestBusinessId()==IRemoteConstant.request_business_openorclosezware_choosezwarecontrolactivity||event.getRequestBusinessId()==30016||!isListenerEvent(event.getRequestBusinessId()))){
                // Any handled reply ends the first-send delay, so later LAN sends go out at once.
                isFirstOpt=false;
                listenerMap.remove(String.valueOf(event.getRequestBusinessId()));
                closeProgressDialog(context);
                switch (event.getRequestBusinessId()) {
                    case 30016:
                        closeProgressDialog(context);
                        // getSocketResult turns the raw short array, its length and the response
                        // code into a ResultCheckVo. A reply counts as success only with response
                        // code 1 and tag1 0.
                        ResultCheckVo deleteResult=TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
                        if(null!=deleteResult&&deleteResult.getResponseCode()==1&&deleteResult.getTag1()==0){
                            Message msg = handler.obtainMessage();
                            msg.what=13;msg.obj=event.getRequestData();
                            handler.sendMessage(msg);
                        }else{
                            handler.sendEmptyMessage(14);
                        }
                        break;
                    case IRemoteConstant.request_business_openorclosezware_choosezwarecontrolactivity:
                        ResultCheckVo controlResult=TLVParseUtils.getInstance().getSocketResult((short[])event.getResponseData(), event.getResponseDataLen(), event.getResponseCode(), event.getResponseMessage()+":"+event.getConnectStatus().getConnectStatusStr());
                        // On failure, requestUuid carries the optFlag that sendControlCode stored.
                        // Message 999999999 therefore gets "999999999" for a checkbox send and
                        // flips the box back.
                        if(null!=controlResult&&controlResult.getResponseCode()==1&&controlResult.getTag1()==0){
                            handler.sendEmptyMessage(6);
                        }else{
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(String.valueOf(controlResult.getTag1())));
                            handler.obtainMessage(999999999,event.getRequestUuid()).sendToTarget();
                        }
                        break;
                    default:
                        break;
                }
            }else{
                closeProgressDialog(context);
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    
    /**
     * 执行 控制命令
     * @param optFlag 请求标识，随结果消息回传
     * @return 是否已发出控制命令
     */
    private synchronized boolean sendControlCode(int optFlag){
         // Builds the open or close command from the current checkbox state, then picks a route.
         // LAN is chosen when the repeater's network flag is not 1 and its SSID equals the
         // phone's. Any other case goes to forwardControlCode, which builds its own command.
         // Returns true only when a request was queued or sent; offline, scene mode or a refused
         // forward give false.
         synchronized(sendOjb){
        short[] clientRequestUuid=XEncryptByteUtil.getInstance().getClientRequestUUID();
        short[] bytesBus =convertBusinessBytesX(clientRequestUuid[0], clientRequestUuid[1], true,false,2);

        boolean isSend=false;
        if(!NetUtil.isNetworkAvailable()){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
            return isSend;
        }
        if(isSceneFlag.get() ==1){ 
            return isSend;
        }else{
            // This condition reads repeater before the null check below, so repeater must already
            // be loaded when a send starts.
            if(repeater.getNetwork()!=1&&repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){//内网
                RepeaterRequestEvent repeaterRequestEvent =new RepeaterRequestEvent();
                repeaterRequestEvent.setClientRequestId(TLVParseUtils.getInstance().byteArrayToShort(clientRequestUuid));
                if(null==repeater||repeater.isEmptyRepeater()){
                    repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                }
                repeaterRequestEvent.setNewMouleIp(repeater.getRepeaterIp());
                repeaterRequestEvent.setMac(repeater.getRepeaterMac());
                repeaterRequestEvent.setRepeaterUuid(this.repeateruuId);  
                // optFlag travels as the request id so the reply handler can pass it on to message
                // 999999999.
                repeaterRequestEvent.setRequestUuid(""+optFlag);
                // The command is escaped first and framed after, so the escape pass never runs
                // over the added head and foot bytes.
                Short[] toByte=XEncryptByteUtil.getInstance().replaceCharacterByte(XEncryptByteUtil.getInstance().toObjects(bytesBus));
                LogUtil.e("转义后:"+TLVParseUtils.getInstance().toHexString(toByte));
                toByte=XEncryptByteUtil.getInstance().addHeadAndFoot2Byte(toByte);
                LogUtil.e("加包头包尾后:"+TLVParseUtils.getInstance().toHexString(toByte));
                repeaterRequestEvent.setRequestData(XEncryptByteUtil.getInstance().toPrimitives(toByte));
                repeaterRequestEvent.setRequestBusinessId(IRemoteConstant.request_business_openorclosezware_choosezwarecontrolactivity);//内网控制 业务ID 
                closeProgressDialog(context);
                showProgressDialog(context, getString(R.string.t_Prompt), getString(R.string.t_sendctrlcode));
                listenerMap.put(""+400005, 400005);//监听内网控制的响应
                // The request event is posted from handler's thread, after 500 ms on the first
                // send and at once later on. The LAN reply arrives in
                // onAsyncTaskResult(RepeaterResponseEvent).
                handler.postDelayed(new Runnable() { public void run() {EventBus.getDefault().post(repeaterRequestEvent);}}, isFirstOpt?500L:0L);
                isSend=true;
            }else{//外网或者远程的
                isSend= forwardControlCode(null,optFlag);
            }
            return isSend;
        }
    } 
    }
    
    /**
     * Forwards the command through the server. A password the user has typed in the popup comes
     * first, else the repeater's stored remote password is used. With no
     * password and no LAN match, the password popup opens and false is returned; message 16
     * retries with the entered value.
     */
    private boolean forwardControlCode(String remotePwd,int optFlag){
        // The server route runs when the repeater is on the same Wi-Fi or when a password is
        // available. It checks the network, builds the command, turns it and the encrypted
        // password into bracketed lists and posts them asynchronously. true only means the request
        // was queued; the outcome arrives in the callback through handler messages.
        if(!RemoteUtils.isEmpty(electricaluuId)&&(null==linkedElectrical ||linkedElectrical.isEmpty())){
            linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
        }
        if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
            this.repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(linkedElectrical.getRepeateruuId(), SharedPreferencesUtils.getInstance().getUserName());
            if(null!=repeater&&!repeater.isEmptyRepeater()){
                String deviceid = repeater.getRepeateruuId();//从路由设置中取
                String password = repeater.getRemotePwd();//密码
                if(isInputpwdFlag.get()==1&&!RemoteUtils.isEmpty(remotepwd_value)){
                    password = remotepwd_value;//从远程命令页面输入取
                }
                if(isSceneFlag.get() ==1){
                    return false;
                }else{
                    String elecType=linkedElectrical.getElectricalType();
                    LogUtil.e("elecType==="+elecType);
                    
                    // The password check lets a remote user with a stored or typed password send
                    // through the server even when the repeater is not on the phone's Wi-Fi.
                    if((repeater.getNetwork()!=1&&(repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())))||  !RemoteUtils.isEmpty(password)){ 
                        if(!NetUtil.isNetworkAvailable()){
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_netnotconnected));
                            return false;
                        }
                        
                        // The second id element is fixed to 1 here, while sendControlCode uses the
                        // second element of the generated client request id.
                        short[] bytesBus =convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],(short)1, true,false,2);
                        if(null==bytesBus){
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "码库不存在");
                            return false;
                        }
                        short[] convert2IRCodebytes=bytesBus;
                        if(null!=convert2IRCodebytes){
                            StringBuffer irCodeBuff=new StringBuffer("[");
                            // Only elements from index 4 to length-2 are written. For a 10-element
                            // command, indices 4 to 7 are followed by commas, index 8 ends the
                            // list, and indices 0 to 3 and 9 are left out.
                            for(int i=4;i<convert2IRCodebytes.length;i++){
                                if(i==convert2IRCodebytes.length-2){
                                    irCodeBuff.append(convert2IRCodebytes[i]);
                                    break;
                                }else{
                                    irCodeBuff.append(convert2IRCodebytes[i]).append(",");
                                }
                            }
                            irCodeBuff.append("]");
                            final String infraredcode=irCodeBuff.toString();//转发的控制命令
                            byte[] pwdEncrybyte = EncryptPassword.encrypt(String.valueOf(password));
                            StringBuffer pwdEncyBuff=new StringBuffer("[");
                            // Each encrypted byte is written as a signed decimal, so bytes {12,
                            // -3} become "[12,-3]".
                            for(int i=0;i<pwdEncrybyte.length;i++){
                                if(i==pwdEncrybyte.length-1){
                                    pwdEncyBuff.append(pwdEncrybyte[i]); 
                                }else{
                                    pwdEncyBuff.append(pwdEncrybyte[i]).append(",");
                                }
                            }
                            pwdEncyBuff.append("]");
                            String encyPwd    =pwdEncyBuff.toString();
                            LogUtil.e(this.getClass().getSimpleName()+" 转发zware控制命令 deviceid="+deviceid +" zwavecommand="+infraredcode);
                            LogUtil.e(this.getClass().getSimpleName()+" 加密后为:"+encyPwd);
                            // pwdValue is non-null only when the call comes from message 16. Only
                            // then does message 4545 store it as the repeater's password.
                            final String pwdValue=remotePwd;//从输入框过来的
                            OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.URL_FORWARD_CONTROLCODE,OKHttpXClientUtil.METHOD_POST,new OKHttpXClientUtil.NetClientCallback(){
                                // Status 4 is shown as not connected and status 1 means a body to
                                // parse; any other status counts as failure. Every outcome goes
                                // through handler: 999999998 on resultCode 0, 999999999 otherwise,
                                // plus 888 to reopen the popup on 10007 and 101 for other codes.
                                public void execute(int status,String response,List<HttpCookie> cookies){
                                    handler.sendEmptyMessage(17);closeProgressDialog(context);
                                    LogUtil.e("response==="+response);
                                    if(status==4){
                                        showToastMessage(getString(R.string.t_netnotconnected));
                                        handler.obtainMessage(999999999,""+optFlag).sendToTarget();
                                        return;
                                    }
                                    if(status==1){
                                        try {
                                            String resultCode=JsonUtils.getObject(response).getString("resultCode");
                                            LogUtil.e("resultCode==="+resultCode);
                                            if(null!=resultCode&&"0".equals(resultCode)){
                                                showToastMessage(getString(R.string.v_ctrlfromnetok));
                                                handler.obtainMessage(999999998,""+optFlag).sendToTarget();
                                                if(!RemoteUtils.isEmpty(pwdValue)){//保存密码
                                                    Message upMsg = handler.obtainMessage();
                                                    upMsg.what=4545;upMsg.obj=pwdValue;
                                                    handler.sendMessage(upMsg);
                                                }
                                            }else{
                                                // Code 10007 shows the wrong-password toast and
                                                // reopens the popup, and the typed password is not
                                                // saved.
                                                if(resultCode.equals("10007")){
                                                    showToastMessage(getString(R.string.t_passwd_error));
                                                    handler.obtainMessage(999999999,""+optFlag).sendToTarget();handler.obtainMessage(888).sendToTarget(); 
                                                    return;
                                                }else{
                                                    handler.obtainMessage(999999999,""+optFlag).sendToTarget();
                                                    Message msg = handler.obtainMessage();
                                                    msg.what = 101;msg.obj=resultCode;
                                                    handler.sendMessage(msg);
                                                    // For codes other than 0 and 10007, the typed
                                                    // password is still saved after message 101 reports
                                                    // the code.
                                                    if(!RemoteUtils.isEmpty(pwdValue)){//保存密码
                                                        Message upMsg = handler.obtainMessage();
                                                        upMsg.what=4545;upMsg.obj=pwdValue;
                                                        handler.sendMessage(upMsg);
                                                    }
                                                    return;
                                                } 
                                            }
                                        } catch (Exception e) {
                                            LogUtil.e(Log.getStackTraceString(e)); 
                                            handler.obtainMessage(999999999,""+optFlag).sendToTarget();
                                            showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                        }
                                        
                                    }else{
                                        handler.obtainMessage(999999999,""+optFlag).sendToTarget();
                                        showToastMessage(getString(R.string.v_ctrlfromnetfail));
                                    }
                                    closeProgressDialog(context); 
                                 }
                             });
                            hcu.addParam("password", password);hcu.addParam("deviceid", deviceid);hcu.addParam("zwavecommand", infraredcode);
                            showProgressDialog(context, getString(R.string.t_Prompt),getString(R.string.v_ctrlfromneting)); 
                            LogUtil.e("####执行>>>>"+infraredcode);
                            OkPersistentCookieStore cookieStore= new OkPersistentCookieStore();
                            hcu.asyncConnectNew(cookieStore);
                            return true;
                        }else{
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codeerror2));
                            return false;
                        }
                    }else{
                        // With no LAN match and no password, the old popup is closed and a fresh
                        // one opens. The method returns false; the send is retried from message 16
                        // once a password is entered.
                        closePopup(remotepwd_popupView);
                        showPopWin();
                    }
                }
            }else{
                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_repetear_notexist));
            }
        }else{
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
        }
        return false;
    }
    
    /**
     * Puts the toast text into message 11, so the HTTP callback never touches views itself; that
     * message also closes the progress dialog.
     */
    private void showToastMessage(String msg) {
        Message message = handler.obtainMessage();
        message.what=11;message.obj=msg;
        handler.sendMessage(message);
    }
    
    /**
     * 转换成指令
     */
    private short[] convertBusinessBytesX(short  ipbyte,short  radombyte,boolean isFullMode,boolean isScence,int optFlag){
        // A checked box builds the open command and an unchecked one the close command, for the
        // user and this device's nuid. Any exception is logged and null is returned.
        // forwardControlCode and the scene save treat null as a missing command.
        short[] bytes=null;
        try {
            bytes =(onoff_checkbox.isChecked()?XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderOpendLocked(SharedPreferencesUtils.getInstance().getUserName(),this.linkedElectrical.getNuid(), ipbyte, radombyte, isFullMode,isScence,optFlag)):XEncryptByteUtil.getInstance().toPrimitives(TLVServiceImpl.getInstance().toBuilderCloseLocked(SharedPreferencesUtils.getInstance().getUserName(),this.linkedElectrical.getNuid(), ipbyte, radombyte, isFullMode,isScence,optFlag)));
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        return bytes;
    }
    /**
     * WeakHandlerO holds the activity through getWeakRefObject(). Once the activity is gone, each
     * message is only logged. Messages 5 and 7 send; 6, 999999998 and 999999999 repaint after a
     * reply; 13, 14, 84, 88, 484, 488 and 7778 run the delete flow; 16, 888 and 4545 handle the
     * password; 11, 17 and 101 show toasts, close progress and report codes.
     */
    Handler handler = new WeakHandlerO<ChooseZwareControlActivity>(this){
        @Override  
        public void handleMessage(Message msg) {
            if (null == getWeakRefObject()) {
                LogUtil.e("####finish   message=" + msg.toString());
            } else {
                switch (msg.what) {
                    case 5:
                        // Sends with optFlag 1, so a failure repaints from the checkbox instead of
                        // flipping it back.
                        if(isSceneFlag.get()!=1){
                            sendControlCode(1);
                        }
                        break;
                    case 6://内网控制成功
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opt_success));
                        // Example: after a LAN success with the box checked, status 1 shows
                        // lock_open; unchecked passes 255, which for the lock shows lock_close and
                        // no warning.
                        initButtonAndBackImage(onoff_checkbox.isChecked()?1:255,0);break;
                    case 7: //根据业务处理
                        // Runs for every user toggle. If the repeater is offline in normal mode, a
                        // toast is shown and the box is flipped back with the listener detached.
                        // In scene mode only the new state is kept, for the done button. Otherwise
                        // a send starts with optFlag 999999999.
                        if(isSceneFlag.get()!=1&&null!=repeater&&repeater.getStatus()==0){//普通模式 & 不在线
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), "控制器不在线");
                            boolean checkState=!onoff_checkbox.isChecked();
                            onoff_checkbox.setOnCheckedChangeListener(null);
                            onoff_checkbox.setChecked(checkState);
                            onoff_checkbox.setOnCheckedChangeListener(checkedChangeListener);
                        }else if(isSceneFlag.get()==1){
                            boolean isCheck=onoff_checkbox.isChecked();
                            LogUtil.e("xisCheck=="+isCheck);
                        }else{
                            sendControlCode(999999999);
                        }
                        break;
                    case 11:
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), String.valueOf(msg.obj)); closeProgressDialog(context);break;
                    case 13:
                        // Delete step 2. The local row is removed before the sync is posted.
                        // deleteEqumentConfirm keeps a copy in electrical so that messages 84, 484,
                        // 7778 and the 50 s timeout can put it back.
                        WriteRepeaterVo writeRepeaterVo=(WriteRepeaterVo) msg.obj;//删除申请
                        KstDialogUtil.getInstance().showProgressDialog(ChooseZwareControlActivity.this, 0, "");
                        TimingEntityDaoImpl.getInstance().isExistByElecuuId(writeRepeaterVo.getElectrical().getElectricaluuId(),SharedPreferencesUtils.getInstance().getUserName());
                        // The row is deleted before the sync is posted, so between this point and
                        // a restore the device is gone from local storage.
                        ElectricalDaoImpl.getInstance().deleteElectricalByElecUuId(writeRepeaterVo.getElectrical().getElectricaluuId(), SharedPreferencesUtils.getInstance().getUserName());
                        EventBus.getDefault().post(new LocalSyncNotEvent(true, "tag_delete_zware_equment")); 
                        // 超时提示
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                closeProgressDialogNew();closeMessageDialog();
                                ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_opttimeout));
                                if(null!=electrical){//失败后恢复数据
                                    ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                                }
                            }
                        },50000);
                        break;
                    case 14:
                        // LAN delete failure: a message dialog is shown, and no local row has been
                        // removed at this point.
                        showMessageDialog(context, getString(R.string.t_Prompt), getString(R.string.t_delete_fail));break; 
                    case 16: //远程命令 回调 的处理
                        // The password comes from the popup. Setting the flag to 1 makes
                        // forwardControlCode use it instead of the stored password.
                        // onStart sets the flag back to 0.
                        closePopup(remotepwd_popupView);
                        remotepwd_value = (String) msg.obj;
                        isInputpwdFlag.set(1);
                        // Retries the forward with optFlag 1. A failure then repaints from the
                        // checkbox, and a success (999999998 with "1") changes nothing on screen.
                        forwardControlCode(remotepwd_value,1);
                        break;
                    case 17://外网进度显示 取消
                        closeProgressDialog(context);
                        break;
                    case 84:
                        // Clearing all callbacks also cancels the 50 s timeout from message 13.
                        // Code 10220 goes to the conflict dialog without restoring the row, since
                        // the re-sync decides its fate; any other code restores it.
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this);
                        closeProgressDialogNew();closeMessageDialog(); 
                        String errorCode=String.valueOf(msg.obj);
                        if(null!=errorCode&&"10220".equals(errorCode)){
                            synRepeaterConfirm(errorCode);
                        }else{
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCode)); 
                            if(null!=electrical){//失败后恢复数据
                                ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                            }
                        }
                        break;
                    case 88:
                        // Success: the 500 ms EqumentChangeEvent post runs before finish's
                        // cleanup, which clears the handler after 1100 ms, so other screens still
                        // hear of the change.
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this);
                        closeProgressDialogNew();closeMessageDialog();  
                        handler.postDelayed(new Runnable() { public void run() {EventBus.getDefault().post(new EqumentChangeEvent());}}, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                        break;
                    // Sent after code 10007, so the user can type a new password.
                    case 888: showPopWin(); break;
                    case 101://处理接口调用
                        String resultCode=String.valueOf(msg.obj);
                        // 10012 calls relogin with this context. Other codes are turned into text
                        // by IRemoteConstant.getErrorCodeMsg.
                        if(null!=resultCode&&"10012".equals(resultCode)){
                            relogin(context);
                        }else{
                            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(resultCode));
                        }
                        break;
                    case 484:
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this);
                        closeProgressDialogNew();closeMessageDialog();
                        String errorCodeStr=String.valueOf(msg.obj);
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), IRemoteConstant.getErrorCodeMsg(errorCodeStr));
                        if(null!=electrical){//失败后恢复数据
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                    case 488:
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this);
                        closeProgressDialogNew();closeMessageDialog(); 
                        handler.postDelayed(new Runnable() { public void run() {EventBus.getDefault().post(new EqumentChangeEvent());}}, 500);
                        finish();
                        overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                        break;
                        
                    case 4545://保存密码
                        String remotePwd=(String)msg.obj;//从输入框过来的            
                        // Stores the typed password as the repeater's remote password, so later
                        // forwards use it without asking.
                        if(null!=remotePwd&&!RemoteUtils.isEmpty(remotePwd)){//在保存密码
                            if(null==repeater||repeater.isEmptyRepeater()){
                                repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(repeateruuId, SharedPreferencesUtils.getInstance().getUserName());
                            }
                            repeater.setRemotePwd(remotePwd);
                            RepearterDaoImpl.getInstance().updateRepeater(repeater); 
                        }
                        break; 
                    case 999999999://控制失败时复原按钮
                        // When obj is "999999999", the failed send came from the checkbox, so
                        // outside scene mode the box is flipped back silently. Any other value,
                        // such as "1" from the password retry, repaints from the box: checked
                        // gives status 1, unchecked 0.
                        if(String.valueOf(msg.obj).equals("999999999")&&isSceneFlag.get()!=1){
                            boolean checkState=!onoff_checkbox.isChecked();
                            onoff_checkbox.setOnCheckedChangeListener(null);
                            onoff_checkbox.setChecked(checkState);
                            onoff_checkbox.setOnCheckedChangeListener(checkedChangeListener);
                        }else{
                            initButtonAndBackImage(onoff_checkbox.isChecked()?1:0,0);
                        }
                        break;
                    case 999999998://外网控制成功后刷新按钮
                        // Repaints only for checkbox-started sends: checked gives status 1 and
                        // unchecked 255.
                        if(String.valueOf(msg.obj).equals("999999999")){
                            initButtonAndBackImage(onoff_checkbox.isChecked()?1:255,0);
                        } 
                        break;
                    case 7778:
                        // No sync result within 50 s of the conflict choice: dialogs close, a
                        // timeout toast is shown and the saved row is written back.
                        handler.removeCallbacksAndMessages(null);
                        KstDialogUtil.getInstance().removeDialog(ChooseZwareControlActivity.this);
                        closeProgressDialogNew();closeMessageDialog();
                        ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_sync_timeout));
                        if(null!=electrical){//失败后恢复数据
                            ElectricalDaoImpl.getInstance().addOrUpdateElectrical(electrical);
                        }
                        break;
                }
            }
        }
    };

    
    /**
     * 开关操作描述
     */
    private String getOpeaterInfo(){
        // Text for the scene item's operator field: v_lockopen when the box is checked,
        // v_lockclose otherwise.
        StringBuffer sb=new StringBuffer();  
        if(onoff_checkbox.isChecked()){
            sb.append(this.getString(R.string.v_lockopen));
        }else{
            sb.append(this.getString(R.string.v_lockclose));
        }
        return sb.toString();
    }
    /**
     * Runs after onCreate and before onResume, which repaints once more through initData.
     * Resetting isInputpwdFlag makes each return to the screen start from the stored password.
     * Battery and state come from the status row, and an offline repeater (status 0) puts up the
     * fault icon.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isInputpwdFlag.set(0);
        handler.sendEmptyMessageDelayed(4, 200);
        // Skipped when the device row is missing, so the battery and state views keep their
        // previous values.
        if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
            Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(),linkedElectrical.getRepeateruuId(),linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
            if(null!=appliancestatus&&!appliancestatus.isEmpty()){//电量
                String battyval= String.format(getString(R.string.v_battery_left), String.valueOf(appliancestatus.getBattery()));
                this.textView_nowtemple.setText(battyval+"%");
                imageView_temple_icon.setBackgroundResource(appliancestatus.getBattery()>=70?R.drawable.battery_full:(appliancestatus.getBattery() <=30?R.drawable.battery_empty:R.drawable.battery_half));
                
                initButtonAndBackImage(appliancestatus.getStatus(),appliancestatus.getEnablestatus());
            }
        }
        if(null==repeater||repeater.isEmptyRepeater()){
            repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(linkedElectrical.getRepeateruuId()==null?"":linkedElectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
        }
        // The offline fault icon is set after initButtonAndBackImage, so it stays visible even if
        // the status repaint hid the icon.
        if(null!=repeater&&!repeater.isEmptyRepeater()){//离线时报警
            if(repeater.getStatus()==0){//离线
                relativeLayout_warnicon.setVisibility(View.VISIBLE);
                imageview_warnicon.setImageResource(R.drawable.icon_fault);
            }
        } 
        boolean isExclueZware=false;
        LogUtil.e("isExclueZware==="+isExclueZware);
        if(!isExclueZware){
            // Same linkage icon check as initData, so a linkage added on the linkage screen shows
            // when coming back.
            boolean isExstisAssoScen= AssoScenceItemDaoImpl.getInstance().isExsitsAssoScenceItemEntity(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
            if(isExstisAssoScen){
                imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_f));
            }else{
                imageview_linkage.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_linkage_gray));
            }
            imageview_linkage.setVisibility(View.VISIBLE);
        }else{//隐藏联动按钮
            imageview_linkage.setVisibility(View.GONE);
        }
    }

    /**
     * Reloads the device and calls initData only when a row is found, so a rename made on another
     * screen reaches the title and the menu. Exceptions are logged and the screen keeps its
     * current state.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            LogUtil.e("onResume()electricaluuId=" + electricaluuId);
            if (!RemoteUtils.isEmpty(electricaluuId)) {
                this.linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId, SharedPreferencesUtils.getInstance().getUserName());
                if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
                    textview_fragment_top_name.setText(linkedElectrical.getElectricalName());
                    initData();//刷新状态
                }
            }
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    
    /**
     * Writes the shorts as a bracketed list: {1, -2, 3} becomes "[1,-2,3]", an empty array "[]"
     * and null an empty string. The scene save stores this text.
     */
    private String convertByte2String(short[] srcByte){
        if(srcByte==null){
            return "";
        }else{
            StringBuffer sb=new StringBuffer();
            sb.append("[");
            short b;
            for(int i=0;i<srcByte.length;i++){
                b=srcByte[i];
                if(i!=srcByte.length-1){
                    sb.append(b).append(",");
                }else{
                    sb.append(b);
                }
            }
            sb.append("]");
            return sb.toString();
        }
    }
    
    /**
     * In normal mode the checkbox state is saved as "1" or "0" into the row's airStatusCode. The
     * password popup is closed, and messages 1 to 17 are dropped. removeMessages by id does not
     * touch posted Runnables or ids above 17, so the delete timeout and result messages can still
     * run after stop.
     */
    @Override
    protected void onStop() {
        super.onStop(); 
        LogUtil.e(this.getClass().getSimpleName() + " stop() ");
        handler.removeMessages(4);
        StringBuffer sb=new StringBuffer();
        // Saved even when the last send failed, since it is read from the box and not from a
        // reply.
        sb.append(onoff_checkbox.isChecked()?"1":"0");//保存开关状态
        if(!RemoteUtils.isEmpty(electricaluuId)&&isSceneFlag.get() ==0){//普通模式
            this.linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
            if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
                linkedElectrical.setAirStatusCode(sb.toString());
                ElectricalDaoImpl.getInstance().updateElectrical(linkedElectrical);//保存上次使用状态
            }
            LogUtil.e(this.getClass().getSimpleName() + " 退出时保存空调状态:"+sb.toString());
        } 
        
        closePopup(remotepwd_popupView);
        handler.removeMessages(1);handler.removeMessages(2);handler.removeMessages(3);handler.removeMessages(4);
        handler.removeMessages(5);handler.removeMessages(6);handler.removeMessages(7);handler.removeMessages(8);
        handler.removeMessages(9);handler.removeMessages(10);handler.removeMessages(11);handler.removeMessages(12);
        handler.removeMessages(13);handler.removeMessages(14);handler.removeMessages(15);handler.removeMessages(16);
        handler.removeMessages(17);
    }
    
    /**
     * Unregistering here means bus events posted after destroy no longer reach this instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.ee("=============ondestory()");
        EventBus.getDefault().unregister(this);
    }

    /**
     * Every click first vibrates. The whole switch sits in a try, so an exception from a lookup is
     * logged instead of crashing the click.
     */
    @Override
    public void onClick(View v) { 
        VibratorUtil.setVirbrator(context);//手机震动
        try {
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                // Outside scene mode, ReloadChangeTabEvent is posted 800 ms later; that is within
                // the 1100 ms before finish clears the handler, so it still runs.
                if (isSceneFlag.get() != 1) {
                    handler.postDelayed(new Runnable() { public void run() {EventBus.getDefault().post(new ReloadChangeTabEvent(R.id.layout_bottom_groups1));} }, 800);
                }
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
                break;  
            case R.id.textview_fragment_right_name:  
                 // In normal mode the menu opens only for the repeater's owner on the same Wi-Fi.
                 // If no repeater is found, both checks are skipped and the menu opens.
                 if(RemoteUtils.isEmpty(sceneFlag)){//普通模式  不是定时、联动控制
                     if(null==repeater||repeater.isEmptyRepeater()){
                         repeater=RepearterDaoImpl.getInstance().findRepeaterByUUid(linkedElectrical.getRepeateruuId(),SharedPreferencesUtils.getInstance().getUserName());
                     }
                     if(null!=repeater&&!repeater.isEmptyRepeater()){
                         if(!RemoteUtils.getInstance().isRepeaterOwner(SharedPreferencesUtils.getInstance().getUserName(), repeater.getOwnerAccount())){    
                             ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotOwner);
                             return;
                         }
                         // The menu needs a network, a repeater network flag other than 1 and a
                         // matching SSID, the same conditions as a LAN send.
                         if(!NetUtil.isNetworkAvailable()||repeater.getNetwork()==1||!repeater.getWifiSsId().equals(RemoteUtils.getInstance().getSSid())){//wifi 且 内网
                             ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.settingNotWifi);return;
                         }
                     }
                     titlePopup.show(v);
                 }else if(!RemoteUtils.isEmpty(electricaluuId)){
                     linkedElectrical = ElectricalDaoImpl.getInstance().findElectricalByUuId(electricaluuId,SharedPreferencesUtils.getInstance().getUserName());
                     if(null!=linkedElectrical ){
                         sceneItemEntity=new SceneItemEntity();
                         boolean isLinkage=false;
                         if(null!=linkage&&linkage.indexOf("_")!=-1){isLinkage=true;}
                         
                         short[] bytesBus=convertBusinessBytesX(XEncryptByteUtil.getInstance().getClientRequestUUID()[0],(short)1, false,true,!isLinkage?3:4);
                         if(null==bytesBus){ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_codenotexist));return;}
                         sceneItemEntity.setElecBusiness(convertByte2String(bytesBus));
                         sceneItemEntity.setElecOpeator(getOpeaterInfo());
                         sceneItemEntity.setElecSendByte(convertByte2String(bytesBus));
                         sceneItemEntity.setZwavecommand(convertByte2String(bytesBus));
                         sceneItemEntity.setElectricaluuId(linkedElectrical.getElectricaluuId());
                         sceneItemEntity.setSceneItemId(RemoteUtils.getInstance().getUUID());
                         sceneItemEntity.setMainKeyId(RemoteUtils.getInstance().getUUID());
                         sceneItemEntity.setUserAccount(SharedPreferencesUtils.getInstance().getUserName());
                         LogUtil.e("save sceneItemEntity:" + sceneItemEntity);
                         handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new AddSceneEvent(new WeakReference<SceneItemEntity>(ChooseZwareControlActivity.this.sceneItemEntity).get(),ChooseZwareControlActivity.this.linkage),"tag_add_zwaretiming");
                            }
                        }, 800);
                     }else{
                         ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                     }
                     finish();
                 }else{
                     ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.t_elec_notexist));
                 } 
                 break; 
            case R.id.onoff_checkbox:
            case R.id.relativeLayout_top1:
             break;
            case R.id.remotepwd_btn_cancel:
                closePopup(v);
                break;
            case R.id.remotepwd_btn_ok:
                // An empty field only shows t_inputpwd and keeps the popup open; a non-empty value
                // goes through message 16.
                if (null == text_remotepwd_name || null == text_remotepwd_name.getText() || "".equalsIgnoreCase(text_remotepwd_name.getText().toString())) {
                    ToastUtil.getInstance().showToast(this, this.getString(R.string.t_inputpwd));//"请输入密码"
                } else {
                    remotepwd_value = text_remotepwd_name.getText().toString();
                    Message msg = handler.obtainMessage();
                    msg.what=16;msg.obj=remotepwd_value;
                    handler.sendMessage(msg);//远程命令
                }
                break;
            case R.id.remotepwd_close_:
                closePopup(remotepwd_popupView);break;
            case R.id.btn_warning_icon://解除警报
                // Status 252 is cleared only in local storage and repainted. Every other status
                // asks the server to clear the alarm through unalarmnotification.
                Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), linkedElectrical.getRepeateruuId(), linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
                if(appliancestatus.getStatus()==252){//低电量
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if(null!=appliancestatus&&!appliancestatus.isEmpty()){
                        appliancestatus.setStatus(0);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                }else{//外网解除警报
                    unalarmnotification();
                }
                break;
        } 
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
        
    }
    
    /**
     * 解除报警  
     */
    private void unalarmnotification() {
        // getObject posts the device's deviceid and nuid on the KstThreadO thread, and update
        // handles the result through handler. Result code 0 sets the local status to 0 and
        // repaints, 10012 triggers relogin, and anything else, including null, shows v_opera_fail.
        // No progress dialog is shown.
        TaskItemO item =new TaskItemO(this);
        item.setListener(new TaskObjectListener() {
            public void update(Object o) {
                X2ReportResultVo x2ReportResultVo=(X2ReportResultVo)o;
                // Marks the task as done, so the 20 s watchdog below leaves the thread alone.
                item.setRuned(true);
                if(null!=x2ReportResultVo&&x2ReportResultVo.getResultCode()==0){
                    Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), linkedElectrical.getRepeateruuId(), linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    if(null!=appliancestatus&&!appliancestatus.isEmpty()){
                        appliancestatus.setStatus(0);
                        AppliancestatusDaoImpl.getInstance().updateAppliancestatus(appliancestatus);
                        initButtonAndBackImage(appliancestatus.getStatus(), appliancestatus.getEnablestatus());
                    }
                    relativeLayout_warnicon.setVisibility(View.INVISIBLE);
                    relativeLayout_warningmsg.setVisibility(View.INVISIBLE);
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_liftedsuccess));
                }else if(null!=x2ReportResultVo&&x2ReportResultVo.getResultCode()==10012){//重新登录
                    relogin(getApplicationContext());
                }else{
                    ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), getString(R.string.v_opera_fail));
                }
            }
            public Object getObject(){
                 if(null!=linkedElectrical&&!linkedElectrical.isEmpty()){
                    Appliancestatus appliancestatus=AppliancestatusDaoImpl.getInstance().findAppStatusById(SharedPreferencesUtils.getInstance().getUserName(), linkedElectrical.getRepeateruuId(), linkedElectrical.getElectricalType(),linkedElectrical.getNuid());
                    if(null!=appliancestatus&&!appliancestatus.isEmpty()){
                        OKHttpXClientUtil hcu = new OKHttpXClientUtil(Config.X2_URL_UNALARMNOTIFICATION,OKHttpXClientUtil.METHOD_POST);
                        hcu.addParam("deviceid", appliancestatus.getDeviceid());  
                        hcu.addParam("nuid", ""+appliancestatus.getNuid());
                        OkPersistentCookieStore cookieStore= new OkPersistentCookieStore();X2HttpResultVo x2HttpResultVo =hcu.syncConnectNew(cookieStore); //判断是否成功
                        if(x2HttpResultVo.getStatus()==OKHttpXClientUtil.NET_SUCCESS){
                            return JsonUtils.getGson().fromJson(x2HttpResultVo.getResponseString(), X2ReportResultVo.class);
                        }else{
                            LogUtil.e("======获取失败，请检查网络");
                        }
                    }
                }
                return null;
            }
        });
        final Thread paThread =new KstThreadO(item,handler);
        paThread.start();
        // If update has not run within 20 s, the worker thread is interrupted. This runnable is on
        // handler, so finish or message 84, 88, 484, 488 or 7778 can cancel it.
        handler.postDelayed(new Runnable() {//20秒后仍未完成则中断线程
            public void run() {try {
                LogUtil.e("item.isRuned="+item.isRuned());
                if(!item.isRuned()){
                    paThread.interrupt();
                }
            } catch (Exception e) {
                LogUtil.e(Log.getStackTraceString(e));
            }
               }}, 20000);
    }
    
    
    /**
     * True only while a popup exists and is on screen; onDismissSearchView sets the field to null
     * after any dismiss.
     */
    public boolean isShowing(){
        return remotepwdPopup != null && remotepwdPopup.isShowing();
    }
    
    // 初始化  请输入登录密码 ，确定或取消
    public void showPopWin() {
        // Each call closes the progress dialog, dismisses any old popup and, unless
        // NetUtil.checkNet() returns -1, inflates a fresh popup whose three buttons go to onClick.
        // It is shown through runOnUiThread and skipped when the activity is finishing.
        closeProgressDialog(context);
        if (isShowing()) {
            remotepwdPopup.dismiss();
        }
        int checkNet=NetUtil.checkNet();
        if(checkNet==-1){
            ToastUtil.getInstance().showToast(new WeakReference<Context>(context).get(), R.string.net_not_connect); 
        }else{
            LayoutInflater layInflater =this.getLayoutInflater();
            // Inflating anew replaces the old field references, so text_remotepwd_name always
            // points at the popup on screen.
            remotepwd_popupView = layInflater.inflate(R.layout.remote_pwd_popup, null);
            remotepwd_close_=(ImageButton) remotepwd_popupView.findViewById(R.id.remotepwd_close_);
            remotepwd_close_.setOnClickListener(this);
            text_remotepwd_name=(EditText) remotepwd_popupView.findViewById(R.id.text_remotepwd_name);
            remotepwd_btn_cancel=(Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_cancel);
            remotepwd_btn_cancel.setOnClickListener(this);
            remotepwd_btn_ok=(Button) remotepwd_popupView.findViewById(R.id.remotepwd_btn_ok);
            remotepwd_btn_ok.setOnClickListener(this);
            remotepwdPopup=new PopupWindow(remotepwd_popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            PopupWindowUtil.initPopup(remotepwdPopup, context.getResources().getDrawable(R.drawable.black_bg));
            // The dismiss listener is set after showing, and onDismissSearchView then sets the
            // field to null on any dismiss.
            runOnUiThread(new Runnable() { public void run() { 
                if (!isFinishing()) {remotepwdPopup.showAtLocation(remotepwd_popupView, Gravity.CENTER, 0, 0); 
                    remotepwdPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {public void onDismiss(){onDismissSearchView();}});
                

                }}});
        }
    }

    /**
     * Called by the dismiss listener. Setting the field to null makes isShowing false and lets
     * showPopWin build a fresh popup.
     */
    public void onDismissSearchView() {
        if (remotepwdPopup != null) {
            if (remotepwdPopup.isShowing()) { remotepwdPopup.dismiss(); }
            remotepwdPopup = null;
        }   
    }

    /**
     * Closes the password popup through dismissSearchView; the dismiss listener then clears
     * remotepwdPopup.
     */
    public void closePopup(View v) { 
         dismissSearchView();
    }
     
    public void dismissSearchView() {
         if (isShowing()) {
            if (remotepwdPopup != null) {
                remotepwdPopup.dismiss();
            }
        } 
    }
    /**
     * Posts message 7 instead of sending here, so the send runs in handleMessage with access to
     * the mode and repeater checks.
     */
    class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            handler.sendEmptyMessage(7);
        }
    }
    
    /**
     * Hides the keyboard, then schedules removal of every handler callback and message 1100 ms
     * later. Shorter delayed posts, such as the 500 ms and 800 ms event posts, still run after
     * finish.
     */
    @Override
    public void finish() {
        hideKeyBoard(getWindow().getDecorView());//隐藏键盘
        if(null!=handler){
            handler.postDelayed(new Runnable() { public void run() {
                LogUtil.e(this.getClass().getSimpleName()+" on finish() > remoteCallBackAndMessages ");
                handler.removeCallbacksAndMessages(null);   
            } }, 1100);
        }
        super.finish(); 
    } 
}
