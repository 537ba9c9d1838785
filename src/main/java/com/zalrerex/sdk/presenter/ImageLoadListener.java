/*
 * Receives the result of one image load and, when both the presenter's view and the loaded shape
 * exist, adds the shape to the page it was requested for; load failures are ignored.
 */
package com.zalrerex.sdk.presenter;

import com.zalrerex.sdk.whiteboard.c.ImageShape;

/**
 * 图片加载回调
 */
class ImageLoadListener implements ImageShape.ImageCallback {
    private WhiteboardPresenterImpl presenter;
    private int pageId;

    ImageLoadListener(WhiteboardPresenterImpl presenter, int pageId) {
        this.presenter = presenter;
        this.pageId = pageId;
    }

    @Override
    public void complete(ImageShape imageShape) {
        if(presenter.whiteboardView == null){
            return;
        }

        if(imageShape == null){
            return;
        }

        presenter.whiteboardView.addImageItem(pageId, imageShape);
    }

    @Override
    public void failure(String msg, String url) {
    }
}
