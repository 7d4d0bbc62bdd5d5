/*
 * Full-screen viewer for one image given in the image_url extra, shown in a VEImageView. The view
 * starts on the big default photo, then onCreate turns the string into a URI scheme the image
 * loader accepts and loads it over that placeholder. Tapping the image or its surrounding layout
 * closes the screen.
 */
package com.gartevik.ve.module.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.view.VEImageView;

import java.io.File;

public class UserPhotoActivity extends HttpActivity implements View.OnClickListener{
	public static final String TAG = "UserEditPhotoActivity";
	public static final String IMAGE_URL = "image_url";
	public static final int REQUEST_CODE = 1021;
	private VEImageView ivPhoto;
	private LinearLayout ll_big_photo;

	/**
	 * Logs the url and starts the viewer without a result; the url travels as the only extra.
	 */
	public static void open(Context context, String url) {
		Intent intent = new Intent(context, UserPhotoActivity.class);
		intent.putExtra(IMAGE_URL, url);
		Log.i("UserPhotoActivity", "open "+url);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_photo);
		
		hiddenNavigationBar(true);
		
		ivPhoto = (VEImageView) findViewById(R.id.iv_big_photo);
		// Set first so a null or empty URL, or a load still in progress, shows the default photo.
		ivPhoto.setImageResource(R.drawable.common_login_def_photo_big);
		String url = getIntent().getExtras().getString(IMAGE_URL);
		if (url != null && !"".equals(url)) {
			// http and https are separate branches making the same call; both use contains, so a
			// matching substring anywhere in the string selects them.
			if(url.contains("http:")){
				UniversalImageLoadTool.disPlay(this, url,
						new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
				
			}else if(url.contains("https:")){
				
				UniversalImageLoadTool.disPlay(this, url,
						new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
				
			}else{
				if(url.contains("file://") ){
					Log.i("UserPhotoActivity", "open url :"+url);
					UniversalImageLoadTool.disPlay(this, url,
							new RotateImageViewAware(ivPhoto,url),R.drawable.common_login_def_photo_big);
					
				}else if(url.startsWith("/")){
					Log.i("UserPhotoActivity", "open url :"+url);
					UniversalImageLoadTool.disPlay(this, "file://"+url,
							new RotateImageViewAware(ivPhoto,"file://"+url),R.drawable.common_login_def_photo_big);
					
				}else if(url.contains("content://com.android.contacts/contacts/")){
					// Contact photo URIs, and below them asset and drawable URIs, go to the loader
					// unchanged.
					UniversalImageLoadTool.disPlay(this,url,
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
					// path is already resolved here: a relative string like pics/a.jpg was
					// resolved against the process working directory.
					Log.i("UserPhotoActivity", "open path :"+path);
					UniversalImageLoadTool.disPlay(this, path,
							new RotateImageViewAware(ivPhoto,path),R.drawable.common_login_def_photo_big);
				}
				
			}
			
		}
		// Listeners are attached after loading; both the surrounding layout and the image finish
		// the activity through onClick.
		ll_big_photo = (LinearLayout) findViewById(R.id.ll_big_photo);
		ll_big_photo.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_big_photo:
		case R.id.iv_big_photo:
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results are passed straight to the base class.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void httpResponse(Response response) {
		if(response.match("/user/edituserinfo")) {
			// A matching profile-update reply is only logged.
			Log.i("MODIFY_USERINFO", "MODIFY_USERINFO");
			
			
		}
	}
}
