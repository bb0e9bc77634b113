/*
 * Shows and hides a LinearLayout with an animation, and keeps a hidden flag that survives saving
 * the view's state. hide() starts the animation loaded in the constructor, and the view becomes
 * GONE only when hideListener sees that animation end. show() cancels any running animation and
 * makes the view VISIBLE at once. The flag is packed into SavedState as an int, and on restore it
 * is applied straight to visibility without animating.
 */
package com.pellero.dosendev;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout
{
    /**
     * Animation length in milliseconds, replaced in the constructor by the fadeDuration attribute.
     */
    private int duration = 300;
    /**
     * Set as soon as hide() or show() is called, before any animation finishes, so a save during a
     * running hide already records hidden.
     */
    private boolean hidden = false;
    private Animation fadeAnimation = null;

    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The fallback of 300 matches the field's default.
        TypedArray a = context.obtainStyledAttributes(attrs, ViewAttributes.Styleables.SlidingPanel, 0, 0);
        duration = a.getInt(R.styleable.SlidingPanel_fadeDuration, 300);
        a.recycle();
        
        // Loaded once and reused by every hide(), which is why each call sets its duration and
        // listener again.
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }

    /**
     * Only the end callback does anything, and it turns the view GONE so it stops taking layout
     * space.
     */
    Animation.AnimationListener hideListener = new Animation.AnimationListener() {
        @Override public final void onAnimationEnd(Animation animation) {
            setVisibility(View.GONE);
        }
        @Override public final void onAnimationRepeat(Animation animation) { }
        @Override public final void onAnimationStart(Animation animation) { }
    };

    /**
     * Fades the panel out over the duration; it becomes GONE when the fade ends.
     */
    public void hide()
    {
        hidden = true;
        fadeAnimation.setDuration(duration);
        fadeAnimation.setAnimationListener(hideListener);
        startAnimation(fadeAnimation);
    }

    public void show()
    {
        hidden = false;
        // Ending a fade still running fires hideListener, so the panel is made visible after it.
        clearAnimation();
        setVisibility(View.VISIBLE);
    }

    @Override
    protected Parcelable onSaveInstanceState()
    {
        SavedState state = new SavedState(super.onSaveInstanceState());
        // Stored as 1 for hidden and 0 for shown. Restore treats any nonzero value as hidden.
        state.value = hidden ? 1 : 0;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state)
    {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        hidden = savedState.value != 0;
        // Visibility is set directly, so a restored hidden panel is GONE without replaying the
        // fade.
        setVisibility(hidden ? View.GONE : View.VISIBLE);
    }

    static class SavedState extends BaseSavedState
    {
        int value;

        SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads the int after the base state, in the same order writeToParcel writes it.
         */
        private SavedState(Parcel parcel) {
            super(parcel);
            value = parcel.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(value);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
