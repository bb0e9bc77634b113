// Stand-in for the support library's ActionBar, under the obfuscated names the app calls. Each
// member hands on to the platform android.app.ActionBar:
//   a()              show()
//   b()              isShowing()
//   a(boolean)       setDisplayHomeAsUpEnabled(boolean): the Up arrow
//   b(boolean)       setHomeButtonEnabled(boolean)
//   c(boolean)       setDisplayShowCustomEnabled(boolean)
//   a(CharSequence)  setTitle(CharSequence)
package android.support.v7.app;

public class ActionBar {
  private final android.app.ActionBar bar;

  ActionBar(android.app.ActionBar bar) {
    this.bar = bar;
  }

  public void a() {
    bar.show();
  }

  public boolean b() {
    return bar.isShowing();
  }

  public void a(boolean showUp) {
    bar.setDisplayHomeAsUpEnabled(showUp);
  }

  public void b(boolean enabled) {
    bar.setHomeButtonEnabled(enabled);
  }

  public void c(boolean showCustom) {
    bar.setDisplayShowCustomEnabled(showCustom);
  }

  public void a(CharSequence title) {
    bar.setTitle(title);
  }
}
