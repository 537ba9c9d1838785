package com.zalrerex.sdk.model.bean;

/**
 * 初始化中的公告数据(roll, notice)
 */
public class AnnounceDataBean {
}
