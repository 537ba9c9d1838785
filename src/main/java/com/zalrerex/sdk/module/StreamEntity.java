package com.zalrerex.sdk.module;

import com.zalrerex.sdk.model.bean.StreamBean;

/**
 * 视频流数据, 与 StreamBean 同一结构
 */
public class StreamEntity extends StreamBean {
}
