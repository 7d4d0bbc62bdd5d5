/*
 * Lets the user choose photos from the device's image store, shown in a grid. onCreate fixes the
 * maximum, reads every image path whose file still exists into paths, and binds PhotoAdapter to
 * that list, so a grid position is an index into paths. Each tap updates selected and redraws the
 * grid, so marked cells gain a frame. returnSelected wraps each chosen path in a PhotoInfo and
 * closes the screen.
 */
package com.gartevik.ve.common.localphoto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.localphoto.bean.PhotoInfo;
import com.gartevik.ve.common.localphoto.bean.PhotoSerializable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Picks photos from the device's images, newest first. With a maximum of one a tap returns the
 * photo at once; otherwise taps mark up to the maximum and Done returns them. The result holds a
 * Bundle under "list" with a PhotoSerializable under "list".
 */
public class SelectPhotoActivity extends HttpActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "SelectPhotoActivity";
	private static final String EXTRA_MAX = "max";

	/**
	 * This is at least 1 once onCreate has run.
	 */
	private int max;
	/**
	 * Newest first; a grid position is an index into this list.
	 */
	private List<String> paths = new ArrayList<String>();
	/**
	 * Kept in tap order, which is the order returned.
	 */
	private List<String> selected = new ArrayList<String>();
	private PhotoAdapter adapter;

	public static Intent getInstance(Context context, int max) {
		Intent intent = new Intent(context, SelectPhotoActivity.class);
		intent.putExtra(EXTRA_MAX, max);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_select_photo);
		setTitle(getString(R.string.select_photo_title));
		// A missing extra gives 1 and a value of 0 or -3 is raised to 1, so either case behaves as
		// a single pick; 5 stays 5.
		max = Math.max(1, getIntent().getIntExtra(EXTRA_MAX, 1));
		// The Done control is wired only for multi-pick; with one photo allowed a tap ends the
		// screen at once.
		if (max > 1) {
			hiddenDoneTextView(false);
			getTvDone().setText(R.string.common_dialog_confirm);
			getTvDone().setOnClickListener(this);
		}
		loadPaths();
		GridView gridView = (GridView) findViewById(R.id.gv_photos);
		adapter = new PhotoAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * Reads the paths of the device's images whose files exist.
	 */
	private void loadPaths() {
		Cursor cursor = null;
		try {
			// The query may return null, which the loop condition treats as no rows.
			cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows whose file has been deleted are skipped, so the grid never gets a missing
				// file.
				if (path != null && new File(path).exists()) {
					paths.add(path);
				}
			}
		} catch (SecurityException e) {
			// Without the permission to read images the list stays empty.
			Log.e(TAG, "no permission to read images: " + e.getMessage());
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = paths.get(position);
		if (max == 1) {
			selected.clear();
			selected.add(path);
			returnSelected();
		} else if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() < max) {
			selected.add(path);
		}
		// Redrawing updates the frames of the cells whose state changed.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		returnSelected();
	}

	private void returnSelected() {
		// With nothing marked, no result is set and the caller gets RESULT_CANCELED.
		if (!selected.isEmpty()) {
			List<PhotoInfo> list = new ArrayList<PhotoInfo>();
			for (String path : selected) {
				PhotoInfo info = new PhotoInfo();
				info.setPath_absolute(path);
				list.add(info);
			}
			PhotoSerializable photoSerializable = new PhotoSerializable();
			photoSerializable.setList(list);
			Bundle bundle = new Bundle();
			bundle.putSerializable("list", photoSerializable);
			Intent data = new Intent();
			data.putExtra("list", bundle);
			setResult(Activity.RESULT_OK, data);
		}
		finish();
	}

	/**
	 * This screen sends no requests, so there is nothing to handle.
	 */
	@Override
	public void httpResponse(Response response) {
	}

	private class PhotoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(SelectPhotoActivity.this);
				// Each new cell is a square a third of the grid's width; a recycled view keeps the
				// size it was made with.
				int size = parent.getWidth() / 3;
				imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			String path = paths.get(position);
			// A marked photo gets a blue frame.
			boolean isSelected = selected.contains(path);
			// The padding lets the blue background show as a frame, 4 dp wide, e.g. 12 px at
			// density 3.
			int pad = isSelected ? (int) (4 * getResources().getDisplayMetrics().density) : 0;
			imageView.setPadding(pad, pad, pad, pad);
			imageView.setBackgroundColor(isSelected ? Color.parseColor("#3399FF") : Color.TRANSPARENT);
			Glide.with(SelectPhotoActivity.this).load(new File(path)).centerCrop().into(imageView);
			return imageView;
		}
	}
}
