/*
 * Routes JSON commands pushed by a live or playback room to UI callbacks, to in-process system
 * broadcasts and to the playback stores. dispatchMessage reads the "cmd" string and runs the
 * message through several independent blocks, each guarded by whether its listener is set, so one
 * command can reach more than one block. The per-type work happens in dispatchCommand, which
 * prefers a specific listener and falls back to the basic listener. State kept between calls
 * includes the room info, the last question and broadcast times used to filter repeats, and maps
 * of votes by id that startVote and stopVote show again later. Listeners and the replay flag take
 * effect only for messages that arrive after they are set.
 */
package com.zalrerex.sdk.data;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zalrerex.sdk.BasicSdk;
import com.zalrerex.sdk.config.MtConfig;
import com.zalrerex.sdk.consts.MtConsts;
import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.event.LiveInListener;
import com.zalrerex.sdk.event.dispatchEvent.BasicDispatchListener;
import com.zalrerex.sdk.event.HtDispatchChatMessageListener;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.event.HtDispatchNoticeListener;
import com.zalrerex.sdk.event.HtDispatchQuestionListener;
import com.zalrerex.sdk.event.HtDispatchRollAnnounceListener;
import com.zalrerex.sdk.event.HtDispatchRoomMemberNumListener;
import com.zalrerex.sdk.module.AlbumItemEntity;
import com.zalrerex.sdk.module.BriefVoteEntity;
import com.zalrerex.sdk.module.ChapterEntity;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.sdk.module.NoticeEntity;
import com.zalrerex.sdk.module.PlaybackInfo;
import com.zalrerex.sdk.module.QuestionEntity;
import com.zalrerex.sdk.module.RollEntity;
import com.zalrerex.sdk.module.RoomInfo;
import com.zalrerex.sdk.module.VoteEntity;
import com.zalrerex.sdk.module.VoteOption;
import com.zalrerex.sdk.module.VotePubEntity;
import com.zalrerex.sdk.module.system.HtKickSystemEntity;
import com.zalrerex.sdk.module.system.HtLotteryStartSystemEntity;
import com.zalrerex.sdk.module.system.HtLotteryStopSystemEntity;
import com.zalrerex.sdk.module.system.HtShutUpSystemEntity;
import com.zalrerex.sdk.module.system.HtSystemBroadcastEntity;
import com.zalrerex.sdk.module.system.HtVoteSystemEntity;
import com.zalrerex.utils.ContentConversionUtil;
import com.zalrerex.utils.ListUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds per-room dispatch state; each instance is built with the BasicSdk it calls back into and
 * the Context used for local broadcasts.
 */
public class DataEventDispatcher {
    private static String className = DataEventDispatcher.class.getName();
    //每次获取的问题里的最后一条问题的时间
    private long lastQuestionTime = 0;
    /**
     * Current room state, filled by parseRoomInfo; kick and lottery handling read the user's xid
     * from it, and member:total and live:start write into it.
     */
    private RoomInfo roomInfo = new RoomInfo();
    /**
     * The lottery, vote and live-state listeners each gate one block of dispatchMessage; while one
     * is null, that block's commands are ignored.
     */
    private HtLotteryListener lotteryListener;
    private HtVoteListener voteListener;
    private LiveInListener liveInListener;
    /**
     * Fallback for chat, question, notice and roll announcement callbacks when the matching
     * specific listener is null; dispatchCommand casts it to that listener's interface, so it must
     * implement each interface it may be used through.
     */
    private BasicDispatchListener basicListener;
    private HtDispatchChatMessageListener chatMessageListener;
    private HtDispatchFlowerListener flowerListener;
    private HtDispatchNoticeListener noticeListener;
    private HtDispatchQuestionListener questionListener;
    /**
     * Called on member:total, but it does not open the chat and question block by itself; one of
     * the five listeners checked there must also be set.
     */
    private HtDispatchRoomMemberNumListener roomMemberNumListener;
    private HtDispatchRollAnnounceListener rollAnnounceListener;
    /**
     * Votes from vote:new keyed by vid, kept so startVote can show one again.
     */
    private HashMap<String, VoteEntity> voteEntities = new HashMap<>();
    /**
     * Option text per vid, set through putVoteOptions and copied into a vote:pub result when
     * non-empty.
     */
    private HashMap<String, String> voteOptions = new HashMap<>();
    /**
     * Results from vote:pub keyed by the vid inside info, read back by stopVote.
     */
    private HashMap<String, VotePubEntity> publishedVotes = new HashMap<>();

    /**
     * Set from live:info and passed on to PlaybackInfo, the album index lookup and MtConfig.
     */
    private String liveId = "";
    /**
     * These four lists are reused across messages: each parser clears its list before refilling
     * it, then hands the contents to PlaybackDataManage.
     */
    private List<ChatEntity> chatList;
    private List<QuestionEntity> questionList;
    private List<ChapterEntity> chapterList;
    private List<AlbumItemEntity> albumList;
    /**
     * Largest t value of an auto broadcast already sent from parseRoomInfo; later calls send only
     * entries with a larger t.
     */
    private long lastBroadcastTime = 0;
    // 是否是回放模式
    private boolean replayMode = false;
    /**
     * Used only to get the LocalBroadcastManager in sendSystemBroadcast.
     */
    private Context context;
    /**
     * Receives kick status, hideVideo and pptGetFocus calls triggered by incoming commands.
     */
    private BasicSdk sdk;

