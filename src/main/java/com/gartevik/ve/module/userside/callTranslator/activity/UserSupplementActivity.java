/*
 * Lets the user fill in missing profile data (first and last name, gender, country, native and
 * second language) and optionally a cropped avatar, then sends it to the server. initData loads
 * the current User from UserManager into the form. The country, language and photo pickers run as
 * separate activities, and their results come back through onActivityResult to update the matching
 * field. The photo path runs from select_photo or take_photo to startCropImage, then to
 * updatePhoto, which keeps the cropped file path in mPath. judgeInfo checks the required fields
 * and sends the request, and httpResponse writes the accepted values back into the User, saves it
 * and finishes with RESULT_OK.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.SelectPhotoActivity;
import com.gartevik.ve.common.localphoto.bean.PhotoInfo;
import com.gartevik.ve.common.localphoto.bean.PhotoSerializable;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;
import com.gartevik.ve.module.common.activity.CountrySortedListViewActivity;
import com.gartevik.ve.module.common.activity.LanguageSortedListViewActivity;

import eu.janmuller.android.simplecropimage.CropImage;
import eu.janmuller.android.simplecropimage.InternalStorageContentProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class UserSupplementActivity extends HttpActivity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener {

	public static final int REQUSET_CODE = 1;

	/**
	 * Short code of the native language, set from the stored user or from a language pick of type
	 * "0"; it must be non-empty before judgeInfo will submit.
	 */
	private String native_language;
	/**
	 * Short code of the language shown in the second language row (tv_lan_second), set from a pick
	 * of type "1"; judgeInfo does not require it.
	 */
	private String first_language;
	private String first_name;
	private String last_name;
	/**
	 * Holds "M" or "F" once a gender radio button is checked; while it is empty, judgeInfo refuses
	 * to submit.
	 */
	private String gender;
	/**
	 * Short name of the selected country, taken from CountryInfo.getShortName after a pick.
	 */
	private String country;
	private String iconUrl;
	private CountryInfo countryInfo;
	private Language language;
	private Language second_language;
	private Map<String, String> info = new HashMap<String, String>();
	private Button btnSubmit;
	private RelativeLayout rlt_gender;
	private VEClearEditText etFirstname;
	private VEClearEditText etSecondname;
	private TextView tv_gender;
	private RadioGroup rgGender;
	private RelativeLayout nation_layout;
	private CountryDAO countryDao;
	private LanguageDAO languageDao;
	private TextView tv_nation;
	private TextView tv_lan_second;
	private TextView tv_lan;
	private RelativeLayout language_layout;
	private RelativeLayout language_layout_second;
	private TextView tv_native_lang;
	private TextView tv_country;

	private PhotoSelectDialog photoSelectDialog;
	/**
	 * Path of the cropped avatar set by updatePhoto; when non-empty it is sent as the "photo"
	 * parameter, and the file is deleted after a successful response.
	 */
	private String mPath;
	/**
	 * Working image file that the camera writes into or the gallery pick is copied into, and that
	 * cropping reads from; its path survives activity recreation through onSaveInstanceState.
	 */
	private File mFileTemp;
	private String IMAGE_CROP_URL;
	private static final String CROP_FILENAME = "temp_crop.jpg";
	/** * 使用照相机拍照获取图片 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 8;
	/** * 使用相册中的图片 */
	public static final int PHOTO_REQUEST_GALLERY = 7;
	/**
	 * Output target given to the camera: a file Uri when external storage is mounted, otherwise
	 * the crop library's internal content Uri.
	 */
	private Uri mImageCaptureUri;

	private static final String TEMPPATH = "/temp";
	public static final int PHOTO_REQUEST_CUT = 9;

	/**
	 * Taken from UserManager in initData and updated in place with the submitted values once the
	 * server accepts them.
	 */
	private User user;

	/**
	 * Builds the launch intent, carrying the given User under the "user" extra.
	 */
	public static Intent getIntent(Activity activity, User userinfo) {
		Intent intent = new Intent(activity, UserSupplementActivity.class);
		intent.putExtra("user", userinfo);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the temp photo path, because the activity can be recreated while the camera or
		// gallery is in front, and the PHOTO_REQUEST_* handlers still need mFileTemp.
		if (savedInstanceState != null
				&& savedInstanceState.getString("temp_photo_path") != null) {
			mFileTemp = new File(savedInstanceState.getString("temp_photo_path"));
		}
		setContentView(R.layout.user_supplement_activity);
		// initView must run before initData, because initData writes into the views and relies on
		// the gender listener already being attached.
		initView();
		initData();
	}

	// 初始化各组件
	private void initView() {
		setTitle(getString(R.string.supplement_the_info));
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		btnSubmit.setOnClickListener(this);
		etFirstname = (VEClearEditText) findViewById(R.id.et_firstname);
		etSecondname = (VEClearEditText) findViewById(R.id.et_secondname);

		rgGender = (RadioGroup) findViewById(R.id.rg_gender);
		nation_layout = (RelativeLayout) findViewById(R.id.nation_layout);
		language_layout = (RelativeLayout) findViewById(R.id.language_layout);
		language_layout_second = (RelativeLayout) findViewById(R.id.language_layout_second);
		tv_nation = (TextView) findViewById(R.id.tv_nation);
		tv_lan = (TextView) findViewById(R.id.tv_lan);
		tv_lan_second = (TextView) findViewById(R.id.tv_lan_second);

		rgGender.setOnCheckedChangeListener(this);
		nation_layout.setOnClickListener(this);
		language_layout.setOnClickListener(this);
		language_layout_second.setOnClickListener(this);
		findViewById(R.id.iv_Photo).setOnClickListener(this);
		// Strips characters through Utils.stringFilter as the user types, and clears the red
		// highlight that judgeInfo may have set.
		etFirstname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editTextText = etFirstname.getText().toString();
				String editTextTextStrip = Utils.stringFilter(editTextText.toString());
				// Text is replaced only when the filter changed it; setText re-enters this
				// watcher, and the loop ends once the filter leaves the text unchanged. The cursor
				// is moved to the end of the new text.
				if (!editTextText.equals(editTextTextStrip)) {
					etFirstname.setText(editTextTextStrip);
					etFirstname.setSelection(editTextTextStrip.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				etFirstname.setBackgroundColor(getResources().getColor(R.color.white));
				etFirstname.setHintTextColor(getResources().getColor(R.color.gray_text));
			}
		});
		// Same filtering and highlight reset as the first name watcher, applied to the last name
		// field.
		etSecondname.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String editTextText = etSecondname.getText().toString();
				String editTextTextStrip = Utils.stringFilter(editTextText.toString());
				if (!editTextText.equals(editTextTextStrip)) {
					etSecondname.setText(editTextTextStrip);
					etSecondname.setSelection(editTextTextStrip.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				etSecondname.setBackgroundColor(getResources().getColor(R.color.white));
				etSecondname.setHintTextColor(getResources().getColor(R.color.gray_text));
			}
		});
		rlt_gender = (RelativeLayout) findViewById(R.id.rlt_gender);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_country = (TextView) findViewById(R.id.tv_country);
		tv_native_lang = (TextView) findViewById(R.id.tv_native_lang);

	}

	/**
	 * 初始化用户数据
	 */
	private void initData() {
		showToast(getString(R.string.supplement_the_user_info_please), Toast.LENGTH_LONG);
		countryDao = new CountryDAO(this);
		languageDao = new LanguageDAO(this);
		// Form values come from the user held by UserManager, not from the "user" intent extra.
		user = UserManager.getInstance().getUser();
		iconUrl = user.getSmall_photo();
		first_name = user.getFirst_name();
		last_name = user.getLast_name();
		gender = user.getGender();
		native_language = user.getNative_language();
		first_language = user.getFirst_language();
		country = user.getCountry();
		if (!TextUtils.isEmpty(first_name)) {// 名

			etFirstname.setText(first_name);
		}
		if (!TextUtils.isEmpty(last_name)) {// 姓

			etSecondname.setText(last_name);
		}
		if (!TextUtils.isEmpty(gender)) {
			// rgGender.check fires onCheckedChanged, which sets gender again. A stored "M" stays
			// "M", but any other non-empty value, for example "X", checks rb_woman and becomes
			// "F".
			if ("M".equals(gender)) {
				rgGender.check(R.id.rb_man);
			} else {
				rgGender.check(R.id.rb_woman);
			}
		}

		if (!TextUtils.isEmpty(country)) {
			// A stored country or language code is turned into its full name through the DAO
			// lookup; when no code is stored, the row shows the "not selected" label.
			countryInfo = countryDao.findByShortName(country);
			tv_nation.setText(countryInfo.getFullName());
		} else {
			tv_nation.setText(R.string.myprofile_lable_no_select);
		}
		if (!TextUtils.isEmpty(native_language)) {
			language = languageDao.findByShortName(native_language);
			tv_lan.setText(language.getFullName());
		} else {
			tv_lan.setText(R.string.myprofile_lable_no_select);
		}
		if (!TextUtils.isEmpty(first_language)) {
			second_language = languageDao.findByShortName(first_language);
			tv_lan_second.setText(second_language.getFullName());
		} else {
			tv_lan_second.setText(R.string.myprofile_lable_no_select);
		}

	}

	/**
	 * 网络请求成功后回调
	 */
	@Override
	public void httpResponse(Response response) {
		// Only the response to the edit-user-info request is handled. Empty photo URLs from the
		// server keep the user's previous photos.
		if (response.match("/user/edituserinfo")) {
			JSONObject data = JSON.parseObject(response.getResultStr());
			String large_photo = data.getString("large_photo");
			String small_photo = data.getString("small_photo");
			if (!TextUtils.isEmpty(large_photo))
				user.setLarge_photo(large_photo);
			if (!TextUtils.isEmpty(small_photo))
				user.setSmall_photo(small_photo);
			// Deletes the local cropped avatar, since it has now been uploaded.
			if (!TextUtils.isEmpty(mPath)) {
				File file = new File(mPath);
				// 临时大头像删除
				if (file.exists()) {
					file.delete();
				}
			}

			// The values written back are the ones judgeInfo read when it built the request, so
			// the saved User matches what was sent.
			user.setFirst_name(first_name);
			user.setLast_name(last_name);
			user.setGender(gender);
			user.setCountry(country);

			user.setNative_language(native_language);
			user.setFirst_language(first_language);

			UserManager.SaveUser(user);
			UserManager.getInstance().setUser(user);

			// RESULT_OK tells the caller that the profile is now complete.
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// These two ids belong to the photo dialog, which showPhotoDialog creates before attaching
		// this listener, so photoSelectDialog is non-null here.
		case R.id.tvTakePhote:// 拍照
			take_photo();
			photoSelectDialog.cancel();
			break;

		case R.id.tvSelectPhote:// 相册选取
			select_photo();
			photoSelectDialog.cancel();
			break;

		case R.id.btn_submit:
			judgeInfo();
			break;
		case R.id.nation_layout:
			// Request code 0 is the one onActivityResult uses to read back the chosen CountryInfo.
			Intent intent = CountrySortedListViewActivity.getIntent(UserSupplementActivity.this, 1);
			intent.putExtra("isUpload", false);
			startActivityForResult(intent, 0);
			break;
		case R.id.language_layout:

			// Type "0" marks a native language pick and "1" a second language pick;
			// onActivityResult reads the type echoed back in the result to decide which row to
			// update.
			LanguageSortedListViewActivity.openLanguage(UserSupplementActivity.this, "0", false);

			break;
		case R.id.language_layout_second:

			LanguageSortedListViewActivity.openLanguage(UserSupplementActivity.this, "1", false);

			break;
		case R.id.iv_Photo:
			showPhotoDialog();
			break;
		}
	}

	/**
	 * 判断信息是否填写完整
	 */
	private void judgeInfo() {
		// Fields are checked in the order first name, last name, gender, country, native language.
		// The check stops at the first one missing and highlights only that one. For example, with
		// first name "Ann" and an empty last name, only the last name turns red, no request is
		// sent, and gender is not checked yet.
		first_name = etFirstname.getText().toString().trim();
		if (TextUtils.isEmpty(first_name)) {
			etFirstname.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
			etFirstname.setHintTextColor(getResources().getColor(R.color.red));
			return;
		} else {
			etFirstname.setBackgroundColor(getResources().getColor(R.color.white));
			etFirstname.setHintTextColor(getResources().getColor(R.color.gray_remark));
		}
		last_name = etSecondname.getText().toString().trim();
		if (TextUtils.isEmpty(last_name)) {
			etSecondname.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
			etSecondname.setHintTextColor(getResources().getColor(R.color.red));
			return;
		} else {
			etSecondname.setBackgroundColor(getResources().getColor(R.color.white));
			etSecondname.setHintTextColor(getResources().getColor(R.color.gray_remark));
		}
		if (TextUtils.isEmpty(gender)) {
			rlt_gender.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
			tv_gender.setTextColor(getResources().getColor(R.color.red));
			return;
		} else {
			// Only the row background is reset here; the label colour is restored by
			// onCheckedChanged when a radio button is picked.
			rlt_gender.setBackgroundColor(getResources().getColor(R.color.white));
		}
		if (TextUtils.isEmpty(country)) {
			nation_layout.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
			tv_country.setTextColor(getResources().getColor(R.color.red));
			return;
		} else {
			nation_layout.setBackgroundResource(R.drawable.user_profile_list_item_underline_selector);
		}
		if (TextUtils.isEmpty(native_language)) {
			language_layout.setBackgroundResource(R.drawable.user_supplement_red_border_bg);
			tv_native_lang.setTextColor(getResources().getColor(R.color.red));
			return;
		} else {
			language_layout.setBackgroundResource(R.drawable.user_profile_list_item_underline_selector);
		}
		// info is a field that is reused, so each submit overwrites the same keys.
		info.put("edit_first_name", first_name);
		info.put("edit_last_name", last_name);
		info.put("edit_gender", gender);
		info.put("edit_country", country);
		info.put("edit_native_language", native_language);
		info.put("edit_first_language", first_language);
		// The photo is sent only after a crop has completed and set mPath.
		if (!TextUtils.isEmpty(mPath)) {
			info.put("photo", mPath);
		}
		HttpRequest request = HttpManager.supplemtUserInfo(info);
		startRequest(request);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_man:
			gender = "M";
			break;
		case R.id.rb_woman:
			gender = "F";
			break;
		}
		// Picking a gender clears any red highlight left by judgeInfo.
		tv_gender.setTextColor(getResources().getColor(R.color.gray_text));
		rlt_gender.setBackgroundColor(getResources().getColor(R.color.white));
	}

	// 处理国家、语言选择以及拍照、相册选图和裁剪的返回结果
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mFileTemp != null) {
			outState.putString("temp_photo_path", mFileTemp.getAbsolutePath());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Bundle bundle;
		// Only successful results are handled; cancelled pickers leave every field as it was, and
		// super is called in every case.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				if (intent != null) {

					Bundle extras = intent.getExtras();
					// Besides the label, the country short code is stored and the red highlight
					// from judgeInfo is cleared.
					countryInfo = (CountryInfo) extras.getSerializable("countryinfo");
					tv_nation.setText(countryInfo.getFullName());
					country = countryInfo.getShortName();
					nation_layout.setBackgroundResource(R.drawable.user_profile_list_item_underline_selector);
					tv_country.setTextColor(getResources().getColor(R.color.gray_text));
				}
				break;
			// ================================相册选图片====================================
			case PHOTO_REQUEST_GALLERY:
				if (resultCode == RESULT_OK && intent != null) {
					InputStream in = null;
					OutputStream out = null;
					if (intent != null) {

						try {
							bundle = intent.getBundleExtra("list");
							if (bundle != null && bundle.containsKey("list")) {
								PhotoSerializable photoSerializable = (PhotoSerializable) bundle.getSerializable("list");
								// Only the first selected photo is used. It is copied into
								// mFileTemp so that cropping works on a private copy, not on the
								// original file.
								PhotoInfo photoInfo = photoSerializable.getList().get(0);
								in = new FileInputStream(new File(photoInfo.getPath_absolute()));
								out = new FileOutputStream(mFileTemp);
								BitMapUtil.copyStream(in, out);
							}

						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// A read or copy failure leaves the switch after the finally block
							// runs, so no crop is started.
							break;
						} catch (IOException e) {
							e.printStackTrace();
							break;
						} finally {
							try {
								if (out != null) {
									out.flush();
								}
								if (in != null) {
									in.close();
								}
								if (out != null) {
									out.close();
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					// Crop output is a 400 by 400 square.
					Uri path = Uri.fromFile(mFileTemp);
					startCropImage(path.getPath(), 400);
				}
				break;

			// ================================照相机选图片====================================
			case PHOTO_REQUEST_TAKEPHOTO:
				if (resultCode == RESULT_OK) {
					startCropImage(Uri.fromFile(mFileTemp).getPath(), 400);
				}
				break;

			// ===============================裁剪图片==================================
			case PHOTO_REQUEST_CUT:

				if (resultCode == RESULT_OK && intent != null) {
					// The crop activity returns the path of the cropped image under "image-path".
					String path = intent.getExtras().getString("image-path");
					updatePhoto(path);
				}
				break;
			case LanguageSortedListViewActivity.REQUEST_CODE:
				if (resultCode == RESULT_OK && intent != null) {
					Bundle extras = intent.getExtras();
					Language language = (Language) extras.getSerializable("language");
					String type = extras.getString("type");
					if (type != null && type.equals("0")) {
						// A type of "0" updates the native language and clears its highlight; any
						// other type, including null, updates the second language row.
						tv_lan.setText(language.getFullName());
						native_language = language.getShortName();
						language_layout.setBackgroundResource(R.drawable.user_profile_list_item_underline_selector);
						tv_native_lang.setTextColor(getResources().getColor(R.color.gray_text));
					} else {
						tv_lan_second.setText(language.getFullName());
						first_language = language.getShortName();
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * 选择相册图片
	 */
	public void select_photo() {
		// Both photo sources use the same directory, the disk temp dir plus "/temp". Stale temp
		// and crop files are deleted before a new pick starts.
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir(this) + TEMPPATH;
		if (!new File(SAVE_IMAGE_PATH).exists()) {
			new File(SAVE_IMAGE_PATH).mkdirs();
		}
		mFileTemp = new File(SAVE_IMAGE_PATH, "temp_photo.jpg");
		if (mFileTemp.exists()) {
			mFileTemp.delete();
		}
		IMAGE_CROP_URL = SAVE_IMAGE_PATH + File.separator + CROP_FILENAME;
		File croppath = new File(IMAGE_CROP_URL);
		if (croppath.exists()) {
			croppath.delete();
		}

		Intent intent = SelectPhotoActivity.getInstance(this, 1);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	/**
	 * 使用相机拍摄图片
	 */
	public void take_photo() {
		// Storage state decides where the camera writes: the temp directory when media is mounted,
		// otherwise the app's files directory through the crop library's content provider.
		String storageState = Environment.getExternalStorageState();
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir(this) + TEMPPATH;
		if (!new File(SAVE_IMAGE_PATH).exists()) {
			new File(SAVE_IMAGE_PATH).mkdirs();
		}
		mFileTemp = new File(SAVE_IMAGE_PATH, "temp_photo.jpg");
		if (mFileTemp.exists()) {
			mFileTemp.delete();
		}

		if (Environment.MEDIA_MOUNTED.equals(storageState)) {// 判断SD卡是否存在
			mImageCaptureUri = Uri.fromFile(mFileTemp);
		} else {
			mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			// mFileTemp is pointed at the internal file, so that the later crop reads the image
			// the camera wrote there.
			mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
		}

		IMAGE_CROP_URL = SAVE_IMAGE_PATH + File.separator + CROP_FILENAME;
		File croppath = new File(IMAGE_CROP_URL);
		if (croppath.exists()) {
			croppath.delete();
		}

		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// EXTRA_OUTPUT makes the camera write the full image to the target rather than
			// returning a thumbnail, and the PHOTO_REQUEST_TAKEPHOTO handler then crops mFileTemp.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);

			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
			intent.putExtra("return-data", false);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {
			Log.d("charco", "cannot take picture", e);
		}

	}

	/**
	 * Opens the crop screen with a fixed 1:1 aspect ratio and a square output of cropOutWidth
	 * pixels per side. The result arrives under PHOTO_REQUEST_CUT.
	 */
	private void startCropImage(String filePath, int cropOutWidth) {
		// Intent: 动作+数据
		Intent cropIntent = new Intent(this, CropImage.class);
		cropIntent.putExtra("image-path", filePath);
		cropIntent.putExtra("scale", true);
		cropIntent.putExtra("return-data", false);
		cropIntent.putExtra("aspectX", 1);
		cropIntent.putExtra("aspectY", 1);
		cropIntent.putExtra("outputX", cropOutWidth);
		cropIntent.putExtra("outputY", cropOutWidth);
		startActivityForResult(cropIntent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 裁剪完成后记录头像路径
	 * @param avatorPath 头像图片的路径
	 */
	private void updatePhoto(String avatorPath) {

		Log.i("charco", avatorPath);
		// iconUrl and mPath both take the local path; only mPath is sent with the request.
		mPath = avatorPath;
		iconUrl = avatorPath;
		File file = new File(avatorPath);
		if (file.exists()) {
			((ImageView) findViewById(R.id.iv_Photo)).setImageURI(Uri.parse(file.getAbsolutePath()));
		}
	}

	/**
	 * view抖动的动画
	 */
	private void startAnimation(View v) {
		// Moves the view horizontally from its place to 20% of its own width and back, over 200
		// ms. The overshoot interpolator with tension 5 produces the shake, and because fill-after
		// is off the view ends where it started.
		final Animation translatAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0.2f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
		translatAnimation.setDuration(200);
		translatAnimation.setFillAfter(false);
		translatAnimation.setInterpolator(new AnticipateOvershootInterpolator(5));
		v.startAnimation(translatAnimation);
	}

	/**
	 * 显示拍照或者从相册取图的dialog
	 */
	private void showPhotoDialog() {
		// The dialog is built once and reused, so its two click listeners are attached only once.
		if (null == photoSelectDialog) {
			photoSelectDialog = new PhotoSelectDialog(this, R.style.common_dialog);
			photoSelectDialog.tvTakePhote.setOnClickListener(this);
			photoSelectDialog.tvSelectPhote.setOnClickListener(this);
		}
		photoSelectDialog.show();
	}
}
