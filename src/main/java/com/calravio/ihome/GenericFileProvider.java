/*
 * Extends the support-library FileProvider unchanged, inheriting all of its content-URI file
 * sharing behavior.
 */
package com.calravio.ihome;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider
{
}
