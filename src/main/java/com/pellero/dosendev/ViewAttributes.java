package com.pellero.dosendev;

/**
 * The attribute arrays the custom views read.
 */
final class ViewAttributes {

  static final class Styleables {
    /** Index 0: the fade's duration in milliseconds. */
    static final int[] SlidingPanel = R.styleable.SlidingPanel;
    /** Index 0: the tint, a colour or a colour state list. */
    static final int[] TintableImageView = R.styleable.TintableImageView;
  }
}
