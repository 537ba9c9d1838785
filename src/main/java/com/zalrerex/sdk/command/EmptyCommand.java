package com.zalrerex.sdk.command;

/**
 * Notifies the command name with a null payload, ignoring the data.
 */
public final class EmptyCommand extends Command {
    public EmptyCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(Callback2 callback) {
        callback.onResult(super.name, null);
    }
}
