package com.calravio.pickit.preview;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.calravio.pickit.R;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.Utils;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the photo given in CAMERA_CAPTURE_FILE_URI and prints it like the camera preview does.
 * With no photo given (Info's Test print) it shows the bundled test image.
 */
public class PreviewActivity extends CameraPreviewActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getIntent().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI) == null) {
			try {
				InputStream is = getAssets().open("testimage.jpg");
				String resultFile = Utils.getTempPreviewFilePath(this);
				OutputStream os = new FileOutputStream(resultFile);
				Utils.copyFile(is, os);
				os.close();
				is.close();
				getIntent().putExtra(Constants.CAMERA_CAPTURE_FILE_URI, resultFile);
			} catch (Exception ex) {
				Log.d("test", "Test image not copied", ex);
			}
		}
		super.onCreate(savedInstanceState);
		// The edit tools are not part of this app.
		findViewById(R.id.btn_titlebar_edit).setVisibility(View.GONE);
	}
}
