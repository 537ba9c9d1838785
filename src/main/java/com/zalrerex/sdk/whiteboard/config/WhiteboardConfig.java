package com.zalrerex.sdk.whiteboard.config;

import com.bumptech.glide.load.DecodeFormat;

import java.util.List;

/**
 * Whiteboard settings shared by the shapes, the image loader and the managers.
 */
public class WhiteboardConfig {
    /**
     * Board offset added when a shape is encoded back into a command.
     */
    public static int offsetX = 0;
    /**
     * offsetY pairs with offsetX. Both are static, so a change applies to every shape encoded
     * afterwards.
     */
    public static int offsetY = 0;
    /**
     * Bitmap format that whiteboard images are decoded to.
     */
    public static DecodeFormat imageLoadOption = DecodeFormat.DEFAULT;
    /**
     * The whiteboard's copy of the CDN host groups.
     */
    public static List<List<String>> hostGroup;
}
