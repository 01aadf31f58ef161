/*
 * Paints a dark backdrop in layers: a diagonal linear gradient, two faint radial glows near the
 * top-left and bottom-right corners, and then a grid of translucent white dots. onSizeChanged
 * builds the three shaders for the current size. onDraw stacks them in that order through one
 * reused Paint, so later layers blend over earlier ones. Dot spacing and radius scale with screen
 * density, so the grid looks the same across displays.
 */
package com.oblalor.tizeninstaller.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import runtime.Checks;

public final class InstallerBackgroundView extends View {
    public final float density = getResources().getDisplayMetrics().density;
    public final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public LinearGradient backgroundGradient;
    public RadialGradient topLeftGlow;
    public RadialGradient bottomRightGlow;

    public InstallerBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Checks.checkNotNull("context", context);
        // The dots are white at alpha 18 of 255, so they stay barely visible.
        dotPaint.setColor(Color.argb(18, 255, 255, 255));
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero dimension leaves the previous shaders as they were.
        if (w == 0 || h == 0) return;
        backgroundGradient = new LinearGradient(0f, 0f, w, h,
                new int[]{Color.rgb(22, 12, 16), Color.rgb(9, 9, 11), Color.rgb(11, 16, 24)},
                new float[]{0.0f, 0.48f, 1.0f}, Shader.TileMode.CLAMP);
        // Glow radii scale with the diagonal. At 1080×1920 the diagonal is about 2203, so the
        // top-left glow reaches about 1234 px and the bottom-right glow about 1101 px.
        double diagonal = Math.hypot(w, h);
        // Each glow fades from a translucent colour at its centre to the same colour at alpha 0 at
        // its edge, and CLAMP keeps pixels beyond the radius at that transparent colour.
        topLeftGlow = new RadialGradient(w * 0.08f, h * 0.08f, (float) diagonal * 0.56f,
                new int[]{Color.argb(105, 103, 25, 48), Color.argb(0, 103, 25, 48)},
                new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
        bottomRightGlow = new RadialGradient(w * 0.92f, h * 0.92f, (float) diagonal * 0.50f,
                new int[]{Color.argb(72, 35, 68, 112), Color.argb(0, 35, 68, 112)},
                new float[]{0.0f, 1.0f}, Shader.TileMode.CLAMP);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        Checks.checkNotNull("canvas", canvas);
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(9, 9, 11));
        fillPaint.setShader(backgroundGradient);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), fillPaint);
        fillPaint.setShader(topLeftGlow);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), fillPaint);
        fillPaint.setShader(bottomRightGlow);
        canvas.drawRect(0f, 0f, getWidth(), getHeight(), fillPaint);
        // Clearing the shader leaves the shared paint without a gradient between draws.
        fillPaint.setShader(null);

        // Dot grid overlay
        float spacing = 7f * density;
        float radius = 0.55f * density;
        // Dots start half a spacing in from the edges. At density 2 the spacing is 14 px and the
        // radius 1.1 px, so the first dot sits at (7, 7).
        for (float y = spacing * 0.5f; y < getHeight(); y += spacing) {
            for (float x = spacing * 0.5f; x < getWidth(); x += spacing) {
                canvas.drawCircle(x, y, radius, dotPaint);
            }
        }
    }
}
