// Stand-in for at.wirecube:additive_animations (AdditiveAnimator): the calls RotateDataHelper makes,
// animate(view).setDuration(..).x(..).y(..).addEndAction(..).start(), run with the platform's
// ViewPropertyAnimator.
package at.wirecube.additiveanimations.additive_animator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.List;

public class AdditiveAnimator {

    private final ViewPropertyAnimator animator;
    private final List<AnimationEndListener> endActions = new ArrayList<>();

    private AdditiveAnimator(View view) {
        animator = view.animate();
    }

    public static AdditiveAnimator animate(View view) {
        return new AdditiveAnimator(view);
    }

    public AdditiveAnimator setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public AdditiveAnimator x(float x) {
        animator.x(x);
        return this;
    }

    public AdditiveAnimator y(float y) {
        animator.y(y);
        return this;
    }

    public AdditiveAnimator addEndAction(AnimationEndListener listener) {
        endActions.add(listener);
        return this;
    }

    public void start() {
        animator.setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                for (AnimationEndListener listener : endActions) {
                    listener.onAnimationEnd(cancelled);
                }
            }
        });
        // Unlike the library, whose animations of the same property add up, ViewPropertyAnimator
        // lets a newer run on this view take over any property still animating.
        animator.start();
    }
}
