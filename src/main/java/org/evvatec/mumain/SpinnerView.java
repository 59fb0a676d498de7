/*
 * Draws an endlessly animated loading ring: a faint full circle with a brighter arc that turns,
 * grows and shrinks, redrawing itself each frame while shown.
 */
package org.evvatec.mumain;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * A minimal dependency-free indeterminate spinner (MU-style: a gold arc on
 * a faint track, swelling over the sweep).
 */
final class SpinnerView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    SpinnerView(Context context, int color) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        track.setStyle(Paint.Style.STROKE);
        track.setStrokeWidth(4 * density);
        track.setStrokeCap(Paint.Cap.ROUND);
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeWidth(4 * density);
        arc.setStrokeCap(Paint.Cap.ROUND);
        // Same RGB as the arc but with alpha 0x40, about a quarter opacity.
        track.setColor((color & 0x00FFFFFF) | 0x40000000);
        arc.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arc.getStrokeWidth();
        // Insetting by the stroke width keeps the round-capped stroke inside the view.
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        canvas.drawOval(bounds, track);

        long time = SystemClock.uptimeMillis();
        float rotationPeriod = 1100f;
        float surgePeriod = 1600f;
        // Driven by the clock, not by frame count: one turn per 1100 ms, so 550 ms into a period
        // gives 180 degrees.
        float rotation = (time % (long)rotationPeriod) * 360f / rotationPeriod;
        float surgePhase = (float)((Math.sin(2 * Math.PI * time / surgePeriod) + 1) / 2);
        // surgePhase runs from 0 to 1 over 1600 ms, so the arc swells between 40 and 240 degrees.
        float sweep = 40f + 200f * surgePhase;
        canvas.drawArc(bounds, rotation, sweep, false, arc);

        // Schedules the next frame only while visible; once hidden or detached, the loop stops.
        if (isShown()) {
            postInvalidateOnAnimation();
        }
    }
}
