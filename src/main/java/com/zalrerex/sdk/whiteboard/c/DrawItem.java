/*
 * Holds the state that every whiteboard item shares: id, visibility, draw type, color, a Paint,
 * point and command lists, and three ratios. Stroke width is stored unscaled while the paint gets
 * width times scaleRatio, and setStrokeWidth and setScaleRatio keep the two in step. Subclasses
 * supply decode, draw and encode.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextUtils;

import com.zalrerex.sdk.log.ZalreRexLogger;

import java.util.List;

public  abstract class DrawItem{
    public String id = "";
    public boolean isShow = true;
    private int drawType;
    private int color;
    public Paint paint;
    
    public float scaleRatio = 1.0f;
    
    public float cmdScaleRatio = 0.625f;
    
    public float cmdPPTRatio = 0.625f;
    
    
    public List<Point> pointList;
    public List<String> drawList;
    public float strokeWidth;
    
    public DrawItem() {
        super();
        
        // The default paint is an anti-aliased red outline with round joins and caps.
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.RED);
    }
    
    /**
     * This constructor sets no paint defaults, and if the paint is null, setColor, setAlpha,
     * setStrokeWidth and setScaleRatio skip the paint.
     */
    public DrawItem(Paint paint) {
        this.paint = paint;
    }
    
	abstract public void decode(String string)throws IllegalArgumentException;

    abstract public void draw(Canvas canvas);
    
    abstract public String encode();
	
	public String getId() {
		return id;
	}
	
	public boolean getIsShow() {
		return isShow;
	}
	
	public int getDrawType() {
		return drawType;
	}
	
	/**
	 * Returns 0 no matter what alpha the paint has.
	 */
	public int getAlpha(){
		return 0;
	}
	
	public float getCmdScaleRatio() {
		return cmdScaleRatio;
	}

	public float getCmdPPTRatio() {
		return cmdPPTRatio;
	}
	
	public Paint getPaint() {
		return paint;
	}
	
	public float getScaleRatio() {
		return scaleRatio;
	}
	
	
	public List<String> getDrawList() {
		return drawList;
	}
	
	
	public List<Point> getPointList() {
		return pointList;
	}
	
	public int getColor(){
		return color;
	}
	
	public float getStrokeWidth(){
		return strokeWidth;
	}
	
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	public void setDrawType(int drawType) {
		this.drawType = drawType;
	}
	
	public void setAlpha(int alpha){
		if(paint != null){
			paint.setAlpha(alpha);
		}
	}
	
	public static int convertAlpha(Float alpha){
		// Maps 0..1 to 0..255 by truncation, so 0.5 gives 127; a null Float throws when it is
		// unboxed.
		return (int)(alpha * 255);
	}
	
	public static int convertAlpha(String alpha){
		// Null, empty or unparseable text falls back to 1.0 and yields 255, and a parse failure is
		// also logged.
		float alphaFloat = 1.0f;
		
		if(!TextUtils.isEmpty(alpha)){
			try {
				alphaFloat = Float.parseFloat(alpha);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				ZalreRexLogger.e(e.getMessage());
			}
		}
		
		return convertAlpha(Float.valueOf(alphaFloat));
	}
	
	public void setCmdScaleRatio(float cmdScaleRatio) {
		this.cmdScaleRatio = cmdScaleRatio;
	}
	
	public void setCmdPPTRatio(float cmdPPTRatio) {
		this.cmdPPTRatio = cmdPPTRatio;
	}
	
	public void setPaint(Paint paint) {
		this.paint = paint;
	}
	
	public void setScaleRatio(float scaleRatio) {
		// The new ratio is stored only when it differs and a paint exists, so with a null paint
		// the ratio stays as it was. A stroke width of 4 at ratio 1.5 gives a paint width of 6.
		if(this.scaleRatio != scaleRatio){
			if(paint != null){
				this.scaleRatio = scaleRatio;
				paint.setStrokeWidth((strokeWidth * scaleRatio));
			}
		}
	}

	
	public void setDrawList(List<String> drawList) {
		this.drawList = drawList;
	}
	
	
	public void setPointList(List<Point> pointList) {
		this.pointList = pointList;
	}
	
	/**
	 * The color is kept here and also pushed to the paint, so getColor and the paint agree.
	 */
	public void setColor(int color) {
		this.color = color;
		
		if(paint != null){
			paint.setColor(color);
		}
	}
	
	public void setStrokeWidth(float strokeWidth) {
		// Stores the unscaled width and passes the scaled one to the paint.
		this.strokeWidth = strokeWidth;
		
		if(paint != null){
			paint.setStrokeWidth((strokeWidth * scaleRatio));
		}
	}
	
}
