/*
 * Runnable that passes one metadata string to the presenter's live command dispatcher with true as
 * the flag, so the presenter can hand it to TaskExecutor.
 */
package com.zalrerex.sdk.presenter;

class VideoMetadataTask implements Runnable {

    private VideoWhiteboardCmdPresenterImpl presenter;
    private String metadata;

    VideoMetadataTask(VideoWhiteboardCmdPresenterImpl presenter, String metadata) {
        this.presenter = presenter;
        this.metadata = metadata;
    }

    @Override
    public void run() {
        presenter.liveCmdDispatcher.receiverCmd(metadata, true);
    }
}
