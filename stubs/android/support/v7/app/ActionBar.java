// Stand-in for the support library's ActionBar, with only the members the app calls. Each hands
// on to the platform android.app.ActionBar member of the same name.
package android.support.v7.app;

public class ActionBar {
  private final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar) {
    this.bar = bar;
  }

  public void show() {
    bar.show();
  }

  public boolean isShowing() {
    return bar.isShowing();
  }

  public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
    bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
  }

  public void setHomeButtonEnabled(boolean enabled) {
    bar.setHomeButtonEnabled(enabled);
  }

  public void setDisplayShowCustomEnabled(boolean showCustom) {
    bar.setDisplayShowCustomEnabled(showCustom);
  }

  public void setTitle(CharSequence title) {
    bar.setTitle(title);
  }
}
