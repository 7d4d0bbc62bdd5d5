/*
 * List footer that inflates the Order Now layout and wraps it in a LinearLayout. Each constructor
 * calls init, so however it is created, tvOrderNow is set.
 */
package com.gartevik.ve.module.paypal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.gartevik.ve.R;

public class ProductFooter extends LinearLayout {
    private LayoutInflater inflater;
    /**
     * Public so the activity can attach its click listener and compare the clicked view against
     * it.
     */
    public View tvOrderNow;

    public ProductFooter(Context context) {
        super(context);
        init(context);
    }

    public ProductFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductFooter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        inflater = LayoutInflater.from(context);
        View footer = inflater.inflate(R.layout.paypal_product_footer, null);
        tvOrderNow = footer.findViewById(R.id.tvOrderNow);
        // Full width, content height, so the inflated footer spans the list row.
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(footer, params);
    }
}
