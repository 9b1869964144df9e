package com.calravio.pickit.camera;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Surface for the camera's live picture.
 */
public class CameraSurface extends SurfaceView {

	public CameraSurface(Context context) {
		super(context);
	}
}