    /**
     * Backs the four history lists with CopyOnWriteArrayList, whose iterators read a snapshot and
     * never throw ConcurrentModificationException while the list is being refilled.
     */
    public DataEventDispatcher(BasicSdk sdk, Context context) {
        this.sdk = sdk;
        voteEntities = new HashMap<>();
        voteOptions = new HashMap<>();
        publishedVotes = new HashMap<>();
        liveId = "";
        chatList = new CopyOnWriteArrayList<>();
        questionList = new CopyOnWriteArrayList<>();
        chapterList = new CopyOnWriteArrayList<>();
        albumList = new CopyOnWriteArrayList<>();
        replayMode = false;
        lastBroadcastTime = 0;
        this.context = context;
    }

    /**
     * Returns the live object, not a copy, so changes made by the caller affect later dispatching.
     */
    public final RoomInfo getRoomInfo() {
        return roomInfo;
    }

    // ----------------event callback--------------------------------
    public final void setLotteryListener(HtLotteryListener lotteryListener) {
        this.lotteryListener = lotteryListener;
    }

    public final void setVoteListener(HtVoteListener voteListener) {
        this.voteListener = voteListener;
    }

    public final void setLiveInListener(LiveInListener liveInListener) {
        this.liveInListener = liveInListener;
    }

    public final void setBasicListener(BasicDispatchListener basicListener) {
        this.basicListener = basicListener;
    }

    public final void setChatMessageListener(HtDispatchChatMessageListener chatMessageListener) {
        this.chatMessageListener = chatMessageListener;
    }

    public final void setFlowerListener(HtDispatchFlowerListener flowerListener) {
        this.flowerListener = flowerListener;
    }

    public final void setNoticeListener(HtDispatchNoticeListener noticeListener) {
        this.noticeListener = noticeListener;
    }

    public final void setQuestionListener(HtDispatchQuestionListener questionListener) {
        this.questionListener = questionListener;
    }

    public final void setRollAnnounceListener(HtDispatchRollAnnounceListener rollAnnounceListener) {
        this.rollAnnounceListener = rollAnnounceListener;
    }

    public final void setRoomMemberNumListener(HtDispatchRoomMemberNumListener roomMemberNumListener) {
        this.roomMemberNumListener = roomMemberNumListener;
    }

    /**
     * Shows a vote stored by vote:new again. Nothing happens when the vid is unknown, when that
     * vote had no opList, or when no vote listener is set. Example: after vote:new with vid "v1"
     * and two options, startVote("v1") passes that same entity to voteStart once more.
     */
    public final void startVote(String vid) {
        VoteEntity ve = voteEntities.get(vid);

        if (ve != null && ve.getOpList() != null && voteListener != null) {
            voteListener.voteStart(ve);
        }
    }

    /**
     * Stores option text for vid; a later vote:pub whose info carries the same vid attaches it to
     * the result. Calling again with the same vid overwrites the text.
     */
    public final void putVoteOptions(String vid, String option) {
        voteOptions.put(vid, option);
    }

