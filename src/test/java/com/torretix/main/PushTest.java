/*
 * Drives the app's push handling end to end: each test sets up accounts, gateways or devices on
 * the cloud through AppHost, GatewayHost and DeviceSteps, delivers pushes either as platform
 * broadcasts (see broadcast) or through ShareTest.push, then polls the app's local state until the
 * expected effect shows. Effects are read back from preferences through PREFS, from the DAO
 * singletons for repeaters, share configs and appliance statuses, and from toasts and the
 * application's customDialog. Every check goes through AppHost.waitFor with a Callable, so a
 * handler that runs later or off the main thread is retried rather than read once. The helpers
 * hard-code the phone numbers their tests use, so a test's accounts must match them.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.torretix.main.dao.AppliancestatusDaoImpl;
import com.torretix.main.dao.RepearterDaoImpl;
import com.torretix.main.dao.ShareConfigDaoImpl;
import com.torretix.main.domain.Appliancestatus;
import com.torretix.main.domain.Repeater;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.ShareToFriendListActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.EncryptPassword;
import com.torretix.main.util.SharedPreferencesUtils;

import standin.gateway.Gateway;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Push messages as the push service delivers them to IRemoteReceiver, and what the app does with each. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Singleton accessor shared by every test; the tests read values through it and write one of
     * them directly before a push.
     */
    private static final SharedPreferencesUtils PREFS = SharedPreferencesUtils.getInstance();

    @Test
    public void eachPushActionAndTypeReachesItsHandler() throws Exception {
        // Both accounts exist on the cloud before any share is made between them, since the
        // friend's session later shares to the owner's number.
        AppHost.register("13900009021", "pwd-9021");
        AppHost.register("13900009020", "pwd");
        // The gateway is bound before logging in; waitStatus later reads the local repeater row
        // for this uuid and owner, which must exist by then.
        Gateway gateway = GatewayHost.bindGateway("13900009020");
        GatewayHost.logIn("13900009020");
        // JSON fragment spliced into later pushes so that each names this gateway's uuid as its
        // deviceid.
        String at = "\"deviceid\":\"" + gateway.uuid + "\"";

        // Opening a notification brings the main screen back.
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED));
        // started returns the intent that launched ActivityMain; the opened notification marks it
        // with returnFlag "1".
        assertEquals("1", AppHost.started(ActivityMain.class).getStringExtra("returnFlag"));

        // The push service's connection is back: the app reports its network.
        PREFS.setLongValByKey("lastreportwifitime", 0);
        broadcast(new Intent(JPushInterface.ACTION_CONNECTION_CHANGE).putExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, true));
        waitPref("the network report", "lastreportwifitime", null);

        // The count is stored per logged-in phone, under "smsnumber_" plus the number, so 7 lands
        // under smsnumber_13900009020.
        ShareTest.push("{\"type\":\"remainingnumber\",\"smsnumber\":7,\"callnumber\":3}");
        waitPref("the SMS count", "smsnumber_13900009020", "7");
        // This push comes as a notification-received broadcast with the JSON in the extra; the
        // value is stored as a string under template_<uuid>_<devicetype>_<nuid>, here ..._14_5
        // holding "21".
        broadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA,
                "{\"type\":\"temperature\"," + at + ",\"devicetype\":\"14\",\"nuid\":5,\"intparam\":21}"));
        waitPref("the temperature", "template_" + gateway.uuid + "_14_5", "21");

        // Something changed in the cloud: the app syncs and has the friend's share.
        String friend = ShareTest.session("13900009021", "pwd-9021");
        // The friend's session shares to the owner; the owner's app only learns of it when the
        // infochanged push makes it sync.
        int share = shareTo(friend, "13900009020");
        ShareTest.push("{\"type\":\"infochanged\"}");
        waitShare(true);
        // The friend takes the share back.
        AppHost.reply(Config.X2_URL_DEL_REQUEST, friend, "shareid", String.valueOf(share), "language", "en_US");
        ShareTest.push("{\"type\":\"shareinvitationdeleted\",\"shareid\":" + share + "}");
        waitShare(false);

        // The doorbell rings: the app asks whether to open the lock and sends the lock's open command through the cloud.
        ShareTest.push("{\"type\":\"doorbellring\"," + at + ",\"devicetype\":\"5\",\"nuid\":9,\"majortype\":\"zWave\","
                + "\"reporttime\":\"" + System.currentTimeMillis() + "\"}");
        // customDialog is read off the application instance, since the push handler shows it there
        // rather than in an activity the test holds.
        final BaseApplication app = BaseApplication.getInstance();
        AppHost.waitFor("the doorbell dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Matching the message as well as isShowing ensures the dialog is the lock
                // question and not some other prompt.
                return app.customDialog != null && app.customDialog.isShowing()
                        && ShareTest.str(R.string.v_toopendoorlock).equals(app.customDialog.getMessageX());
            }
        });
        // Earlier toasts are cleared so the toast compared is the one caused by the OK tap.
        ShadowToast.reset();
        app.customDialog.findViewById(R.id.confrim_btn_ok).performClick();
        assertEquals(ShareTest.str(R.string.t_opt_success), AppHost.nextToast());

        // The gateway goes offline, and comes back.
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 0);
        // The cloud's status is changed before each push, so the app's status matches the cloud
        // whether it takes it from the push or from a sync; the second push carries the later
        // pushtime, 20 after 10, since an older pushtime can be ignored (see the device test).
        ShareTest.push("{\"type\":\"warning\"," + at + ",\"message\":\"remoteoffline\",\"devicetype\":\"0\",\"pushtime\":10}");
        waitStatus(gateway.uuid, 0);
        TestBaseApplication.cloud().setGatewayStatus(gateway.uuid, 1);
        ShareTest.push("{\"type\":\"warning\"," + at + ",\"message\":\"remoteonline\",\"devicetype\":\"0\",\"pushtime\":20}");
        waitStatus(gateway.uuid, 1);
    }

    /**
     * Polls the local share config for owner 13900009020 and friend 13900009021; true waits for it
     * to appear, false for it to vanish.
     */
    private static void waitShare(final boolean there) throws Exception {
        AppHost.waitFor("the friend's share " + there, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return there == (ShareConfigDaoImpl.getInstance().findShareConfigEntityByAccount("13900009020", "13900009021") != null);
            }
        });
    }

    /**
     * Reads the repeater for this uuid under owner 13900009020 and assumes the row exists; a
     * missing row would fail inside the poll rather than time out.
     */
    private static void waitStatus(final String gateway, final int status) throws Exception {
        AppHost.waitFor("gateway status " + status, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway, "13900009020").getStatus() == status;
            }
        });
    }

    @Test
    public void theFriendsAnswersPushedToTheOwnerChangeTheShareList() throws Exception {
        AppHost.register("13900009031", "pwd-9031");
        AppHost.register("13900009032", "pwd-9032");
        AppHost.register("13900009030", "pwd-9030");
        String owner = ShareTest.session("13900009030", "pwd-9030");
        // The share is created before the owner logs in, so the list opens with one row still
        // waiting for the friend's answer.
        final int accepted = shareTo(owner, "13900009031");
        ActivityMain main = ShareTest.login("13900009030", "pwd-9030");
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        main.findViewById(R.id.relativeLayout_shareto).performClick();
        final ShareToFriendListActivity list = AppHost.next(ShareToFriendListActivity.class);
        ShareTest.waitRows(list, 1);
        assertEquals(ShareTest.str(R.string.v_waitconfrim), ShareTest.text(ShareTest.row(list, 0), R.id.list_item_sub_name));

        // The friend accepts on the cloud (response "1") before the push, so the refresh the push
        // triggers reads the accepted state.
        AppHost.reply(Config.X2_URL_RESPONSE_REQUEST, ShareTest.session("13900009031", "pwd-9031"),
                "shareid", String.valueOf(accepted), "response", "1");
        ShareTest.push("{\"type\":\"shareinvitationaccepted\",\"shareid\":" + accepted + "}");
        AppHost.waitFor("the accepted share", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShareTest.str(R.string.v_Accepted).equals(ShareTest.text(ShareTest.row(list, 0), R.id.list_item_sub_name));
            }
        });

        // This share is made after the list is open, so it appears only after the infochanged push
        // makes the app sync, giving two rows.
        int rejected = shareTo(owner, "13900009032");
        ShareTest.push("{\"type\":\"infochanged\"}");
        ShareTest.waitRows(list, 2);
        // Response "0" rejects; the push that follows shows the rejection toast and the row leaves
        // the list, back to one.
        AppHost.reply(Config.X2_URL_RESPONSE_REQUEST, ShareTest.session("13900009032", "pwd-9032"),
                "shareid", String.valueOf(rejected), "response", "0");
        ShadowToast.reset();
        ShareTest.push("{\"type\":\"shareinvitationrejected\",\"shareid\":" + rejected + "}");
        assertEquals(ShareTest.str(R.string.v_rejectbyother), AppHost.nextToast());
        ShareTest.waitRows(list, 1);
    }

    @Test
    public void aRepeatedPushWaitsItsTurnAndIsNotDropped() throws Exception {
        AppHost.register("13900009040", "pwd-9040");
        ShareTest.login("13900009040", "pwd-9040");
        // Two pushes of the same type in turn: the second, like the first, must be delayed and
        // then applied, not discarded.
        for (int sms = 1; sms <= 2; sms++) {
            ShareTest.push("{\"type\":\"remainingnumber\",\"smsnumber\":" + sms + "}");
            // A push like one handled within the last 800 ms (or the first of its kind) waits 800 ms.
            AppHost.idle(0);
            // Half a second is less than the 800 ms delay, so the stored count still holds the
            // previous value: 0 after the first push, 1 after the second; waitPref then waits for
            // the delay to pass.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            assertEquals(sms - 1, PREFS.getIntValByKey("smsnumber_13900009040", 0));
            waitPref("SMS count " + sms, "smsnumber_13900009040", String.valueOf(sms));
        }
    }

    @Test
    public void deviceStatusBatteryAndAlarmPushesChangeTheDeviceAndStaleAlarmsAreIgnored() throws Exception {
        // loginSeeded uses this gateway id, and waitDevice looks up 13900009045's rows, so both
        // must match the seeded account.
        String gateway = "gw-13900009045";
        DeviceSteps.loginSeeded("13900009045", new JSONArray().put(HomeSteps.device("sw-9045", "Switch", "zWave", "8", 4))
                .put(HomeSteps.device("door-9045", "Door", "zWave", "4", 6)));
        String at = "\"deviceid\":\"" + gateway + "\",\"majortype\":\"zWave\"";
        // The devices report to the cloud; the app hears of it and syncs.
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900009045", gateway, 4, 0);
        TestBaseApplication.cloud().reportDeviceStatus("86", "13900009045", gateway, 6, 0);
        ShareTest.push("{\"type\":\"infochanged\"}");
        waitDevice(gateway, "8", 4, null);

        // The statuses field is stored as given, so the row's getStatuses reads back "[1,0]".
        ShareTest.push("{\"type\":\"devicestatus\"," + at + ",\"devicetype\":\"8\",\"nuid\":4,\"statuses\":\"[1,0]\",\"pushtime\":100}");
        waitDevice(gateway, "8", 4, "statuses [1,0]");
        // The door-open alarm with pushtime 50 sets the stored status to 255, and 50 becomes the
        // time later alarms are compared with.
        ShareTest.push("{\"type\":\"warning\"," + at + ",\"devicetype\":\"4\",\"nuid\":6,\"message\":\"dooropen\",\"pushtime\":50}");
        waitDevice(gateway, "4", 6, "status 255");
        // An alarm older than the last one handled changes nothing.
        ShareTest.push("{\"type\":\"warning\"," + at + ",\"devicetype\":\"4\",\"nuid\":6,\"message\":\"tampleralarm\",\"pushtime\":40}");
        // The battery push follows the stale tamper alarm (pushtime 40 < 50); status is checked
        // again only after the battery change shows, and must still be 255.
        ShareTest.push("{\"type\":\"battery\"," + at + ",\"devicetype\":\"4\",\"nuid\":6,\"battery\":15}");
        waitDevice(gateway, "4", 6, "battery 15");
        waitDevice(gateway, "4", 6, "status 255");
    }

    @Test
    public void theDoorbellOpensTheLockWithTheGatewaysStoredRemotePassword() throws Exception {
        AppHost.register("13900009046", "pwd");
        Gateway gateway = GatewayHost.bindGateway("13900009046");
        GatewayHost.logIn("13900009046");
        // Both sides hold the same password: the cloud the encrypted form, the local repeater row
        // the plain one, which the lock command uses.
        TestBaseApplication.cloud().remotePassword(gateway.uuid, EncryptPassword.encrypt("secret"));
        Repeater stored = RepearterDaoImpl.getInstance().findRepeaterByUUid(gateway.uuid, "13900009046");
        stored.setRemotePwd("secret");
        RepearterDaoImpl.getInstance().updateRepeater(stored);

        ShareTest.push("{\"type\":\"doorbellring\",\"deviceid\":\"" + gateway.uuid + "\",\"devicetype\":\"5\",\"nuid\":9,"
                + "\"majortype\":\"zWave\",\"reporttime\":\"" + System.currentTimeMillis() + "\"}");
        final BaseApplication app = BaseApplication.getInstance();
        AppHost.waitFor("the doorbell dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return app.customDialog != null && app.customDialog.isShowing();
            }
        });
        ShadowToast.reset();
        app.customDialog.findViewById(R.id.confrim_btn_ok).performClick();
        assertEquals(ShareTest.str(R.string.t_opt_success), AppHost.nextToast());
    }

    @Test
    public void aTamperAlarmForADeviceWithNoStoredStatusIsStoredAsTamper() throws Exception {
        AppHost.register("13900009047", "pwd-9047");
        ShareTest.login("13900009047", "pwd-9047");
        // No status row exists for type 2, nuid 3 before this tamper alarm, so the handler has to
        // create one.
        ShareTest.push("{\"type\":\"warning\",\"deviceid\":\"gw-13900009047\",\"majortype\":\"zWave\",\"devicetype\":\"2\","
                + "\"nuid\":3,\"message\":\"tampleralarm\",\"pushtime\":10}");
        AppHost.waitFor("the device's new status", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // findAppStatusById is tested with isEmpty, an empty result counting as no row
                // yet.
                return !AppliancestatusDaoImpl.getInstance().findAppStatusById("13900009047", "gw-13900009047", "2", 3).isEmpty();
            }
        });
        // 251 is the stored status for a tamper alarm on a device with no earlier row.
        assertEquals(251, AppliancestatusDaoImpl.getInstance().findAppStatusById("13900009047", "gw-13900009047", "2", 3).getStatus());
    }

    /** Waits until the device's stored status shows this ("status n", "battery n", "statuses s"; null: any row). */
    private static void waitDevice(final String gateway, final String type, final int nuid, final String shows) throws Exception {
        // The description lands in AppHost.waitFor's failure text, so a timeout names the device
        // and the awaited state.
        AppHost.waitFor("device " + type + "/" + nuid + " " + shows, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Appliancestatus s = AppliancestatusDaoImpl.getInstance().findAppStatusById("13900009045", gateway, type, nuid);
                // shows is compared with each of three built strings, e.g. "status 255" matches a
                // row whose getStatus is 255; null accepts any non-empty row.
                return s != null && !s.isEmpty() && (shows == null || shows.equals("status " + s.getStatus())
                        || shows.equals("battery " + s.getBattery()) || shows.equals("statuses " + s.getStatuses()));
            }
        });
    }

    /** Shares the owner's account to the phone over the cloud's HTTP call and returns the share's id. */
    private static int shareTo(String owner, String phone) throws Exception {
        // Sends country code 86, type "1" and the target phone with the owner's session, and reads
        // shareid from the JSON reply.
        return AppHost.reply(Config.X2_URL_SET_SHARE_REQUEST, owner, "countrycode", "86", "phonenumber", phone,
                "language", "en_US", "type", "1").getInt("shareid");
    }

    private static void broadcast(Intent intent) {
        // setPackage limits delivery to this app's own receivers; idle(0) then runs the queued
        // main-looper work so the receiver has run before returning.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        AppHost.idle(0);
    }

    /** Waits until the preference holds this value (or, for null, any stored time). */
    private static void waitPref(String what, final String key, final String value) throws Exception {
        AppHost.waitFor(what, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Keys starting with template_ are read as strings and others as ints with default
                // -1, so an absent int key shows "-1" and does not match an awaited "0"; e.g. "7"
                // matches a stored int 7.
                return value == null ? PREFS.getLongValByKey(key, 0) > 0
                        : value.equals(String.valueOf(key.startsWith("template_")
                                ? PREFS.getStringValByKey(key, "") : PREFS.getIntValByKey(key, -1)));
            }
        });
    }
}
