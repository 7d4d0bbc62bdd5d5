/*
 * Lets the user replace their profile photo by picking a gallery image or taking a camera shot,
 * cropping it square and uploading it. select_photo and take_photo each choose a temp file,
 * mFileTemp, and launch the picker or the camera. onActivityResult then fills or reads that file
 * and hands its path to the crop screen, and the cropped path is sent by updatePhoto. httpResponse
 * stores the returned photo URLs on the shared user and closes with RESULT_OK. mFileTemp survives
 * recreation through the saved state, so a result can still find its file if the activity is
 * rebuilt while the camera or picker is open.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.view.VEImageView;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.InternalStorageContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 功能介绍：更換頭像
 */
public class UserEditPhotoActivity extends HttpActivity implements
		View.OnClickListener {
	/**
	 * Request codes for the three external steps, matched in onActivityResult; REQUEST_CODE is
	 * what callers of open get back.
	 */
	public static final int PHOTO_REQUEST_CUT = 9;
	public static final int PHOTO_REQUEST_GALLERY = 7;
	public static final int PHOTO_REQUEST_TAKEPHOTO = 8;
	public static final String TAG = "UserEditPhotoActivity";
	public static final int REQUEST_CODE = 1003;
	public static final String UPDATE_TYPE_UPDATE_PHOTO = "updatephoto";
	private VEImageView ivPhoto;
	private Button btnCamera;
	private Button btnPhoto;
	private Button btnDelete;
	// Create a File object for caching the image
	private File mFileTemp;
	/**
	 * Where the camera writes its shot: a file URI for mFileTemp when external storage is mounted,
	 * otherwise the crop library's content provider URI.
	 */
	private Uri mImageCaptureUri;
	/**
	 * Set by select_photo and take_photo to temp_crop.jpg in the chosen storage dir;
	 * startPhotoZoom writes its crop output there.
	 */
	private String IMAGE_CROP_URL = "";

	/**
	 * Started for a result, so the caller sees RESULT_OK under REQUEST_CODE once the upload reply
	 * is stored.
	 */
	public static void open(Activity act) {
		Intent intent = new Intent(act, UserEditPhotoActivity.class);
		act.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the temp file chosen before the activity was destroyed, so a pending camera or
		// gallery result still uses the same path.
		if (savedInstanceState != null
				&& savedInstanceState.getString("temp_photo_path") != null) {
			mFileTemp = new File(savedInstanceState.getString("temp_photo_path"));
		}
		setContentView(R.layout.user_activity_edit_photo);

		setTitle(getResources().getString(R.string.myprofile_lable_modify_photo));

		hiddenDoneButton(true);

		ivPhoto = (VEImageView) findViewById(R.id.iv_big_photo);
		btnCamera = (Button) findViewById(R.id.btnCamera);
		btnPhoto = (Button) findViewById(R.id.btnPhoto);
		btnDelete = (Button) findViewById(R.id.btnDelete);
		btnCamera.setOnClickListener(this);
		btnPhoto.setOnClickListener(this);
		btnDelete.setOnClickListener(this);

		User user = UserManager.getInstance().getUser();
		// Only a non-null, non-empty large photo URL is loaded; otherwise the image view keeps its
		// layout default.
		if (user != null && user.getLarge_photo() != null) {
			if (!"".equals(user.getLarge_photo())) {

				ivPhoto.setImageURL(user.getLarge_photo());
				ivPhoto.setOnClickListener(null);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnCamera:
			take_photo();
			break;
		case R.id.btnPhoto:
			select_photo();
			break;
		default:
			break;
		}
	}

	public void select_photo() {

		String SAVE_IMAGE_PATH = "";
		String state = Environment.getExternalStorageState();
		// The external storage root is used when mounted, else the app's private files dir; either
		// way the file is named temp_photo.jpg, so each new pick overwrites the last one.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
					.getPath();
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
		} else {
			SAVE_IMAGE_PATH = getFilesDir().getPath();
			mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
		}
		IMAGE_CROP_URL = SAVE_IMAGE_PATH + "/temp_crop.jpg";
		File croppath = new File(IMAGE_CROP_URL);
		// A leftover crop file from an earlier attempt is removed before starting.
		if (croppath.exists()) {
			croppath.delete();
		}
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");

		startActivityForResult(Intent.createChooser(intent, "Complete action using"), PHOTO_REQUEST_GALLERY);
	}

	public void take_photo() {

		String SAVE_IMAGE_PATH = "";
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory()
					.getPath();
			mFileTemp = new File(Environment.getExternalStorageDirectory(),
					"temp_photo.jpg");
			// A file URI is passed when the temp file is on external storage; for the private
			// files dir the crop library's content provider URI is passed instead.
			mImageCaptureUri = Uri.fromFile(mFileTemp);
		} else {
			SAVE_IMAGE_PATH = getFilesDir().getPath();
			mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
			mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
		}
		IMAGE_CROP_URL = SAVE_IMAGE_PATH + "/temp_crop.jpg";
		File croppath = new File(IMAGE_CROP_URL);
		if (croppath.exists()) {
			croppath.delete();
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			// With return-data false and EXTRA_OUTPUT set, the camera saves to mImageCaptureUri
			// instead of returning a bitmap in the result intent.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {
			// With no camera app, the failure is only logged and the screen stays as it is.
			Log.d(TAG, "cannot take picture", e);
		}
	}

	/**
	 * Asks the system crop action for a square size by size JPEG of uri, written to
	 * IMAGE_CROP_URL, with the result coming back under PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 开启裁剪：“crop”为一个“true”
		intent.putExtra("crop", "true");
		// 设置裁剪框的宽度和高度比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置裁剪区域的宽度和高度值
		intent.putExtra("scale", true);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		// 图片输出格式
		intent.putExtra("outputFormat", "JPEG");
		// 是否将数据保留在Bitmap中返回
		intent.putExtra("return-data", false);
		File file = new File(IMAGE_CROP_URL);
		Uri kuri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, kuri);
		// 开启一个带有返回值的Activity，请求码为PHOTO_REQUEST_CUT

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * <br>功能简述: 打开裁剪页面
	 */
	private void startCropImage(String path, int size) {
		
		// Opens the bundled CropImage screen on a file path with a 1:1 aspect and size by size
		// output; onActivityResult reads the cropped file's path back from the image-path extra.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);

		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}
	/**
	 * <br>功能简述: 更新头像
	 */
	private void updatePhoto(String path) {
		Log.i(TAG, path);
		File file = new File(path);
		if (file.exists() && file.isFile()) {
		}
		// The reply arrives in httpResponse, matched on /user/edituserinfo.
		HttpRequest httpRequest = HttpManager.modifyUserPhoto(path);
		startRequest(httpRequest);
	}
	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFileTemp != null) {
			outState.putString("temp_photo_path", mFileTemp.getAbsolutePath());
		}
	}

    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode)
            {  
            case PHOTO_REQUEST_GALLERY:// 从相册选择图片后调用
            	// The picked image is resolved to a real file path and copied into mFileTemp, so
            	// cropping works on a local copy.
            	if(resultCode == RESULT_OK && data != null){
            		InputStream inputStream = null;
            		OutputStream fileOutputStream = null;
            		boolean copied = false;
					try {
						inputStream = new FileInputStream(new File(
								BitMapUtil.getRealPathFromURI(this,
										data.getData())));
						fileOutputStream = new FileOutputStream(mFileTemp);
						BitMapUtil.copyStream(inputStream, fileOutputStream);
						copied = true;
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						// Output is flushed before closing; a failure here clears copied, so the
						// crop screen is not opened on a file that may be incomplete.
						try {
							if (fileOutputStream != null) {
								fileOutputStream.flush();
							}
							if (inputStream != null) {
								inputStream.close();
							}
							if (fileOutputStream != null) {
								fileOutputStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
							copied = false;
						}
					}
					if (copied) {
						// 400 is the crop output side, giving a 400 by 400 image.
						startCropImage(Uri.fromFile(mFileTemp).getPath(), 400);
					}
            	}
            	break;
            case PHOTO_REQUEST_TAKEPHOTO:
            	if (resultCode == RESULT_OK) {
            		// The camera already wrote into mFileTemp, so it is cropped directly; data is
            		// not checked because the image comes through EXTRA_OUTPUT, not the result
            		// intent.
            		startCropImage(Uri.fromFile(mFileTemp).getPath(), 400);
            	}
            	break;
            case PHOTO_REQUEST_CUT:// 返回的结果  
                if (resultCode == RESULT_OK && data != null) { 
                	// The crop screen hands back the cropped file's path, which is uploaded as is.
                	String path = data.getExtras().getString("image-path");
                	updatePhoto(path);
                	
                }  
                break;  
            default:break;
            }  
            super.onActivityResult(requestCode, resultCode, data);  
    }  

	@Override
	public void httpResponse(Response response) {

		try {
			if (response.match("/user/edituserinfo")) {
				Log.i("MODIFY_USERINFO", "MODIFY_USERINFO");
				String result = response.getResultStr();
				JSONObject json = JSON.parseObject(result);

				String large_photo = json.getString("large_photo");
				String small_photo = json.getString("small_photo");
				// If the reply lacks either URL the screen closes without RESULT_OK and the stored
				// user is left unchanged.
				if (large_photo == null || small_photo == null) {
					finish();
					return;
				}

				User user = UserManager.getInstance().getUser();
				user.setLarge_photo(large_photo);
				user.setSmall_photo(small_photo);
				// Both URLs are set on the shared user object and persisted before RESULT_OK is
				// set.
				UserManager.SaveUser(user);
				setResult(RESULT_OK);
				finish();
			}
		} catch (Exception e) {
			// Any parse or lookup failure also just closes the screen without a result.
			e.printStackTrace();
			finish();
		}
	}
}
