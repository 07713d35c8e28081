/*
 * Stand-in for the StoriesProgressView library (served by no registry reached here): a row of
 * progress bars, one per story, each filled over the story duration; the listener hears when a
 * story ends (onNext) and when the last one has (onComplete).
 */
package jp.shts.android.storiesprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

public class StoriesProgressView extends LinearLayout {
    private static final int MAX = 1000;
    private StoriesListener listener;
    private long storyDuration = 2000;
    private int current;
    private ObjectAnimator animator;

    public interface StoriesListener {
        void onNext();

        /**
         * Never called here, since this view has no reverse or skip; the library calls onPrev when
         * reverse goes back one story.
         */
        void onPrev();

        void onComplete();
    }

    public StoriesProgressView(Context context) {
        this(context, null);
    }

    public StoriesProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStoriesListener(StoriesListener listener) {
        this.listener = listener;
    }

    public void setStoriesCount(int count) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
        removeAllViews();
        current = 0;
        for (int i = 0; i < count; i++) {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
            bar.setMax(MAX);
            addView(bar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void setStoryDuration(long duration) {
        storyDuration = duration;
    }

    /**
     * Always starts at the first story; the library also has startStories(int from) and destroy,
     * which this view lacks.
     */
    public void startStories() {
        play(0);
    }

    public void pause() {
        if (animator != null) {
            animator.pause();
        }
    }

    public void resume() {
        if (animator != null) {
            animator.resume();
        }
    }

    private void play(int index) {
        if (index >= getChildCount()) {
            return;
        }
        current = index;
        animator = ObjectAnimator.ofInt(getChildAt(index), "progress", 0, MAX);
        animator.setDuration(Math.max(0, storyDuration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (current + 1 < getChildCount()) {
                    if (listener != null) {
                        listener.onNext();
                    }
                    play(current + 1);
                } else if (listener != null) {
                    listener.onComplete();
                }
            }
        });
        animator.start();
    }
}
