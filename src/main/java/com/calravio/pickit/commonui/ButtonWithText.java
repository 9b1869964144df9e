package com.calravio.pickit.commonui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Title bar button.
 */
public class ButtonWithText extends Button {

	public ButtonWithText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
