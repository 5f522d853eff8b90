package com.torretix.main.ui;

import com.torretix.main.util.Config;

import java.util.Random;

/**
 * The housekeeping mall: the web page screen of LockUserListActivity (title, cookies, video,
 * back bridge), on the mall address for the platform given in the int extra "platform".
 */
public class MallCenterActivity extends LockUserListActivity {

    @Override
    protected String pageUrl() {
        // "nn" keeps every open from being answered by a URL-keyed cache.
        return Config.URL_MALL_CENTER + "&platform=" + getIntent().getIntExtra("platform", Config.PLATFORM_FLAG)
                + "&nn=" + new Random().nextInt();
    }
}
