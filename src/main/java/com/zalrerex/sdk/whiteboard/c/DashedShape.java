/*
 * Gives a stroke shape a dash pattern whose dash and gap lengths grow with stroke width and scale,
 * and rebuilds it whenever either value changes.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.graphics.DashPathEffect;

public final class DashedShape extends StrokeShape {
	
	public DashedShape(){
		super();
		setDrawType(6);
	}

	@Override
	public void setScaleRatio(float scaleRatio) {
		super.setScaleRatio(scaleRatio);
		
		updateDashEffect();
	}

	@Override
	public void setStrokeWidth(float strokeWidth) {
		super.setStrokeWidth(strokeWidth);
		updateDashEffect();
	}
	
	private void updateDashEffect(){
		// For width 2 at scale 1, the dash is 10 and the gap is 8.
		float lineWidth = (8.0f + strokeWidth) * scaleRatio;
		float spaceWidth = (2.0f + strokeWidth * 3) * scaleRatio;
		
		DashPathEffect effect = new DashPathEffect(new float[]{lineWidth,spaceWidth}, 1.0f);
		if(paint != null){
			paint.setPathEffect(effect);
		}
	}
}
