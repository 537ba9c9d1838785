/*
 * Runnable that hands its stored URL to startShareDesktop on MessageRouter.listener, read when
 * run, and does nothing if that listener is null then.
 */
package com.zalrerex.sdk.presenter;

final class ShareDesktopTask implements Runnable {
    private String url;
    ShareDesktopTask(String url){
        this.url = url;
    }

    @Override
    public final void run() {
        if (MessageRouter.listener != null) {
            MessageRouter.listener.startShareDesktop(url);
        }

    }
}
