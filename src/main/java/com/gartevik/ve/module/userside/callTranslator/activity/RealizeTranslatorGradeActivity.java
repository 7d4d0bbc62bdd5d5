/*
 * Explains the three translator grades on a swipeable pager with a circle indicator. The fragments
 * for pages 0 to 2 are built up front and served by a FragmentPagerAdapter, and each fragment
 * fills its title and text from its page position. The "mode" extra, defaulting to USER_MODE,
 * picks the title and which of two layout sections is shown; any other value is treated as
 * translator mode.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.view.AutoHeightViewpager;
import com.gartevik.ve.common.view.CircleIndicator;

public class RealizeTranslatorGradeActivity extends FragmentActivity{

	//用户模式的实现翻译官分级的介绍
	public static final int USER_MODE = 1;
	//翻译官模式的实现翻译官分级的介绍
	public static final int Translator_MODE = 2;
	
	private TextView tv_title;
	
	private LinearLayout llt_user;
	private LinearLayout llt_translator;
	
	private AutoHeightViewpager viewPager;
	
	private CircleIndicator circleIndicator;
	
	/**
	 * Fixed at three pages; the adapter's page count is this array's length, and each index is the
	 * grade shown on that page.
	 */
	private Fragment[] fragments = new Fragment[3];
	
	
	/**
	 * Starts the screen with the mode extra read in initView.
	 */
	public static void open(Context context,int mode) {
		Intent intent = new Intent(context, RealizeTranslatorGradeActivity.class);
		intent.putExtra("mode", mode);
		context.startActivity(intent);
	}
	
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_dialog_realize_translator);
		
		initView();
	};
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		llt_user = (LinearLayout) findViewById(R.id.llt_user);
		llt_translator = (LinearLayout) findViewById(R.id.llt_translator);
		
		viewPager = (AutoHeightViewpager) findViewById(R.id.viewpager);
		circleIndicator = (CircleIndicator) findViewById(R.id.circleIndicator);
		
		fragments[0] = new MyFragment(0);
		fragments[1] = new MyFragment(1);
		fragments[2] = new MyFragment(2);
		
		MyAdapter myAdapter = new MyAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myAdapter);
		
		circleIndicator.setViewPager(viewPager);
		
		// A missing extra means USER_MODE; every value other than USER_MODE shows the translator
		// section.
		int mode = getIntent().getIntExtra("mode", USER_MODE);
		if (mode == USER_MODE) {
			tv_title.setText(getString(R.string.realize_transltaor_type));
			llt_user.setVisibility(View.VISIBLE);
		} else {
			tv_title.setText(getString(R.string.translator_receive_type));
			llt_translator.setVisibility(View.VISIBLE);
		}
		
	}
	
	/**
	 * Public and static with an empty constructor, so that the fragment manager can build it again
	 * when the activity is recreated; the position travels in the arguments.
	 */
	public static class MyFragment extends Fragment{

		private int position;

		private View rootView;
		public MyFragment() {
		}
		public MyFragment(int position) {
			Bundle args = new Bundle();
			args.putInt("position", position);
			setArguments(args);
		}
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The position is read back from the arguments each time the view is built, so a
			// fragment recreated through the empty constructor shows the same grade.
			position = getArguments().getInt("position");
			rootView	 = inflater.inflate(R.layout.user_item_realize_grade,container, false);
			TextView tv_title = (TextView)rootView. findViewById(R.id.tv_realize_title);
			TextView tv_content = (TextView)rootView. findViewById(R.id.tv_realize_content);
			
			// Page 0 is the novice grade, page 1 general and page 2 senior; any other position
			// leaves the layout's default texts.
			switch(position){
			case 0: tv_title.setText(getString(R.string.tranlatorside_grade_noviciate));
			tv_content.setText(getString(R.string.realize_content_experience));
			break;
			case 1: tv_title.setText(getString(R.string.tranlatorside_grade_general));
			tv_content.setText(getString(R.string.realize_content_normal));
			break;
			case 2: tv_title.setText(getString(R.string.tranlatorside_grade_senior));
			tv_content.setText(getString(R.string.realize_content_senior));
			break;
			}
			return rootView;
		}
	}
	
	private class MyAdapter extends FragmentPagerAdapter{

		public MyAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter asks for an item only when the fragment manager holds no
			// fragment for that page; the instance comes from the array built in initView.
			return fragments[position];
		}
	}

}
