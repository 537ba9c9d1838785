/*
 * Drives HtSdk through a live room served by StandInServer. Each test sets up a StandInServer.Room
 * (user fields, steps, extra replies, stored chat, questions, votes and events), registers
 * listeners, goes live, then pushes socket events or calls SDK methods and checks what arrived.
 * Every listener and callback appends to the shared seen list in arrival order. The awaitSeen
 * helpers poll that list through the base class's await, either by type and occurrence index or by
 * string prefix. joinRoom runs init before each test but leaves load to goLive, and leave releases
 * the singleton afterwards.
 */
package com.zalrerex.sdk;

import android.os.Looper;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.sdk.event.Callback;
import com.zalrerex.sdk.event.HtDispatchFlowerListener;
import com.zalrerex.sdk.event.HtLotteryListener;
import com.zalrerex.sdk.event.HtVoteListener;
import com.zalrerex.sdk.event.OnGetNetworkChoicesCallback;
import com.zalrerex.sdk.event.OnSetNetworkCallback;
import com.zalrerex.sdk.module.BroadcastEntity;
import com.zalrerex.sdk.module.ChatEntity;
import com.zalrerex.sdk.module.LotteryResult;
import com.zalrerex.sdk.module.NetWorkEntity;
import com.zalrerex.sdk.module.NoticeEntity;
import com.zalrerex.sdk.module.QuestionEntity;
import com.zalrerex.sdk.module.RollEntity;
import com.zalrerex.sdk.module.VoteEntity;
import com.zalrerex.sdk.module.VotePubEntity;
import com.zalrerex.sdk.widget.MtVideoView;
import com.zalrerex.standin.StandInServer;

import io.socket.emitter.Emitter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Live room interactions through HtSdk against the server stand-in. */
public class LiveInteractionTest extends SdkTestBase {
    /**
     * Room for token T1; tests change its replies before goLive and push socket events through it
     * afterwards.
     */
    StandInServer.Room room;
    HtSdk sdk;
    /**
     * The two containers passed to init, video first and board second; cameraView searches both in
     * that order.
     */
    FrameLayout video, board;
    /** What the listeners and callbacks received, in order. */
    final List<Object> seen = new CopyOnWriteArrayList<>();

    @Before
    public void joinRoom() {
        room = server.room("T1");
        // xid 1001 is the user's own id, so a chat push with this xid counts as the user's own
        // message.
        room.user.put("xid", "1001");
        room.user.put("sessionid", "s1");
        // Action start and the stepStart step make the loaded room report a running class, which
        // goLive waits for through isLiving.
        room.action = "start";
        room.steps.put("stepStart", "{\"t\":\"start\"}");
        sdk = HtSdk.getInstance();
        video = new FrameLayout(activity);
        board = new FrameLayout(activity);
        // load is left to goLive so each test can register listeners and change room data before
        // the room is fetched.
        sdk.init(video, board, "T1");
    }

    @After
    public void leave() {
        // Releases the singleton so the next test's getInstance and init work on a released
        // instance.
        sdk.release();
    }

    /** Loads the room and waits until the class is live and the socket has joined it. */
    void goLive() {
        AtomicBoolean joined = new AtomicBoolean();
        // Registered before load so the socket's own join event cannot arrive before anything
        // listens for it.
        sdk.on("member:join:me", (Emitter.Listener) args -> joined.set(true));
        sdk.load();
        // The class must be running and the socket must be in the room before a test pushes
        // events, or those pushes could reach no listener.
        await("the class to start", sdk::isLiving);
        await("the room's socket", joined::get);
    }

    /**
     * Records outcomes as "name ok data" or "name failed msg", the strings the prefix form of
     * awaitSeen matches; for example callback("send") with an ack of {"code":0} records "send ok
     * {"code":0}".
     */
    Callback<Object> callback(String name) {
        return new Callback<Object>() {
            public void success(Object data) {
                seen.add(name + " ok " + data);
            }

            public void failed(String msg) {
                seen.add(name + " failed " + msg);
            }
        };
    }

