/** Stand-in for support dynamic-animation 28 (not served): a spring's rest position, stiffness and damping. */
package android.support.animation;

public class SpringForce {

    public static final float STIFFNESS_MEDIUM = 1500f;

    private final float mFinalPosition;
    private float mStiffness = STIFFNESS_MEDIUM;
    private float mDampingRatio = 0.5f;

    public SpringForce(float finalPosition) {
        mFinalPosition = finalPosition;
    }

    public float getFinalPosition() {
        return mFinalPosition;
    }

    public float getStiffness() {
        return mStiffness;
    }

    /**
     * Any value is accepted here, while the library throws when stiffness is zero or less.
     */
    public void setStiffness(float stiffness) {
        mStiffness = stiffness;
    }

    public float getDampingRatio() {
        return mDampingRatio;
    }

    public void setDampingRatio(float dampingRatio) {
        mDampingRatio = dampingRatio;
    }
}
