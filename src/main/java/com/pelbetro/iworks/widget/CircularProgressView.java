/*
 * Draws a ring with a full background circle and a progress arc, where 100 fills the circle, plus
 * optional centered text. The constructor reads styled attributes into three Paints. onMeasure
 * computes the square bounds and the gradient shader, and onDraw uses them, so a measure pass must
 * come first. Setters change paints or progress and then invalidate.
 */
package com.pelbetro.iworks.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.support.annotation.ColorRes;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.pelbetro.iworks.R;

/**
 * Circular progress ring with an optional centered text (percentage or custom text).
 */
public class CircularProgressView extends View {

    /**
     * Square arc bounds, created only in onMeasure and null until the first measure pass.
     */
    private RectF progressRect;
    private Paint backPaint;
    private Paint progPaint;
    private Paint textPaint;
    private int progress;
    private boolean showText;
    /**
     * Null unless both gradient colors come from attributes or from setProgColor(int[]). When set,
     * onMeasure turns it into the progress shader.
     */
    private int[] gradientColors;
    private String text;
    private boolean hasText;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);
        // back
        backPaint = new Paint();
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeCap(Paint.Cap.ROUND);
        backPaint.setAntiAlias(true);
        backPaint.setDither(true);
        backPaint.setStrokeWidth(array.getDimension(R.styleable.CircularProgressView_cpv_backWidth, 5.0F));
        backPaint.setColor(array.getColor(R.styleable.CircularProgressView_cpv_backColor, Color.LTGRAY));

        // progress
        progPaint = new Paint();
        progPaint.setStyle(Paint.Style.STROKE);
        progPaint.setStrokeCap(Paint.Cap.ROUND);
        progPaint.setAntiAlias(true);
        progPaint.setDither(true);
        progPaint.setStrokeWidth(array.getDimension(R.styleable.CircularProgressView_cpv_progressWidth, 10.0F));
        progPaint.setColor(array.getColor(R.styleable.CircularProgressView_cpv_progressColor, Color.BLUE));

        // -1 marks an unset color. Since -1 is also opaque white (0xFFFFFFFF), a white start or
        // end color counts as absent and turns the gradient off.
        int gradientStartColor = array.getColor(R.styleable.CircularProgressView_cpv_progressStartColor, -1);
        int gradientEndColor = array.getColor(R.styleable.CircularProgressView_cpv_progressEndColor, -1);
        // gradient
        gradientColors = (gradientStartColor == -1 || gradientEndColor == -1) ? null : new int[]{gradientStartColor, gradientEndColor};

        // text
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(array.getColor(R.styleable.CircularProgressView_cpv_textColor, Color.BLUE));
        // getDimension already returns the text size in pixels, so only the default is scaled by
        // scaledDensity with 0.5 added for rounding, e.g. 14 at scaledDensity 3.0 gives
        // 42.5.
        float textSize = array.getDimension(R.styleable.CircularProgressView_cpv_textSize, context.getResources().getDisplayMetrics().scaledDensity * 14.0F + 0.5f);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.createFromAsset(context.getAssets(), "font/DINPro-Medium.otf"));

        showText = array.getInt(R.styleable.CircularProgressView_cpv_textVisible, 0) == 1;
        progress = array.getInteger(R.styleable.CircularProgressView_cpv_progress, 0);

        array.recycle();
    }

    private void updateProgress(ValueAnimator animator) {
        progress = (int) animator.getAnimatedValue(); // animated value is int
        invalidate();
    }

    /**
     * A duration of 0 or less jumps straight to the target. Otherwise progress is animated from
     * its current value, slow at first and then speeding up, with every frame updating progress
     * and redrawing. For example, 20 to 80 over 500 ms ends at 80.
     */
    public void setProgressAnimated(int to, long durationMs) {
        if (durationMs <= 0) {
            setProgress(to);
        } else {
            ValueAnimator animator = ValueAnimator.ofInt(progress, to);
            animator.addUpdateListener(this::updateProgress);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.setDuration(durationMs);
            animator.start();
        }
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        c.drawArc(progressRect, 0, 360, false, backPaint);  // 背景
        // The arc starts at 275 degrees, measured clockwise from three o'clock, just past the top.
        // It sweeps progress*360/100 using integer division, so 50 gives 180 degrees and 33 gives
        // 118.
        c.drawArc(progressRect, 275, progress * 360 / 100, false, progPaint);  // 进度
        if (showText) {
            String text = hasText ? this.text : progress + "%";
            float textWidth = textPaint.measureText(text);
            Paint.FontMetrics fm = new Paint.FontMetrics();
            textPaint.getFontMetrics(fm);
            // Ascent is negative, so half of descent+ascent is the offset from the baseline to the
            // glyph middle. With ascent -30 and descent 8 it is -11, which puts the baseline 11 px
            // below the center.
            float fontSize = (fm.descent + fm.ascent) / 2;
            c.drawText(text, getMeasuredWidth() / 2 - textWidth / 2, getMeasuredHeight() / 2 - fontSize, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        int size = width > height ? height : width;

        Paint paint = backPaint.getStrokeWidth() > progPaint.getStrokeWidth() ? backPaint : progPaint;
        // A stroke straddles its path by half its width on each side, so shrinking by the widest
        // stroke keeps both rings inside. For example, a 200x150 usable area with strokes 5 and 10
        // gives a size of 140.
        size = (int) (size - paint.getStrokeWidth());  // fit in: 画笔有宽度, 所以size需要减去最大画笔宽度

        // Centers the square in the padded area. Continuing the example, left is paddingLeft + 30
        // and top is paddingTop + 5.
        int left = getPaddingLeft() + (width - size) / 2;
        int top = getPaddingTop() + (height - size) / 2;
        progressRect = new RectF(left, top, left + size, top + size);

        if (gradientColors != null && gradientColors.length > 1) {
            // Vertical gradient from y 0 to a y equal to the measured width, mirrored beyond that.
            // It is rebuilt on every measure pass, so it follows size changes.
            progPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), gradientColors, null, Shader.TileMode.MIRROR));
        }
    }

    public void setBackColor(@ColorRes int res) {
        backPaint.setColor(ContextCompat.getColor(getContext(), res));
        invalidate();
    }

    /**
     * Changing the stroke width only redraws. progressRect keeps its old inset until the next
     * measure pass.
     */
    public void setBackWidth(int px) {
        backPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setProgColor(@ColorRes int res) {
        progPaint.setColor(ContextCompat.getColor(getContext(), res));
        // Clearing the shader lets the solid color show. gradientColors is kept, so the next
        // onMeasure restores the gradient.
        progPaint.setShader(null);
        invalidate();
    }

    public void setProgColor(@ColorRes int[] res) {
        // A null array or fewer than two colors leaves the current colors unchanged.
        if (res == null || res.length < 2) return;
        gradientColors = new int[res.length];
        for (int i = 0; i < res.length; i++) {
            gradientColors[i] = ContextCompat.getColor(getContext(), res[i]);
        }
        // Uses the current measured width, which is 0 before the first layout. onMeasure later
        // rebuilds the shader from gradientColors.
        progPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(), gradientColors, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    public void setProgWidth(int px) {
        progPaint.setStrokeWidth(px);
        invalidate();
    }

    public void setProgress(int value) {
        progress = value;
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        // Forces the text on. hasText is never cleared here, so the percentage text does not come
        // back.
        showText = true;
        hasText = true;
        invalidate();
    }
}