    <T> T awaitSeen(Class<T> type, int index) {
        // Waits until more than index entries of the type exist, then returns the one at that
        // 0-based position among them; index 1 waits for two ChatEntity entries and returns the
        // second. Entries of other types are skipped, so strings and entities can share the list.
        await(type.getSimpleName() + " #" + index, () -> seen.stream().filter(type::isInstance).count() > index);
        return type.cast(seen.stream().filter(type::isInstance).skip(index).findFirst().get());
    }

    String awaitSeen(String prefix) {
        // Returns the earliest entry with the prefix, so a prefix that occurs twice still yields
        // the first; String.valueOf lets entities be matched through their toString.
        await(prefix, () -> seen.stream().anyMatch(o -> String.valueOf(o).startsWith(prefix)));
        return (String) seen.stream().filter(o -> String.valueOf(o).startsWith(prefix)).findFirst().get();
    }

    @Test
    public void chat() {
        sdk.setHtDispatchChatMessageListener(seen::add);
        sdk.emit("chat:send", "too early", callback("early"));
        // Before load the callback fails at once, before emit returns, so no await is needed;
        // removing the entry empties seen for the index-based waits that follow.
        assertEquals("early failed 还没上课哦!", seen.remove(0));

        goLive();
        sdk.emit("chat:send", "hello", callback("send"));
        assertTrue(awaitSeen("send ok").contains("\"code\":0"));
        // The user's own message reaches the chat listener as ChatEntity 0 through the ack, and
        // the room stores it in its chat list.
        assertEquals("hello", awaitSeen(ChatEntity.class, 0).getMsg());
        assertEquals("hello", room.chat.get(0).get("msg"));

        // A push of the user's own message is skipped: its echo came with the ack.
        room.push("chat:send", "{\"xid\":1001,\"msg\":\"mine\"}");
        // Only this push is dispatched, so it becomes ChatEntity 1, right after the user's own
        // message.
        room.push("chat:send", "{\"xid\":2002,\"msg\":\"hi all\",\"nickname\":\"Ann\",\"time\":\"1700000000\"}");
        ChatEntity other = awaitSeen(ChatEntity.class, 1);
        assertEquals("hi all", other.getMsg());
        assertEquals(2002, other.getXid());
        assertEquals("Ann", other.getNickname());
        assertEquals("1700000000", other.getTime());

        // A refused message fails only; a later push shows its ack is done with.
        room.chatRefused = "muted";
        sdk.emit("chat:send", "quiet", callback("refused"));
        // The refused message is never dispatched, so the next push becomes ChatEntity 2, and no
        // "refused ok" entry may appear.
        assertEquals("refused failed muted", awaitSeen("refused"));
        room.push("chat:send", "{\"xid\":2002,\"msg\":\"after\"}");
        assertEquals("after", awaitSeen(ChatEntity.class, 2).getMsg());
        assertFalse(seen.stream().anyMatch(o -> String.valueOf(o).startsWith("refused ok")));
    }

    @Test
    public void questions() {
        // An asked question is expected to carry this nickname.
        room.user.put("nickname", "Me");
        // A stored question with one answer: on load the listener gets the question as entity 0
        // and its answer as entity 1.
        room.questions.add("{\"id\":\"hist1\",\"time\":\"1\",\"answer\":[{\"id\":\"hist1a\",\"time\":\"2\",\"msg\":\"yes\"}]}");
        sdk.setHtDispatchQuestionListener(seen::add);
        goLive();
        assertEquals("hist1", awaitSeen(QuestionEntity.class, 0).getId());
        assertEquals("hist1a", awaitSeen(QuestionEntity.class, 1).getId());
        assertEquals("yes", awaitSeen(QuestionEntity.class, 1).getMsg());

        sdk.emit("question:ask", "why?", callback("ask"));
        awaitSeen("ask ok");
        QuestionEntity asked = awaitSeen(QuestionEntity.class, 2);
        // The asked question is the room's second stored question, after the JSON string added
        // above; its id comes from the server, not the client.
        assertEquals(((Map<?, ?>) room.questions.get(1)).get("id"), asked.getId());
        assertEquals("why?", asked.getMsg());
        assertEquals("Me", asked.getNickname());

        // A reply that carries its question yields two entities: the question first (index 3),
        // then the reply (index 4).
        room.push("question:reply", "{\"id\":\"rep1\",\"time\":\"3\",\"msg\":\"because\",\"nickname\":\"Teacher\",\"question\":{\"id\":\"other1\",\"time\":\"2\"}}");
        assertEquals("other1", awaitSeen(QuestionEntity.class, 3).getId());
        assertEquals("rep1", awaitSeen(QuestionEntity.class, 4).getId());
        assertEquals("because", awaitSeen(QuestionEntity.class, 4).getMsg());
        assertEquals("Teacher", awaitSeen(QuestionEntity.class, 4).getNickname());
    }

