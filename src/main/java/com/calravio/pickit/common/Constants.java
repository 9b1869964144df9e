/*
 * Holds app-wide keys, request codes and mutable printer settings shared through static fields.
 * setConnectedPrinterType turns a raw printer code into a PRINTER_TYPE value. Unless
 * appPrinterType is Dock, it copies that family's canvas and frame sizes into the active PRINT_*
 * fields. It then mirrors the result into gallery helper statics and saves it in
 * SharedPreferences. Code reading PRINT_WIDTH and its siblings sees whatever the latest call
 * chose.
 */
package com.calravio.pickit.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calravio.pickit.print.ppvp.PrintController;

public class Constants {
	public static final int PRINTER_TYPE_BOLLE = 0;
	public static final int PRINTER_TYPE_NIKE = 1;
	public static final int PRINTER_TYPE_DOCK = 2;
	public static final int PRINTER_TYPE_SQUARE3 = 3;
	public static final int PRINTER_TYPE_SQUARE4 = 4;
	public static String PRINTER_TYPE_PREFS = "printertype";
	public static String PORTRAIT_IF_SQUARE = "PORTRAIT_IF_SQUARE";
	public static String CAMERA_CAPTURE_SHOW_SAVE_SUCCESS = "CAMERA_CAPTURE_SHOW_SAVE_SUCCESS";
	public static String CAMERA_CAPTURE_FILE_URI = "CAMERA_CAPTURE_FILE_URI";
	public static String TEMP_IMAGE_FILE_URI = "TEMP_IMAGE_FILE_URI";
	public static String SELECTED_BUCKET_NAME = "SELECTED_BUCKET_NAME";
	public static String SELECTED_DATE_NAME = "SELECTED_DATE_NAME";
	public static String RETURN_IMAGE_SELECTION_RESULT = "RETURN_RESULT";
	public static String COLLAGE_JSON_FILE = "COLLAGE_JSON_FILE";
	public static String COLLAGE_ID_PHOTO_MODE = "COLLAGE_ID_PHOTO_MODE";
	public static String JSON_FILE = "JSON_FILE";
	public static String PROFILE_PIC = "PROFILE_PIC";
	public static String DATETIME = "DATETIME";
	public static String LIKES = "LIKES";
	public static String MESSAGE = "MESSAGE";
	public static String SUPPRESS_RESOLUTION_WARNING = "SUPPRESS_RESOLUTION_WARNING";
	/**
	 * Decides whether setConnectedPrinterType touches the print sizes; a Dock value here freezes
	 * them.
	 */
	public static int appPrinterType = PRINTER_TYPE_NIKE;
	/**
	 * Keeps the raw code after the above-50 remapping, not the mapped family constant.
	 */
	public static int currentPrinterType = PRINTER_TYPE_BOLLE;
	public static boolean SQUARE_MODE = false;
	
	/**
	 * Active canvas and frame sizes, starting with the Nike values and overwritten by
	 * setConnectedPrinterType.
	 */
	public static int PRINT_WIDTH = 640;
	public static int PRINT_HEIGHT = 1024;
	public static int PRINT_POLAROID_WIDTH = 540;
	public static int PRINT_POLAROID_HEIGHT = 890;
	public static int PRINT_POLAROID_LEFT = 50;
	public static int PRINT_POLAROID_TOP = 68;
	
	
	//640 * 1024
	public static int PRINT_WIDTH_NIKE = 640;
	public static int PRINT_HEIGHT_NIKE = 1024;
	
	//For print
	//540 * 890 polaroid inside a 640 * 1024
	public static int PRINT_POLAROID_WIDTH_NIKE = 540;
	public static int PRINT_POLAROID_HEIGHT_NIKE = 890;
	public static int PRINT_POLAROID_LEFT_NIKE = 50;
	public static int PRINT_POLAROID_TOP_NIKE = 68;

