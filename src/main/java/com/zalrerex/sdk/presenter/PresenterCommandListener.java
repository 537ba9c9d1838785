/*
 * Turns each result reported by a Command back into calls on MessageRouter.listener, choosing the
 * call by the action string: start and stop results are dispatched as JSON objects, goback and
 * mediaStop call their own methods, fullScreen reads an on flag, and the section, mode and
 * room:error results are dispatched under their action name. Nothing happens while listener is
 * null or for an action not listed.
 */
package com.zalrerex.sdk.presenter;

import org.json.JSONObject;

import com.zalrerex.sdk.command.Command;

final class PresenterCommandListener implements Command.ResultListener {

    @Override
    public final void onMessage(String action, Object object) {
        if (MessageRouter.listener != null) {
            switch (action) {
                case "live:start":
                    if (object != null) {
                        // The object must be a JSONObject here, or the cast throws
                        // ClassCastException.
                        MessageRouter.listener.dispatchMessage((JSONObject) object);
                    }
                    break;
                case "live:stop":
                    if (object != null) {
                        MessageRouter.listener.dispatchMessage((JSONObject) object);
                    }
                    break;
                case "goback":
                    MessageRouter.listener.goback();
                    break;
                case "fullScreen":
                    if (object != null) {
                        // A missing on counts as 0, which restores the screen.
                        int flag = ((JSONObject) object).optInt("on", 0);
                        boolean isFullScreen = flag == 1;
                        if (isFullScreen) {
                            MessageRouter.listener.onFullScreen();
                        } else {
                            MessageRouter.listener.onRestorScreen();
                        }
                    }
                    break;
                case "mediaStop":
                    MessageRouter.listener.mediaStop();
                    break;
                case "live:video:sections":
                    if (object != null) {
                        MessageRouter.listener.dispatchMessage(
                                "live:video:sections", object);
                    }
                    break;
                case "live:camera:sections":
                    if (object != null) {
                        MessageRouter.listener.dispatchMessage(
                                "live:camera:sections", object);
                    }
                    break;
                case "live:mode:change":
                    if (object != null) {
                        MessageRouter.listener.dispatchMessage(
                                "live:mode:change", object);
                    }
                    break;
                case "room:error":
                    // Unlike the other cases, room:error is dispatched even when object is null.
                    MessageRouter.listener.dispatchMessage(
                            "room:error", object);
                    break;
            }
        }
    }
}