    @Test
    public void votes() {
        // Two votes the server knows; only vote1 is later pushed and answered, vote0 reaches the
        // client only through the list calls.
        room.votes.add("{\"vid\":\"vote1\"}");
        room.votes.add("{\"vid\":\"vote0\"}");
        sdk.setHtVoteListener(new HtVoteListener() {
            public void voteStart(VoteEntity voteEntity) {
                seen.add(voteEntity);
            }

            public void voteStop(VotePubEntity votePubEntity) {
                seen.add(votePubEntity);
            }
        });
        goLive();
        room.push("vote:new", "{\"vid\":\"vote1\",\"opList\":[\"A\",\"B\"],\"info\":{\"title\":\"Which?\"}}");
        VoteEntity vote = awaitSeen(VoteEntity.class, 0);
        assertEquals("vote1", vote.getVoteId());
        assertEquals(2, vote.getOpList().size());

        // An accepted vote succeeds with no data, giving "vote ok null", and the server counts
        // option A once.
        sdk.sendVote("vote1", "A", callback("vote"));
        assertEquals("vote ok null", awaitSeen("vote"));
        assertEquals(Integer.valueOf(1), room.voteCounts.get("vote1").get("A"));

        room.push("vote:pub", "{\"info\":{\"vid\":\"vote1\"},\"statsList\":[{\"op\":\"A\",\"opNum\":1,\"percent\":100},{\"op\":\"B\",\"opNum\":0,\"percent\":0}]}");
        VotePubEntity pub = awaitSeen(VotePubEntity.class, 0);
        // getOptions gives the option this user voted for; the pushed statsList of two options
        // gives two brief entries.
        assertEquals("A", pub.getOptions());
        assertEquals(100, pub.getStatsList().get(0).percent);
        assertEquals(2, pub.getBriefVoteEntityList().size());

        sdk.getAllVotes(callback("all"));
        assertTrue(awaitSeen("all").contains("vote0"));
        assertTrue(awaitSeen("all").contains("vote1"));
        sdk.getVotesUnreceived(callback("new"));
        // vote1, which this client received by push and answered, is left out of the unreceived
        // list; vote0 stays in it.
        assertTrue(awaitSeen("new").contains("vote0"));
        assertFalse(awaitSeen("new").contains("vote1"));
    }

    /**
     * Records flower events as "num n", "left s" and "sent json"; "left " is five characters,
     * which the countdown check strips with substring(5).
     */
    HtDispatchFlowerListener flowerListener() {
        return new HtDispatchFlowerListener() {
            public void setFlowerNum(int num) {
                seen.add("num " + num);
            }

            public void setFlowerLeftTime(int leftTime) {
                seen.add("left " + leftTime);
            }

            public void sendFlowerSuccess(String json) {
                seen.add("sent " + json);
            }
        };
    }

    @Test
    public void flowers() {
        // Flower reply with an interval of 180 s and an amount of 3, which goLive reports as "num
        // 3".
        room.extra.put("flower", "{\"code\":0,\"data\":{\"time_interval\":180,\"amount\":3}}");
        sdk.setHtDispatchFlowerListener(flowerListener());
        goLive();
        assertEquals("num 3", awaitSeen("num"));

        // The clock is read before the first send, so the time since it bounds how far the
        // countdown may have run.
        long sent = SystemClock.uptimeMillis();
        sdk.sendFlower();
        assertTrue(awaitSeen("sent").contains("\"amount\":1"));
        // This second send right after the first reports time left instead of sending, so the
        // server counts one flower.
        sdk.sendFlower();
        // The time to the first flower counts down from 180 s with the clock since the send.
        int left = Integer.parseInt(awaitSeen("left").substring(5));
        // Left must lie between 180 and 179 minus the whole seconds elapsed, one second allowed
        // for rounding; after 2500 ms, 177 to 180 passes.
        assertTrue(left + " s", left <= 180 && left >= 179 - (SystemClock.uptimeMillis() - sent) / 1000);
        assertEquals(1, room.flowers.get());
    }