	//1240 * 1864
	public static int PRINT_WIDTH_BOLLE = 1240;
	public static int PRINT_HEIGHT_BOLLE = 1864;
	
		
	//1048 * 1672 polaroid inside a 1240 * 1864 frame
	public static int PRINT_POLAROID_WIDTH_BOLLE = 1048;
	public static int PRINT_POLAROID_HEIGHT_BOLLE = 1672;
	public static int PRINT_POLAROID_LEFT_BOLLE = 96;
	public static int PRINT_POLAROID_TOP_BOLLE = 96;
	
	
	//896 * 896 for sq3 printer 
	public static int PRINT_WIDTH_SQUARE3 = 896;
	public static int PRINT_HEIGHT_SQUARE3 = 896;
	
	//For print
	//736 x 736 polaroid inside a 896 * 896 frame
	public static int PRINT_POLAROID_WIDTH_SQUARE3 = 736;
	public static int PRINT_POLAROID_HEIGHT_SQUARE3 = 736;
	public static int PRINT_POLAROID_LEFT_SQUARE3 = 82;
	public static int PRINT_POLAROID_TOP_SQUARE3 = 80;
	
	
	/**
	 * Same numbers as the SQUARE3 set, chosen instead when PrintController.actualPrinterType is
	 * above 50.
	 */
	public static int PRINT_WIDTH_SQUARE3_ROCKCHIP = 896;
	public static int PRINT_HEIGHT_SQUARE3_ROCKCHIP = 896;
	
	//For print
	
	//736 x 736 polaroid inside a 896 * 896 frame
	public static int PRINT_POLAROID_WIDTH_SQUARE3_ROCKCHIP = 736;
	public static int PRINT_POLAROID_HEIGHT_SQUARE3_ROCKCHIP = 736;
	public static int PRINT_POLAROID_LEFT_SQUARE3_ROCKCHIP = 82;
	public static int PRINT_POLAROID_TOP_SQUARE3_ROCKCHIP = 80;


	public static String PREVIEW_FILE_NAME = "pickitpreview.x";
	public static String COLLAGE_FILE_NAME = "pickitcollage.x";

	public static int LAUNCHING_ADJUST_ACTIVITY = 4096;
	public static int LAUNCHING_ROTATE_ACTIVITY = 4097;
	public static int LAUNCHING_CROP_ACTIVITY = 4098;
	public static int LAUNCHING_FILTERS_ACTIVITY = 4099;
	public static int LAUNCHING_DECORATE_ACTIVITY = 4100;
	public static int LAUNCHING_COLLAGE_ACTIVITY = 4101;

	public static final int SELECT_PHOTO = 100;


	public static int ADJUST_OPERATION_SUCCESS = 1;
	public static int ADJUST_OPERATION_FAIL = 0;

	public static boolean SHOW_PRINTER_TYPE = false;

	public static int MAX_SEARCH_RETRIES = 5;
	public static int MAX_COPIES = 10;

	public static int sharpenMethod = 1;

	/**
	 * Holds the mapped family value, which is also the value saved to preferences.
	 */
	public static int currentPrinterModel = PRINTER_TYPE_DOCK;
	public static String shopURL = "http://www.kodakphotoprinter.com";
	public static boolean useOldBorderMode = true;


