/*
 * Shows a scrollable gallery of photos from a folder, a day or the recent set, and prints the
 * photo on screen on a Wi-Fi printer. onCreate reads the load type, parameter and image id from
 * the intent, starts the fragment with them and builds a PrintDialog that holds the activity's
 * handler. A print runs as a chain of handler messages: -1 may show a low-resolution warning,
 * whose reply comes back through alertHandler; MESSAGE_START_PRINT renders a temporary JPEG on a
 * worker thread and queues it with PrintService; the thread then posts MESSAGE_PRINT or
 * MESSAGE_PRINT_FAILED back to the main thread. Rendering reads shared static Constants (printer
 * model, paper size, frame rectangle), and the dialog's polaroid mode picks framed, square or
 * plain output.
 */
package com.calravio.pickit.gallery;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.CompoundButtonCompat;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pelratia.gallery.GalleryFragmentInterface;
import com.pelratia.gallery.ScrollViewFragment;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.GalleryImagesLoader;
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
import java.util.List;

public class GalleryScrollActivity extends PickitActivity implements GalleryFragmentInterface, View.OnClickListener{

	/**
	 * Intent extra keys read in onCreate; TYPE_NAME takes one of the LOAD_ values below.
	 */
	public static final String PARAMETER_NAME = "load_parameter";
	public static final String TYPE_NAME = "load_type";
	public static final String ID_NAME = "image_id";
	public static final String BUCKET_NAME = "bucket_name";
	/**
	 * Load types for TYPE_NAME; any value other than LOAD_FOLDER or LOAD_DAY loads the recent set.
	 */
	public static final int LOAD_FOLDER = 1;
	public static final int LOAD_DAY = 2;
	public static final int LOAD_RECENT = 3;
	/**
	 * Handler codes; they are positive so they never clash with the -1, -2 and -3 codes.
	 */
	static final int MESSAGE_START_PRINT = 4;
	static final int MESSAGE_PRINT=5;
	static final int MESSAGE_PRINT_FAILED=6;
	ButtonWithText closeButton, applyButton, editButton;
	CheckBox fitImageCheckbox = null;
	RelativeLayout progressBar = null;
	
	PrintDialog printDialog;
	public boolean returnResult = false;
	
	List<GalleryItem> images;
	ScrollViewFragment fragment = null;
	
	/**
	 * Static, so the edit hint shows once per process and not again when the activity is
	 * recreated.
	 */
	static boolean editHintShown = false;
	
