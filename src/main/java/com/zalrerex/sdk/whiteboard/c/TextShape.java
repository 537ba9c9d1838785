/*
 * Draws one line of text on the whiteboard and converts it to and from a pipe-separated "t"
 * command. decode reads content, color, size, visibility and a transform whose first entry scales
 * the font and whose last two give the position. draw scales size and position by scaleRatio, and
 * encode writes the values back in command units.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalrerex.media.player.util.ConvertUtil;
import com.zalrerex.sdk.whiteboard.config.WhiteboardConfig;

public final class TextShape extends DrawItem{

	private int textSize = 15;
	private int x = 0;
	private int y = 0;
	private String text;
	private Context context;
	
	public TextShape(){
		super();
		setDrawType(5);
	}
	
	private TextShape(String text,int x,int y){
		this();
		this.text = text;
		this.x = x;
		this.y = y;
	}
	
	public TextShape(Context context, String text, int x,int y,Paint paint){
		this(text,x,y);
		// The given paint is copied, so later changes to the caller's paint do not reach this
		// text.
		this.paint = new Paint(paint);
		this.context = context;
	}
	
	public void setTextSize(int textSize){
		this.textSize = textSize;
		// Needs a non-null paint.
		paint.setTextSize(this.textSize);
	}


	@Override
	public void decode(String string) throws IllegalArgumentException {
		String pattern ="\\|";
		String[] valueAtt = string.split(pattern);
		
		
		// Eight fields are required: id, content, color, size, visibility, alignment, transform
		// and a flag. The alignment is parsed but not stored.
		if((valueAtt == null) || (valueAtt.length < 8)){
			throw new IllegalArgumentException();
        }
		String id = valueAtt[0];
		String content = valueAtt[1];
		int color = Integer.parseInt(valueAtt[2]);
		int fontSize = Integer.parseInt(valueAtt[3]);
		int isShow = Integer.parseInt(valueAtt[4]);
		int align = Integer.parseInt(valueAtt[5]);
		String transForm = valueAtt[6];
		int isROI = Integer.parseInt(valueAtt[7]);
		String[] transFormAtt = transForm.split(",");
		
		// Content is decoded only when the last field is 0; otherwise it is kept as sent.
		if(isROI == 0){
			content = ConvertUtil.decodeText(content);
		}
	
		// With fewer than six transform entries, the font size and the current position stay as
		// they were. With size 20 and scale 0.625, the font becomes 12.
		if (transFormAtt.length >= 6) {
			float xScale = Float.parseFloat(transFormAtt[0]);
			float xPos = Float.parseFloat(transFormAtt[4]);
			float yPos = Float.parseFloat(transFormAtt[5]);

			fontSize = (int)(fontSize * xScale);
			y = (int)yPos;
			x = (int)xPos;
		}
		
		this.text = content;
		setColor(ConvertUtil.toAndroidColor(color));
		setIsShow(isShow == 1);
		setId(id);
		setTextSize(fontSize);
	}
	
	@Override
	public void draw(Canvas canvas) {
		// The text size is reset on each draw, so the paint follows the current scale.
		paint.setTextSize(textSize * scaleRatio);
		// The baseline sits one text size below y, so y marks the top of the text; with y 100,
		// size 15 and scale 2 the baseline is at 230.
		canvas.drawText(text,x * scaleRatio, y * scaleRatio + textSize * scaleRatio, paint);
	}

	@Override
	public String encode() {
		int color = ConvertUtil.toCmdColor(paint.getColor());
		// Needs the context from the four-argument constructor; otherwise context is null and this
		// throws. The size is turned into pixels, rounded, then divided back to whole command units.
		int fontSize = (int)((int)(textSize * context.getResources().getDisplayMetrics().scaledDensity + 0.5f) / cmdPPTRatio / cmdScaleRatio);
		
		StringBuilder builder = new StringBuilder();
		
		String content = ConvertUtil.encodeText(text);
		
		builder.append("t").append(id).append("|");
        builder.append(content).append("|");
        builder.append(color).append("|");
        builder.append(fontSize).append("|");
        builder.append(getIsShow() ? 1 : 0).append("|");
        // Alignment is always written as 1.
        builder.append(1).append("|");
        
		// The transform uses cmdPPTRatio for both scales, then x and y divided by cmdScaleRatio
		// plus the offset, written as floats; a final flag of 0 follows.
		builder.append(cmdPPTRatio).append(",0,0,").append(cmdPPTRatio).append(",");
		
		builder.append(x/cmdScaleRatio + WhiteboardConfig.offsetX).append(",").append(y/cmdScaleRatio + WhiteboardConfig.offsetY);
		
		builder.append("|").append(0);
		
		return builder.toString();
	}

}
