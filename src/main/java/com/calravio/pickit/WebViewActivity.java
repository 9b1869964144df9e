package com.calravio.pickit;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.calravio.ihome.R;
import com.calravio.pickit.commonui.PickitActivity;

/**
 * Shows the page given in the "url" extra.
 */
public class WebViewActivity extends PickitActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_webview);
      ((WebView) findViewById(R.id.webview)).loadUrl(getIntent().getStringExtra("url"));
  }

  public void close(View v) {
      finish();
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
  }
}
