/*
 * Shows a two-button confirmation dialog from an inflated layout and reports the choice twice: as
 * an empty message on a Handler and through an optional click listener. The four-argument
 * constructor inflates the layout and wires the buttons at once. The title, message and
 * button-text setters write straight into those views, so they need that constructor to have run
 * first. optType and nuid are only stored for callers to read back.
 */
package com.torretix.main.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.torretix.main.R;
import com.torretix.main.kstTool.KstAlertDialogFragment;
import com.torretix.main.util.LogUtil;

/**
 * 自定义提示
 */
public class CustomDialog extends Dialog implements android.view.View.OnClickListener {
	
	TextView textview_title_tip,textview_message;
	Button confrim_btn_ok,confrim_btn_cancel;
	Handler handle;
	Context context;
	int layoutRes;
	  private String titleX;
	  private String messageX;
	  
	  private int optType,nuid;
	  private KstAlertDialogFragment.KstDialogOnClickListener mOnClickListener;
	
	public CustomDialog(Context context) {
		super(context);
		this.context = context;
	}
	public CustomDialog(Context context, int resLayout) {
		super(context);
		this.context = context;
		this.layoutRes=resLayout;
	}

	public CustomDialog(Handler h,Context context, int theme, int resLayout) {
		super(context, theme);
		this.handle=h;
		this.context = context;
		this.layoutRes=resLayout;
		// Inflation runs inside the constructor, before any setter can be called, so titleX and
		// messageX are still null here and both text views start empty until setTitleX and
		// setMessageX fill them.
		onCreateX();
	}
	protected void onCreateX() {
        // Inflated with a null parent, so the root's own layout parameters are not applied;
        // setContentView lets the dialog window size the view.
        View view = LayoutInflater.from(context).inflate(layoutRes, null);
        setContentView(view);
        LogUtil.e("onCreate=========================");
        textview_title_tip=(TextView)view.findViewById(R.id.textview_title_tip);
        textview_message=(TextView)view.findViewById(R.id.textview_message);
        confrim_btn_ok=(Button) view.findViewById(R.id.confrim_btn_ok);
        confrim_btn_cancel=(Button) view.findViewById(R.id.confrim_btn_cancel);
        LogUtil.e("titleX="+titleX+"  messageX="+messageX);
        textview_title_tip.setText(titleX);
        textview_message.setText(messageX);
        confrim_btn_ok.setOnClickListener(this);
        confrim_btn_cancel.setOnClickListener(this);
    }
	public String getTitleX() {
		return titleX;
	}
	public void setBtnOK(String txt) {
		this.confrim_btn_ok.setText(txt);
	}
	public void setBtnCancel(String txt) {
		this.confrim_btn_cancel.setText(txt);
	}
	/**
	 * Keeps the field and the visible text in step; getTitleX returns the field, not what the view
	 * shows.
	 */
	public void setTitleX(String titleX) {
		this.titleX = titleX;
		this.textview_title_tip.setText(titleX);
	}
	public String getMessageX() {
		return messageX;
	}
	public void setMessageX(String messageX) {
		this.messageX = messageX;
		this.textview_message.setText(messageX);
	}
	public KstAlertDialogFragment.KstDialogOnClickListener getmOnClickListener() {
		return mOnClickListener;
	}
	public void setmOnClickListener(KstAlertDialogFragment.KstDialogOnClickListener mOnClickListener) {
		this.mOnClickListener = mOnClickListener;
	}
	public int getOptType() {
		return optType;
	}
	public void setOptType(int optType) {
		this.optType = optType;
	}
	public int getNuid() {
		return nuid;
	}
	public void setNuid(int nuid) {
		this.nuid = nuid;
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.confrim_btn_ok://确定
	        	// The OK path dismisses before notifying, while the cancel path below notifies
	        	// first; in both, the listener is reached only when a Handler was supplied, so a
	        	// dialog built without one calls neither.
	        	dismiss();
			  		if(handle!=null){
			  			//40000003=确定
			  			handle.sendEmptyMessage(40000003);
			  			if (mOnClickListener != null) {
			  				mOnClickListener.onPositiveClick();
			  			}
			  		}
			  		break;
        case R.id.confrim_btn_cancel://取消
        		if(handle!=null){
        			//40000004=取消
		  			handle.sendEmptyMessage(40000004);
		  			if (mOnClickListener != null) {
		  				mOnClickListener.onNegativeClick();
		  			}
		  		}
        		dismiss();
			break;
        
        default:
        	
			break;
        }
    }
    
}
