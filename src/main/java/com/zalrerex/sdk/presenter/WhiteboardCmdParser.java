/*
 * Turns whiteboard command JSON into calls on a WhiteboardDispatcher. Both parse overloads first
 * run isWhiteboardCmd, which accepts only a digits-only "t" of a known type. They then route by
 * that type, using "p" as the page id and "c" as the payload. Clear-all (161) needs no page, and
 * every other type is dropped without a non-negative page id. After release the dispatcher is
 * null, so all dispatching calls return early.
 */
package com.zalrerex.sdk.presenter;

import android.text.TextUtils;

import com.zalrerex.sdk.consts.OptCmdType;
import com.zalrerex.sdk.log.ZalreRexLogger;
import com.zalrerex.sdk.model.bean.DrawBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 白板命令解析
 */

public class WhiteboardCmdParser {
    private WhiteboardDispatcher dispatcher;

    public WhiteboardCmdParser(WhiteboardDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    /**
     * 清空当前页
     */
    public void clearPage() {
        if(dispatcher == null){
            return;
        }

        dispatcher.clearPage();
    }

    /**
     * Returns false for empty text or text that is not a JSON object, logging the parse error in
     * that case.
     */
    public boolean isWhiteboardCmd(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return false;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
        if (jsonObject == null) {
            return false;
        }

        return isWhiteboardCmd(jsonObject);
    }

    /**
     * Expects a non-null object; a missing or empty "t" means it is not a command.
     */
    public boolean isWhiteboardCmd(JSONObject jsonObject) {
        String typeStr = jsonObject.optString("t");
        if (!TextUtils.isEmpty(typeStr)) {
            // Rejects signed or non-numeric types such as "-1" or "a1"; a digits-only string
            // beyond int range still makes parseInt throw NumberFormatException.
            if(!TextUtils.isDigitsOnly(typeStr)){
                return false;
            }
            int typeInt = Integer.parseInt(typeStr);
            return OptCmdType.isSliderOptType(typeInt) || OptCmdType.isDrawboardType(typeInt) || OptCmdType.isClearType(typeInt) || typeInt == 1113 || typeInt == 161;
        }


        return false;
    }

    public void parse(String cmd) {
        if (TextUtils.isEmpty(cmd)) {
            return;
        }

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(cmd);
        } catch (JSONException e) {
            e.printStackTrace();
            ZalreRexLogger.e(e.getMessage());
        }
        if (jsonObject == null) {
            return;
        }

        parse(jsonObject);
    }

    public void parse(JSONObject jsonObject) {
        if(!isWhiteboardCmd(jsonObject)){
            return;
        }

        if(dispatcher == null){
            return;
        }

        int typeInt = jsonObject.optInt("t");
        // A missing "p" becomes -1, which the check below treats as no page.
        int pid = jsonObject.optInt("p", -1);
        String data = jsonObject.optString("c");
        ZalreRexLogger.i("解析白板命令:" + jsonObject.toString());
        if(typeInt == 161){//清除白板
            dispatcher.clearAllDraw();
            return;
        }

        // This check also applies to page turns and preloads, which do not use pid, so they still
        // need "p".
        if(pid < 0){
            return;
        }

        switch (typeInt) {
            case 1:
                dispatcher.clearPageDraw(pid);
                break;
            case 11://插入图片
                dispatcher.addImageData(pid, data);
                break;
            case 31://涂鸦
                // Doodle commands carry a list "d" of JSON strings, each with its own "t" and "c".
                // Each entry is dispatched on its own, and an entry that fails to parse is logged
                // and skipped while the rest continue.
                DrawBean entity = DrawBean.objectFromData(jsonObject.toString());
                if (entity == null || entity.d == null) {
                    return;
                }

                if (entity.d.size() <= 0) {
                    return;
                }

                for (String item : entity.d) {
                    JSONObject itemJson;
                    try {
                        itemJson = new JSONObject(item);

                        int type = itemJson.optInt("t");
                        String content = itemJson.optString("c");

                        dispatcher.addDrawData(pid, type, content);
                    } catch (JSONException e) {
                        ZalreRexLogger.e(null, e);
                        e.printStackTrace();
                    }
                }
                break;
            case 51://翻页
                // hd defaults to "f" when absent; PageLoadListener only requests page commands
                // when it is "t".
                String hd = jsonObject.optString("hd", "f");
                dispatcher.gotoPage(data, hd);
                break;
            case 1111://预加载
            case 1113:
                dispatcher.preloadPage(data);
                break;
            default:
                // Other drawing types pass the raw "c" payload straight to the dispatcher; any
                // other type is ignored.
                if (OptCmdType.isDrawboardType(typeInt)) {//绘制类型
                    dispatcher.addDrawData(pid, typeInt, data);
                }
                break;
        }
    }

    public void release(){
        dispatcher = null;
    }

}
