package com.zalrerex.sdk.command;

/**
 * Notifies the command name with a null payload.
 */
public final class MediaStopCommand extends Command {
    public MediaStopCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        // Called at once, on the caller's thread.
        callback.onResult(super.name, null);
    }
}
