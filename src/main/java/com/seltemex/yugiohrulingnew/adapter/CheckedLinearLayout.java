/*
 * A LinearLayout that can be checked. It reports its checked flag as the android state_checked
 * drawable state, so state-list drawables can style it, and it passes the flag to its direct
 * children that implement Checkable.
 */
package com.seltemex.yugiohrulingnew.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckedLinearLayout extends LinearLayout implements Checkable {
    private static final int[] checkedStateSet = new int[]{
            android.R.attr.state_checked
    };

    private boolean checked = false;

    public CheckedLinearLayout(Context context) {
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public CheckedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so that merging state_checked into the array has room for
        // it.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, checkedStateSet);
        }
        return drawableState;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        // refreshDrawableState leads to onCreateDrawableState being called again, so the
        // background follows the new flag. The loop that follows updates direct children only, not
        // deeper descendants.
        refreshDrawableState();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable)
                ((Checkable) v).setChecked(checked);
        }
    }

    /**
     * Inverts the flag through setChecked, so the drawable state and the children are updated as
     * well.
     */
    public void toggle() {
        setChecked(!checked);
    }
}
