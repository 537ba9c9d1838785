/*
 * Lottery result parsed by Gson; winners are untyped Objects, so Gson fills them with maps, lists,
 * strings, numbers or booleans.
 */
package com.zalrerex.sdk.module;

import com.google.gson.Gson;

import java.util.List;

/**
 * 抽奖结果, result 为中奖者列表
 */
public class LotteryResult {
    private List<Object> result;

    public static LotteryResult objectFromData(String str) {
        return new Gson().fromJson(str, LotteryResult.class);
    }

    public List<Object> getResult() {
        return result;
    }
}
