// Stand-in for at.wirecube:additive_animations (AnimationEndListener): called when an animation ends.
package at.wirecube.additiveanimations.additive_animator;

public abstract class AnimationEndListener {
    public abstract void onAnimationEnd(boolean wasCancelled);
}
