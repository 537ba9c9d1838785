/*
 * Contract that ApiRequestHandler and FileRequestHandler implement for the offline server.
 */
package com.zalrerex.sdk.offline.handler;

import com.zalrerex.sdk.offline.mode.RequestInfo;
import com.zalrerex.sdk.offline.mode.ResponseInfo;

/**
 * 本地服务器的请求处理：把请求映射到本地缓存文件，没有缓存文件时返回null
 */
public interface RequestHandler {
    ResponseInfo handle(RequestInfo requestInfo);
}
