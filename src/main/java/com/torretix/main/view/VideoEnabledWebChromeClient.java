/*
 * Moves a page's fullscreen video into the activity's video container and back. onShowCustomView
 * stores the video view and its callback, hides the normal content and shows the container.
 * onHideCustomView undoes this, tells the web engine through the stored callback that the view has
 * gone, and returns focus to the web view. setOnToggledFullscreen must be called before any video
 * goes fullscreen, since both paths call that callback.
 */
package com.torretix.main.view;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;

/**
 * Chrome client that plays a page's fullscreen video in the activity's video layout: while it
 * plays, the normal content is hidden and the callback hears {@code toggledFullscreen(true)};
 * leaving fullscreen reverses both.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View activityNonVideoView;
    private ViewGroup activityVideoView;
    private View loadingView;
    private VideoEnabledWebView webView;

    /** The fullscreen video's view while it shows, else null. */
    private View videoView;
    /**
     * Kept from onShowCustomView so onHideCustomView can tell the web engine the video view was
     * removed.
     */
    private CustomViewCallback videoViewCallback;
    private ToggledFullscreenCallback toggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View activityNonVideoView, ViewGroup activityVideoView, View loadingView,
            VideoEnabledWebView webView) {
        this.activityNonVideoView = activityNonVideoView;
        this.activityVideoView = activityVideoView;
        this.loadingView = loadingView;
        this.webView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        this.toggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        videoView = view;
        videoViewCallback = callback;
        activityNonVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        activityVideoView.setVisibility(View.VISIBLE);
        toggledFullscreenCallback.toggledFullscreen(true);
    }

    @Override
    public void onHideCustomView() {
        // A hide request with no video showing does nothing, so the callbacks never fire twice.
        if (videoView == null) {
            return;
        }
        activityVideoView.setVisibility(View.INVISIBLE);
        activityVideoView.removeView(videoView);
        activityNonVideoView.setVisibility(View.VISIBLE);
        videoViewCallback.onCustomViewHidden();
        // Cleared after the container has dropped the view, which marks fullscreen as over for the
        // guard above.
        videoView = null;
        toggledFullscreenCallback.toggledFullscreen(false);
        webView.requestFocus();
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Made visible each time the web view asks for it, before it is returned.
        loadingView.setVisibility(View.VISIBLE);
        return loadingView;
    }
}
