package com.zalrerex.sdk.whiteboard.presenter.watch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Loads whiteboard images as bitmaps with Glide, on the main thread where whiteboard commands run.
 */
public final class ImageLoader {

    public interface OnImageLoaderListener {
        void onLoad(Target target);

        void onLoadFail(int errorCode, String errorType, String errorDesc, Drawable defDraw);

        void onLoadSuccess(Bitmap bitmap);
    }

    /**
     * Neither the Glide target nor the request is kept here. The listener gets the target through
     * onLoad.
     */
    public static void loadImage(Context context, final String url, DecodeFormat option, final OnImageLoaderListener listener) {
        Target target = Glide.with(context).load(url).asBitmap().format(option).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                listener.onLoadSuccess(bitmap);
            }

            // The error code is always -1. The exception may be null, and then the error type is
            // null too.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // The error type is the exception text and the description is the url.
                listener.onLoadFail(-1, e != null ? e.getMessage() : null, url, errorDrawable);
            }
        });
        // Runs after into() has started the request. A bitmap from the memory cache may already
        // have reached onLoadSuccess.
        listener.onLoad(target);
    }
}
