/*
 * Turns vote:new and vote:pub socket messages into VoteEntity and VotePubEntity objects and passes
 * them to one HtVoteListener as voteStart and voteStop. vote() submits the user's choice over HTTP
 * and, on code 0, remembers it in userOptions by vote id. dispatchVotePub reads that map so the
 * result carries the user's own choice. Socket messages are handled directly on the thread that
 * delivers them, and destroy unregisters both events and drops the listener and context.
 */
package com.zalrerex.sdk.presenter.live;

import android.content.Context;
import android.text.TextUtils;

import com.zalrerex.sdk.config.HtGlobal;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.module.BriefVoteEntity;
import com.zalrerex.sdk.module.VoteEntity;
import com.zalrerex.sdk.module.VoteOption;
import com.zalrerex.sdk.module.VotePubEntity;
import com.zalrerex.sdk.socket.SocketManager;

import io.socket.emitter.Emitter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 * 投票业务逻辑
 */
public class VotePresenterImpl implements Emitter.Listener {
    private SoftReference<Context> contextRef;//软引用Context
    private SocketManager socketManager = SocketManager.getInstance();//通信管理器
    private HtVoteListener listener;//投票监听器
    /**
     * Maps a vote id to the option this user submitted; filled only by a successful vote() and
     * read by dispatchVotePub.
     */
    HashMap<String, String> userOptions = new HashMap<>();//保存着用户投票情况

    public VotePresenterImpl(Context context) {
        contextRef = new SoftReference<>(context);
        if (socketManager != null) {
            socketManager.on("vote:new", this);
            socketManager.on("vote:pub", this);
        }

    }

    //处理投票消息
    @Override
    public void call(Object... args) {
        if (args == null || args.length == 0) return;
        for (int i = 0; i < args.length; i++) {
            // Each argument must be a JSONObject with cmd and args; entries without args and
            // unknown commands are skipped.
            JSONObject json = (JSONObject) args[i];
            String cmd = json.optString("cmd");
            JSONObject argsJson = json.optJSONObject("args");
            if (argsJson == null) continue;
            if (cmd.equals("vote:new")) {
                //开启投票
                dispatchNewVote(argsJson);
            } else if (cmd.equals("vote:pub")) {
                //结束投票
                dispatchVotePub(argsJson);
            }
        }
    }

    /**
     * 清空资源
     */
    public void destroy() {
        if (socketManager != null) {
            socketManager.off("vote:new", this);
            socketManager.off("vote:pub", this);
        }
        listener = null;
        socketManager = null;
        if (contextRef != null) {
            contextRef.clear();
        }
        contextRef = null;
    }

    /**
     * 处理vote:new事件
     */
    public void dispatchNewVote(JSONObject args) {
        ZalreRexLogger.d("data:" + args.toString());
        // Parsed from the JSON text; a null result stops here, so nothing is recorded or
        // delivered.
        VoteEntity entity = VoteEntity.objectFromData(args.toString());
        if (entity == null) return;
        List<String> rawOpList = entity.getRawOpList();
        // Raw option strings become VoteOption objects, all unselected, e.g. ["A","B"] gives two
        // options with isSelected false; an empty or absent raw list leaves opList unchanged.
        if (rawOpList != null && rawOpList.size() > 0) {
            List<VoteOption> voteOptionList = new ArrayList<>();
            int size = rawOpList.size();
            for (int i = 0; i < size; i++) {
                VoteOption option = new VoteOption();
                option.setContent(rawOpList.get(i));
                option.setIsSelected(false);
                voteOptionList.add(option);
            }
            entity.setOpList(voteOptionList);
        }
        // The vote id goes into the global set whether or not a listener is set.
        HtGlobal.voteIdAndBroadcastIdSet.add(entity.getVoteId());
        if (listener != null) {
            ZalreRexLogger.d("HtVoteListener.voteStart()");
            listener.voteStart(entity);
        }
    }

    /**
     * 处理vote:pub事件
     */
    public void dispatchVotePub(JSONObject args) {
        ZalreRexLogger.d("vote_pub_data:" + args.toString());
        VotePubEntity entity = VotePubEntity.objectFromData(args.toString());
        // The user's own choice is attached only when vote() succeeded for this vid with a
        // non-empty option.
        if (!TextUtils.isEmpty(userOptions.get(entity.getVid()))) {
            entity.setUserOption(userOptions.get(entity.getVid()));
        }
        List<VotePubEntity.OptionBean> statsBeanList = entity.getStatsList();
        // Each stats entry is copied field by field into a BriefVoteEntity, keeping its order;
        // without stats the brief list is not set.
        if (statsBeanList != null && statsBeanList.size() > 0) {
            List<BriefVoteEntity> briefVoteEntityList = new ArrayList<>();
            int size = statsBeanList.size();
            for (int i = 0; i < size; i++) {
                VotePubEntity.OptionBean bean = statsBeanList.get(i);
                BriefVoteEntity briefVoteEntity = new BriefVoteEntity();
                briefVoteEntity.setOp(bean.op);
                briefVoteEntity.setOpNum(bean.opNum);
                briefVoteEntity.setPercent(bean.percent);
                briefVoteEntityList.add(briefVoteEntity);
            }
            entity.setBriefVoteEntityList(briefVoteEntityList);
        }
        if (listener != null) {
            listener.voteStop(entity);
            ZalreRexLogger.d("HtVoteListener.voteStop()");
        }
    }

    /**
     * 投票事件监听器
     */
    public void setHtVoteListener(HtVoteListener listener) {
        this.listener = listener;
    }

    /**
     * 给投票设置选项
     */
    public void vote(final String vid, final String option, String broadcastId, final Callback callback) {
        // Only code 0 in the response counts as success; the option is then stored for vid before
        // callback.success(null), so a later vote:pub for this vid shows it.
        ApiService.vote(vid, option, broadcastId, new BaseObserver<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                if (callback == null) return;
                callback.failed(e.getMessage());
            }

            @Override
            public void onNext(ResponseBody value) {
                // A null callback returns here without reading the body, so userOptions is not
                // updated even when the vote succeeded.
                if (value == null || callback == null) {
                    if (callback != null) {
                        callback.failed("投票失败");
                    }
                    return;
                }
                try {
                    String strBody = value.string();
                    JSONObject json = new JSONObject(strBody);
                    int code = json.optInt("code");
                    if (code == 0) {
                        userOptions.put(vid, option);
                        callback.success(null);
                    } else {
                        callback.failed("投票失败");
                    }
                } catch (Exception e) {
                    // A body that cannot be read or parsed is reported with the exception message.
                    e.printStackTrace();
                    callback.failed(e.getMessage());
                }
            }
        });
    }
}
