package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.torretix.main.bus.AddSceneEvent;
import com.torretix.main.ui.ChooseSwitchControl1Activity;
import com.torretix.main.ui.ChooseTVControlActivity;
import com.torretix.main.util.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The control screens of infrared and Z-Wave devices, against the cloud and gateway stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlTest {

    /** Gives the account a gateway on this Wi-Fi with these devices (rows "id,type,majortype,nuid") and logs in. */
    static void account(String phone, String ssid, String... devices) throws Exception {
        AppHost.register(phone, "pwd");
        TestBaseApplication.cloud().bindGateway("86", phone, "gw" + phone, "127.0.0.1", ssid, "AC:CF:23:00:00:01");
        AppHost.logIn(AppHost.loginScreen(), phone, "pwd");
        StringBuilder list = new StringBuilder();
        for (String device : devices) {
            String[] d = device.split(",");
            list.append(list.length() == 0 ? "" : ",").append("{\"applianceid\":\"").append(d[0]).append("\",\"name\":\"")
                    .append(d[0]).append("\",\"devicetype\":\"").append(d[1]).append("\",\"majortype\":\"").append(d[2])
                    .append("\",\"nuid\":").append(d[3]).append(",\"codeid\":\"").append(d[0]).append("\",\"codelibery\":[]}");
        }
        String remote = "[{\"deviceid\":\"gw" + phone + "\",\"phonenumber\":\"" + phone + "\",\"name\":\"Home\",\"countrycode\":\"86\","
                + "\"timezone\":{\"zoneid\":\"8\",\"zonetext\":\"GMT+8\"},\"appliancelist\":[" + list + "]}]";
        AppHost.reply(Config.X2_URL_SYNCHRONIZE2, "Usertoken=" + AppHost.sessionToken(), "loadRemote", "1", "myremote", remote, "myscene", "[]", "myrooms", "[]",
                "lastsyntime", "", "lastupdatetime", "", "xxxtag", "test");
        AppHost.logIn(AppHost.loginScreen(), phone, "pwd");
    }

    static <T extends Activity> T open(Class<T> screen, String electricaluuId, String sceneFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("electricaluuId", electricaluuId)
                .putExtra("controluuId", electricaluuId).putExtra("sceneFlag", sceneFlag);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Collects the scene items the control screens hand back. */
    public static class SceneItems {
        final List<AddSceneEvent> got = new ArrayList<AddSceneEvent>();

        @Subscriber(tag = "tag_add_zwaretiming")
        public void zwave(AddSceneEvent e) {
            got.add(e);
        }

        @Subscriber
        public void infrared(AddSceneEvent e) {
            got.add(e);
        }
    }

    @Test
    public void sceneModeSendsNothingAndDoneHandsTheActionBack() throws Exception {
        account("13900012000", "other-wifi", "sw1,7,zWave,5", "tv1,TV,infrared,0");
        final SceneItems items = new SceneItems();
        EventBus.getDefault().register(items);

        ChooseSwitchControl1Activity sw = open(ChooseSwitchControl1Activity.class, "sw1", "1");
        ((CheckBox) sw.findViewById(R.id.onoff_checkbox)).performClick();
        sw.findViewById(R.id.textview_fragment_right_name).performClick();
        AppHost.waitFor("the switch's scene item", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return items.got.size() == 1;
            }
        });
        assertEquals("sw1", items.got.get(0).getSceneItemEntity().getElectricaluuId());
        assertTrue(sw.isFinishing());
    }
}
