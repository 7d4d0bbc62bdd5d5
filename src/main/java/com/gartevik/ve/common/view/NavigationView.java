/*
 * Title bar that inflates its navigation layout into itself and keeps references to the title,
 * left and right text views and the back and menu buttons. Callers set text through the setters
 * and reach the widgets through the getters to configure them further, such as attaching click
 * listeners.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gartevik.ve.R;

public class NavigationView extends RelativeLayout {
    Context context;
    private TextView tvNavTitle;
    private TextView tvLeftText;
    private TextView tvRightText;
    private ImageButton imgBtnBack;
    private ImageButton imgBtnMenu;

    public NavigationView(Context context) {
        super(context);
        initView(context);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavigationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }


    private void initView(Context context) {
        this.context = context;
        // Passing this as root attaches the inflated children directly to this RelativeLayout, so
        // the findViewById calls below can find them. Every constructor runs this, so the fields
        // are set before any setter is called.
        LayoutInflater.from(context).inflate(R.layout.common_view_navigation_view, this);
        tvNavTitle = (TextView) findViewById(R.id.tvNavTitle);
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        tvLeftText = (TextView) findViewById(R.id.tvLeftText);
        imgBtnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
        tvRightText = (TextView) findViewById(R.id.tvRightText);
    }

    public TextView getTvNavTitle() {
        return tvNavTitle;
    }

    /**
     * The setters write straight to the inflated views, so the layout must contain these ids;
     * otherwise findViewById leaves the fields null.
     */
    public void setNavTitle(CharSequence name) {
        tvNavTitle.setText(name);
    }

    public void setLeftText(CharSequence name) {
        tvLeftText.setText(name);
    }

    public TextView getTvLeftText() {
        return tvLeftText;
    }

    public void setRightText(CharSequence name) {
        tvRightText.setText(name);
    }

    public TextView getTvRightText() {
        return tvRightText;
    }

    public ImageButton getImgBtnBack() {
        return imgBtnBack;
    }

    public ImageButton getImgBtnMenu() {
        return imgBtnMenu;
    }
}
