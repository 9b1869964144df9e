/*
 * Drives the gallery grid and the swiping pager against a media store seeded with five photos,
 * four of them in DCIM/Camera. The tests check folder and day listings, newest first. They check
 * that a tap either opens the pager or returns the photo as a result, and that multi-select counts
 * up to the copy limit. They check what reaches the printer stub: which photos, page size, border
 * mode, copies and where the image sits on the page. Screens load photos asynchronously, so each
 * step waits with waitFor before reading tiles, pages or printer jobs. Printer discovery goes
 * through the static P2PService.availableDevices list.
 */
package com.calravio.pickit.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calravio.pickit.AppTest;
import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.PrintStatus;
import com.calravio.pickit.print.ppvp.P2PService;
import com.pelratia.gallery.data.GalleryItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import stubs.PrinterServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GalleryTest extends AppTest {
    /**
     * The base date-taken time in epoch seconds; it is multiplied by 1000 wherever a Date is
     * built.
     */
    static final long DAY = 1700000000L;
    long portrait, landscape, square, small, holiday;
    String camera;

    @Before
    public void addPhotos() throws Exception {
        // Dates give the newest-first order landscape (DAY + 60), portrait (DAY), square (one day
        // earlier), small (one day and one minute earlier) and holiday (two days earlier, in a
        // different folder).
        portrait = addPhoto("DCIM/Camera", "portrait.jpg", 660, 1060, 0, DAY);
        landscape = addPhoto("DCIM/Camera", "landscape.jpg", 1060, 660, 0, DAY + 60);
        square = addPhoto("DCIM/Camera", "square.jpg", 1000, 1000, 0, DAY - 86400);
        small = addPhoto("DCIM/Camera", "small.jpg", 300, 400, 0, DAY - 86400 - 60);
        holiday = addPhoto("Pictures/Holidays", "holiday.jpg", 700, 1100, 0, DAY - 86400 * 2);
        // The folder parameter for LOAD_FOLDER is the hash code, as a string, of the folder's
        // lower-cased absolute path.
        camera = String.valueOf(new File(context.getCacheDir(), "DCIM/Camera").getAbsolutePath().toLowerCase().hashCode());
    }

    GalleryBucketActivity bucket(int type, String parameter, boolean returnResult, int photos) throws Exception {
        // BUCKET_NAME supplies the title the grid shows; the result flag decides whether a tap
        // returns the photo instead of opening it.
        Intent intent = new Intent().putExtra(GalleryBucketActivity.TYPE_NAME, type).putExtra(GalleryBucketActivity.PARAMETER_NAME, parameter)
                .putExtra(GalleryBucketActivity.BUCKET_NAME, "Camera").putExtra(Constants.RETURN_IMAGE_SELECTION_RESULT, returnResult);
        final GalleryBucketActivity activity = start(GalleryBucketActivity.class, intent);
        // Tiles arrive asynchronously, so the helper waits until exactly the expected number of
        // tiles is present.
        waitFor(() -> tiles(activity).size() == photos);
        return activity;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.textview_titlebar_text)).getText().toString();
    }

    /** Taps each tile and returns the photo id that each opens. */
    static List<Long> openedIds(GalleryBucketActivity activity) {
        List<Long> ids = new ArrayList<Long>();
        for (View tile : tiles(activity)) {
            tap(tile);
            // Each tap starts one activity; -1 would show that the started intent carried no photo
            // id.
            ids.add(nextStarted(activity).getLongExtra(GalleryBucketActivity.ID_NAME, -1));
        }
        return ids;
    }

    @Test
    public void aFolderShowsItsPhotosNewestFirstAndADayShowsThatDaysPhotos() throws Exception {
        final GalleryBucketActivity folder = bucket(GalleryBucketActivity.LOAD_FOLDER, camera, false, 4);
        assertEquals("Camera", title(folder));
        // Waits for the last tile's thumbnail so that every tile is bound to its photo before the
        // taps.
        waitFor(() -> ((ImageView) tiles(folder).get(3).findViewById(R.id.imageview_thumbnail)).getDrawable() != null);
        // The holiday photo is in another folder and is left out. The other four appear newest
        // first.
        assertEquals(Arrays.asList(landscape, portrait, square, small), openedIds(folder));

        // The day string is formatted in the default time zone, as the grid's day parameter.
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(DAY * 1000));
        // Only landscape and portrait fall on that day; square is exactly 86400 seconds earlier.
        assertEquals(Arrays.asList(landscape, portrait), openedIds(bucket(GalleryBucketActivity.LOAD_DAY, day, false, 2)));
    }

    @Test
    public void aTappedPhotoOpensInThePagerOrIsReturned() throws Exception {
        GalleryBucketActivity folder = bucket(GalleryBucketActivity.LOAD_FOLDER, camera, false, 4);
        // Tile 1 is portrait, the second-newest photo. The pager is then started with the exact
        // intent the grid fired.
        tap(tiles(folder).get(1));
        final GalleryScrollActivity pager = start(GalleryScrollActivity.class, nextStarted(folder));
        waitFor(() -> showing(pager, portrait));

        GalleryBucketActivity chooser = bucket(GalleryBucketActivity.LOAD_FOLDER, camera, true, 4);
        // In return mode the tap finishes the grid with RESULT_OK and the photo's file path, and
        // no pager is opened.
        tap(tiles(chooser).get(1));
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(new File(context.getCacheDir(), "DCIM/Camera/portrait.jpg").getPath(),
                shadowOf(chooser).getResultIntent().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));
    }

    @Test
    public void selectionIsCountedUpToTheLimitAndCloseLeavesIt() throws Exception {
        // A limit of 2 lets the third tap below be refused. The finally block sets the limit back
        // to 10 even when an assertion fails.
        Constants.setMaxCopies(2);
        try {
            GalleryBucketActivity folder = bucket(GalleryBucketActivity.LOAD_FOLDER, camera, false, 4);
            click(folder, R.id.print_bar_button_select);
            assertEquals("0 photos selected", title(folder));
            for (int i = 0; i < 3; i++)
                tap(tiles(folder).get(i));
            assertEquals("2 photos selected", title(folder));
            // In select mode, taps only toggle selection and start no activity.
            assertEquals(null, nextStarted(folder));
            // A print request that comes after the printer left leaves the print button free.
            folder.handler.sendEmptyMessage(-1);
            shadowOf(Looper.getMainLooper()).idle();
            // The device is added only after the message has run, so an enabled button shows the
            // message left no pause behind.
            P2PService.availableDevices.add(new P2PService.PrinterDevice());
            assertTrue(folder.printDialog.printButtonEnabled());

            // Close in select mode leaves selection without finishing: the folder title and select
            // button return, and a tap opens the pager again.
            click(folder, R.id.btn_titlebar_close);
            assertFalse(folder.isFinishing());
            assertEquals("Camera", title(folder));
            assertTrue(folder.findViewById(R.id.print_bar_button_select).isShown());
            tap(tiles(folder).get(0));
            assertEquals(GalleryScrollActivity.class.getName(), nextStarted(folder).getComponent().getClassName());
        } finally {
            Constants.setMaxCopies(10);
        }
    }

    static boolean showing(GalleryScrollActivity pager, long id) {
        // The count check keeps getCurrentItem from being read before the pager's adapter has any
        // photos.
        return ((ViewPager) pager.fragment.getView()).getAdapter().getCount() > 0 && pager.fragment.getCurrentItem().id == id;
    }

    static Bitmap decode(PrinterServer.Job job) {
        return BitmapFactory.decodeByteArray(job.data, 0, job.data.length);
    }

    @Test
    public void theSelectionIsPrintedAndASmallPhotoOnlyWhenTheAnswerIsPrint() throws Exception {
        // Model code 22 gives the 640 x 1024 page with a 50, 68 border offset, as PrintingTest
        // checks.
        startPrinter(22);
        GalleryBucketActivity folder = bucket(GalleryBucketActivity.LOAD_FOLDER, camera, false, 4);
        waitFor(() -> !P2PService.availableDevices.isEmpty());
        click(folder, R.id.print_bar_button_select);
        // Selects portrait and small; small is 300 x 400, below the print size, so printing it
        // raises the low-resolution dialog.
        tap(tiles(folder).get(1));
        tap(tiles(folder).get(3));
        click(folder, R.id.layout_gallery_checkbox_fitimage);

        // The first round answers negative and the second positive; both rounds still reach the
        // status screen.
        int[] answers = { DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE };
        for (int answer : answers) {
            click(folder, R.id.print_bar_button_print);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(answer).performClick();
            waitFor(() -> folder.findViewById(R.id.progress_preview).getVisibility() == View.GONE);
            assertEquals(PrintStatus.class.getName(), nextStarted(folder).getComponent().getClassName());
        }
        // Three jobs: portrait alone after the negative answer, then portrait and small after the
        // positive one. So small is printed only once, after the positive answer.
        waitFor(() -> printer.jobs.size() == 3);
        for (PrinterServer.Job job : printer.jobs) {
            Bitmap print = decode(job);
            assertEquals(Arrays.asList(640, 1024, 1), Arrays.asList(print.getWidth(), print.getHeight(), job.polaroidMode));
            // OR with 0x0F0F0F sets the low four bits of each channel, so any channel at or above
            // 0xF0 reads as white. For example, 0xF3 becomes 0xFF. Both corners lie in the border
            // outside the photo window.
            assertEquals(Color.WHITE, print.getPixel(10, 10) | 0x0F0F0F);
            assertEquals(Color.WHITE, print.getPixel(630, 1014) | 0x0F0F0F);
            // (120, 120) is inside the window and in the photo's red top-left quadrant.
            assertTrue(Color.red(print.getPixel(120, 120)) > 200 && Color.green(print.getPixel(120, 120)) < 60);
        }
    }

    @Test
    public void thePagerSwipesShowsTheBorderEditsAndPrintsASquarePhotoCentred() throws Exception {
        startPrinter(22);
        Intent intent = new Intent().putExtra(GalleryScrollActivity.TYPE_NAME, GalleryScrollActivity.LOAD_RECENT)
                .putExtra(GalleryScrollActivity.ID_NAME, portrait);
        final GalleryScrollActivity pager = start(GalleryScrollActivity.class, intent);
        waitFor(() -> showing(pager, portrait) && !P2PService.availableDevices.isEmpty());
        // LOAD_RECENT lists all five photos, newest first: landscape, portrait, square, small,
        // holiday. That is why page 2 is square and page 0 is landscape.
        assertEquals(5, ((ViewPager) pager.fragment.getView()).getAdapter().getCount());
        ((ViewPager) pager.fragment.getView()).setCurrentItem(2);
        assertEquals(square, pager.fragment.getCurrentItem().id);
        ((ViewPager) pager.fragment.getView()).setCurrentItem(0);
        assertEquals(landscape, pager.fragment.getCurrentItem().id);

        click(pager, R.id.layout_gallery_checkbox_fitimage);
        assertEquals(1, pager.printDialog.isPolaroidMode());
        // The page's view is found by its tag, which is the current GalleryItem, and the drawn
        // bitmap is read from it.
        Bitmap shown = ((BitmapDrawable) ((ImageView) ((ViewPager) pager.fragment.getView()).findViewWithTag(pager.fragment.getCurrentItem())).getDrawable()).getBitmap();
        // A landscape photo on the turned page: 1024 x 640 drawn 512 x 320, the window 445 x 270 at 34, 25.
        assertEquals(Arrays.asList(512, 320), Arrays.asList(shown.getWidth(), shown.getHeight()));
        // (20, 12) is left of and above the window that starts at 34, 25.
        assertEquals(Color.WHITE, shown.getPixel(20, 12));
        // (490, 305) is past the window's far corner at 479, 295.
        assertEquals(Color.WHITE, shown.getPixel(490, 305));
        assertTrue(Color.red(shown.getPixel(50, 40)) > 200 && Color.green(shown.getPixel(50, 40)) < 60);
        click(pager, R.id.layout_gallery_checkbox_fitimage);
        assertEquals(0, pager.printDialog.isPolaroidMode());

        click(pager, R.id.btn_titlebar_edit);
        Intent edit = nextStarted(pager);
        assertEquals(PreviewActivity.class.getName(), edit.getComponent().getClassName());
        // Edit passes the current page's file path, here landscape's, to the preview screen.
        assertEquals(new File(context.getCacheDir(), "DCIM/Camera/landscape.jpg").getPath(), edit.getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));

        ((ViewPager) pager.fragment.getView()).setCurrentItem(2);
        // One press raises copies from 1 to 2, which the printer stub reports as the job's copies.
        click(pager, R.id.print_bar_copies_plus);
        click(pager, R.id.print_bar_button_print);
        waitFor(() -> printer.jobs.size() == 1 && pager.findViewById(R.id.progress_preview).getVisibility() == View.GONE);
        assertEquals(PrintStatus.class.getName(), nextStarted(pager).getComponent().getClassName());
        Bitmap print = decode(printer.jobs.get(0));
        assertEquals(Arrays.asList(640, 1024, 2), Arrays.asList(print.getWidth(), print.getHeight(), printer.jobs.get(0).copies));
        // The border is off again, so the 1000 x 1000 square is scaled to 640 x 640 and centred in
        // 1024 rows, covering rows 192 to 831. Row 180 above it and row 840 below it are white.
        assertEquals(Color.WHITE, print.getPixel(320, 180) | 0x0F0F0F);
        assertEquals(Color.WHITE, print.getPixel(320, 840) | 0x0F0F0F);
        // (160, 210) falls in the top-left red quadrant and (160, 810) in the bottom-left blue
        // one, confirming the square is not cropped.
        assertTrue(Color.red(print.getPixel(160, 210)) > 200 && Color.green(print.getPixel(160, 210)) < 60);
        assertTrue(Color.blue(print.getPixel(160, 810)) > 200 && Color.red(print.getPixel(160, 810)) < 60);
    }
}
