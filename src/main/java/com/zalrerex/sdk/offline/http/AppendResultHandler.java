/*
 * Turns a Message posted for PreDownLoad into a call on the listener carried in its obj field. The
 * message's what value picks success or a failure with a code and text.
 */
package com.zalrerex.sdk.offline.http;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

/**
 * 离线下载结果Handle
 *
 */

final class AppendResultHandler implements Handler.Callback {
    AppendResultHandler(PreDownLoad preDownLoad) {
    }

    @Override
    public final boolean handleMessage(Message message) {
        // A null listener makes every case do nothing, and a what value matching no case falls
        // through the switch untouched.
        PreDownLoad.OnappendDownloadListener listener = (PreDownLoad.OnappendDownloadListener) message.obj;
        switch (message.what) {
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
                    Bundle extra = message.getData();
                    // Only the IOException case has extra text, read from the message's data
                    // Bundle under the key exception.
                    listener.fail(PreDownLoad.IOException_Code, extra.getString("exception"));
                }
                break;
        }
        // Returning false lets the owning Handler still pass the message to its own handleMessage
        // after this callback.
        return false;
    }
}
