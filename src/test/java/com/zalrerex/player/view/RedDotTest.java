/*
 * Checks that RedDot draws one circle only once its count is above zero.
 */
package com.zalrerex.player.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RedDotTest {

    /**
     * Counts drawCircle calls instead of drawing.
     */
    static class CountingCanvas extends Canvas {
        int circles;

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            circles++;
        }
    }

    @Test
    public void drawsTheDotOnlyWhileTheCountIsAboveZero() {
        RedDot dot = new RedDot(RuntimeEnvironment.getApplication());
        // Gives the view a 40x30 size before it draws.
        dot.layout(0, 0, 40, 30);
        CountingCanvas canvas = new CountingCanvas();
        dot.draw(canvas);
        // With no count set, nothing is drawn.
        assertEquals(0, canvas.circles);
        dot.setNum(3);
        dot.draw(canvas);
        // A count of 3 draws exactly one circle.
        assertEquals(1, canvas.circles);
    }
}
