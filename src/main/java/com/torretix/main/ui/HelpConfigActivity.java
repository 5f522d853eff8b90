package com.torretix.main.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torretix.main.BaseApplication;
import com.torretix.main.R;
import com.torretix.main.annotation.AnnotationParser;
import com.torretix.main.annotation.ViewComponent;

/**
 * Static help for putting the gateway into configuration mode. Started from
 * SmarkConfigNewActivity's help button.
 */
public class HelpConfigActivity extends BaseActivity {

    @ViewComponent(id = R.id.help_config_text)
    private TextView help_config_text;
    @ViewComponent(id = R.id.help_config_img)
    private ImageView help_config_img;

    private TextView image_fragment_top_back;
    private TextView textview_fragment_top_name;
    private TextView textview_fragment_right_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.help_config, null);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(view);
        AnnotationParser.getInstance().initAllComponent(this);
        BaseApplication.getInstance().addActivity(this);

        image_fragment_top_back = (TextView) view.findViewById(R.id.image_fragment_top_back);
        textview_fragment_top_name = (TextView) view.findViewById(R.id.textview_fragment_top_name);
        textview_fragment_right_name = (TextView) view.findViewById(R.id.textview_fragment_right_name);

        image_fragment_top_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.text_slide_in_right, R.anim.text_slide_out_left);
            }
        });
        textview_fragment_top_name.setText(getString(R.string.v_confighelp));
        textview_fragment_right_name.setVisibility(View.INVISIBLE);

        help_config_text.setText(getString(R.string.v_confighelp_tip));
        help_config_img.setImageResource(R.drawable.configure_iremote_1);
    }
}
