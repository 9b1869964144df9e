/*
 * Shows the photos of one gallery folder or one day in a bucket fragment. The intent extras choose
 * which set is shown, and tapping a photo either returns its URI to the caller or opens it for
 * viewing. Outside return mode, the activity builds a print dialog in multi-select mode, and
 * messages to the handler drive printing. A print request gathers the selected items and waits for
 * the user's answers to low-resolution warnings. A background thread then writes each image as a
 * JPEG in the cache directory and queues it for the first device in the dialog's list. These steps
 * share the selection list, selectedCount, imagesToPrint, resolutionAlertCounter and device, and a
 * closing message hides progress and opens the print-status screen.
 */
package com.calravio.pickit.gallery;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.net.wifi.p2p.WifiP2pDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelratia.gallery.BucketViewFragment;
import com.pelratia.gallery.GalleryFragmentInterface;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.GalleryImagesLoader;
import com.nhaarman.supertooltips.ToolTipRelativeLayout;
import com.nhaarman.supertooltips.ToolTipView;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Receives item click and selection callbacks from the bucket fragment, and acts as click and
 * touch listener for its own title-bar, tooltip and print-window views.
 */
public class GalleryBucketActivity extends PickitActivity implements GalleryFragmentInterface, View.OnClickListener, View.OnTouchListener {
	/**
	 * Keys for the intent extras; onItemClick passes these same keys on to the scroll screen so it
	 * can load the same set of photos.
	 */
	public static final String TYPE_NAME = "load_type";
	public static final String PARAMETER_NAME = "load_parameter";
	public static final String ID_NAME = "image_id";
	public final static String BUCKET_NAME = "bucket_name";
	/**
	 * A missing type extra defaults to LOAD_FOLDER; any value other than LOAD_FOLDER, including an
	 * unknown one, loads by day.
	 */
	public final static int LOAD_FOLDER = 1, LOAD_DAY = 2;
	/**
	 * Handler codes: the print thread sends MESSAGE_PRINT when it ends, and sends
	 * MESSAGE_PRINT_FAILED first if preparing or queuing an image threw.
	 */
	static final int MESSAGE_PRINT = 5;
	static final int MESSAGE_PRINT_FAILED = 6;
	/**
	 * When true, a tap returns the image's URI instead of opening it, and no print dialog is
	 * created, so printDialog stays null.
	 */
	public boolean returnResult = false;

	BucketViewFragment fragment = null;
	ButtonWithText applyButton,closeButton,printButton;
	Button buttonCancel, buttonPrint;
	List<GalleryItem> images;
	String parameter, titleText;
	int type;
	boolean multiSelect = false;
	/**
	 * Recomputed on every selection change by counting items whose selected flag is set; a print
	 * request does nothing while it is zero.
	 */
	int selectedCount;

	ToolTipView myToolTipView;
	ToolTipRelativeLayout toolTipRelativeLayout;
	List<Object> p2pList;
	PrintDialog printDialog;
	TextView printerName;
	TextView textCopiesNum;
	TextView textSelectedPrinter;
	Animation slideDown;
	Animation slideUp;
	View viewPrintWindow;

