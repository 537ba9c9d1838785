/*
 * Replays recorded whiteboard activity to a PlaybackCmdDispatcher as the playback time changes.
 * setData supplies the time-ordered page records, the base path for draw files and the dispatcher,
 * and nothing is sent while the dispatcher is null. On each new time, updateWhiteboardDrawByTime
 * calls findWhiteboardPageCommand to find the page shown at that time. It sends a page command,
 * clears the page or does neither. findWhiteboardDrawCommand then sends the page's draw commands,
 * downloading and caching its draw file the first time it is needed. currentPage, lastTime and
 * loadingPages carry state between calls.
 */
package com.zalrerex.sdk.presenter.playback;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PageCmd;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.ResponseBody;

/**
 * 回放实现类
 */
public class PlaybackWhiteboardCmdPresenterImpl {
    /**
     * Assumed ordered by page.st, since page scanning stops at the first record later than the
     * time.
     */
    private ArrayList<PlaybackCommandBean.PageData> pageDataList;
    PlaybackCmdDispatcher dispatcher;
    PlaybackCommandBean.PageData currentPage = null; //当前页
    int lastTime = -1; //上次回放的时间戳
    Gson gson = new Gson();
    /**
     * A time jump of at least this much on the same page clears it and redraws everything up to
     * the new time.
     */
    private int clearThreshold = 3;
    private String basePath = ""; //播放文档基础路径
    /**
     * Consecutive records on the same page number whose draws are replayed together; a change of
     * page or sub-page empties it.
     */
    private List<PlaybackCommandBean.PageData> pendingDraws = new ArrayList<>();

