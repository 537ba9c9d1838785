/*
 * Finishes an image load for ImageShape. On success it fills the shape with the bitmap, its size,
 * a transform array and a fresh Paint, then hands the shape to the callback. On failure it
 * forwards the error type and description. The transform array is the one passed in and is changed
 * in place.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.Target;
import com.zalrerex.sdk.whiteboard.presenter.watch.ImageLoader;

final class ImageLoadListener implements ImageLoader.OnImageLoaderListener {

    private float[] matrixValues;
    private ImageShape shape;
    private ImageShape.ImageCallback listener;
    private float translateX;
    private float translateY;

    ImageLoadListener(float translateX, float translateY, float[] matrixValues, ImageShape shape, ImageShape.ImageCallback listener) {
        this.translateX = translateX;
        this.translateY = translateY;
        this.matrixValues = matrixValues;
        this.shape = shape;
        this.listener = listener;
    }

    @Override
    public void onLoad(Target target) {

    }

    @Override
    public void onLoadFail(int errorCode, String errorType, String errorDesc, Drawable defDraw) {
    	// errorCode and the default drawable are not passed on.
    	if(listener != null){
    		listener.failure(errorType, errorDesc);
    	}
    }

    @Override
    public void onLoadSuccess(Bitmap bitmap) {
        int bitWidth = bitmap.getWidth();
        int bitHeight = bitmap.getHeight();

        if (bitWidth < 0 || bitHeight < 0) {
            return;
        }

        boolean noPosition = 	(translateX == -1) && (translateY == -1);
        
        // No position given: center the image on an 800x600 board
        if (noPosition) {
            // A 400x300 bitmap gets offsets 200 and 150; a bitmap wider or taller than 800x600
            // gets 0 on that axis.
            float offsetX = ((float) (800) - bitWidth) / 2;
            float offsetY = ((float) (600) - bitHeight) / 2;
            float[] offsetArray = new float[] {(offsetX < 0 ? 0 : offsetX),(offsetY < 0 ? 0 : offsetY)};
            
            // Indices 2 and 5 hold the x and y translation in the six-value layout that
            // ImageShape.loadImage builds.
            matrixValues[2] = offsetArray[0];
            matrixValues[5] = offsetArray[1];
        }

        shape.setBitmap(bitmap);
        shape.setWidth(bitWidth);
        shape.setHeight(bitHeight);
        shape.setMatrixValues(matrixValues);
        
        // The plain new Paint replaces the shape's red stroked paint for drawing the bitmap.
        shape.setPaint(new Paint());
        if(listener != null){
        	listener.complete(shape);
        }
    }
}
