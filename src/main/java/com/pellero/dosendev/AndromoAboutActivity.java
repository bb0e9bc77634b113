package com.pellero.dosendev;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

public class AndromoAboutActivity extends AppCompatActivity {

  protected Toolbar toolbar;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.about_layout);

    // Without a toolbar in the layout, the action bar comes from the theme if it has one, so the
    // block below checks for null.
    toolbar = findViewById(R.id.toolbar);
    if (toolbar != null) {
      setSupportActionBar(toolbar);
    }

    final ActionBar ab = getSupportActionBar();
    if (ab != null) {
      ab.show();
      ab.setDisplayShowCustomEnabled(false);
      ab.isShowing();

      ab.setDisplayHomeAsUpEnabled(true);

      ab.setHomeButtonEnabled(true);

      // The title resource is a format string whose argument is the app name.
      ab.setTitle(getString(R.string.about_dialog_title, getString(R.string.app_name)));
    }

    
    final TextView versionTextView = findViewById(R.id.app_version);
    if(versionTextView != null) {
      // The version resource is formatted with the name from AppUtils and then parsed as HTML, so
      // markup in the string is rendered.
      versionTextView.setText(Html.fromHtml(getString(R.string.about_dialog_app_version, AppUtils.getVersionName(this))));
    }
    
    final TextView developerTextView = findViewById(R.id.app_developer);
    if(developerTextView != null) {
      developerTextView.setText(Html.fromHtml(getString(R.string.about_dialog_developed_by, "<b>Sample Developer</b>")));
      developerTextView.setVisibility(View.VISIBLE);
    }
    
    final TextView buildVersionTextView = findViewById(R.id.build_version);
    if(buildVersionTextView != null) {
      buildVersionTextView.setText(getString(R.string.about_dialog_build_version, "5.0.8/428"));
    }
    
    final TextView copyrightTextView = findViewById(R.id.copyright);
    if(copyrightTextView != null) {
      copyrightTextView.setText(getString(R.string.about_dialog_copyright, "2017"));
    }
    
    // The analytics notice and the Andromo header, logo, banner and custom text are hidden, while
    // the separator is shown.
    final View analyticsView = findViewById(R.id.analytics_notice);
    if (analyticsView != null) {
      analyticsView.setVisibility(View.GONE);
    }
    
    final View separatorView = findViewById(R.id.about_separator);
    if (separatorView != null) {
      separatorView.setVisibility(View.VISIBLE);
    }
    
    // Andromo theme header
    final View andromoView = findViewById(R.id.about_andromo);
    if (andromoView != null) {
      andromoView.setVisibility(View.GONE);
    }

    final View logoView = findViewById(R.id.andromo_logo);
    if (logoView != null) {
      logoView.setVisibility(View.GONE);
    }

    final View bannerView = findViewById(R.id.andromo_banner);
    if (bannerView != null) {
      bannerView.setVisibility(View.GONE);
    }
    
    TextView aboutTextView = findViewById(R.id.custom_text);
    if(aboutTextView != null) {
      aboutTextView.setVisibility(View.GONE);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // The home id is the up arrow enabled above. After finish, the call still falls through to the
    // superclass, whose result is returned.
    if (item.getItemId() == android.R.id.home)
      finish();

    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

}
