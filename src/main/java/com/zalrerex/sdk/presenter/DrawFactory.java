package com.zalrerex.sdk.presenter;

import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.whiteboard.c.ArrowShape;
import com.zalrerex.sdk.whiteboard.c.DashedShape;
import com.zalrerex.sdk.whiteboard.c.DrawItem;
import com.zalrerex.sdk.whiteboard.c.StrokeShape;
import com.zalrerex.sdk.whiteboard.c.TextShape;

/**
 * Builds the shape of one draw command. The command type is the shape's draw type: 0 arrow, 2
 * stroke, 5 text, 6 dashed stroke. Images (type 11) are loaded by ImageShape instead.
 */
final class DrawFactory {

    /**
     * Returns null for an unknown type or data that does not decode.
     */
    public static DrawItem createPageDrawable(int type, String data) {
        // Only these four types get a shape. Any other type, including 11, yields null.
        DrawItem item;
        switch (type) {
            case 0:
                item = new ArrowShape();
                break;
            case 2:
                item = new StrokeShape();
                break;
            case 5:
                item = new TextShape();
                break;
            case 6:
                item = new DashedShape();
                break;
            default:
                return null;
        }

        try {
            // Only RuntimeException is caught, which covers NumberFormatException and index errors
            // from short or malformed data.
            item.decode(data);
        } catch (RuntimeException e) {
            ZalreRexLogger.e(null, e);
            return null;
        }
        return item;
    }
}
