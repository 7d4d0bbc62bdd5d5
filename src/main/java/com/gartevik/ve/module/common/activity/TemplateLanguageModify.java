/*
 * Lets the user pick one entry from a list of labels, optionally with images, passed in the
 * launching intent, and switches the app locale when the pick differs from the current locale
 * index. onCreate reads the extras and builds the list and its adapter. It also starts a
 * HandlerThread whose handler receives the switch work. The done button either finishes at once or
 * shows a progress dialog and posts the switch. Both paths send the "Local.switchFilter" broadcast
 * and set RESULT_OK before finishing.
 */
package com.gartevik.ve.module.common.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.base.BaseFragmentActivity;
import com.gartevik.ve.common.util.ConfigUtil;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.module.common.adapter.NormalSelectListviewAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class TemplateLanguageModify extends BaseFragmentActivity{

	public static final String LIST_DATA = "listData";
	public static final String LIST_IMG = "listimage";
	public static final String CURRENT_CHOOSE_POSITION = "position";
	public static final String ACTIVITY_TITLE = "activity_title";
	public static final int ACTIVITY_CODE = 1005;

	private List<String> mData = new ArrayList<String>();
	private List<String> mImages = new ArrayList<String>();
	private ListView mListview;
	private int id;
	private String mActivityTitle = "Select";

	private ProgressDialog dProgressDialog;
	private ArrayList<String> local_string;
	private String local;
	private HandlerThread ht;
	private MyHandler mHandler;

	/**
	 * Builds a launch intent with labels and title only, so the adapter gets no images.
	 */
	public static Intent getIntent(Context from, ArrayList<String> list,
			String title) {
		Intent intent = new Intent(from, TemplateLanguageModify.class);
		intent.putStringArrayListExtra(LIST_DATA, list);
		intent.putExtra(ACTIVITY_TITLE, title);
		return intent;
	}

	public static Intent getIntent(Context from, ArrayList<String> list,
			ArrayList<String> listImgs, String title) {
		Intent intent = new Intent(from, TemplateLanguageModify.class);
		intent.putStringArrayListExtra(LIST_DATA, list);
		intent.putStringArrayListExtra(LIST_IMG, listImgs);
		intent.putExtra(ACTIVITY_TITLE, title);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity_language_modify);
		
		Bundle arg = getIntent().getExtras();
		// Each extra is optional; a missing one leaves the list empty or the title at "Select".
		if (arg != null) {
			if (arg.containsKey(LIST_DATA)) {
				mData.addAll(arg.getStringArrayList(LIST_DATA));
			}
			if (arg.containsKey(LIST_IMG)) {
				mImages.addAll(arg.getStringArrayList(LIST_IMG));
			}
			if (arg.containsKey(ACTIVITY_TITLE)) {
				mActivityTitle = arg.getString(ACTIVITY_TITLE);
			}
		}
		initHeader();
		mListview = (ListView) findViewById(R.id.listview_profile_modify);
		
		// id starts at the index LocalUtil.getLocaleIndex reports and is handed to the adapter
		// with the labels; row taps overwrite it, and the done button compares it with that same
		// index.
		id = LocalUtil.getLocaleIndex(this);
		int size = mData.size();
		int msize = mImages.size();
		final NormalSelectListviewAdapter adapter;
		// With no image extra the adapter receives null rather than an empty array.
		if (msize == 0) {
			adapter = new NormalSelectListviewAdapter(this, mData.toArray(new String[size]), null, id);
		} else {
			adapter = new NormalSelectListviewAdapter(this, mData.toArray(new String[size]), mImages.toArray(new String[msize]), id);
		}
		
		mListview.setAdapter(adapter);
		
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener's parameter named id shadows the field, so the qualified form is
				// needed to store the tapped row.
				TemplateLanguageModify.this.id = position;
				adapter.setSelectIndex(position);
			}
		});
		
		dProgressDialog = new ProgressDialog(this);
		dProgressDialog.setMessage(getString(R.string.dialog_switch_language));
		// The user cannot cancel the dialog; it is dismissed only when message 0 is handled.
		dProgressDialog.setCancelable(false);
		
		ht = new HandlerThread("switchthread");
		ht.start();
		// The handler is bound to the "switchthread" looper, so the posted runnable and the
		// message 0 it sends are queued there in order, and message 0 is handled only after the
		// locale change returns.
		mHandler = new MyHandler(this,ht.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// update finish
					if (getActivityReference().get() == null
							|| getActivityReference().get().isFinishing()) {
						return;
					}
					if (dProgressDialog != null && dProgressDialog.isShowing()) {
						dProgressDialog.dismiss();
					}
					sendbroadcast();
					setResult(Activity.RESULT_OK);
					finish();
					break;
				default:
					break;
				}
			}
		};
	}
	
	private void initHeader() {
		setTitle(mActivityTitle);
		getBtnDone().setImageResource(R.drawable.actionbar_checkmark_disabled);
		hiddenDoneButton(false);
		setOnDoneListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with the locale index at 2, picking row 2 and pressing done finishes
				// immediately; picking row 0 shows the dialog and posts the switch.
				if (id == LocalUtil.getLocaleIndex(TemplateLanguageModify.this)) {
					sendbroadcast();
					setResult(Activity.RESULT_OK);
					finish();
				} else {
					dProgressDialog.show();
					mHandler.post(runnable);
				}

			}
		});
	}
	
	public void sendbroadcast() {
		Intent localIntent = new Intent("Local.switchFilter");
		sendBroadcast(localIntent);
	}
	
	// Applies the selected locale on the worker thread, then notifies the handler
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			LocalUtil.setLocale(TemplateLanguageModify.this, id);
			ConfigUtil.getInstance().inifCountryAndLanuage();

			mHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Handler bound to a caller-supplied looper that keeps only a weak reference to its activity.
	 */
	private static class MyHandler extends Handler {
		private final WeakReference<TemplateLanguageModify> mActivityReference;

		public MyHandler(TemplateLanguageModify activity,Looper looper) {
			super(looper);
			mActivityReference = new WeakReference<TemplateLanguageModify>(
					activity);
		}

		public WeakReference<TemplateLanguageModify> getActivityReference() {
			return mActivityReference;
		}

	}
	
	@Override
	protected void onDestroy() {
		// Removes a switch that has not started yet, then stops the worker looper so its thread
		// can end.
		if (mHandler != null) {
			mHandler.removeCallbacks(runnable);
		}
		if (ht!= null) {
			ht.quit();
		}
		super.onDestroy();
	}


}
