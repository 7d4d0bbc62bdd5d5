/*
 * Shows one image full screen, with the navigation bar hidden. open() passes either an http(s)
 * URL, which GestureImageView loads by itself, or a local file path, which is decoded into a
 * bitmap. A tap on the image closes the screen. Network replies are ignored.
 */
package com.gartevik.ve.module.common.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.module.common.photo.GestureImageView;

import java.io.File;

public class GesturePhotoActivity extends HttpActivity implements View.OnClickListener {

	public static final String TAG = "UserGesturePhotoActivity";
	
	public final static String IMAGE_URL = "image_url";
	public final static int REQUEST_CODE = 1029;
	protected GestureImageView ivPhoto;
	
	public static void open(Context context, String imageUrl) {

		Intent intent = new Intent(context, GesturePhotoActivity.class);
		intent.putExtra(IMAGE_URL, imageUrl);
		// Started without a result, so open() does not use REQUEST_CODE.
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_gestrue_photo);
		hiddenNavigationBar(true);
		ivPhoto = (GestureImageView) findViewById(R.id.image);
		ivPhoto.setOnClickListener(this);

		String url = getIntent().getExtras().getString(IMAGE_URL);
		// remote images are loaded by URL, anything else is treated as a local file path
		if (url.startsWith("http://") || url.startsWith("https://")) {
			ivPhoto.setImageURL(url);
		} else {
			// If the file does not exist or cannot be decoded, the view is left without an image.
			File f = new File(url);
			if (f.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(url);
				if (bitmap != null) {
					ivPhoto.setImageBitmap(bitmap);
				}
			}
		}
	}

	

	@Override
	public void onClick(View v) {
		Log.i("Robin", "UserGesturePhotoActivity onClick");
		finish();
	}

	@Override
    public void httpResponse(Response response) {
    }

}
