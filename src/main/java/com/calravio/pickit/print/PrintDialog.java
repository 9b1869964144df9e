package com.calravio.pickit.print;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.print.ppvp.P2PService;

import java.util.List;

/**
 * The print bar that each print screen's layout includes: the printer, the border box, the
 * copies and the print button, or the Select button while the screen offers selection. Messages
 * to the screen's handler: -2 border on, -3 border off, -4 Select pressed.
 */
public class PrintDialog implements View.OnClickListener {
	/** 0 plain, 1 border. */
	public int polaroidMode = 0;
	/** The connected printers. */
	public List<P2PService.PrinterDevice> wifiDeviceList = P2PService.availableDevices;

	final PickitActivity activity;
	final Handler handler;
	int copies = 1;
	boolean pausePrintButton = false;
	boolean multiSelectMode = false;
	boolean selecting = false;

	final Button printButton, selectButton;
	final CheckBox borderCheckBox;
	final TextView copiesText, printerName;

	final Runnable refresh = new Runnable() {
		public void run() {
			update();
		}
	};

	public PrintDialog(PickitActivity activity, Handler handler, boolean showBorderOption, boolean showCopies) {
		this.activity = activity;
		this.handler = handler;
		printButton = (Button) activity.findViewById(R.id.print_bar_button_print);
		selectButton = (Button) activity.findViewById(R.id.print_bar_button_select);
		borderCheckBox = (CheckBox) activity.findViewById(R.id.layout_gallery_checkbox_fitimage);
		copiesText = (TextView) activity.findViewById(R.id.print_bar_copies_text);
		printerName = (TextView) activity.findViewById(R.id.print_bar_printer_name);
		View minus = activity.findViewById(R.id.print_bar_copies_minus);
		View plus = activity.findViewById(R.id.print_bar_copies_plus);

		printButton.setOnClickListener(this);
		selectButton.setOnClickListener(this);
		borderCheckBox.setOnClickListener(this);
		minus.setOnClickListener(this);
		plus.setOnClickListener(this);

		borderCheckBox.setVisibility(showBorderOption ? View.VISIBLE : View.GONE);
		int copiesVisibility = showCopies ? View.VISIBLE : View.GONE;
		minus.setVisibility(copiesVisibility);
		plus.setVisibility(copiesVisibility);
		copiesText.setVisibility(copiesVisibility);
		update();
	}

	public int isPolaroidMode() {
		return polaroidMode;
	}

	public int getCopies() {
		return copies;
	}

	public void updatePolaroidOption(int mode) {
		polaroidMode = mode;
		borderCheckBox.setChecked(mode != 0);
	}

	public void onResume() {
		P2PService.start(activity, refresh);
		update();
	}

	public void onPause() {
		P2PService.stop();
	}

	public boolean printButtonEnabled() {
		return !wifiDeviceList.isEmpty() && !pausePrintButton;
	}

	public void setPausePrintButtonTemporarily(boolean pause) {
		pausePrintButton = pause;
		update();
	}

	/**
	 * In multi-select mode the bar offers Select in place of Print; this also leaves a selection
	 * that is under way.
	 */
	public void setMultiSelectMode(boolean multiSelect) {
		multiSelectMode = multiSelect;
		selecting = false;
		update();
	}

	/**
	 * True once Select was pressed, until the mode is set again.
	 */
	public boolean inMultiSelectMode() {
		return selecting;
	}

	void update() {
		if (wifiDeviceList.isEmpty()) {
			printerName.setText(R.string.searching_printer);
		} else {
			printerName.setText(wifiDeviceList.get(0).name);
		}
		boolean offerSelect = multiSelectMode && !selecting;
		selectButton.setVisibility(offerSelect ? View.VISIBLE : View.GONE);
		printButton.setVisibility(offerSelect ? View.GONE : View.VISIBLE);
		printButton.setEnabled(printButtonEnabled());
		copiesText.setText(String.valueOf(copies));
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.print_bar_button_print) {
			activity.printButtonPressedEvent();
		} else if (id == R.id.print_bar_button_select) {
			selecting = true;
			update();
			handler.sendEmptyMessage(-4);
		} else if (id == R.id.layout_gallery_checkbox_fitimage) {
			polaroidMode = borderCheckBox.isChecked() ? 1 : 0;
			handler.sendEmptyMessage(borderCheckBox.isChecked() ? -2 : -3);
		} else if (id == R.id.print_bar_copies_minus) {
			copies = Math.max(1, copies - 1);
			update();
		} else if (id == R.id.print_bar_copies_plus) {
			copies = Math.min(Constants.MAX_COPIES, copies + 1);
			update();
		}
	}
}
