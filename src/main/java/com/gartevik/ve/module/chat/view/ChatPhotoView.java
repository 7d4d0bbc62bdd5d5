/*
 * Square photo tile: it inflates a layout holding a GVImageView and a selection-marker ImageView
 * into itself, forwards image URLs to the image view, and flips the marker's selected state on
 * onClick. Its measure pass forces the height to equal the width.
 */
package com.gartevik.ve.module.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gartevik.ve.R;
import com.gartevik.ve.common.view.GVImageView;

/**
 * 聊天图片框.
 * 
 */
public class ChatPhotoView extends RelativeLayout  {

    private GVImageView ivPhoto;

    private ImageView ivSelectBtn;

    public ChatPhotoView(Context context) {
        super(context);
        initView(context);
    }

    public ChatPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ChatPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates with this as root, so the layout's children attach directly to this RelativeLayout;
     * the two lookups only work after the inflate.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.common_temp_photo_view, this);
        ivPhoto = (GVImageView) findViewById(R.id.ivPhoto);
        ivSelectBtn = (ImageView) findViewById(R.id.ivSelectBtn);
    }
    
	/**
	 * Not a View.OnClickListener; callers invoke it themselves. Each call flips the marker between
	 * selected and unselected.
	 */
	public void onClick(){
	    ivSelectBtn.setSelected(!ivSelectBtn.isSelected());
	}

    public void setImageURL(String url) {
        ivPhoto.setImageURL(url);
    }

    public void setImageBigURL(String url) {
        ivPhoto.setBigUrl(url);
    }

    public ImageView getIvSelectBtn() {
        return ivSelectBtn;
    }
    
    public GVImageView getIvPhoto() {
        return ivPhoto;
    }

    /**
     * The width comes from the incoming spec (getDefaultSize gives the spec size for EXACTLY and
     * AT_MOST, 0 for UNSPECIFIED), then the children are measured with that width as an exact size
     * in both directions. For example, a 240px-wide cell yields a 240x240 tile whatever the height
     * spec was.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int mSize = getMeasuredWidth();
        int measureSpec = MeasureSpec.makeMeasureSpec(mSize, MeasureSpec.EXACTLY);
        super.onMeasure(measureSpec, measureSpec);
    }

}
