package com.zalrerex.sdk.consts;

/**
 * 白板命令类型 (命令中的 t)
 */
public final class OptCmdType {
    /** 清除本页画笔 */
    public static final int CLEAR_PAGE = 1;
    /** 插入图片 */
    public static final int IMAGE = 11;
    /** 涂鸦 (d 中的一组画笔) */
    public static final int DRAW_LIST = 31;
    /** 翻页 */
    public static final int PAGE = 51;
    /** 预加载 */
    public static final int PRELOAD = 1111;

    /**
     * 翻页、预加载
     */
    public static boolean isSliderOptType(int type) {
        return type == PAGE || type == PRELOAD;
    }

    /**
     * 绘制类型: 图片、涂鸦, 以及单个画笔 (个位数的类型, 清除本页除外)
     */
    public static boolean isDrawboardType(int type) {
        return type == IMAGE || type == DRAW_LIST || type >= 0 && type < 10 && type != CLEAR_PAGE;
    }

    public static boolean isClearType(int type) {
        return type == CLEAR_PAGE;
    }
}
