/*
 * Checks that a whiteboard page whose command the SDK cannot parse is reported to the error
 * listener with code 10007.
 */
package com.zalrerex.sdk;

import android.widget.FrameLayout;

import com.zalrerex.SdkTestBase;
import com.zalrerex.standin.StandInServer;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ErrorListenerTest extends SdkTestBase {

    @After
    public void release() {
        // The listener holds this test's list, so it is unset before the singleton is released.
        HtSdk.getInstance().setOnErrorListener(null);
        HtSdk.getInstance().release();
    }

    @Test
    public void pageCommandsThatFailToParseReachTheErrorListener() {
        List<Integer> codes = new ArrayList<>();
        HtSdk.getInstance().setOnErrorListener((code, msg) -> codes.add(code));
        // Room t1 has user 1001, the start action and the steps of its started session.
        StandInServer.Room room = server.room("t1");
        room.user.put("xid", "1001");
        room.action = "start";
        room.steps.put("stepStart", "{\"t\":\"start\"}");
        // A turn to whiteboard page 10001 whose drawings the client has no copy of: it asks the server for them.
        room.steps.put("stepPage", "{\"t\":51,\"p\":10001,\"c\":\"|10001|0|1,0,0,0,0,0|16777215|0\",\"hd\":\"t\"}");
        // The server's copy of page 10001 is one line that is not a command.
        room.pages.put(10001, Collections.singletonList("not a command"));

        HtSdk.getInstance().init(new FrameLayout(activity), new FrameLayout(activity), "t1");
        HtSdk.getInstance().load();
        await("the page command error", () -> !codes.isEmpty());
        // Exactly one error arrives, code 10007.
        assertEquals(Collections.singletonList(10007), codes);
        // The first request to /live/command.php asks for page 10001.
        assertEquals("10001", server.requests("/live/command.php").get(0).params.get("page"));
    }
}
