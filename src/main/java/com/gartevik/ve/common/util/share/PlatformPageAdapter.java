/*
 * Fills a PlatformPage grid with one centred text cell per platform, labelled with the platform's
 * name. The list is kept as given, and subclasses set through getColumns how many cells the page
 * puts in a row.
 */
package com.gartevik.ve.common.util.share;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * The platforms of a PlatformPage, each a cell with its name; the subclasses set how many stand in
 * a row.
 */
public abstract class PlatformPageAdapter extends BaseAdapter {

	protected final ArrayList<Object> platforms;

	/**
	 * The page argument is not stored; only the list reference is kept.
	 */
	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platforms) {
		this.platforms = platforms;
	}

	/** Platforms in a row. */
	protected abstract int getColumns();

	@Override
	public int getCount() {
		return platforms.size();
	}

	@Override
	public Object getItem(int position) {
		return platforms.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the cell the grid passes back when it has one and styles only new cells, but sets
		// the label every time.
		TextView cell = (TextView) convertView;
		if (cell == null) {
			cell = new TextView(parent.getContext());
			int padding = (int) (16 * parent.getResources().getDisplayMetrics().density);
			cell.setPadding(0, padding, 0, padding);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(Color.parseColor("#333333"));
			cell.setTextSize(16);
		}
		// Every element must be a Platform, or this cast fails.
		cell.setText(((Platform) platforms.get(position)).getName());
		return cell;
	}
}
