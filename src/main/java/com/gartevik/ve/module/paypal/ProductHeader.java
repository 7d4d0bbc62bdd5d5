/*
 * List header that inflates the balance layout into a LinearLayout. It exposes the balance
 * TextView so the activity can update it. Each constructor calls init.
 */
package com.gartevik.ve.module.paypal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gartevik.ve.R;

public class ProductHeader extends LinearLayout {
    private LayoutInflater inflater;
    /**
     * Written by the activity from both the balance request and the payment-check reply.
     */
    public TextView tvBlance;

    public ProductHeader(Context context) {
        super(context);
        init(context);
    }

    public ProductHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ProductHeader(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        inflater = LayoutInflater.from(context);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.paypal_product_header, null);
        tvBlance = (TextView)header.findViewById(R.id.tvBlance);
        // Full width, content height; the inflated layout had no parent, so these params decide
        // its size.
        LayoutParams params = new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(header, params);
    }
}
