/*
 * Owns one MtWebView and forwards focus, visibility, playback timing, event and vote calls to it.
 * initWebView must run first, then setPPTContainer inserts the view into a container; release
 * detaches and destroys it and clears the reference. Almost every forwarding method checks for a
 * null view and does nothing before initWebView or after release; showView and hideView do not
 * check and need a live view.
 */
package com.zalrerex.sdk.presenter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtMessageListener;
import com.zalrerex.sdk.event.IMtEventListener;
import com.zalrerex.sdk.widget.MtWebView;

import org.json.JSONObject;

public class WebViewPresenterImpl {
    private MtWebView webView;
    private Context context;
    /**
     * Set by setPPTContainer and read by release and removeFromContainer to detach the view.
     */
    private ViewGroup container;

    public WebViewPresenterImpl(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new view and replaces the stored reference; the full-size layout
     * parameters make it fill whatever container receives it.
     */
    public void initWebView() {
        webView = new MtWebView(context);
        // Focusable in touch mode lets requestFocus take effect while the device is in touch mode.
        webView.setFocusableInTouchMode(true);
        webView.requestFocus();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(lp);
        if(MtConfig.getInstance().playType == 2){
            int mode = MtConfig.getInstance().mode;
        }
    }

    public void resetWebView() {

    }

    public void setPPTContainer(ViewGroup container) {
        this.container = container;
        // Index 0 places the web view behind the container's existing children in drawing order.
        this.container.addView(webView, 0);
    }

    public void setOnKeyListener(View.OnKeyListener listener) {
        if(webView != null){
            webView.setOnKeyListener(listener);
        }
    }

    public void webviewClear() {
        if(webView != null){
            webView.clear();
        }
    }

    public void pauseWebView(long duration) {
        if(webView != null){
            webView.pauseCameraPlay(duration);
        }
    }

    public void resumeWebView(long duration) {
        if(webView != null){
            webView.resumeCameraPlay(duration);
        }
    }

    public void webViewGetFocus() {
        if(webView != null){
            webView.requestFocus();
            webView.requestLayout();
        }
    }

    public void setWebviewTouchable() {
        if(webView!=null){
            // bringToFront moves the view to the end of its parent's children, so it draws above
            // its siblings and is offered touches before them.
            webView.bringToFront();
        }
    }

    public void showView() {
        webView.setVisibility(View.VISIBLE);
    }

    public void hideView() {
        webView.setVisibility(View.INVISIBLE);
    }

    public void release() {
        if(container != null){
            // The view is detached before destroy; afterwards webView is null, so later
            // null-checked calls do nothing until initWebView runs again.
            container.removeView(webView);
        }
        if(webView != null){
            webView.destroy();
            webView = null;
        }
    }

    public void reload() {
    }

    public void loadMainBoard(String url) {
        if(webView!=null){
            webView.loadMainBoard(url);
        }
    }

    public void startPoll() {
        if(webView != null){
            webView.startPollPlayTime();
        }
    }

    public void stopPoll() {
        if(webView != null){
            webView.stopPollPlayTime();
        }
    }

    public void updatePlayPosition(int duration) {
            if(webView != null){
                webView.setPlayDuration(duration);
            }
    }

    public void playbackSeek(long duration) {
        if(webView != null){
            webView.playbackSeek(duration);
        }
    }

    public void refreshPlayTime() {
        if(webView != null){
            webView.refreshPlayTime();
        }
    }

    public void syncTime() {
        if(webView != null){
            webView.syncTime();
        }
    }

    /**
     * Event registrations and emits are dropped without notice when no view exists.
     */
    public void on(String event, HtMessageListener listener) {
        if(webView != null){
            webView.on(event,listener);
        }
    }

    public void off(String event) {
        if(webView != null){
            webView.off(event);
        }
    }

    public void emit(String event, String message, Callback callback) {
        if(webView != null){
            webView.emit(event,message,callback);
        }
    }

    public void emit(String event, JSONObject message, Callback callback) {
        if(webView != null){
            webView.emit(event,message,callback);
        }
    }

    public void sendVote(String vid, String options, Callback callback) {
        if(webView != null){
            webView.sendVote(vid,options,callback);
        }

    }

    public void getVote(String vid, Callback callback) {
        if(webView != null){
            webView.getVote(vid,callback);
        }

    }

    /**
     * Unlike release, this only detaches, so the same view can be added again through
     * setPPTContainer.
     */
    public void removeFromContainer() {
        if(container != null && webView != null ){
            container.removeView(webView);
        }
    }

    public void sendFlower() {
        if(webView != null){
            webView.sendFlower();
        }
    }

    public void setOperator(String flag, String tag) {
        if(webView != null){
            webView.setOperator(flag,tag);
        }
    }

    public void getOperators() {
        if(webView != null){
            webView.getOperators();
        }
    }

    public void setMtEventListener(IMtEventListener listener) {
        if(webView != null){
            webView.setMtEventListener(listener);
        }
    }
}
