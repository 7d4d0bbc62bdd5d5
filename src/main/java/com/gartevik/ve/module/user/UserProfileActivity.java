/*
 * Shows the signed-in user's profile (photo, login id, name, gender, country, native and second
 * language) from the User held by UserManager, with country and language codes resolved to full
 * names through CountryDAO and LanguageDAO. Tapping a row opens an editor or picker for a result.
 * The result updates that row, hides its red point marker and requests fresh user info, and the
 * getuserinfo response replaces the stored user and redraws the screen through initDatas. Photo
 * changes go from take_photo or select_photo into the temp file mFileTemp, then through CropImage
 * to updatePhoto for upload. Changed values collect in the shared intent, which is returned to the
 * caller when the screen is left.
 */
package com.gartevik.ve.module.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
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
import com.gartevik.ve.common.localphoto.SelectPhotoActivity;
import com.gartevik.ve.common.localphoto.bean.PhotoInfo;
import com.gartevik.ve.common.localphoto.bean.PhotoSerializable;
import com.gartevik.ve.common.po.CountryDAO;
import com.gartevik.ve.common.po.CountryInfo;
import com.gartevik.ve.common.po.Language;
import com.gartevik.ve.common.po.LanguageDAO;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.view.VEImageView;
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
import java.util.List;

/**
 * 用户详细信息界面
 */
