/*
 * Shows one chat photo with overlays for transfer state: two progress bars, a percentage label, a
 * shadow layer and an error icon. A caller first binds a ChatPhoto with setImagePhoto (no
 * overlays), setUploadPath or setDownloadPath (overlays shown), then drives the view with
 * updateProgress and ends with successUpload, successDown or failed. Images load through
 * UniversalImageLoadTool into a RotateImageViewAware wrapper around iv_pic. The registered
 * listener hears about a retry when the user taps the error icon.
 */
package com.gartevik.ve.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.common.view.VEImageView;
import com.gartevik.ve.module.chat.po.ChatPhoto;
import com.gartevik.ve.module.chat.po.UploadPicResult;

/**
 * 聊天相册.
 * 
 */
public class ChatUploadPhotoView extends FrameLayout {

	private VEImageView iv_pic;

	private ProgressBar pb_pic;

	private ProgressBar pb_pic_bottom;

	private TextView tv_pic;

	private ImageView iv_error;

	private LinearLayout lv_pic_shadow;

	private UploadPicResult uploadPicResult;

	private ChatPhoto tempPhoto;

	private String uploadPath;
	
	/**
	 * Callback for the owner of this view; in this class only onReload is invoked, from the retry
	 * click set up in failed.
	 */
	public interface ChatUploadViewListerner{
		void onCancel();
		void onClickPhoto();
		void onReload();
	}
	/**
	 * May stay null; failed checks for null before calling it.
	 */
	private ChatUploadViewListerner listern;
	
	public void setListern(ChatUploadViewListerner listern) {
		this.listern = listern;
	}

    private Context mContext;
	public ChatUploadPhotoView(Context context) {
		super(context);
		mContext = context;
		initView(context);
	}

