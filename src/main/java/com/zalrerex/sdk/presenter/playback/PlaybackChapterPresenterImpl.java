/*
 * Builds ChapterEntity records from the page entries of the playback command data and appends them
 * to PlaybackDataManage. Each entity gets a name, page number, start time and a thumbnail URL
 * derived from the page's pipe-separated content string. release empties and drops both lists, and
 * setData recreates the entity list, so the presenter can be reused after a release.
 */
package com.zalrerex.sdk.presenter.playback;

import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.module.ChapterEntity;

import java.util.ArrayList;
import java.util.List;

public class PlaybackChapterPresenterImpl {

    private ArrayList<PlaybackCommandBean.PageData> pageDataList;
    /**
     * The same list is reused across setData calls. It is cleared at the start of each call, so
     * the chapters appended downstream come only from the latest data.
     */
    private ArrayList<ChapterEntity> chapterEntities = new ArrayList<>();

    public void release() {
        if (chapterEntities != null) {
            chapterEntities.clear();
            chapterEntities = null;
        }

        if (pageDataList != null) {
            pageDataList.clear();
            pageDataList = null;
        }
    }

    public void setData(ArrayList<PlaybackCommandBean.PageData> pageDataList) {
        this.pageDataList = pageDataList;
        if (chapterEntities != null) {
            chapterEntities.clear();
        } else {
            chapterEntities = new ArrayList<>();
        }

        ZalreRexLogger.i("解析章节数据");
        // pageDataList must be non-null. Each page's c must split on '|' into at least six fields,
        // with the sixth one an integer; otherwise split[5] or parseInt throws and aborts the
        // whole loop.
        for (PlaybackCommandBean.PageData pageData : this.pageDataList) {
            PlaybackCommandBean.PageData.Page page = pageData.page;
            ChapterEntity entity = new ChapterEntity();
            entity.setCourseName(page.name);
            entity.setPage(String.valueOf(page.p));
            entity.setTime(page.st + "");
            String content = page.c;
            String[] split = content.split("\\|");

            String url = split[0];
            int whiteboardWidth = Integer.parseInt(split[5]);

            String thumb = url + page.p + "_" + whiteboardWidth + "_s.jpg";
            entity.setThumb(thumb);
            chapterEntities.add(entity);
        }
        //按每段100条分段添加
        List<List<ChapterEntity>> sectionData = PlayerUtils.splitList(chapterEntities, 100);
        for (int i = 0, len = sectionData.size(); i < len; i++) {
            List<ChapterEntity> list = sectionData.get(i);
            PlaybackDataManage.getInstance().appendChapterList(list);
        }
    }

}
