package com.gartevik.ve.common.localphoto.imageaware;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

/**
 * The ImageView target of UniversalImageLoadTool.disPlay for the image at uri. The photo is shown
 * upright as its EXIF orientation says: disPlay's options have the loader apply that rotation while
 * decoding (considerExifParams), so the bitmap set here is already turned and is set unchanged.
 */
public class RotateImageViewAware extends ImageViewAware {

	public RotateImageViewAware(ImageView imageView, String uri) {
		super(imageView);
	}
}
