/*
 * Draws a straight arrow: a shaft from the start point to the end point and a closed triangular
 * head at the end, with coordinates multiplied by scaleRatio at draw time. decode fills start and
 * end from fields 2 to 5 after the superclass reads its part. encode writes an "a" command whose
 * points come from the first two entries of pointList, not from the start and end fields.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.graphics.Canvas;
import android.graphics.Path;

import com.zalrerex.media.player.util.ConvertUtil;
import com.zalrerex.sdk.presenter.CShape;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;

public final class ArrowShape extends CShape {
	
	private float startX;
	private float startY;
	private float endX;
	private float endY;
	private Path arrowPath;
	
	public ArrowShape(){
		super();
		setDrawType(0);
	}
	
	public void setEnd(float endX,float endY){
		this.endX = endX;
		this.endY = endY;
	}
	
	public void setStart(float startX,float startY){
		this.startX = startX;
		this.startY = startY;
	}

	@Override
	public void decode(String[] valueAtt)
			throws IllegalArgumentException {
		super.decode(valueAtt);
		// Fields are parsed as integers, so a non-integer throws NumberFormatException (an
		// IllegalArgumentException), and fewer than six fields throws
		// ArrayIndexOutOfBoundsException.
		setStart(Integer.parseInt(valueAtt[2]), Integer.parseInt(valueAtt[3]));
		setEnd(Integer.parseInt(valueAtt[4]), Integer.parseInt(valueAtt[5]));
	}

	@Override
	public void draw(Canvas canvas) {
		int bx = (int)(startX * scaleRatio);
		int by = (int)(startY * scaleRatio);
		int ex = (int)(endX * scaleRatio);
		int ey = (int)(endY * scaleRatio);
		double b = 1;
		// The head size b follows the stroke width once the width reaches 7.2; below that it stays
		// at 5, so thin lines still get a visible head.
		if(paint.getStrokeWidth() >= 7.2f){
			b = paint.getStrokeWidth();
		}else{
			b = 5.0f;
		}
		// With a = b·√3 the side angle is atan(1/√3), 30 degrees, and sideLength is 2b; for b = 5
		// each side of the head is 10 pixels long.
		double a = b * Math.sqrt(3);
		double sideAngle = Math.atan(b/a);
		double sideLength = Math.sqrt(a * a + b * b);

		int x1 = ex - bx;
		int y1 = ey - by;
		// The shaft vector is turned 30 degrees each way and resized to sideLength, and
		// subtracting the results from the end point gives the two back corners of the head.
		double[] v1 = rotateVector(x1, y1, sideAngle, true, sideLength);
		double[] v2 = rotateVector(x1, y1, -sideAngle, true, sideLength);

		double x = ex - v1[0];
		double y = ey - v1[1];
		double m = ex - v2[0];
		double n = ey - v2[1];

		int x2 = (int) x;
		int y2 = (int) y;
		int x3 = (int) m;
		int y3 = (int) n;

		arrowPath = new Path();
		arrowPath.moveTo(ex, ey);
		arrowPath.lineTo(x2, y2);
		arrowPath.lineTo(x3, y3);
		arrowPath.close();

		canvas.drawLine(bx, by, ex, ey, paint);
		canvas.drawPath(arrowPath, paint);
	}

	@Override
	public String encode() {
		int color = ConvertUtil.toCmdColor(paint.getColor());
		// The stroke width goes back to command units, so with cmdScaleRatio 0.625 a screen width
		// of 5 becomes 8.
		int width = Math.round(paint.getStrokeWidth() / cmdScaleRatio);
		StringBuilder builder = new StringBuilder();
		// The field order is id, visibility as 1 or 0, two points each divided by cmdScaleRatio
		// and shifted by the whiteboard offset, width, color and alpha.
		builder.append("a")
			.append(id)
			.append("|")
			.append((isShow) ? 1 : 0)
			.append("|")
			.append(((int)(pointList.get(0).x / cmdScaleRatio + WhiteboardConfig.offsetX)))
			.append("|")
			.append(((int)(pointList.get(0).y / cmdScaleRatio + WhiteboardConfig.offsetY)))
			
			.append("|")
			.append(((int)(pointList.get(1).x / cmdScaleRatio + WhiteboardConfig.offsetX)))
			.append("|")
			.append(((int)(pointList.get(1).y / cmdScaleRatio + WhiteboardConfig.offsetY)))
			
			.append("|")
			.append(width)
			.append("|")
			.append(color)
			.append("|")
			.append(paint.getAlpha());
		return builder.toString();
	}

	// Rotates the vector (px, py) by ang and scales it to newLen.
	private static double[] rotateVector(int px, int py, double ang,
			boolean isChLen, double newLen) {
		double rotated[] = new double[2];
		double vx = px * Math.cos(ang) - py * Math.sin(ang);
		double vy = px * Math.sin(ang) + py * Math.cos(ang);

		// When start and end coincide, d is 0 and both results are NaN, which the int casts in
		// draw turn into 0.
		double d = Math.sqrt(vx * vx + vy * vy);
		vx = vx / d * newLen;
		vy = vy / d * newLen;

		rotated[0] = vx;
		rotated[1] = vy;

		return rotated;
	}
}
