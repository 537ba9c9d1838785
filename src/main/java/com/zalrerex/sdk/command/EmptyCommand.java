/*
 * Command whose handler reports only its name to the callback, with a null result.
 */
package com.zalrerex.sdk.command;

public final class EmptyCommand extends Command {
    public EmptyCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        callback.onResult(super.name, null);
    }
}