public class UserProfileActivity extends HttpActivity implements
		View.OnClickListener {
	/**
	 * Log tag used by take_photo and updatePhoto.
	 */
	public static final String TAG = "UserProfileActivity";

	/**
	 * Request codes must stay distinct from the codes 0, 1001, 1003, 1011, 2000 and 2003
	 * handled in onActivityResult.
	 */
	public static final int PHOTO_REQUEST_TAKEPHOTO = 8;

	/**
	 * Request code for both crop launchers; its result is read through the "image-path" extra and
	 * uploaded by updatePhoto.
	 */
	public static final int PHOTO_REQUEST_CUT = 9;

	/**
	 * Request code for the picker opened by select_photo; the picked photos come back in a Bundle
	 * extra named "list".
	 */
	public static final int PHOTO_REQUEST_GALLERY = 7;

	public static final int PHOTO_MULT_REQUEST_GALLERY = 6;

	public static final int TEMP_PHOTO_SELECT = 2066;

	public static final String UPDATE_TYPE_UPDATE_PHOTO = "updatephoto";

	/**
	 * Appended to FileUtils.getDiskTempDir to form the folder that holds temp_photo.jpg and
	 * temp_crop.jpg.
	 */
	private static final String TEMPPATH = "/temp";

	private VEImageView ivPhoto;

	private ImageView ivPhotoArrow;

	private ImageView ivPhotoPoint;

	/**
	 * Camera output target: a file URI for mFileTemp when external storage is mounted, otherwise
	 * InternalStorageContentProvider.CONTENT_URI.
	 */
	private Uri mImageCaptureUri;

	private LanguageDAO languageDao;
	/**
	 * Created in initDatas, so lookups through dao and languageDao only work after the first
	 * initDatas call with a non-null user.
	 */
	private CountryDAO dao;
	/**
	 * Set only when a lookup or a picker returns a value, so an empty country code on a later
	 * initDatas call leaves the earlier country in place; language and language_second behave the
	 * same way.
	 */
	private CountryInfo countryInfo;
	private Language language;
	private Language language_second;

	private RelativeLayout user_photo_layout;

	private TextView tv_veid;
	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_nation;
	private TextView tv_lan;
	private TextView tv_lan_second;

	private ImageView iv_name_arrow;
	private ImageView iv_sex_arrow;
	private ImageView iv_nation_arrow;
	private ImageView iv_lan_arrow;

	private RelativeLayout veid_layout;
	private RelativeLayout name_layout;
	private RelativeLayout sex_layout;
	private RelativeLayout nation_layout;
	private RelativeLayout language_layout;
	private RelativeLayout language_layout_second;

	private PhotoSelectDialog photoSelectDialog;

	/**
	 * Set by select_photo and take_photo to the temp folder plus CROP_FILENAME, after any old file
	 * there is deleted; startPhotoZoom writes its output here.
	 */
	private String IMAGE_CROP_URL = "";

	/**
	 * Extra key under which the new small photo URL is returned to the caller after an upload.
	 */
	public static final String PHOTO_PATH = "photo_path";

	public static final int REQUEST_CODE = 1022;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_user_profile);
		// Restores the temp photo path if the activity was recreated while the camera was open, so
		// the PHOTO_REQUEST_TAKEPHOTO result still finds the file; the key matches
		// onSaveInstanceState.
		if (savedInstanceState != null
				&& savedInstanceState.getString("temp_photo_path") != null) {
			mFileTemp = new File(savedInstanceState.getString("temp_photo_path"));
		}
		// Views must be bound before initEvents attaches listeners and before initDatas fills
		// them.
		initViews();
		initEvents();
		initDatas();
		// 发送镜像关闭广播
		VEApplication.getInstance().sendCloseSideBroadcast();
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {
		setNavConBgColor(getResources().getColor(R.color.user_primary_blue));
		setTitle(getString(R.string.myprofile_lable_title));

		// Each point ImageView is a marker that initDatas makes visible when its field is empty
		// and that is hidden again once an editor returns a value.
		user_photo_layout = (RelativeLayout) findViewById(R.id.user_photo_layout);
		ivPhotoArrow = (ImageView) findViewById(R.id.ivPhotoArrow);
		ivPhoto = (VEImageView) findViewById(R.id.ivPhoto);
		ivPhotoPoint = (ImageView) findViewById(R.id.ivPhotoPoint);

		veid_layout = (RelativeLayout) findViewById(R.id.veid_layout);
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

		language_layout = (RelativeLayout) findViewById(R.id.language_layout);
		iv_lan_arrow = (ImageView) findViewById(R.id.iv_lan_arrow);
		tv_lan = (TextView) findViewById(R.id.tv_lan);
		language_layout_second = (RelativeLayout) findViewById(R.id.language_layout_second);
		tv_lan_second = (TextView) findViewById(R.id.tv_lan_second);
		// The second-language row gets its listener here rather than in initEvents.
		language_layout_second.setOnClickListener(this);

		getBtnBack().setOnClickListener(this);

		ivGenderPoint = (ImageView) findViewById(R.id.ivGenderPoint);
		ivCountryPoint = (ImageView) findViewById(R.id.ivCountryPoint);
		ivNativePoint = (ImageView) findViewById(R.id.ivNativePoint);
		ivFirstPoint = (ImageView) findViewById(R.id.ivFirstPoint);

		// The dialog's two text views send their clicks back to onClick, which starts the camera
		// or the picker.
		photoSelectDialog = new PhotoSelectDialog(this, R.style.common_dialog);
		photoSelectDialog.tvTakePhote.setOnClickListener(this);
		photoSelectDialog.tvSelectPhote.setOnClickListener(this);
	}

	private ImageView ivNamePoint;
	private ImageView ivGenderPoint;
	private ImageView ivCountryPoint;
	private ImageView ivNativePoint;
	private ImageView ivFirstPoint;

	/**
	 * Result intent shared by every path that ends the screen; it stays null until
	 * setResult(String, String) creates it, and until then RESULT_OK is returned with no data.
	 */
	private Intent intent;

	/**
	 * 初始化监听器
	 */
	private void initEvents() {
		// Both the row layouts and their arrow icons are wired, so either one runs the same
		// onClick case.
		ivPhotoArrow.setOnClickListener(this);
		iv_name_arrow.setOnClickListener(this);
		iv_sex_arrow.setOnClickListener(this);
		iv_nation_arrow.setOnClickListener(this);

		user_photo_layout.setOnClickListener(this);
		ivPhoto.setOnClickListener(this);

		veid_layout.setOnClickListener(this);
		name_layout.setOnClickListener(this);
		sex_layout.setOnClickListener(this);
		nation_layout.setOnClickListener(this);

		language_layout.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initDatas() {
		// Runs again after every getuserinfo response, so each branch must both set and reset the
		// text and markers; nothing is shown when there is no user.
		User user = UserManager.getInstance().getUser();
		if (user != null) {

			// The photo marker is shown only when there is no small photo URL.
			if (user.getSmall_photo() != null
					&& !"".equals(user.getSmall_photo())) {
				Log.i("user.getSmall_photo", user.getSmall_photo());
				ivPhoto.setImageURL(user.getSmall_photo());
				ivPhoto.setBackgroundResource(R.drawable.user_profile_icon_bg);
			} else {

				ivPhotoPoint.setVisibility(View.VISIBLE);
			}

			tv_veid.setText(user.getVe_login_id());

			if ((user.getLast_name() != null && !"".equals(user.getLast_name()))
					|| (user.getFirst_name() != null && !"".equals(user
							.getFirst_name()))) {
				// Null name parts become empty strings, so first "Ann" and last null shows "Ann "
				// with a trailing space.
				String firstname = user.getFirst_name() == null ? "" : user
						.getFirst_name();
				String lastname = user.getLast_name() == null ? "" : user
						.getLast_name();
				tv_name.setText(firstname + " " + lastname);
				ivNamePoint.setVisibility(View.GONE);
			} else {
				tv_name.setText(R.string.myprofile_lable_to_edit);
				ivNamePoint.setVisibility(View.VISIBLE);
			}

			// The gender marker appears only when the gender string is empty; a non-empty value
			// that is neither isMan nor isFemail shows the undefined label without a marker.
			String gender = getString(R.string.myprofile_lable_undefind);
			
			if (user.getGender() != null && !"".equals(user.getGender())) {
				if (user.isMan()) {
					gender = getString(R.string.myprofile_lable_male);
				} else if (user.isFemail()) {
					gender = getString(R.string.myprofile_lable_female);
				} else {
					gender = getString(R.string.myprofile_lable_undefind);
				}
			} else {
				ivGenderPoint.setVisibility(View.VISIBLE);
			}
			tv_sex.setText(gender);
			// Both DAOs are created anew on every call.
			dao = new CountryDAO(this);
			languageDao = new LanguageDAO(this);

			if (user.getCountry() != null && !"".equals(user.getCountry())) {
				countryInfo = dao.findByShortName(user.getCountry());
			}

			if (countryInfo != null) {
				tv_nation.setText(countryInfo.getFullName());
			} else {
				tv_nation.setText(R.string.myprofile_lable_no_select);
				ivCountryPoint.setVisibility(View.VISIBLE);
			}

			// The native language fills tv_lan and the first language fills tv_lan_second; an
			// empty code shows the matching marker.
			if (user.getNative_language() != null
					&& !"".equals(user.getNative_language())) {
				language = languageDao.findByShortName(user
						.getNative_language());
			} else {
				ivNativePoint.setVisibility(View.VISIBLE);
			}

			if (user.getFirst_language() != null
					&& !"".equals(user.getFirst_language())) {
				language_second = languageDao.findByShortName(user
						.getFirst_language());
			} else {
				ivFirstPoint.setVisibility(View.VISIBLE);
			}

			// The label falls back to "no select" when the code was empty or the lookup found
			// nothing.
			if (language != null) {
				tv_lan.setText(language.getFullName());
			} else {
				tv_lan.setText(R.string.myprofile_lable_no_select);
			}

			if (language_second != null) {
				tv_lan_second.setText(language_second.getFullName());
			} else {
				tv_lan_second.setText(R.string.myprofile_lable_no_select);
			}
		}
		
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.e("devuser", "onSaveInstanceState");
		// Keeps the temp photo path across recreation; onCreate reads it back under the same key.
		if (mFileTemp != null) {
			outState.putString("temp_photo_path", mFileTemp.getAbsolutePath());
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onClick(View v) {
		// Read here for the email case, which checks the address and its verification flag.
		User user = UserManager.getInstance().getUser();
		switch (v.getId()) {

		// 头像
		case R.id.ivPhoto:
			// 进入图片浏览界面
			String url = UserManager.getInstance().getUser().getLarge_photo();
			// Opens the large photo for viewing, while the small photo is the one shown on this
			// screen.
			UserPhotoActivity.open(this, url);
			break;
		case R.id.language_layout:
		case R.id.iv_lan_arrow:

			// The type "0" goes to the language picker and comes back in the "type" extra, where
			// it selects the native-language row; the second row passes "1".
			LanguageSortedListViewActivity.openLanguage(this, "0");
			break;

		case R.id.btnBack:

			// Returns whatever extras have been collected so far, or no data if none were.
			setResult(Activity.RESULT_OK, intent);
			finish();

			break;
		case R.id.tvTakePhote:
			// The dialog is dismissed after the chosen action has been started.
			take_photo();
			photoSelectDialog.cancel();
			break;

		case R.id.tvSelectPhote:
			select_photo();
			photoSelectDialog.cancel();
			break;

		case R.id.user_photo_layout:
		case R.id.ivPhotoArrow:
			// Rebuilds the dialog with the same listeners when none exists, so a photo click
			// always shows it.
			if (photoSelectDialog == null) {
				photoSelectDialog = new PhotoSelectDialog(this,
						R.style.common_dialog);
				photoSelectDialog.tvTakePhote.setOnClickListener(this);
				photoSelectDialog.tvSelectPhote.setOnClickListener(this);
			}
			photoSelectDialog.show();
			break;

		case R.id.veid_layout:
		case R.id.iv_veid_arrow:

			// The login id editor opens only when the user's is_up_vsloginid flag is "1"; any
			// other value leaves the row inert.
			if ("1".equals(UserManager.getInstance().getUser()
					.getIs_up_vsloginid()))
				UserEditVEIDActivity.open(this);
			if ("2".equals(UserManager.getInstance().getUser()
					.getIs_up_vsloginid())) {
			}
			break;
		case R.id.name_layout:
		case R.id.iv_name_arrow:
			UserEditNameActivity.open(this);
			break;
		case R.id.sex_layout:
		case R.id.iv_sex_arrow:
			UserEditGenderNameActivity.open(this);
			break;
		case R.id.nation_layout:
		case R.id.iv_nation_arrow:
			// Request code 0 routes the chosen country to the case 0 branch of onActivityResult.
			startActivityForResult(
					CountrySortedListViewActivity.getIntent(this, 1), 0);
			break;
		case R.id.mobile_layout:
		case R.id.iv_mobile_arrow:
			UserVerifyNumberStep1Activity.open(this);
			break;
		case R.id.mail_layout:
		case R.id.iv_mail_arrow:
			// Opens the email editor when the address is missing or its verify flag is not "Y",
			// and the email view otherwise.
			if (user.getEmail() == null || "".equals(user.getEmail())
					|| user.getEmail_verify() == null
					|| !"Y".equals(user.getEmail_verify())) {
				UserEditEmailActivity.open(this);
			} else {

				UserEmailActivity.open(this);
			}
			break;

		case R.id.language_layout_second:
			LanguageSortedListViewActivity.openLanguage(this, "1");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every branch acts only on RESULT_OK, so a cancelled child changes nothing.
		switch (requestCode) {

		// Copies the first picked photo into mFileTemp, so the crop step always works on the temp
		// copy and not on the original file.
		case PHOTO_REQUEST_GALLERY:

			if (resultCode == Activity.RESULT_OK && data != null) {

				InputStream fis = null;
				OutputStream os = null;

				if (data != null) {

					try {
						Bundle b = data.getBundleExtra("list");

						if (b != null) {
							if (b.containsKey("list")) {
								PhotoSerializable photo = (PhotoSerializable) b
										.getSerializable("list");

								List<PhotoInfo> list = photo.getList();

								// Only the first entry is used.
								PhotoInfo info = list.get(0);

								fis = new FileInputStream(new File(info.getPath_absolute()));
								os = new FileOutputStream(mFileTemp);
								BitMapUtil.copyStream(fis, os);
							}
						}
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// A copy failure breaks out of the switch before the crop is started.
						break;
					} catch (IOException e) {
						e.printStackTrace();
						break;
					} finally {
						try {
							// 流可能未打开，需判空
							if (os != null) {
								// Flushes the output before both streams are closed; any of these
								// steps may run when only one stream was opened.
								os.flush();
							}
							if (fis != null) {
								fis.close();
							}
							if (os != null) {
								os.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}

				Uri uri = Uri.fromFile(mFileTemp);
				// The crop is requested at width 400, which startCropImage applies to both output
				// sides, giving a 400 by 400 square.
				startCropImage(uri.getPath(), 400);

			}
			break;
		case PHOTO_REQUEST_TAKEPHOTO:

			if (resultCode == Activity.RESULT_OK) {

				// The camera wrote into the file given in EXTRA_OUTPUT, so mFileTemp already holds
				// the shot.
				Uri uri = Uri.fromFile(mFileTemp);
				startCropImage(uri.getPath(), 400);
			}
			break;
		case PHOTO_REQUEST_CUT:

			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The photo marker is hidden before the upload starts, regardless of its
					// outcome.
					ivPhotoPoint.setVisibility(View.GONE);
					Bundle extras = data.getExtras();
					// 图片本地路径
					String pathstr = extras.getString("image-path");
					updatePhoto(pathstr);
				}
			}
			break;

		case 0:
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					// The picked country is shown at once, and getuserinfo is requested to reload
					// the stored user from the server.
					countryInfo = (CountryInfo) extras
							.getSerializable("countryinfo");
					tv_nation.setText(countryInfo.getFullName());
					HttpRequest req = HttpManager.getUserInfo();
					startRequest(req);
					ivCountryPoint.setVisibility(View.GONE);
				}
			}
			break;

		case UserEditVEIDActivity.REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();
				// The new login id is read from the stored user, which is expected to be updated
				// by the editor.
				tv_veid.setText(user.getVe_login_id());
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);
				setResult(Activity.RESULT_OK, intent);
			}
			break;

		case 1003:
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();
				// Shows the small photo URL that the stored user already holds.
				ivPhoto.setImageURL(user.getSmall_photo());
				ivPhotoPoint.setVisibility(View.GONE);
			}
			break;

		case UserEditGenderNameActivity.REQUEST_CODE:

			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();

				// Rebuilds the gender label with the same rules as initDatas, but hides the marker
				// in every case.
				String gender = getString(R.string.myprofile_lable_undefind);

				if (user.getGender() != null && !"".equals(user.getGender())) {
					if (user.isMan()) {
						gender = getString(R.string.myprofile_lable_male);
					} else if (user.isFemail()) {
						gender = getString(R.string.myprofile_lable_female);
					} else {
						gender = getString(R.string.myprofile_lable_undefind);
					}
				}
				ivGenderPoint.setVisibility(View.GONE);
				tv_sex.setText(gender);
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);
				setResult(Activity.RESULT_OK, intent);
			}
			break;
		case LanguageSortedListViewActivity.REQUEST_CODE:

			if (resultCode == RESULT_OK) {
				if (data != null) {
					Bundle extras = data.getExtras();
					Language lang = (Language) extras.getSerializable("language");
					String type = extras.getString("type");
					// Type "0" updates the native-language row; any other or missing type updates
					// the second row.
					if (type != null && type.equals("0")) {
						tv_lan.setText(lang.getFullName());
						HttpRequest req = HttpManager.getUserInfo();
						startRequest(req);
						ivNativePoint.setVisibility(View.GONE);
					} else {
						tv_lan_second.setText(lang.getFullName());
						HttpRequest req = HttpManager.getUserInfo();
						startRequest(req);
						ivFirstPoint.setVisibility(View.GONE);
					}
				}
			}
			break;
		case UserEditNameActivity.REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				User user = UserManager.getInstance().getUser();

				if ((user.getLast_name() != null && !"".equals(user
						.getLast_name()))
						|| (user.getFirst_name() != null && !"".equals(user
								.getFirst_name()))) {
					String firstname = user.getFirst_name() == null ? ""
							: user.getFirst_name();
					String lastname = user.getLast_name() == null ? "" : user
							.getLast_name();
					tv_name.setText(firstname + " " + lastname);
					ivNamePoint.setVisibility(View.GONE);
					// The full name is returned under USER_NAME, for example "Ann Lee" for first
					// "Ann" and last "Lee".
					setResult(USER_NAME, firstname + " " + lastname);
				} else {
					// An empty name after editing shows the "no edit" label and keeps the marker
					// visible.
					tv_name.setText(R.string.myprofile_lable_no_edit);
					ivNamePoint.setVisibility(View.VISIBLE);
				}
				HttpRequest req = HttpManager.getUserInfo();
				startRequest(req);

			}
			break;
		}
		// The superclass receives every result after this switch, whether or not a case above
		// matched.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * 设置回传的Intent
	 * @param key
	 * @param value
	 */
	private void setResult(String key, String value){
		// Extras build up in the one intent, so a name change and a photo change are both returned
		// when the screen closes.
		if(intent == null){
			intent = new Intent();
		}
		intent.putExtra(key, value);
		setResult(Activity.RESULT_OK, intent);
	}

	public static final String USER_NAME = "user_name";

	@Override
	public void httpResponse(Response response) {
		try {
			if (response.match("/user/getuserinfo")) {
				// The fetched user replaces the stored one, and initDatas redraws every row from
				// it.
				User user = JSON.parseObject(response.getResultStr(),
						User.class);
				UserManager.updateUser(user);
				initDatas();
			} else if (response.match("/user/edituserinfo")) {
				Log.i("MODIFY_USERINFO", "MODIFY_USERINFO");
				JSONObject resultJson = JSON.parseObject(response
						.getResultStr());
				// The edituserinfo reply carries the new large and small photo URLs, which are
				// saved into the stored user.
				String large_photo = resultJson.getString("large_photo");
				String small_photo = resultJson.getString("small_photo");
				User user = UserManager.getInstance().getUser();
				user.setLarge_photo(large_photo);
				user.setSmall_photo(small_photo);
				UserManager.SaveUser(user);
				
				ivPhoto.setImageURL(user.getSmall_photo());
				setResult(PHOTO_PATH, user.getSmall_photo());
				//删除裁剪后的本地图片
				File file = new File(mPath);
				if(file.exists()){
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Temp file that receives the camera shot or the picked photo before cropping; saved and
	 * restored across recreation.
	 */
	private File mFileTemp;

	/**
	 * 选择图片裁剪
	 */
	public void select_photo() {

		// Creates the temp folder if needed and deletes any old temp and crop files, so a failed
		// pick cannot reuse an old image.
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir((this)) + TEMPPATH;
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
		// The picker result arrives under PHOTO_REQUEST_GALLERY, where the photo is copied into
		// mFileTemp.
		Intent intent = SelectPhotoActivity.getInstance(this, 1);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

	}

	/**
	 * 拍照裁剪
	 */
	public void take_photo() {
		// Prepares the same temp folder and temp file as select_photo before the storage check
		// below.
		String state = Environment.getExternalStorageState();
		String SAVE_IMAGE_PATH = FileUtils.getDiskTempDir((this)) + TEMPPATH;
		if (!new File(SAVE_IMAGE_PATH).exists()) {
			new File(SAVE_IMAGE_PATH).mkdirs();
		}
		mFileTemp = new File(SAVE_IMAGE_PATH, "temp_photo.jpg");
		if (mFileTemp.exists()) {
			mFileTemp.delete();
		}

		// With external storage mounted the camera writes straight into mFileTemp; otherwise it
		// writes through the library's content provider and mFileTemp is moved to a file in
		// getFilesDir.
		if (Environment.MEDIA_MOUNTED.equals(state)) {

			mImageCaptureUri = Uri.fromFile(mFileTemp);

		} else {

			mImageCaptureUri = InternalStorageContentProvider.CONTENT_URI;
			mFileTemp = new File(getFilesDir(), "temp_photo.jpg");
		}

		IMAGE_CROP_URL = SAVE_IMAGE_PATH + File.separator + CROP_FILENAME;
		File croppath = new File(IMAGE_CROP_URL);
		if (croppath.exists()) {
			croppath.delete();
		}

		try {
			Intent intent = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			intent.putExtra("android.intent.extra.videoQuality", 1);
			// Asks the camera to write only the file and return no bitmap in the result.
			intent.putExtra("return-data", false);
			startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
		} catch (ActivityNotFoundException e) {

			// When no app can handle the capture intent, the failure is only logged and no result
			// will arrive.
			Log.d(TAG, "cannot take picture", e);
		}
	}

	private void startPhotoZoom(Uri uri, int width) {
		// Builds a crop intent for a 1:1 square of width by width pixels, written as JPEG to
		// IMAGE_CROP_URL, with the result returned under PHOTO_REQUEST_CUT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");

		// crop=true用来确定在图片选择界面中进入调用系统Gallery组件的裁切功能。
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX ，outputY是裁剪图片宽高
		intent.putExtra("scale", true);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", width);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("return-data", false);

		File file = new File(IMAGE_CROP_URL);
		Uri uri2 = Uri.fromFile(file);

		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri2);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	private static final String CROP_FILENAME = "temp_crop.jpg";

	private void startCropImage(String path, int width) {
		// Sends the source file path to the library's CropImage screen; the 1:1 aspect and equal
		// output sides produce a square, 400 by 400 for the calls in onActivityResult.
		Intent intent = new Intent(this, CropImage.class);
		intent.putExtra("image-path", path);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", width);
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Local path of the cropped file being uploaded, kept so httpResponse can delete it
	 * afterwards.
	 */
	private String mPath;

	private int mPathSize;

	/**
	 * 更新头像
	 * 
	 */
	private void updatePhoto(final String path) {
		Log.i(TAG, path);
		// The cropped file is shown right away as a local preview, and the upload reply later
		// replaces it with the server URL.
		mPath = path;
		File file = new File(path);
		if (file.exists()) {
			ivPhoto.setImageURI(Uri.parse(file.getAbsolutePath()));
		}
		HttpRequest request = HttpManager.modifyUserPhoto(path);
		startRequest(request);
	}

	protected void onDestroy() {
		Log.e("devuser", "onDestroy");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key returns the same result as the back button, and the superclass call then
		// finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(Activity.RESULT_OK, intent);
		}

		return super.onKeyDown(keyCode, event);
	}

}
