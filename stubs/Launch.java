/*
 * The host's part of starting the app, run with `mvn test -Dtest=Launch`: puts the stand-ins in
 * place (the media store with sample photos in two folders, the printer and Wi-Fi Direct), starts
 * the manifest's launcher activity, saves a screenshot to target/launch.png and prints the texts
 * the screen shows.
 */
package stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WifiP2pShadow.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install();
        File camera = new File(context.getCacheDir(), "DCIM/Camera");
        File holidays = new File(context.getCacheDir(), "Pictures/Holidays");
        long now = System.currentTimeMillis() / 1000;
        MediaStoreProvider.add(context, false, photo(new File(camera, "portrait.jpg"), 600, 900, 0), now, 0);
        MediaStoreProvider.add(context, false, photo(new File(holidays, "landscape.jpg"), 900, 600, 0), now - 86400, 0);
        PrinterServer printer = new PrinterServer(22);
        WifiP2pShadow.printerPresent = true;

        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        for (int i = 0; i < 100; i++) {
            shadowOf(activity.getMainLooper()).idle();
            Thread.sleep(20);
        }
        System.out.println("Screenshot: " + screenshot(activity, "launch"));
        printTexts(activity.getWindow().getDecorView());
        printer.close();
    }

    static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("Shows: " + ((TextView) view).getText());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Draws the activity's window into target/NAME.png. */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file.getAbsoluteFile();
    }

    /**
     * Writes a JPEG photo of width x height in four quadrants, red, green / blue, yellow, with the
     * given EXIF rotation (0, 90, 180 or 270).
     */
    public static File photo(File file, int width, int height, int rotation) throws IOException {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int[] colors = { Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW };
        Paint paint = new Paint();
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect(i % 2 * width / 2, i / 2 * height / 2, (i % 2 + 1) * width / 2, (i / 2 + 1) * height / 2, paint);
        }
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
        if (rotation != 0) {
            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int[] codes = { ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_ROTATE_270 };
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(codes[rotation / 90 - 1]));
            exif.saveAttributes();
        }
        return file;
    }
}
