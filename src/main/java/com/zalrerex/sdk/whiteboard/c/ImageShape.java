/*
 * Places a remotely loaded bitmap on the whiteboard with a 2D affine transform. loadImage parses a
 * pipe-separated command, reorders its six-value transform into Android Matrix order and starts an
 * asynchronous load. That load's listener fills in the bitmap, size and transform before calling
 * back, and draw needs those values, so it works only after a successful load. decode does nothing
 * and encode returns null.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;
import com.zalrerex.sdk.whiteboard.presenter.watch.ImageLoader;

public final class ImageShape extends DrawItem{
	private Bitmap bitmap;
	private int width;
	private int height;
	
	private Matrix matrix;
	private float[] matrixValues;
	
	public ImageShape(){
		super();
		// Replaces the paint built by the superclass constructor, this time without a round stroke
		// cap.
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setColor(Color.RED);
		setDrawType(7);
	}

	public interface ImageCallback{
		void complete(ImageShape image);
		void failure(String type,String desc);
	}
	
	public static void loadImage(Context context,String strImage,ImageCallback imageCallback){
		String[] array = strImage.split("\\|");
		// With fewer than five fields the method returns without ever calling the callback.
		if(array == null || array.length < 5){
			return;
		}
		
		ImageShape image = new ImageShape();
		
		String imageId = array[0];
		String imageUrl = array[1];
		String strIsShow = array[3];
		String transform = array[4];
		
		int isShow = Integer.parseInt(strIsShow);
		
		image.setId(imageId);
		image.setIsShow(isShow == 1);
		
		// A hidden image is reported at once with no bitmap or transform, and nothing is loaded.
		if(isShow == 0){
			imageCallback.complete(image);
			return;
		}
		// The transform is read as a, b, c, d, e, f: a and d are scales, b and c are skews, and e
		// and f are the translation. Fewer than six entries throws.
		String[] matrix = transform.split(",");
		float scaleX = Float.parseFloat(matrix[0]);
		float scaleY = Float.parseFloat(matrix[3]);
		float skewY = Float.parseFloat(matrix[1]);
		float skewX = Float.parseFloat(matrix[2]);
		
		float translateX = (int)Float.parseFloat(matrix[4]);
		float translateY = (int)Float.parseFloat(matrix[5]);

		// The order follows the first two rows of an Android Matrix: scaleX, skewX, transX, skewY,
		// scaleY, transY.
		float[] matrixFloat = new float[] { scaleX, skewX, translateX, skewY,
				scaleY, translateY };
		
		ImageLoader.loadImage(context, imageUrl, WhiteboardConfig.imageLoadOption, new ImageLoadListener(translateX, translateY, matrixFloat, image, imageCallback));
	}
	
	@Override
	public void decode(String s) throws IllegalArgumentException {
		
	}

	@Override
	public void draw(Canvas canvas) {
		if(matrix == null){
			matrix = new Matrix();
		}
		float[] values = new float[9];
		// Every entry, translation included, is multiplied by scaleRatio, so the whole image
		// scales about the canvas origin.
		values[0] = matrixValues[0] * scaleRatio;
		values[1] = matrixValues[1] * scaleRatio;
		values[2] = matrixValues[2] * scaleRatio;
		
		values[3] = matrixValues[3] * scaleRatio;

		values[4] = matrixValues[4] * scaleRatio;

		values[5] = matrixValues[5] * scaleRatio;
		
		values[6] = 0;
		values[7] = 0;
		values[8] = 1;
		
		matrix.setValues(values);
		// A scaled copy is made on every draw, and on load width and height are set from the
		// bitmap's own size.
		Bitmap scaleBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		canvas.drawBitmap(scaleBitmap, matrix, paint);
	}

	@Override
	public String encode() {
		return null;
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setMatrixValues(float[] matrixValues) {
		this.matrixValues = matrixValues;
	}
}
