/*
 * Builds in code the header row that KstPullToRefreshView shows above its list: one frame where
 * the arrow and the progress bar share the same spot, beside a column holding the hint and the
 * last refresh time. The constructor builds the views, measures the header once for
 * getHeaderHeight and then puts it in STATE_NORMAL. setState swaps arrow and spinner and changes
 * the hint. setRefreshTime fills in and shows the time line after a refresh ends.
 */
package com.torretix.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.kstTool.KstViewUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Pull-down header of {@link KstPullToRefreshView}: arrow or progress bar, a hint and the last
 * refresh time. Built in code like {@link KstListViewFooter}.
 */
public class KstListViewHeader extends LinearLayout {

    public final static int STATE_NORMAL = 0;//下拉刷新
    public final static int STATE_READY = 1;//松开刷新
    public final static int STATE_REFRESHING = 2;//正在刷新

    private ImageView arrowImageView;//箭头
    private ProgressBar headerProgressBar;//头部进度条
    private TextView tipsTextView;//提示文本
    private TextView headerTimeView;//刷新时间
    /**
     * Measured once in initView; later text changes do not update it.
     */
    private int headerHeight;//头部高度

    public KstListViewHeader(Context context) {
        super(context);
        initView(context);
        // Must follow initView, since setState uses the views that initView creates.
        setState(STATE_NORMAL);
    }

    private void initView(Context context) {
        LinearLayout headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.HORIZONTAL);
        headerView.setGravity(Gravity.CENTER);

        KstViewUtil xKstViewUtil = new KstViewUtil();
        // Sizes go through KstViewUtil.scale, so the minimum height and the later paddings and
        // margins follow its scaling, not raw pixels.
        headerView.setMinimumHeight(xKstViewUtil.scale(context, 100));
        xKstViewUtil.setPadding(headerView, 0, 10, 0, 10);

        FrameLayout iconLayout = new FrameLayout(context);
        arrowImageView = new ImageView(context);
        arrowImageView.setImageResource(R.drawable.xlistview_arrow);
        // The spinner stays GONE until setState(STATE_REFRESHING) shows it in place of the arrow.
        headerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
        headerProgressBar.setVisibility(View.GONE);
        // Both icons get the same size and centred gravity in one FrameLayout, so the arrow and
        // the spinner occupy the same spot.
        FrameLayout.LayoutParams iconParams = new FrameLayout.LayoutParams(xKstViewUtil.scale(context, 50),
                xKstViewUtil.scale(context, 50), Gravity.CENTER);
        iconLayout.addView(arrowImageView, iconParams);
        // The copy constructor gives the progress bar its own params object with the same size and
        // gravity.
        iconLayout.addView(headerProgressBar, new FrameLayout.LayoutParams(iconParams));
        LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParamsWW.gravity = Gravity.CENTER;
        layoutParamsWW.rightMargin = xKstViewUtil.scale(context, 10);
        headerView.addView(iconLayout, layoutParamsWW);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        tipsTextView = new TextView(context);
        tipsTextView.setTextColor(Color.rgb(107, 107, 107));
        xKstViewUtil.setTextSize(tipsTextView, 30);
        headerTimeView = new TextView(context);
        headerTimeView.setTextColor(Color.rgb(107, 107, 107));
        xKstViewUtil.setTextSize(headerTimeView, 24);
        // Stays invisible until the first setRefreshTime call.
        headerTimeView.setVisibility(View.INVISIBLE);
        textLayout.addView(tipsTextView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        textLayout.addView(headerTimeView, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        headerView.addView(textLayout, new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The inner row spans the full width, and its own gravity centres the icon and text in it.
        addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The time line is INVISIBLE, not GONE, so this height already includes it.
        xKstViewUtil.measureView(this);
        headerHeight = getMeasuredHeight();
    }

    /**
     * Only STATE_REFRESHING and STATE_READY are tested; any other value is drawn like
     * STATE_NORMAL, with the arrow pointing down.
     */
    public void setState(int state) {
        if (state == STATE_REFRESHING) {
            arrowImageView.setVisibility(View.GONE);
            headerProgressBar.setVisibility(View.VISIBLE);
            tipsTextView.setText(getResources().getString(R.string.v_now_refreshing));
        } else {
            arrowImageView.setVisibility(View.VISIBLE);
            headerProgressBar.setVisibility(View.GONE);
            // The arrow points down while pulling and up once releasing would refresh.
            arrowImageView.setRotation(state == STATE_READY ? 180 : 0);
            tipsTextView.setText(getResources().getString(
                    state == STATE_READY ? R.string.v_outpull_refresh : R.string.v_pulldown_refresh));
        }
    }

    /**
     * Shows "now" as the last refresh time.
     */
    void setRefreshTime() {
        // A new formatter on each call, using the device's default locale.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        // The resource text is joined directly to the time; the code adds no separator.
        headerTimeView.setText(getResources().getString(R.string.v_last_refresh_time) + time);
        // Once shown, the time line stays visible for later refreshes.
        headerTimeView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置头部进度条样式
     * @param indeterminateDrawable
     */
    public void setHeaderProgressBarDrawable(Drawable indeterminateDrawable) {
        // Replaces the spinner's animation drawable; this affects only the refreshing state, where
        // the bar is visible.
        headerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
    }

    /**
     * 获取头部高度
     * @return
     */
    public int getHeaderHeight() {
        // Includes the invisible time line, since the header was measured with it in place.
        return headerHeight;
    }
}
