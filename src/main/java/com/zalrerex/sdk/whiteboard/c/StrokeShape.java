/*
 * Decodes a freehand stroke from its command fields and draws it as one connected path of straight
 * segments, scaled by scaleRatio.
 */
package com.zalrerex.sdk.whiteboard.c;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Point;

import com.zalrerex.sdk.presenter.CShape;

import java.util.ArrayList;

/**
 * A free-hand stroke: id|show|x1|y1|x2|y2|...|width|color|alpha, points in board units.
 */
public class StrokeShape extends CShape {

    public StrokeShape() {
        super();
        setDrawType(2);
    }

    @Override
    public void decode(String[] valueAtt) throws IllegalArgumentException {
        super.decode(valueAtt);
        pointList = new ArrayList<>();
        // Pairs start at field 2 and stop before the three style fields at the end. Example: with
        // 10 fields, indexes 2 to 5 give two points, and the lone field 6 is ignored.
        for (int i = 2; i + 1 < valueAtt.length - 3; i += 2) {
            // Each coordinate is truncated to an int, so 12.7 becomes 12.
            pointList.add(new Point((int) Float.parseFloat(valueAtt[i]), (int) Float.parseFloat(valueAtt[i + 1])));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // With no points the path stays empty, so nothing is drawn.
        Path path = new Path();
        for (int i = 0; i < pointList.size(); i++) {
            Point point = pointList.get(i);
            if (i == 0) {
                path.moveTo(point.x * scaleRatio, point.y * scaleRatio);
            } else {
                path.lineTo(point.x * scaleRatio, point.y * scaleRatio);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public String encode() {
        return null;
    }
}
