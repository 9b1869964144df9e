package com.calravio.pickit.print;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.ppvp.PrintService;

/**
 * Shows each print job's state, refreshed twice a second while the screen is in front.
 */
public class PrintStatus extends PickitActivity {
	ArrayAdapter<String> adapter;
	final Handler handler = new Handler();

	final Runnable refresh = new Runnable() {
		public void run() {
			String[] states = getResources().getStringArray(R.array.print_job_states);
			adapter.clear();
			int number = 1;
			for (PrintService.PrintJob job : PrintService.jobs) {
				adapter.add(getString(R.string.print_job, number++, job.copies, states[job.state]));
			}
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_print_status);
		((TextView) findViewById(R.id.textview_titlebar_text)).setText(R.string.print_status);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		((ListView) findViewById(R.id.print_status_list)).setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		refresh.run();
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(refresh);
		super.onPause();
	}

	public void close(View v) {
		finish();
	}
}