    @Test
    public void roomEvents() {
        // Initial notice and roll that getRoomInfo must return after load.
        room.extra.put("announce", "{\"notice\":{\"content\":\"n0\"},\"roll\":{\"content\":\"r0\"}}");
        // Two events given at init: an automatic one whose t becomes its time, and a manual one;
        // only the automatic one reaches the broadcast listener.
        room.extra.put("initEvent", "[{\"args\":{\"message\":\"auto\",\"__auto\":1,\"t\":1700000000}},{\"args\":{\"message\":\"manual\",\"__auto\":0}}]");
        // A stored broadcast that appears only in getAllBroadcasts, never through the listener.
        room.events.add("{\"args\":{\"uniqid\":\"bc1\",\"message\":\"old\"}}");
        sdk.setHtBroadcastListener(seen::add);
        sdk.setHtDispatchNoticeListener(seen::add);
        sdk.setHtDispatchRollAnnounceListener(seen::add);
        sdk.setHtDispatchRoomMemberNumListener(total -> seen.add("total " + total));
        sdk.setHtLotteryListener(new HtLotteryListener() {
            public void lotteryStart() {
                seen.add("lottery start");
            }

            // This overload records nothing; only the LotteryResult overload is checked.
            public void lotteryStop(String nickname, boolean isWinner) {
            }

            public void lotteryStop(LotteryResult result) {
                seen.add(result);
            }
        });
        goLive();
        assertEquals("1700000000", awaitSeen(BroadcastEntity.class, 0).getTime());
        // With the user's socket in the room, the member total listener reports 1.
        assertEquals("total 1", awaitSeen("total"));
        assertEquals("n0", sdk.getRoomInfo().getNoticeEntity().getContent());
        assertEquals("r0", sdk.getRoomInfo().getRollEntity().getContent());

        room.push("announce:notice", "{\"content\":\"n\"}");
        assertEquals("n", awaitSeen(NoticeEntity.class, 0).getContent());
        room.push("announce:roll", "{\"content\":\"r\",\"link\":\"\",\"time\":\"1\",\"duration\":5}");
        assertEquals("r", awaitSeen(RollEntity.class, 0).getContent());
        room.push("broadcast", "{\"message\":\"b\",\"__auto\":0}");
        assertEquals("b", awaitSeen(BroadcastEntity.class, 1).getMessage());
        room.push("lottery:start", "{\"nickname\":\"t\"}");
        awaitSeen("lottery start");
        room.push("lottery:stop", "{\"result\":[{\"nickname\":\"w\",\"xid\":7}]}");
        assertEquals(1, awaitSeen(LotteryResult.class, 0).getResult().size());
        // A bare number, not JSON text; the wait checks contains because awaitSeen("total") would
        // return the earlier "total 1".
        room.push("member:total", 57);
        await("total 57", () -> seen.contains("total 57"));
        assertEquals(57, sdk.getRoomInfo().getMemberTotal());

        sdk.getAllBroadcasts(callback("all"));
        assertTrue(awaitSeen("all ok").contains("bc1"));
        // Exactly two broadcasts reached the listener: the automatic init event and the pushed
        // one.
        assertEquals(2, seen.stream().filter(BroadcastEntity.class::isInstance).count());
    }

    @Test
    public void signIn() throws Exception {
        goLive();
        sdk.emit("sign:in", new JSONObject("{\"sign_id\":\"S1\"}"), callback("sign"));
        // The ack echoes the sign_id, and the server records each sign-in in order.
        assertTrue(awaitSeen("sign ok").contains("\"sign_id\":\"S1\""));
        assertEquals(Arrays.asList("S1"), room.signIns);
        // A reply that is not JSON fails the sign-in.
        server.files.put("/live/sign.php", "busy".getBytes());
        sdk.emit("sign:in", new JSONObject("{\"sign_id\":\"S2\"}"), callback("again"));
        awaitSeen("again failed");
    }

