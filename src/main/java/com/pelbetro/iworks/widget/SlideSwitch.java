/*
 * Draws and toggles a two-state switch as a single View with no children: the on flag is the whole
 * state, and onDraw reads it on each invalidate. performClick is the only place a tap changes the
 * state, and it flips the state before calling the listener, so each callback matches the new
 * state. onMeasure asks for 50 by 30 dp unless the parent's spec decides otherwise.
 */
package com.pelbetro.iworks.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关: a rounded track with a round thumb, on (blue, thumb right) or off (gray, thumb left).
 * A tap toggles it while it is slideable and tells the SlideListener; setState changes it from code
 * without calling the listener. With slideable off, taps go only to an OnClickListener set on it.
 */
public class SlideSwitch extends View {

    /**
     * Called from performClick after the flip: onSlideOpen when the switch became on, onSlideClose
     * when it became off.
     */
    public interface SlideListener {
        void onSlideOpen();

        void onSlideClose();
    }

    private static final int COLOR_ON = Color.parseColor("#1E88E5");
    private static final int COLOR_OFF = Color.parseColor("#DDDDDD");

    /**
     * Reused on every draw so onDraw allocates nothing; its color is set again before each shape.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean on = false;
    /**
     * When false, performClick leaves state and listener alone but still runs super.performClick.
     */
    private boolean slideable = true;
    private SlideListener slideListener;

    public SlideSwitch(Context context) {
        this(context, null);
    }

    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this, taps would not reach performClick.
        setClickable(true);
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    public boolean getState() {
        return on;
    }

    public boolean isOn() {
        return on;
    }

    public void setSlideable(boolean slideable) {
        this.slideable = slideable;
    }

    public boolean getSlideable() {
        return slideable;
    }

    public void setSlideListener(SlideListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public boolean performClick() {
        if (slideable) {
            // setState runs first, so the on read below is the new value: an off switch tapped
            // becomes on and gets onSlideOpen.
            setState(!on);
            if (slideListener != null) {
                if (on) {
                    slideListener.onSlideOpen();
                } else {
                    slideListener.onSlideClose();
                }
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the wish under AT_MOST if it fits, clamps it to the limit otherwise,
        // and takes the parent's size under EXACTLY; at density 3 the wish is 150 by 90 px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // Half the height makes both track ends semicircles.
        float radius = h / 2f;
        rect.set(0, 0, w, h);
        paint.setColor(on ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The thumb centre sits one radius in from either end: with w 150 and h 90, x is 105 when
        // on and 45 when off; radius less 3 leaves a 3 px ring of track color.
        float cx = on ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 3, paint);
    }
}
