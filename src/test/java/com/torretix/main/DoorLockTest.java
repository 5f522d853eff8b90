/*
 * Drives three door-lock screens after registering an account, binding a gateway and logging in;
 * each screen is built straight from an intent carrying a device id and user slot 3 instead of
 * being reached by navigation. The SMS test reads each outcome from the toast that one send tap
 * produces. The web-page test takes the URL the page loaded and fetches it over HTTP with the
 * cookie the app set, checking what the server returns.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.torretix.main.ui.AddOrEditDoorLockUserActivity;
import com.torretix.main.ui.ChoiceContactsActivity;
import com.torretix.main.ui.LockUserListActivity;
import com.torretix.main.ui.SendSmsToFriendActivity;
import com.torretix.main.util.Config;

import standin.gateway.Gateway;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/** The door-lock pages, each started directly with its lock: password by SMS, lock users, the lock-user web page. */
@RunWith(RobolectricTestRunner.class)
public class DoorLockTest {

    @Test
    public void thePasswordGoesToAFriendBySmsUntilTheAccountHasNoneLeft() throws Exception {
        AppHost.register("13900009060", "pwd");
        Gateway gateway = GatewayHost.bindGateway("13900009060");
        GatewayHost.logIn("13900009060");
        // Built for the bound gateway's uuid, so these sends are for a lock the account owns.
        SendSmsToFriendActivity sms = lockScreen(SendSmsToFriendActivity.class, gateway.uuid);
        // An empty number and a two-digit number are each refused with their own prompt.
        assertEquals(ShareTest.str(R.string.t_inputphonenum), send(sms, ""));
        assertEquals(ShareTest.str(R.string.t_inputcorrectphonenum), send(sms, "12"));
        // The number can come from the contacts.
        sms.findViewById(R.id.choice_fromcontacts_btn).performClick();
        Intent pick = shadowOf(sms).getNextStartedActivityForResult().intent;
        assertEquals(ChoiceContactsActivity.class.getName(), pick.getComponent().getClassName());
        // Answers the contacts picker with RESULT_OK and the number in the "value" extra; the send
        // below reads the phone field back, so it proves the result filled that field.
        shadowOf(sms).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("value", "13900009098"));
        assertEquals(ShareTest.str(R.string.t_opt_success), send(sms, AppHost.text(sms, R.id.editview_phonenumber)));
        assertEquals(ShareTest.str(R.string.t_opt_success), send(sms, "13900009097"));
        // Repeating 13900009097 gets the 30512 error message instead of success; a device id the
        // account has no gateway for ("gw-other") gets the 30311 one.
        assertEquals(ShareTest.str(R.string.v_error_code_30512), send(sms, "13900009097"));
        assertEquals(ShareTest.str(R.string.v_error_code_30311), send(lockScreen(SendSmsToFriendActivity.class, "gw-other"), "13900009097"));
    }

    @Test
    public void aLockUserIsAuthorisedAndItsWebPageOpensWithTheSession() throws Exception {
        // The friend's account is registered first, so the invite names an existing user.
        AppHost.register("13900009071", "pwd-9071");
        AppHost.register("13900009070", "pwd");
        Gateway gateway = GatewayHost.bindGateway("13900009070");
        GatewayHost.logIn("13900009070");
        AddOrEditDoorLockUserActivity user = lockScreen(AddOrEditDoorLockUserActivity.class, gateway.uuid);
        AppHost.type(user, R.id.editview_phonenumber, "13900009071");
        // Clearing the recorded toasts makes nextToast answer with this tap's toast only.
        ShadowToast.reset();
        user.findViewById(R.id.add_sharetofriend_btn).performClick();
        assertEquals(ShareTest.str(R.string.t_invitedsuccforconfirm), AppHost.nextToast());

        LockUserListActivity page = lockScreen(LockUserListActivity.class, gateway.uuid);
        String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        // The URL must carry the device id, slot 3 from lockScreen and an nn parameter whose value
        // the test leaves open.
        assertTrue(url, url.startsWith(Config.URL_LOCKUSER_MANAGER_URL + "&deviceid=" + gateway.uuid + "&nuid=3&nn="));
        String cookie = CookieManager.getInstance().getCookie(url);
        assertTrue(cookie, cookie.contains("Usertoken=" + AppHost.sessionToken()));
        // What the web view gets there, with that cookie.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The web view's cookie is copied onto the request by hand so the server sees the same
        // session.
        c.setRequestProperty("Cookie", cookie);
        InputStream in = c.getInputStream();
        // The "\\A" delimiter matches only at the start of input, so next() returns the whole body
        // as one token.
        String html = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        assertTrue(html, html.contains("Lock " + gateway.uuid + "/3") && html.contains("13900009070"));
    }

    private static <T extends Activity> T lockScreen(Class<T> type, String deviceid) {
        return Robolectric.buildActivity(type, new Intent().putExtra("deviceid", deviceid).putExtra("nuid", 3)).setup().get();
    }

    /** Types the number, taps send and returns the toast that answers. */
    private static String send(SendSmsToFriendActivity sms, String phone) throws Exception {
        AppHost.type(sms, R.id.editview_phonenumber, phone);
        ShadowToast.reset();
        sms.findViewById(R.id.sendsms_tofriend_btn).performClick();
        return AppHost.nextToast();
    }
}
