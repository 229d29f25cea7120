/*
 * A FrameLayout whose measured height is its content height scaled by an expansion fraction, from
 * 0 (closed and GONE) to 1 (fully open). expand, collapse and toggle go through setExpanded, which
 * either jumps straight to the target or runs a ValueAnimator that passes each frame to
 * setExpansion. setExpansion is where state, visibility, layout and the listener are updated. The
 * starting values come from el_duration (default 300 ms) and el_expanded.
 */
package com.dalsafen.duplicatecontactfixer.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dalsafen.duplicatecontactfixer.R;

/**
 * A layout that shows its content opened or closed, animating its height between the two (styleable
 * ExpandableLayout: el_duration, el_expanded).
 */
public class ExpandableLayout extends FrameLayout {
    public interface OnExpansionUpdateListener {
        void onExpansionUpdate(float expansionFraction, int state);
    }

    public static final int COLLAPSED = 0, COLLAPSING = 1, EXPANDING = 2, EXPANDED = 3;

    private int duration;
    private float expansion;
    private int state;
    private ValueAnimator animator;
    private OnExpansionUpdateListener listener;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExpandableLayout);
        duration = a.getInt(R.styleable.ExpandableLayout_el_duration, 300);
        expansion = a.getBoolean(R.styleable.ExpandableLayout_el_expanded, false) ? 1 : 0;
        a.recycle();
        state = expansion == 0 ? COLLAPSED : EXPANDED;
        setVisibility(expansion == 0 ? GONE : VISIBLE);
    }

    public void setOnExpansionUpdateListener(OnExpansionUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * A running expansion counts as expanded, so calling toggle during an opening animation
     * collapses the layout.
     */
    public boolean isExpanded() {
        return state == EXPANDING || state == EXPANDED;
    }

    public void toggle() {
        if (isExpanded()) collapse();
        else expand();
    }

    public void expand() {
        setExpanded(true, true);
    }

    public void collapse() {
        setExpanded(false, true);
    }

    public void collapse(boolean animate) {
        setExpanded(false, animate);
    }

    private void setExpanded(boolean expand, boolean animate) {
        // Cancels any running animation first, so two animators never write the fraction at once.
        // The new animation starts from the current fraction, for example 0.4 when reversed
        // midway.
        if (animator != null) animator.cancel();
        float target = expand ? 1 : 0;
        // A zero or negative duration also takes the immediate path.
        if (!animate || duration <= 0) {
            setExpansion(target);
            return;
        }
        animator = ValueAnimator.ofFloat(expansion, target);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setExpansion((float) a.getAnimatedValue()));
        state = expand ? EXPANDING : COLLAPSING;
        animator.start();
    }

    private void setExpansion(float value) {
        // Middle frames are classed by comparing with the old fraction, so this must run before it
        // is overwritten; going from 0.3 to 0.5 gives EXPANDING.
        state = value == 0 ? COLLAPSED : value == 1 ? EXPANDED : value > expansion ? EXPANDING : COLLAPSING;
        expansion = value;
        setVisibility(value == 0 ? GONE : VISIBLE);
        requestLayout();
        if (listener != null) listener.onExpansionUpdate(value, state);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Scales the full content height; for example, 200 px of content at fraction 0.25 measures
        // 50 px tall.
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * expansion));
    }
}
