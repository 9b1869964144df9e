/*
 * Tests the help, info and products screens: their text, how they close, the info link and button
 * style, and which image each product button opens in each language. productPages is shared by the
 * English and Korean tests, which differ only in the locale qualifier Robolectric applies to
 * resources.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.calravio.ihome.R;
import com.calravio.pickit.preview.PreviewActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    @Test
    public void helpShowsTheBluetoothStepsAndCloseAndBackFinishIt() {
        HelpActivity help = start(HelpActivity.class, null);
        assertTrue(((TextView) help.findViewById(R.id.help_text_2)).getText().toString().startsWith("Go to the Bluetooth settings"));
        // Both the title bar close button and the back key must finish the screen. A fresh
        // instance is started for the second check because the first one is already finishing.
        click(help, R.id.btn_titlebar_close);
        assertTrue(help.isFinishing());

        help = start(HelpActivity.class, null);
        help.onBackPressed();
        assertTrue(help.isFinishing());
    }

    @Test
    public void infoShowsTheVersionAPlainLinkAndOpensTheTestPrint() {
        InfoActivity info = start(InfoActivity.class, null);
        assertEquals("Current version: 1.0", ((TextView) info.findViewById(R.id.textview_info_version)).getText().toString());

        Spanned link = (Spanned) ((TextView) info.findViewById(R.id.infoLinkTV)).getText();
        // Exactly one link span is expected, and it must be the no-underline subclass.
        URLSpan[] spans = link.getSpans(0, link.length(), URLSpan.class);
        assertEquals(1, spans.length);
        assertTrue(spans[0] instanceof URLSpanNoUnderline);
        assertEquals("http://www.example.com", spans[0].getURL());
        // The paint starts underlined, so the assertion shows that updateDrawState actively turns
        // the underline off.
        TextPaint paint = new TextPaint();
        paint.setUnderlineText(true);
        spans[0].updateDrawState(paint);
        assertFalse(paint.isUnderlineText());

        GradientDrawable background = (GradientDrawable) info.findViewById(R.id.testPrintButton).getBackground();
        // The button's shape must be solid opaque black with a 60-pixel radius on its first
        // corner.
        assertEquals(0xFF000000, background.getColor().getDefaultColor());
        assertEquals(60f, background.getCornerRadii()[0], 0f);

        click(info, R.id.testPrintButton);
        Intent preview = nextStarted(info);
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Started from info, the preview gets no file extra, which is how it is opened without a
        // photo of the user's.
        assertFalse(preview.hasExtra("CAMERA_CAPTURE_FILE_URI"));
    }

    /** Clicks each product button and returns the page each WebViewActivity loads. */
    String[] productPages() {
        ProductActivity products = start(ProductActivity.class, null);
        // The first child of the content frame is the screen's root layout. Its children 1 to 3
        // are taken as the three product buttons, so child 0 is skipped.
        ViewGroup content = (ViewGroup) ((ViewGroup) products.findViewById(android.R.id.content)).getChildAt(0);
        String[] pages = new String[3];
        for (int i = 0; i < 3; i++) {
            content.getChildAt(i + 1).performClick();
            Intent intent = nextStarted(products);
            // The started intent is handed to a newly built WebViewActivity, so the URL checked is
            // the one the web screen loads from that intent.
            WebViewActivity web = start(WebViewActivity.class, intent);
            pages[i] = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            // Each web screen, and then the products screen, must close from its title bar.
            click(web, R.id.btn_titlebar_close);
            assertTrue(web.isFinishing());
        }
        click(products, R.id.btn_titlebar_close);
        assertTrue(products.isFinishing());
        return pages;
    }

    @Test
    public void productButtonsOpenTheEnglishImages() {
        String[] pages = productPages();
        // Only the end of each file name is checked, not the host or path.
        assertTrue(pages[0].endsWith("MdVguBnE_m1.png"));
        assertTrue(pages[1].endsWith("_EN.jpg"));
        assertTrue(pages[2].endsWith("Stickit_EN.jpg"));
    }

    /**
     * The ko qualifier switches resources to Korean, so the same three buttons must open different
     * images.
     */
    @Test
    @Config(qualifiers = "ko")
    public void productButtonsOpenTheKoreanImagesInKorean() {
        String[] pages = productPages();
        assertTrue(pages[0].endsWith("s9OmiExq_m1.png"));
        assertTrue(pages[1].endsWith("YnNZw5Jg_m2.png"));
        assertTrue(pages[2].endsWith("XLxm9MCs_Stickit.jpg"));
    }
}
