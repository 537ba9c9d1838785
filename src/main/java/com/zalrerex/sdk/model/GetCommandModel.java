/*
 * Fetches one page of commands and hands each to the listener as a string. Every element of the
 * reply's data array is parsed as a JSON object. An element whose t is 31 is unpacked so each
 * entry of its d array is delivered separately, and any other element is delivered whole. Request
 * failures report 10006 and parse failures report 10007, to both the listener and ErrorEvent.
 */
package com.zalrerex.sdk.model;

import com.zalrerex.sdk.event.ErrorEvent;
import com.zalrerex.sdk.http.ApiService;
import com.zalrerex.sdk.http.BaseObserver;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCommandModel {

    /**
     * 获取指令
     */
    public void getCommand(String token, int page, final GetCommandListener listener) {
        ApiService.getCommand(token, page, new BaseObserver<ResponseBody>() {

            @Override
            public void onError(Throwable e) {
                if (null != listener) {
                    listener.getCommandError(10006, e.getMessage());
                }
                ErrorEvent.sendError(10006, e.getMessage());
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    String body = responseBody.string();
                    JSONObject jsonObject = new JSONObject(body);
                    // A reply with a non-zero code produces no callback of either kind.
                    if (jsonObject.optInt("code") == 0) {
                        JSONArray array = jsonObject.optJSONArray("data");
                        String item = null;
                        JSONObject itemJson = null;
                        for (int i = 0; i < array.length(); i++) {
                            item = array.optString(i);
                            itemJson = new JSONObject(item);

                            // Example: data ["{t:31,d:[x,y]}", "{t:5}"] gives three success calls:
                            // x, y, then the second element's raw string.
                            if (itemJson.optInt("t") == 31) {
                                JSONArray commandArray = itemJson.optJSONArray("d");
                                String command = null;
                                for (int j = 0; j < commandArray.length(); j++) {
                                    command = commandArray.optString(j);
                                    if (null != listener) {
                                        listener.getCommandSuccess(command);
                                    }
                                }
                            } else {
                                if (null != listener) {
                                    listener.getCommandSuccess(item);
                                }
                            }

                        }
                    }
                } catch (Exception e) {
                    // Any exception from reading or parsing, including a missing data or d array,
                    // ends the loop early, and commands already delivered stay delivered.
                    e.printStackTrace();
                    if (null != listener) {
                        listener.getCommandError(10007, e.getMessage());
                    }
                    ErrorEvent.sendError(10007, e.getMessage());
                }
            }
        });
    }

    /**
     * 获取指令的回调
     */
    public interface GetCommandListener {
        void getCommandSuccess(String s);

        void getCommandError(int code, String msg);
    }
}
