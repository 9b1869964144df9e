/*
 * Checks the image helpers against photos written by Launch.photo, whose four coloured quadrants
 * (red and green on top, blue and yellow below) show both crop position and rotation from a few
 * pixels near the centre. The print helper is run on portrait, landscape and EXIF-rotated sources
 * and, with sharpening, on a grey step. The portrait test and the scaled, rotated opener are
 * checked to honour the EXIF rotation. The low-resolution dialog is driven through both buttons
 * and through a photo that needs no warning. A media store id is resolved to a path. The context,
 * start and addPhoto come from AppTest.
 */
package com.calravio.pickit.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calravio.pickit.AppTest;
import com.calravio.pickit.gallery.GalleryBucketActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ImageHelpersTest extends AppTest {

    /**
     * Writes into the cache directory, so a later call with the same name overwrites the earlier
     * file.
     */
    File photo(String name, int width, int height, int rotation) throws Exception {
        return Launch.photo(new File(context.getCacheDir(), name), width, height, rotation);
    }

    /**
     * Compares each RGB channel with a tolerance below 60 and ignores alpha, so JPEG noise passes
     * while a wrong quadrant fails. For example, pure red against 0xE81010 differs by 23, 16 and
     * 16, which passes; red against yellow differs by 255 in green, which fails.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 60 && Math.abs(Color.green(expected) - Color.green(actual)) < 60
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 60;
    }

    /** The four colours just around the bitmap's centre: top left, top right, bottom left, bottom right. */
    static void assertCentre(Bitmap bitmap, int... colors) {
        // Samples 8 pixels off the centre on each axis, so each sample lands inside a quadrant
        // rather than on the blurred JPEG seam between two colours.
        int x = bitmap.getWidth() / 2, y = bitmap.getHeight() / 2;
        int[] found = { bitmap.getPixel(x - 8, y - 8), bitmap.getPixel(x + 8, y - 8), bitmap.getPixel(x - 8, y + 8), bitmap.getPixel(x + 8, y + 8) };
        // Reads colors[0] to colors[3], so callers must pass four colours in the order given
        // above.
        for (int i = 0; i < 4; i++)
            assertTrue("quadrant " + i + " is " + Integer.toHexString(found[i]), near(colors[i], found[i]));
    }

    Bitmap print(File photo, int sharpenMethod) throws Exception {
        // Every call writes the same print.jpg, so each result is decoded into a Bitmap before the
        // next call replaces the file.
        File out = new File(context.getCacheDir(), "print.jpg");
        Utils.preparePrint1(photo.getPath(), out.getPath(), 640, 1024, Utils.getOrientation(photo.getPath()), sharpenMethod);
        return BitmapFactory.decodeFile(out.getPath());
    }

    @Test
    public void printFilesHaveThePrintSizeInThePhotosOrientationWithItsCentreInTheMiddle() throws Exception {
        // A 600 x 900 portrait comes out as the full 640 x 1024 print, and the four colours still
        // meet at its centre.
        Bitmap portrait = print(photo("portrait.jpg", 600, 900, 0), 0);
        assertEquals(Arrays.asList(640, 1024), Arrays.asList(portrait.getWidth(), portrait.getHeight()));
        assertCentre(portrait, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        Bitmap landscape = print(photo("landscape.jpg", 1800, 600, 0), 0);
        // For a landscape source the test expects the print size swapped to 1024 x 640.
        assertEquals(Arrays.asList(1024, 640), Arrays.asList(landscape.getWidth(), landscape.getHeight()));
        assertCentre(landscape, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW);

        // Stored landscape, turned a quarter clockwise by its EXIF orientation.
        Bitmap turned = print(photo("turned.jpg", 900, 600, 90), 0);
        // The 900 x 600 file shows as 600 x 900 once rotated, so the portrait print size is
        // expected. A quarter turn clockwise moves blue to the top left, red to the top right,
        // yellow to the bottom left and green to the bottom right.
        assertEquals(Arrays.asList(640, 1024), Arrays.asList(turned.getWidth(), turned.getHeight()));
        assertCentre(turned, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
    }

    @Test
    public void methodOneSharpensTheEdges() throws Exception {
        // Builds a vertical step: grey 100 for columns 0 to 319 and grey 160 from column 320. The
        // image already has the print size, so column 319 is the dark pixel next to the edge.
        Bitmap steps = Bitmap.createBitmap(640, 1024, Bitmap.Config.ARGB_8888);
        steps.eraseColor(Color.rgb(100, 100, 100));
        for (int y = 0; y < 1024; y++)
            for (int x = 320; x < 640; x++)
                steps.setPixel(x, y, Color.rgb(160, 160, 160));
        File file = new File(context.getCacheDir(), "steps.png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG keeps the step exact, so any darkening measured at column 319 comes from the print
        // helper.
        steps.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        int plain = Color.red(print(file, 0).getPixel(319, 500));
        int sharpened = Color.red(print(file, 1).getPixel(319, 500));
        // Method one must push the dark side of the edge more than 30 levels below the unsharpened
        // result.
        assertTrue(plain + " -> " + sharpened, sharpened < plain - 30);
    }

    @Test
    public void openingAndOrientationFollowTheExifRotation() throws Exception {
        File turned = photo("turned.jpg", 900, 600, 90);
        // Orientation is judged after rotation: a 900 x 600 file with a 90° EXIF turn counts as
        // portrait, and a square photo counts as portrait too.
        assertTrue(ImageUtils.isPortraitImage(context, turned.getPath()));
        assertFalse(ImageUtils.isPortraitImage(context, photo("landscape.jpg", 900, 600, 0).getPath()));
        assertTrue(ImageUtils.isPortraitImage(context, photo("square.jpg", 600, 600, 0).getPath()));

        // With false, the rotated 600 x 900 image is scaled until its shorter side reaches 300,
        // giving 300 x 450. With true, at 103, its longer side fits 300, giving 200 x 300. A plain
        // path Uri and a file Uri are both used.
        Bitmap cover = LargeImageOpener.getScaledAndRotatedBitmap(context, Uri.parse(turned.getPath()), 300, 300, false);
        assertEquals(Arrays.asList(300, 450), Arrays.asList(cover.getWidth(), cover.getHeight()));
        assertCentre(cover, Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        Bitmap fit = LargeImageOpener.getScaledAndRotatedBitmap(context, Uri.fromFile(turned), 300, 300, true);
        assertEquals(Arrays.asList(200, 300), Arrays.asList(fit.getWidth(), fit.getHeight()));
    }

    @Test
    public void aPhotoSmallerThanThePrintAsksFirst() throws Exception {
        GalleryBucketActivity screen = start(GalleryBucketActivity.class, null);
        final List<Integer> answers = new ArrayList<Integer>();
        // Records the what field of every message the dialog posts to the main looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                answers.add(msg.what);
            }
        };
        // At 600 x 900, this photo is below the 640 x 1024 print size, so the warning is expected.
        Uri small = Uri.parse(photo("small.jpg", 600, 900, 0).getPath());
        int[] buttons = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
        for (int button : buttons) {
            assertTrue(Utils.showLowResolutionWarningIfApplicableWithCancel(screen, small, handler));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.getButton(button).performClick();
            // Runs the messages queued by the click, so the answer is recorded before the next
            // round opens a new dialog.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The positive button reports 0; the negative button reports a non-zero code.
        assertEquals(0, (int) answers.get(0));
        assertTrue(answers.get(1) != 0);

        // Clears the last dialog so that the null check below can only pass if no new dialog is
        // shown.
        ShadowDialog.reset();
        assertFalse(Utils.showLowResolutionWarningIfApplicableWithCancel(screen, Uri.parse(photo("large.jpg", 640, 1024, 0).getPath()), handler));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void theMediaStoreGivesThePhotosPath() throws Exception {
        // Arguments are folder, name, width, height, rotation and date in epoch seconds. The photo
        // file is placed under the cache directory.
        long id = addPhoto("DCIM/Camera", "a.jpg", 60, 90, 0, 1700000000L);
        assertEquals(new File(context.getCacheDir(), "DCIM/Camera/a.jpg").getPath(), Utils.getUriFromImageID(context, id));
        // Only one photo is added here, so id + 1 matches nothing and the lookup gives null.
        assertNull(Utils.getUriFromImageID(context, id + 1));
    }
}