	/**
	 * Static, so the multi-select hint toast appears once while the class stays loaded, not once
	 * per activity instance.
	 */
	static boolean multiSelectHintShown=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery_bucket);

		closeButton = (ButtonWithText) findViewById(R.id.btn_titlebar_close);
		closeButton.setOnClickListener(this);
		
		buttonCancel = (Button) findViewById(R.id.button_print_preview_cancel);
		buttonCancel.setOnClickListener(this);

		progressBar = (RelativeLayout) findViewById(R.id.progress_preview);

		fragment = (BucketViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bucket_view);

		returnResult = getIntent().getBooleanExtra(Constants.RETURN_IMAGE_SELECTION_RESULT, false);
		if (returnResult) {
			applyButton = (ButtonWithText) findViewById(R.id.btn_titlebar_apply);
			applyButton.setVisibility(View.GONE);
			
			findViewById(R.id.layout_titlebar_printextra).setVisibility(View.GONE);
		}

		// The load parameter falls back to an empty string, so startFor never receives null.
		type = getIntent().getIntExtra(TYPE_NAME, LOAD_FOLDER);
		parameter = getIntent().getStringExtra(PARAMETER_NAME);
		if (parameter == null)
			parameter = "";

		if (type == LOAD_FOLDER) {
			fragment.startFor(GalleryImagesLoader.LOAD_IMAGES_IN_FOLDER_BY_RECENT_FIRST, parameter);
		} else
			fragment.startFor(GalleryImagesLoader.LOAD_IMAGES_IN_DAY_BY_RECENT_FIRST, parameter);

		titleText = getIntent().getStringExtra(BUCKET_NAME);
		if (titleText == null)
			titleText = "";

		((TextView) findViewById(R.id.textview_titlebar_text)).setText(titleText);

		// The dialog gets this activity's handler, and printButtonPressedEvent sends it -1 when
		// the dialog's print button is enabled.
		if (!returnResult) {
			printDialog = new PrintDialog(this, handler, true, false);
			printDialog.setMultiSelectMode(true);
		}
		
		// When the package name contains a fixed fragment and the printer model matches the
		// constant, the dialog's border option is set to 1; the catch lets onCreate continue if
		// this throws.
		if(this.getPackageName().contains("com.calravio.instant") && Constants.currentPrinterModel == Constants.PRINTER_TYPE_SQUARE3 ){
			try{
				printDialog.updatePolaroidOption(1);
			}catch(Exception e){
				
			}
		}
		
		try{
			if(multiSelectHintShown==false){
				Toast.makeText(this, R.string.multiselectiontip, Toast.LENGTH_SHORT).show();
				// The flag is set only after show returns, so if showing the toast throws, the
				// hint is tried again next time.
				multiSelectHintShown=true;
			}
		}catch(Exception e ){
			
		}
	}

	@Override
	public void onFolderClick(GalleryItem bucket) {

	}

	@Override
	public void onDayClick(GalleryItem bucket) {

	}

	@Override
	public void onItemClick(final GalleryItem item) {
		// The media id is turned into a URI string, which is used both as the result extra and as
		// the preview input.
		String uri = Utils.getUriFromImageID(this, item.id);
		Log.d("test", "Item selected:"+item.id+", URI:"+uri);
		// Return mode puts the URI under CAMERA_CAPTURE_FILE_URI, sets RESULT_OK and closes this
		// screen.
		if (returnResult) {
			Intent intent = new Intent();
			intent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, uri);
			setResult(RESULT_OK, intent);
			finish();
		} else {
		// If the app_name resource equals a fixed value, ignoring case, only this image opens in
		// the preview screen. Otherwise the scroll screen receives the id, type, parameter and
		// title so it can page through the same folder or day starting at this item.
		if(getResources().getString(R.string.app_name).equalsIgnoreCase("Samsung")){
			Intent intent = new Intent();
			intent.setClass(this, PreviewActivity.class);
			intent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, uri);
			startActivity(intent);
		} else {
			Intent intent = new Intent();
			intent.setClass(this, GalleryScrollActivity.class);
			intent.putExtra(ID_NAME, item.id);
			intent.putExtra(TYPE_NAME, type);
			intent.putExtra(PARAMETER_NAME, parameter);
			intent.putExtra(BUCKET_NAME, titleText);
			startActivity(intent);
		}
		}
	}
	

	@Override
	public void onItemsLoaded() {
	}

	@Override
	public void onItemSelectionChanged(List<GalleryItem> images) {
		// The list reference is kept because a print request later walks it to find the selected
		// items. For example, with 10 items of which 3 are selected, the title becomes "3 "
		// followed by the photos_selected text.
		this.images = images;
		selectedCount = 0;
		for (GalleryItem item : images) {
			if (item.selected)
				selectedCount++;
		}

		String text = getString(R.string.photos_selected);
		if (text == null)
			text = "";
		((TextView) findViewById(R.id.textview_titlebar_text)).setText(selectedCount + " " + text);
	}

	/**
	 * Applies the multiSelect field to the fragment. Entering multi-select shows a "0" count in
	 * the title; leaving it restores the bucket name read again from the intent.
	 */
	void setMultiSelect() {
		fragment.setMultiSelect(multiSelect);

		String text = getIntent().getStringExtra(BUCKET_NAME);
		if (text == null)
			text = "";

		if (multiSelect) {
			applyButton.setVisibility(View.GONE);
			printButton.setVisibility(View.VISIBLE);

			text = getString(R.string.photos_selected);

			if (text == null)
				text = "";
			((TextView) findViewById(R.id.textview_titlebar_text)).setText("0 " + text);
		} else {
			applyButton.setVisibility(View.VISIBLE);
			printButton.setVisibility(View.GONE);
			((TextView) findViewById(R.id.textview_titlebar_text)).setText(text);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(final View view) {
		// Clicks on the tooltip or the selected-printer label act on printerFound; all other views
		// fall through to the close-button check below.
		if (view == myToolTipView || view == textSelectedPrinter) {
			if (printerFound == PRINTER_FIND_STATUS_MULTIPLEFOUND && p2pList != null) {

				// Names are added in p2pList order, so the index the dialog reports maps straight
				// to the device passed to startConnection.
				final List<String> addresses = new ArrayList<String>();
				for (Object device : p2pList) {
					addresses.add(((WifiP2pDevice) device).deviceName);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				CharSequence[] cs = addresses.toArray(new CharSequence[addresses.size()]);
				builder.setTitle(R.string.select_printer);
				builder.setItems(cs, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						P2PService.startConnection(p2pList.get(item));
						// Resetting to unknown means later clicks do nothing until printerFound is
						// set to a found state again.
						printerFound = PRINTER_FIND_STATUS_UNKNOWN;
					}
				});

				alert = builder.create();
				alert.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						// Dropping the reference on dismiss means alert is non-null only while the
						// chooser is showing.
						alert = null;
					}
				});
				alert.show();

				Toast.makeText(this, R.string.printer_mac_address_hint, Toast.LENGTH_LONG).show();

				// The tooltip is removed and its reference cleared, so onTouch stops treating
				// touches as tooltip dismissals.
				if (myToolTipView != null)
					myToolTipView.remove();
				myToolTipView = null;
			} else if (printerFound == PRINTER_FIND_STATUS_NOTFOUND) {
				// With no printer found, the system Wi-Fi network picker is opened through its
				// intent action string.
				Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
				startActivity(intent);
			}
		}
		
		if(view.getId()==R.id.btn_titlebar_close){
			// While the dialog is in multi-select mode, close restores the title and turns the
			// fragment's multi-select off but keeps the screen open; otherwise it finishes.
			if(printDialog!=null && printDialog.inMultiSelectMode()){
				((TextView) findViewById(R.id.textview_titlebar_text)).setText(titleText);
				printDialog.setMultiSelectMode(true);
				fragment.setMultiSelect(false);
			}else{
				finish();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on the print window itself, and the touch that dismisses a tooltip, are
		// consumed. Other touches are consumed only when they hide the visible print window.
		boolean consumed = true;
		if (v == viewPrintWindow) {
			// nothing
		} else if (myToolTipView != null) {
			myToolTipView.remove();
			myToolTipView = null;
		} else {
			if (viewPrintWindow.getVisibility() != View.INVISIBLE) {
				// For example, with the window top at 400 and height 300, y = 350 hides the window
				// and consumes the touch, while y = 500 returns false.
				int y = (int) event.getY();

				// a touch outside the print window hides it
				if (y < viewPrintWindow.getTop() || y > viewPrintWindow.getTop() + viewPrintWindow.getHeight()) {
					viewPrintWindow.startAnimation(slideUp);
					viewPrintWindow.setVisibility(View.INVISIBLE);
					return consumed;
				}
			}
			consumed = false;
		}

		return consumed;
	}

	@Override
	protected void onPause() {
		// The dialog is paused before the activity's own pause and resumed after its resume, and
		// only when a dialog exists.
		if(printDialog!=null){
			printDialog.onPause();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(printDialog!=null)
			printDialog.onResume();
	}

	static final int PRINTER_FIND_STATUS_UNKNOWN = 0;
	static final int PRINTER_FIND_STATUS_NOTFOUND = 1;
	static final int PRINTER_FIND_STATUS_FOUND = 2;
	static final int PRINTER_FIND_STATUS_MULTIPLEFOUND = 3;
	AlertDialog alert;
	RelativeLayout progressBar = null;
	int printerFound = PRINTER_FIND_STATUS_UNKNOWN;
	int searchRetries = 0;
	
	/**
	 * Created in a field initializer while the activity is built on the main thread, so every
	 * message here runs on the UI thread and may touch views, including those posted by the print
	 * thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			// -1 is a print request, -4 returns to multi-select and shows the current count,
			// MESSAGE_PRINT_FAILED tells that a photo could not be made ready, and MESSAGE_PRINT
			// reports that queuing has finished.
			if (msg.what == -1) {
				// With no selection, the request is ignored and the print button is not paused.
				if (selectedCount > 0) {
					try {
						printDialog.setPausePrintButtonTemporarily(true);
						// The first device in the dialog's list is the target. If the list is
						// empty, get(0) throws before the progress bar is shown, and the catch
						// below ends the request with nothing queued and the button free again.
						device = printDialog.wifiDeviceList.get(0);
						progressBar.setVisibility(View.VISIBLE);
						Constants.setPrinterType(device.deviceType);
						
						// The counter tracks warnings still awaiting an answer, and the list is
						// cleared so a repeated request does not print earlier images again.
						resolutionAlertCounter=0;
						imagesToPrint.clear();
						for (GalleryItem i : images) {
							if (i.selected) {
								// When a warning applies, the call returns true and the answer
								// arrives later through this callback. A what of 0 adds the item
								// and any other value drops it, but both lower the counter. Items
								// approved this way are appended after the ones that needed no
								// warning.
								if (Utils.showLowResolutionWarningIfApplicableWithCancel(GalleryBucketActivity.this, Uri.parse(Utils.getUriFromImageID(GalleryBucketActivity.this, i.id)),new Handler(){
									public void handleMessage(Message msg) {
										if (msg.what == 0) {
											imagesToPrint.add(i);
										
										}
										
										resolutionAlertCounter--;
										
									}
								})) {
									resolutionAlertCounter++;
									continue; // low res image, the user is asked
												// whether to print it
								}
								imagesToPrint.add(i);
							}
						}
						
						// The waiter thread polls every millisecond until all warnings are
						// answered, then calls doPrint, which starts another thread for the image
						// work.
						new Thread(new Runnable() {
							@Override
							public void run() {
								while (resolutionAlertCounter > 0) {
									try {
										Thread.sleep(1);
									} catch (Exception e) {
									}
								}
								doPrint();
							}
						}).start();
						

					} catch (Exception e) {
						e.printStackTrace();
						printDialog.setPausePrintButtonTemporarily(false);
						progressBar.setVisibility(View.GONE);
					}
				}
			}
			else if (msg.what == -4) {
				// Shows the last counted selection in the title and turns the fragment back to
				// multi-select.
				String text = GalleryBucketActivity.this.getString(R.string.photos_selected);

				if (text == null)
					text = "";
				((TextView) findViewById(R.id.textview_titlebar_text)).setText(selectedCount + " " + text);
				fragment.setMultiSelect(true);
			}else if(msg.what == MESSAGE_PRINT){
				// Releases the print button paused by the request, hides progress and opens the
				// print-status screen.
				printDialog.setPausePrintButtonTemporarily(false);
				progressBar.setVisibility(View.GONE);
				
				Intent intent = new Intent();
				intent.setClass(GalleryBucketActivity.this, PrintStatus.class);
				startActivity(intent);
				
			}else if(msg.what == MESSAGE_PRINT_FAILED){
				// Only a toast; the MESSAGE_PRINT that follows still closes the request.
				Toast.makeText(GalleryBucketActivity.this, R.string.print_failed, Toast.LENGTH_LONG).show();
			}
		}
	};

	/**
	 * Prepares every image in imagesToPrint on a background thread and queues each one with
	 * PrintService, then always posts MESSAGE_PRINT to the handler.
	 */
	void doPrint() {
		try {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						// do the printing job in background
						for (GalleryItem i : imagesToPrint) {
							// Each image gets its own temp file in the cache directory, and that
							// path is what gets queued.
							File outputDir = getCacheDir();
							File tempFile = File.createTempFile("print", ".jpg", outputDir);
							String uri = Utils.getUriFromImageID(GalleryBucketActivity.this, i.id);
							
							// A non-zero border mode builds a bordered print; useOldBorderMode
							// chooses between composing on a canvas and whitening pixels of an
							// already prepared print.
							if (printDialog.isPolaroidMode() != 0) {
								if (Constants.useOldBorderMode) {
									
									// Old mode scales the photo to the window size, then draws it
									// onto a white canvas as large as the print area.
									int polaroidWidth = Constants.PRINT_POLAROID_WIDTH;
									int polaroidHeight = Constants.PRINT_POLAROID_HEIGHT;
									int marginLeft = Constants.PRINT_POLAROID_LEFT;
									int marginTop = Constants.PRINT_POLAROID_TOP;
									int printWidth = Constants.PRINT_WIDTH;
									int printHeight = Constants.PRINT_HEIGHT;
									boolean portrait = true;
									// Width and height, and the window and margin values, swap for
									// a landscape image. This happens only when the print area is
									// not square.
									if (!ImageUtils.isPortraitImage(GalleryBucketActivity.this.getApplicationContext(), uri) && Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT) {
										polaroidWidth = Constants.PRINT_POLAROID_HEIGHT;
										polaroidHeight = Constants.PRINT_POLAROID_WIDTH;
										marginLeft = Constants.PRINT_POLAROID_TOP;
										marginTop = Constants.PRINT_POLAROID_LEFT;
										printWidth = Constants.PRINT_HEIGHT;
										printHeight = Constants.PRINT_WIDTH;
										portrait = false;
									}

									// create the image with correct orientation
									// with correct size (for print)
									Bitmap bt = LargeImageOpener.getScaledAndRotatedBitmap(GalleryBucketActivity.this.getApplicationContext(), Uri.parse(uri), polaroidWidth, polaroidHeight, false);
									// create the final image

									Log.d("test","Preparing polaroid print 1: " +
											""+printWidth+", "+printHeight+", "+marginLeft+", "+marginTop+", "+bt.getWidth()+", "+bt.getHeight()
											+": "+polaroidWidth+","+polaroidHeight);
									// The canvas covers the whole print area and is filled white,
									// so everything outside the window stays as border.
									Bitmap image = Bitmap.createBitmap(printWidth, printHeight, Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(image);
									canvas.drawColor(Color.WHITE);

									Rect rect = new Rect(marginLeft, marginTop, marginLeft + polaroidWidth, marginTop + polaroidHeight);
									if (portrait && Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
										// On Dock printers, portrait windows are mirrored to the
										// opposite corner. For example, with printWidth 600,
										// polaroidWidth 500 and marginLeft 20, the horizontal span is
										// 80 to 580.
										rect = new Rect(printWidth - polaroidWidth - marginLeft, printHeight - polaroidHeight - marginTop, printWidth - marginLeft, printHeight - marginTop);
									}

									// Clipping limits both draws below to the window rectangle.
									canvas.clipRect(rect);
									// Takes a window-sized crop from the centre of the scaled
									// bitmap. For example, a 700-wide bitmap with polaroidWidth 500
									// gives a span of 100 to 600.
									Rect srcRect = new Rect((bt.getWidth() - polaroidWidth) / 2, (bt.getHeight() - polaroidHeight) / 2, ((bt.getWidth() - polaroidWidth) / 2) + polaroidWidth, ((bt.getHeight() - polaroidHeight) / 2)
											+ polaroidHeight);
									canvas.drawBitmap(bt, marginLeft, marginTop, new Paint());// drawing
																					// picture
									Log.d("test",":::: "+rect+" : "+srcRect);
										canvas.drawBitmap(bt, srcRect, rect, new Paint());
									FileOutputStream fos = new FileOutputStream(tempFile);
									image.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
									image.recycle();
								} else {
									Log.d("test", "Preparing print with: "+Constants.PRINT_WIDTH+"x"+Constants.PRINT_HEIGHT);
									// New mode first writes the full-size print into the temp
									// file, then decodes it again to paint the border.
									Utils.preparePrint1(uri, tempFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Utils.getOrientation(uri), Constants.sharpenMethod);

									// create border version of this image
									BitmapFactory.Options opt = new BitmapFactory.Options();
									// Without a mutable bitmap, the setPixel calls below would
									// fail.
									opt.inMutable = true;
									Bitmap bitmap = BitmapFactory.decodeFile(tempFile.getAbsolutePath(), opt);

									int polaroidWidth = Constants.PRINT_POLAROID_WIDTH;
									int polaroidHeight = Constants.PRINT_POLAROID_HEIGHT;
									int marginLeft = Constants.PRINT_POLAROID_LEFT;
									int marginTop = Constants.PRINT_POLAROID_TOP;

									if (!ImageUtils.isPortraitImage(GalleryBucketActivity.this.getApplicationContext(), uri) && Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT) {
										polaroidWidth = Constants.PRINT_POLAROID_HEIGHT;
										polaroidHeight = Constants.PRINT_POLAROID_WIDTH;
										marginLeft = Constants.PRINT_POLAROID_TOP;
										marginTop = Constants.PRINT_POLAROID_LEFT;
										// Bolle and Dock printers shift the window by 10 px: up for
										// landscape images, right for portrait.
										if (Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE || Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
											marginTop -= 10;
										}
									} else if (Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE || Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK) {
										marginLeft += 10;
									}

									// fill top empty with white
									for (int y = 0; y < marginTop; y++) {
										for (int x = 0; x < bitmap.getWidth(); x++) {
											bitmap.setPixel(x, y, Color.WHITE);
										}
									}

									// fill bottom empty with white
									for (int y = marginTop + polaroidHeight; y < bitmap.getHeight(); y++) {
										for (int x = 0; x < bitmap.getWidth(); x++) {
											bitmap.setPixel(x, y, Color.WHITE);
										}
									}

									// fill left empty with white
									for (int x = 0; x < marginLeft; x++) {
										for (int y = 0; y < bitmap.getHeight(); y++) {
											bitmap.setPixel(x, y, Color.WHITE);
										}
									}

									// fill right empty with white
									for (int x = marginLeft + polaroidWidth; x < bitmap.getWidth(); x++) {
										for (int y = 0; y < bitmap.getHeight(); y++) {
											bitmap.setPixel(x, y, Color.WHITE);
										}
									}

									// The bordered bitmap overwrites the same temp file written by
									// preparePrint1.
									FileOutputStream fos = new FileOutputStream(tempFile);
									bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
									fos.close();
									bitmap.recycle();
								}
							} else {
								Log.d("test", "Preparing print with: "+Constants.PRINT_WIDTH+"x"+Constants.PRINT_HEIGHT);
								// Without border mode, the file holds only the prepared print, at
								// the full print size.
								Utils.preparePrint1(uri, tempFile.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Utils.getOrientation(uri), Constants.sharpenMethod);
							}

							// Each job asks for one copy on the device picked at request time and
							// carries the current border mode value.
							PrintService.addPrintJob(tempFile.getAbsolutePath(), 1, device, printDialog.isPolaroidMode());
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(MESSAGE_PRINT_FAILED);
					}
					
					// Sent even after an exception, so the progress bar is always hidden and the
					// jobs queued before it are shown. A failure on one image skips all images
					// after it.
					handler.sendEmptyMessage(MESSAGE_PRINT);
				}
			}).start();
		} catch (Exception e) {
		}
	}

	/**
	 * Increased and decreased only from main-thread code but read by the waiter thread; volatile
	 * makes each write visible to its poll.
	 */
	volatile int resolutionAlertCounter=0;
	/**
	 * Set by the print request from the dialog's device list, and read by the print thread for
	 * every job.
	 */
	P2PService.PrinterDevice device = null;
	/**
	 * Rebuilt on each request. It is filled on the main thread and read by the print thread only
	 * after all warnings are answered.
	 */
	List<GalleryItem> imagesToPrint = new ArrayList<GalleryItem>();

	public void onVideostart(GalleryItem bucket) {
		
	}

	/**
	 * Sends the -1 print request only while the dialog reports its print button enabled, which
	 * stays false while a request is paused.
	 */
	public void printButtonPressedEvent() {
		if(printDialog.printButtonEnabled()){
			handler.sendEmptyMessage(-1);
		}
	}

}
