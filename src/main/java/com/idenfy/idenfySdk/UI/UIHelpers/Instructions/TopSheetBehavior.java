/*
 * Positions a CoordinatorLayout child as a sheet hanging from the top. After normal layout the
 * child is shifted up, so that either all of it or only its bottom peek height is on screen. The
 * state is kept even before the first layout and applied when layout comes. setState moves a sheet
 * that is already laid out at once, then reports onSlide and onStateChanged to the one registered
 * callback.
 */
package com.idenfy.idenfySdk.UI.UIHelpers.Instructions;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.idenfySdk.R;

/**
 * Keeps a sheet at the top of its CoordinatorLayout: closed (state 4, the first) only its bottom
 * peek height shows, open (state 3) it shows whole. The peek height comes from
 * app:behavior_peekHeight.
 */
public class TopSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;

    public abstract static class SheetCallback {
        public abstract void onStateChanged(@NonNull View sheet, int newState);

        public abstract void onSlide(@NonNull View sheet, float slideOffset, @Nullable Boolean isOpening);
    }

    private final int peekHeight;
    private int state = STATE_COLLAPSED;
    private SheetCallback callback;
    private V sheet;

    public TopSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BottomSheetBehavior_Layout);
        // The peek height is read through the design library's bottom sheet attributes and
        // defaults to 0 px.
        peekHeight = a.getDimensionPixelSize(R.styleable.BottomSheetBehavior_Layout_behavior_peekHeight, 0);
        a.recycle();
    }

    public static TopSheetBehavior from(View view) {
        // The view must be a direct child of a CoordinatorLayout, or the cast fails.
        return (TopSheetBehavior) ((CoordinatorLayout.LayoutParams) view.getLayoutParams()).getBehavior();
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        parent.onLayoutChild(child, layoutDirection);
        sheet = child;
        place(child);
        return true;
    }

    private void place(View child) {
        // When closed, the top sits at peek minus height: a 120 px peek on a 500 px sheet puts the
        // top at -380, so rows 380 to 500 of the sheet are visible.
        int top = state == STATE_EXPANDED ? 0 : peekHeight - child.getHeight();
        ViewCompat.offsetTopAndBottom(child, top - child.getTop());
    }

    public int getState() {
        return state;
    }

    /** Moves a laid-out sheet to a new state and reports it; the state it has does nothing. */
    public void setState(int state) {
        if (state == this.state) return;
        this.state = state;
        // Before layout only the state is stored. onLayoutChild places the sheet later, and no
        // callback fires for that placement.
        if (sheet == null) return;
        place(sheet);
        if (callback != null) {
            boolean opening = state == STATE_EXPANDED;
            callback.onSlide(sheet, opening ? 1f : 0f, opening);
            callback.onStateChanged(sheet, state);
        }
    }

    public void setSheetCallback(SheetCallback callback) {
        this.callback = callback;
    }
}