    @Test
    public void rawMessaging() throws Exception {
        goLive();
        // A raw listener gets the push as args[0], with the pushed data under "args".
        sdk.on("quiz:start", (Emitter.Listener) args -> seen.add("quiz " + args[0]));
        sdk.on("marker", (Emitter.Listener) args -> seen.add("marker"));
        room.push("quiz:start", "{\"n\":1}");
        assertTrue(awaitSeen("quiz").contains("\"args\":{\"n\":1}"));
        sdk.off("quiz:start");
        room.push("quiz:start", "{\"n\":2}");
        // The marker is pushed after the second quiz push, giving a point to wait for, since the
        // absence of an event cannot be awaited directly.
        room.push("marker", "{}");
        awaitSeen("marker");
        assertEquals(1, seen.stream().filter(o -> String.valueOf(o).startsWith("quiz")).count());

        // A custom command's ack echoes its data, and the server records its name under cmd in
        // income.
        sdk.emit("quiz:answer", new JSONObject("{\"a\":\"B\"}"), callback("answer"));
        assertTrue(awaitSeen("answer ok").contains("\"a\":\"B\""));
        assertEquals("quiz:answer", room.income.get(0).get("cmd"));
    }

    @Test
    public void connectFailWhenNoSocketUrlAnswers() {
        // Both URLs reach the socket server, which refuses their namespaces before any connect.
        room.extra.put("websocket", Arrays.asList(server.socketUrl + "/a", server.socketUrl + "/b"));
        // args[0] is a list of the URLs that failed, two here.
        sdk.on("custom:connect:fail", (Emitter.Listener) args -> seen.add(args[0]));
        sdk.load();
        assertEquals(2, awaitSeen(ArrayList.class, 0).size());
    }

    /** The video view playing a stream, in either container. */
    MtVideoView cameraView() {
        // Returns the first MtVideoView with a non-empty path, video container before board, or
        // null when nothing plays.
        for (FrameLayout container : new FrameLayout[]{video, board}) {
            for (int i = 0; i < container.getChildCount(); i++) {
                if (container.getChildAt(i) instanceof MtVideoView && !((MtVideoView) container.getChildAt(i)).getVideoPath().isEmpty()) {
                    return (MtVideoView) container.getChildAt(i);
                }
            }
        }
        return null;
    }

    @Test
    public void cdnLines() {
        // One CDN line, cdnB, with one operator and empty hosts, so its URL is built from the
        // looked-up IP, domain, app and path.
        room.lines.add("{\"sourceName\":\"cdnB\",\"operators\":[{\"key\":\"dx\"}],\"stream\":{\"type\":0,\"domain\":\"cdn-b.example\",\"app\":\"live\",\"path\":\"cam\",\"query\":\"\",\"hosts\":{\"rtmp\":\"\",\"flv\":\"\"},\"ext\":{\"flv\":\".flv\"}}}");
        // IP the server answers lookups with; it becomes the host of the switched URL.
        server.ips.add("10.0.0.5");
        // Every stream URL plays: the media source stands in the player's shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 10));
        goLive();
        // A t 103 command with a stream starts the camera video, which cameraView then finds.
        room.command("{\"t\":103,\"stream\":{\"type\":0,\"domain\":\"127.0.0.1:1935\",\"app\":\"live\",\"path\":\"cam\",\"query\":\"\",\"hosts\":{\"rtmp\":\"\",\"flv\":\"\"},\"ext\":{\"flv\":\".flv\"}}}");
        await("the camera video", () -> cameraView() != null);

        sdk.getNetworkList(new OnGetNetworkChoicesCallback() {
            public void onGetChoicesSuccess(NetWorkEntity netWorkEntity) {
                seen.add(netWorkEntity);
            }

            public void onGetChoicesError(String msg) {
                seen.add("lines failed " + msg);
            }
        });
        NetWorkEntity lines = awaitSeen(NetWorkEntity.class, 0);
        assertEquals("cdnB", lines.getCdnItems().get(0).getSourceName());

        sdk.setNetwork(0, lines.getCdnItems().get(0).getOperators().get(0), new OnSetNetworkCallback() {
            public void onSwitchSuccess() {
                seen.add("switched");
            }

            public void onSwitchError(String msg) {
                seen.add("switch failed " + msg);
            }
        });
        assertEquals("switched", awaitSeen("switch"));
        assertEquals("rtmp://10.0.0.5/cdn-b.example/live/cam", cameraView().getVideoPath());
    }

