/*
 * Carries one URL to the UI thread and, when run, reports it as lost to the shared playback
 * listener, if one is still set.
 */
package com.zalrerex.sdk.offline;

final class LocalDataLostNotifier implements Runnable {
    private String url;

    LocalDataLostNotifier(String url) {
        this.url = url;
    }

    @Override
    public final void run() {
        if (PlaybackResourceCache.listener != null)
            PlaybackResourceCache.listener.onLocalDataLost(url, PlaybackResourceCache.ignoreLocalLost);
    }
}
