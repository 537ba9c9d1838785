package com.zalrerex.sdk.presenter;

import com.zalrerex.media.player.util.ConvertUtil;
import com.zalrerex.sdk.whiteboard.c.DrawItem;

/**
 * Base for the pipe-separated shapes: id|show|coordinates...|width|color|alpha.
 */
public abstract class CShape extends DrawItem {

    public CShape() {
        super();
    }

    @Override
    public void decode(String string) throws IllegalArgumentException {
        // split drops trailing empty fields, so a command ending in "|" would shift the last three
        // indices.
        decode(string.split("\\|"));
    }

    /**
     * Reads field 0 (id), field 1 (show flag, "1" is shown) and the last three fields: stroke
     * width in board units, command color and alpha from 0 to 1. The fields between are left to
     * the subclass.
     */
    public void decode(String[] valueAtt) throws IllegalArgumentException {
        // Width, color and alpha are counted from the end, so the subclass's variable-length
        // middle never moves them.
        int n = valueAtt.length;
        setId(valueAtt[0]);
        setIsShow("1".equals(valueAtt[1]));
        setStrokeWidth(Float.parseFloat(valueAtt[n - 3]));
        // The color is set first because it also sets the paint's alpha.
        setColor(ConvertUtil.toAndroidColor(Integer.parseInt(valueAtt[n - 2])));
        setAlpha(convertAlpha(valueAtt[n - 1]));
    }
}
