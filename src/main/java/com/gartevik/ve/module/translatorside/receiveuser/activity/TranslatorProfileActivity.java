/*
 * Shows the signed-in translator's profile (photo, login id, name, gender, country) and lets the
 * user open screens to change the photo, country, description and recording. initDatas fills the
 * views from the translator held by UserManager, and it runs again each time a user-info request
 * answers in httpResponse. The photo path goes from select_photo or take_photo to
 * onActivityResult, which fills the temp file and opens the cropper; updatePhoto then uploads the
 * cropped file. httpResponse stores the returned photo URLs and deletes that file, and the temp
 * file path survives activity recreation through the saved-state bundle.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.view.VEImageView;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.user.UserPhotoActivity;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.InternalStorageContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户个人信息界面
 * 
 */
public class TranslatorProfileActivity extends HttpActivity implements
		OnClickListener {
	public static final String TAG = "UserProfileActivity";
	/**
	 * File name of the crop output inside the temp directory; joined into IMAGE_CROP_URL.
	 */
	private static final String CROP_FILENAME = "temp_crop.jpg";
	/**
	 * Subdirectory appended to the disk temp dir; select_photo and take_photo create it before
	 * writing into it.
	 */
	private static final String TEMPPATH = "/temp";
	/**
	 * Full path of the crop output, rebuilt by select_photo and take_photo and read by
	 * startPhotoZoom; it stays empty until one of them runs.
	 */
	private String IMAGE_CROP_URL = "";
	private ImageView ivPhotoArrow, ivPhotoPoint, ivNamePoint;
	private VEImageView ivPhoto;
	/**
	 * Path of the cropped image last sent for upload; httpResponse deletes this file once the
	 * upload answers.
	 */
	private String mPath;
	private int mPathSize;
	private RelativeLayout user_photo_layout, veid_layout, name_layout,
			sex_layout, nation_layout, userinfo_layout;
	private RelativeLayout record_layout;
	private ImageView iv_veid_arrow, iv_name_arrow, iv_sex_arrow,
			iv_nation_arrow;
	private TextView  tv_veid, tv_name,
			tv_sex, tv_nation;

	public static final int PHOTO_MULT_REQUEST_GALLERY = 6;
	// 相册选择 可裁剪图片
	public static final int PHOTO_REQUEST_GALLERY = 7;
	// 照相后返回 可裁剪图片
	public static final int PHOTO_REQUEST_TAKEPHOTO = 8;
	// 裁剪后返回
	public static final int PHOTO_REQUEST_CUT = 9;

	public static final int REQUEST_CODE = 1022;
	public static final int TEMP_PHOTO_SELECT = 2066;
	public static final String UPDATE_TYPE_UPDATE_PHOTO = "updatephoto";
	private PhotoSelectDialog photoSelectDialog;
	/**
	 * Target the camera writes into: the file URI of mFileTemp when external storage is mounted,
	 * otherwise the crop library's provider URI.
	 */
	private android.net.Uri mImageCaptureUri;

	/**
	 * Temporary JPEG that a gallery pick is copied into and the camera writes to; the cropper
	 * reads it. It is restored in onCreate because the activity can be recreated while the camera
	 * is open, and the result handler needs the path.
	 */
	private File mFileTemp;
	
	private Translator translator;
	
	private CountryDAO dao;
	private LanguageDAO languageDao;
	private CountryInfo countryInfo;
	private Language language;
	private TextView tvWebsite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the temp file path saved by onSaveInstanceState under the same key.
		if (savedInstanceState != null
				&& savedInstanceState.getString("temp_photo_path") != null) {
			mFileTemp = new File(savedInstanceState.getString("temp_photo_path"));
		}
		setContentView(R.layout.translatorside_activity_user_profile);
		setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
		// initViews must run first: initEvents and initDatas use the view fields it assigns.
		initViews();
		initEvents();
		initDatas();
		VEApplication.getInstance().sendCloseSideBroadcast();
		initWebsite();
	}

	private void initViews() {
		setTitle(getString(R.string.myprofile_lable_title));
		user_photo_layout = (RelativeLayout) findViewById(R.id.user_photo_layout);
		ivPhotoArrow = (ImageView) findViewById(R.id.ivPhotoArrow);
		ivPhoto = (VEImageView) findViewById(R.id.ivPhoto);
		ivPhotoPoint = (ImageView) findViewById(R.id.ivPhotoPoint);
		veid_layout = (RelativeLayout) findViewById(R.id.veid_layout);
		iv_veid_arrow = (ImageView) findViewById(R.id.iv_veid_arrow);
		tv_veid = (TextView) findViewById(R.id.tv_veid);
		name_layout = (RelativeLayout) findViewById(R.id.name_layout);
		iv_name_arrow = (ImageView) findViewById(R.id.iv_name_arrow);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ivNamePoint = (ImageView) findViewById(R.id.ivNamePoint);
		sex_layout = (RelativeLayout) findViewById(R.id.sex_layout);
		iv_sex_arrow = (ImageView) findViewById(R.id.iv_sex_arrow);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		nation_layout = (RelativeLayout) findViewById(R.id.nation_layout);
		iv_nation_arrow = (ImageView) findViewById(R.id.iv_nation_arrow);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		userinfo_layout = (RelativeLayout) findViewById(R.id.userinfo_layout);
		record_layout = (RelativeLayout) findViewById(R.id.record_layout);
		getBtnBack().setOnClickListener(this);
		tvWebsite =  (TextView) findViewById(R.id.tvWebsite);
		photoSelectDialog = new PhotoSelectDialog(this, R.style.common_dialog);
		photoSelectDialog.tvTakePhote.setOnClickListener(this);
		photoSelectDialog.tvSelectPhote.setOnClickListener(this);
	}

	private void initEvents() {
		ivPhoto.setOnClickListener(this);
		nation_layout.setOnClickListener(this);
		userinfo_layout.setOnClickListener(this);
		record_layout.setOnClickListener(this);
	}

	private void initDatas() {
			// Reads the translator afresh on each call, so reruns from httpResponse see the
			// refreshed data.
			translator = UserManager.getInstance().getTranslator();
			
			if(translator != null){
				// Null and empty are both treated as no photo, and the default image stays.
				if (translator.getPartner_small_photo() != null
						&& !"".equals(translator.getPartner_small_photo())) {
					Log.i("user.getSmall_photo", translator.getPartner_small_photo());
					ivPhoto.setImageURL(translator.getPartner_small_photo());
					ivPhoto.setBackgroundResource(R.drawable.user_profile_icon_bg);
				}
				
				tv_veid.setText(translator.getPartner_login_id());
				
				// A name is shown if either part is non-empty; first "Ana" with last null gives
				// "Ana " with a trailing space, and both empty shows the edit prompt with the dot
				// visible.
				if ((translator.getLast_name() != null && !"".equals(translator
						.getLast_name()))
						|| (translator.getFirst_name() != null && !""
								.equals(translator.getFirst_name()))) {
					String first_name = translator.getFirst_name() == null ? ""
							: translator.getFirst_name();
					String last_name = translator.getLast_name() == null ? ""
							: translator.getLast_name();
					tv_name.setText(first_name + " " + last_name);
					ivNamePoint.setVisibility(ImageView.GONE);
				} else {
					tv_name.setText(R.string.myprofile_lable_to_edit);
					ivNamePoint.setVisibility(ImageView.VISIBLE);
				}
				String sex = getString(R.string.myprofile_lable_undefind);
				// An empty gender stays undefined; a non-empty one that is neither isMan nor
				// isFemail also falls back to undefined.
				if (translator.getGender() != null && !"".equals(translator.getGender())) {
					if (translator.isMan()) {
						sex = getString(R.string.myprofile_lable_male);
					} else if (translator.isFemail()) {
						sex = getString(R.string.myprofile_lable_female);
					} else {
						sex = getString(R.string.myprofile_lable_undefind);
					}
				}

				tv_sex.setText(sex);
				
			    // Both DAOs are created anew on every call.
			    dao = new CountryDAO(this);
			    languageDao = new LanguageDAO(this);
				if (translator.getCountry() != null && !"".equals(translator.getCountry())) {
					countryInfo = dao.findByShortName(translator.getCountry());

				}
				// countryInfo is a field, so when the country is empty it keeps whatever an
				// earlier lookup or the country picker set.
				if (countryInfo != null) {
					tv_nation.setText(countryInfo.getFullName());
				} else {
					tv_nation.setText(R.string.myprofile_lable_no_select);
				}

				if (translator.getNative_language() != null && !"".equals(translator.getNative_language())) {
					language = languageDao.findByShortName(translator.getNative_language());
					
				}
			
			}else{
				// Without a translator the screen closes instead of showing empty fields.
				finish();
			}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved only after a picker has set mFileTemp.
		if (mFileTemp != null) {
			outState.putString("temp_photo_path", mFileTemp.getAbsolutePath());
		}
	}

	@Override
	public void onClick(View v) {
		UserManager.getInstance().getUser();

		switch (v.getId()) {
		case R.id.ivPhoto:
			// Reads the large photo from UserManager's translator rather than the field.
			UserPhotoActivity.open(this, UserManager.getInstance()
					.getTranslator().getPartner_large_photo());
			break;
		case R.id.btnBack:
			finish();

			break;

		case R.id.nation_layout:
		case R.id.iv_nation_arrow:
			// Request code 0 matches the case in onActivityResult that reads the "countryinfo"
			// extra.
			Intent modifyCountry = CountrySortedListViewActivity.getIntent(
					this, 1, false);
			startActivityForResult(modifyCountry, 0);
			break;

		case R.id.userinfo_layout:
		case R.id.iv_userinfo_arrow:
				// Passes the current description text into the editor.
				TranslatorEditUserInfoActivity.open(this,translator.getText_desc());
			break;

		case R.id.record_layout:
		case R.id.iv_record_arrow:
			TranslatorEditRecordActivity.open(this,translator.getVoice_desc());
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onActivityResult(int, int,
	 * android.content.Intent)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case PHOTO_REQUEST_GALLERY:
			// Needs both RESULT_OK and an Intent; the picked URI is resolved to a file path and
			// its bytes are copied into mFileTemp so the cropper works on a local file.
			if (resultCode == RESULT_OK && data != null) {
				InputStream inStream = null;
				FileOutputStream fileOutStream = null;
				try {
					inStream = new FileInputStream(new File(BitMapUtil
							.getRealPathFromURI(this, data.getData())));
					fileOutStream = new FileOutputStream(mFileTemp);
					BitMapUtil.copyStream(inStream, fileOutStream);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					// break leaves the switch, so cropping is skipped while super.onActivityResult
					// still runs.
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				} finally {
					// Flushes before closing; errors while closing are only printed.
					try {
						if (fileOutStream != null) {
							fileOutStream.flush();
						}
						if (inStream != null) {
							inStream.close();
						}
						if (fileOutStream != null) {
							fileOutStream.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// 400 becomes both outputX and outputY, so the crop is a 400 by 400 square.
				startCropImage(Uri.fromFile(mFileTemp).getPath(), 400);
			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:
			if (resultCode == RESULT_OK) {
				// The camera has already written to mImageCaptureUri, so mFileTemp goes straight
				// to the cropper.
				startCropImage(Uri.fromFile(mFileTemp).getPath(), 400);
			}
			break;
		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK && data != null) {
				Bundle extras = data.getExtras();
				// Takes the path of the cropped file from the "image-path" extra and hands it to
				// the upload.
				String path = extras.getString("image-path");
				updatePhoto(path);
			}
			break;
		// Rebuilds the gender label from the User in UserManager with the same rules as initDatas,
		// then asks the server for fresh info; setResult(RESULT_OK) reports a change to the
		// caller.
		case 2003:// 修改性别
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();
				String sex = getString(R.string.myprofile_lable_undefind);
				if (user.getGender() != null && !"".equals(user.getGender())) {
					if (user.isMan()) {
						sex = getString(R.string.myprofile_lable_male);
					} else if (user.isFemail()) {
						sex = getString(R.string.myprofile_lable_female);
					} else {
						sex = getString(R.string.myprofile_lable_undefind);
					}
				}
				tv_sex.setText(sex);
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);
				this.setResult(RESULT_OK);
			}
			break;
		case 0:
		case 1007:
			// When data is null nothing is shown or requested; otherwise the chosen CountryInfo
			// replaces the field before the refresh request.
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();
				if (data != null) {
					Bundle extra = data.getExtras();
					countryInfo = (CountryInfo) extra
							.getSerializable("countryinfo");
					tv_nation.setText(countryInfo.getFullName());
					HttpRequest req = HttpManager.getUserInfo();
					startRequest(req);
				}

			}
			break;
		case 1001:// 修改VEID
			// Shows the login id now stored on the User, then refreshes from the server and
			// reports a change.
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();
				tv_veid.setText(user.getVe_login_id());
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);
				this.setResult(RESULT_OK);
			}
			break;
		case 2000:// 修改昵称
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();

				// Same name rule as initDatas, but the empty case uses a different label resource.
				if ((user.getLast_name() != null && !"".equals(user
						.getLast_name()))
						|| (user.getFirst_name() != null && !""
								.equals(user.getFirst_name()))) {
					String first_name = user.getFirst_name() == null ? ""
							: user.getFirst_name();
					String last_name = user.getLast_name() == null ? ""
							: user.getLast_name();
					tv_name.setText(first_name + " " + last_name);
					ivNamePoint.setVisibility(ImageView.GONE);
				} else {
					tv_name.setText(R.string.myprofile_lable_no_edit);
					ivNamePoint.setVisibility(ImageView.VISIBLE);
				}
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);
				this.setResult(RESULT_OK);
			}
			break;
		case 1003:
			// Only reloads the photo from the stored small-photo URL; no request is sent.
			if (resultCode == RESULT_OK) {
				VEApplication.getInstance();
				User user = UserManager.getInstance().getUser();
				ivPhoto.setImageURL(user.getSmall_photo());
			}
			break;

		}
		// Runs for every request code, including after the break on a copy failure.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void httpResponse(Response response) {
		try {
			if (response.match("/user/getuserinfo")) // 获取用户信息
			{
				// The response is parsed as a User and stored before the translator's country is
				// copied from it.
				User user = JSON.parseObject(response.getResultStr(), User.class);
				UserManager.updateUser(user);
				// initDatas runs again with the translator from UserManager, which takes the
				// refreshed country. If that translator is null, the screen closes.
				UserManager.getInstance().getTranslator().setCountry(user.getCountry());
				initDatas();
			} else if (response.match("/user/edituserinfo")) // 修改个人信息
			{
				Log.i("MODIFY_USERINFO", "MODIFY_USERINFO");
				// 上传头像成功
				JSONObject jobj = JSON.parseObject(response.getResultStr());

				// The returned photo URLs replace those on the stored User, which is then saved,
				// before the view reloads the small one.
				String large_photo = jobj.getString("large_photo");
				String small_photo = jobj.getString("small_photo");

				// 把VEApplication 获得的 application 对象 赋值给 VEApplication对象
				User user = UserManager.getInstance().getUser();
				user.setSmall_photo(small_photo);
				user.setLarge_photo(large_photo);
				UserManager.SaveUser(user);

				ivPhoto.setImageURL(user.getSmall_photo());

				// mPath was set by updatePhoto before the request, so it names the cropped file
				// that was just uploaded.
				File file = new File(mPath);
				if (file.exists()) {
					file.delete();
				}
			}
		} catch (Exception e) {
			// Any exception in either branch, including a parse failure, closes the screen.
			e.printStackTrace();
			finish();
		}

	}

	public void select_photo() {
		// The directory is created if missing, and stale temp and crop files are deleted before a
		// new pick.
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir(this) + TEMPPATH;
		File dirFile = new File(SAVE_IMAGE_PATH);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		mFileTemp = new File(SAVE_IMAGE_PATH, "temp_photo.jpg");
		if(mFileTemp.exists()){
			mFileTemp.delete();
		}
		IMAGE_CROP_URL = SAVE_IMAGE_PATH + File.separator + CROP_FILENAME;
		File croppath = new File(IMAGE_CROP_URL);
		if(croppath.exists()){
			croppath.delete();
		}

		// The picker is limited to JPEG entries of the external media store and wrapped in a
		// chooser.
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/jpeg");
		Intent destIntent = Intent.createChooser(intent,
				"Complete action using");
		startActivityForResult(destIntent, PHOTO_REQUEST_GALLERY);
	}

	public void take_photo() {

		String state = Environment.getExternalStorageState();
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir(this) + TEMPPATH;
		File dirFile = new File(SAVE_IMAGE_PATH);

		if(!dirFile.exists()){
			dirFile.mkdirs();
		}
		
		mFileTemp = new File(SAVE_IMAGE_PATH, "temp_photo.jpg");
		if(mFileTemp.exists()){
			mFileTemp.delete();
		}
		// Mounted external storage gets a plain file URI; otherwise the camera writes through the
		// library's content provider.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			mImageCaptureUri = Uri.fromFile(mFileTemp);
		}else {

			mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
		}
		
		IMAGE_CROP_URL = SAVE_IMAGE_PATH + File.separator + CROP_FILENAME;
		File croppath = new File(IMAGE_CROP_URL);
		if(croppath.exists()){
			croppath.delete();
		}
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			// return-data false asks the camera to write to EXTRA_OUTPUT instead of returning a
			// thumbnail in the result.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {
			// With no camera app only a log line is written, and no result arrives.
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void startPhotoZoom(Uri uri, int size) {
		// Asks the system crop action for a square size-by-size JPEG written to IMAGE_CROP_URL;
		// the result comes back under PHOTO_REQUEST_CUT, the same code startCropImage uses.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", size);
		intent.putExtra("outputY", size);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", false);

		File file = new File(IMAGE_CROP_URL);
		Uri cropUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private void startCropImage(String path, int size) {
		// Opens the library's CropImage activity on a local path with a 1:1 aspect and a
		// size-by-size output; its answer is handled under PHOTO_REQUEST_CUT.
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

	/*====================更新头像================*/
	private void updatePhoto(String path) {
		// The local file is shown at once as a preview before the upload answers; mPath is kept so
		// httpResponse can delete it.
		Log.i("UserProfileActivity", path);
		mPath = path;
		File file = new File(path);
		if (file.exists()) {
			ivPhoto.setImageURI(Uri.parse(file.getAbsolutePath()));
		}
		// 根据头像路径 请求服务器 上传头像
		HttpRequest request = HttpManager.modifyUserPhoto(path);
		startRequest(request);
	}


    private void initWebsite()
    {
        // Each entry of the website array marks a part of the hint text that becomes clickable;
        // LinkMovementMethod is needed for the spans to receive taps.
        String[] url = getResources().getStringArray(R.array.website);
        String website = getString(R.string.translator_alter_data_hint);
        SpannableString data = getClickableSpan(getResources().getColor(R.color.transparent), website, url);

        tvWebsite.setText(data);
        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
        
    }
    /**
     * 得到可点击的内容
     * 
     * @param color
     * @param content
     * @param matchStr
     * @return
     */
    private SpannableString getClickableSpan(int color, String content, String[] matchStr)
    {
        // Each span gets this single listener, so every match opens the same fixed web address in
        // a viewer, whatever text it covers.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://m.app.example/");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);

            }
        };
        SpannableString s = new SpannableString(content);
        for (int i = 0; i < matchStr.length; i++)
        {
            // Each entry is compiled as a regular expression, so characters such as "." match any
            // character; pattern "abc" in "abc and abc" gives spans at [0,3) and [8,11).
            Pattern p = Pattern.compile(matchStr[i]);
            Matcher m = p.matcher(s);
            while (m.find())
            {
                int start = m.start();
                int end = m.end();
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                s.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }

	/**
	 * 设置点击部分在构造时，要传入一个OnClickListener点击监听器
	 */
	public class Clickable extends ClickableSpan implements OnClickListener
	{
		/**
		 * Listener that receives every tap on this span.
		 */
		private final OnClickListener mListener;

		public Clickable(OnClickListener l)
		{
			mListener = l;
		}

		@Override
		public void onClick(View v)
		{
			// Forwards the span's tap to the wrapped listener.
			mListener.onClick(v);
		}

		@Override
		public void updateDrawState(TextPaint ds)
		{
			// Sets only the color to the paint's link color; because the superclass is not called,
			// the default underline is not applied.
			ds.setColor(ds.linkColor);
		}
	}

}
