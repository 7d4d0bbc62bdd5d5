/*
 * Shows one image full screen from a URL or path passed in the launch intent, and can hand it to a
 * drawing screen for editing. getIntent builds the launch intent. onCreate reads the two extras,
 * picks a URI form the image loader accepts, and registers a receiver that closes the screen on
 * the action_chat_finish broadcast. Tapping the edit label starts UserDrawActivity for a result,
 * and an OK result is passed back to this screen's caller. The receiver registered in onCreate is
 * unregistered in onDestroy.
 */
package com.gartevik.ve.module.chat.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.module.common.photo.GestureImageView;

import java.io.File;

/**
 * Listens to its own clicks, and the same handler serves both the edit label and the photo view,
 * told apart by view id.
 */
public class ChatGesturePhotoActivity extends HttpActivity implements View.OnClickListener {

    /**
     * Keys for the two launch extras; getIntent writes them and onCreate reads them back, so both
     * sides must use the same strings.
     */
    public static final String IMAGE_URL = "image_url";
    public static final String IMAGE_EDIT = "image_edit";
    public static final String TAG = "UserGesturePhotoActivity";
    protected GestureImageView ivPhoto;

    private LinearLayout llEditLayout;
    private String url;
    private TextView tvEdit;
    public static final int PHOTO_REQUEST_SCRAWL = 10;
    private BroadcastReceiver mBroadcastReceiver;
    /**
     * Defaults to false and stays false when the extra is missing, which hides the edit controls.
     */
    private boolean isEdit = false;
    /**
     * Tags the drawing-screen request so that onActivityResult can recognise its reply.
     */
    public static final int REQUEST_CODE = 1029;

    /**
     * 构建打开图片的Intent
     *
     * @param context
     * @param url
     * @param isEdit
     */
    public static Intent getIntent(Context context, String url, boolean isEdit) {
        Intent intent = new Intent(context, ChatGesturePhotoActivity.class);
        intent.putExtra(IMAGE_URL, url);
        intent.putExtra(IMAGE_EDIT, isEdit);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_activity_gestrue_photo);
        // Runs before any disPlay call below, so the loader is configured by the time the image is
        // requested.
        UniversalImageLoadTool.checkImageLoaderConfiguration(this);
        this.hiddenNavigationBar(true);
        // 讯息图片
        ivPhoto = (GestureImageView) findViewById(R.id.image);
        ivPhoto.setOnClickListener(this);

        llEditLayout = (LinearLayout) findViewById(R.id.llEditLayout);
        tvEdit = (TextView) findViewById(R.id.tvEdit);
        tvEdit.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString(IMAGE_URL);
        isEdit = bundle.getBoolean(IMAGE_EDIT, false);

        // A null or empty url skips loading and shows the failure icon instead.
        if (url != null && !"".equals(url)) {
            // The branches are tested in order and the first match wins; this http and https test
            // uses contains, so it runs before any of the path forms.
            if (url.contains("http:") || url.contains("https:")) {
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else if (url.contains("file://")) {
                Log.i("UserPhotoActivity", "open url :" + url);
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else if (url.startsWith("/")) {// eg. 小米手机地址为/storage/sdcard0/DCIM
                Log.i("UserPhotoActivity", "open url :" + url);
                UniversalImageLoadTool.disPlay(this, "file://" + url, new RotateImageViewAware(ivPhoto, "file://" + url), R.drawable.common_login_def_photo_big);
            } else if (url.contains("content://com.android.contacts/contacts/")) {
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else if (url.contains("content://com.android.contacts/display_photo/")) {
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else if (url.contains("assets://")) {
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else if (url.contains("drawable://")) {
                UniversalImageLoadTool.disPlay(this, url, new RotateImageViewAware(ivPhoto, url), R.drawable.common_login_def_photo_big);
            } else {
                // Anything unmatched is treated as a file path and passed as a file URI, unencoded
                // as the loader reads it.
                String path = "file://" + new File(url).getAbsolutePath();
                Log.i("UserPhotoActivity", "open path :" + path);
                UniversalImageLoadTool.disPlay(this, path, new RotateImageViewAware(ivPhoto, path), R.drawable.common_login_def_photo_big);
            }
        } else {
            ivPhoto.setImageResource(R.drawable.image_download_fail_icon);
        }
        // The edit bar is shown only when the caller asked for editing.
        if (!isEdit)
            llEditLayout.setVisibility(View.GONE);

        // Registration happens on each create and is released in onDestroy, so the two calls stay
        // paired.
        initBroadCast();
    }

    private void initBroadCast() {
        IntentFilter switchFilter = new IntentFilter();
        switchFilter.addAction("action_chat_finish");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lets another screen close this viewer by sending the action_chat_finish
                // broadcast.
                if ("action_chat_finish".equals(intent.getAction()))
                    finish();
            }
        };

        // On API 33 and later the receiver is not exported, so only this app's own broadcasts reach it.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, switchFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, switchFilter);
        }
    }

    @Override
    public void httpResponse(Response response) {
    }

    @Override
    public void onClick(View v) {
        Log.i("Rowan", TAG + " onClick");
        switch (v.getId()) {
            // Opens the drawing screen on the same url and waits for its result under
            // REQUEST_CODE.
            case R.id.tvEdit:
                startActivityForResult(UserDrawActivity.getIntent(this, url), REQUEST_CODE);
                break;
            // Any other view using this listener, which here is the photo, closes the viewer.
            default:
                finish();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE:      // 编辑图片
                // Only an OK result is forwarded with its data to this screen's caller before
                // closing; a cancelled edit leaves the viewer open.
                if (resultCode == Activity.RESULT_OK) {
                    this.setResult(Activity.RESULT_OK, data);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver from initBroadCast so that it stops holding this activity after
        // destruction.
        unregisterReceiver(mBroadcastReceiver);
    }

}
