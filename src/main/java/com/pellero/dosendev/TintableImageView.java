/*
 * Tints the image with a color filter taken from a ColorStateList, picking the color that matches
 * the view's current drawable state. The list comes from the imageTint attribute at inflation or
 * from setImageTintList. drawableStateChanged reapplies the tint whenever a stateful list could
 * give a different color. The blend mode defaults to SRC_IN.
 */
package com.pellero.dosendev;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.support.v7.widget.TintTypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView
{
    /**
     * Null means no tint, and each path that applies a tint checks for it first.
     */
    private ColorStateList tintList;
    private PorterDuff.Mode tintMode = PorterDuff.Mode.SRC_IN;

    public TintableImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadTintAttributes(context, attrs, 0);
    }

    public TintableImageView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        loadTintAttributes(context, attrs, defStyleAttr);

    }

    private void applyTint()
    {
        // A state the list has no color for falls back to 0.
        if (tintList != null)
            setColorFilter(tintList.getColorForState(getDrawableState(), 0), tintMode);
    }

    private void loadTintAttributes(Context context, AttributeSet attrs, int defStyleAttr)
    {
        try {
            // With no context, no attributes are read and the view stays untinted.
            if (context == null) return;
            TintTypedArray a = TintTypedArray.obtainStyledAttributes(context, attrs, ViewAttributes.Styleables.TintableImageView, defStyleAttr, 0);
            // A resource reference is loaded through AppCompatResources. Otherwise a plain color
            // from the same attribute is used.
            int imageTintResId = a.getResourceId(R.styleable.TintableImageView_imageTint, 0);

            try {
                if (imageTintResId != 0) {
                    tintList = android.support.v7.content.res.AppCompatResources.getColorStateList(context, imageTintResId);
                } else {
                    tintList = a.getColorStateList(R.styleable.TintableImageView_imageTint);
                }
            } finally {
                // Recycled in finally so the typed array is released even if loading the color
                // list throws.
                a.recycle();
            }

            // If a resource is missing, Resources.NotFoundException skips this call and the catch
            // below keeps the defaults.
            applyTint();
        }
        catch (Resources.NotFoundException ex)
        {
            // Welp, everything is already set up, let's just continue with the defaults.
        }

    }

    public final void setImageTintList(ColorStateList tintList, PorterDuff.Mode mode)
    {
        this.tintList = tintList;
        this.tintMode = mode;
        if (tintList != null) {
            super.setColorFilter(tintList.getColorForState(getDrawableState(), 0), mode);
            this.invalidate();
        } else
        {
            // A null list removes any filter whatever mode was passed, though the mode is still
            // stored.
            super.clearColorFilter();
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // A non-stateful list gives one color for every state, so reapplying it on a state change
        // is skipped.
        if (tintList != null && tintList.isStateful()) applyTint();
    }
}
