/*
 * Turns the result code in msg.what into a call on the listener carried in msg.obj: success, or
 * fail with the code and a text.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Handler;
import android.os.Message;

/**
 * 下载结果回调
 *
 */
final class DownloadResultCallback implements Handler.Callback {
    /**
     * The argument is not kept.
     */
    DownloadResultCallback(PreDownLoad preDownLoad) {
    }

    @Override
    public boolean handleMessage(Message msg) {
        PreDownLoad.OnappendDownloadListener listener = (PreDownLoad.OnappendDownloadListener) msg.obj;
        switch (msg.what) {
            // 1: 成功, 2: 空间不足, 3: 异常
            case PreDownLoad.Success_Code:
                if (listener != null) {
                    listener.success();
                }
                break;
            case PreDownLoad.OutMemory_Code:
                if (listener != null) {
                    listener.fail(PreDownLoad.OutMemory_Code, "Not enough memory");
                }
                break;
            case PreDownLoad.IOException_Code:
                if (listener != null) {
                    // The text for the I/O case is read from the message's data bundle under the
                    // key exception.
                    listener.fail(PreDownLoad.IOException_Code, msg.getData().getString("exception"));
                }
                break;
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }
}