    /**
     * Pages whose draw file download is in flight; used to avoid sending the same request twice.
     */
    CopyOnWriteArrayList<PlaybackCommandBean.PageData> loadingPages = new CopyOnWriteArrayList<>();
    /**
     * 根据时间戳去分发白板绘制命令
     */
    public void findWhiteboardDrawCommand(int time, final PlaybackCommandBean.PageData pageData, boolean isFullSync){
        // Draws are ordered by st. A full sync sends every draw with st at or before time, while
        // an incremental pass sends only those less than 1 behind it. At time 50, a full sync
        // sends draws at 10, 40 and 50, and an incremental pass sends only the one at 50.
        if (dispatcher == null){
            return;
        }
        // 绘制数据已加载，按时间分发
        if (pageData.draw != null && pageData.draw.size()>0){
            List<PlaybackCommandBean.PageData.Draw> list = pageData.draw;
            for (PlaybackCommandBean.PageData.Draw draw : list){
                if(time >= draw.st && (isFullSync || time - draw.st < 1)){
                    // Type 31 draws carry ready-made command strings that are sent as-is; other
                    // draws are sent as their JSON.
                    if (draw.t == 31 && draw.d != null){
                        for (String cmd : draw.d){
                            dispatcher.receiverCmd(cmd);
                        }
                    } else {
                        dispatcher.receiverCmd(gson.toJson(draw));
                    }
                }else if(draw.st > time){
                    break;
                }
            }
            return;
        }

        // A page with no loaded draws and no draw file has nothing to replay.
        if (TextUtils.isEmpty(pageData.drawfile)) {
            return;
        }
        if ((pageData == null && TextUtils.isEmpty(pageData.drawfile)) || loadingPages.contains(pageData)){
            return;
        }
        // Marked before the request and unmarked on error or after the response, so a page is
        // fetched again only if an earlier attempt ended.
        loadingPages.add(pageData);
        // The URL is basePath, a separator and drawfile, plus the configured query string when one
        // is set.
        StringBuilder drawUrl = new StringBuilder(basePath);
        drawUrl.append(File.separator);
        drawUrl.append(pageData.drawfile);
        if (!TextUtils.isEmpty(MtConfig.playbackVParame)){
            drawUrl.append("?");
            drawUrl.append(MtConfig.playbackVParame);
        }

        String url = drawUrl.toString();
        ApiService.requestUrl(url, new BaseObserver<ResponseBody>(){
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (loadingPages != null){
                    loadingPages.remove(pageData);
                }
                ZalreRexLogger.e(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    if (responseBody != null && dispatcher != null) {
                        String drawStr = responseBody.string();
                        if (TextUtils.isEmpty(drawStr)) {
                            return;
                        }
                        JSONArray items = new JSONArray(drawStr);
                        ArrayList<PlaybackCommandBean.PageData.Draw> drawArr = new ArrayList<>();
                        for (int index = 0; index < items.length(); index++) {
                            PlaybackCommandBean.PageData.Draw draw = gson.fromJson(items.optString(index), PlaybackCommandBean.PageData.Draw.class);
                            drawArr.add(draw);
                        }
                        // Parsed draws are cached on the page only if none are there yet, so later
                        // calls dispatch from memory.
                        if (pageData.draw == null) {
                            pageData.draw = drawArr;
                        }
                        // The response arrives later, so if the page is still shown, every draw up
                        // to lastTime is sent to catch up.
                        if (currentPage == pageData || currentPage.page.p == pageData.page.p) {
                            for (int i = 0; i < pageData.draw.size(); i++) {
                                PlaybackCommandBean.PageData.Draw draw = pageData.draw.get(i);
                                if (draw.st <= lastTime) {
                                    dispatcher.receiverCmd(gson.toJson(draw));
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ZalreRexLogger.e(e.getMessage());
                } finally {
                    loadingPages.remove(pageData);
                }
            }
        });
    }
    /**
     * 根据时间戳去分发白板页面
     */
    public void findWhiteboardPageCommand(int time){
        // Picks the scan window. If the time is at or after the current page's start, scan forward
        // from it. Otherwise scan from the first record up to, but not including, it. With records
        // at 0, 10 and 20, current at 20 and time 15, records 0 and 10 are scanned and the one at
        // 10 wins.
        if (pageDataList == null || pageDataList.size() == 0) {
            return;
        }
        if(dispatcher == null){
            return;
        }

        int start = 0; //开始位置
        int end = pageDataList.size(); // 结束位置
        //获取开始位置和结束位置
        if (currentPage != null && currentPage.page != null){
            if (currentPage.page.st <= time) {
                start = pageDataList.indexOf(currentPage); // 开始
                if (start == -1) {
                    start = 0;
                }
                end = pageDataList.size(); //结束
            } else {
                start = 0;
                end = pageDataList.indexOf(currentPage);
            }

        }

        PlaybackCommandBean.PageData nextPage = pageDataList.get(start); //当前要准备进行绘画的页面

        pendingDraws.clear();

        // Walks forward until a record starts after time, ending on the last record at or before
        // it.
        for (int i = start + 1; i < end; i++) {
            PlaybackCommandBean.PageData data = pageDataList.get(i);
            // 超过当前时间，停止查找
            if (data.page.st > time) {
                break;
            }

            // 页面相同
            if (nextPage.page.p == data.page.p) {
                // 如果当前绘画页面在队列中不存在
                if (!pendingDraws.contains(nextPage)) {
                    pendingDraws.add(nextPage);
                }

                pendingDraws.add(data);

                // 子页面相同，清空队列
                String nextCmd = nextPage.page.c;
                String currentCmd = data.page.c;
                if (!TextUtils.isEmpty(nextCmd) && !TextUtils.isEmpty(currentCmd)) {
                    PageCmd nextCmdObj = new PageCmd(nextCmd);
                    PageCmd currentCmdObj = new PageCmd(currentCmd);
                    if (nextCmdObj.getSubPid() == currentCmdObj.getSubPid()) {
                        pendingDraws.clear();
                    }
                }
            } else if (!pendingDraws.isEmpty()) {
                pendingDraws.clear();
            }
            nextPage = data;
        }

        boolean isFullSync = true;

        // 绘画页面与当前页面不同，更新页面
        if (nextPage != null && nextPage != currentPage) {
            currentPage = nextPage;
            dispatcher.receiverCmd(gson.toJson(currentPage.page));
        } else if (nextPage == currentPage && Math.abs(time - lastTime) >= clearThreshold) {
            dispatcher.clearPage();
        } else {
            isFullSync = false;
        }

        // Queued records each replay their draws; with none queued, only the current page does.
        if (pendingDraws.size() > 0) {
            for (PlaybackCommandBean.PageData page : pendingDraws) {
                findWhiteboardDrawCommand(time, page, isFullSync);
            }
            pendingDraws.clear();
        } else if (currentPage != null) {
            findWhiteboardDrawCommand(time, currentPage,isFullSync);
        }
    }

    /**
     * Resets all playback state and releases the dispatcher, so later calls do nothing until
     * setData is called again.
     */
    public void release(){
        if (pageDataList != null){
            pageDataList.clear();
            pageDataList = null;
        }
        lastTime = -1;
        if (loadingPages != null){
            loadingPages.clear();
        }
        if (pendingDraws != null){
            pendingDraws.clear();
        }
        currentPage = null;
        if (dispatcher != null){
            dispatcher.release();
            dispatcher = null;
        }
    }

    public void setData(ArrayList<PlaybackCommandBean.PageData> pageDataList, String basePath, PlaybackCmdDispatcher dispatcher){
        this.pageDataList = pageDataList;
        this.basePath = basePath;
        this.dispatcher = dispatcher;
    }

    /**
     * 时间戳改变时更新白板页面
     */
    public void updateWhiteboardDrawByTime(int time){
        // A repeated time is ignored; lastTime is updated after processing so the clear threshold
        // compares against the previous time.
        if (lastTime == time) {
            return;
        }

        findWhiteboardPageCommand(time);

        lastTime = time;
    }
}
