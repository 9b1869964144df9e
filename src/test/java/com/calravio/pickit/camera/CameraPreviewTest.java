/*
 * Tests the camera preview screen and its PreviewActivity subclass, using photos drawn into the
 * cache folder. It checks which print-area overlay is shown for the photo's shape and the printer
 * type, and the photo's margins inside the white-border frame. It also checks the data, copy count
 * and border flag of a job sent to the test printer, and the edit, close and failed-print paths.
 * preview starts a screen and waits until its progress view is gone, which the tests treat as the
 * photo being loaded.
 */
package com.calravio.pickit.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calravio.pickit.AppTest;
import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.PrintStatus;
import com.calravio.pickit.print.ppvp.P2PService;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import stubs.Launch;
import stubs.PrinterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class CameraPreviewTest extends AppTest {

    <T extends CameraPreviewActivity> T preview(Class<T> screen, String photo, int width, int height) throws Exception {
        Intent intent = new Intent();
        // With no photo name, no file extra is added. The last test uses this to start
        // PreviewActivity without a photo.
        if (photo != null)
            intent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, Launch.photo(new File(context.getCacheDir(), photo), width, height, 0).getPath());
        final T activity = start(screen, intent);
        waitFor(() -> activity.findViewById(R.id.progress_preview).getVisibility() == View.GONE);
        return activity;
    }

    static boolean shown(CameraPreviewActivity activity, int id) {
        return activity.findViewById(id).isShown();
    }

    static int overlayColor(CameraPreviewActivity activity, int id) {
        // Reads only the top-left pixel of the overlay bitmap, so each overlay is judged by that
        // single colour.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void thePlainPreviewShowsThePrintAreaOfThePhotosOrientation() throws Exception {
        CameraPreviewActivity portrait = preview(CameraPreviewActivity.class, "portrait.jpg", 600, 900);
        assertTrue(shown(portrait, R.id.camera_preview_page_imageview_portrait));
        // The 2-inch portrait overlay is orange, the model-2 landscape one green.
        int color = overlayColor(portrait, R.id.camera_preview_page_imageview_portrait);
        assertTrue(Color.red(color) > 200 && Color.blue(color) < 60);
        RelativeLayout page = portrait.findViewById(R.id.camera_preview_page_layout_nonpolaroid);
        View area = portrait.findViewById(R.id.camera_preview_page_imageview_portrait);
        // The portrait area fills the page's height and is two thirds as wide, a 2:3 shape,
        // allowing one pixel for rounding.
        assertEquals(page.getHeight(), area.getHeight());
        assertEquals(page.getHeight() * 2 / 3, area.getWidth(), 1);

        // Printer type 21 stays set for the rest of this test, because the reset only runs before
        // each test.
        Constants.setConnectedPrinterType(21);
        CameraPreviewActivity landscape = preview(CameraPreviewActivity.class, "landscape.jpg", 900, 600);
        assertTrue(shown(landscape, R.id.camera_preview_page_imageview_landscape));
        color = overlayColor(landscape, R.id.camera_preview_page_imageview_landscape);
        assertTrue(Color.green(color) > 150 && Color.red(color) < 60);

        // The 900 x 1000 photo is shown fitted inside a portrait frame, and the plain print-area
        // layout is hidden.
        CameraPreviewActivity nearSquare = preview(CameraPreviewActivity.class, "near.jpg", 900, 1000);
        assertTrue(shown(nearSquare, R.id.camera_preview_page_imageview_fitinside_portrait));
        assertTrue(!shown(nearSquare, R.id.camera_preview_page_layout_nonpolaroid));

        // With printer type 32, even a landscape photo shows the square area rather than the
        // landscape one.
        Constants.setConnectedPrinterType(32);
        CameraPreviewActivity square = preview(CameraPreviewActivity.class, "landscape.jpg", 900, 600);
        assertTrue(shown(square, R.id.camera_preview_page_imageview_square));
        assertTrue(!shown(square, R.id.camera_preview_page_imageview_landscape));
    }

    /** The photo's margins in its border frame, in dp: left, top, right, bottom. */
    static java.util.List<Integer> frame(CameraPreviewActivity activity, int layout, int image) {
        assertTrue(shown(activity, layout));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) activity.findViewById(image).getLayoutParams();
        // Layout margins are in pixels. Dividing by density and rounding gives dp values that do
        // not depend on the test screen.
        float density = activity.getResources().getDisplayMetrics().density;
        return Arrays.asList(Math.round(params.leftMargin / density), Math.round(params.topMargin / density),
                Math.round(params.rightMargin / density), Math.round(params.bottomMargin / density));
    }

    @Test
    public void theBorderFrameShowsThePhotoInsideTheWhiteBorder() throws Exception {
        CameraPreviewActivity portrait = preview(CameraPreviewActivity.class, "portrait.jpg", 600, 900);
        // Clicking the fit-image checkbox switches the preview to the white-border frame.
        click(portrait, R.id.layout_gallery_checkbox_fitimage);
        // 640 x 1024 page, 540 x 890 window: (200 - 200 * 540 / 640) / 2 and (320 - 320 * 890 / 1024) / 2, cut to whole pixels.
        assertEquals(Arrays.asList(15, 20, 15, 20), frame(portrait, R.id.camera_preview_page_layout_polaroid_portrait, R.id.camera_preview_page_imageview_polaroid_portrait));
        Launch.screenshot(portrait, "camera_preview_border");

        // A landscape photo gets the portrait margins turned around: 20 at the sides and 15 at the
        // top and bottom.
        CameraPreviewActivity landscape = preview(CameraPreviewActivity.class, "landscape.jpg", 900, 600);
        click(landscape, R.id.layout_gallery_checkbox_fitimage);
        assertEquals(Arrays.asList(20, 15, 20, 15), frame(landscape, R.id.camera_preview_page_layout_polaroid_landscape, R.id.camera_preview_page_imageview_polaroid_landscape));

        Constants.setConnectedPrinterType(32);
        CameraPreviewActivity square = preview(CameraPreviewActivity.class, "landscape.jpg", 900, 600);
        click(square, R.id.layout_gallery_checkbox_fitimage);
        // 896 x 896 page, 736 x 736 window: (200 - 200 * 736 / 896) / 2.
        assertEquals(Arrays.asList(17, 17, 17, 17), frame(square, R.id.camera_preview_page_layout_polaroid_square, R.id.camera_preview_page_imageview_polaroid_square));
    }

    PrinterServer.Job printWithBorder(final CameraPreviewActivity activity, int copies) throws Exception {
        // Printing needs a discovered device, so the helper first waits for the printer to appear
        // in the device list.
        waitFor(() -> !P2PService.availableDevices.isEmpty());
        click(activity, R.id.layout_gallery_checkbox_fitimage);
        // Copies start at one and each plus click adds one, so copies - 1 clicks give the wanted
        // count, as the assertion of 3 copies shows.
        for (int i = 1; i < copies; i++)
            click(activity, R.id.print_bar_copies_plus);
        click(activity, R.id.print_bar_button_print);
        // The helper waits both for the job to reach the server and for the progress view to hide,
        // so the status screen intent has been posted before it is read.
        waitFor(() -> printer.jobs.size() == 1 && activity.findViewById(R.id.progress_preview).getVisibility() == View.GONE);
        // The status screen must be the first activity started after the print button.
        assertEquals(PrintStatus.class.getName(), nextStarted(activity).getComponent().getClassName());
        return printer.jobs.get(0);
    }

    @Test
    public void printingSendsTheBorderedPhotoWithItsCopiesAndEditAndCloseWork() throws Exception {
        startPrinter(22);
        CameraPreviewActivity activity = preview(CameraPreviewActivity.class, "landscape.jpg", 1500, 1000);
        PrinterServer.Job job = printWithBorder(activity, 3);
        Bitmap print = BitmapFactory.decodeByteArray(job.data, 0, job.data.length);
        // The 1500 x 1000 landscape photo arrives as a 1024 x 640 page, with three copies and
        // border flag 1.
        assertEquals(Arrays.asList(1024, 640, 3, 1), Arrays.asList(print.getWidth(), print.getHeight(), job.copies, job.polaroidMode));
        // ORing with 0x0F0F0F sets the low four bits of each channel, so a slightly off-white
        // border pixel near the corner still equals white.
        assertEquals(Color.WHITE, print.getPixel(20, 20) | 0x0F0F0F);
        // A pixel further in must come from the photo, which is drawn mostly red.
        assertTrue(Color.red(print.getPixel(150, 150)) > 200 && Color.green(print.getPixel(150, 150)) < 60);

        click(activity, R.id.btn_titlebar_edit);
        Intent edit = nextStarted(activity);
        assertEquals(PreviewActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the same file path on to PreviewActivity.
        assertEquals(new File(context.getCacheDir(), "landscape.jpg").getPath(), edit.getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));

        // The photo is gone, so its print can't be made: a notice, no status screen.
        new File(context.getCacheDir(), "landscape.jpg").delete();
        // nextStarted already consumed the edit intent, so the null check below sees only what
        // this print attempt started.
        click(activity, R.id.print_bar_button_print);
        waitFor(() -> activity.findViewById(R.id.progress_preview).getVisibility() == View.GONE);
        // The notice must be the app's print_failed string.
        assertEquals(activity.getString(R.string.print_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(activity));
        click(activity, R.id.btn_titlebar_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void thePreviewShowsTheGivenPhotoOrTheTestImageAndPrintsIt() throws Exception {
        PreviewActivity given = preview(PreviewActivity.class, "landscape.jpg", 900, 600);
        Bitmap shown = ((BitmapDrawable) ((ImageView) given.findViewById(R.id.camera_preview_page_imageview)).getDrawable()).getBitmap();
        assertTrue(Color.red(shown.getPixel(5, 5)) > 200 && Color.green(shown.getPixel(5, 5)) < 60);
        // The shown bitmap keeps the photo's 3:2 shape, within three pixels.
        assertEquals(3 * shown.getHeight(), 2 * shown.getWidth(), 3);

        startPrinter(22);
        // Without a photo, the preview shows its built-in image, whose corner pixel is strongly
        // blue with some red. That image prints as a 640 x 1024 portrait page.
        PreviewActivity test = preview(PreviewActivity.class, null, 0, 0);
        Launch.screenshot(test, "preview_test_image");
        shown = ((BitmapDrawable) ((ImageView) test.findViewById(R.id.camera_preview_page_imageview)).getDrawable()).getBitmap();
        assertTrue(Color.blue(shown.getPixel(5, 5)) > 200 && Color.red(shown.getPixel(5, 5)) > 100);
        // The same print helper is reused with one copy, so no plus clicks are made.
        byte[] data = printWithBorder(test, 1).data;
        Bitmap print = BitmapFactory.decodeByteArray(data, 0, data.length);
        assertEquals(Arrays.asList(640, 1024), Arrays.asList(print.getWidth(), print.getHeight()));
    }
}
