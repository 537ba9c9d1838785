/*
 * Parses one pipe-separated page command into a page image URL, a color, a scale ratio and a
 * vertical scroll offset. The constructor runs parseContent once, and the getters return what it
 * stored. hd is never parsed and is set only through setHd.
 */
package com.zalrerex.sdk.model.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.zalrerex.sdk.data.NetworkChecker;

public class PageCmd {

    private int dealNum;
    private int pid;
    private int subPid;
    private int colorValue;
    private float scaleRatio;
    private float scrollY;
    private String url;
    private String hd;

    public PageCmd(String content) {
        // scrollY starts at 0 so it has a defined value even when the content is too short to
        // parse.
        scrollY = 0;
        parseContent(content);
    }


    public int getColorValue() {
        return colorValue;
    }

    public int getDealNum() {
        return dealNum;
    }

    public String getHd() {
        return hd;
    }

    public int getPid() {
        return pid;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public float getScrollY() {
        return scrollY;
    }

    public int getSubPid() {
        return subPid;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Needs at least six parts; otherwise it returns and keeps the previous values. For example,
     * "p/|3|2|1.5,0,0,0,0,-300|255|1" gives pid 3, dealNum 2, scaleRatio 1.5, scrollY 200 and
     * subPid 1.
     */
    public void parseContent(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }

        String[] parts = content.split("\\|");
        if (null == parts) {
            return;
        } else if (parts.length < 6) {
            return;
        }

        String[] scaleInfos = parts[3].split(",");
        pid = NetworkChecker.parseInt(parts[1], -1);
        dealNum = NetworkChecker.parseInt(parts[2], 0);
        String color = Integer.toHexString(NetworkChecker.parseInt(parts[4], 0));

        // Left-pads the hex to six digits, so 255 becomes "ff" and then "0000ff". A value needing
        // more than six hex digits makes substring throw.
        color = "000000".substring(0, "000000".length() - color.length()) + color;
        colorValue = "0".equals(color) ? 0 : Color.parseColor("#" + color);

        subPid = NetworkChecker.parseInt(parts[5], 1);

        if (null != scaleInfos) {
            scaleRatio = scaleInfos.length > 0 ? NetworkChecker.parseFloat(scaleInfos[0], 1F) : 1F;
            scrollY = scaleInfos.length >= 6 ? NetworkChecker.parseFloat(scaleInfos[5], 0F) : 0F;
            // Divides the sixth scale entry by the ratio and flips its sign, so -300 with ratio
            // 1.5 becomes 200.
            scrollY = -(scrollY / scaleRatio);
        }

        if (TextUtils.isEmpty(parts[0]) || pid >= 10000) { //如果为空使用path，或者pid大于1万，使用path
            url = parts[0];
        } else {
            // With parts[0] "p/", pid 3 and subPid 1, the url becomes "p/3_1.jpg".
            url = parts[0] + pid + "_" + subPid + ".jpg";
        }
    }

    public void setHd(String hd) {
        this.hd = hd;
    }
}
