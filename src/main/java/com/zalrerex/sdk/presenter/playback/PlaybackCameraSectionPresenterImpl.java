/*
 * Converts the camera entries of the playback command data into CameraOperateInfo records and
 * stores the resulting list on the PlaybackInfo singleton, replacing whatever list it held before.
 */
package com.zalrerex.sdk.presenter.playback;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.PlaybackCommandBean;
import com.zalrerex.sdk.module.CameraOperateInfo;
import com.zalrerex.sdk.module.PlaybackInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析摄像头数据
 */
public class PlaybackCameraSectionPresenterImpl {
    public void setData( ArrayList<PlaybackCommandBean.CameraData> list) {
        ZalreRexLogger.i("解析摄像头数据");

        List<CameraOperateInfo> cameraOperateInfoList = null;
        //设置摄像头数据
        if(list != null) {
            cameraOperateInfoList = new ArrayList<>();
            int len = list.size();
            for (int i = 0; i < len; i++) {
                PlaybackCommandBean.CameraData data = list.get(i);
                if (data != null) {
                    CameraOperateInfo cameraOperateInfo = new CameraOperateInfo();
                    cameraOperateInfo.setType(data.t + "");
                    // The start value is multiplied by 1000 and then truncated to int, so an st of
                    // 12.5 is stored as 12500.
                    cameraOperateInfo.setTime((int) (data.st * 1000));
                    cameraOperateInfoList.add(cameraOperateInfo);
                }
            }
        }
        // Null elements are skipped, but a null input list stores null rather than an empty list.
        PlaybackInfo.getInstance().setCameraOperateInfoList(cameraOperateInfoList);
    }


}
