/*
 * Receives the fetched command text of one page and passes it to the live manager's command
 * dispatcher, with false as the second argument. On failure it only logs the page number, code and
 * message.
 */
package com.zalrerex.sdk.presenter.live;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.GetCommandModel;

/**
 * Replays the fetched commands of one page into the whiteboard, without the live delay.
 */
class PageCommandCallback implements GetCommandModel.GetCommandListener {
    private LiveManager manager;
    private int page;

    PageCommandCallback(LiveManager liveManager, int page) {
        this.manager = liveManager;
        this.page = page;
    }

    @Override
    public void getCommandSuccess(String cmd) {
        manager.cmdDispatcher.receiverCmd(cmd, false);
    }

    @Override
    public void getCommandError(int code, String msg) {
        ZalreRexLogger.e(String.format("加载直播页%d指令数据失败，code:%d,msg:%s", page, code, msg));
    }
}