    /**
     * Entry point for every pushed message. Null data or a missing or empty cmd returns at once.
     * After the playback branch the message must carry an args object or nothing further runs, so
     * commands whose payload is not an object under args are handled before that check.
     */
    public final void dispatchMessage(JSONObject data) {
        if (data == null) {
            return;
        }
        String cmd = data.optString("cmd");
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        // 回放模式
        if (MtConfig.getInstance().mode == 2) {
            // These five commands are passed whole rather than as args, because dispatchCommand
            // reads args itself as an array or an object depending on the command; each returns so
            // the generic handling below never sees them.
            if (cmd.equals("live:chapter:list")) {
                dispatchCommand("live:chapter:list", data);
                return;
            } else if (cmd.equals("live:message:append")) {
                //批量返回回放聊天历史
                dispatchCommand("live:message:append", data);
                return;
            } else if (cmd.equals("live:questions:append")) {
                //批量返回回放问题历史
                dispatchCommand("live:questions:append", data);
                return;
            } else if (cmd.equals("live:info")) {
                dispatchCommand("live:info", data);
                return;
            } else if (cmd.equals("live:desktop")) {
                dispatchCommand("live:desktop", data);
                return;
            }

            // Flower commands are handled only on this path and only with a flower listener;
            // without one they continue to the generic handling, where nothing matches them.
            if (flowerListener != null) {
                if (cmd.equals("flower:get:init")) {
                    //获取已有鲜花个数
                    int flowerAmount = data.optInt("amount");
                    // The amount from flower:get:init and the total from flower:total both go to
                    // setFlowerNum; optInt turns a missing field into 0.
                    flowerListener.setFlowerNum(flowerAmount);
                    return;
                } else if (cmd.equals("flower:total")) {
                    //房间总鲜花数
                    int flowerTotal = data.optInt("total");
                    flowerListener.setFlowerNum(flowerTotal);
                    return;
                } else if (cmd.equals("flower:time:left")) {
                    //下次送花剩余时间
                    int flowerLeftTime = data.optInt("leftTime");
                    flowerListener.setFlowerLeftTime(flowerLeftTime);
                    return;
                } else if (cmd.equals("flower:send")) {
                    // Forwards the raw args JSON as a string; without args nothing is sent, but
                    // the command is still consumed by the return.
                    JSONObject args = data.optJSONObject("args");
                    if (args != null) {
                        flowerListener.sendFlowerSuccess(args.toString());
                    }
                    return;
                }
            }
        }

        // From here on only this args object is used, except that member:kick reads it again from
        // data.
        JSONObject args = data.optJSONObject("args");
        if (args == null) {
            return;
        }

        // The chat and question block runs when any of these five listeners is set; member:total
        // sits inside it, so member counts are not applied when only the member-count listener is
        // set.
        if (basicListener != null || chatMessageListener != null || questionListener != null || noticeListener != null ||
                rollAnnounceListener != null) {
            // The do-while(false) lets a case leave the block early with break; control then
            // continues with the live, lottery and vote blocks below.
            do {
                // Chat, mute and broadcast payloads go unchanged to dispatchCommand, which builds
                // the chat entity or the system broadcast.
                if (cmd.equals("chat:send")) {
                    dispatchCommand("chat:send", args);
                } else if (cmd.equals("chat:disable")) {
                    //禁言
                    dispatchCommand("chat:disable", args);
                } else if (cmd.equals("chat:disable:all")) {
                    dispatchCommand("chat:disable:all", args);
                } else if (cmd.equals("broadcast")) {
                    dispatchCommand("broadcast", args);
                } else if (cmd.equals("question:ask") || cmd.equals("question:reply")) {
                    // A reply is parsed like a new question and dispatched under the question:ask
                    // type. Its time must be numeric: Long.parseLong throws NumberFormatException
                    // otherwise, and this method does not catch it.
                    QuestionEntity item = QuestionEntity.onExplainQuestion(args);
                    // 记录最后一次推送普通问答的时间 用于判断历史消息
                    lastQuestionTime = Long.parseLong(item.getTime());
                    dispatchCommand("question:ask", item);
                    break;
                } else if (cmd.equals("announce:notice")) {
                    dispatchCommand("announce:notice", args);
                } else if (cmd.equals("member:total")) {
                    //房间人数
                    int total = args.optInt("total", 1);

                    // A missing total counts as 1 through the optInt default above; the room info
                    // keeps the value even when no member-count listener is set.
                    if (roomInfo != null) {
                        roomInfo.setMemberTotal(total);
                    }

                    if (roomMemberNumListener != null) {
                        roomMemberNumListener.updateMemberTotal(total);
                    }
                } else if (cmd.equals("announce:roll")) { // 滚动公告
                    // Empty content drops the announcement, while missing time, duration or link
                    // keys are accepted.
                    String content = args.optString("content");
                    String time = args.optString("time");
                    String duration = args.optString("duration");
                    String link = args.optString("link");
                    if (TextUtils.isEmpty(content)) {
                        break;
                    }
                    RollEntity entity = new RollEntity();
                    entity.setContent(content);
                    entity.setLink(link);
                    entity.setTime(time);
                    entity.setDuration(duration);
                    dispatchCommand("announce:roll", entity);
                } else if (cmd.equals("question:list")) {
                    //问题历史
                    try {
                        // History arrives as an object keyed by question id; each entry holds the
                        // question plus an optional answer array whose items become separate
                        // entries in the same flat list.
                        JSONObject dataObj = args.optJSONObject("data");
                        List<QuestionEntity> historyQuestions = new ArrayList<QuestionEntity>();

                        if (dataObj != null) {
                            Iterator iterator = dataObj.keys();

                            while (iterator.hasNext()) {
                                String id = iterator.next().toString();
                                if (id == null || "".equals(id)) {
                                    continue;
                                }
                                // getJSONObject throws when an entry is not an object; the catch
                                // below then abandons the whole history, including entries already
                                // collected.
                                JSONObject jsonObject = dataObj.getJSONObject(id);

                                QuestionEntity item = QuestionEntity.onExplainQuestion(jsonObject);
                                historyQuestions.add(item);
                                JSONArray jsonArray = jsonObject.optJSONArray("answer");
                                
                                if (jsonArray != null) {
                                    // hasAnswer is set only when an answer array exists, and it is
                                    // true only if at least one element was parsed.
                                    boolean hasAnswer = false;
                                    int length = jsonArray.length();
                                    for (int i = 0; i < length; i++) {
                                        JSONObject object = jsonArray.getJSONObject(i);
                                        if (object != null) {
                                            QuestionEntity answer = QuestionEntity.onExplainQuestion(object);
                                            historyQuestions.add(answer);
                                            hasAnswer = true;
                                        }
                                    }
                                    item.setHasAnswer(hasAnswer);
                                }
                            }
                            if (historyQuestions.size() > 0) {
                                // Sorting uses QuestionEntity's own ordering, so questions and
                                // answers from different ids end up interleaved by that order
                                // rather than grouped per question.
                                Collections.sort(historyQuestions);
                                // 这里区分历史和普通，一但有普通就接收普通 普通的优先级高于历史-----------------------------------
                                // lastQuestionTime>0说明接收到了普通消息
                                if (lastQuestionTime > 0) {
                                    // Example: a live question at time 1000 set lastQuestionTime
                                    // earlier; history items at 900 and 1100 then dispatch only
                                    // 1100. lastQuestionTime is not advanced in this branch.
                                    Iterator<QuestionEntity> it = historyQuestions.iterator();
                                    while (it.hasNext()) {
                                        QuestionEntity item = it.next();
                                        if (Long.parseLong(item.getTime()) > lastQuestionTime) {
                                            dispatchCommand("question:list", item);
                                        }
                                    }
                                } else {
                                    // With no live question seen yet, the whole history is
                                    // dispatched and the last sorted item's time becomes the
                                    // cut-off for later lists. Example: sorted times 100, 200 and
                                    // 300 set lastQuestionTime to 300, so receiving the same list
                                    // again dispatches nothing.
                                    int size = historyQuestions.size();
                                    lastQuestionTime = Long.parseLong(historyQuestions.get(size - 1).getTime());
                                    for (QuestionEntity item : historyQuestions) {
                                        dispatchCommand("question:list", item);
                                    }
                                }
                                // The list is local to this call, so clearing it only drops these
                                // references.
                                historyQuestions.clear();
                            }
                        }
                    } catch (JSONException e) {
                        // Any JSON error ends history handling for this message without
                        // dispatching anything.
                        e.printStackTrace();
                    }
                }
            } while (false);
        }

        if (liveInListener != null) {
            if (cmd.equals("live:start")) {
                // This default stays only if decoding fails; a missing title key decodes to an
                // empty title, not to this default.
                String liveTitle = "直播未开始";

                String temp = args.optString("title", "");
                try {
                    // The title arrives URL-encoded as UTF-8; decode turns "+" into a space and
                    // %XX sequences into characters.
                    liveTitle = URLDecoder.decode(temp, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                // roomInfo is created here if it is null, so the decoded title has somewhere to
                // go.
                if (roomInfo == null) {
                    roomInfo = new RoomInfo();
                }
                roomInfo.setLiveTitle(liveTitle);

                liveInListener.onLiveStart();
            } else if (cmd.equals("live:stop")) {
                liveInListener.onLiveStop();
            } else if (cmd.equals("member:forceout")) { // 踢出用户
                //标志下线
                sdk.setKickStatus(true);
                //隐藏视频
                sdk.hideVideo();
                // A forced logout applies to this client without checking any xid: kick status and
                // video are set through the sdk before the listener is told.
                liveInListener.memberForceout();
            } else if (cmd.equals("member:kick")) {//踢出用户
                // Reads args again from data; it is the same object as args above.
                JSONObject object = data.optJSONObject("args");
                String kickid = object.optString("xid");

                if (!TextUtils.isEmpty(kickid)) {
                    if (roomInfo != null) {
                        // Compares the room user's xid with the target, and only a match logs this
                        // client out; roomInfo must already hold a user, as set by parseRoomInfo.
                        String xid = roomInfo.getUser().getXid();
                        if (xid.equals(kickid)) {//被踢的是自己
                            //标志下线
                            sdk.setKickStatus(true);
                            //隐藏视频
                            sdk.hideVideo();
                            liveInListener.memberKick();
                        }
                    }
                }
                // The kick system broadcast goes out for every kicked member, whether or not it is
                // this client.
                dispatchCommand("member:kick", args);
            }
        }

        // 如果开启了抽奖,就处理系统消息
        if (lotteryListener != null) {
            //开始抽签抽奖 通知房间所有人
            if (cmd.equals("lottery:start")) {
                // The system broadcast is sent before the listener hears of the start.
                HtLotteryStartSystemEntity entity = new HtLotteryStartSystemEntity();
                entity.setNickname(args.optString("nickname"));
                sendSystemBroadcast("lottery:start", entity);
                lotteryListener.lotteryStart();
            }
            //停止抽签抽奖 通知房间所有人 中奖用户
            else if (cmd.equals("lottery:stop")) {
                try {
                    // Only the first winner in result is used. A missing result reports a null
                    // nickname as a non-winner and sends no system broadcast; an empty array makes
                    // get(0) throw, so the catch skips both the listener call and the broadcast.
                    JSONArray result = args.optJSONArray("result");
                    String xid;
                    String nickname;
                    if (result != null) {
                        nickname = ((JSONObject) result.get(0)).optString("nickname");
                        xid = ((JSONObject) result.get(0)).optString("xid");
                    } else {
                        nickname = null;
                        xid = null;
                    }
                    // Winner status comes from matching the first result's xid with this client's
                    // xid.
                    if (roomInfo != null && roomInfo.getUser().getXid().equals(xid)) {
                        //中奖者
                        lotteryListener.lotteryStop(nickname, true);
                    } else {
                        lotteryListener.lotteryStop(nickname, false);
                    }
                    // 分发抽奖系统消息
                    dispatchCommand("lottery:stop", args);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 如果开启了投票
        if (voteListener != null) {
            // vote:new builds the vote, broadcasts it as a type 1 system message when info is
            // present, stores it by vid, and shows it only when an opList was given.
            if (cmd.equals("vote:new")) {
                //开始投票 通知房间所有人
                VoteEntity voteEntity = new VoteEntity();
                String voteId = args.optString("vid");
                voteEntity.setVoteId(voteId);
                voteEntity.setOptional(args.optInt("optional"));

                JSONArray opArray = args.optJSONArray("opList");
                if (opArray != null) {
                    // This local list shadows the voteOptions field; the map of option text is not
                    // touched here.
                    List<VoteOption> voteOptions = new ArrayList<VoteOption>();
                    //返回的是可多选的投票选项
                    int len = opArray.length();
                    VoteOption vo;
                    for (int i = 0; i < len; i++) {
                        try {
                            vo = new VoteOption();
                            // Options are read as strings, kept in array order, and all start
                            // unselected.
                            String content = (String) opArray.get(i);
                            vo.setContent(content);
                            vo.setIsSelected(false);
                            voteOptions.add(vo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    voteEntity.setOpList(voteOptions);
                }

                // Title and the other display fields come from info; without info the vote keeps
                // only vid, optional and options, and no system message is sent.
                JSONObject infoObject = args.optJSONObject("info");

                if (infoObject != null) {
                    String title = infoObject.optString("title");
                    String nickName = infoObject.optString("nickname");
                    String startTime = infoObject.optString("startTime");
                    String noticeTime = infoObject.optString("noticeTime");
                    String imageUrl = infoObject.optString("imageUrl");
                    String label = infoObject.optString("label");

                    voteEntity.setTitle(title);
                    voteEntity.setNickname(nickName);
                    voteEntity.setStartTime(startTime);
                    voteEntity.setNoticeTime(noticeTime);
                    voteEntity.setImageUrl(imageUrl);
                    voteEntity.setLabel(label);

                    //系统消息
                    HtVoteSystemEntity systemVoteEntity = new HtVoteSystemEntity();
                    systemVoteEntity.setTime(noticeTime);
                    systemVoteEntity.setNickname(nickName);
                    systemVoteEntity.setTitle(title);
                    // Type 1 marks a started vote in the system message; vote:pub uses 2.
                    systemVoteEntity.setType(1);
                    systemVoteEntity.setImageUrl(imageUrl);
                    systemVoteEntity.setLabel(label);
                    systemVoteEntity.setVid(args.optString("vid"));
                    sendSystemBroadcast("vote:new", systemVoteEntity);
                }

                // Stored even without options, but startVote ignores such an entry. A repeated vid
                // replaces the earlier vote.
                voteEntities.put(args.optString("vid"), voteEntity);

                if (voteEntity.getOpList() != null) {
                    voteListener.voteStart(voteEntity);
                }
            } else if (cmd.equals("vote:pub")) {
                //投票停止 通知房间所有人
                VotePubEntity vpe = new VotePubEntity();

                // vote:pub does nothing without info, and its vid comes from info rather than from
                // args as in vote:new.
                JSONObject infoObject = args.optJSONObject("info");

                if (infoObject != null) {
                    // isShow is read from args, not from info; only the value 1 sends the type 2
                    // system message, while other values still reach the listener.
                    int isShow = args.optInt("isShow");
                    vpe.setIsShow(isShow);
                    String title = infoObject.optString("title");
                    String nickName = infoObject.optString("nickname");
                    String startTime = infoObject.optString("startTime");
                    String endTime = infoObject.optString("endTime");
                    String noticeTime = infoObject.optString("noticeTime");
                    String vid = infoObject.optString("vid");
                    String imageUrl = infoObject.optString("imageUrl");
                    String label = infoObject.optString("label");
                    String answer = infoObject.optString("answer");
                    vpe.setStartTime(startTime);
                    vpe.setEndTime(endTime);
                    vpe.setNickname(nickName);
                    vpe.setTitle(title);
                    vpe.setVid(vid);
                    vpe.setImageUrl(imageUrl);
                    vpe.setLabel(label);
                    vpe.setAnswer(answer);
                    // Option text stored earlier through putVoteOptions is attached when present.
                    if (!TextUtils.isEmpty(voteOptions.get(vid))) {
                        vpe.setOptions(voteOptions.get(vid));
                    }

                    //系统消息
                    HtVoteSystemEntity systemVoteEntity = new HtVoteSystemEntity();
                    systemVoteEntity.setTime(noticeTime);
                    systemVoteEntity.setNickname(nickName);
                    systemVoteEntity.setTitle(title);
                    systemVoteEntity.setType(2);

                    systemVoteEntity.setVid(vpe.getVid());
                    systemVoteEntity.setImageUrl(imageUrl);
                    systemVoteEntity.setLabel(label);
                    if ( 1 == isShow) {
                        sendSystemBroadcast("vote:pub", systemVoteEntity);
                    }

                    // Per-option stats; optInt gives 0 for a missing count or percent.
                    JSONArray statsArray = args.optJSONArray("statsList");

                    if (statsArray != null) {
                        List<BriefVoteEntity> briefVoteEntityList = new ArrayList<BriefVoteEntity>();
                        int len = statsArray.length();
                        for (int i = 0; i < len; i++) {
                            BriefVoteEntity briefVoteEntity = new BriefVoteEntity();
                            try {
                                JSONObject jsonObject = statsArray.getJSONObject(i);
                                briefVoteEntity.setOp(jsonObject.optString("op"));
                                briefVoteEntity.setOpNum(jsonObject.optInt("opNum"));
                                briefVoteEntity.setPercent(jsonObject.optInt("percent"));
                                briefVoteEntityList.add(briefVoteEntity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        vpe.setBriefVoteEntityList(briefVoteEntityList);
                    }

                    // Saved so stopVote can show the result again; a repeated vid replaces it.
                    publishedVotes.put(vid, vpe);
                    voteListener.voteStop(vpe);
                }
            }
        }
    }

    // 通过本地广播分发系统消息
    private void sendSystemBroadcast(String type, Parcelable msg) {
        // The action is the prefix plus type, so receivers register for one type each; type and
        // the Parcelable entity travel as extras. LocalBroadcastManager delivers only to receivers
        // in this app's process.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        intent.putExtra("msg", msg);
        intent.setAction(MtConsts.SYSTEM_BROADCAST_PREFIX + type);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Does the work for one command type. data is a JSONObject for most types but an already
     * parsed entity for the question and roll types, so callers must pass the matching kind or the
     * cast fails. Callback types prefer the specific listener and fall back to the basic listener.
     */
    private void dispatchCommand(String type, Object data) {
        if (type.equals("chat:send")) {
            ChatEntity entity = ChatEntity.onExplainChatMessage((JSONObject) data);
            // Messages whose enable value is 0 or less are dropped.
            if (entity.getEnable() > 0) {
                if (chatMessageListener != null) {
                    chatMessageListener.receiveChatMessage(entity);
                } else if (basicListener != null) {
                    ((HtDispatchChatMessageListener) basicListener).receiveChatMessage(entity);
                }
            }
        } else if (type.equals("chat:disable")) {
            // Muting one member carries nickname and xid; muting everyone carries only the status.
            HtShutUpSystemEntity systemEntity = new HtShutUpSystemEntity();
            systemEntity.setNickname(((JSONObject) data).optString("nickname"));
            systemEntity.setXid(((JSONObject) data).optString("xid"));
            sendSystemBroadcast("chat:disable", systemEntity);
        } else if (type.equals("chat:disable:all")) {
            HtShutUpSystemEntity systemEntity = new HtShutUpSystemEntity();
            systemEntity.setStatus(((JSONObject) data).optInt("status"));
            sendSystemBroadcast("chat:disable:all", systemEntity);
        } else if (type.equals("broadcast")) {
            HtSystemBroadcastEntity systemEntity = new HtSystemBroadcastEntity();
            systemEntity.setTime(((JSONObject) data).optString("t"));
            systemEntity.setMessage(((JSONObject) data).optString("message"));
            sendSystemBroadcast("broadcast", systemEntity);
        } else if (type.equals("member:kick")) {
            HtKickSystemEntity systemEntity = new HtKickSystemEntity();
            systemEntity.setNickname(((JSONObject) data).optString("nickname"));
            systemEntity.setXid(((JSONObject) data).optString("xid"));
            sendSystemBroadcast("member:kick", systemEntity);
        } else if (type.equals("question:ask") || type.equals("question:reply")) {
            if (questionListener != null) {
                questionListener.receiveQuestion((QuestionEntity) data);
            } else if (basicListener != null) {
                ((HtDispatchQuestionListener) basicListener).receiveQuestion((QuestionEntity) data);
            }
        } else if (type.equals("announce:notice")) {
            if (noticeListener != null) {
                noticeListener.receiveNotice(NoticeEntity.onExplainNotice((JSONObject) data));
            } else if (basicListener != null) {
                ((HtDispatchNoticeListener) basicListener).receiveNotice(NoticeEntity.onExplainNotice((JSONObject) data));
            }
        } else if (type.equals("announce:roll")) {
            //回调页面抓取焦点
            sdk.pptGetFocus();
            // Focus is requested through the sdk even when no listener receives the announcement.
            if (rollAnnounceListener != null) {
                rollAnnounceListener.receiveRollAnnounce((RollEntity) data);
            } else if (basicListener != null) {
                ((HtDispatchRollAnnounceListener) basicListener).receiveRollAnnounce((RollEntity) data);
            }
        } else if (type.equals("question:list")) {
            // History questions reach the same receiveQuestion callback as live ones.
            if (questionListener != null) {
                questionListener.receiveQuestion((QuestionEntity) data);
            } else if (basicListener != null) {
                ((HtDispatchQuestionListener) basicListener).receiveQuestion((QuestionEntity) data);
            }
        } else if (type.equals("live:message:append")) {// 解析聊天历史消息
            // The history is an array under args; when it is missing, chatList is not cleared and
            // its previous contents are appended again below.
            JSONArray args = ((JSONObject) data).optJSONArray("args");
            if (args != null) {
                if (chatList != null) {
                    chatList.clear();
                }
                JSONObject jsonObject;
                for (int i = 0; i < args.length(); i++) {
                    try {
                        jsonObject = (JSONObject) args.get(i);
                        ChatEntity chatEntity = new ChatEntity();
                        chatEntity.setXid(Integer.valueOf(jsonObject.optString("xid")));
                        chatEntity.setRole(jsonObject.optString("role"));
                        chatEntity.setNickname(jsonObject.optString("nickname"));
                        chatEntity.setUid(jsonObject.optString("uid"));
                        // Image URLs inside the message text are rewritten by
                        // ContentConversionUtil before the entity is stored.
                        chatEntity.setMsg(ContentConversionUtil.replaceImgUrlInContent(jsonObject.optString("message")));
                        chatEntity.setTime(jsonObject.optString("starttime"));
                        chatEntity.setAvatar(jsonObject.optString("avatar"));
                        chatList.add(chatEntity);
                    } catch (JSONException e) {
                    }
                }
            }
            // 将全部聊天历史分离, 每次推送100消息
            List<List<ChatEntity>> tempList = ListUtils.splitList(chatList, 100);
            // Each chunk from splitList is appended in order, so the store receives the history
            // over several calls.
            int len = tempList.size();
            for (int i = 0; i < len; i++) {
                PlaybackDataManage.getInstance().appendChatList(tempList.get(i));
            }
        } else if (type.equals("live:questions:append")) {
            // Question history is an object keyed by id; the keys are collected and sorted before
            // parsing because JSONObject does not define a key order.
            JSONObject args = ((JSONObject) data).optJSONObject("args");
            if (args != null) {
                if (questionList != null) {
                    questionList.clear();
                }
                Iterator iterator = args.keys();
                List<String> key = new ArrayList<>();
                while (iterator.hasNext()) {
                    key.add(iterator.next().toString());
                }

                String keyTemp[] = new String[key.size()];
                for (int i = 0; i < key.size(); i++) {
                    keyTemp[i] = key.get(i);
                }
                // 对 key 进行一次排序, 防止无序key 破坏时序性
                Arrays.sort(keyTemp);
                // Arrays.sort on strings is lexicographic, so key "10" comes before "9"; only keys
                // of equal length sort in numeric order.
                for (String aKeyTemp : keyTemp) {
                    if (aKeyTemp == null || aKeyTemp.isEmpty()) {
                        continue;
                    }
                    try {
                        JSONObject question = args.getJSONObject(aKeyTemp);
                        // 解析问题
                        QuestionEntity qe = QuestionEntity.onExplainQuestion(question);
                        // 解析问答
                        JSONArray replyArray = question.optJSONArray("answer");

                        // 非回放模式下直接存储当前的问题
                        if (!replayMode) {
                            // Outside replay every question is kept, answered or not.
                            questionList.add(qe);
                        }
                        // 构建临时回复列表
                        if (replyArray != null) {
                            // 回放模式, 只存储有回复的问题
                            if (replayMode) {
                                // In replay a question is kept whenever an answer array exists,
                                // even an empty one, and such a question stays without hasAnswer.
                                questionList.add(qe);
                            }
                            int len = replyArray.length();
                            List<QuestionEntity> replyList = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                JSONObject temp = replyArray.getJSONObject(i);
                                if (temp != null) {
                                    QuestionEntity tempQE = QuestionEntity.onExplainQuestion(temp);
                                    // Each reply records its question's id and shows the
                                    // question's time.
                                    tempQE.setReplyId(qe.getId());
                                    tempQE.setShowTime(qe.getTime());
                                    replyList.add(tempQE);
                                }
                            }

                            if (replyList.size() > 0) {
                                qe.setHasAnswer(true);
                                qe.setAnswerList(replyList);
                            }
                        }
                    } catch (JSONException e) {
                    }
                }
            }
            // 将全部问答历史分离, 每次推送100问题
            List<List<QuestionEntity>> tempList = ListUtils.splitList(questionList, 100);
            int len = tempList.size();

            for (int i = 0; i < len; i++) {
                // The question list is handed over in chunks, like the chat history.
                PlaybackDataManage.getInstance().appendQuestionList(tempList.get(i));
            }
        } else if (type.equals("live:chapter:list")){
            JSONObject chapterObj = (JSONObject) data;
            // parseChapters replaces chapterList only when args is an array; otherwise the
            // previous chapters are appended again.
            parseChapters(chapterObj);

            List<List<ChapterEntity>> tempList = ListUtils.splitList(chapterList, 100);
            int len = tempList.size();
            for (int i = 0; i < len; i++){
                PlaybackDataManage.getInstance().appendChapterList(tempList.get(i));
            }
        } else if (type.equals("live:info")){ //回放信息接收
            // Requires an args object, read without a null check.
            JSONObject args = ((JSONObject) data).optJSONObject("args");

            //回放长度
            String duration = args.optString("duration");
            // Fractional seconds are cut, not rounded: "125.9" becomes "125" and then 125L. What
            // remains must be numeric or parseLong throws.
            if (duration.contains(".")){
                int dot = duration.indexOf(".");
                duration = duration.substring(0, dot);
            }
            long durationLong = Long.parseLong(duration);
            PlaybackInfo.getInstance().setDuration(duration);
            PlaybackInfo.getInstance().setDurationLong(durationLong);
            //回放ID
            liveId = args.optString("liveid");

            // Albums are parsed first because the index lookup below needs the refreshed list.
            parseAlbums(args);

            PlaybackInfo.getInstance().setLiveId(liveId);
            //直播标题
            PlaybackInfo.getInstance().setTitle(args.optString("title"));
            //播放数量
            PlaybackInfo.getInstance().setViews(args.optInt("views"));

            if (albumList != null && albumList.size() > 0){
                PlaybackInfo.getInstance().setIsAlbum(true);
                // findAlbumIndex gives 0 when liveId is not in the list.
                PlaybackInfo.getInstance().setCurrentAlbumIndex(findAlbumIndex(albumList, liveId));
            } else {
                PlaybackInfo.getInstance().setIsAlbum(false);
                PlaybackInfo.getInstance().setCurrentAlbumIndex(0);
            }
            //回放系列其它ID
            PlaybackDataManage.getInstance().setAlbumList(albumList);


            PlaybackDataManage.getInstance().updateCachePath();
            //回放人员信息
            JSONObject user = args.optJSONObject("user");
            if (user != null) {
                // Only the user fields and liveId come from the message; the remaining arguments
                // are fixed values.
                MtConfig.getInstance().init(0, 0, 0, 0, 0, 0, null,
                        user.optString("xid"), user.optString("uid"),
                        user.optString("roomid"), user.optString("pid"), liveId, 60000);
            }
        }else if(type.equals("lottery:stop")){
            try {
                // Builds the lottery system message from the first result entry, the same entry
                // dispatchMessage used for the winner check.
                JSONArray result = ((JSONObject) data).optJSONArray("result");
                if (result != null) {
                    JSONObject jsonObj = (JSONObject) result.get(0);
                    HtLotteryStopSystemEntity entity = new HtLotteryStopSystemEntity();
                    //中奖用户姓名
                    entity.setNickname(jsonObj.optString("nickname"));
                    //中奖用户xid
                    entity.setXid(jsonObj.optString("xid"));
                    //抽奖结束时间
                    entity.setTime(jsonObj.optString("time"));
                    //发起抽奖的用户姓名
                    entity.setLaunchName(jsonObj.optString("launch_nickname"));
                    //分发抽奖系统消息
                    sendSystemBroadcast("lottery:stop", entity);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // 解析录制课程数据, 在回放中使用
    private void parseChapters(JSONObject object){
        // Each element becomes one ChapterEntity in array order, with starttime stored as its
        // time.
        JSONArray array = object.optJSONArray("args");

        if (array == null){
            return;
        }
        if (chapterList != null){
            chapterList.clear();
        }
        for (int i = 0; i < array.length(); i++){
            JSONObject tmpobj = array.optJSONObject(i);
            ChapterEntity entity = new ChapterEntity();
            entity.setCourse(tmpobj.optString("course"));
            entity.setPage(tmpobj.optString("page"));
            entity.setTime(tmpobj.optString("starttime"));
            entity.setThumb(tmpobj.optString("thumb"));
            entity.setTitle(tmpobj.optString("title"));
            chapterList.add(entity);
        }
    }

    // 解析录播其它ID
    private void parseAlbums(JSONObject args){
        //录播系列其他ID
        JSONArray albumsArr = args.optJSONArray("album");
        //防止重复添加
        if (albumList.size() > 0){
            albumList.clear();
        }
        // img_small becomes the thumbnail and access_token is kept per item; without the array the
        // list stays empty after the clear above.
        if (albumsArr != null && albumsArr.length() > 0){
            for (int i = 0; i < albumsArr.length(); i++){
                JSONObject tmpobj = albumsArr.optJSONObject(i);
                AlbumItemEntity entity = new AlbumItemEntity();
                entity.setId(tmpobj.optString("id"));
                entity.setTitle(tmpobj.optString("title"));
                entity.setDuration(tmpobj.optInt("duration"));
                entity.setThumbSrc(tmpobj.optString("img_small"));
                entity.setAccessToken(tmpobj.optString("access_token"));
                albumList.add(entity);
            }
        }
    }

    /**
     * Returns the position of the first album whose id equals id, or 0 when none matches, so a
     * miss looks the same as a match on the first item. Example: ids a, b, c with id b give 1; id
     * z gives 0.
     */
    private static int findAlbumIndex(List<AlbumItemEntity> list, String id){
        int index = 0;

        for (int i = 0; i < list.size(); i++){
            if (list.get(i).getId().equals(id)){
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Fills roomInfo from the full json, then sends the auto system broadcasts found in
     * roomInfo.initEvent. Returns without changing anything when roomInfo is absent.
     */
    public final void parseRoomInfo(JSONObject json) {
        //直播间信息初始化
        JSONObject roomInfoObject = json.optJSONObject("roomInfo");
        if (roomInfoObject == null) {
            return;
        }
        if (roomInfo == null) {
            roomInfo = new RoomInfo();
        }
        // parseData receives the whole json, not only the roomInfo object.
        roomInfo.parseData(json);
        // 解析用户自定义系统公告
        JSONArray broadcastArray = json.optJSONObject("roomInfo").optJSONArray("initEvent");
        if (broadcastArray != null && broadcastArray.length() > 0) {
            JSONObject tempObject;
            int len = broadcastArray.length();
            for (int i = 0; i < len; i++) {
                try {
                    tempObject = (JSONObject) broadcastArray.get(i);
                    JSONObject object = tempObject.optJSONObject("args");
                    // Only entries whose __auto is 1 are broadcast, and only when newer than the
                    // last one sent. Example: t values 5, 3, 8 with lastBroadcastTime 0 send 5 and
                    // 8, skip 3 and leave 8, so calling again with the same list sends nothing.
                    if (object.optInt("__auto") == 1) {
                        long timestamp = object.optLong("t");
                        HtSystemBroadcastEntity systemEntity = new HtSystemBroadcastEntity();
                        if ( timestamp > lastBroadcastTime ) {
                            systemEntity.setTime(String.valueOf(timestamp));
                            //公告内容
                            systemEntity.setMessage(object.optString("message"));
                            //分发系统公告
                            sendSystemBroadcast("broadcast", systemEntity);
                            lastBroadcastTime = timestamp;
                        }
                    }
                } catch (JSONException e) {

                }
            }
        }
    }

    /**
     * Affects only later live:questions:append handling: replay keeps only questions with an
     * answer array, live keeps all of them.
     */
    public final void setReplayMode(boolean replayMode) {
        this.replayMode = replayMode;
    }

    /**
     * Shows a stored vote:pub result again; an unknown vid or a missing listener does nothing.
     */
    public final void stopVote(String vid) {
        VotePubEntity vpe = publishedVotes.get(vid);

        if (vpe != null && voteListener != null) {
            voteListener.voteStop(vpe);
        }
    }
}
