/**
 * Stand-in for Android-PickerView 4.1.x (not served): a wheel holding an adapter and a current
 * item. It draws the visible items around the current one (the current one in the centre colour
 * between two divider lines). A vertical drag turns it by whole items, a tap on an item above or
 * below the centre turns it to that item; either tells the OnItemSelectedListener.
 */
package com.contrarywind.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.Locale;

public class WheelView extends View {

    /**
     * Only FILL exists in this stub; the library's DividerType also has WRAP, which draws the
     * divider lines only as wide as the text.
     */
    public enum DividerType {
        FILL
    }

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    private int mGravity = Gravity.CENTER;
    private float mTextSize;
    private int mTextColorOut = 0xFFA8A8A8;
    private int mTextColorCenter = 0xFF2A2A2A;
    private int mDividerColor = 0xFFD5D5D5;
    private DividerType mDividerType = DividerType.FILL;
    private boolean mAlphaGradient;
    private int mItemsVisibleCount = 11;
    private float mLineSpacingMultiplier = 1.6f;
    private boolean mCyclic;
    private String mLabel;
    private boolean mCenterLabel = true;
    private int mTextXOffset;
    private OnItemSelectedListener mListener;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDownY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = 18 * getResources().getDisplayMetrics().density;
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mCurrentItem = Math.max(0, Math.min(mCurrentItem, getItemsCount() - 1));
        requestLayout();
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int currentItem) {
        mCurrentItem = Math.max(0, Math.min(currentItem, getItemsCount() - 1));
        invalidate();
    }

    public void setGravity(int gravity) {
        mGravity = gravity;
        invalidate();
    }

    /** Size in dp. */
    public void setTextSize(float size) {
        if (size > 0f) {
            mTextSize = size * getResources().getDisplayMetrics().density;
            requestLayout();
            invalidate();
        }
    }

    public void setTextColorOut(int color) {
        mTextColorOut = color;
        invalidate();
    }

    public void setTextColorCenter(int color) {
        mTextColorCenter = color;
        invalidate();
    }

    public void setDividerColor(int color) {
        mDividerColor = color;
        invalidate();
    }

    public void setDividerType(DividerType dividerType) {
        mDividerType = dividerType;
        invalidate();
    }

    public void setAlphaGradient(boolean alphaGradient) {
        mAlphaGradient = alphaGradient;
        invalidate();
    }

    /** Number of visible items; made odd so one item is in the centre. */
    public void setItemsVisibleCount(int count) {
        // The library's WheelView adds two more rows to this odd count for the partly cut-off top
        // and bottom items; this stub draws exactly the odd count, so 9 gives 9 rows and 8 gives
        // 9.
        mItemsVisibleCount = count % 2 == 0 ? count + 1 : count;
        requestLayout();
        invalidate();
    }

    public void setLineSpacingMultiplier(float multiplier) {
        if (multiplier > 0f) {
            mLineSpacingMultiplier = multiplier;
            requestLayout();
            invalidate();
        }
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        invalidate();
    }

    public void setLabel(String label) {
        mLabel = label;
        invalidate();
    }

    /** True: the label is drawn only beside the centre item; false: beside every item. */
    public void isCenterLabel(boolean isCenterLabel) {
        mCenterLabel = isCenterLabel;
        invalidate();
    }

    public void setTextXOffset(int textXOffset) {
        mTextXOffset = textXOffset;
        invalidate();
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        mListener = listener;
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float getItemHeight() {
        return getHeight() > 0 ? (float) getHeight() / mItemsVisibleCount : mTextSize * mLineSpacingMultiplier;
    }

    private String getContentText(int index) {
        Object item = mAdapter.getItem(index);
        if (item == null) {
            return "";
        }
        if (item instanceof Integer) {
            return String.format(Locale.getDefault(), "%02d", (Integer) item);
        }
        return item.toString();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) Math.ceil(mTextSize * mLineSpacingMultiplier * mItemsVisibleCount);
        int width = (int) Math.ceil(mTextSize * 4);
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getItemsCount();
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setColor(mDividerColor);
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mPaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mPaint);
        if (count == 0) {
            return;
        }
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextSize(mTextSize);
        int half = mItemsVisibleCount / 2;
        for (int offset = -half; offset <= half; offset++) {
            int index = mCurrentItem + offset;
            if (mCyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String text = getContentText(index);
            if (mLabel != null && (!mCenterLabel || offset == 0)) {
                text = text + mLabel;
            }
            mPaint.setColor(offset == 0 ? mTextColorCenter : mTextColorOut);
            if (mAlphaGradient) {
                mPaint.setAlpha((int) (255 * (1f - Math.abs(offset) / (float) (half + 1))));
            }
            float x;
            if ((mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
            } else if ((mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT) {
                mPaint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
            } else {
                mPaint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
            }
            float baseline = centerY + offset * itemHeight - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(text, x + mTextXOffset, baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = getItemsCount();
        if (count == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            // The library's WheelView scrolls with the finger on each ACTION_MOVE, flings with
            // inertia and reports the new item once the scroll settles. This stub ignores the
            // moves, jumps straight to the new item on release with no animation, and calls the
            // listener at once.
            case MotionEvent.ACTION_UP:
                float dy = event.getY() - mDownY;
                int steps;
                if (Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    steps = -Math.round(dy / getItemHeight());
                } else {
                    steps = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
                }
                int item = mCurrentItem + steps;
                item = mCyclic ? ((item % count) + count) % count : Math.max(0, Math.min(item, count - 1));
                if (item != mCurrentItem) {
                    mCurrentItem = item;
                    invalidate();
                    if (mListener != null) {
                        mListener.onItemSelected(item);
                    }
                }
                performClick();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
