/*
 * Owns one WhiteboardView, created in the constructor, and applies whiteboard commands to it as
 * the WhiteboardDispatcher. Drawings go through DrawFactory, images load through ImageShape and
 * come back via ImageLoadListener, and page turns go through gotoPage. gotoPage remembers the last
 * page command to choose between scrolling and reloading. After a page loads, PageLoadListener may
 * call the PageCommandCallback or feed a generated image command back into addImageData.
 * setPPTContainer attaches the view to a container, and release detaches it.
 */
package com.zalrerex.sdk.presenter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PageCmd;
import com.zalrerex.sdk.offline.OfflineFileUtils;
import com.zalrerex.sdk.whiteboard.c.DrawItem;
import com.zalrerex.sdk.whiteboard.c.ImageShape;
import com.zalrerex.sdk.whiteboard.view.WhiteboardView;

import java.io.File;

public class WhiteboardPresenterImpl implements WhiteboardDispatcher {
    /**
     * The package's listeners read this field directly; the shown code assigns it only in init.
     */
    protected WhiteboardView whiteboardView;
    /**
     * May stay null; PageLoadListener checks it before calling getPageCommand.
     */
    PageCommandCallback pageCommandCallback;
    private Context context;
    private ViewGroup container;
    /**
     * Last applied page command; gotoPage compares its pid and subPid with the next command, and
     * clear resets it so the next page turn is not treated as a scroll.
     */
    private PageCmd currentPageCmd;
    /**
     * Sequence number written into the image commands PageLoadListener builds; the shown code only
     * increments it.
     */
    int imageSeq = 0;

    public WhiteboardPresenterImpl(Context context){
        this.context = context;

        init();
    }

    public void addDrawData(int pid, int typeInt, String data) {
        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.d(String.format("添加涂鸦，pid:%d", pid));
        // If the factory returns null, the command is dropped.
        DrawItem pageDrawable = DrawFactory.createPageDrawable(typeInt, data);
        if (pageDrawable == null) {
            return;
        }

        whiteboardView.addDrawItem(pid, pageDrawable);
    }

    /**
     * 添加图片
     * @param pid
     * @param cmd 图片插入命令
     */
    public void addImageData(final int pid, final String cmd) {
        if (null == whiteboardView) {
            return;
        }

        ZalreRexLogger.d(String.format("添加图片，pid:%d", pid));
        if(context == null){
            return;
        }

        // The listener adds the loaded shape to page pid on completion and ignores failures.
        ImageShape.loadImage(context, cmd, new ImageLoadListener(this, pid));
    }

    public void init() {
        whiteboardView = new WhiteboardView(context);
        whiteboardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The second argument is true only when playType is 1.
        whiteboardView.setDisplayMode(WhiteboardView.DisplayMode.DEFAULT, MtConfig.playType == 1);
    }

    public void clear(){
        currentPageCmd = null;
        if(whiteboardView != null){
            whiteboardView.clear();
        }
    }

    /**
     * 清除所有白板
     */
    @Override
    public void clearAllDraw() {
        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.d("擦除全部涂鸦");
        whiteboardView.clearAllDraw();
    }

    /**
     * 清除当前页
     */
    @Override
    public void clearPage() {
        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.d("擦除");
        whiteboardView.clearPage();
    }

    /**
     * 清除指定页
     * @param pid
     */
    @Override
    public void clearPageDraw(int pid) {
        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.d(String.format("擦除第%d页涂鸦", pid));
        whiteboardView.clearPageDraw(pid);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Detaches the view only from the container last given to setPPTContainer; the fields are
        // kept.
        if(container != null){
            container.removeView(whiteboardView);
        }
    }

    /**
     * 移除之前白板父容器
     */
    public void removeFromContainer(){
        if(whiteboardView == null){
            return;
        }

        ViewGroup parent = (ViewGroup) whiteboardView.getParent();
        if(parent != null){
            parent.removeView(whiteboardView);
        }
    }
    /**
     * 设置白板容器
     * @param pptContainer
     */
    public void setPPTContainer(ViewGroup pptContainer) {
        // The view is already attached to this same container, so nothing is done and it is not
        // removed and re-added.
        if (container == pptContainer && container != null && whiteboardView != null && container.indexOfChild(whiteboardView) != -1) {
            return;
        }

        ZalreRexLogger.d("设置白板容器");
        // The view must leave any current parent first, because Android's addView throws
        // IllegalStateException for a view that already has a parent.
        removeFromContainer();
        container = pptContainer;
        if(whiteboardView != null && container != null){
            container.addView(whiteboardView);
        }
    }

