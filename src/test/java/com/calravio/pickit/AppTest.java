/*
 * Base class for the app's Robolectric tests. Before each test it resets the shared state: a fresh
 * media store, no visible printer, no queued devices or print jobs, no current activity, and
 * printer type 22. A printer started by a test is closed after it. The helpers drive the real
 * activities: start builds one through its lifecycle, click and tap act as the user would and then
 * run the main looper, waitFor polls for work done off the main thread, and tiles finds the grid
 * cells that the assertions check.
 */
package com.calravio.pickit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.calravio.ihome.R;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.Launch;
import stubs.MediaStoreProvider;
import stubs.PrinterServer;
import stubs.WifiP2pShadow;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Puts the host stand-ins in place for each test: the media store, Wi-Fi Direct with no printer
 * until startPrinter, and the Nike print sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiP2pShadow.class)
public abstract class AppTest {
    protected Context context;
    protected PrinterServer printer;

    @Before
    public void setUpHost() {
        context = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        // These static flags and lists outlive a single test, so each is reset here. Without this,
        // devices, jobs or the current activity left by an earlier test would carry into the next
        // one.
        WifiP2pShadow.printerPresent = false;
        P2PService.availableDevices.clear();
        PrintService.jobs.clear();
        PickitApplication.currentActivity = null;
        // Every test starts with printer type 22. Tests that need another type set it themselves
        // before starting a screen, and the change lasts only until the next test's reset.
        Constants.setConnectedPrinterType(22);
    }

    @After
    public void stopPrinter() throws Exception {
        // The printer is null when the test never called startPrinter, so nothing is closed.
        if (printer != null)
            printer.close();
    }

    protected void startPrinter(int modelCode) throws Exception {
        // The server is kept in the field so that stopPrinter can close it once the test ends.
        printer = new PrinterServer(modelCode);
        WifiP2pShadow.printerPresent = true;
    }

    /** Runs the main looper until the condition holds, for at most 20 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idling runs every task already posted to the main looper, such as a loader's result
            // handler, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            // The deadline is checked only after the condition fails. A condition that holds on
            // the first pass therefore returns even if time has run out.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(10);
        }
    }

    /** A photo file in the folder, added to the media store; returns its id. */
    protected long addPhoto(String folder, String name, int width, int height, int rotation, long dateAdded) throws Exception {
        File file = Launch.photo(new File(context.getCacheDir(), folder + "/" + name), width, height, rotation);
        // The value returned is the id the media store assigned to the new file, which the tests
        // use to find the photo again.
        return MediaStoreProvider.add(context, false, file, dateAdded, rotation);
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // Calling setup runs create, start, postCreate, resume and visible, so views are laid out
        // and shown before the test inspects them.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        // Each call removes the intent it returns. Repeated calls walk through the started
        // activities in order and return null once none remain.
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // performClick would still work on a hidden view, so this check makes the test fail when
        // the button is not visible to the user.
        assertTrue(view.isShown());
        view.performClick();
        // Idling runs what the click posted, such as starting a new activity or showing a toast,
        // before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid's tiles, in order. */
    protected static List<View> tiles(Activity activity) {
        List<View> tiles = new ArrayList<View>();
        collect(activity.getWindow().getDecorView(), tiles);
        return tiles;
    }

    static void collect(View view, List<View> tiles) {
        // A tile is the parent of its thumbnail view, and the search does not descend below a
        // match. Because the walk is depth-first in child order, tiles come back in grid order.
        if (view.getId() == R.id.imageview_thumbnail) {
            tiles.add((View) view.getParent());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collect(((ViewGroup) view).getChildAt(i), tiles);
        }
    }

    protected static void tap(View tile) {
        // Climbs from the given view to the grid's direct child, since performItemClick and
        // getPositionForView both work on that child.
        while (!(tile.getParent() instanceof GridView))
            tile = (View) tile.getParent();
        GridView grid = (GridView) tile.getParent();
        // The id argument is always 0, whatever item the tile shows.
        grid.performItemClick(tile, grid.getPositionForView(tile), 0);
    }
}
