package com.pelratia.gallery.helpers;

import android.view.View;

public class Common {
    public static int currentPrinterModel = 2;
    /** How many photos can be selected at once; the app keeps it equal to its copy limit. */
    public static int MAX_MULTI_SELECT = 10;

    public static void setViewRotation(View view, int degrees) {
        view.setRotation(degrees);
    }
}
