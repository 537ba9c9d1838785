/*
 * Parses the command's JSON payload into a list of camera-switch entries, each holding a type
 * string and a time in milliseconds, and hands the list to the callback under the command's name.
 */
package com.zalrerex.sdk.command;

import com.zalrerex.sdk.http.UrlUtils;
import com.zalrerex.sdk.module.CameraOperateInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CameraSectionCommand extends Command {
    public CameraSectionCommand(String name, String data) {
        super(name, data);
    }

    @Override
    public void handle(CommandCallback callback) {
        try {
            JSONObject data = UrlUtils.getJsonObjectFragment(super.data);
            // 机位切换数据
            JSONArray cameraSections = data.optJSONArray("cameraSections");
            List<CameraOperateInfo> cameraOperateInfoList = null;
            if (cameraSections != null) {
                cameraOperateInfoList = new ArrayList<>();
                int sectionCount = cameraSections.length();
                for (int k = 0; k < sectionCount; k++) {
                    JSONObject section = cameraSections.optJSONObject(k);
                    if (section == null) {
                        continue;
                    }
                    CameraOperateInfo cameraOperateInfo = new CameraOperateInfo();
                    cameraOperateInfo.setType(section.optString("type"));
                    // Times arrive in seconds and are truncated to milliseconds, e.g. 2.5 becomes
                    // 2500; a missing or non-numeric time falls back to -1, giving -1000, so the
                    // entry is dropped.
                    int time = (int) (section.optDouble("time", -1) * 1000);
                    if (time >= 0) {
                        cameraOperateInfo.setTime(time);
                        cameraOperateInfoList.add(cameraOperateInfo);
                    }
                }
            }
            // The list is null when cameraSections is absent and may be empty when every entry is
            // skipped.
            callback.onResult(super.name, cameraOperateInfoList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
