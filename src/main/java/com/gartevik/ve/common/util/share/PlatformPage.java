package com.gartevik.ve.common.util.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.gartevik.ve.R;

import java.util.ArrayList;

import cn.sharesdk.framework.Platform;

/**
 * 分享平台的选择页: a grid of the platforms to share to, on a screen of its own (Shell) that opens
 * over whatever is shown, even from an application context. Picking a platform closes the page and
 * shares there; Cancel only closes it.
 */
public abstract class PlatformPage {

	/** The page that the next Shell shows. */
	private static PlatformPage pending;

	private final OnekeyShareThemeImpl impl;
	private ArrayList<Object> platforms;
	private Activity activity;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	void show(Context context, ArrayList<Object> platforms) {
		this.platforms = platforms;
		pending = this;
		Intent intent = new Intent(context, Shell.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public void onCreate() {
		View view = LayoutInflater.from(activity).inflate(R.layout.share_page_platforms, null);
		final PlatformPageAdapter adapter = newAdapter(platforms);
		GridView gridView = (GridView) view.findViewById(R.id.gv_platforms);
		gridView.setNumColumns(adapter.getColumns());
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				activity.finish();
				impl.share((Platform) adapter.getItem(position));
			}
		});
		view.findViewById(R.id.tvCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		activity.setContentView(view);
	}

	protected void requestLandscapeOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

	protected void requestPortraitOrientation() {
		activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);

	/**
	 * The screen a PlatformPage is shown on.
	 */
	public static class Shell extends Activity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			PlatformPage page = pending;
			pending = null;
			// Started again by the system, for example after the process died, it has no page.
			if (page == null) {
				finish();
				return;
			}
			page.activity = this;
			page.onCreate();
		}
	}
}
