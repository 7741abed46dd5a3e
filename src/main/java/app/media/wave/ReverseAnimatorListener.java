package app.media.wave;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;

/**
 * Plays a sequence of animators forward through animatorSet, and backward one by one: while
 * reversing, the end of animator currentIndex reverses the one before it.
 */
public class ReverseAnimatorListener extends AnimatorListenerAdapter {
    public Animator[] animators;
    public AnimatorSet animatorSet = new AnimatorSet();
    public boolean reversing;
    public int currentIndex;

    @Override
    public void onAnimationEnd(Animator animation) {
        // Ends during forward play are ignored; only the reverse chain moves on.
        if (!reversing) {
            return;
        }
        // Each end reverses the animator before it; past index 0, or at one that is not a
        // ValueAnimator, reversing stops.
        currentIndex--;
        if (currentIndex >= 0 && animators[currentIndex] instanceof ValueAnimator) {
            ((ValueAnimator) animators[currentIndex]).reverse();
        } else {
            reversing = false;
        }
    }
}
