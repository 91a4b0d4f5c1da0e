package cn.dorvevia.station.game.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TabHost;

/**
 * This TabHost animates the outgoing and incoming tab views. The direction comes from whether the
 * new index is higher or lower than the current one.
 */
public class AnimationTabHost extends TabHost {
    /*
     * if open the tab animation
     */
    private boolean isOpenAnimation = false;

    /*
     * slide up in
     */
    private Animation slideUpIn;

    /*
     * slide up out
     */
    private Animation slideUpOut;

    /*
     * slide down in
     */
    private Animation slideDownIn;

    /*
     * slide down out
     */
    private Animation slideDownOut;

    private Animation slideLeftIn;

    private Animation slideLeftOut;

    private Animation slideRightIn;

    private Animation slideRightOut;

    public void setOpenAnimation(boolean isOpenAnimation) {
        this.isOpenAnimation = isOpenAnimation;
    }

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * animation orientation
     */
    private int mOritation;

    public static final int ORITATION_VERTICAL = 0;

    public static final int ORITATION_HORIZONTAL = 1;

    public void setAnimationOritation(int oritation) {
        mOritation = oritation;
    }

    public void setTabVerticalAnimation(Animation upIn, Animation upOut, Animation downIn, Animation downOut) {
        slideUpIn = upIn;
        slideUpOut = upOut;
        slideDownIn = downIn;
        slideDownOut = downOut;
    }

    public void setTabHorizontalAnimation(Animation leftIn, Animation leftOut, Animation rightIn, Animation rightOut) {
        slideLeftIn = leftIn;
        slideLeftOut = leftOut;
        slideRightIn = rightIn;
        slideRightOut = rightOut;
    }

    private int mTabCount;

    public int getTabCount() {
        return mTabCount;
    }

    @Override
    public void clearAllTabs() {
        mTabCount = 0;
        super.clearAllTabs();
    }

    /**
     * add new tab
     */
    @Override
    public void addTab(TabSpec tabSpec) {
        // This counts only tabs added through this method. clearAllTabs sets it back to 0.
        mTabCount++;
        super.addTab(tabSpec);
    }

    /**
     * set tab animation
     */
    @Override
    public void setCurrentTab(int index) {
        // The old index and view are captured before super.setCurrentTab replaces them. Both
        // animations depend on this comparison.
        int currentTab = getCurrentTab();
        View preView = this.getCurrentView();

        // No animation runs when there is no current view yet (the first selection), when
        // animation is off, or when the index is unchanged.
        if (preView != null && isOpenAnimation) {
            Animation out = null;

            if (index > currentTab) {
                // Any orientation value other than ORITATION_HORIZONTAL is treated as vertical.
                if (mOritation == ORITATION_HORIZONTAL) {
                    out = slideLeftOut;
                } else {
                    out = slideDownOut;
                }
            } else if (index < currentTab) {
                if (mOritation == ORITATION_HORIZONTAL) {
                    out = slideRightOut;
                } else {
                    out = slideUpOut;
                }
            }

            // This is null when the matching setter was never called.
            if (out != null) {
                this.getCurrentView().startAnimation(out);
            }
        }

        // After this call, getCurrentView returns the new tab's view, which is what the
        // in-animation targets.
        super.setCurrentTab(index);

        if (isOpenAnimation && preView != null) {
            Animation in = null;

            if (index > currentTab) {
                if (mOritation == ORITATION_HORIZONTAL) {
                    in = slideLeftIn;
                } else {
                    in = slideDownIn;
                }
            } else if (index < currentTab) {
                if (mOritation == ORITATION_HORIZONTAL) {
                    in = slideRightIn;
                } else {
                    in = slideUpIn;
                }
            }

            if (in != null) {
                this.getCurrentView().startAnimation(in);
            }
        }
    }
}
