/*
 * Shows a captured photo as a print preview and sends it to a printer, with an optional white
 * border ("polaroid") mode. onResume shows a progress overlay and loadBitmap decodes the photo on
 * a worker thread, then posts message 0 so the handler calls setPreview on the main thread, which
 * picks one of five preview layouts. A print request from the base activity posts -1, and the
 * handler starts a worker that renders a page-sized JPEG in the cache directory and queues it with
 * PrintService, posting 1 or 2 when done. originalUri, originalBitmap, printDialog and progressBar
 * are shared between the main thread and these workers.
 */
package com.calravio.pickit.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelratia.gallery.ScrollViewFragment;
import com.pelratia.gallery.helpers.Common;
import com.calravio.pickit.R;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.common.ImageUtils;
import com.calravio.pickit.common.LargeImageOpener;
import com.calravio.pickit.common.Utils;
import com.calravio.pickit.commonui.ButtonWithText;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.preview.PreviewActivity;
import com.calravio.pickit.print.PrintDialog;
import com.calravio.pickit.print.PrintStatus;
import com.calravio.pickit.print.ppvp.P2PService;
import com.calravio.pickit.print.ppvp.PrintService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CameraPreviewActivity extends PickitActivity implements
		OnClickListener {

	Button						buttonClick;
	Camera						camera;
	CameraSurface				preview;

	/**
	 * Written by the loadBitmap worker and read by setPreview on the main thread only after that
	 * worker's message 0 arrives.
	 */
	Bitmap originalBitmap;
	/**
	 * Set in onCreate from the intent extra; if still null, loadBitmap points it at a temp copy of
	 * a bundled asset. Its path is both the print source and the extra handed to PreviewActivity.
	 */
	Uri originalUri;

	FrameLayout					layout_2;

	RelativeLayout				polaroid, nonPolaroid;

	ImageView imageView, imageViewPolaroid;

	/**
	 * Overlay shown by onResume and by the print branch; handler codes 0, 1 and 2 hide it again.
	 */
	RelativeLayout progressBar = null;

	ButtonWithText editButton;

	/**
	 * Built in onCreate with this activity's handler. setPreview and the print worker read
	 * isPolaroidMode from it, where 0 means no border, and the worker also reads getCopies.
	 */
	PrintDialog	printDialog;

	ImageView printAreaLandscape, printAreaPortrait;

	/**
	 * Runs on the main thread, so worker threads post here instead of touching views. Codes: 0
	 * means the bitmap is loaded and the preview is shown; -2 and -3 redraw the preview; -1
	 * prints; 1 means the print job was queued and opens the status screen; 2 means the print
	 * could not be made and shows a notice.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 1 and 2 are tested in their own if statements ahead of the 0/-3/-2/-1 chain;
			// since the values differ, any message still runs at most one branch.
			if (msg.what == 1) {
				progressBar.setVisibility(View.GONE);
				Intent printIntent	=	new Intent();
				printIntent.setClass(CameraPreviewActivity.this, PrintStatus.class);
				startActivity(printIntent);
			}
			if (msg.what == 2) {
				progressBar.setVisibility(View.GONE);
				Toast.makeText(CameraPreviewActivity.this, R.string.print_failed, Toast.LENGTH_LONG).show();
			}
			if(msg.what == 0) {
				// If setPreview throws (for instance when loading left originalBitmap null), the
				// catch still hides the overlay so the screen is not left blocked.
				try {
					setPreview();
					progressBar.setVisibility(View.GONE);
				} catch(Exception ex) {
					progressBar.setVisibility(View.GONE);
				}
			} else if(msg.what == -3) {
				setPreview();
			}
			else if(msg.what == -2) {
				setPreview();
			}
			else if (msg.what == -1) {
				progressBar.setVisibility(View.VISIBLE);

				// The first entry of availableDevices is the print target; setPrinterType is
				// called here on the main thread, before the worker starts reading Constants.
				final P2PService.PrinterDevice device	=	P2PService.availableDevices.get(0);
				Constants.setPrinterType(device.deviceType);

				// Rendering and file writes run off the main thread; the only way back to the UI
				// is handler codes 1 and 2.
				new Thread(new Runnable() {
					public void run() {
						try {
							File outputDir	=	getCacheDir();
							// A new uniquely named file is made in the cache directory for each
							// print, and its absolute path is what gets queued.
							File tempFile	=	File.createTempFile("print", ".jpg", outputDir);

	    					// This is a plain file path, not a URI string; the old border path
	    					// wraps it again with Uri.parse before opening it.
	    					String uri	=	originalUri.getPath();
							Log.d("test", "Loading file: " + uri);

	    					// Two border renderers exist: the old mode draws the photo onto a
	    					// fresh white page, while the newer mode renders a full print first
	    					// and then whitens everything outside the window.
	    					if(printDialog.isPolaroidMode() != 0) {
	    						if(Constants.useOldBorderMode) {
	    				    		int pwx	=	Constants.PRINT_POLAROID_WIDTH;
	    				    		int pwy	=	Constants.PRINT_POLAROID_HEIGHT;
	    				    		int pwxOffset	=	Constants.PRINT_POLAROID_LEFT;
	    				    		int pwyOffset	=	Constants.PRINT_POLAROID_TOP;
	    				    		int printWidth	=	Constants.PRINT_WIDTH;
	    				    		int printHeight	=	Constants.PRINT_HEIGHT;

	    				    		boolean portraitMode	=	ImageUtils.isPortraitImage(getApplicationContext(), uri);

	    				    		// A landscape photo on a non-square page swaps the window
	    				    		// size, the window offsets and the page size. For example, a
	    				    		// 600x900 page becomes 900x600. On a square page nothing is
	    				    		// swapped and portraitMode keeps the photo's own orientation.
	    				    		if(!ImageUtils.isPortraitImage(getApplicationContext(), uri) &&
		    				    			Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT) {
			    				    		pwx	=	Constants.PRINT_POLAROID_HEIGHT;
			    				    		pwy	=	Constants.PRINT_POLAROID_WIDTH;
			    				    		pwxOffset	=	Constants.PRINT_POLAROID_TOP;
			    				    		pwyOffset	=	Constants.PRINT_POLAROID_LEFT;
			    				    		portraitMode	=	false;
	    				    				printWidth	=	Constants.PRINT_HEIGHT;
	        				    			printHeight	=	Constants.PRINT_WIDTH;
			    				    	}

	    				    		Bitmap image	=	LargeImageOpener.getScaledAndRotatedBitmap(getApplicationContext(), Uri.parse(uri), pwx, pwy, false);

		    				    	Log.d("test", "Preparing polaroid print 1: " + printWidth + ", " + printHeight + ", " + pwxOffset + ", " + pwyOffset + ", " +
		    				    			image.getWidth() + ", " + image.getHeight() + ": " +
		    				    			pwx + "," + pwy);

		    				    	// The page starts all white, so whatever lies outside the
		    				    	// drawn window becomes the border.
		    				    	Bitmap bmp = Bitmap.createBitmap(printWidth, printHeight, Bitmap.Config.ARGB_8888);

		    				    	Canvas c = new Canvas(bmp);
		    				    	c.drawColor(Color.WHITE);

		    				    	Rect dstRect = new Rect(pwxOffset, pwyOffset, pwxOffset + pwx, pwyOffset + pwy);

		    				    	// On Dock printers' portrait prints the window is anchored from the
		    				    	// right and bottom edges. For example, page width 1000, pwx
		    				    	// 800 and offset 50 give left 150 and right 950.
		    				    	if(portraitMode && Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
		    				    		dstRect	=	new Rect(printWidth - pwx - pwxOffset, printHeight - pwy - pwyOffset,
		    				    				printWidth - pwxOffset, printHeight - pwyOffset);
		    				    	}

		    				    	// The clip limits both draws below to the window, so the full
		    				    	// image drawn at the offsets cannot spill into the border.
		    				    	c.clipRect(dstRect);

		    				    	// srcRect is a pwx by pwy region centred in the image. For
		    				    	// example, a 1000x800 image and an 800x600 window give
		    				    	// (100,100)-(900,700). Both rectangles are the same size, so
		    				    	// the crop is copied unscaled and, for an image at least that
		    				    	// large, covers the whole clipped window.
		    				    	Rect srcRect	=	new Rect((image.getWidth() - pwx) / 2, (image.getHeight() - pwy) / 2,
		    				    			(image.getWidth() - pwx) / 2 + pwx, (image.getHeight() - pwy) / 2 + pwy);

		    				    	c.drawBitmap(image, pwxOffset, pwyOffset, new Paint());
		    				    	Log.d("test", ":::: " + dstRect + " : " + srcRect);
		    				    	c.drawBitmap(image, srcRect, dstRect, new Paint());

			    				    // The finished page overwrites the temp file as JPEG at
			    				    // quality 90.
			    				    FileOutputStream fos = new FileOutputStream(tempFile);
			    					bmp.compress(CompressFormat.JPEG, 90, fos);
			    					fos.close();
					    			bmp.recycle();
	    						} else {
	    							Log.d("test", "Preparing print with: " + Constants.PRINT_WIDTH + "x" + Constants.PRINT_HEIGHT);
	    							// Utils.preparePrint1 is given the source path, the temp file
	    							// path, the page size, the photo orientation and the sharpen
	    							// method. The result is then decoded back from that same temp
	    							// file.
	    							Utils.preparePrint1(uri, tempFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT,
				    						Utils.getOrientation(uri), Constants.sharpenMethod);

	    							Options opt = new Options();
	    							opt.inMutable = true;
	    							// The bitmap must be decoded mutable: setPixel on an immutable
	    							// bitmap throws IllegalStateException, which the catch below
	    							// would turn into a failure notice, so no job would be queued.
	    							Bitmap b = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opt);

	    							int pwx	=	Constants.PRINT_POLAROID_WIDTH;
				    				int pwy	=	Constants.PRINT_POLAROID_HEIGHT;
				    				int pwxOffset	=	Constants.PRINT_POLAROID_LEFT;
				    				int pwyOffset	=	Constants.PRINT_POLAROID_TOP;

				    				// For landscape on a non-square page the window size is
				    				// swapped and the offsets are exchanged through xtemp. For
				    				// example, left 40 and top 60 become left 60 and top 40, and
				    				// then top 30 after the Bolle/Dock shift.
				    				if(!ImageUtils.isPortraitImage(getApplicationContext(), uri) &&
					    				    			Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT) {
				    					pwx	=	Constants.PRINT_POLAROID_HEIGHT;
					    				pwy	=	Constants.PRINT_POLAROID_WIDTH;

					    				int	xtemp = pwxOffset;

					    				pwxOffset	=	pwyOffset;
					    				pwyOffset	=	xtemp;

					    				// Bolle and Dock printers move the window by 10 px: up for
					    				// landscape, right for portrait.
					    				if(Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE ||
					    						Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
					    					pwyOffset	-=	10;
					    				}
									} else {
										if(Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE ||
			    		    					Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
	    		    		    				pwxOffset	+=	10;
									    	}
									}

	    							// Paint everything outside the polaroid frame white
	    							for(int y=0;y<pwyOffset;y++) {
	    								for(int x=0;x<b.getWidth();x++) {
	    									b.setPixel(x, y, Color.WHITE);
	    								}
	    							}

	    							for(int y=pwyOffset + pwy;y<b.getHeight();y++) {
	    								for(int x=0;x<b.getWidth();x++) {
	    									b.setPixel(x, y, Color.WHITE);
	    								}
	    							}

	    							for(int x=0;x<pwxOffset;x++) {
	    								for(int y=0;y<b.getHeight();y++) {
	    									b.setPixel(x, y, Color.WHITE);
	    								}
	    							}

	    							for(int x=pwxOffset + pwx;x<b.getWidth();x++) {
	    								for(int y=0;y<b.getHeight();y++) {
	    									b.setPixel(x, y, Color.WHITE);
	    								}
	    							}

	    							// The masked bitmap replaces the same temp file, so only one
	    							// file is queued.
	    							FileOutputStream fos = new FileOutputStream(tempFile);
									b.compress(CompressFormat.JPEG, 90, fos);
									fos.close();
									b.recycle();
	    						}
	    					} else {
	    						// Without a border, the preparePrint1 output is queued as it is.
	    						Utils.preparePrint1(uri, tempFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT,
			    						Utils.getOrientation(uri), Constants.sharpenMethod);
	    					}

							// The job carries the file path, the copy count, the chosen device and
							// the polaroid mode value.
							PrintService.addPrintJob(tempFile.getAbsolutePath(), printDialog.getCopies(), device, printDialog.isPolaroidMode());
						} catch(Exception ex) {
							handler.sendEmptyMessage(2);
							return;
						}
						// Sent once the job is queued; a failure sends 2 instead. Either way the
						// progress overlay is hidden.
						handler.sendEmptyMessage(1);
					}
				}).start();
			}
		}
	};

	/**
	 * Sets up the title bar so that only the close and edit buttons act, both routed to onClick,
	 * and builds the print dialog around the handler. The photo itself is loaded later, in
	 * onResume.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_camera_preview);

		findViewById(R.id.textview_titlebar_text).setVisibility(View.GONE);
		findViewById(R.id.btn_titlebar_close).setOnClickListener(this);
		findViewById(R.id.btn_titlebar_apply).setVisibility(View.GONE);

		editButton = (ButtonWithText) findViewById(R.id.btn_titlebar_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);

		progressBar	=	(RelativeLayout) findViewById(R.id.progress_preview);
		printDialog = new PrintDialog(this, handler, true, true);

		try {
			// A missing extra makes Uri.parse(null) throw, and the activity then finishes.
			originalUri = Uri.parse(getIntent().getStringExtra(Constants.CAMERA_CAPTURE_FILE_URI));
			Log.d("test", "Orientation: " + Utils.getOrientation(originalUri.getPath()));
		} catch (Exception ex) {
			ex.printStackTrace();
			finish();
		}

		// Presets polaroid option 1 for SQ3 printers when the package name contains that prefix.
		if(getPackageName().contains("com.calravio.instant") && Constants.currentPrinterModel == Constants.PRINTER_TYPE_SQUARE3) {
			printDialog.updatePolaroidOption(1);
		}
	}

	/**
	 * Clears the five preview image views so they drop the bitmap while paused; onResume loads it
	 * again.
	 */
	protected void onPause() {
		printDialog.onPause();
		((ImageView) findViewById(R.id.camera_preview_page_imageview)).setImageDrawable(null);
		((ImageView) findViewById(R.id.camera_preview_page_imageview_fitinside_portrait)).setImageDrawable(null);
		((ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_portrait)).setImageDrawable(null);
		((ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_landscape)).setImageDrawable(null);
		((ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_square)).setImageDrawable(null);

		super.onPause();
	}

	/**
	 * Every resume reloads originalBitmap and redraws the preview, and message 0 from loadBitmap
	 * hides the overlay shown here.
	 */
	protected void onResume() {
		super.onResume();
		progressBar.setVisibility(View.VISIBLE);
		loadBitmap();
		printDialog.onResume();
	}

	/**
	 * Exceptions are only printed and message 0 is sent regardless, so setPreview always runs with
	 * whatever originalBitmap then holds.
	 */
	void loadBitmap() {
		new Thread(new Runnable() {

			public void run() {
				try {
					// With no URI, the bundled testimage.jpg is copied to the temp preview path
					// and that file is used from then on.
					if(originalUri	==	null) {
						InputStream is	=	getAssets().open("testimage.jpg");
						String resultFile	= Utils.getTempPreviewFilePath(CameraPreviewActivity.this);
						OutputStream os	=	new FileOutputStream(resultFile);
						Utils.copyFile(is, os);
						os.close();
						is.close();

						originalUri	=	Uri.fromFile(new File(resultFile));
					}

					originalBitmap = Utils.getSharedBitmap(CameraPreviewActivity.this, originalUri);
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Hides all five layouts, then shows exactly one of them: the normal preview, the fit-inside
	 * portrait preview, or the portrait, landscape or square border preview. The choice depends on
	 * the polaroid mode, on square printer mode and on the bitmap's shape.
	 */
	void setPreview() {
		final ImageView imageView = (ImageView) findViewById(R.id.camera_preview_page_imageview);
		final ImageView imageViewPolaroidPortrait	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_portrait);
		final ImageView imageViewPolaroidLandscape	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_landscape);
		final ImageView imageViewPolaroidSquare	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_polaroid_square);

		RelativeLayout layoutPolaroidPortrait	=	(RelativeLayout) findViewById(R.id.camera_preview_page_layout_polaroid_portrait);
		RelativeLayout layoutPolaroidLandscape	=	(RelativeLayout) findViewById(R.id.camera_preview_page_layout_polaroid_landscape);
		RelativeLayout layoutPolaroidSquare	=	(RelativeLayout) findViewById(R.id.camera_preview_page_layout_polaroid_square);

		final ImageView imageViewAreaPortrait	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_portrait);
		final ImageView imageViewAreaLandscape	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_landscape);
		final ImageView imageViewAreaSquare		=	(ImageView) findViewById(R.id.camera_preview_page_imageview_square);

		final ImageView imageViewFitInsidePortrait	=	(ImageView) findViewById(R.id.camera_preview_page_imageview_fitinside_portrait);

		final RelativeLayout	nonPolaroidLayout	=	(RelativeLayout) findViewById(R.id.camera_preview_page_layout_nonpolaroid);
		final RelativeLayout	fitInsidePortraitLayout	=	(RelativeLayout) findViewById(R.id.camera_preview_page_layout_fitinside_portrait);

		layoutPolaroidLandscape.setVisibility(View.GONE);
		layoutPolaroidPortrait.setVisibility(View.GONE);
		layoutPolaroidSquare.setVisibility(View.GONE);
		nonPolaroidLayout.setVisibility(View.GONE);
		fitInsidePortraitLayout.setVisibility(View.GONE);

		if (printDialog.isPolaroidMode() == 0) {
			nonPolaroidLayout.setVisibility(View.VISIBLE);

			// On non-square printers a bitmap whose width is less than its height gets the
			// portrait overlay; square and wide bitmaps get the landscape overlay.
			if(!ScrollViewFragment.squarePrinterMode) {
				if(originalBitmap.getWidth()	<	originalBitmap.getHeight()) {
					imageViewAreaPortrait.setVisibility(View.VISIBLE);
					imageViewAreaLandscape.setVisibility(View.GONE);
					imageViewAreaSquare.setVisibility(View.GONE);
				} else {
					imageViewAreaPortrait.setVisibility(View.GONE);
					imageViewAreaLandscape.setVisibility(View.VISIBLE);
					imageViewAreaSquare.setVisibility(View.GONE);
				}

				// Dock printers use one pair of overlays; all others use the 2inch pair.
				if(Common.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
					imageViewAreaLandscape.setImageResource(R.drawable.print_area_landscape);
					imageViewAreaPortrait.setImageResource(R.drawable.print_area_portrait);
				} else {
					imageViewAreaLandscape.setImageResource(R.drawable.print_area_landscape_2inch);
					imageViewAreaPortrait.setImageResource(R.drawable.print_area_portrait_2inch);
				}
			} else {
				imageViewAreaPortrait.setVisibility(View.GONE);
				imageViewAreaLandscape.setVisibility(View.GONE);
				imageViewAreaSquare.setVisibility(View.VISIBLE);
			}

			// Orientation here is read from the file path, separately from the bitmap dimensions
			// used above.
			final boolean isPortrait	=	ImageUtils.isPortraitImage(CameraPreviewActivity.this, originalUri.getPath());

			imageView.setScaleType(ScaleType.FIT_CENTER);

			// ratio becomes short side over long side, in (0,1]. Both 3000x4000 and 4000x3000 give
			// 0.75.
			float ratio	=	(float)originalBitmap.getWidth() / originalBitmap.getHeight();

			if(ratio > 1)
				ratio	=	1 / ratio;

			// r keeps the real aspect ratio for the resize listener even after square mode forces
			// ratio to 0.5.
			final float r	=	ratio;

			// Square printers always use the resized print area layout
			if(ScrollViewFragment.squarePrinterMode)
				ratio	=	0.5f;

			// A clearly oblong photo (below 0.85) uses the normal layout with resized overlays. A
			// near-square one, such as 1000x1100 giving about 0.909, switches to the fit-inside
			// layout.
			if (ratio < 0.85f) {
				ViewTreeObserver vto	=	imageView.getViewTreeObserver();
                // Waits for a layout pass so the measured sizes are real, then removes itself so
                // it runs once. A landscape photo keeps the frame width and sets height = width *
                // r, so 1000 at r 0.75 gives 750; a portrait photo keeps the height and scales the
                // width instead.
                vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
                		public void onGlobalLayout() {
                			try {
                	    		int newWidth = nonPolaroidLayout.getMeasuredWidth();
                	    		int newHeight = nonPolaroidLayout.getMeasuredHeight();

                	    		if(!isPortrait) {
                	    			newHeight	= (int) (newWidth * r);
                	    		}
                	    		else {
                	    			newWidth	= (int) (newHeight * r);
                	    		}

								// removeOnGlobalLayoutListener exists only from Jelly Bean on;
								// older releases need the earlier name.
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		                			imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                        } else {
		                			imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		                        }

								// All three overlays get the same computed size, whichever of them
								// is visible.
								RelativeLayout.LayoutParams lpPortrait	=	(RelativeLayout.LayoutParams) imageViewAreaPortrait.getLayoutParams();
								RelativeLayout.LayoutParams lpLandscape	=	(RelativeLayout.LayoutParams) imageViewAreaLandscape.getLayoutParams();
								RelativeLayout.LayoutParams lpSquare	=	(RelativeLayout.LayoutParams) imageViewAreaSquare.getLayoutParams();

								lpPortrait.width	=	newWidth;
								lpPortrait.height	=	newHeight;
								lpLandscape.width	=	newWidth;
								lpLandscape.height	=	newHeight;
								lpSquare.width		=	newWidth;
								lpSquare.height		=	newHeight;

								imageViewAreaPortrait.setLayoutParams(lpPortrait);
								imageViewAreaLandscape.setLayoutParams(lpLandscape);
								imageViewAreaSquare.setLayoutParams(lpSquare);
                			} catch(Exception ex) {
                			}
                        }
                    });

				imageView.setImageBitmap(originalBitmap);
			} else {
				nonPolaroidLayout.setVisibility(View.GONE);
				fitInsidePortraitLayout.setVisibility(View.VISIBLE);

				imageViewFitInsidePortrait.setImageBitmap(originalBitmap);
			}
		} else {
			findViewById(R.id.camera_preview_page_layout_nonpolaroid).setVisibility(View.GONE);

			// ratiox and ratioy give how many times larger the page is than the border window on
			// each axis.
			int printWidth = Constants.PRINT_WIDTH;
    		int printHeight = Constants.PRINT_HEIGHT;

    		int pw	=	Constants.PRINT_POLAROID_WIDTH;
    		int ph	=	Constants.PRINT_POLAROID_HEIGHT;

    		if(ScrollViewFragment.squarePrinterMode) {
				float ratio = (float) printHeight / printWidth;
    			float ratiox = (float) printWidth / pw;
    			float ratioy = (float) printHeight / ph;

    			Log.d("test", "Polaroid width and height: " + ratiox + ", " + ratioy + ": " + printWidth + ", " + printHeight + ", " + pw + ", " + ph);

    			imageViewPolaroidSquare.setImageBitmap(originalBitmap);

    			layoutPolaroidLandscape.setVisibility(View.GONE);
    			layoutPolaroidPortrait.setVisibility(View.GONE);
    			layoutPolaroidSquare.setVisibility(View.VISIBLE);

    			RelativeLayout.LayoutParams lp1	=	(RelativeLayout.LayoutParams) imageViewPolaroidSquare.getLayoutParams();
    			RelativeLayout.LayoutParams lp2	=	(RelativeLayout.LayoutParams) layoutPolaroidSquare.getLayoutParams();

    			// The frame height is its layout width times the page's height/width ratio; for a
    			// square page it equals the width.
    			lp2.height	=	(int) (lp2.width * ratio);

    			float dpWidth	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
    					getResources().getDisplayMetrics());
    			float dpHeight	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
    					getResources().getDisplayMetrics());

    			// The margins assume a 200 by 200 dp frame converted to pixels. With ratiox 1.25,
    			// 200 / 1.25 = 160, which leaves a margin of 20 on each side.
    			int		newMarginX	=	(int) (dpWidth - dpWidth / ratiox) / 2;
    			int		newMarginY	=	(int) (dpHeight - dpHeight / ratioy) / 2;

    			lp1.setMargins(newMarginX, newMarginY, newMarginX, newMarginY);
			} else {
				float ratio = (float) printHeight / printWidth;
	    			float ratiox = (float) printWidth / pw;
	    			float ratioy = (float) printHeight / ph;

	    			Log.d("test", "Polaroid width and height: " + ratiox + ", " + ratioy + ": " + printWidth + ", " + printHeight + ", " + pw + ", " + ph);

	    			layoutPolaroidSquare.setVisibility(View.GONE);

	    			if(originalBitmap.getWidth() <= originalBitmap.getHeight()) {
	    				imageViewPolaroidPortrait.setImageBitmap(originalBitmap);

	    				layoutPolaroidLandscape.setVisibility(View.GONE);
	    				layoutPolaroidPortrait.setVisibility(View.VISIBLE);

	    				RelativeLayout.LayoutParams lp1	=	(RelativeLayout.LayoutParams) imageViewPolaroidPortrait.getLayoutParams();
	    				RelativeLayout.LayoutParams lp2	=	(RelativeLayout.LayoutParams) layoutPolaroidPortrait.getLayoutParams();

	    				lp2.height	=	(int) (lp2.width * ratio);

	    				float dpWidth	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
	    					getResources().getDisplayMetrics());
	    				// The portrait frame is taken as 200 by 320 dp for the margin math.
	    				float dpHeight	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
	    					getResources().getDisplayMetrics());

	    				int		newMarginX	=	(int) (dpWidth - dpWidth / ratiox) / 2;
	    				int		newMarginY	=	(int) (dpHeight - dpHeight / ratioy) / 2;
	    				lp1.setMargins(newMarginX, newMarginY, newMarginX, newMarginY);
	    			} else {
	    				imageViewPolaroidLandscape.setImageBitmap(originalBitmap);
	    				layoutPolaroidLandscape.setVisibility(View.VISIBLE);
	    				layoutPolaroidPortrait.setVisibility(View.GONE);

	    				RelativeLayout.LayoutParams lp1	=	(RelativeLayout.LayoutParams) imageViewPolaroidLandscape.getLayoutParams();
	    				RelativeLayout.LayoutParams lp2	=	(RelativeLayout.LayoutParams) layoutPolaroidLandscape.getLayoutParams();

	        				Log.d("test", "::::" + lp2.width + "," + lp2.height + ", " + ratio);

	        				// The landscape frame is 320 by 200 dp, and because the page is
	        				// turned, ratioy sets the horizontal margins and ratiox the vertical
	        				// ones.
	        				float dpWidth	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320,
	    					getResources().getDisplayMetrics());
	    				float dpHeight	=	TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200,
	    					getResources().getDisplayMetrics());

	    				int		newMarginX	=	(int) (dpWidth - dpWidth / ratioy) / 2;
	    				int		newMarginY	=	(int) (dpHeight - dpHeight / ratiox) / 2;
	    				Log.d("test", "::::" + dpWidth + "," + dpHeight + ", " + newMarginX + ", " + newMarginY);

	    				lp1.setMargins(newMarginX, newMarginY, newMarginX, newMarginY);
	    			}
			}
		}
	}

	/**
	 * The close button finishes the activity. The edit button opens PreviewActivity with the
	 * photo's file path under the same extra key this activity reads, then slides the new screen
	 * in.
	 */
	public void onClick(View view) {
		if(view.getId() == R.id.btn_titlebar_close) {
			finish();
		} else if(view == editButton) {
			Intent previewIntent	=	new Intent();
			previewIntent.setClass(this, PreviewActivity.class);
			previewIntent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, originalUri.getPath());
			startActivity(previewIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}

	/**
	 * Posts -1 rather than printing directly, so the print branch starts from the main thread's
	 * handler.
	 */
	@Override
	public void printButtonPressedEvent() {
		handler.sendEmptyMessage(-1);
	}
}