	/**
	 * Maps the code, may switch the active print sizes and square mode, then publishes and saves
	 * the mapped value.
	 */
	public static void setConnectedPrinterType(int printerModel) {
		Constants.currentPrinterType = printerModel;
		if (printerModel > 50) {
			// Map codes above 50 into the two-digit model range ending in 2
			printerModel = ((printerModel - 50) * 10) + 2;
			Constants.currentPrinterType = printerModel;
		}

		Log.d("test", "Setting printer type: " + printerModel);
		// Codes outside these ranges pass through unchanged, so 0 to 4 keep their own constant
		// meaning and -1 stays -1.
		if ((printerModel >= 22 && printerModel < 30) || printerModel == 12) // Nike
																				// Printer
			printerModel = PRINTER_TYPE_NIKE;
		else
		if (printerModel >= 30 && printerModel < 40) // SQ3
			printerModel = PRINTER_TYPE_SQUARE3;
		else
		if (printerModel >= 40 || printerModel == 21) // Dock
			printerModel = PRINTER_TYPE_DOCK;
		
		
		Log.d("test", "Setting final printer type: " + printerModel);
		
		// With a Dock app type, the sizes and squarePrinterMode keep their previous values.
		if (appPrinterType != PRINTER_TYPE_DOCK) { //Not for Dock printer types

			// Cleared first so that only the SQ3 branch leaves square mode on.
			com.pelratia.gallery.ScrollViewFragment.squarePrinterMode = false;
			if (printerModel == PRINTER_TYPE_SQUARE3) {
				com.pelratia.gallery.ScrollViewFragment.squarePrinterMode = true;
				// This picks the sub-variant from PrintController's stored type, not from the code
				// passed in.
				if (PrintController.actualPrinterType > 50){
					PRINT_WIDTH = PRINT_WIDTH_SQUARE3_ROCKCHIP;
					PRINT_HEIGHT = PRINT_HEIGHT_SQUARE3_ROCKCHIP;
					PRINT_POLAROID_LEFT = PRINT_POLAROID_LEFT_SQUARE3_ROCKCHIP;
					PRINT_POLAROID_TOP = PRINT_POLAROID_TOP_SQUARE3_ROCKCHIP;
					PRINT_POLAROID_WIDTH = PRINT_POLAROID_WIDTH_SQUARE3_ROCKCHIP;
					PRINT_POLAROID_HEIGHT = PRINT_POLAROID_HEIGHT_SQUARE3_ROCKCHIP;
				}
				else {
					PRINT_WIDTH = PRINT_WIDTH_SQUARE3;
					PRINT_HEIGHT = PRINT_HEIGHT_SQUARE3;
					PRINT_POLAROID_LEFT = PRINT_POLAROID_LEFT_SQUARE3;
					PRINT_POLAROID_TOP = PRINT_POLAROID_TOP_SQUARE3;
					PRINT_POLAROID_WIDTH = PRINT_POLAROID_WIDTH_SQUARE3;
					PRINT_POLAROID_HEIGHT = PRINT_POLAROID_HEIGHT_SQUARE3;
				}

			} else if (printerModel == PRINTER_TYPE_NIKE) {
				PRINT_WIDTH = PRINT_WIDTH_NIKE;
				PRINT_HEIGHT = PRINT_HEIGHT_NIKE;
				PRINT_POLAROID_LEFT = PRINT_POLAROID_LEFT_NIKE;
				PRINT_POLAROID_TOP = PRINT_POLAROID_TOP_NIKE;
				PRINT_POLAROID_WIDTH = PRINT_POLAROID_WIDTH_NIKE;
				PRINT_POLAROID_HEIGHT = PRINT_POLAROID_HEIGHT_NIKE;
			}
	
			else if (printerModel != -1){
				PRINT_WIDTH = PRINT_WIDTH_BOLLE;
				PRINT_HEIGHT = PRINT_HEIGHT_BOLLE;
				PRINT_POLAROID_LEFT = PRINT_POLAROID_LEFT_BOLLE;
				PRINT_POLAROID_TOP = PRINT_POLAROID_TOP_BOLLE;
				PRINT_POLAROID_WIDTH = PRINT_POLAROID_WIDTH_BOLLE;
				PRINT_POLAROID_HEIGHT = PRINT_POLAROID_HEIGHT_BOLLE;
			}

		}

		// Set even for -1 and for a Dock app type.
		Constants.currentPrinterModel = printerModel;
		com.pelratia.gallery.helpers.Common.currentPrinterModel = printerModel;
		
		//store in preferences
		if (com.calravio.pickit.application.PickitApplication.currentActivity != null) {
			// With no current activity there is no Context, so the value is not saved.
			SharedPreferences sharedPreferences = com.calravio.pickit.application.PickitApplication.currentActivity.getSharedPreferences(PRINTER_TYPE_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(PRINTER_TYPE_PREFS, printerModel);
			// commit writes synchronously and returns only after the preference is stored.
			editor.commit();
		}
	}

	public static void setPrinterType(int printerModel) {
		setConnectedPrinterType(printerModel);
	}
	
	public static void setMaxCopies(int maxcopies) {
		// Also limits how many gallery items can be picked at once to the same number.
		MAX_COPIES = maxcopies;
		com.pelratia.gallery.helpers.Common.MAX_MULTI_SELECT = maxcopies;
		
	}
}
