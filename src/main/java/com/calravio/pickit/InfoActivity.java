/*
 * Shows the app info screen. At creation it strips underlines from the links in one text view,
 * shows the installed version name, and gives the test-print button a black rounded background.
 * The test-print handler opens PreviewActivity with a right-to-left slide. Closing and back both
 * leave with the slide-up and slide-down transition.
 */
package com.calravio.pickit;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.calravio.ihome.R;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;

public class InfoActivity extends PickitActivity {

  /**
   * Replaces every URLSpan in the text with a URLSpanNoUnderline on the same URL and range,
   * editing the Spannable in place. The span array is fetched before the loop, so the new spans
   * are never visited again.
   */
  public static void removeUnderlines(Spannable p_Text) {
    URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

    for (URLSpan span : spans) {
      int start = p_Text.getSpanStart(span);
      int end = p_Text.getSpanEnd(span);
      p_Text.removeSpan(span);
      span = new URLSpanNoUnderline(span.getURL());
      p_Text.setSpan(span, start, end, 0);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_info);

      try
      {
          TextView tv1 =(TextView) findViewById(R.id.infoLinkTV);
          // The cast requires the view's text to be Spannable; a ClassCastException here is not
          // caught by the handler below.
          removeUnderlines((Spannable)(tv1.getText()));

          // Flags 0 asks for only the basic package info, which already holds versionName.
          PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

          TextView tv = (TextView) findViewById(R.id.textview_info_version);


          // This string comes from the com.calravio.pickit resources, not the com.calravio.ihome R
          // used for the rest of this screen.
          String versionString = getString(com.calravio.pickit.R.string.current_version);
          tv.setText(versionString + ": " + pInfo.versionName);

          // The same radius is passed for all four corners, so the button gets uniform rounding.
          float radius = 60f;

          View testPrintButton = findViewById(R.id.testPrintButton);

          GradientDrawable testPrintBackground = new GradientDrawable();
          testPrintBackground.setColor(Color.BLACK); // Changes this drawable to use a single color instead of a gradient
          Utils.setCornerRadius(testPrintBackground, radius, radius, radius, radius);

          testPrintButton.setBackground(testPrintBackground);

      }
      catch (PackageManager.NameNotFoundException e)
      {
          // Reaching here skips the version text and the button styling, but the screen stays open
          // with its layout.
          e.printStackTrace();
      }

  }

  public void close(View v) {
      finish();
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
  }

  public void testPrint(View v) {
      Log.d("test", "Test print");
      Intent printIntent = new Intent(this, PreviewActivity.class);
      startActivity(printIntent);
      overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left );
  }

  @Override
  public void onBackPressed() {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
  }
}
