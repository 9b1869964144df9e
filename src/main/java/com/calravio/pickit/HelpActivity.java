/*
 * Shows the help screen and overwrites one text view with a fixed English Bluetooth pairing
 * instruction at creation. Both ways out, the close button handler and the back key, leave with
 * the same slide-up and slide-down transition.
 */
package com.calravio.pickit;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calravio.ihome.R;
import com.calravio.pickit.commonui.PickitActivity;

public class HelpActivity extends PickitActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_help);

      // Any exception while filling the text, such as a missing help_text_2 view, is swallowed, so
      // the screen still opens with the layout's own text.
      try {
          String helpNew2 = "Go to the Bluetooth settings on your smartphone and select \"iHome-xxxx\".  Once the Bluetooth connection is established, the Bluetooth LED on your printer will illuminate in green.";

          TextView tv2 = (TextView) findViewById(R.id.help_text_2);
          tv2.setText(helpNew2);
      } catch (Exception e) {
          // on purpose to not do anything
      }
  }

  public void close(View v) {
      finish();
      // The transition is set right after finish so that it applies to this exit.
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
  }

  @Override
  public void onBackPressed() {
      super.onBackPressed();
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
  }
}
