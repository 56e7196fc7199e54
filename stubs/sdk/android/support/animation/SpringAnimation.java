/**
 * Stand-in for support dynamic-animation 28 (not served): moves a view property from its start
 * value to the spring's final position along a damped spring (unit mass), run by a ValueAnimator;
 * it ends exactly at the final position.
 */
package android.support.animation;

import android.animation.ValueAnimator;
import android.view.View;

public class SpringAnimation extends DynamicAnimation {

    private SpringForce mSpring;

    public SpringAnimation(View view, DynamicAnimation.ViewProperty property) {
        super(view, property);
    }

    public SpringForce getSpring() {
        return mSpring;
    }

    public void setSpring(SpringForce force) {
        mSpring = force;
    }

    @Override
    public void start() {
        // With no spring set, this stub springs to the property's current value, while the
        // library's start throws when neither a spring nor a final position has been set.
        final SpringForce spring = mSpring != null ? mSpring : new SpringForce(mProperty.getValue(mView));
        final float end = spring.getFinalPosition();
        final float offset = (mStartValueIsSet ? mStartValue : mProperty.getValue(mView)) - end;
        final double omega = Math.sqrt(Math.max(spring.getStiffness(), 1f));
        final double zeta = Math.max(spring.getDampingRatio(), 0.01f);
        final double seconds = Math.log(1000) / (Math.min(zeta, 1.0) * omega);
        mProperty.setValue(mView, end + offset);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration((long) (seconds * 1000));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                double t = animation.getAnimatedFraction() * seconds;
                double x;
                if (zeta < 1.0) {
                    double omegaD = omega * Math.sqrt(1 - zeta * zeta);
                    x = Math.exp(-zeta * omega * t) * (offset * Math.cos(omegaD * t)
                            + zeta * omega * offset / omegaD * Math.sin(omegaD * t));
                } else {
                    x = offset * Math.exp(-omega * t) * (1 + omega * t);
                }
                mProperty.setValue(mView, animation.getAnimatedFraction() >= 1f ? end : (float) (end + x));
            }
        });
        animator.start();
    }
}
