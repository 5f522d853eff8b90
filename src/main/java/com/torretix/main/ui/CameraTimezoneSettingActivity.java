/*
 * Edits a camera's clock settings. The caller passes the device's current time, timezone offset,
 * table index and NTP settings as Intent extras, and the screen shows that time in the matching
 * GMT zone. A timezone spinner, filled from a language-specific asset file, maps each position to
 * an hour offset in x_series_zone. Choosing an entry updates tz and indexTimeZoneTable and,
 * through handler message 999, redraws the time. An NTP spinner and an auto-update checkbox, which
 * shows or hides the server row, set the remaining values. Save and back post a
 * SettingCameraTimezoneEvent with flag 0 and 2 respectively, and flag-1 replies close the progress
 * dialog and show a toast.
 */
package com.torretix.main.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.adapter.SpinnerArrayAdapter;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;
import com.torretix.main.bus.EventBus;
import com.torretix.main.bus.SettingCameraTimezoneEvent;
import com.torretix.main.kstTool.KstDialogUtil;
import com.torretix.main.kstTool.WeakHandlerO;
import com.torretix.main.pojo.KeyValueVo;
import com.torretix.main.util.LogUtil;
import com.torretix.main.util.RemoteUtils;
import com.torretix.main.util.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.simple.eventbus.Subscriber;

/**
 * The fields below are shared state: onCreate fills them from the Intent, the spinner listeners
 * overwrite tz, indexTimeZoneTable and ntp_svr, and the save and back actions copy them into the
 * outgoing event.
 */
public class CameraTimezoneSettingActivity extends BaseActivity implements View.OnClickListener {

    private String equmentUUID = null;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;
    private TextView image_fragment_top_back;
    @ViewComponent(id=R.id.textview_timenow)
    private TextView textview_timenow;
    @ViewComponent(id=R.id.relativeLayout_ntpserv)
    private RelativeLayout relativeLayout_ntpserv;
    @ViewComponent(id=R.id.linearLayout_timezone)
    private LinearLayout linearLayout_timezone;
    private BufferedReader bufferedReader;
    /**
     * Spinner entries, one per asset line, with the line as both key and value; initData and
     * getFromAssets reset it before it is refilled.
     */
    List<KeyValueVo> timeZoneList = new ArrayList<KeyValueVo>();
    /**
     * Created in initData and attached to the checkbox only after the initial checked state has
     * been set.
     */
    private XXOnCheckedChangeListener onCheckedChangeListener = null;
    @ViewComponent(id=R.id.checkbox_autoupdate)
    private CheckBox checkbox_autoupdate;

    @ViewComponent(id=R.id.spinner_timezone)
    private Spinner spinner_timezone;
    @ViewComponent(id=R.id.spinner_ntpserv)
    private Spinner spinner_ntpserv;
    private boolean isconnect;
    /**
     * Device time in seconds since the epoch; setTimeZone multiplies it by 1000 to get
     * milliseconds for the Calendar.
     */
    private int now;
    /**
     * 1 means NTP auto-update is on; any other value starts the checkbox unchecked and the server
     * row hidden.
     */
    private int ntp_enable;
    /**
     * Host chosen in the NTP spinner; it is the value half of a KeyValueVo and is null when the
     * Intent lacks it.
     */
    private String ntp_svr;
    private int txtZone;
    /**
     * Timezone offset in seconds and the key of the switch in setTimeZone; for example 28800 is
     * shown as GMT+08:00.
     */
    private int tz;

    private List<KeyValueVo> ntpsevList  = new ArrayList<KeyValueVo>();
    /**
     * Position in the timezone spinner. It indexes x_series_zone and is sent unchanged in every
     * SettingCameraTimezoneEvent this screen posts.
     */
    private int indexTimeZoneTable;