    /**
     * Ids of the dispatched questions in arrival order, answers included.
     */
    List<String> questionIds() {
        List<String> ids = new ArrayList<>();
        seen.stream().filter(QuestionEntity.class::isInstance).forEach(q -> ids.add(((QuestionEntity) q).getId()));
        return ids;
    }

    @Test
    public void questionsAreDispatchedOncePerId() {
        sdk.setHtDispatchQuestionListener(seen::add);
        goLive();
        room.push("question:ask", "{\"id\":\"dup1\",\"time\":\"1\"}");
        room.push("question:audit", "{\"id\":\"dup1\",\"time\":\"1\"}");
        room.push("question:reply", "{\"id\":\"dup2\",\"time\":\"2\",\"question\":{\"id\":\"dup1\",\"time\":\"1\"}}");
        room.push("question:reply", "{\"id\":\"dup3\",\"time\":\"3\",\"question\":{\"id\":\"dup4\",\"time\":\"1\"}}");
        awaitSeen(QuestionEntity.class, 3);
        assertEquals(Arrays.asList("dup1", "dup2", "dup4", "dup3"), questionIds());
    }

    @Test
    public void flowerIsEarnedEveryThreeMinutesAfterASend() {
        // Amount 0 with a 180 s interval; the first send still reaches the server.
        room.extra.put("flower", "{\"code\":0,\"data\":{\"time_interval\":180,\"amount\":0}}");
        sdk.setHtDispatchFlowerListener(flowerListener());
        goLive();
        sdk.sendFlower();
        awaitSeen("sent");
        sdk.sendFlower();
        awaitSeen("left");
        assertEquals(1, room.flowers.get());

        // Running the main looper 180 s ahead ends the countdown, and the listener reports one
        // flower earned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(180));
        assertTrue(seen.contains("num 1"));
        // Clearing seen makes the next awaitSeen("sent") wait for the new send rather than return
        // the first one.
        seen.clear();
        sdk.sendFlower();
        awaitSeen("sent");
        assertEquals(2, room.flowers.get());
    }

    @Test
    public void onlyAnAcceptedVoteIsRememberedForItsResult() {
        // The room knows memo1 and memo2 but not ghost, so the vote on ghost is refused with the
        // SDK's fixed failure message.
        room.votes.add("{\"vid\":\"memo1\"}");
        room.votes.add("{\"vid\":\"memo2\"}");
        sdk.setHtVoteListener(new HtVoteListener() {
            public void voteStart(VoteEntity voteEntity) {
            }

            public void voteStop(VotePubEntity votePubEntity) {
                seen.add(votePubEntity);
            }
        });
        goLive();
        sdk.sendVote("memo1", "B", callback("vote"));
        awaitSeen("vote ok");
        sdk.sendVote("ghost", "A", callback("ghost"));
        assertEquals("ghost failed 投票失败", awaitSeen("ghost"));

        // Results arrive in push order: ghost is entity 0, memo2 entity 1 and memo1 entity 2; only
        // memo1 had an accepted vote, so only it carries B.
        for (String vid : new String[]{"ghost", "memo2", "memo1"}) {
            room.push("vote:pub", "{\"info\":{\"vid\":\"" + vid + "\"},\"statsList\":[]}");
        }
        awaitSeen(VotePubEntity.class, 2);
        assertNull(awaitSeen(VotePubEntity.class, 0).getOptions());
        assertNull(awaitSeen(VotePubEntity.class, 1).getOptions());
        assertEquals("B", awaitSeen(VotePubEntity.class, 2).getOptions());
    }
}
