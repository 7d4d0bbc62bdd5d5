/*
 * Stand-in for simplecropimage's CropImage (eu.janmuller.android.simplecropimage), which no
 * registry serves: a small working crop screen. It decodes the image at "image-path", takes the
 * largest centred part of the aspect "aspectX":"aspectY" (else of "outputX":"outputY"), scales it
 * to "outputX" x "outputY" when given, and shows it. OK writes it, as PNG for a .png path and as
 * JPEG otherwise, to the Uri in MediaStore.EXTRA_OUTPUT or else back to "image-path", and returns
 * RESULT_OK with "image-path" (and the bitmap as "data" when "return-data" is set); Cancel
 * returns RESULT_CANCELED. An image that cannot be read returns RESULT_CANCELED at once.
 */
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CropImage extends Activity {

	private static final String IMAGE_PATH = "image-path";

	private String imagePath;
	private Uri saveUri;
	private Bitmap cropped;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		imagePath = intent.getStringExtra(IMAGE_PATH);
		saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		cropped = imagePath == null ? null : crop(imagePath, intent.getIntExtra("aspectX", 0),
				intent.getIntExtra("aspectY", 0), intent.getIntExtra("outputX", 0),
				intent.getIntExtra("outputY", 0));
		if (cropped == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		LinearLayout page = new LinearLayout(this);
		page.setOrientation(LinearLayout.VERTICAL);
		ImageView preview = new ImageView(this);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		preview.setImageBitmap(cropped);
		page.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		LinearLayout buttons = new LinearLayout(this);
		Button cancel = new Button(this);
		cancel.setText(android.R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});
		Button save = new Button(this);
		save.setText(android.R.string.ok);
		save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		buttons.addView(save, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		page.addView(buttons);
		setContentView(page);
	}

	private static Bitmap crop(String path, int aspectX, int aspectY, int outputX, int outputY) {
		if (!new File(path).isFile()) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		// Decode at a reduced size while it still covers the requested output.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		int need = Math.max(outputX, outputY);
		while (need > 0 && Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= need) {
			options.inSampleSize *= 2;
		}
		Bitmap source = BitmapFactory.decodeFile(path, options);
		if (source == null) {
			return null;
		}
		int w = source.getWidth();
		int h = source.getHeight();
		if (aspectX <= 0 || aspectY <= 0) {
			aspectX = outputX;
			aspectY = outputY;
		}
		if (aspectX > 0 && aspectY > 0) {
			if ((long) w * aspectY > (long) h * aspectX) {
				w = (int) ((long) h * aspectX / aspectY);
			} else {
				h = (int) ((long) w * aspectY / aspectX);
			}
		}
		Bitmap part = Bitmap.createBitmap(source, (source.getWidth() - w) / 2, (source.getHeight() - h) / 2,
				Math.max(1, w), Math.max(1, h));
		if (outputX > 0 && outputY > 0) {
			part = Bitmap.createScaledBitmap(part, outputX, outputY, true);
		}
		return part;
	}

	private void save() {
		boolean png = (saveUri != null ? String.valueOf(saveUri.getPath()) : imagePath).toLowerCase().endsWith(".png");
		OutputStream out = null;
		try {
			out = saveUri != null ? getContentResolver().openOutputStream(saveUri) : new FileOutputStream(imagePath);
			cropped.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
			finish();
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		Intent result = new Intent();
		result.putExtra(IMAGE_PATH, saveUri != null && "file".equals(saveUri.getScheme()) ? saveUri.getPath() : imagePath);
		if (saveUri != null) {
			result.setData(saveUri);
		}
		if (getIntent().getBooleanExtra("return-data", false)) {
			result.putExtra("data", cropped);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
