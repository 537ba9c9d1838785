package com.zalrerex.sdk.command;

/**
 * htsdk:// 地址携带的指令
 */
public abstract class Command {
    protected String name;
    /**
     * 原始地址, 参数在 fragment 中
     */
    protected String data;

    public Command(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public abstract void handle(CommandCallback callback);

    /**
     * 以 onMessage 接收指令结果
     */
    public interface ResultListener extends CommandCallback {
        void onMessage(String action, Object object);

        /**
         * With onMessage as its only abstract method left, ResultListener can be written as a
         * lambda.
         */
        @Override
        default void onResult(String name, Object data) {
            onMessage(name, data);
        }
    }
}
