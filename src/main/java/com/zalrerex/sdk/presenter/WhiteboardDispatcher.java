/*
 * Receiver of parsed whiteboard commands: pid names the page, and data is the command's raw "c"
 * payload.
 */
package com.zalrerex.sdk.presenter;

public interface WhiteboardDispatcher {
    void addDrawData(int pid, int typeInt, String data);

    void addImageData(int pid, String data);

    void clearAllDraw();

    void clearPage();

    void clearPageDraw(int pid);

    void gotoPage(String data, String hd);

    void preloadPage(String data);
}
