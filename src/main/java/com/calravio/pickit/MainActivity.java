package com.calravio.pickit;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.calravio.ihome.GenericFileProvider;
import com.calravio.ihome.R;
import com.calravio.pickit.camera.CameraPreviewActivity;
import com.calravio.pickit.common.Constants;
import com.calravio.pickit.commonui.PickitActivity;
import com.calravio.pickit.gallery.GalleryBucketActivity;
import com.pelratia.gallery.BucketViewFragment;
import com.pelratia.gallery.GalleryFragmentInterface;
import com.pelratia.gallery.data.GalleryItem;
import com.pelratia.gallery.helpers.GalleryImagesLoader;

import java.io.File;
import java.util.List;

/**
 * The home screen: the photo folders, and buttons for the camera, Info, Help and Products.
 */
public class MainActivity extends PickitActivity implements GalleryFragmentInterface {
  static final int CAMERA_CAPTURE = 1;
  File captureFile;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_main);
      ((BucketViewFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_bucket_view))
              .startFor(GalleryImagesLoader.LOAD_FOLDERS_BY_NAME, "");
  }

  @Override
  public void onFolderClick(GalleryItem bucket) {
      Intent intent = new Intent(this, GalleryBucketActivity.class);
      intent.putExtra(GalleryBucketActivity.TYPE_NAME, GalleryBucketActivity.LOAD_FOLDER);
      intent.putExtra(GalleryBucketActivity.PARAMETER_NAME, bucket.bucketID);
      intent.putExtra(GalleryBucketActivity.BUCKET_NAME, bucket.bucketDisplayName);
      startActivity(intent);
  }

  /**
   * Asks the camera app for a photo, written through a GenericFileProvider URI to a new file.
   */
  public void openCamera(View v) {
      captureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "photo_" + System.currentTimeMillis() + ".jpg");
      Uri uri = GenericFileProvider.getUriForFile(this, getPackageName() + ".fileprovider", captureFile);
      Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
      intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      startActivityForResult(intent, CAMERA_CAPTURE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      if (requestCode == CAMERA_CAPTURE && resultCode == RESULT_OK) {
          Intent intent = new Intent(this, CameraPreviewActivity.class);
          intent.putExtra(Constants.CAMERA_CAPTURE_FILE_URI, captureFile.getPath());
          startActivity(intent);
      }
  }

  public void openInfo(View v) {
      open(InfoActivity.class);
  }

  public void openHelp(View v) {
      open(HelpActivity.class);
  }

  public void openProducts(View v) {
      open(ProductActivity.class);
  }

  void open(Class<?> screen) {
      startActivity(new Intent(this, screen));
      overridePendingTransition(R.anim.slide_up, R.anim.slide_down);
  }

  @Override
  public void onDayClick(GalleryItem bucket) {
  }

  @Override
  public void onItemClick(GalleryItem item) {
  }

  @Override
  public void onVideostart(GalleryItem item) {
  }

  @Override
  public void onItemsLoaded() {
  }

  @Override
  public void onItemSelectionChanged(List<GalleryItem> images) {
  }
}
