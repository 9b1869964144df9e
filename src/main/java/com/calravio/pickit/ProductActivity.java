/*
 * Shows the product screen. Each of the three click handlers picks an image address by whether the
 * device language is Korean and passes it to goToUrl. goToUrl opens WebViewActivity with that
 * address in the "url" extra. Close and back both finish the screen with the slide-up and
 * slide-down transition.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calravio.ihome.R;
import com.calravio.pickit.commonui.PickitActivity;

import java.util.Locale;

public class ProductActivity extends PickitActivity {

  @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product);
    }

    public void close(View v) {
        finish();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
    }

    /**
     * The intent is built from this activity, and the address goes under the "url" key, where
     * WebViewActivity receives it. The same slide animation is used here as on exit.
     */
    void goToUrl(Activity activity, String url) {
        Intent webViewIntent = new Intent(this, WebViewActivity.class);
        webViewIntent.putExtra("url", url);
        startActivity(webViewIntent);
        overridePendingTransition(R.anim.slide_up, R.anim.slide_down );
    }

    public void onClickM1(View v) {
        // getLanguage returns only the language code, so any Korean locale, such as Korean in
        // Korea, matches "ko". Every other language gets the English image.
        if (Locale.getDefault().getLanguage().contentEquals("ko")) {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/3068133849_s9OmiExq_m1.png");
        } else {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/3068133849_MdVguBnE_m1.png");
        }
    }

    public void onClickM2(View v) {
        // Same Korean-or-other choice as onClickM1, made here for the M2 image.
        if (Locale.getDefault().getLanguage().contentEquals("ko")) {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/3068133849_YnNZw5Jg_m2.png");
        } else {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/990651125_BH3zTvpK_M2_EC8381EC84B8EC84A4EBAA85_ED8E98EC9DB4ECA780_EN.jpg");
        }
    }

    public void onClickS1(View v) {
        // Same Korean-or-other choice as onClickM1, made here for the sticker image.
        if (Locale.getDefault().getLanguage().contentEquals("ko")) {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/990651125_XLxm9MCs_Stickit.jpg");
        } else {
          goToUrl(this,"http://www.photo-printer.example/mobile_photo_printer/admin/product/990651125_yYk0WweU_Stickit_EN.jpg");
        }
    }
}
