/*
 * Downloads chat history for a playback in time segments. setData supplies the segment list, and
 * updateChatDataByTime, driven by the playback clock, picks at most one segment per call to fetch.
 * Each fetched JSON "list" is turned into ChatEntity objects with a filled-in avatar and formatted
 * message text, then appended to PlaybackDataManage in chunks of 100. requestedChatData records
 * the segments already asked for, so each is fetched once. A failed or empty response removes its
 * segment from that record so that a later time update requests it again.
 */
package com.zalrerex.sdk.presenter.playback;

import android.text.TextUtils;

import com.zalrerex.media.player.util.PlayerUtils;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.data.PlaybackDataManage;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.utils.MessageUtils;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackChatPresenterImpl {

    /**
     * The segment descriptors from the command data, each with a loc URL and start/end strings.
     */
    private ArrayList<PlaybackCommandBean.ChatData> chatDataList;
    /**
     * Segments already requested. updateChatDataByTime reads it without a null check, so setData
     * must run first.
     */
    ArrayList<PlaybackCommandBean.ChatData> requestedChatData;
    /**
     * Scratch list reused for each response. It is cleared before being refilled, so each append
     * carries only the current segment's messages.
     */
    ArrayList<ChatEntity> chatEntities = new ArrayList<>();


    /**
     * Sends an asynchronous GET for one segment. Results and failures arrive on the observer
     * callbacks, after the caller has already added the segment to requestedChatData.
     */
    public void getPlaybackChatList(final PlaybackCommandBean.ChatData data) {
        if (data != null) {
            if (TextUtils.isEmpty(data.loc)) {
                return;
            }
            final StringBuilder builder = new StringBuilder(data.loc);

            if (data.loc.indexOf("?") == -1 && !TextUtils.isEmpty(MtConfig.playbackVParame)) {
                builder.append("?");
                builder.append(MtConfig.playbackVParame);
            }
            ZalreRexLogger.i(String.format("获取聊天信息:%s", builder.toString()));
            ApiService.getRequest(builder.toString(), new BaseObserver<ResponseBody>() {

                @Override
                public void onError(Throwable e) {
                    ZalreRexLogger.e(e.getMessage());
                    //此时中断，删除此记录，让下次再次请求
                    if (requestedChatData != null) {
                        // Removing the segment makes it eligible again in updateChatDataByTime, so
                        // the next time update within its range retries it.
                        requestedChatData.remove(data);
                    }
                }

                @Override
                public void onNext(ResponseBody body) {
                    try {
                        String json = body.string();
                        if (!TextUtils.isEmpty(json)) {
                            if (!TextUtils.isEmpty(json)) {
                                //更新数据
                                try {
                                    JSONObject obj = new JSONObject(json);
                                    JSONArray array = obj.optJSONArray("list");
                                    if (null != array) {
                                        // Clearing happens only once a "list" array is present. A
                                        // response without one leaves the scratch list as it was
                                        // and appends nothing.
                                        chatEntities.clear();
                                        for (int i = 0; i < array.length(); i++) {
                                            JSONObject object = (JSONObject) array.get(i);
                                            ChatEntity entity = ChatEntity.objectFromData(object.toString());
                                            if (entity != null) {
                                                if (entity != null && TextUtils.isEmpty(entity.getAvatar())) {
                                                    // Entities without an avatar get one built by
                                                    // PlayerUtils.getAvatarUrl from their a, xid and
                                                    // role and the configured avatar host and default.
                                                    entity.setAvatar(PlayerUtils.getAvatarUrl(entity.getA(), entity.getXid(), entity.getRole(),
                                                            MtConfig.avatarHost, MtConfig.defaultAvatar));
                                                }

                                                if (!TextUtils.isEmpty(entity.getMsg())) {
                                                    entity.setMsg(MessageUtils.format(entity.getMsg()));
                                                }
                                                chatEntities.add(entity);
                                            }
                                        }

                                        if (chatEntities.size() > 0) {
                                            ZalreRexLogger.i("添加聊天信息");
                                        }
                                        // Appends go to PlaybackDataManage in chunks of at most
                                        // 100 entities, in response order.
                                        List<List<ChatEntity>> sectionData = PlayerUtils.splitList(chatEntities, 100);
                                        for (int i = 0, len = sectionData.size(); i < len; i++) {
                                            List<ChatEntity> list = sectionData.get(i);
                                            PlaybackDataManage.getInstance().appendChatList(list);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ZalreRexLogger.e(e.getMessage());
                                }
                            }
                        } else {
                            //移除数据 便于重新请求
                            if (requestedChatData != null) {
                                // An empty body is treated like a failure: the segment is
                                // forgotten so it can be requested again.
                                requestedChatData.remove(data);
                            }
                            ZalreRexLogger.i(String.format("%s聊天信息为空", data.loc));
                        }

                    } catch (Exception e) {
                        ZalreRexLogger.e(null, e);
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * chatEntities is only cleared, not nulled, since the request callbacks still write to it. The
     * segment lists are dropped, and setData recreates requestedChatData.
     */
    public void release() {
        if (chatEntities != null) {
            chatEntities.clear();
        }

        if (chatDataList != null) {
            chatDataList.clear();
            chatDataList = null;
        }

        if (requestedChatData != null) {
            requestedChatData.clear();
            requestedChatData = null;
        }

    }

    /**
     * The segment list is kept by reference, and the requested record is reset, so every segment
     * becomes fetchable again.
     */
    public void setData(ArrayList<PlaybackCommandBean.ChatData> chatList) {
        this.chatDataList = chatList;
        if (requestedChatData == null) {
            requestedChatData = new ArrayList<>();
        } else {
            requestedChatData.clear();
        }
    }

    /**
     * While nothing has been requested yet, the first segment with a loc is fetched regardless of
     * time. After that, a segment is fetched only when start <= newTime <= end and it was not
     * fetched before. For example, a segment with start "0" and end "300" is fetched at newTime
     * 150 if it is not already in the record.
     */
    public void updateChatDataByTime(int newTime) {
        if (chatDataList == null || chatDataList.size() == 0) {
            return;
        }

        for (PlaybackCommandBean.ChatData chatData : chatDataList) {
            if (TextUtils.isEmpty(chatData.loc)) {
                continue;
            }
            // start and end are parsed as doubles on each check, so a non-numeric value throws
            // here.
            if ((requestedChatData.size() == 0 || (Double.parseDouble(chatData.start) <= newTime && Double.parseDouble(chatData.end) >= newTime))
                    && !requestedChatData.contains(chatData)) {
                getPlaybackChatList(chatData);
                requestedChatData.add(chatData);
                // Stops after one request, so each time update starts at most one fetch.
                break;
            }
        }
    }
}
