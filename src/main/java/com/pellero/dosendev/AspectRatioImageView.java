/*
 * An image view that sizes itself to its drawable's aspect ratio, optionally capped by a fraction
 * of a named ancestor's size. The constructor reads the keepRatio flags, the ancestor id and the
 * width and height ratios from XML attributes. onMeasure first shrinks the available space to the
 * ancestor's scaled size. It then derives one or both dimensions from the drawable's intrinsic
 * size and passes exact specs to ImageView.
 */
package com.pellero.dosendev;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class AspectRatioImageView extends ImageView {
  private final boolean useWidthRatio;
  private final boolean useHeightRatio;
  private final int parentViewId;
  private final double widthRatio;
  private final double heightRatio;

  public AspectRatioImageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Determine which ratios to maintain and relative to which parent elements
    TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, defStyle, 0);
    // keepRatio is a bit mask: bit 1 derives height from width, bit 2 derives width from height,
    // and 3 fits both ways.
    useWidthRatio = (typedArray.getInt(R.styleable.AspectRatioImageView_keepRatio, 0) & 1) == 1;
    useHeightRatio = (typedArray.getInt(R.styleable.AspectRatioImageView_keepRatio, 0) & 2) == 2;
    // NO_ID means no ancestor cap, and both ratios default to 1.
    parentViewId = typedArray.getResourceId(R.styleable.AspectRatioImageView_parentView, View.NO_ID);
    widthRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_widthRatio, 1);
    heightRatio = typedArray.getFloat(R.styleable.AspectRatioImageView_heightRatio, 1);
    typedArray.recycle();

  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    final int horizontalPadding = getPaddingLeft() + getPaddingRight();
    final int verticalPadding = getPaddingTop() + getPaddingBottom();

    double availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
    double availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

    // The ancestor is searched only when an id is set and at least one ratio differs from 1, so
    // ratios of 1 and 1 never cap the size.
    if (parentViewId != NO_ID && (widthRatio != 1 || heightRatio != 1)) {
      View parentView = (View) getParent();
      while (parentView != null) {
        if (parentView.getId() == parentViewId) {
          final ViewGroup.LayoutParams lp = parentView.getLayoutParams();
          if (lp != null) {
            final double parentWidth;
            // A fixed layout width wins because match_parent and wrap_content are negative. An
            // unmeasured ancestor reports 0, giving a non-positive result that the check below
            // ignores.
            if (lp.width > 0) {
              parentWidth = lp.width * widthRatio - horizontalPadding;
            } else {
              parentWidth = parentView.getMeasuredWidth() * widthRatio - horizontalPadding;
            }

            final double parentHeight;
            if (lp.height > 0) {
              parentHeight = lp.height * heightRatio - verticalPadding;
            } else {
              parentHeight = parentView.getMeasuredHeight() * heightRatio - verticalPadding;
            }

            // The cap only shrinks the space. For example, an ancestor 400 px tall with
            // heightRatio 0.5 and no padding gives 200, so an available 600 drops to 200 while 150
            // stays.
            if (parentHeight > 0 && availableHeight > parentHeight)
              availableHeight = parentHeight;

            if (parentWidth > 0 && availableWidth > parentWidth)
              availableWidth = parentWidth;

          }
          // Only the first ancestor with the id is used, even when its layout params are null.
          break;
        }

        // The window root's parent is not a View, so the climb ends there.
        parentView = parentView.getParent() instanceof View ? (View) parentView.getParent() : null;
      }
    }

    Drawable drawable = getDrawable();
    if (drawable != null) {
      if (useWidthRatio && useHeightRatio) {
        final double drawWidth = drawable.getIntrinsicWidth();
        final double drawHeight = drawable.getIntrinsicHeight();
        if (drawWidth > 0 && drawHeight > 0) {
          // The smaller of the two scale factors makes the image fit both ways. For example,
          // 300x300 of space and a 200x100 drawable give min(1.5, 3) = 1.5, so the view is 300x150
          // plus padding, with +0.5 rounding to the nearest pixel.
          final double ratio = Math.min(Math.abs(availableWidth / drawWidth), Math.abs(availableHeight / drawHeight));
          super.onMeasure(
              View.MeasureSpec.makeMeasureSpec((int) (drawWidth * ratio + 0.5) + horizontalPadding, View.MeasureSpec.EXACTLY),
              View.MeasureSpec.makeMeasureSpec((int) (drawHeight * ratio + 0.5) + verticalPadding, View.MeasureSpec.EXACTLY));
          return;
        }
      } else if (useWidthRatio) {
        final double drawWidth = drawable.getIntrinsicWidth();
        if (drawWidth > 0) {
          // The width spec passes through unchanged, and height is available width times intrinsic
          // height over intrinsic width. For example, 320 px of width and a 200x100 drawable give
          // 160 plus vertical padding.
          super.onMeasure(
              widthMeasureSpec,
              View.MeasureSpec.makeMeasureSpec((int) (availableWidth * drawable.getIntrinsicHeight() / drawWidth + 0.5) + verticalPadding, View.MeasureSpec.EXACTLY));
          return;
        }
      } else if (useHeightRatio) {
        final double drawHeight = drawable.getIntrinsicHeight();
        if (drawHeight > 0) {
          // The height spec passes through unchanged, and width scales from the available height
          // the same way.
          super.onMeasure(
              View.MeasureSpec.makeMeasureSpec((int) (drawable.getIntrinsicWidth() * availableHeight / drawHeight + 0.5) + horizontalPadding, View.MeasureSpec.EXACTLY),
              heightMeasureSpec);
          return;
        }
      }
    }

      // This is reached when there is no drawable, no keepRatio flag, or an intrinsic dimension of
      // zero or less, such as the -1 a ColorDrawable reports.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  }

}
