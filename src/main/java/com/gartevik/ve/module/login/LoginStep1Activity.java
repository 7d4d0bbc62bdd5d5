/*
 * Collects the user's first and last name and an optional square profile photo during the login
 * flow, then moves on to the next step or to the main screen. Tapping the photo area opens a
 * dialog whose two options start the camera or the gallery. Either image is brought into the
 * temporary file mFileTemp, cropped to 400 by 400 by the CropImage activity, shown locally and
 * uploaded, with every result arriving in onActivityResult. The next button checks both names and
 * sends a rename request. httpResponse either stores returned photo URLs on the cached user or
 * advances the flow by comparing the login action's step against its total.
 */
package com.gartevik.ve.module.login;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.BitMapUtil;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.view.VEFormInputView;
import com.gartevik.ve.common.view.dialog.PhotoSelectDialog;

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
 * Back and menu keys are swallowed in onKeyDown, so this screen is left only through a server
 * response.
 */
public class LoginStep1Activity extends HttpActivity implements View.OnClickListener{
    private static final String TAG = "loginStep1Activity";
      private VEFormInputView evFirstName, evLastName;
    private Button next_btn;
    private PhotoSelectDialog photoSelectDialog;
    public static final String UPDATE_TYPE_UPDATE_PHOTO = "updatephoto";
    private RelativeLayout rlPhotoEdit;
    private ImageView ivPhoto,ivPhotoDefault;
    /**
     * Shared by select_photo, take_photo and onActivityResult. Its path is kept in the instance
     * state under "temp_photo_path" so it outlives a recreation while the camera or gallery is in
     * front.
     */
    private File mFileTemp;

