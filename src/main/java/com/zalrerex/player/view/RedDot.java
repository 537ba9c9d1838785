/*
 * Draws a red filled circle with the current count centred on it in white, on top of the
 * TextView's own drawing, whenever that count is above zero. setNum stores the number as a string
 * and invalidates the view, so onDraw reruns with the new value.
 */
package com.zalrerex.player.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class RedDot extends TextView{
	private String number = "0";
	private Paint mPaint = new Paint();
	Rect textBounds = new Rect();
	private Paint mTextPaint = new Paint();
	public RedDot(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	public RedDot(Context context) {
		this(context, null);
	}

	public RedDot(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	private void init(){
		mPaint.setColor(Color.RED);
		mPaint.setAntiAlias(true);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setAntiAlias(true);
	}
	
	public void setNum(int num){
		this.number = String.valueOf(num);
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(Integer.parseInt(number) > 0){
			int width = getWidth();
			int height = getHeight();
			// The circle fits the shorter side and sits in the top-left corner; a 40x30 view gives
			// diameter 30 and radius 15, so the centre is (15,15).
			int diameter = Math.min(width, height);
			int r = diameter / 2;
			canvas.drawCircle(r, r, r, mPaint);
			mTextPaint.setTextSize(r);
			mTextPaint.getTextBounds(number, 0, number.length(), textBounds);
			int textW = textBounds.width();
			int textH = textBounds.height();
			// Integer division happens before the float conversion; with diameter 30 and text
			// bounds 9x11, x is 21/2 = 10 and the baseline y is 30 - 19/2 = 21.
			float x = (diameter - textW) / 2;
			float y = diameter - (diameter - textH) / 2;
			canvas.drawText(number, x, y, mTextPaint);
		}
	}

}
