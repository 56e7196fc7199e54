/** Stand-in for support dynamic-animation 28 (not served): an animation of one view property, with the scale properties. */
package android.support.animation;

import android.view.View;

public abstract class DynamicAnimation {

    /** A float property of a view that an animation drives. */
    public abstract static class ViewProperty {

        private final String mName;

        private ViewProperty(String name) {
            mName = name;
        }

        public abstract void setValue(View view, float value);

        public abstract float getValue(View view);

        @Override
        public String toString() {
            return mName;
        }
    }

    public static final ViewProperty SCALE_X = new ViewProperty("scaleX") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleX(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleX();
        }
    };

    public static final ViewProperty SCALE_Y = new ViewProperty("scaleY") {
        @Override
        public void setValue(View view, float value) {
            view.setScaleY(value);
        }

        @Override
        public float getValue(View view) {
            return view.getScaleY();
        }
    };

    protected final View mView;
    protected final ViewProperty mProperty;
    protected float mStartValue;
    protected boolean mStartValueIsSet;

    DynamicAnimation(View view, ViewProperty property) {
        mView = view;
        mProperty = property;
    }

    /** The value the animation starts from; without it, the property's current value. */
    public void setStartValue(float startValue) {
        mStartValue = startValue;
        mStartValueIsSet = true;
    }

    public abstract void start();
}
