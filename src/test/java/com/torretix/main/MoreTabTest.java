package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;

import com.torretix.main.ui.AboutmeActivity;
import com.torretix.main.ui.ActivityMain;
import com.torretix.main.ui.EditShareEntityNameActivity;
import com.torretix.main.ui.FAQActivity;
import com.torretix.main.ui.ModifyPwddActivity;
import com.torretix.main.ui.NotificationSetActivityN;
import com.torretix.main.ui.RepeaterListActivity;
import com.torretix.main.ui.ShareFromFriendListActivity;
import com.torretix.main.ui.ShareToFriendListActivity;
import com.torretix.main.ui.UserGuideActivity;
import com.torretix.main.util.Config;
import com.torretix.main.util.SharedPreferencesUtils;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** The More tab (user centre): its rows, its pages (FAQ, guide, about) and its arm buttons. */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    @Test
    public void rowsOpenTheirScreensAndTheFaqGuideAndAboutPagesShowTheirContent() throws Exception {
        AppHost.register("13900006030", "pwd-13900006030");
        // HomeSteps.logIn waits out the home tab's late re-selection, so the More tap that follows
        // is not undone.
        View more = moreTab(HomeSteps.logIn("13900006030"));

        // The account row opens the name editor with isEditLoginner 1; 0 here would mean the extra
        // was missing.
        assertEquals(1, tap(more, R.id.relativeLayout_account, EditShareEntityNameActivity.class).getIntExtra("isEditLoginner", 0));
        tap(more, R.id.relativeLayout_editpwd, ModifyPwddActivity.class);
        tap(more, R.id.relativeLayout_iremote, RepeaterListActivity.class);
        tap(more, R.id.relativeLayout_shareto, ShareToFriendListActivity.class);
        tap(more, R.id.relativeLayout_sharefrom, ShareFromFriendListActivity.class);
        more.findViewById(R.id.relativeLayout_setting).performClick();
        // Under this Config.PLATFORM_FLAG the setting row starts no screen.
        assertNull("no mall on platform " + Config.PLATFORM_FLAG, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        more.findViewById(R.id.relativeLayout_question).performClick();
        // assertPage checks both the loaded file URL and that the asset file really exists.
        assertPage(AppHost.next(FAQActivity.class), R.id.faq_wv, "faq_en.html");
        more.findViewById(R.id.relativeLayout_guide).performClick();
        assertPage(AppHost.next(UserGuideActivity.class), R.id.userGuide_wv, "guide_en.html");

        more.findViewById(R.id.relativeLayout_aboutus).performClick();
        AboutmeActivity about = AppHost.next(AboutmeActivity.class);
        assertEquals("Version 1.0", AppHost.text(about, R.id.textview_version));
        // Earlier toasts are cleared so that the toast read next comes from the version check.
        ShadowToast.reset();
        about.findViewById(R.id.textview_check_version).performClick();
        assertEquals(str(R.string.t_cannotgetversionmsg), AppHost.toast());
    }

    @Test
    public void armButtonsSetTheArmStatusUnlessASensorIsNotReady() throws Exception {
        String phone = "13900006031";
        // The door sensor has nuid 5, the same number that reportDeviceStatus uses below to change
        // its state.
        HomeSteps.seed(phone, "gw-6031", new JSONArray().put(HomeSteps.device("door-6031", "Front door", "zWave", "4", 5)), new JSONArray());
        View more = moreTab(HomeSteps.logIn(phone));

        // Time-slot arming shows the three reminder rows, and they stay once the cloud confirms it.
        arm(more, R.id.textview_timearea);
        // Time-slot arming stores 2; warn_off stores 0 and warn_on 1, per the asserts below.
        assertArmStatus(phone, 2);
        assertEquals(View.VISIBLE, more.findViewById(R.id.relativeLayout_sms).getVisibility());
        // The sms, mobile and push rows open the notification settings with types 2, 3 and 4.
        assertEquals(2, tap(more, R.id.relativeLayout_sms, NotificationSetActivityN.class).getIntExtra("notificationtype", 0));
        assertEquals(3, tap(more, R.id.relativeLayout_mobile, NotificationSetActivityN.class).getIntExtra("notificationtype", 0));
        assertEquals(4, tap(more, R.id.relativeLayout_push, NotificationSetActivityN.class).getIntExtra("notificationtype", 0));
        arm(more, R.id.textview_warn_off);
        assertArmStatus(phone, 0);
        // After disarming, the reminder rows are hidden again.
        assertEquals(View.GONE, more.findViewById(R.id.relativeLayout_sms).getVisibility());

        // With nuid 5 reported as 1, warn_on leaves the status at 0; once it is reported as 0, the
        // same button sets 1.
        TestBaseApplication.cloud().reportDeviceStatus("86", phone, "gw-6031", 5, 1);
        arm(more, R.id.textview_warn_on);
        assertArmStatus(phone, 0);
        TestBaseApplication.cloud().reportDeviceStatus("86", phone, "gw-6031", 5, 0);
        arm(more, R.id.textview_warn_on);
        assertArmStatus(phone, 1);
    }

    @Test
    public void anArmButtonThatTheCloudRefusesSaysSoAndIsNotShownAsTheMode() throws Exception {
        String phone = "13900006033";
        HomeSteps.seed(phone, "gw-6033", new JSONArray().put(HomeSteps.device("door-6033", "Front door", "zWave", "4", 5)), new JSONArray());
        View more = moreTab(HomeSteps.logIn(phone));
        // The sensor is reported as 1 so that the cloud refuses the arm request.
        TestBaseApplication.cloud().reportDeviceStatus("86", phone, "gw-6033", 5, 1);
        ShadowToast.reset();
        arm(more, R.id.textview_warn_on);
        assertEquals(str(R.string.t_setting_fail), AppHost.toast());
        // The refused button keeps the plain item_color text, so it is not shown as the mode.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getColor(R.color.item_color),
                ((android.widget.TextView) more.findViewById(R.id.textview_warn_on)).getCurrentTextColor());
    }

    @Test
    public void checkVersionOffersOnlyANewerVersionThatTheSyncAnnounced() throws Exception {
        String phone = "13900006032";
        AppHost.register(phone, "pwd-" + phone);
        String apk = TestBaseApplication.cloud().url() + "/app/torretix.apk";
        // The finally block restores version 1.0 with no URL, so later tests get no update offer.
        try {
            TestBaseApplication.cloud().setAppVersion("1.0", 1, "", apk);
            ActivityMain main = HomeSteps.logIn(phone);
            ShadowToast.reset();
            about(main).findViewById(R.id.textview_check_version).performClick();
            // The announced 1.0 is the app's own version (the about page shows "Version 1.0"), so
            // nothing is offered.
            assertEquals("This is the latest version", AppHost.toast());

            TestBaseApplication.cloud().setAppVersion("2.0", 2, "Faster start", apk);
            // A new login syncs again, which brings 2.0; the offer appears after the login and
            // again from the version check.
            main = AppHost.logIn(AppHost.loginScreen(), phone, "pwd-" + phone);
            laterOn(offer());
            about(main).findViewById(R.id.textview_check_version).performClick();
            laterOn(offer());
        } finally {
            TestBaseApplication.cloud().setAppVersion("1.0", 1, "", "");
        }
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "zh-rCN")
    public void faqAndGuideShowTheirChinesePagesInChinese() throws Exception {
        // The zh-rCN qualifier selects the _cn assets in place of the _en ones.
        assertPage(Robolectric.setupActivity(FAQActivity.class), R.id.faq_wv, "faq_cn.html");
        assertPage(Robolectric.setupActivity(UserGuideActivity.class), R.id.userGuide_wv, "guide_cn.html");
    }

    /** Waits for the update offer and checks that it names the new version and what is new in it. */
    private static AlertDialog offer() throws Exception {
        final AlertDialog[] box = new AlertDialog[1];
        AppHost.waitFor("the update offer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                box[0] = ShadowAlertDialog.getLatestAlertDialog();
                // The latest dialog may be an older one, so it counts only while it is showing.
                return box[0] != null && box[0].isShowing();
            }
        });
        // The title is t_down_newapk followed by " 2.0", and the message is the release note.
        assertEquals(str(R.string.t_down_newapk) + " 2.0", String.valueOf(shadowOf(box[0]).getTitle()));
        assertEquals("Faster start", String.valueOf(shadowOf(box[0]).getMessage()));
        return box[0];
    }

    private static void laterOn(AlertDialog offer) {
        // Pressing the negative button declines the offer.
        offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle(0);
    }

    private static AboutmeActivity about(ActivityMain main) throws Exception {
        moreTab(main).findViewById(R.id.relativeLayout_aboutus).performClick();
        return AppHost.next(AboutmeActivity.class);
    }

    /** Taps the bottom bar's More button and returns the tab's view. */
    static View moreTab(ActivityMain main) {
        main.findViewById(R.id.layout_bottom_more).performClick();
        AppHost.idle(1);
        // The More tab is the fragment tagged "4".
        return main.getSupportFragmentManager().findFragmentByTag("4").getView();
    }

    private static android.content.Intent tap(View more, int row, Class<? extends Activity> screen) throws Exception {
        more.findViewById(row).performClick();
        return AppHost.started(screen);
    }

    private static void assertPage(Activity page, int web, String asset) throws Exception {
        String url = shadowOf((WebView) page.findViewById(web)).getLastLoadedUrl();
        assertEquals("file:///android_asset/" + asset, url);
        // Opening and closing the asset fails the test if the page file is missing from the
        // assets.
        page.getAssets().open(asset).close();
    }

    /** Taps an arm button and waits until the app has the cloud's answer (its progress dialog closes). */
    static void arm(View more, int button) throws Exception {
        more.findViewById(button).performClick();
        answered();
    }

    private static void answered() throws Exception {
        AppHost.waitFor("the answer", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The wait ends once the latest dialog exists and is no longer showing.
                Dialog progress = ShadowDialog.getLatestDialog();
                return progress != null && !progress.isShowing();
            }
        });
    }

    /** Checks the arm status that the app stored and that the cloud gives at the next login. */
    private static void assertArmStatus(String phone, int status) throws Exception {
        // The default -1 tells a missing key apart from status 0.
        assertEquals(status, SharedPreferencesUtils.getInstance().getIntValByKey("armstatus", -1));
        // A login call with no cookie returns the arm status the cloud keeps now.
        assertEquals(status, AppHost.reply(Config.X2_URL_PHONE_LOGIN_IN, null, "phonenumber", phone, "countrycode", "86",
                "password", "pwd-" + phone, "language", "en_US").getInt("armstatus"));
    }

    private static String str(int id) {
        // Looks up a string in the app's resources so the asserts compare against the current
        // locale's text.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
