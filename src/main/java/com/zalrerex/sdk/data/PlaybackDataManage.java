/*
 * Process-wide holder of one playback's chat, questions, chapters and album list, plus the current
 * time and an auto-scroll flag. Every method locks the single instance, and each getter returns a
 * new list, so callers can iterate while other threads append. clear empties the per-playback
 * lists; releaseAll also drops the album list and cache path.
 */
package com.zalrerex.sdk.data;

import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.module.AlbumItemEntity;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.sdk.module.QuestionEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 回放数据: 聊天、问答、章节、专辑列表与当前播放时间, 供界面读取
 */
public final class PlaybackDataManage {
    private static PlaybackDataManage instance;

    private final List<ChatEntity> chatList = new ArrayList<>();
    private final List<QuestionEntity> questionList = new ArrayList<>();
    private final List<ChapterEntity> chapterList = new ArrayList<>();
    private final List<AlbumItemEntity> albumList = new ArrayList<>();
    private String cachePath;
    private int currentTime;
    /**
     * 列表是否跟随播放时间滚动; 停止播放时暂停, 播放时间再更新时恢复
     */
    private boolean autoScroll = true;

    /**
     * Created on first call; the static lock keeps two threads from creating two instances.
     */
    public static synchronized PlaybackDataManage getInstance() {
        if (instance == null) {
            instance = new PlaybackDataManage();
        }
        return instance;
    }

    /**
     * Appends without checking for duplicates, so handing over the same page twice doubles its
     * entries.
     */
    public synchronized void appendChatList(List<ChatEntity> list) {
        chatList.addAll(list);
    }

    public synchronized void appendQuestionList(List<QuestionEntity> list) {
        questionList.addAll(list);
    }

    public synchronized void appendChapterList(List<ChapterEntity> list) {
        chapterList.addAll(list);
    }

    /**
     * Replaces the whole list; null leaves it empty.
     */
    public synchronized void setAlbumList(List<AlbumItemEntity> list) {
        albumList.clear();
        if (list != null) {
            albumList.addAll(list);
        }
    }

    /**
     * 当前回放 (MtConfig.cid) 的缓存目录
     */
    public synchronized void updateCachePath() {
        // Reads MtConfig.cid at call time, so it has to run after the current playback's cid is
        // set.
        cachePath = MtConsts.PlaybackCachedFolderPath + "/" + MtConfig.cid;
    }

    /**
     * 标记当前时间所在的章节 (开始时间不晚于当前时间的最后一章), 其余取消标记
     *
     * @param seconds 当前播放时间 (秒)
     */
    public synchronized void setCurrentTime(int seconds) {
        currentTime = seconds;
        autoScroll = true;
        ChapterEntity current = null;
        // Relies on chapters being in time order. With starts 0 and 120 and seconds 130, both
        // qualify and the later one, 120, is marked. Out of order, the last match in list order
        // wins.
        for (ChapterEntity chapter : chapterList) {
            chapter.setIsCurrentItem(false);
            // Every chapter time must be numeric text, because parseDouble throws on anything
            // else.
            if (Double.parseDouble(chapter.getTime()) <= seconds) {
                current = chapter;
            }
        }
        if (current != null) {
            current.setIsCurrentItem(true);
        }
    }

    public synchronized void pauseAutoScroll() {
        autoScroll = false;
    }

    /**
     * 清空聊天、问答、章节
     */
    public synchronized void clear() {
        // The album list, cache path and autoScroll are kept; releaseAll resets those too.
        chatList.clear();
        questionList.clear();
        chapterList.clear();
        currentTime = 0;
    }

    public synchronized void releaseAll() {
        clear();
        albumList.clear();
        cachePath = null;
        autoScroll = true;
    }

    /**
     * Only the list is copied: the entities are shared with this holder, and setCurrentTime
     * changes their current flag.
     */
    public synchronized List<ChatEntity> getChatList() {
        return new ArrayList<>(chatList);
    }

    public synchronized List<QuestionEntity> getQuestionList() {
        return new ArrayList<>(questionList);
    }

    public synchronized List<ChapterEntity> getChapterList() {
        return new ArrayList<>(chapterList);
    }

    public synchronized List<AlbumItemEntity> getAlbumList() {
        return new ArrayList<>(albumList);
    }
}
