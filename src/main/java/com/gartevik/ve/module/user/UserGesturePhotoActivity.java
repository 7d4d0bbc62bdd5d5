/*
 * Full-screen, gesture-driven viewer for a single image given as a URL or path in the image_url
 * extra. onCreate turns the string into a URI scheme the image loader accepts and loads it with
 * the big default photo as placeholder. Tapping the image closes the screen.
 */
package com.gartevik.ve.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.module.common.photo.GestureImageView;

import java.io.File;

public class UserGesturePhotoActivity extends HttpActivity implements View.OnClickListener{
	public static final String TAG = "UserGesturePhotoActivity";
	public static final String IMAGE_URL = "image_url";
	public static final int REQUEST_CODE = 1029;
	protected GestureImageView ivPhoto;

	/**
	 * Started without a result; the url is the only extra, and onCreate reads it through
	 * getExtras.
	 */
	public static void open(Context context, String url) {
		Intent intent = new Intent(context, UserGesturePhotoActivity.class);
		intent.putExtra(IMAGE_URL, url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_gestrue_photo);
		
		hiddenNavigationBar(true);
		
		ivPhoto = (GestureImageView) findViewById(R.id.image);
		ivPhoto.setOnClickListener(this);
		String url = getIntent().getExtras().getString(IMAGE_URL);
		// A null or empty URL starts no load at all.
		if (url != null && !"".equals(url)) {
			// The scheme checks use contains, not a prefix match. http and https are both passed
			// to the loader unchanged as remote URLs.
			if(url.contains("http:") || url.contains("https:")){
				UniversalImageLoadTool.disPlay(this, url,
						new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
			}else{
				if(url.contains("file://") ){
					Log.i("UserPhotoActivity", "open url :"+url);
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else if(url.startsWith("/")) {
					Log.i("UserPhotoActivity", "open url :"+url);
					UniversalImageLoadTool.disPlay(this, "file://"+url,
							new RotateImageViewAware(ivPhoto,"file://"+url),R.drawable.common_login_def_photo_big);
					
				}else if(url.contains("content://com.android.contacts/contacts/")){
					// Contact photo, asset and drawable URIs are handed to the loader as they are.
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else if(url.contains("content://com.android.contacts/display_photo/")){
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else if(url.contains("assets://")){
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else if(url.contains("drawable://")){
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else{
					// Any other string is treated as a file path and passed to the loader as a
					// file URI, unencoded as the loader reads it.
					String path ="file://"+new File(url).getAbsolutePath();
					// A relative string such as pics/a.jpg has been resolved against the process
					// working directory by File.getAbsolutePath before the prefix.
					Log.i("UserPhotoActivity", "open path :"+path);
					UniversalImageLoadTool.disPlay(this, path,
							new RotateImageViewAware(ivPhoto,path),R.drawable.common_login_def_photo_big);
				}
				
			}
			
		}
	}
	@Override
	public void onClick(View v) {
		Log.i("Marlo","UserGesturePhotoActivity onClick");
		// Any tap on the image ends the viewer.
		finish();
	}
	@Override
	public void httpResponse(Response response) {
		
	}
}
