package com.zalrerex.sdk.consts;

/**
 * 白板命令类型 (命令中的 t)
 */
public final class OptCmdType {

    /**
     * 翻页 (51)、预加载 (1111)
     */
    public static boolean isSliderOptType(int type) {
        return type == 51 || type == 1111;
    }

    /**
     * 绘制类型: 图片 (11)、涂鸦 (31), 以及单个画笔 (个位数的类型, 清除本页 1 除外)
     */
    public static boolean isDrawboardType(int type) {
        // && binds tighter than ||, so the types counted are 0, 2–9, 11 and 31.
        return type == 11 || type == 31 || type >= 0 && type < 10 && type != 1;
    }

    /**
     * 清除本页画笔 (1)
     */
    public static boolean isClearType(int type) {
        return type == 1;
    }
}
