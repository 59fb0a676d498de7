/*
 * Draws the splash's spinner into a canvas that records only the last oval (the track) and the
 * last arc, at chosen uptimes, and checks the colours, angles and animation. The start angle
 * follows uptime modulo 1100 ms, which is one turn, and the sweep changes between 40° and 240°.
 * The spinner keeps scheduling redraws only while it is shown: after its parent is set GONE,
 * drawing it schedules nothing more.
 */
package org.evvatec.mumain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowView;

@RunWith(RobolectricTestRunner.class)
public class SpinnerViewTest {

    /** Keeps what the spinner draws: the track's colour, then the arc's colour, start and sweep. */
    static class RecordingCanvas extends Canvas {
        /**
         * Each field keeps only the values from the latest call, so one draw pass leaves the
         * values of its final oval and arc.
         */
        int trackColor;
        int arcColor;
        float start;
        float sweep;

        @Override
        public void drawOval(RectF oval, Paint paint) {
            trackColor = paint.getColor();
        }

        @Override
        public void drawArc(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint) {
            arcColor = paint.getColor();
            start = startAngle;
            sweep = sweepAngle;
        }
    }

    private static RecordingCanvas drawAt(View spinner, long uptime) {
        // Advancing the looper by the difference moves the clock to an absolute uptime, which is
        // why the tests name absolute times in rising order.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(uptime - SystemClock.uptimeMillis()));
        RecordingCanvas canvas = new RecordingCanvas();
        spinner.draw(canvas);
        return canvas;
    }

    @Test
    public void goldArcTurnsOnAFaintTrackWhileShown() throws Exception {
        ViewGroup splash = (ViewGroup) MuActivityTest.content(MuActivityTest.launch().setup().get()).getChildAt(1);
        // The spinner is the second child of the splash's centre group, after the title text.
        View spinner = ((ViewGroup) splash.getChildAt(0)).getChildAt(1);

        // At 2000 ms the turn is 900 ms in and the sweep at its widest; at 2800 ms, 600 ms in and narrowest.
        RecordingCanvas canvas = drawAt(spinner, 2000);
        assertEquals(Color.rgb(214, 160, 60), canvas.arcColor);
        // The track uses the arc's gold at alpha 0x40, about a quarter opacity.
        assertEquals(Color.argb(0x40, 214, 160, 60), canvas.trackColor);
        // 2000 mod 1100 = 900 ms, giving 900 × 360 / 1100 ≈ 294.5°. At 2800, 2800 mod 1100 = 600
        // ms gives ≈ 196.4°.
        assertEquals(900 * 360f / 1100, canvas.start, 0.01f);
        assertEquals(240f, canvas.sweep, 0.01f);
        canvas = drawAt(spinner, 2800);
        assertEquals(600 * 360f / 1100, canvas.start, 0.01f);
        assertEquals(40f, canvas.sweep, 0.01f);

        ShadowView shadow = shadowOf(spinner);
        shadow.clearWasInvalidated();
        drawAt(spinner, 2820);
        // Idling one 20 ms frame after the draw lets any redraw that drawing scheduled take
        // effect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertTrue(shadow.wasInvalidated());
        // With its parent GONE, the spinner is no longer shown, so a draw must not schedule the
        // next frame and the animation stops.
        splash.setVisibility(View.GONE);
        shadow.clearWasInvalidated();
        drawAt(spinner, 2860);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        assertFalse(shadow.wasInvalidated());
    }
}
