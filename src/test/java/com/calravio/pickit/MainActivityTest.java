/*
 * Tests the home screen with two photos in two folders. It covers the folder grid and its names,
 * opening a folder, the camera button's capture round trip, and the info, help and products
 * buttons. The setup adds the photos, checks that the launcher intent resolves to MainActivity,
 * and waits until both folder tiles exist, so each test begins on a loaded grid.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.calravio.ihome.R;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.gallery.GalleryBucketActivity;

import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.Launch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    Activity home;

    @Before
    public void startHome() throws Exception {
        // The Holidays photo is added one day (86400 seconds) earlier than the Camera photo. The
        // tests rely on Camera's tile coming first and Holidays second.
        addPhoto("DCIM/Camera", "a.jpg", 60, 90, 0, 1700000000L);
        addPhoto("Pictures/Holidays", "b.jpg", 90, 60, 0, 1700000000L - 86400);
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Starting from the package's launcher intent tests the manifest entry as well as the
        // activity itself.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        home = start(MainActivity.class, launcher);
        // Tiles appear only after the folder loader posts its result, so the test waits instead of
        // reading the grid at once.
        waitFor(() -> tiles(home).size() == 2);
    }

    @Test
    public void startShowsThePhotoFoldersWithTheirNames() throws Exception {
        // Waiting until the second tile's thumbnail has a drawable ensures the grid has finished
        // binding before its labels are read.
        waitFor(() -> ((android.widget.ImageView) tiles(home).get(1).findViewById(R.id.imageview_thumbnail)).getDrawable() != null);
        List<String> names = new ArrayList<String>();
        for (View tile : tiles(home))
            names.add(((TextView) tile.findViewById(R.id.text_item)).getText().toString());
        assertEquals(Arrays.asList("Camera", "Holidays"), names);
    }

    @Test
    public void tappingAFolderOpensItsPhotos() {
        tap(tiles(home).get(1));
        Intent intent = nextStarted(home);
        assertEquals(GalleryBucketActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(GalleryBucketActivity.LOAD_FOLDER, intent.getIntExtra(GalleryBucketActivity.TYPE_NAME, 0));
        String holidays = new File(context.getCacheDir(), "Pictures/Holidays").getAbsolutePath();
        // The expected folder parameter is the String hash code of the folder's lower-cased
        // absolute path, written in decimal.
        assertEquals(String.valueOf(holidays.toLowerCase().hashCode()), intent.getStringExtra(GalleryBucketActivity.PARAMETER_NAME));
        assertEquals("Holidays", intent.getStringExtra(GalleryBucketActivity.BUCKET_NAME));
    }

    @Test
    public void theCameraPhotoOpensInThePreviewAndACancelledCaptureOpensNothing() throws Exception {
        click(home, R.id.button_main_camera);
        Intent capture = nextStarted(home);
        // The capture intent must ask the camera to write to a content URI from the app's file
        // provider, not to a file path.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("com.calravio.ihome.fileprovider", output.getAuthority());

        // A real JPEG is written through the content resolver, as a camera app would, before
        // success is reported.
        byte[] photo = java.nio.file.Files.readAllBytes(Launch.photo(new File(context.getCacheDir(), "shot.jpg"), 90, 60, 0).toPath());
        OutputStream out = context.getContentResolver().openOutputStream(output);
        out.write(photo);
        out.close();
        // receiveResult delivers the result to the activity's onActivityResult as the answer to
        // the capture intent just started.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Intent preview = nextStarted(home);
        assertEquals(CameraPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview is handed a file path, and that file must hold exactly the bytes written
        // through the URI.
        File written = new File(preview.getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));
        byte[] read = new byte[(int) written.length()];
        new FileInputStream(written).read(read);
        assertArrayEquals(photo, read);

        // After a cancelled capture nothing more may start. The capture intent itself was already
        // removed by nextStarted, so the queue must then be empty.
        click(home, R.id.button_main_camera);
        capture = nextStarted(home);
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(nextStarted(home));
    }

    @Test
    public void infoHelpAndProductsOpenTheirScreens() {
        int[] buttons = { R.id.button_main_info, R.id.button_main_help, R.id.button_main_products };
        Class<?>[] screens = { InfoActivity.class, HelpActivity.class, ProductActivity.class };
        // Each click is checked right after it is made, so the three started intents are matched
        // to the buttons in order.
        for (int i = 0; i < 3; i++) {
            click(home, buttons[i]);
            assertEquals(screens[i].getName(), nextStarted(home).getComponent().getClassName());
        }
    }
}
