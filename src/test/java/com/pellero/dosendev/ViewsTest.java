/*
 * Tests three custom views built in code from attribute sets that Robolectric assembles.
 * AspectRatioImageView is measured with explicit MeasureSpecs and its size is compared as "WxH"
 * strings. TintableImageView's color filter is checked after a plain color, a state list and
 * clearing the tint. SlidingPanel is hidden, saved through a Parcel, shown and then restored into
 * a new panel.
 */
package com.pellero.dosendev;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.ShapeDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

  /**
   * A plain, set-up Activity that gives the views a context and a window.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  /**
   * Takes attribute id and string value pairs, and the builder resolves the values. An odd count
   * or a wrong type throws.
   */
  private AttributeSet attrs(Object... pairs) {
    org.robolectric.android.AttributeSetBuilder builder = Robolectric.buildAttributeSet();
    for (int i = 0; i < pairs.length; i += 2) {
      builder.addAttribute((Integer) pairs[i], (String) pairs[i + 1]);
    }
    return builder.build();
  }

  private AspectRatioImageView ratioView(boolean withDrawable, Object... pairs) {
    AspectRatioImageView view = new AspectRatioImageView(activity, attrs(pairs));
    if (withDrawable) {
      ShapeDrawable drawable = new ShapeDrawable();
      // A 100×50 intrinsic size gives the drawable a 2:1 width-to-height ratio.
      drawable.setIntrinsicWidth(100);
      drawable.setIntrinsicHeight(50);
      view.setImageDrawable(drawable);
    }
    return view;
  }

  private static String measure(View view, int widthSpec, int heightSpec) {
    view.measure(widthSpec, heightSpec);
    return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
  }

  private static int atMost(int size) {
    return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
  }

  private static int exactly(int size) {
    return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
  }

  @Test
  public void aspectRatioImageViewKeepsTheDrawablesRatio() {
    // Each case keeps 2:1. At most 300 wide gives 300×150, exactly 300 wide gives 300×150, and
    // exactly 100 high gives 200×100 within the 400 limit.
    assertEquals("300x150", measure(ratioView(true, R.attr.keepRatio, "3"), atMost(300), atMost(400)));
    assertEquals("300x150", measure(ratioView(true, R.attr.keepRatio, "1"), exactly(300), atMost(400)));
    assertEquals("200x100", measure(ratioView(true, R.attr.keepRatio, "2"), atMost(400), exactly(100)));
  }

  @Test
  public void aspectRatioImageViewIsCappedByTheNamedAncestor() {
    FrameLayout ancestor = new FrameLayout(activity);
    // The ancestor is 600×600, and the width and height ratios of 0.5 cap the view at 300×300.
    // Keeping 2:1 gives 300×150, even with 1000 allowed.
    ancestor.setId(R.id.toolbar);
    ancestor.setLayoutParams(new FrameLayout.LayoutParams(600, 600));
    AspectRatioImageView view = ratioView(true, R.attr.keepRatio, "3", R.attr.parentView, "@id/toolbar",
        R.attr.widthRatio, "0.5", R.attr.heightRatio, "0.5");
    ancestor.addView(view);
    assertEquals("300x150", measure(view, atMost(1000), atMost(1000)));

    // No ancestor carries custom_text, so the view measures as if it had no cap: 300×150 within
    // the 300 by 400 limits.
    AspectRatioImageView unmatched = ratioView(true, R.attr.keepRatio, "3", R.attr.parentView, "@id/custom_text",
        R.attr.widthRatio, "0.5");
    activity.setContentView(unmatched);
    assertEquals("300x150", measure(unmatched, atMost(300), atMost(400)));
  }

  @Test
  public void aspectRatioImageViewFallsBackToPlainMeasuring() {
    // Without a drawable the view takes the exact specs, 120×80.
    assertEquals("120x80", measure(ratioView(false, R.attr.keepRatio, "3"), exactly(120), exactly(80)));
    // Without attributes the drawable's intrinsic 100×50 fits the limits unchanged.
    assertEquals("100x50", measure(ratioView(true), atMost(300), atMost(400)));
  }

  @Test
  public void tintableImageViewTintsFromItsAttribute() {
    TintableImageView plain = new TintableImageView(activity, attrs(R.attr.imageTint, "#FF0000"));
    // A plain color becomes a single SRC_IN filter.
    assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN), plain.getColorFilter());

    TintableImageView stateful = new TintableImageView(activity, attrs(R.attr.imageTint, "@color/play_pause_tint"));
    // A color state list gives white when not selected and a different color once selected.
    assertEquals(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN), stateful.getColorFilter());
    stateful.setSelected(true);
    assertEquals(new PorterDuffColorFilter(0xFFFFC107, PorterDuff.Mode.SRC_IN), stateful.getColorFilter());

    // A null tint list removes the filter.
    stateful.setImageTintList(null, PorterDuff.Mode.SRC_IN);
    assertNull(stateful.getColorFilter());
  }

  @Test
  public void slidingPanelFadesOutShowsAgainAndKeepsHiddenAcrossSaveAndRestore() {
    // Sets a 200 ms fade.
    SlidingPanel panel = new SlidingPanel(activity, attrs(R.attr.fadeDuration, "200"));
    panel.setId(R.id.custom_text);
    activity.setContentView(panel);

    panel.hide();
    // The view is still visible just after hide, because the fade is running. Idling 400 ms, twice
    // the duration, lets it finish and end GONE.
    assertEquals(View.VISIBLE, panel.getVisibility());
    ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
    assertEquals(View.GONE, panel.getVisibility());

    SparseArray<Parcelable> saved = new SparseArray<>();
    panel.saveHierarchyState(saved);
    Parcel parcel = Parcel.obtain();
    // Writes the state to a Parcel and reads it back through CREATOR, so the hidden flag must
    // survive parceling.
    saved.get(R.id.custom_text).writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    saved.put(R.id.custom_text, SlidingPanel.SavedState.CREATOR.createFromParcel(parcel));

    // Showing the panel after the save does not change what was saved.
    panel.show();
    assertEquals(View.VISIBLE, panel.getVisibility());

    SlidingPanel restored = new SlidingPanel(activity, attrs());
    restored.setId(R.id.custom_text);
    restored.restoreHierarchyState(saved);
    // A new panel with the same id takes the saved hidden state and becomes GONE.
    assertEquals(View.GONE, restored.getVisibility());
  }
}
