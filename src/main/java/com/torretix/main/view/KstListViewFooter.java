/*
 * Provides a list footer that switches between ready, loading, no-more and empty states, with a
 * progress spinner and a status text inside an inner horizontal row. initView builds that row once
 * and measures the whole footer, storing its height. setState then toggles visibility and text,
 * while hide, show and setVisiableHeight resize the inner row through its layout height. The
 * one-argument constructor skips setState, so the state stays -1 and the text empty until a caller
 * sets one.
 */
package com.torretix.main.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.kstTool.KstViewUtil;

public class KstListViewFooter extends LinearLayout {

	public final static int STATE_READY = 1;//准备
	public final static int STATE_LOADING = 2;//加载中
	public final static int STATE_NO = 3;//没有更多
	public final static int STATE_EMPTY = 4;//空

	private Context mContext;

	private LinearLayout footerView;//脚页视图
	private TextView footerTextView;//脚页 文本视图
	private ProgressBar footerProgressBar;//脚页进度条
	private int mState = -1;//脚页视图状态
	private int footerHeight;//脚页高度

	public KstListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public KstListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		setState(STATE_READY);
	}

	private void initView(Context context) {
		mContext = context;
		footerView = new LinearLayout(context);
		footerView.setOrientation(LinearLayout.HORIZONTAL);
		footerView.setGravity(Gravity.CENTER);

		KstViewUtil xKstViewUtil = new KstViewUtil();
		// Minimum height, spinner size and margin all go through KstViewUtil's scale rather than
		// raw pixel values.
		footerView.setMinimumHeight(xKstViewUtil.scale(mContext,100));

		footerTextView = new TextView(context);
        
		footerTextView.setGravity(Gravity.CENTER_VERTICAL);
		// Must come after the TextView is created, since setTextColor writes to footerTextView.
		setTextColor(Color.rgb(107, 107, 107));
		xKstViewUtil.setTextSize(footerTextView, 30);
		xKstViewUtil.setPadding(footerView, 0, 10, 0, 10);

		footerProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyle);
		footerProgressBar.setVisibility(View.GONE);
		LinearLayout.LayoutParams layoutParamsWW = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParamsWW.gravity = Gravity.CENTER;
		layoutParamsWW.width = xKstViewUtil.scale(mContext,50);
		layoutParamsWW.height = xKstViewUtil.scale(mContext,50);
		layoutParamsWW.rightMargin = xKstViewUtil.scale(mContext,10);
		// The spinner starts GONE and sits before the text; only STATE_LOADING shows both
		// together.
		footerView.addView(footerProgressBar, layoutParamsWW);
		
		layoutParamsWW = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		footerView.addView(footerTextView, layoutParamsWW);
		
		LinearLayout.LayoutParams  layoutParamsFW = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(footerView, layoutParamsFW);
		
		// Measured once, before any state is set, so footerHeight reflects the row with empty text
		// and hidden spinner and is never refreshed.
		xKstViewUtil.measureView(this);
		footerHeight = getMeasuredHeight();
	}

	public void setState(int state) {

		if (state == STATE_READY) {
			// READY, NO and EMPTY all hide the whole inner row, so their texts are set but unseen
			// until show() makes the row visible; a value outside the four constants changes no
			// view but is still stored in mState.
			footerView.setVisibility(View.GONE);
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(getResources().getString(R.string.v_loadmore));
		} else if (state == STATE_LOADING) {
			footerView.setVisibility(View.VISIBLE);
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.VISIBLE);
			footerTextView.setText(getResources().getString(R.string.v_loading_vx));
		} else if (state == STATE_NO) {
			footerView.setVisibility(View.GONE);
			footerTextView.setVisibility(View.VISIBLE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(getResources().getString(R.string.v_notmore));
		} else if (state == STATE_EMPTY) {
			footerView.setVisibility(View.GONE);
			footerTextView.setVisibility(View.GONE);
			footerProgressBar.setVisibility(View.GONE);
			footerTextView.setText(getResources().getString(R.string.v_no_data));
		}
		mState = state;
	}

	public int getVisiableHeight() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)footerView
				.getLayoutParams();
		// The raw layout height, not a measured size: WRAP_CONTENT (-2) at first and after show(),
		// 0 after hide().
		return lp.height;
	}
	/**
	 * 隐藏
	 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)footerView
				.getLayoutParams();
		lp.height = 0;
		footerView.setLayoutParams(lp);
		footerView.setVisibility(View.GONE);
	}
	/**
	 * 显示
	 */
	public void show() {
		footerView.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) footerView
				.getLayoutParams();
		lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		footerView.setLayoutParams(lp);
	}

	public void setTextColor(int color){
		footerTextView.setTextColor(color);
	}
	
	public void setTextSize(int size){
		// Uses TextView's default unit (sp), unlike the KstViewUtil sizing in initView.
		footerTextView.setTextSize(size);
	}
	
	@Override
	public void setBackgroundColor(int color){
		footerView.setBackgroundColor(color);
	}

	public void setVisiableHeight(int height) {
		// Negative heights clamp to 0, so -15 becomes 0; visibility is not touched, so a row
		// hidden by hide() stays GONE.
		if (height < 0){
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)footerView
				.getLayoutParams();
		lp.height = height;
		footerView.setLayoutParams(lp);
	}
	
	/**
	 * 获取脚页进度条
	 * @return
	 */
	public ProgressBar getFooterProgressBar(){
		return footerProgressBar;
	}
	
	/**
	 * 设置脚页进度条样式
	 * @param indeterminateDrawable
	 */
	public void setFooterProgressBarDrawable(Drawable indeterminateDrawable){
		 footerProgressBar.setIndeterminateDrawable(indeterminateDrawable);
	}
	
	public int getState(){
		return mState;
	}
	/**
	 * 获取脚页高度
	 * @return
	 */
	public int getFooterHeight() {
		return footerHeight;
	}
}
