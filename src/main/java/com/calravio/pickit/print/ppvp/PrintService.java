package com.calravio.pickit.print.ppvp;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The print queue: jobs are sent one after another, in the order they were added, on one
 * background thread.
 */
public class PrintService {
	public static final int STATE_WAITING = 0, STATE_PRINTING = 1, STATE_DONE = 2, STATE_FAILED = 3;

	public static class PrintJob {
		public final String file;
		public final int copies;
		public volatile int state = STATE_WAITING;

		PrintJob(String file, int copies) {
			this.file = file;
			this.copies = copies;
		}
	}

	public static final List<PrintJob> jobs = new CopyOnWriteArrayList<PrintJob>();
	static final ExecutorService sender = Executors.newSingleThreadExecutor();

	public static void addPrintJob(final String file, final int copies, final P2PService.PrinterDevice device, final int polaroidMode) {
		final PrintJob job = new PrintJob(file, copies);
		jobs.add(job);
		sender.execute(new Runnable() {
			public void run() {
				job.state = STATE_PRINTING;
				try {
					PrintController.print(device.address, file, copies, polaroidMode);
					job.state = STATE_DONE;
				} catch (IOException e) {
					e.printStackTrace();
					job.state = STATE_FAILED;
				}
			}
		});
	}
}