    public void setPageCommandCallback(PageCommandCallback pageCommandCallback) {
        this.pageCommandCallback = pageCommandCallback;
    }

    /**
     * 设置白板背景颜色
     *
     * @param color
     */
    public void setWhiteboardBackgroundColor(int color) {
        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.i("设置白板背景颜色，color:" + color);
        whiteboardView.setBackgroundColor(color);
    }

    /**
     * 设置加载失败时的图片
     * @param drawable
     */
    public void setWhiteboardLoadFailDrawable(Drawable drawable) {
        if(whiteboardView != null){
            whiteboardView.setPPTLoadFailDrawable(drawable);
        }
    }

    public interface PageCommandCallback {
        void getPageCommand(int pid);
    }

    /**
     * 解析翻页命令
     *
     * @param cmd 翻页命令
     */
    @Override
    public void gotoPage(String cmd, String hd) {
        if(TextUtils.isEmpty(cmd)){
            return;
        }

        if(whiteboardView == null){
            return;
        }

        PageCmd pageCmd = new PageCmd(cmd);
        pageCmd.setHd(hd);
        //根据dealNum处理对应的命令操作
        if (pageCmd.getDealNum() == 3) {
            // dealNum 3 clears every drawing and records the command with hd "f". For a pid above
            // 10000 that is all. For pid 5 the code goes on and loads page 5, since the scroll
            // branch below excludes dealNum 3.
            ZalreRexLogger.i("whiteboradView clear All");
            whiteboardView.clearAllDraw();

            pageCmd.setHd("f");
            currentPageCmd = pageCmd;

            if (pageCmd.getPid() > 10000) {
                return;
            }
        }

        // With playType 1, the same pid and subPid only scrolls instead of reloading the page,
        // except after a full clear, which loads it again.
        if (MtConfig.playType == 1 && pageCmd.getDealNum() != 3 && currentPageCmd != null && currentPageCmd.getPid() == pageCmd.getPid() && currentPageCmd.getSubPid() == pageCmd.getSubPid()) {
            ZalreRexLogger.d("滚动页面");
            whiteboardView.scrollPage(0.0F, pageCmd.getScrollY());

            // On a page with pid above 10000, a scroll updates the view's drawable only when the
            // color value has changed.
            if (pageCmd.getPid() > 10000 && pageCmd.getColorValue() != currentPageCmd.getColorValue()) {
                whiteboardView.setImageDrawable(pageCmd.getColorValue());
            }
            currentPageCmd = pageCmd;
            return;
        }

        String pidStr = pageCmd.getPid() > 10000 ? "白板页" : String.format("第%d页", pageCmd.getPid());
        ZalreRexLogger.d("翻到" + pidStr);
        // Recorded before loading, so a following command for the same pid and subPid scrolls even
        // if this load fails.
        currentPageCmd = pageCmd;

        String path = pageCmd.getUrl();
        if (MtConfig.isProxy) {//本地有该图片就用本地的，没有就用远程加载
            // Falls back to the URL when no local file is returned or the file does not exist.
            File file = OfflineFileUtils.getLocalFile(context, pageCmd.getUrl());
            if (file != null && file.exists()) {
                path = file.getAbsolutePath();
            }
        }

        // PageLoadListener keeps this pageCmd to decide the follow-up work once loading succeeds.
        whiteboardView.loadPage(pageCmd.getPid(), path, pageCmd.getColorValue(), pageCmd.getDealNum(), pageCmd.getScrollY(), new PageLoadListener(this, pageCmd));
    }


    /**
     * 预加载
     * @param cmd
     */
    @Override
    public void preloadPage(String cmd) {
        if(TextUtils.isEmpty(cmd)){
            return;
        }

        if(whiteboardView == null){
            return;
        }

        ZalreRexLogger.d("预加载:" + cmd);
        // The raw preload command is passed to the view unparsed.
        whiteboardView.preload(cmd);
    }
}
