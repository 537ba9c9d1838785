/*
 * Holder for the RTMP video server and path.
 */
package com.zalrerex.sdk.model.bean;

public class RtmpDataBean {

    public VideoBean video;

    public class VideoBean {
        public String server;
        public String path;
    }
}
