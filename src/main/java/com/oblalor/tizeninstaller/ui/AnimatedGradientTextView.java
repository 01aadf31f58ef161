/*
 * Draws a text view's glyphs with a multicolour horizontal gradient that slides across the text on
 * a repeating 1.8 second cycle while animation is on. setGradientAnimating records the start time
 * and builds the shader, and onSizeChanged rebuilds it to fit a new width. onDraw shifts the
 * gradient through the shared matrix and schedules the next frame, so the motion lasts as long as
 * the flag stays set. Switching off drops the shader from the paint and redraws the text plainly.
 */
package com.oblalor.tizeninstaller.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.SystemClock;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import runtime.Checks;

public final class AnimatedGradientTextView extends AppCompatTextView {
    private static final long CYCLE_MS = 1_800L;

    public final Matrix matrix = new Matrix();
    public LinearGradient gradient;
    public float gradientWidth;
    public long startTime;
    public boolean animating;

    public AnimatedGradientTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Checks.checkNotNull("context", context);
    }

    public final boolean getGradientAnimating() {
        return animating;
    }

    public final void setGradientAnimating(boolean value) {
        // Repeating the same value is ignored, so the start time is not reset mid-cycle.
        if (animating == value) {
            return;
        }
        animating = value;
        if (value) {
            startTime = SystemClock.uptimeMillis();
            rebuildGradient();
        } else {
            gradient = null;
            getPaint().setShader(null);
            invalidate();
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (animating) {
            rebuildGradient();
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Checks.checkNotNull("canvas", canvas);
        if (animating && getWidth() > 0) {
            // This covers a view switched on before it had a width, since rebuildGradient does
            // nothing at width 0.
            if (gradient == null) rebuildGradient();
            // Fraction of the current cycle, used to slide the gradient across the text
            float elapsed = (float) ((SystemClock.uptimeMillis() - startTime) % CYCLE_MS) / CYCLE_MS;
            // For example, a width of 200 gives a gradientWidth of 500. At the start the shift is
            // 200, and at 900 ms (elapsed 0.5) it is 200 - 250 = -50, with REPEAT tiling filling
            // the rest.
            matrix.setTranslate((float) getWidth() - (elapsed * gradientWidth), 0f);
            if (gradient != null) gradient.setLocalMatrix(matrix);
            // Each draw requests the next frame, which keeps the animation running until it is
            // switched off.
            postInvalidateOnAnimation();
        }
        super.onDraw(canvas);
    }

    public final void rebuildGradient() {
        if (getWidth() == 0) return;
        // The gradient spans 2.5 times the view width, so only part of it shows at a time.
        gradientWidth = (float) getWidth() * 2.5f;
        int base = -1108148;
        int pink = -5685885;
        int blue = -13206026;
        // The five stops mirror around the centre colour, and both ends use the same colour, so
        // REPEAT tiling joins the copies without a visible seam.
        gradient = new LinearGradient(0f, 0f, gradientWidth, 0f,
                new int[]{base, pink, blue, pink, base},
                new float[]{0.0f, 0.32f, 0.55f, 0.78f, 1.0f}, Shader.TileMode.REPEAT);
        getPaint().setShader(gradient);
        invalidate();
    }
}