    /**
     * File URI of mFileTemp when external storage is mounted; otherwise the crop library's content
     * provider URI, which the camera writes through.
     */
    private Uri mImageCaptureUri;
    /**
     * The three request codes tell onActivityResult which step returned. Gallery and camera both
     * end in PHOTO_REQUEST_CUT.
     */
    public static final int PHOTO_REQUEST_GALLERY = 7;// 从相册中选择
    public static final int PHOTO_REQUEST_TAKEPHOTO = 8;// 从相机中选择
    public static final int PHOTO_REQUEST_CUT = 9;// 结果
    private String mPath;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the path saved by onSaveInstanceState. Without it, a camera result after
        // recreation would find mFileTemp null, and Uri.fromFile in the PHOTO_REQUEST_TAKEPHOTO
        // branch would fail.
        if (savedInstanceState != null && savedInstanceState.getString("temp_photo_path") != null) {
            mFileTemp = new File(savedInstanceState.getString("temp_photo_path"));
        }
        setContentView(R.layout.login_activity_login_step1);
        initViews();
        initEvents();
        initDatas();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mFileTemp != null) {
            outState.putString("temp_photo_path", mFileTemp.getPath());
        }
    }

    private void initViews() {
        setTitle(getString(R.string.user_reginfo_title));
        evFirstName = (VEFormInputView) findViewById(R.id.ve_reg_first_name_input_view);
        evLastName = (VEFormInputView) findViewById(R.id.ve_reg_last_name_input_view);
        next_btn = (Button) findViewById(R.id.next_btn);
        rlPhotoEdit = (RelativeLayout) findViewById(R.id.rlPhotoEdit);
        ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
        ivPhotoDefault = (ImageView) findViewById(R.id.ivPhotoDefault);
        // Built once and reused; its two option listeners are attached in onClick each time it is
        // opened.
        photoSelectDialog = new PhotoSelectDialog(this, R.style.common_dialog);

    }

    private void initEvents() {
        rlPhotoEdit.setOnClickListener(this);
        next_btn.setOnClickListener(this);
        hiddenBackButton(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns true for menu and back so neither reaches super, which keeps the user from
        // backing out of this step.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initDatas() {
    }

    @Override
    public void onClick(final View v) {
        // tvTakePhote and tvSelectPhote are views inside photoSelectDialog, routed here by the
        // listeners set in the rlPhotoEdit case.
        switch (v.getId()) {
            case R.id.tvTakePhote:
                take_photo();
                // The dialog is dismissed after the intent is fired, and whatever the chosen app
                // returns comes back through onActivityResult.
                photoSelectDialog.cancel();
                break;
            case R.id.tvSelectPhote:
                select_photo();
                photoSelectDialog.cancel();
                break;
            case R.id.rlPhotoEdit:
                // Listeners are bound just before show so taps in the dialog dispatch back into
                // this same onClick.
                photoSelectDialog.tvTakePhote.setOnClickListener(this);
                photoSelectDialog.tvSelectPhote.setOnClickListener(this);
                photoSelectDialog.show();
                break;
            case R.id.next_btn:
                // Text is not trimmed, so a name made only of spaces passes checkOutRegisterParams
                // and is sent as is.
                String fistName = evFirstName.getText().toString();
                String lastName = evLastName.getText().toString();
                if (checkOutRegisterParams(fistName,lastName)) {
                    HttpRequest request = HttpManager.modifyUserName(fistName, lastName);
                    startRequest(request);
                }
                break;
        }
    }

    /**
     * Returns true only when both names are non-null and non-empty. The first name is checked
     * first, so with both empty only the first-name toast appears.
     */
    private boolean checkOutRegisterParams(String fistName,String lastName) {
        boolean flag = false;
        if (fistName == null || fistName.equals("")) {
            showToast(getString(R.string.reg_login_first_name_null));
        } else  if (lastName==null||lastName.equals("")) {
            showToast(getString(R.string.reg_login_last_name_null));
        }else {
            flag = true;
        }
        return flag;
    }

    @Override
    public void httpResponse(Response response) {
        try {
            // A response carrying both photo keys is taken as a photo upload result: it only
            // updates the cached user and stays on this screen. Any other response on this path,
            // such as the name save, moves the flow on.
            if (response.match("/user/edituserinfo")) {
                Log.i("MODIFY_USERINFO","MODIFY_USERINFO");
                JSONObject jsonObject = JSON.parseObject(response.getResultStr());
                if(jsonObject!=null && jsonObject.containsKey("large_photo") && jsonObject.containsKey("small_photo")){
                    String large_photo = jsonObject.getString("large_photo");
                    String small_photo = jsonObject.getString("small_photo");
                    User user = UserManager.getInstance().getUser();
                    user.setLarge_photo(large_photo);
                    user.setSmall_photo(small_photo);
                    UserManager.SaveUser(user);

                }else{
                    // Step and total are strings parsed as integers. For example, step "1" and
                    // total "2" give 1 < 2, which opens LoginStep2Activity; step "2" and total "2"
                    // go to main. A null or non-numeric value throws and lands in the catch below.
                    if(Integer.valueOf(VEApplication.getInstance().getGlobalConstant().getLoginAction().getStep()) <
                            Integer.valueOf(VEApplication.getInstance().getGlobalConstant().getLoginAction().getTotal())){
                        Intent intent = new Intent(this,LoginStep2Activity.class);
                        startActivity(intent);
                    }else{
                        ContextUtil.startActivityMain(this);
                    }
                }

            }
        }catch(Exception e){
            // The login action lives only in memory, so after the process was restored here the
            // steps can't be read; back is blocked, so the flow goes on to main.
            e.printStackTrace();
            ContextUtil.startActivityMain(this);
        }



    }

    /**
     * Puts mFileTemp in the external storage root when mounted, else in the app's files directory,
     * and the crop path in the same directory. It deletes any old crop file and then offers a
     * chooser for picking an image. The copy into mFileTemp happens in onActivityResult.
     */
    public void select_photo() {
        // 从sdcard中产生临时图片路径
        String SAVE_IMAGE_PATH;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath();
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
        } else {
            SAVE_IMAGE_PATH = getFilesDir().getPath();
            mFileTemp = new File(getFilesDir(), "temp_photo.jpg");

        }
        // 用来存放裁剪后在sdcard中的图片路径
        IMAGE_CROP_URL = SAVE_IMAGE_PATH + "/temp_crop.jpg";
        File croppath = new File(IMAGE_CROP_URL);
        if (croppath.exists()) {
            croppath.delete();
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        startActivityForResult(Intent.createChooser(intent, "Complete action using"), PHOTO_REQUEST_GALLERY);
    }

    /**
     * Same location choice as select_photo, but the camera writes the full image straight into
     * mFileTemp through EXTRA_OUTPUT. With return-data false no inline bitmap is requested. If no
     * camera app exists, the failure is only logged and nothing else happens.
     */
    public void take_photo() {
        String SAVE_IMAGE_PATH;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            SAVE_IMAGE_PATH = Environment.getExternalStorageDirectory().getPath();
            mFileTemp = new File(Environment.getExternalStorageDirectory(), "temp_photo.jpg");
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
            intent.putExtra("return-data", false);

            startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
        } catch (ActivityNotFoundException e) {
            Log.d(TAG, "cannot take picture", e);
        }
    }
    /**
     * Empty until select_photo or take_photo sets it to temp_crop.jpg in the chosen directory.
     */
    private String IMAGE_CROP_URL = "";

    /**
     * 裁剪图片方法实现
     *
     * @param uri
     */
    private void startPhotoZoom(Uri uri, int sromSize) {
        // Asks a system crop activity for a 1:1 crop, sromSize pixels per side, written as JPEG to
        // IMAGE_CROP_URL and returned under PHOTO_REQUEST_CUT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // crop为true是设置在开启的intent中设置显示的view可以剪裁
        intent.putExtra("crop", "true");

        // aspectX aspectY 是宽高的比例
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);

        // outputX outputY 是剪裁图片的宽高
        intent.putExtra("outputX", sromSize);
        intent.putExtra("outputY", sromSize);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("return-data", false);
        // 将裁剪结果保存到Uri中
        File file=new File(IMAGE_CROP_URL);
        Uri uri1=Uri.fromFile(file);
        intent.putExtra("output",uri1);


        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    /**
     * Starts the crop library's activity on a local file path with a 1:1 aspect and a size by size
     * output; callers pass 400. The result path comes back in the "image-path" extra read in the
     * PHOTO_REQUEST_CUT branch.
     */
    private void startCropImage(String path, int size) {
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
     * The preview is shown only if the file exists, replacing the default placeholder. The upload
     * is sent either way, and its response is handled by the photo branch of httpResponse.
     */
    private void updatePhoto(String photo) {
        Log.i(TAG,photo);
        mPath = photo;

        File imgFile = new File(photo);


        if(imgFile.exists()){
            ivPhoto.setImageURI(Uri.parse(imgFile.getAbsolutePath()));
            ivPhotoDefault.setVisibility(View.GONE);
        }
        HttpRequest request = HttpManager.modifyUserPhoto(photo);
        startRequest(request);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only successful results are handled; a cancelled pick, shot or crop leaves the preview
        // and the upload untouched.
        if (resultCode == RESULT_OK) {
            switch(requestCode){
                case PHOTO_REQUEST_GALLERY:
                    if (resultCode == RESULT_OK) {
                        if (data != null) {
                            InputStream iStream =  null;
                            OutputStream oStream =  null;
                            boolean copied = false;

                            // 将选中的图片复制到临时文件
                            try {
                                // The picked image is copied into mFileTemp so the cropper works
                                // on a local file path. A failed copy is only logged, and cropping
                                // is then skipped.
                                iStream =  new FileInputStream( new File(BitMapUtil.getRealPathFromURI( this, data.getData())));
                                oStream =  new FileOutputStream(mFileTemp);
                                BitMapUtil.copyStream(iStream, oStream);
                                copied = true;
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                // The output is flushed before both streams close. A close failure
                                // resets copied so that a possibly incomplete file is not cropped.
                                try {
                                    if (oStream != null) {
                                        oStream.flush();
                                    }
                                    if (iStream != null) {
                                        iStream.close();
                                    }
                                    if (oStream != null) {
                                        oStream.close();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    copied = false;
                                }
                            }

                            // Side length in pixels of the square crop, the same for gallery and
                            // camera.
                            int sromSize = 400;
                            if (copied) {
                                startCropImage(Uri.fromFile(mFileTemp).getPath(), sromSize);
                            }
                        }
                    }
                    break;
                case PHOTO_REQUEST_TAKEPHOTO:
                    if (resultCode == RESULT_OK) {
                        int sromSize = 400;
                        // The camera has already written into mFileTemp, so no copy is needed.
                        // Uri.fromFile(...).getPath() just gives back the file's path.
                        startCropImage(Uri.fromFile(mFileTemp).getPath(), sromSize);
                    }
                    break;
                case PHOTO_REQUEST_CUT:
                    if (resultCode == RESULT_OK && data != null) {
                        // CropImage reports the saved cropped file under "image-path", and that
                        // path is both previewed and uploaded.
                        String path = data.getExtras().getString("image-path");
                        updatePhoto(path);
                    }
                    break;

            }

        }
        // super runs for every request and result code, including ones this switch ignores.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
