/*
 * Exercises the printer side: discovery of a printer reflected in the print bar, and the print
 * geometry each model code selects. It also covers the print service's job queue and status
 * screen, and the print bar's copies, border and selection controls. Much of this state is static
 * and shared across screens: P2PService.availableDevices, PrintService.jobs and sender, and the
 * Constants geometry fields. PrintController.actualPrinterType and
 * ScrollViewFragment.squarePrinterMode are also static. That is why tests set actualPrinterType
 * back to 0 after using it. Printer jobs are observed through the printer stub started by
 * startPrinter.
 */
package com.calravio.pickit.print.ppvp;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calravio.pickit.AppTest;
import com.calravio.pickit.R;
import com.calravio.pickit.application.PickitApplication;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.PrintDialog;
import com.calravio.pickit.print.PrintStatus;
import com.pelratia.gallery.ScrollViewFragment;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubs.WifiP2pShadow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PrintingTest extends AppTest {

    List<Integer> geometry() {
        // The order is page width and height, then the border window's left, top, width and
        // height.
        return Arrays.asList(Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Constants.PRINT_POLAROID_LEFT, Constants.PRINT_POLAROID_TOP,
                Constants.PRINT_POLAROID_WIDTH, Constants.PRINT_POLAROID_HEIGHT);
    }

    @Test
    public void aPrinterThatAppearsIsShownAndItsModelIsKeptForTheNextStart() throws Exception {
        startPrinter(32);
        PreviewActivity screen = start(PreviewActivity.class, null);
        waitFor(() -> !P2PService.availableDevices.isEmpty());
        assertEquals(WifiP2pShadow.PRINTER_NAME, ((TextView) screen.findViewById(R.id.print_bar_printer_name)).getText().toString());
        assertTrue(screen.findViewById(R.id.print_bar_button_print).isEnabled());
        assertEquals(32, P2PService.availableDevices.get(0).deviceType);
        // Model 32 selects the 896 x 896 square page with a 736 x 736 window at 82, 80.
        assertEquals(Arrays.asList(896, 896, 82, 80, 736, 736), geometry());

        PickitApplication.currentActivity = null;
        Constants.setConnectedPrinterType(22);
        ((PickitApplication) context).onCreate();
        assertEquals(Arrays.asList(896, 896, 82, 80, 736, 736), geometry());
        assertTrue(ScrollViewFragment.squarePrinterMode);
    }

    @Test
    public void modelCodesChooseThePrintGeometry() {
        Constants.setConnectedPrinterType(22);
        // For code 22: 50 + 540 + 50 = 640 across, and 68 + 890 leaves 66 rows of border below.
        assertEquals(Arrays.asList(640, 1024, 50, 68, 540, 890), geometry());
        assertFalse(ScrollViewFragment.squarePrinterMode);
        // The actual type is set before the connected type; together they select the square model.
        // The next lines reset the actual type to 0.
        PrintController.actualPrinterType = 53;
        Constants.setConnectedPrinterType(53);
        assertEquals(Arrays.asList(896, 896, 82, 80, 736, 736), geometry());
        assertEquals(Constants.PRINTER_TYPE_SQUARE3, Constants.currentPrinterModel);
        assertTrue(ScrollViewFragment.squarePrinterMode);
        PrintController.actualPrinterType = 0;
        Constants.setConnectedPrinterType(21);
        // For code 21: the 96-pixel border on every side fits exactly, since 96 + 1048 + 96 = 1240
        // and 96 + 1672 + 96 = 1864.
        assertEquals(Arrays.asList(1240, 1864, 96, 96, 1048, 1672), geometry());
        assertEquals(Constants.PRINTER_TYPE_DOCK, Constants.currentPrinterModel);
        Constants.setConnectedPrinterType(0);
        // Code 0 falls back to the same 1240 x 1864 geometry and turns square mode off.
        assertEquals(Arrays.asList(1240, 1864, 96, 96, 1048, 1672), geometry());
        assertFalse(ScrollViewFragment.squarePrinterMode);
    }

    @Test
    public void withNoPrinterTheBarIsSearchingAndPrintIsOff() {
        PreviewActivity screen = start(PreviewActivity.class, null);
        // With no printer started, the bar shows the searching text and print stays disabled.
        assertEquals(context.getString(R.string.searching_printer), ((TextView) screen.findViewById(R.id.print_bar_printer_name)).getText().toString());
        assertFalse(screen.findViewById(R.id.print_bar_button_print).isEnabled());
    }

    String file(String name, int size) throws Exception {
        File file = new File(context.getCacheDir(), name);
        byte[] data = new byte[size];
        // Each byte is the size cast to a byte, keeping the low eight bits. For 3000 that is 184,
        // stored as -72; for 5000 it is 136, stored as -120. The second file can thus be checked
        // byte for byte.
        Arrays.fill(data, (byte) size);
        FileOutputStream out = new FileOutputStream(file);
        out.write(data);
        out.close();
        return file.getPath();
    }

    List<String> statusRows(PrintStatus status) {
        // Advances the main looper's clock 600 ms and runs whatever falls due, then reads the rows
        // the list adapter currently holds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        ListAdapter adapter = ((ListView) status.findViewById(R.id.print_status_list)).getAdapter();
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < adapter.getCount(); i++)
            rows.add((String) adapter.getItem(i));
        return rows;
    }

    @Test
    public void queuedJobsReachThePrinterInOrderAndTheStatusScreenFollowsThem() throws Exception {
        startPrinter(22);
        P2PService.PrinterDevice device = new P2PService.PrinterDevice();
        // The device points at the loopback address, so jobs are sent on this machine.
        device.address = InetAddress.getLoopbackAddress();
        final CountDownLatch hold = new CountDownLatch(1);
        // Occupies the sender executor with a task blocked on the latch. The Waiting rows checked
        // below depend on the queued jobs not starting before countDown.
        PrintService.sender.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
            }
        });
        // Arguments are path, copies, device and border mode; the printer checks below find copies
        // 2 and mode 1 for this job.
        PrintService.addPrintJob(file("first.jpg", 3000), 2, device, 1);
        PrintService.addPrintJob(file("second.jpg", 5000), 1, device, 0);
        PrintStatus status = start(PrintStatus.class, null);
        assertEquals(Arrays.asList("Photo 1, 2 copies: Waiting", "Photo 2, 1 copies: Waiting"), statusRows(status));

        hold.countDown();
        // Waiting on the second job's state as well as the job count keeps the row check from
        // running before the status has caught up.
        waitFor(() -> printer.jobs.size() == 2 && PrintService.jobs.get(1).state == PrintService.STATE_DONE);
        assertEquals(Arrays.asList("Photo 1, 2 copies: Done", "Photo 2, 1 copies: Done"), statusRows(status));
        assertEquals(Arrays.asList(2, 1, 1, 0), Arrays.asList(printer.jobs.get(0).copies, printer.jobs.get(0).polaroidMode,
                printer.jobs.get(1).copies, printer.jobs.get(1).polaroidMode));
        byte[] second = new byte[5000];
        Arrays.fill(second, (byte) 5000);
        // The printer receives the file's bytes unchanged, compared whole for the second job and
        // by length for the first.
        assertArrayEquals(second, printer.jobs.get(1).data);
        assertEquals(3000, printer.jobs.get(0).data.length);

        // With the printer stub closed, the next job can't be delivered and ends in the failed
        // state.
        printer.close();
        PrintService.addPrintJob(file("third.jpg", 100), 1, device, 0);
        waitFor(() -> PrintService.jobs.get(2).state == PrintService.STATE_FAILED);
        assertEquals("Photo 3, 1 copies: Failed", statusRows(status).get(2));
        click(status, R.id.btn_titlebar_close);
        assertTrue(status.isFinishing());
    }

    @Test
    public void thePrintBarCountsCopiesSetsTheBorderAndOffersSelection() {
        PreviewActivity screen = start(PreviewActivity.class, null);
        final List<Integer> messages = new ArrayList<Integer>();
        // The handler records the what field of every message the bar sends.
        PrintDialog bar = new PrintDialog(screen, new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        }, true, true);

        // Three presses past MAX_COPIES show the count stops at MAX_COPIES; the same number of
        // minus presses stops at 1.
        for (int i = 0; i < Constants.MAX_COPIES + 3; i++)
            click(screen, R.id.print_bar_copies_plus);
        assertEquals(Constants.MAX_COPIES, bar.getCopies());
        for (int i = 0; i < Constants.MAX_COPIES + 3; i++)
            click(screen, R.id.print_bar_copies_minus);
        assertEquals(1, bar.getCopies());

        click(screen, R.id.layout_gallery_checkbox_fitimage);
        assertEquals(1, bar.isPolaroidMode());
        click(screen, R.id.layout_gallery_checkbox_fitimage);
        assertEquals(0, bar.isPolaroidMode());

        // Offering selection hides the print button until select is pressed. Calling
        // setMultiSelectMode(true) again while selecting leaves selection mode.
        bar.setMultiSelectMode(true);
        assertFalse(screen.findViewById(R.id.print_bar_button_print).isShown());
        click(screen, R.id.print_bar_button_select);
        assertTrue(bar.inMultiSelectMode());
        assertTrue(screen.findViewById(R.id.print_bar_button_print).isShown());
        bar.setMultiSelectMode(true);
        assertFalse(bar.inMultiSelectMode());
        // These three steps send the messages -2, -3 and -4 in that order.
        assertEquals(Arrays.asList(-2, -3, -4), messages);

        P2PService.availableDevices.add(new P2PService.PrinterDevice());
        assertTrue(bar.printButtonEnabled());
        // With a printer listed, the button is enabled; a temporary pause disables it even with
        // the printer still present.
        bar.setPausePrintButtonTemporarily(true);
        assertFalse(bar.printButtonEnabled());
    }
}
