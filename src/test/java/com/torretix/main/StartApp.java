package com.torretix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start in its host: Robolectric launches the manifest's launcher, follows the screens it
 * opens by itself and prints each one with the texts it shows. Run by the README's start command;
 * the name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        GatewayHost.onGatewayWifi();
        Activity screen = AppHost.launch();
        for (int i = 0; i < 5 && screen != null; i++) {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            System.out.println("shows:  " + texts(screen.getWindow().getDecorView(), new StringBuilder()));
            AppHost.idle(5);
            if (screen instanceof com.torretix.main.ui.GuideActivity) {
                // the first run's guide: turn to its last page and tap its start button
                ViewPager pages = (ViewPager) screen.findViewById(R.id.guidePages);
                pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
                System.out.println("last guide page shows: " + texts(pages, new StringBuilder()));
                screen.findViewById(R.id.step_letus_go).performClick();
            }
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            screen = next == null ? null : Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
