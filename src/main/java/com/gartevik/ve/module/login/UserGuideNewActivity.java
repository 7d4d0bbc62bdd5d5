/*
 * Runs a three-page swipeable introduction whose pages are inflated once in initViews, kept in
 * mPageViews and handed to GuidePageAdapter, which adds and removes those same View objects as the
 * pager needs them. Each time a page becomes current, onPageSelected moves the focused dot in the
 * indicator row and replays that page's staggered entry animation on views cached in fields, so
 * initViews must run before any page change. The Skip and Enter labels close the activity, while
 * the back key is swallowed. A login branch reads the last user ID from default preferences and
 * either sends a login request, whose outcome arrives through the HttpActivity callbacks at the
 * end, or opens another screen.
 */
package com.gartevik.ve.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.HttpErrorUtil;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.User;
import com.gartevik.ve.common.util.ContextUtil;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.common.view.dialog.YPToast;

import java.util.ArrayList;

public class UserGuideNewActivity extends HttpActivity implements
        ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Pager that shows the three pages; its adapter and page-change listener are attached near the
     * end of initViews.
     */
    private ViewPager mViewPager;
    /**
     * Row that receives one indicator dot per page, built in the loop in initViews.
     */
    private LinearLayout mIndicator;
    private LinearLayout ll_button;

    /**
     * Views on page one, looked up inside view1 and animated by startAnimOne.
     */
    private ImageView iv_a01;
    private ImageView iv_a02;
    private ImageView iv_a03;
    private ImageView iv_a03a;
    private ImageView iv_a04;
    private ImageView iv_a05;
    private ImageView iv_a06;
    
    /**
     * Views on page two, looked up inside view2 and animated by startAnimTwo.
     */
    private ImageView iv_b01;
    private ImageView iv_b02;
    private ImageView iv_b03;
    private ImageView iv_b04;
    private ImageView iv_b05;
    private ImageView iv_b06;
    private ImageView iv_b07;
    private ImageView iv_b08;
    private ImageView iv_b09;
    private ImageView iv_b10;
    private ImageView iv_b11;
    
    /**
     * Views on page three, looked up inside view3 and animated by startAnimThree.
     */
    private ImageView iv_c01;
    private ImageView iv_c02;
    private ImageView iv_c03;
    private ImageView iv_c04;
    private ImageView iv_c05;
    private ImageView iv_c06;
    private ImageView iv_c07;
    private ImageView iv_c08;
    
    /**
     * Container on page three whose bottom margin is set at runtime to half the height of iv_ac02,
     * once view3 has been laid out.
     */
    private RelativeLayout rl_function;
    
    private ImageView iv_c09;
    private ImageView iv_c10;
    private ImageView iv_c11;
    private ImageView iv_c12;
    private ImageView iv_c13;
    private ImageView iv_c14;
    private ImageView iv_c15;
    private ImageView iv_c16;
    
    /**
     * Page two's views for the ids iv_a01 and iv_a02; because the lookup is scoped to view2 they
     * are different View objects from iv_a01 and iv_a02 on page one.
     */
    private ImageView iv_aa01;
    private ImageView iv_aa02;
    
    /**
     * Page three's views for the same two ids, looked up inside view3.
     */
    private ImageView iv_ac01;
    private ImageView iv_ac02;

    private ImageView iv_app_icon;
    
    /**
     * Indicator dots, one per page, where index i matches pager position i; onPageSelected indexes
     * into it directly with the selected position.
     */
    private ImageView[] imageViews;
    
    /**
     * Skip label from the activity layout; tapping it finishes the activity through onClick.
     */
    private TextView tvSkip;
    
    /**
     * Enter label on page three; onClick treats it exactly like Skip, and startAnimThree fades it
     * in last.
     */
    private TextView tv_enter;
    
    private TextView tv_guide_des_one;
    private TextView tv_guide_title_one;
    
    private TextView tv_guide_two_des_one;
    private TextView tv_guide_two_des_two;
    
    private TextView tv_guide_three_des_one;
    private TextView tv_guide_three_des_two;


    public static final int REQUSET_CODE = 0x11;
    /**
     * The page views in pager order; the list and its Views live as long as the activity and the
     * adapter holds this same list, so a page keeps its views and the fields above stay valid when
     * it is swiped off-screen and back.
     */
    private ArrayList<View> mPageViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity_user_guide_new);

        hiddenNavigationBar(true);

        // setContentView must come first because initViews looks up the pager, indicator row and
        // Skip label in that layout; initViews also starts page one's animation at its end.
        initViews();
    }

    private void initViews() {

        mViewPager = (ViewPager) findViewById(R.id.viewpager_guide_pages);
        mIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        ll_button = (LinearLayout) findViewById(R.id.ll_button);
        
        tvSkip = (TextView) findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(this);

        
        
        // Each page is inflated once here with a null parent and attached later by the adapter;
        // inflating without a parent means the layout_ attributes on each page's root element are
        // not applied by the inflater.
        mPageViews = new ArrayList<View>();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view1 = inflater.inflate(
                R.layout.item_guide_new_page_normal_one, null);
        iv_app_icon = (ImageView) view1.findViewById(R.id.iv_app_icon);
        tv_guide_title_one = (TextView) view1.findViewById(R.id.tv_guide_one_title_one);
        tv_guide_des_one = (TextView) view1.findViewById(R.id.tv_guide_dec_one);
        iv_a01 = (ImageView) view1.findViewById(R.id.iv_a01);
        iv_a02 = (ImageView) view1.findViewById(R.id.iv_a02);
        iv_a03 = (ImageView) view1.findViewById(R.id.iv_a03);
        iv_a03a = (ImageView) view1.findViewById(R.id.iv_a03a);
        iv_a04 = (ImageView) view1.findViewById(R.id.iv_a04);
        iv_a05 = (ImageView) view1.findViewById(R.id.iv_a05);
        iv_a06 = (ImageView) view1.findViewById(R.id.iv_a06);
        

        final View view2 = inflater.inflate(
                R.layout.item_guide_new_page_normal_two, null);
        // view2 reuses the ids iv_a01 and iv_a02, so these lookups go through view2 rather than
        // the activity to get page two's own instances.
        iv_aa01 = (ImageView) view2.findViewById(R.id.iv_a01);
        iv_aa02 = (ImageView) view2.findViewById(R.id.iv_a02);
        iv_b01 = (ImageView) view2.findViewById(R.id.iv_b01);
        iv_b02 = (ImageView) view2.findViewById(R.id.iv_b02);
        iv_b03 = (ImageView) view2.findViewById(R.id.iv_b03);
        iv_b04 = (ImageView) view2.findViewById(R.id.iv_b04);
        iv_b05 = (ImageView) view2.findViewById(R.id.iv_b05);
        iv_b06 = (ImageView) view2.findViewById(R.id.iv_b06);
        iv_b07 = (ImageView) view2.findViewById(R.id.iv_b07);
        iv_b08 = (ImageView) view2.findViewById(R.id.iv_b08);
        iv_b09 = (ImageView) view2.findViewById(R.id.iv_b09);
        iv_b10 = (ImageView) view2.findViewById(R.id.iv_b10);
        iv_b11 = (ImageView) view2.findViewById(R.id.iv_b11);
        tv_guide_two_des_one = (TextView) view2.findViewById(R.id.tv_guide_des_one);
        tv_guide_two_des_two = (TextView) view2.findViewById(R.id.tv_guide_des_two);
        
        
        final View view3 = inflater.inflate(
                R.layout.item_guide_new_page_normal_three, null);
        // view3 reuses the same text and image ids as view2, so every lookup here is scoped to
        // view3.
        tv_guide_three_des_one = (TextView) view3.findViewById(R.id.tv_guide_des_one);
        tv_guide_three_des_two = (TextView) view3.findViewById(R.id.tv_guide_des_two);
        iv_ac01 = (ImageView) view3.findViewById(R.id.iv_a01);
        iv_ac02 = (ImageView) view3.findViewById(R.id.iv_a02);
        iv_c01 = (ImageView) view3.findViewById(R.id.iv_c01);
        iv_c02 = (ImageView) view3.findViewById(R.id.iv_c02);
        iv_c03 = (ImageView) view3.findViewById(R.id.iv_c03);
        iv_c04 = (ImageView) view3.findViewById(R.id.iv_c04);
        iv_c05 = (ImageView) view3.findViewById(R.id.iv_c05);
        iv_c06 = (ImageView) view3.findViewById(R.id.iv_c06);
        iv_c07 = (ImageView) view3.findViewById(R.id.iv_c07);
        iv_c08 = (ImageView) view3.findViewById(R.id.iv_c08);
        rl_function = (RelativeLayout) view3.findViewById(R.id.rl_function);
        iv_c09 = (ImageView) view3.findViewById(R.id.iv_c09);
        iv_c10 = (ImageView) view3.findViewById(R.id.iv_c10);
        iv_c11 = (ImageView) view3.findViewById(R.id.iv_c11);
        iv_c12 = (ImageView) view3.findViewById(R.id.iv_c12);
        iv_c13 = (ImageView) view3.findViewById(R.id.iv_c13);
        iv_c14 = (ImageView) view3.findViewById(R.id.iv_c14);
        iv_c15 = (ImageView) view3.findViewById(R.id.iv_c15);
        iv_c16 = (ImageView) view3.findViewById(R.id.iv_c16);
        tv_enter = (TextView) view3.findViewById(R.id.tv_enter);
        // tv_enter and tvSkip share this activity as their click listener; onClick tells them
        // apart by id.
        tv_enter.setOnClickListener(this);
        
        // The margin depends on iv_ac02's measured height, which is only known after layout;
        // before that getHeight returns 0, so the adjustment waits for the first global layout of
        // view3.
        view3.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the body run once; setLayoutParams and
                // requestLayout trigger another layout pass, and a listener left in place would
                // run again on every such pass.
                view3.getViewTreeObserver()
                        .removeGlobalOnLayoutListener(this);
                // The cast requires rl_function's parent to be a RelativeLayout; any other parent
                // makes this line throw ClassCastException.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rl_function.getLayoutParams();
                int iconHeight = iv_ac02.getHeight();
                // Example: if iv_ac02 is 120 px tall, rl_function gets a 60 px bottom margin;
                // integer division drops the half pixel, so a 121 px icon also gives 60.
                layoutParams.setMargins(0,0,0,iconHeight/2);
                rl_function.setLayoutParams(layoutParams);
                rl_function.requestLayout();
            }

        });
        

        mPageViews.add(view1);
        mPageViews.add(view2);
        mPageViews.add(view3);

        // Page changes arrive in onPageSelected, which drives both the dots and the per-page
        // animations.
        mViewPager.setAdapter(new GuidePageAdapter(mPageViews));
        mViewPager.setOnPageChangeListener(this);

        // The array is sized from the page list, so adding a page to mPageViews also adds a dot,
        // though onPageSelected only has animations for positions 0 to 2.
        imageViews = new ImageView[mPageViews.size()];

        for (int i = 0; i < mPageViews.size(); i++) {
            ImageView indicator = new ImageView(this);
            // Each dot is 20 by 20 with a 20 gap on its left; LayoutParams take raw pixels, so the
            // dots shrink on denser screens.
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(20, 20);
            ll.leftMargin = 20;
            imageViews[i] = indicator;
            // Page 0 is shown first, so its dot starts focused and has no left margin; with three
            // pages the row is dot, 20 px gap, dot, 20 px gap, dot.
            if (i == 0) {
                ll.leftMargin = 0;
                imageViews[i].setBackgroundResource(R.drawable.page_indicator_focused);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.page_indicator);
            }

            mIndicator.addView(imageViews[i], ll);
        }

        // ViewPager does not call onPageSelected for the page shown when the adapter is set, so
        // page one's sequence is started here directly.
        startAnimOne();

    }

    /**
     * Replays page one's entry sequence. Start offsets count from this call and fillAfter keeps
     * each end state, so views stay visible where they land. Timeline: iv_a02 slides up at 100 ms,
     * iv_a01 at 300 ms, iv_a03 and iv_a03a fade in at 500 ms, the icon and both texts fade over
     * 500 ms from 700 ms, iv_a05 at 1100 ms, then iv_a04 and iv_a06 at 1200 ms.
     */
    public void startAnimOne() {
        // X stays fixed while Y runs from 1.0 to 0 of the view's own height, so the view rises
        // from one full height below its place into position over 200 ms; a 60 px tall view starts
        // 60 px lower.
        Animation translatAnimation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation1.setDuration(200);
        translatAnimation1.setFillAfter(true);
        translatAnimation1.setStartOffset(100);

        // Same slide as translatAnimation1 but starting 200 ms later, at 300 ms.
        Animation translatAnimation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation2.setDuration(200);
        translatAnimation2.setFillAfter(true);
        translatAnimation2.setStartOffset(300);
        
        Animation alphaAnimation3 = new AlphaAnimation(0, 1);
        alphaAnimation3.setDuration(200);
        alphaAnimation3.setFillAfter(true);
        alphaAnimation3.setStartOffset(500);
        
        // A set holding a single fade; the same set object is started on iv_a04 and iv_a06 below,
        // so both appear together at 1200 ms.
        AnimationSet animationSet4 = new AnimationSet(true);
        Animation alphaAnimation4 = new AlphaAnimation(0, 1);
        alphaAnimation4.setDuration(200);
        alphaAnimation4.setFillAfter(true);
        alphaAnimation4.setStartOffset(1200);
        animationSet4.addAnimation(alphaAnimation4);
        
        AnimationSet animationSet5 = new AnimationSet(true);
        Animation alphaAnimation5 = new AlphaAnimation(0, 1);
        alphaAnimation5.setDuration(200);
        alphaAnimation5.setFillAfter(true);
        alphaAnimation5.setStartOffset(1100);
        animationSet5.addAnimation(alphaAnimation5);
        

        // One 500 ms fade shared by the icon, title and description, running from 700 ms to 1200
        // ms.
        Animation alphaAnimation1 = new AlphaAnimation(0, 1);
        alphaAnimation1.setDuration(500);
        alphaAnimation1.setFillAfter(true);
        alphaAnimation1.setStartOffset(700);

        iv_a01.startAnimation(translatAnimation2);
        iv_a02.startAnimation(translatAnimation1);
        iv_a03.startAnimation(alphaAnimation3);
        // Starting one Animation instance on two views keeps them in step with each other.
        iv_a03a.startAnimation(alphaAnimation3);
        iv_a04.startAnimation(animationSet4);
        iv_a06.startAnimation(animationSet4);
        iv_a05.startAnimation(animationSet5);
        iv_app_icon.startAnimation(alphaAnimation1);
        tv_guide_title_one.startAnimation(alphaAnimation1);
        tv_guide_des_one.startAnimation(alphaAnimation1);
    }
    
    /**
     * Page two's sequence by start offset: iv_aa02 at 100 ms and iv_aa01 at 300 ms slide up,
     * iv_b01 and the first text at 500 ms, the second text at 600 ms, iv_b04 at 1000 ms, iv_b02
     * and iv_b03 slide in from the sides at 1200 and 1300 ms, then iv_b05 to iv_b11 pop in between
     * 1500 and 2000 ms, ending at 2200 ms.
     */
    public void startAnimTwo() {
        Animation translatAnimation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation1.setDuration(200);
        translatAnimation1.setFillAfter(true);
        translatAnimation1.setStartOffset(100);
        iv_a02.startAnimation(translatAnimation1);
        

        Animation translatAnimation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation2.setDuration(200);
        translatAnimation2.setFillAfter(true);
        translatAnimation2.setStartOffset(300);

        iv_aa01.startAnimation(translatAnimation2);
        // iv_aa02 shares translatAnimation1 with iv_a02, so both start at the 100 ms mark.
        iv_aa02.startAnimation(translatAnimation1);
        
        Animation alphaAnimationb1 = new AlphaAnimation(0, 1);
        alphaAnimationb1.setDuration(200);
        alphaAnimationb1.setFillAfter(true);
        alphaAnimationb1.setStartOffset(500);
        iv_b01.startAnimation(alphaAnimationb1);
        
        // iv_b04 fades in on its own at 1000 ms, between the text fades and the side slides.
        Animation alphaAnimationb4 = new AlphaAnimation(0, 1);
        alphaAnimationb4.setDuration(200);
        alphaAnimationb4.setFillAfter(true);
        alphaAnimationb4.setStartOffset(1000);
        iv_b04.startAnimation(alphaAnimationb4);

        AnimationSet animationSetb2 = new AnimationSet(true);
        // X starts 0.4 of the view's own width to the right and ends at 0, so a 200 px wide view
        // enters from 80 px right of its place while it fades in.
        Animation translatAnimationb2 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.4f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translatAnimationb2.setDuration(200);
        translatAnimationb2.setFillAfter(true);
        translatAnimationb2.setStartOffset(1200);
        translatAnimationb2.setInterpolator(new OvershootInterpolator(20.0f));
        
        Animation alphaAnimationb2 = new AlphaAnimation(0, 1);
        alphaAnimationb2.setDuration(200);
        alphaAnimationb2.setFillAfter(true);
        alphaAnimationb2.setStartOffset(1200);
        animationSetb2.addAnimation(alphaAnimationb2);
        animationSetb2.addAnimation(translatAnimationb2);

        // The set was built with shareInterpolator true, so this 5.0 overshoot is what its
        // children run with in place of the one given to translatAnimationb2; the overshoot
        // carries the view past its place and back, and a higher tension widens that swing.
        animationSetb2.setInterpolator(new OvershootInterpolator(5.0F));
        iv_b02.startAnimation(animationSetb2);
        
        AnimationSet animationSetb3 = new AnimationSet(true);
        // Mirror of b2: starts 0.4 of its width to the left and runs 100 ms later, at 1300 ms.
        Animation translatAnimationb3 = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, -0.4f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        translatAnimationb3.setDuration(200);
        translatAnimationb3.setFillAfter(true);
        translatAnimationb3.setStartOffset(1300);
        
        Animation alphaAnimationb3 = new AlphaAnimation(0, 1);
        alphaAnimationb3.setDuration(200);
        alphaAnimationb3.setFillAfter(true);
        alphaAnimationb3.setStartOffset(1300);
        animationSetb3.addAnimation(alphaAnimationb3);
        animationSetb3.addAnimation(translatAnimationb3);

        animationSetb3.setInterpolator(new OvershootInterpolator(5.0F));
        iv_b03.startAnimation(animationSetb3);
        
        AnimationSet animationSetb5 = new AnimationSet(true);
        Animation alphaAnimationb5 = new AlphaAnimation(0, 1);
        alphaAnimationb5.setDuration(200);
        alphaAnimationb5.setFillAfter(true);
        alphaAnimationb5.setStartOffset(1500);
        // Scales from 0 to 1.2 on both axes around the point at 70% of the view's width and
        // height; fillAfter keeps the 1.2 scale, so a 100 px view ends drawn 120 px wide, 14 px
        // past its left edge and 6 px past its right.
        Animation scaleAnimationb5 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb5.setDuration(200);
        scaleAnimationb5.setFillAfter(true);
        scaleAnimationb5.setStartOffset(1500);
        // Some sets below add scale before alpha and others alpha before scale; both run in
        // parallel with the same offset and duration, so the order has no visible effect.
        animationSetb5.addAnimation(alphaAnimationb5);
        animationSetb5.addAnimation(scaleAnimationb5);
        iv_b05.startAnimation(animationSetb5);
        
        AnimationSet animationSetb6 = new AnimationSet(true);
        Animation alphaAnimationb6 = new AlphaAnimation(0, 1);
        alphaAnimationb6.setDuration(200);
        alphaAnimationb6.setFillAfter(true);
        alphaAnimationb6.setStartOffset(1600);
        Animation scaleAnimationb6 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb6.setDuration(200);
        scaleAnimationb6.setFillAfter(true);
        scaleAnimationb6.setStartOffset(1600);
        animationSetb6.addAnimation(scaleAnimationb6);
        animationSetb6.addAnimation(alphaAnimationb6);
        iv_b06.startAnimation(animationSetb6);
        
        AnimationSet animationSetb7 = new AnimationSet(true);
        Animation alphaAnimationb7 = new AlphaAnimation(0, 1);
        alphaAnimationb7.setDuration(200);
        alphaAnimationb7.setFillAfter(true);
        alphaAnimationb7.setStartOffset(1600);
        Animation scaleAnimationb7 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb7.setDuration(200);
        scaleAnimationb7.setFillAfter(true);
        scaleAnimationb7.setStartOffset(1600);
        animationSetb7.addAnimation(alphaAnimationb7);
        animationSetb7.addAnimation(scaleAnimationb7);
        iv_b07.startAnimation(animationSetb7);
        
        AnimationSet animationSetb8 = new AnimationSet(true);
        Animation alphaAnimationb8 = new AlphaAnimation(0, 1);
        alphaAnimationb8.setDuration(200);
        alphaAnimationb8.setFillAfter(true);
        alphaAnimationb8.setStartOffset(1700);
        Animation scaleAnimationb8 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb8.setDuration(200);
        scaleAnimationb8.setFillAfter(true);
        scaleAnimationb8.setStartOffset(1700);
        animationSetb8.addAnimation(scaleAnimationb8);
        animationSetb8.addAnimation(alphaAnimationb8);
        iv_b08.startAnimation(animationSetb8);
        
        AnimationSet animationSetb9 = new AnimationSet(true);
        Animation alphaAnimationb9 = new AlphaAnimation(0, 1);
        alphaAnimationb9.setDuration(200);
        alphaAnimationb9.setFillAfter(true);
        alphaAnimationb9.setStartOffset(1800);
        Animation scaleAnimationb9 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb9.setDuration(200);
        scaleAnimationb9.setFillAfter(true);
        scaleAnimationb9.setStartOffset(1800);
        animationSetb9.addAnimation(scaleAnimationb9);
        animationSetb9.addAnimation(alphaAnimationb9);
        iv_b09.startAnimation(animationSetb9);
        
        AnimationSet animationSetb10 = new AnimationSet(true);
        Animation alphaAnimationb10 = new AlphaAnimation(0, 1);
        alphaAnimationb10.setDuration(200);
        alphaAnimationb10.setFillAfter(true);
        alphaAnimationb10.setStartOffset(1900);
        Animation scaleAnimationb10 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb10.setDuration(200);
        scaleAnimationb10.setFillAfter(true);
        scaleAnimationb10.setStartOffset(1900);
        animationSetb10.addAnimation(scaleAnimationb10);
        animationSetb10.addAnimation(alphaAnimationb10);
        iv_b10.startAnimation(animationSetb10);
        
        AnimationSet animationSetb11 = new AnimationSet(true);
        Animation alphaAnimationb11 = new AlphaAnimation(0, 1);
        alphaAnimationb11.setDuration(200);
        alphaAnimationb11.setFillAfter(true);
        alphaAnimationb11.setStartOffset(2000);
        Animation scaleAnimationb11 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.7f);
        scaleAnimationb11.setDuration(200);
        scaleAnimationb11.setFillAfter(true);
        scaleAnimationb11.setStartOffset(2000);
        animationSetb11.addAnimation(alphaAnimationb11);
        animationSetb11.addAnimation(scaleAnimationb11);
        iv_b11.startAnimation(animationSetb11);
        

        // The two texts fade over 500 ms rather than 200, starting at 500 and 600 ms so the second
        // line follows the first.
        Animation alphaAnimation13 = new AlphaAnimation(0, 1);
        alphaAnimation13.setDuration(500);
        alphaAnimation13.setFillAfter(true);
        alphaAnimation13.setStartOffset(500);
        
        Animation alphaAnimation14 = new AlphaAnimation(0, 1);
        alphaAnimation14.setDuration(500);
        alphaAnimation14.setFillAfter(true);
        alphaAnimation14.setStartOffset(600);

        tv_guide_two_des_one.startAnimation(alphaAnimation13);
        tv_guide_two_des_two.startAnimation(alphaAnimation14);
    }
    
    /**
     * Page three's sequence: iv_ac02 at 100 ms and iv_ac01 at 200 ms slide up, iv_c01 to iv_c04
     * slide and fade in 100 ms apart from 400 ms, the texts from 900 and 1000 ms, iv_c07 at 1300
     * ms, iv_c05, iv_c06 and iv_c08 at 1400 ms, the scaled icons from 1600 to 2200 ms, and
     * tv_enter last at 2400 ms, fully visible at 2600 ms.
     */
    private void startAnimThree() {
        Animation translatAnimation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation1.setDuration(200);
        translatAnimation1.setFillAfter(true);
        translatAnimation1.setStartOffset(100);
        iv_a02.startAnimation(translatAnimation1);
        
        

        Animation translatAnimation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimation2.setDuration(200);
        translatAnimation2.setFillAfter(true);
        translatAnimation2.setStartOffset(200);
        
        // iv_ac01 starts at 200 ms, one step earlier than its page-two counterpart iv_aa01 at 300
        // ms.
        iv_ac01.startAnimation(translatAnimation2);
        iv_ac02.startAnimation(translatAnimation1);
        
        
        // Fade and slide-up share a 400 ms offset and 200 ms duration, so the view rises from one
        // own height below while going from clear to opaque; c2 to c4 repeat this 100 ms apart.
        AnimationSet animationSetc1 = new AnimationSet(true);
        Animation alphaAnimationc1 = new AlphaAnimation(0, 1);
        alphaAnimationc1.setDuration(200);
        alphaAnimationc1.setFillAfter(true);
        alphaAnimationc1.setStartOffset(400);
        Animation translatAnimationc1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimationc1.setDuration(200);
        translatAnimationc1.setFillAfter(true);
        translatAnimationc1.setStartOffset(400);
        animationSetc1.addAnimation(alphaAnimationc1);
        animationSetc1.addAnimation(translatAnimationc1);
        iv_c01.startAnimation(animationSetc1);
        
        AnimationSet animationSetc2 = new AnimationSet(true);
        Animation alphaAnimationc2 = new AlphaAnimation(0, 1);
        alphaAnimationc2.setDuration(200);
        alphaAnimationc2.setFillAfter(true);
        alphaAnimationc2.setStartOffset(500);
        Animation translatAnimationc2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimationc2.setDuration(200);
        translatAnimationc2.setFillAfter(true);
        translatAnimationc2.setStartOffset(500);
        animationSetc2.addAnimation(alphaAnimationc2);
        animationSetc2.addAnimation(translatAnimationc2);
        iv_c02.startAnimation(animationSetc2);
        
        AnimationSet animationSetc3 = new AnimationSet(true);
        Animation alphaAnimationc3 = new AlphaAnimation(0, 1);
        alphaAnimationc3.setDuration(200);
        alphaAnimationc3.setFillAfter(true);
        alphaAnimationc3.setStartOffset(600);
        Animation translatAnimationc3 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimationc3.setDuration(200);
        translatAnimationc3.setFillAfter(true);
        translatAnimationc3.setStartOffset(600);
        animationSetc3.addAnimation(alphaAnimationc3);
        animationSetc3.addAnimation(translatAnimationc3);
        iv_c03.startAnimation(animationSetc3);
        
        AnimationSet animationSetc4 = new AnimationSet(true);
        Animation alphaAnimationc4 = new AlphaAnimation(0, 1);
        alphaAnimationc4.setDuration(200);
        alphaAnimationc4.setFillAfter(true);
        alphaAnimationc4.setStartOffset(700);
        Animation translatAnimationc4 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0f);
        translatAnimationc4.setDuration(200);
        translatAnimationc4.setFillAfter(true);
        translatAnimationc4.setStartOffset(700);
        animationSetc4.addAnimation(alphaAnimationc4);
        animationSetc4.addAnimation(translatAnimationc4);
        iv_c04.startAnimation(animationSetc4);
        
        // Text fades run 500 ms from 900 and 1000 ms, after the four sliding items have landed at
        // 1100 ms.
        Animation alphaAnimation14 = new AlphaAnimation(0, 1);
        alphaAnimation14.setDuration(500);
        alphaAnimation14.setFillAfter(true);
        alphaAnimation14.setStartOffset(900);
        
        Animation alphaAnimation15 = new AlphaAnimation(0, 1);
        alphaAnimation15.setDuration(500);
        alphaAnimation15.setFillAfter(true);
        alphaAnimation15.setStartOffset(1000);

        tv_guide_three_des_one.startAnimation(alphaAnimation14);
        tv_guide_three_des_two.startAnimation(alphaAnimation15);
        
        
        Animation alphaAnimationc07 = new AlphaAnimation(0,1);
        alphaAnimationc07.setDuration(200);
        alphaAnimationc07.setFillAfter(true);
        alphaAnimationc07.setStartOffset(1300);
        iv_c07.startAnimation(alphaAnimationc07);
        
        Animation alphaAnimationc05 = new AlphaAnimation(0,1);
        alphaAnimationc05.setDuration(200);
        alphaAnimationc05.setFillAfter(true);
        alphaAnimationc05.setStartOffset(1400);
        
        // iv_c05 and iv_c06 share one instance and iv_c08 has its own with the same 1400 ms
        // offset, so all three appear together.
        iv_c05.startAnimation(alphaAnimationc05);
        iv_c06.startAnimation(alphaAnimationc05);
        
        Animation alphaAnimationc08 = new AlphaAnimation(0,1);
        alphaAnimationc08.setDuration(200);
        alphaAnimationc08.setFillAfter(true);
        alphaAnimationc08.setStartOffset(1400);
        iv_c08.startAnimation(alphaAnimationc08);
        
        AnimationSet animationSetc10 = new AnimationSet(true);
        Animation alphaAnimationc10 = new AlphaAnimation(0, 1);
        alphaAnimationc10.setDuration(200);
        alphaAnimationc10.setFillAfter(true);
        alphaAnimationc10.setStartOffset(1600);
        // The same pop-in as page two but pivoting at the view's centre, so a 100 px view grows
        // evenly to 120 px, 10 px past each side, and stays at that size.
        Animation scaleAnimationc10 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc10.setDuration(200);
        scaleAnimationc10.setFillAfter(true);
        scaleAnimationc10.setStartOffset(1600);
        animationSetc10.addAnimation(alphaAnimationc10);
        animationSetc10.addAnimation(scaleAnimationc10);
        iv_c10.startAnimation(animationSetc10);
        
        
        
        // Start offsets do not follow the field numbering: c10 1600, c13 1700, c11 1800, c14 1900,
        // c12 2000, c16 2100, then c09 and c15 together at 2200 ms.
        AnimationSet animationSetc13 = new AnimationSet(true);
        Animation alphaAnimationc13 = new AlphaAnimation(0, 1);
        alphaAnimationc13.setDuration(200);
        alphaAnimationc13.setFillAfter(true);
        alphaAnimationc13.setStartOffset(1700);
        Animation scaleAnimationc13 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc13.setDuration(200);
        scaleAnimationc13.setFillAfter(true);
        scaleAnimationc13.setStartOffset(1700);
        animationSetc13.addAnimation(alphaAnimationc13);
        animationSetc13.addAnimation(scaleAnimationc13);
        iv_c13.startAnimation(animationSetc13);
        
        
        AnimationSet animationSetc11 = new AnimationSet(true);
        Animation alphaAnimationc11 = new AlphaAnimation(0, 1);
        alphaAnimationc11.setDuration(200);
        alphaAnimationc11.setFillAfter(true);
        alphaAnimationc11.setStartOffset(1800);
        Animation scaleAnimationc11 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc11.setDuration(200);
        scaleAnimationc11.setFillAfter(true);
        scaleAnimationc11.setStartOffset(1800);
        animationSetc11.addAnimation(scaleAnimationc11);
        animationSetc11.addAnimation(alphaAnimationc11);

        iv_c11.startAnimation(animationSetc11);
        
        
        AnimationSet animationSetc14 = new AnimationSet(true);
        Animation alphaAnimationc14 = new AlphaAnimation(0, 1);
        alphaAnimationc14.setDuration(200);
        alphaAnimationc14.setFillAfter(true);
        alphaAnimationc14.setStartOffset(1900);
        Animation scaleAnimationc14 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc14.setDuration(200);
        scaleAnimationc14.setFillAfter(true);
        scaleAnimationc14.setStartOffset(1900);
        animationSetc14.addAnimation(scaleAnimationc14);
        animationSetc14.addAnimation(alphaAnimationc14);
        iv_c14.startAnimation(animationSetc14);
        
        
        AnimationSet animationSetc12 = new AnimationSet(true);
        Animation alphaAnimationc12 = new AlphaAnimation(0, 1);
        alphaAnimationc12.setDuration(200);
        alphaAnimationc12.setFillAfter(true);
        alphaAnimationc12.setStartOffset(2000);
        Animation scaleAnimationc12 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc12.setDuration(200);
        scaleAnimationc12.setFillAfter(true);
        scaleAnimationc12.setStartOffset(2000);
        animationSetc12.addAnimation(scaleAnimationc12);
        animationSetc12.addAnimation(alphaAnimationc12);
        iv_c12.startAnimation(animationSetc12);
        
        
        AnimationSet animationSetc16 = new AnimationSet(true);
        Animation alphaAnimationc16 = new AlphaAnimation(0, 1);
        alphaAnimationc16.setDuration(200);
        alphaAnimationc16.setFillAfter(true);
        alphaAnimationc16.setStartOffset(2100);
        Animation scaleAnimationc16 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc16.setDuration(200);
        scaleAnimationc16.setFillAfter(true);
        scaleAnimationc16.setStartOffset(2100);
        animationSetc16.addAnimation(scaleAnimationc16);
        animationSetc16.addAnimation(alphaAnimationc16);
        iv_c16.startAnimation(animationSetc16);
        
        
        AnimationSet animationSetc09 = new AnimationSet(true);
        Animation alphaAnimationc09 = new AlphaAnimation(0, 1);
        alphaAnimationc09.setDuration(200);
        alphaAnimationc09.setFillAfter(true);
        alphaAnimationc09.setStartOffset(2200);
        Animation scaleAnimationc09 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc09.setDuration(200);
        scaleAnimationc09.setFillAfter(true);
        scaleAnimationc09.setStartOffset(2200);
        animationSetc09.addAnimation(alphaAnimationc09);
        animationSetc09.addAnimation(scaleAnimationc09);
        iv_c09.startAnimation(animationSetc09);
        
        AnimationSet animationSetc15 = new AnimationSet(true);
        Animation alphaAnimationc15 = new AlphaAnimation(0, 1);
        alphaAnimationc15.setDuration(200);
        alphaAnimationc15.setFillAfter(true);
        alphaAnimationc15.setStartOffset(2200);
        Animation scaleAnimationc15 = new ScaleAnimation(0f, 1.2f, 0f, 1.2f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimationc15.setDuration(200);
        scaleAnimationc15.setFillAfter(true);
        scaleAnimationc15.setStartOffset(2200);
        animationSetc15.addAnimation(alphaAnimationc15);
        animationSetc15.addAnimation(scaleAnimationc15);
        iv_c15.startAnimation(animationSetc15);
        
        // Enter fades in last, at 2400 ms; a view animation changes only drawing, so the label
        // already receives taps while it is still transparent.
        Animation alphaAnimationcEnter = new AlphaAnimation(0,1);
        alphaAnimationcEnter.setDuration(200);
        alphaAnimationcEnter.setFillAfter(true);
        alphaAnimationcEnter.setStartOffset(2400);
        tv_enter.startAnimation(alphaAnimationcEnter);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Receives the new page index; every dot is reset first and then the selected one focused, so
     * one dot is highlighted. Example: swiping from page 0 to page 1 sets dots 0 and 2 to
     * page_indicator and dot 1 to page_indicator_focused, then runs startAnimTwo.
     */
    @Override
    public void onPageSelected(int arg0) {
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setBackgroundResource(R.drawable.page_indicator);
        }
        imageViews[arg0].setBackgroundResource(R.drawable.page_indicator_focused);
        
        // Each time a page becomes current its sequence restarts from time zero, so returning to a
        // page replays it; indexes beyond 2 only update the dots.
        switch (arg0) {
        case 0:
            startAnimOne();
            break;
        case 1:
            startAnimTwo();
            break;
        case 2:
            startAnimThree();
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // Enter and Skip both close the guide with finish(); no result is set and nothing else is
        // started here.
        switch (v.getId()) {
            case R.id.tv_enter:
            case R.id.tv_skip:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 登录状态处理
     */
    private void checkLoginInfo() {
        // Reads the last user ID, empty when none is stored, and looks that user up before the
        // emptiness check. With a stored user whose password is non-empty: online and not logged
        // in sends a login request, online and logged in goes to the main screen, offline and
        // logged in clears the network flag and goes to main, offline and not logged in opens
        // LoginActivity and finishes. A missing user, empty password or empty ID opens
        // LoginActivity.
        String lastLoginID = PreferenceManager.getDefaultSharedPreferences(this).getString("LastUserID", "");
        User user = UserManager.findUser(lastLoginID);
        if (!lastLoginID.equals("")) {
            if (user != null && !user.getPassword().equalsIgnoreCase("")) {
                // 该用户没有点击登出按钮，上次登录的用户数据和密码都保存在数据库中
                if (NetworkUtil.isNetworkConnected(this)) {
                    // 网络在连接的情况下
                    if (!VEApplication.getInstance().getGlobalConstant().isLogined()) {
                        // Credentials come from the stored User; the reply arrives in
                        // httpResponse, and errors or failures in requestDidError or
                        // requestDidFailed.
                        HttpRequest request = HttpManager.login(user.getVe_login_id(),
                                user.getPassword());
                        startRequest(request);
                    } else if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
                        // 如果单例存储的有数据
                        ContextUtil.switchMain(this);
                    } else {
                        // 否则跳转到登录界面
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    // 当前网络没有连接
                    if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
                        // 单例中保存着之前的数据
                        NetworkUtil.setNetWorkOK(false);
                        ContextUtil.switchMain(this);
                    } else {
                        // 跳转到登录界面
                        Intent intent = new Intent(this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            } else {
                // 该用户点击了登出按钮
                Intent intent = new Intent(this, LoginActivity.class);
                // Unlike the offline branch above, this path does not call finish, so the guide
                // stays in the back stack under LoginActivity; the empty-ID path below behaves the
                // same.
                startActivity(intent);
            }
        } else {
            // 跳转到登录界面(全新登录的用户)
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Pager adapter over a fixed list of pre-built views, in which each page's key object is its
     * View itself.
     */
    public class GuidePageAdapter extends PagerAdapter {

        /**
         * The same list instance as the activity's mPageViews, not a copy.
         */
        private ArrayList<View> mPageViews;

        public GuidePageAdapter(ArrayList<View> pageViews) {
            mPageViews = pageViews;
        }

        @Override
        public int getCount() {
            return mPageViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page View as its key, so identity comparison is enough
            // to match a child view to its page.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // The base returns POSITION_UNCHANGED, so notifyDataSetChanged does not rebuild or
            // reorder existing pages.
            return super.getItemPosition(object);
        }

        /**
         * Detaches the page when the pager drops it from its retained range; the View stays in the
         * list with its state and fields, so instantiateItem can attach it again.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(mPageViews.get(position));
        }

        /**
         * Adds the pre-built view for this position and returns it as the key checked by
         * isViewFromObject; a View can have only one parent, so each page must be removed in
         * destroyItem before it is added again.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mPageViews.get(position));
            return mPageViews.get(position);
        }

        /**
         * Both state methods delegate to PagerAdapter, whose saveState returns null, so the
         * adapter itself keeps no page state across recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            super.restoreState(state, loader);
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key means the guide can only be left through Skip or Enter.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void httpResponse(Response response) {
        // Only the login reply is handled; its raw result string goes to ContextUtil.processLogin,
        // and other responses are ignored here.
        if (response.match("/welcome/login")) {
            ContextUtil.processLogin(this, response.getResultStr(), null, null);
        }
    }

    @Override
    public void requestDidError(HTTPError error, Response response) {
        // Base handling runs first, then the error is shown and LoginActivity is started with
        // FLAG_ACTIVITY_CLEAR_TOP, which closes activities above an existing LoginActivity in the
        // task instead of stacking a new copy; this activity does not finish itself here.
        super.requestDidError(error, response);
        HttpErrorUtil.getInstance().showError(error);
        // 回到登录界面
        Intent intent = new Intent(this, LoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
    
    @Override
    public void requestDidFailed(HttpRequest httpRequest, String message) {
        // After the base handling a warning toast is shown; only when the app already counts as
        // logged in is the network marked not OK and the main screen opened, otherwise the user
        // stays on the guide.
        super.requestDidFailed(httpRequest, message);
        showToast(getString(R.string.common_network_failed), Toast.LENGTH_SHORT, YPToast.WARM);
        if (VEApplication.getInstance().getGlobalConstant().isLogined()) {
            NetworkUtil.setNetWorkOK(false);
            ContextUtil.switchMain(this);
        }
    }

}