    /**
     * Offset in hours for each timezone spinner position, read by position in the selection
     * listener, so the asset file must not have more lines than this array has entries.
     */
    public float[] x_series_zone;
    /**
     * GMT labels listed in the same position order as x_series_zone.
     */
    public String[] x_seriesstrzone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.camera_timezonesetting, null, false);
        // Android requires window features to be requested before setContentView, so this call has
        // to stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
        setContentView(view);
        AnnotationParser parser = AnnotationParser.getInstance();
        // The @ViewComponent fields are assigned nowhere else in this class, so binding must
        // happen before initData, which uses them at once.
        parser.initAllComponent(this);
        Intent mIntent = getIntent();
        // Missing extras fall back to null, false or 0; with tz 0 the screen shows the time in
        // GMT.
        equmentUUID = mIntent.getStringExtra("equmentUUID");
        isconnect = mIntent.getBooleanExtra("isconnect",false);
        indexTimeZoneTable = mIntent.getIntExtra("indexTimeZoneTable",0);
        now = mIntent.getIntExtra("now",0);
        ntp_enable = mIntent.getIntExtra("ntp_enable",0);
        ntp_svr = mIntent.getStringExtra("ntp_svr");
        txtZone = mIntent.getIntExtra("txtZone",0);
        tz = mIntent.getIntExtra("tz",0);
        LogUtil.e("equmentUUID="+equmentUUID+" isconnect="+isconnect
                +" tz="+tz+" indexTimeZoneTable="+indexTimeZoneTable+" now="+now+" ntp_enable="+ntp_enable+" ntp_svr="+ntp_svr+" txtZone="+txtZone);
        // 注册事件
        EventBus.getDefault().register(this);
        // activity加入到公用栈中
        BaseApplication.getInstance().addActivity(this);
        // initView wires the title bar and initData fills the spinners and checkbox; both depend
        // on the views bound above.
        initView(view);
        initData();
    }

    /**
     * Sets the title-bar texts and routes the save and back views to onClick.
     */
    private void initView(View view) {
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_top_name.setText(getString(R.string.v_timesetting));
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);
        textview_fragment_right_name.setVisibility(View.VISIBLE);
        textview_fragment_right_name.setText(getString(R.string.save));
        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        image_fragment_top_back.setText(getString(R.string.v_goback));

        textview_fragment_right_name.setOnClickListener(this);
        image_fragment_top_back.setOnClickListener(this);
    }

    /**
     * Builds the list data and attaches listeners in an order that decides which initial values
     * reach them, then shows the device time for the incoming tz.
     */
    private void initData() {

        linearLayout_timezone.setOnClickListener(this);
        onCheckedChangeListener = new XXOnCheckedChangeListener();
        timeZoneList = new ArrayList<KeyValueVo>();

        // Chinese locales read the Chinese asset and all others the English one; either file must
        // list zones in the same order as x_series_zone.
        if(RemoteUtils.isZh(this)){
            getFromAssets("xseries_cn.txt");
        }else{
            getFromAssets("xseries_en.txt");
        }
        x_seriesstrzone = new String[]{"GMT-12:00",
                "GMT-11:00",
                "GMT-10:00",
                "GMT-09:00",
                "GMT-08:00",
                "GMT-07:00",
                "GMT-07:00",
                "GMT-07:00",
                "GMT-06:00",
                "GMT-06:00",
                "GMT-06:00",
                "GMT-06:00",
                "GMT-06:00",
                "GMT-05:00",
                "GMT-05:00",
                "GMT-05:00",
                "GMT-04:30",
                "GMT-04:00",
                "GMT-04:00",
                "GMT-03:30",
                "GMT-03:00",
                "GMT-03:00",
                "GMT-03:00",
                "GMT-03:00",
                "GMT-02:00",
                "GMT-02:00",
                "GMT-01:00",
                "GMT-01:00",
                "GMT",
                "GMT",
                "GMT+01:00",
                "GMT+01:00",
                "GMT+01:00",
                "GMT+01:00",
                "GMT+01:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+02:00",
                "GMT+03:00",
                "GMT+03:00",
                "GMT+03:00",
                "GMT+03:00",
                "GMT+03:00",
                "GMT+03:30",
                "GMT+04:00",
                "GMT+04:00",
                "GMT+04:00",
                "GMT+04:30",
                "GMT+05:00",
                "GMT+05:00",
                "GMT+05:30",
                "GMT+05:45",
                "GMT+06:00",
                "GMT+06:00",
                "GMT+06:00",
                "GMT+06:30",
                "GMT+07:00",
                "GMT+07:00",
                "GMT+08:00",
                "GMT+08:00",
                "GMT+08:00",
                "GMT+08:00",
                "GMT+08:00",
                "GMT+09:00",
                "GMT+09:00",
                "GMT+09:00",
                "GMT+09:30",
                "GMT+10:00",
                "GMT+10:00",
                "GMT+10:00",
                "GMT+10:00",
                "GMT+10:00",
                "GMT+11:00",
                "GMT+12:00",
                "GMT+12:00",
                "GMT+12:00",
                "GMT+13:00"};

        // Hour offsets, matched by position with the timezone spinner; fractional hours such as
        // 5.75 become 20700 seconds in the listener.
        x_series_zone = new float[]{
                -12F,
                -11f,
                -10F,
                -9F,
                -8F,
                -7F,
                -7F,
                -7F,
                -6F,
                -6F,
                -6F,
                -6F,
                -6F,
                -5F,
                -5f,
                -5f,
                -4F,
                -4f,
                -3.5f,
                -3F,
                -3F,
                -3F,
                -3F,
                -2F,
                -2F,
                -1F,
                -1F,
                0f,
                0F,
                1F,
                1F,
                1f,
                1F,
                1F,
                2f,
                2f,
                2f,
                2f,
                2f,
                2F,
                2f,
                3F,
                3F,
                3f,
                3F,
                3f,
                4F,
                4.0f,
                4F,
                4.5f,
                5f,
                5f,
                5.5f,
                5.75f,
                6F,
                6F,
                6.0f,
                6.5f,
                7f,
                7f,
                8F,
                8f,
                8F,
                8F,
                8F,
                9F,
                9F,
                9F,
                9.5f,
                10f,
                10.0f,
                10f,
                10.0f,
                10f,
                11f,
                12f,
                12.0f,
                12F,
                13F};


        // Fixed NTP host choices, each with the host name as both key and value.
        ntpsevList.add(new KeyValueVo("time.nist.gov","time.nist.gov"));
        ntpsevList.add(new KeyValueVo("time.kriss.re.kr","time.kriss.re.kr"));
        ntpsevList.add(new KeyValueVo("time.windows.com", "time.windows.com"));
        ntpsevList.add(new KeyValueVo("time.nuri.net","time.nuri.net"));
        SpinnerArrayAdapter sex_adapterx = new SpinnerArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item,
                ntpsevList);
        spinner_ntpserv.setAdapter(sex_adapterx);
        // Preselects the entry whose value equals the incoming ntp_svr; when ntp_svr is null or
        // not one of these hosts, the spinner stays at its first entry.
        for (int i=0;i<ntpsevList.size();i++){
            if(ntp_svr!=null && ntpsevList.get(i).getValue().equals(ntp_svr)){
                spinner_ntpserv.setSelection(i);
                break;
            }
        }

        // When a selection event reaches this listener, ntp_svr becomes that host, so the value
        // sent on save matches what the spinner shows.
        spinner_ntpserv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long arg3) {
                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    // The value half equals the host name, since both halves were built from the
                    // same string.
                    ntp_svr = tmpKeyValueVo.getValue();
                    LogUtil.e("ntp_svr==="+ntp_svr);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });



        // Adapter over timeZoneList, which getFromAssets has just filled.
        final SpinnerArrayAdapter timez_adapterx = new SpinnerArrayAdapter(this, R.layout.my_simple_spinner_dropdown_item,
                timeZoneList);
        // The listener is set before setAdapter and setSelection, so a selection event raised for
        // the initial index is handled like a user choice and recomputes tz from the table.
        spinner_timezone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View arg1,
                                       int position, long arg3) {
                Object obj = parent.getItemAtPosition(position);
                LogUtil.e(this.getClass().getSimpleName() + "ItemClickListener  obj=" + obj);
                if (obj instanceof KeyValueVo) {
                    KeyValueVo tmpKeyValueVo = (KeyValueVo) obj;
                    // 时区偏移（小时）换算为秒
                    float timeconut = 3600F;
                    // Hours to seconds, truncated to int: 5.5 gives 19800, -3.5 gives -12600, 5.75
                    // gives 20700.
                    int newtz =(int) ( x_series_zone[position]*timeconut);
                    tz = newtz;

                    indexTimeZoneTable = position;
                    // The redraw goes through the handler as message 999 with the position as a
                    // string, so it runs as a later message rather than inside this callback.
                    Message mgs = handler.obtainMessage();
                    mgs.what = 999;
                    mgs.obj = String.valueOf(position);
                    handler.sendMessage(mgs);

                    LogUtil.e("indexTimeZoneTable="+indexTimeZoneTable+" tz="+tz);
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        // Selects the incoming table index, which has to be a valid position in timeZoneList.
        spinner_timezone.setAdapter(timez_adapterx);
        spinner_timezone.setSelection(indexTimeZoneTable);

        // The listener is removed before setChecked so the initial state does not trigger it;
        // setNtspServVisitor is called directly instead.
        if (ntp_enable == 1) {
            checkbox_autoupdate.setOnCheckedChangeListener(null);
            checkbox_autoupdate.setChecked(true);
            setNtspServVisitor(true);
        } else {
            checkbox_autoupdate.setOnCheckedChangeListener(null);
            checkbox_autoupdate.setChecked(false);
            setNtspServVisitor(false);
        }


        // Attached only now, so only later changes to the checkbox toggle the NTP server row
        // through the listener.
        checkbox_autoupdate.setOnCheckedChangeListener(onCheckedChangeListener);
        setTimeZone();
    }

    /**
     * Looks tz up among fixed offsets in seconds and writes now into textview_timenow, formatted
     * in the matching GMT zone. For example, tz -12600 selects "GMT-03:30". An offset with no
     * case, such as 1800, leaves the text as it was.
     */
    private void setTimeZone() {
        // Boxing into Long makes each product below a long multiplication, so seconds times 1000
        // cannot overflow int.
        Long nowInMillis = new Long(now);
        LogUtil.e("tz=="+tz);
        switch (tz) {
            case -43200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-12:00"));
                break;
            case -39600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-11:00"));
                break;
            case -36000:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-10:00"));
                break;
            case -32400:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-09:00"));
                break;
            case -28800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-08:00"));
                break;
            case -25200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-07:00"));
                break;
            case -21600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-06:00"));
                break;
            case -18000:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-05:00"));
                break;
            case -16200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l, "GMT-04:30"));
                break;
            case -14400:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-04:00"));
                break;
            case -12600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-03:30"));
                break;
            case -10800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-03:00"));
                break;
            case -7200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-02:00"));
                break;

            case -3600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT-01:00"));
                break;
            case 0:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT"));
                break;
            case 3600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+01:00"));
                // Besides the text, these two offsets also keep the timezone spinner at the stored
                // index.
                spinner_timezone.setSelection(indexTimeZoneTable, false);
                break;
            case 7200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+02:00"));
                break;
            case 10800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+03:00"));
                break;
            case 12600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+03:30"));
                spinner_timezone.setSelection(indexTimeZoneTable, false);
                break;
            case 14400:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+04:00"));
                break;
            case 16200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l, "GMT+04:30"));
                break;
            case 18000:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+05:00"));
                break;
            case 19620:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l, "GMT+05:27"));
                break;
            case 19800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+05:30"));
                break;
            case 20700:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+05:45"));
                break;
            case 21600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+06:00"));
                break;
            case 23400:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+06:30"));
                break;
            case 25200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+07:00"));
                break;
            case 28800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+08:00"));
                break;
            case 32400:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+09:00"));
                break;
            case 34200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+09:30"));
                break;
            case 36000:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+10:00"));
                break;
            case 39600:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+11:00"));
                break;
            case 43200:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+12:00"));
                break;
            case 46800:
                textview_timenow.setText(setDeviceTime(nowInMillis * 1000l,"GMT+13:00"));
                break;
            default:
                break;
        }
    }

    /**
     * Formats millisutc, in milliseconds since the epoch, as seen in zone tz, as "weekday,day
     * monthyear hh:mm:ss". Example: 0 with "GMT" gives "Thur,1 Jan1970 00:00:00"; the day is not
     * padded and no space separates month and year.
     */
    private String setDeviceTime(long millisutc,String tz) {
        // The tz strings passed here are custom ids of the form GMT±hh:mm or plain GMT, which
        // TimeZone parses into fixed offsets.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone(tz));
        c.setTimeInMillis(millisutc);
        int year = c.get(Calendar.YEAR);
        // Calendar months are 0-based, hence the +1 before the name lookup.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DATE);
        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the cases below.
        int week = c.get(Calendar.DAY_OF_WEEK);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String weekstr="";
        switch (week) {
            case 1:
                weekstr="Sun";
                break;
            case 2:
                weekstr="Mon";
                break;
            case 3:
                weekstr="Tues";
                break;
            case 4:
                weekstr="Wed";
                break;
            case 5:
                weekstr="Thur";
                break;
            case 6:
                weekstr="Fri";
                break;
            case 7:
                weekstr="Sat";
                break;
            default:
                break;
        }
        String monthstr ="";
        switch (month) {
            case 1:
                monthstr="Jan";
                break;
            case 2:
                monthstr="Feb";
                break;
            case 3:
                monthstr="Mar";
                break;
            case 4:
                monthstr="Apr";
                break;
            case 5:
                monthstr="May";
                break;
            case 6:
                monthstr="Jun";
                break;
            case 7:
                monthstr="Jul";
                break;
            case 8:
                monthstr="Aug";
                break;
            case 9:
                monthstr="Sept";
                break;
            case 10:
                monthstr="Oct";
                break;
            case 11:
                monthstr="Nov";
                break;
            case 12:
                monthstr="Dec";
                break;
            default:
                break;
        }
        // Hour, minute and second are padded to two digits, so 7 becomes "07".
        String hourstr ="";
        if(hour>=10){
            hourstr =String.valueOf(hour);
        }else{
            hourstr ="0"+String.valueOf(hour);
        }
        String minstr ="";
        if(min>=10){
            minstr =String.valueOf(min);
        }else{
            minstr ="0"+String.valueOf(min);
        }
        String secondstr ="";
        if(second>=10){
            secondstr =String.valueOf(second);
        }else{
            secondstr ="0"+String.valueOf(second);
        }
        return  weekstr+","+day+" "+monthstr+""+year+" "+hourstr+":"+minstr+":"+secondstr;
    }

    /**
     * Shows the NTP server row when visitor is true and removes it from layout (GONE) otherwise;
     * runOnUiThread runs the change at once when already on the UI thread.
     */
    private void setNtspServVisitor(boolean visitor) {
        final boolean isCheck = visitor;
        runOnUiThread(new Runnable() {
            public void run() {
                relativeLayout_ntpserv.setVisibility(isCheck?View.VISIBLE:View.GONE);
            }
        });
    }
    /**
     * Save action: sends the phone's current time and timezone, not the spinner's tz, together
     * with the checkbox state, ntp_svr and indexTimeZoneTable, in an event with flag 0. The
     * progress dialog stays up until a flag-1 reply arrives.
     */
    private void checkDeviceAsPhoneTime() {


        int nowInMillis = 0;
        // The raw offset excludes daylight saving; a phone at UTC+8 gives 28800000 ms, so tzm is
        // 28800.
        int tzm = TimeZone.getDefault().getRawOffset()/1000;

        // Despite the name, this is seconds since the epoch, cast down to int.
        nowInMillis = (int) (new Long(Calendar.getInstance().getTimeInMillis()).longValue()/1000l);

        // Removed only in onAsyncTaskResult, when a flag-1 event comes back.
        KstDialogUtil.getInstance().showProgressDialog(this, 0,
                this.getString(R.string.t_setting_ing));

        //向摄像机发送设置时区时间请求
        EventBus.getDefault().post(new SettingCameraTimezoneEvent(0,nowInMillis,tzm,checkbox_autoupdate.isChecked()?1:0,ntp_svr,indexTimeZoneTable));

    }

    /**
     * Replaces timeZoneList with one entry per line of the asset file. A read error is printed and
     * leaves the lines read before the failure. The returned line is the value that ended the
     * loop, so after a full read it is null; initData ignores it.
     */
    public String getFromAssets(String fileName) {
        timeZoneList.clear();
        String line = null;
        try {
            // "unicode" is a Java charset alias for UTF-16, so the asset has to be stored in that
            // encoding.
            InputStreamReader
                    inputReader
                    = new InputStreamReader(getResources().getAssets().open(fileName), "unicode");
            bufferedReader = new BufferedReader(inputReader);
            while ((line = bufferedReader.readLine()) != null) {
                timeZoneList.add(new KeyValueVo(line,line));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped reader and asset stream; on a
            // first call whose open failed, bufferedReader is still null and is skipped.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return line;
    }

    /**
     * Only toggles the NTP server row; the checked state itself is read from the checkbox when an
     * event is built.
     */
    class XXOnCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
            setNtspServVisitor(arg1);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_fragment_top_back:
                // Back schedules a flag-2 event 300 ms later, carrying the same fields as save but
                // with no progress dialog. It still goes out because the cleanup scheduled in
                // finish runs at 600 ms, after it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int nowInMillis = 0;
                        int tzm = TimeZone.getDefault().getRawOffset() / 1000;

                        nowInMillis = (int) (new Long(Calendar.getInstance().getTimeInMillis()).longValue() / 1000l);

                        EventBus.getDefault().post(new SettingCameraTimezoneEvent(2, nowInMillis, tzm, checkbox_autoupdate.isChecked() ? 1 : 0, ntp_svr, indexTimeZoneTable));

                    }
                }, 300);
                // finish runs immediately, so the flag-2 event is posted after the activity has
                // begun finishing.
                finish();
                overridePendingTransition(R.anim.text_slide_in_right,
                        R.anim.text_slide_out_left);
                break;
            case R.id.textview_fragment_right_name:
                checkDeviceAsPhoneTime();//选择对时方式
                break;
        }

    }

    /**
     * Handles replies on the bus. Only events with flag 1 close the progress dialog and show
     * success or failure according to isSuccess. Events with any other flag, including the 0 and 2
     * this screen posts, are ignored, and exceptions are logged, not rethrown.
     */
    @Subscriber
    public synchronized void onAsyncTaskResult(SettingCameraTimezoneEvent event) {
        try {
            LogUtil.e(">>返回:"+event);
            if (event.getOptFlag() == 1) {
                KstDialogUtil.getInstance().removeDialog(this);
                if(event.isSuccess()){
                    ToastUtil.getInstance().showToast(this, getString(R.string.v_setting_success));
                }else{
                    ToastUtil.getInstance().showToast(this, getString(R.string.t_setting_fail));
                }
            }
        } catch (Exception e) {
            // Any exception thrown while handling a reply ends up here and is logged.
            LogUtil.e(Log.getStackTraceString(e));
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
    }
    /**
     * onStop时的操作
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        LogUtil.ee("=============ondestory()");
        // Pairs with the register call in onCreate, so replies stop reaching this instance after
        // it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
    /**
     * Hides the keyboard, then clears every pending callback and message on handler 600 ms later,
     * which drops any unhandled 999 redraws. The delay lets the 300 ms back-event runnable run
     * first.
     */
    @Override
    public void finish() {
        super.finish();
        hideKeyBoard(getWindow().getDecorView());
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    LogUtil.e(this.getClass().getSimpleName() + " on finish() > remoteCallBackAndMessages ");
                    handler.removeCallbacksAndMessages(null);
                }
            }, 600);
        }
    }

    /**
     * Handles message 999 by reselecting the reported timezone position and redrawing the device
     * time; messages arriving after the weakly held object is gone are logged and dropped.
     */
    Handler handler = new WeakHandlerO(this) {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (getWeakRefObject() == null) {
                LogUtil.e("####finish   message=" + msg.toString());
                return;
            }

            switch (msg.what) {
                case 999:
                    String posStr = (String) msg.obj;
                    // obj comes from String.valueOf(position) in the timezone listener, so parsing
                    // succeeds; a null obj falls back to position 0.
                    int pos = posStr == null ? 0 : Integer.parseInt(posStr);
                    // setSelection(pos) would select the position just reported again and fire the
                    // listener again, without end; the (pos, false) form moves only to another one.
                    spinner_timezone.setSelection(pos, false);
                    setTimeZone();
                    break;
                default:
                    break;
            }
        }
    };
}
