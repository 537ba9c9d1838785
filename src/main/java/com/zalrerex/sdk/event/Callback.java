package com.zalrerex.sdk.event;

/**
 * 异步请求结果: success 带回数据, failed 带回错误信息
 */
public interface Callback<T> {
    void success(T data);

    void failed(String msg);
}
