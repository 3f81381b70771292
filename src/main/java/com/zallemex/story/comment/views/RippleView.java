/*
 * Draws a pulsing ring animation: a fixed circle of minRadius at the center, plus several fading
 * circles that grow outward from minRadius. Each ripple keeps its own elapsed time, started at
 * staggered negative offsets so the ripples appear one after another. While start() has set the
 * running flag, every onDraw advances each ripple by frameDelay, draws it and invalidates again,
 * so the animation speed follows the frame rate. stop() leaves only the center circle.
 */
package com.zallemex.story.comment.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zallemex.story.R;

import java.util.ArrayList;
import java.util.List;

public class RippleView extends View {
    private int color;

    private float minRadius;
    private float maxRadius;
    private float radiusStep;

    private int frameDelay;
    private int duration;

    private Paint paint;
    private List<Ripple> ripples;
    private int rippleCount;
    private static int defaultCount = 4;

    private int phase;
    private boolean running;
    private int centerX;

    private int centerY;


    public RippleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }


    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
        // Styleable indexes are read with defaults of a red color, a 40dp minimum radius, 30 per
        // frame, 4 ripples and a 4000 cycle.
        color = array.getColor(0, getResources().getColor(R.color.hong_ff5263));
        minRadius = array.getDimension(3, getResources().getDimension(R.dimen.dp_40));
        frameDelay = array.getInteger(2, 30);
        rippleCount = array.getInteger(4, defaultCount);
        duration = array.getInteger(1, 4000);
        array.recycle();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(color);

        initRipples();
    }

    private void initRipples() {
        if (ripples == null) {
            ripples = new ArrayList<Ripple>();
        } else {
            ripples.clear();
        }
        for (int ii = 0; ii < rippleCount; ii++) {
            // Offsets are spread over one cycle; for example, a duration of 4000 and 4 ripples
            // give 0, -1000, -2000 and -3000.
            ripples.add(new Ripple(-ii * duration / rippleCount));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        centerX = w / 2;
        centerY = h / 2;
        // For example, a 200 by 300 view with minRadius 40 gives maxRadius 100 and a step of (100
        // - 40) / 4 = 15, and then maxRadius 115, so the largest ripples reach one step past the
        // view's shorter half.
        maxRadius = centerX > centerY ? centerY : centerX;
        radiusStep = (maxRadius - minRadius) / rippleCount;
        maxRadius += radiusStep;
    }

    public void start() {
        running = true;
        invalidate();
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (running) {
            canvas.save();

            Ripple ripple;
            for (int i = 0; i < ripples.size(); i++) {
                ripple = ripples.get(i);
                ripple.elapsed += frameDelay;
                // Java's remainder keeps the sign, so a negative offset stays hidden until it
                // counts up past 0; after that, elapsed cycles from 0 to duration - 1.
                ripple.elapsed %= duration;
                if (ripple.elapsed > 0) {
                    // Alpha falls linearly with age; for example, elapsed 1000 of 4000 gives 255 -
                    // 63 = 192, and phase maps that onto 0..180, here 135.
                    int alpha = 255 - ((255 * ripple.elapsed) / duration);
                    paint.setAlpha(alpha);
                    phase = (alpha * 180) / 255;
                    float radius = minRadius + (maxRadius - minRadius) * ((float) ripple.elapsed / duration);
                    // The drawn radius is 7/8 of the linear radius plus 1/8 scaled by the sine of
                    // phase in degrees. That term is 0 when a ripple appears and when it vanishes
                    // and peaks halfway, which gives a slight swell.
                    canvas.drawCircle(centerX, centerY, (float) ((7 * radius / 8) + radius * Math.sin(2 * Math.PI * phase / 360) / 8), paint);
                }
            }

            canvas.restore();
            // Requesting another draw keeps the loop going until stop() clears running.
            invalidate();
        }
        // Always drawn, even when stopped, with the configured color and its own alpha.
        paint.setColor(color);
        canvas.drawCircle(centerX, centerY, minRadius, paint);
    }


    /**
     * Per-ripple clock, counted in the same units as frameDelay and duration.
     */
    class Ripple {
        int elapsed;

        public Ripple(int _elapsed) {
            elapsed = _elapsed;
        }
    }
}