	/**
	 * Gets the reply to the low-resolution warning: what 0 goes on to MESSAGE_START_PRINT, and any
	 * other value is ignored, which drops the print.
	 */
	Handler alertHandler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == 0){
				handler.sendEmptyMessage(MESSAGE_START_PRINT);
			}
		}
	};
	
	/**
	 * Message codes: -1 requests a print, MESSAGE_START_PRINT renders and queues it, -2 and -3
	 * turn the frame overlay on and off, MESSAGE_PRINT ends the progress and opens
	 * PrintStatus, and MESSAGE_PRINT_FAILED ends it with a notice.
	 */
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			if(msg.what == -1){	
				// The resolution check runs only in plain mode (0). When the helper returns false
				// the print starts at once; when it returns true, the print continues only through
				// alertHandler.
				if(printDialog.isPolaroidMode() == 0){
					if(!Utils.showLowResolutionWarningIfApplicableWithCancel(GalleryScrollActivity.this, Uri.parse(Utils.getUriFromImageID(GalleryScrollActivity.this, fragment.getCurrentItem().id)), alertHandler)){
						handler.sendEmptyMessage(MESSAGE_START_PRINT);
					}
				}else{
					handler.sendEmptyMessage(MESSAGE_START_PRINT);
				}
			}else if(msg.what == MESSAGE_START_PRINT){
				try{
					// Uses the first device in the dialog's Wi-Fi list. An empty list throws
					// before the progress bar is shown, and the outer catch only logs it, so
					// nothing prints.
					P2PService.PrinterDevice pd  = printDialog.wifiDeviceList.get(0);
					progressBar.setVisibility(View.VISIBLE);
					// Set on the main thread before the worker starts, because the rendering code
					// reads the printer settings from Constants.
					Constants.setPrinterType(pd.deviceType);
					(new Thread(new Runnable() {
						@Override
						public void run() {
							try{
								GalleryItem item = fragment.getCurrentItem();
								File cacheDir=getCacheDir();
								// createTempFile gives every print a unique file in the cache
								// directory; its path is what gets queued.
								File f = File.createTempFile("print", ".jpg", cacheDir);
								String imageUri = Utils.getUriFromImageID(GalleryScrollActivity.this, item.id);
								if(printDialog.isPolaroidMode() != 0){
									// Old border mode builds the page from a blank white canvas;
									// the other branch renders the full page and then whitens
									// everything outside the frame.
									if(Constants.useOldBorderMode){
										int width = Constants.PRINT_POLAROID_WIDTH;
										int height = Constants.PRINT_POLAROID_HEIGHT;
										int x1 = Constants.PRINT_POLAROID_LEFT;
										int y1 = Constants.PRINT_POLAROID_TOP;
										int px = Constants.PRINT_WIDTH;
										int py = Constants.PRINT_HEIGHT;
										boolean isPortrait = true;
										// A landscape image on non-square paper swaps the frame's
										// width and height, its left and top, and the page size.
										// For example, a 640x1024 page becomes 1024x640.
										if(!ImageUtils.isPortraitImage(getApplicationContext(), imageUri) && Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT){
											width = Constants.PRINT_POLAROID_HEIGHT;
											height = Constants.PRINT_POLAROID_WIDTH;
											x1 = Constants.PRINT_POLAROID_TOP;
											y1 = Constants.PRINT_POLAROID_LEFT;
											isPortrait = false;
											int temp = px;
											px = py;
											py = temp;
										}

										// Scaled to the frame size; src below then centres a width
										// by height window in the result. For example, a bitmap
										// 100 wide with width 80 gives src left 10 and right 90.
										Bitmap bmp_resized = LargeImageOpener.getScaledAndRotatedBitmap(getApplicationContext(), Uri.parse(imageUri), width, height, false);

										Log.d("test", "Preparing polaroid print 1: "+px+", "+py+", "+x1+", "+y1+", "+bmp_resized.getWidth()+", "+bmp_resized.getHeight()+": "+width+","+height);
										Bitmap temp = Bitmap.createBitmap(px, py, Bitmap.Config.ARGB_8888);
										Canvas c = new Canvas(temp);
										c.drawColor(Color.WHITE);
										Rect r = new Rect(x1, y1, x1+width, y1+height);
										// For Dock printers in portrait, the frame is mirrored into the
										// opposite corner. For example, px 100, width 80 and x1 5
										// give left 15 and right 95.
										if(isPortrait && Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK){
											r = new Rect(px-width-x1, py-height-y1, px-x1, py-y1);
										}
										// After the clip, both drawBitmap calls can paint only
										// inside r, so the page outside the frame stays white.
										c.clipRect(r);
										Rect src = new Rect((bmp_resized.getWidth()-width)/2, (bmp_resized.getHeight()-height)/2, (bmp_resized.getWidth()-width)/2+width, (bmp_resized.getHeight()-height)/2+height);
										c.drawBitmap(bmp_resized, x1, y1, new Paint());
										Log.d("test", ":::: "+r+" : "+src);
										// src and r are the same size, so the centred crop is
										// copied one to one into the frame.
										c.drawBitmap(bmp_resized, src, r, new Paint());
										FileOutputStream out = new FileOutputStream(f);
										temp.compress(Bitmap.CompressFormat.JPEG, 90, out);
										out.close();
										temp.recycle();
									}else{						
										Log.d("test", "Preparing print with: "+Constants.PRINT_WIDTH+"x"+Constants.PRINT_HEIGHT);
										// Writes the full-page print to f. It is decoded as
										// mutable because setPixel on an immutable bitmap throws,
										// which would end in MESSAGE_PRINT_FAILED.
										Utils.preparePrint1(imageUri, f.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Utils.getOrientation(imageUri), Constants.sharpenMethod);
										BitmapFactory.Options opt = new BitmapFactory.Options();
										opt.inMutable = true;
										Bitmap temp = BitmapFactory.decodeFile(f.getAbsolutePath(), opt);
										
										int pol_width = Constants.PRINT_POLAROID_WIDTH;
										int pol_height = Constants.PRINT_POLAROID_HEIGHT;
										int pol_x = Constants.PRINT_POLAROID_LEFT;
										int pol_y = Constants.PRINT_POLAROID_TOP;
										// Same landscape swap as in old border mode, here without
										// swapping the page size.
										if(!ImageUtils.isPortraitImage(getApplicationContext(), imageUri) && Constants.PRINT_WIDTH != Constants.PRINT_HEIGHT){
											pol_width = Constants.PRINT_POLAROID_HEIGHT;
											pol_height = Constants.PRINT_POLAROID_WIDTH;
											pol_x = Constants.PRINT_POLAROID_TOP;
											pol_y =  Constants.PRINT_POLAROID_LEFT;
											
											// Bolle and Dock printers move the frame by 10 px: up in
											// landscape, right in portrait.
											if(Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE || Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK)
												pol_y -= 10;
										}else{
											if(Constants.currentPrinterModel == Constants.PRINTER_TYPE_BOLLE || Constants.currentPrinterModel == Constants.PRINTER_TYPE_DOCK)
												pol_x += 10;
										}
										
										// paint everything outside the polaroid frame white
										for(int j = 0;j<pol_y;j++){
											for(int i =0;i < temp.getWidth();i++){
												temp.setPixel(i, j, Color.WHITE);
											}
										}
										for(int j = pol_y+pol_height;j<temp.getHeight();j++){
											for(int i =0;i < temp.getWidth();i++){
												temp.setPixel(i, j, Color.WHITE);
											}
										}
										for(int i = 0;i<pol_x;i++){
											for(int j =0;j < temp.getHeight();j++){
												temp.setPixel(i, j, Color.WHITE);
											}
										}
										for(int i = pol_x + pol_width;i<temp.getWidth();i++){
											for(int j =0;j < temp.getHeight();j++){
												temp.setPixel(i, j, Color.WHITE);
											}
										}
										// Overwrites the rendered page in f with the framed
										// version.
										FileOutputStream out = new FileOutputStream(f);
										temp.compress(Bitmap.CompressFormat.JPEG, 90, out);
										out.close();
										temp.recycle();
									}
								}else{
									// Square photos are rendered as a PRINT_WIDTH square and then
									// centred vertically on a white page of the normal size.
									if(!item.isSquareImage){
										Log.d("test", "Preparing print with: "+Constants.PRINT_WIDTH+"x"+Constants.PRINT_HEIGHT);
										Utils.preparePrint1(imageUri, f.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Utils.getOrientation(imageUri), Constants.sharpenMethod);
									}else{
										Utils.preparePrint1(imageUri, f.getAbsolutePath(), Constants.PRINT_WIDTH, Constants.PRINT_WIDTH, Utils.getOrientation(imageUri), Constants.sharpenMethod);
										Bitmap temp = Bitmap.createBitmap(Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT, Bitmap.Config.ARGB_8888);
										Bitmap bmp = BitmapFactory.decodeFile(f.getAbsolutePath());
										
										// Splits the spare height evenly. With PRINT_HEIGHT 1000
										// and a bitmap 600 high, diff is 200, leaving 200 white
										// rows above and below.
										int diff = (Constants.PRINT_HEIGHT - bmp.getHeight())/2; 
										Canvas c = new Canvas(temp);
										c.drawColor(Color.WHITE);
										c.drawBitmap(bmp, 0, diff, null);
										bmp.recycle();
										FileOutputStream out = new FileOutputStream(f);
										temp.compress(Bitmap.CompressFormat.JPEG, 80, out);
										out.close();
										temp.recycle();
									}
								}
								
								// Queues the file path with the copy count, the chosen device and
								// the polaroid mode.
								PrintService.addPrintJob(f.getAbsolutePath(), printDialog.getCopies(), pd, printDialog.isPolaroidMode());
							}catch(Exception ex){
								ex.printStackTrace();
								handler.sendEmptyMessage(MESSAGE_PRINT_FAILED);
								return;
							}
							// Sent once the job is queued, so the progress bar closes and PrintStatus
							// opens.
							handler.sendEmptyMessage(MESSAGE_PRINT);
						}
					})).start();
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else if(msg.what == -2){
				// The frame overlay uses the same Constants rectangle and page size as the
				// rendering code, so the preview matches the printed frame.
				fragment.setPolaroidMode(true, Constants.PRINT_POLAROID_LEFT, Constants.PRINT_POLAROID_TOP, Constants.PRINT_POLAROID_WIDTH, Constants.PRINT_POLAROID_HEIGHT, Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT);
			}else if(msg.what == -3){
				fragment.setPolaroidMode(false, 0, 0, 0, 0, 0, 0);
			}else if(msg.what == MESSAGE_PRINT){
				progressBar.setVisibility(View.GONE);
				Intent printIntent = new Intent();
				printIntent.setClass(GalleryScrollActivity.this, PrintStatus.class);
				startActivity(printIntent);
			}else if(msg.what == MESSAGE_PRINT_FAILED){
				progressBar.setVisibility(View.GONE);
				Toast.makeText(GalleryScrollActivity.this, R.string.print_failed, Toast.LENGTH_LONG).show();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_gallery_scroll);
		
		closeButton = (ButtonWithText)findViewById(R.id.btn_titlebar_close);
		closeButton.setOnClickListener(this);
		applyButton = (ButtonWithText)findViewById(R.id.btn_titlebar_apply);
		applyButton.setVisibility(View.GONE);
		
		editButton = (ButtonWithText)findViewById(R.id.btn_titlebar_edit);
		editButton.setVisibility(View.VISIBLE);
		editButton.setOnClickListener(this);
		
		fitImageCheckbox = (CheckBox)findViewById(R.id.layout_gallery_checkbox_fitimage);
		fitImageCheckbox.setOnClickListener(this);
		// Tints the checkbox only in instant builds; both states get the same orange, so it looks
		// the same whether checked or not.
		if(getPackageName().contains("instant")){
			int[][] states = new int[][] {
				    new int[] { android.R.attr.state_checked}, // checked
				    new int[] {} // unchecked
				};

			int[] colors = new int[] {
			    Color.argb(255, 255, 66, 0),
			    Color.argb(255, 255, 66, 0)
			};
			CompoundButtonCompat.setButtonTintList(fitImageCheckbox, new ColorStateList(states, colors));
		}
		
		View titleText= findViewById(R.id.textview_titlebar_text);
		titleText.setVisibility(View.GONE);

		View layout = findViewById(R.id.layout_gallery_titlebar);
		// Brings the title bar in front of the fragment so it stays visible and clickable.
		layout.bringToFront();
		
		progressBar = (RelativeLayout) findViewById(R.id.progress_preview);
		fragment = (ScrollViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bucket_view);
		// With no extras this becomes a folder load with an empty parameter and id 0; a null
		// parameter is replaced by an empty string before it reaches the fragment.
		int type = getIntent().getIntExtra(TYPE_NAME, LOAD_FOLDER);
		String parameter = getIntent().getStringExtra(PARAMETER_NAME);		
		long id = getIntent().getLongExtra(ID_NAME, 0L);
		if(parameter == null){
			parameter = "";
		}
		// Maps load types to the loader's: LOAD_RECENT, or any other type, loads the newest
		// photos first.
		if(type == LOAD_FOLDER){
			fragment.startFor(GalleryImagesLoader.LOAD_IMAGES_IN_FOLDER_BY_RECENT_FIRST, parameter, id);
		}else if(type == LOAD_DAY){
			fragment.startFor(GalleryImagesLoader.LOAD_IMAGES_IN_DAY_BY_RECENT_FIRST, parameter, id);
		}else{
			fragment.startFor(GalleryImagesLoader.LOAD_IMAGES_BY_RECENT_FIRST, parameter, id);
		}
		// The dialog receives this activity's handler, whose -1, -2 and -3 codes are handled
		// above.
		printDialog = new PrintDialog(this, handler, true, true);
		
		// Instant builds on SQ3 printers start with polaroid option 1.
		if(getPackageName().contains("com.calravio.instant") && Constants.currentPrinterModel == Constants.PRINTER_TYPE_SQUARE3){
			printDialog.updatePolaroidOption(1);
		}
		
		// The flag is set only after the toast is shown, so if showing it throws, the hint is
		// tried again on the next create.
		try{
			if(!editHintShown){
				Toast.makeText(this, R.string.edit_hint, Toast.LENGTH_LONG).show();
				editHintShown = true;
			}
		}catch(Exception ex){
			
		}
	}

	@Override
	public void printButtonPressedEvent() {
		// Posts a print request only while the dialog reports its print button as enabled.
		if(printDialog.printButtonEnabled()){
			handler.sendEmptyMessage(-1);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btn_titlebar_close){
			finish();
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}else if(v.getId() == R.id.btn_titlebar_edit){
			// Opens the current photo in PreviewActivity, passing its content URI under the
			// camera-capture key.
			GalleryItem item = fragment.getCurrentItem();
			String uri = Utils.getUriFromImageID(this, item.id);
			Log.d("test", "Item selected:"+item.id+", URI:"+uri);
			Intent previewIntent = new Intent();
			previewIntent.setClass(this, PreviewActivity.class);
			previewIntent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, uri);
			startActivity(previewIntent);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}else if(v.getId() == R.id.layout_gallery_checkbox_fitimage){
			// Sets the dialog's mode field directly, 1 for framed and 0 for plain, and shows or
			// hides the matching overlay, so the next print uses the mode shown on screen.
			if(fitImageCheckbox.isChecked()){
				printDialog.polaroidMode = 1;
				fragment.setPolaroidMode(true, Constants.PRINT_POLAROID_LEFT, Constants.PRINT_POLAROID_TOP, Constants.PRINT_POLAROID_WIDTH, Constants.PRINT_POLAROID_HEIGHT, Constants.PRINT_WIDTH, Constants.PRINT_HEIGHT);
			}else{
				printDialog.polaroidMode = 0;
				fragment.setPolaroidMode(false, 0, 0, 0, 0, 0, 0);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	@Override
	protected void onPause() {
		// The dialog is paused before the activity and resumed after it.
		printDialog.onPause();
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		printDialog.onResume();
	}
	/**
	 * The callbacks from here to the end are required by GalleryFragmentInterface and do nothing
	 * in this screen.
	 */
	@Override
	public void onFolderClick(GalleryItem item) {
		
		
	}
	@Override
	public void onDayClick(GalleryItem item) {
		

	}
	@Override
	public void onItemClick(GalleryItem item) {
		

	}
	@Override
	public void onItemSelectionChanged(List<GalleryItem> item) {
		

	}
	@Override
	public void onVideostart(GalleryItem item) {
		

	}
	@Override
	public void onItemsLoaded() {
		
		
	}
	
	
	
}
