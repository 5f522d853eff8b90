/*
 * Drives the country-code picker under Robolectric. One test opens the picker from the login
 * screen, jumps to a letter through the side bar, taps that row, and waits until login shows the
 * picked code and name. The other tests walk the adapter's rows, query its section lookup, and
 * read the initials the character parser yields. Each test builds its own activities, so no state
 * passes between them.
 */
package com.torretix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torretix.main.adapter.ContactSortAdapter;
import com.torretix.main.pojo.BaseVo;
import com.torretix.main.ui.ChoiceCountryCodeActivity;
import com.torretix.main.ui.LoginActivity;
import com.torretix.main.view.CharacterParser;
import com.torretix.main.view.SideBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** The country picker: from Login's country code through the sorted, lettered list back to Login. */
@RunWith(RobolectricTestRunner.class)
public class CountryCodeTest {

    @Test
    public void pickedCountryIsShownOnLogin() throws Exception {
        final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.textview_countrycode).performClick();
        ChoiceCountryCodeActivity picker = AppHost.follow(ChoiceCountryCodeActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.ibu_main_contacts_lv);

        // Touching J makes the side bar scroll the list so that J's first row sits at the top. The
        // idle lets that scroll settle before the first visible position is read.
        touchLetter(picker, "J");
        AppHost.idle(1);
        int japan = list.getFirstVisiblePosition();
        assertEquals("Japan", ((BaseVo) list.getItemAtPosition(japan)).getKeyText());

        // After the jump, the Japan row is the first child on screen, hence getChildAt(0). The
        // picker finishes at once, but login's text changes later, so it is polled.
        list.performItemClick(list.getChildAt(0), japan, japan);
        assertTrue(picker.isFinishing());
        AppHost.waitFor("the code on Login", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "+81".equals(AppHost.text(login, R.id.textview_countrycode));
            }
        });
        assertEquals("Japan", AppHost.text(login, R.id.textview_countryname));
    }

    @Test
    public void rowsAreInLetterOrderWithOneHeaderPerLetter() {
        ChoiceCountryCodeActivity picker = Robolectric.setupActivity(ChoiceCountryCodeActivity.class);
        ListView list = (ListView) picker.findViewById(R.id.ibu_main_contacts_lv);
        ContactSortAdapter adapter = (ContactSortAdapter) list.getAdapter();
        String before = "";
        for (int i = 0; i < adapter.getCount(); i++) {
            String letter = adapter.getItem(i).getSortLetters();
            // The sort letter must be the upper-cased first character of the name, e.g. "Japan"
            // gives "J".
            assertEquals(adapter.getItem(i).getKeyText().substring(0, 1).toUpperCase(), letter);
            // Order is non-decreasing: equal letters may follow each other, but a smaller one may
            // not.
            assertTrue(letter + " after " + before, letter.compareTo(before) >= 0);
            // A null convertView makes the adapter build a fresh row each time, so no visibility
            // from an earlier row carries over.
            TextView header = (TextView) adapter.getView(i, null, list).findViewById(R.id.catalog);
            // A row starts a section when its letter differs from the previous row's. Rows A, A, B
            // expect VISIBLE, GONE, VISIBLE, and a shown header must read its letter.
            boolean first = !letter.equals(before);
            assertEquals("header of row " + i, first ? View.VISIBLE : View.GONE, header.getVisibility());
            if (first) {
                assertEquals(letter, header.getText().toString());
            }
            before = letter;
        }
    }

    @Test
    public void letterWithoutCountryGivesNoPosition() {
        ChoiceCountryCodeActivity picker = Robolectric.setupActivity(ChoiceCountryCodeActivity.class);
        ContactSortAdapter adapter = (ContactSortAdapter) ((ListView) picker.findViewById(R.id.ibu_main_contacts_lv)).getAdapter();
        // No country starts with Q, so the lookup gives -1 rather than a nearby row. For S it
        // gives a row whose letter is S.
        assertEquals(-1, adapter.getPositionForSection('Q'));
        assertEquals("S", adapter.getItem(adapter.getPositionForSection('S')).getSortLetters());
    }

    @Test
    public void chineseNameGivesItsPinyinInitial() {
        CharacterParser parser = CharacterParser.getInstance();
        // getSelling yields lower-case pinyin whose first character is the initial, while Latin
        // text comes back unchanged.
        assertEquals('z', parser.getSelling("中国").charAt(0));
        assertEquals('x', parser.getSelling("香港").charAt(0));
        assertEquals('a', parser.getSelling("澳门").charAt(0));
        assertEquals("Japan", parser.getSelling("Japan"));
    }

    /** Touches the picker's side bar at the given letter. */
    private static void touchLetter(ChoiceCountryCodeActivity picker, String letter) {
        SideBar bar = (SideBar) picker.findViewById(R.id.sidrbar);
        // The bar is split into 27 equal slots, A to Z then '#'. y is the middle of the slot: for
        // J, index 9 on a 540-pixel bar gives 540 * 9.5 / 27 = 190. Down and up at the same point
        // make a tap there.
        int index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter);
        float y = bar.getHeight() * (index + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, y, 0));
    }
}
