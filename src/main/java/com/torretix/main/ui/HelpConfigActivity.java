package com.torretix.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;

/**
 * Static help for putting the gateway into configuration mode (text and picture in the layout).
 * Started from SmarkConfigNewActivity's help button.
 */
public class HelpConfigActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_config);
        BaseApplication.getInstance().addActivity(this);

        findViewById(R.id.image_fragment_top_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        ((TextView) findViewById(R.id.textview_fragment_top_name)).setText(getString(R.string.v_confighelp));
    }
}