	public ChatUploadPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView(context);
	}

	public ChatUploadPhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.chat_temp_upload_photo_item, this);
		iv_pic = (com.gartevik.ve.common.view.VEImageView) findViewById(R.id.iv_pic);
		pb_pic = (ProgressBar) findViewById(R.id.pb_pic);
		pb_pic_bottom = (ProgressBar) findViewById(R.id.pb_pic_bottom);
		tv_pic = (TextView) findViewById(R.id.tv_pic);
		iv_error = (ImageView) findViewById(R.id.iv_error);
		lv_pic_shadow = (LinearLayout) findViewById(R.id.lv_pic_shadow);
		
		// The picture ignores taps; the only click handling here is on the error icon set up in
		// failed.
		iv_pic.setOnClickListener(null);
		iv_pic.setClickable(false);
	}

	public UploadPicResult getUploadPicResult() {
		return uploadPicResult;
	}

	public ChatPhoto getTempPhoto() {
		return tempPhoto;
	}
	   

	public void setImagePhoto(ChatPhoto tempPhoto) {
        this.tempPhoto = tempPhoto; 
        if(this.tempPhoto.isDelete()){
            UniversalImageLoadTool.disPlay("drawable://"+R.drawable.btn_cancel_x, new RotateImageViewAware(iv_pic, "drawable://"+R.drawable.btn_cancel_x), 0);
        }else{
            UniversalImageLoadTool.disPlay("file://" + tempPhoto.getFilePath(), new RotateImageViewAware(iv_pic, "file://" + tempPhoto.getFilePath()), 0);
        }
		pb_pic.setVisibility(View.GONE);
		pb_pic_bottom.setVisibility(View.GONE);
		tv_pic.setVisibility(View.GONE);
		tv_pic.setText("");
		iv_error.setVisibility(View.GONE);
		lv_pic_shadow.setVisibility(View.GONE);
	}
	
	/**
	 * Binds a photo for upload: records its file path, shows both bars, the empty label and the
	 * shadow, hides the error icon, and loads the local file as the preview.
	 */
	public void setUploadPath(ChatPhoto tempPhoto) {
        this.tempPhoto = tempPhoto; 
        String path = tempPhoto.getFilePath();
	    this.uploadPath = path;
		pb_pic.setVisibility(View.VISIBLE);
		pb_pic_bottom.setVisibility(View.VISIBLE);
		tv_pic.setVisibility(View.VISIBLE);
		tv_pic.setText("");
		iv_error.setVisibility(View.GONE);
		lv_pic_shadow.setVisibility(View.VISIBLE);
		
		UniversalImageLoadTool.disPlay("file://" + tempPhoto.getFilePath(), new RotateImageViewAware(iv_pic, "file://" + tempPhoto.getFilePath()), 0);
	}
	
	/**
	 * Same overlay state as setUploadPath, but loads the icon_pic_bg placeholder drawable instead
	 * of the local file.
	 */
	public void setDownloadPath(ChatPhoto tempPhoto) {
        this.tempPhoto = tempPhoto; 
        String path = tempPhoto.getFilePath();
	    this.uploadPath = path;
		pb_pic.setVisibility(View.VISIBLE);
		pb_pic_bottom.setVisibility(View.VISIBLE);
		tv_pic.setVisibility(View.VISIBLE);
		tv_pic.setText("");
		iv_error.setVisibility(View.GONE);
		lv_pic_shadow.setVisibility(View.VISIBLE);
		
		UniversalImageLoadTool.disPlay("drawable://"+R.drawable.icon_pic_bg, new RotateImageViewAware(iv_pic, "drawable://"+R.drawable.icon_pic_bg), 0);
	}
	
	/**
	 * Returns to the in-progress look without rebinding the image or resetting the bars' values;
	 * the retry click also uses it.
	 */
	public void startProgress(){
		pb_pic.setVisibility(View.VISIBLE);
		pb_pic_bottom.setVisibility(View.VISIBLE);
		tv_pic.setVisibility(View.VISIBLE);
		tv_pic.setText("");
		iv_error.setVisibility(View.GONE);
		lv_pic_shadow.setVisibility(View.VISIBLE);
	}
	/**
	 * Writes the same value to both bars and the label; for example 42 shows as "42%" and sets
	 * each bar to 42. Values are passed through without range checks here.
	 */
	public void updateProgress(int progress){
		pb_pic.setProgress(progress);
		pb_pic_bottom.setProgress(progress);
		tv_pic.setText(progress+ "%");
	}
	/**
	 * Needs tempPhoto set by one of the bind methods, since isDelete is read. Only the bars are
	 * hidden; the label and shadow keep their current visibility.
	 */
	public void failed(){
        iv_error.setVisibility(View.VISIBLE);
        // A deleted photo gets no retry, and any retry handler from an earlier failure is removed.
        if(tempPhoto.isDelete()){
            iv_error.setOnClickListener(null);
        }else{
            // The retry first puts the overlays back into progress state, then notifies the
            // listener if one is set.
            iv_error.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProgress();
                    if (listern != null) {
                        listern.onReload();
                    }
                }
            });
        }
		pb_pic.setVisibility(View.GONE);
		pb_pic_bottom.setVisibility(View.GONE);
	}
	
	/**
	 * Hides both bars, the label and the shadow; the error icon keeps whatever visibility it had.
	 */
	public void successUpload(String result){
		pb_pic.setVisibility(View.GONE);
		pb_pic_bottom.setVisibility(View.GONE);
		tv_pic.setVisibility(View.GONE);
		lv_pic_shadow.setVisibility(View.GONE);
	}
	
	/**
	 * Unlike successUpload, this leaves pb_pic in its current visibility.
	 */
	public void successDown(String result){
        pb_pic_bottom.setVisibility(View.GONE);
        tv_pic.setVisibility(View.GONE);
        lv_pic_shadow.setVisibility(View.GONE);
    }

	/**
	 * FrameLayout's own measurement with the original specs runs after setMeasuredDimension and
	 * decides the final size.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
