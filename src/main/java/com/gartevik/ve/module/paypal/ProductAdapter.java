/*
 * Supplies product rows to the ListView and marks one selected product with a highlight colour and
 * a selected flag. The activity replaces the list and sets the selection, then calls
 * notifyDataSetChanged. getView reuses recycled rows through a tag holder.
 */
package com.gartevik.ve.module.paypal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartevik.ve.R;

import java.util.ArrayList;
import java.util.List;

public class ProductAdapter extends BaseAdapter{
    private List<Product> productList = new ArrayList<Product>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Row to highlight; null means no row is highlighted.
     */
    private Product currentProduct;

    public ProductAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    
    public Product getCurrentProduct() {
        return currentProduct;
    }

    public void setCurrentProduct(Product currentProduct) {
        this.currentProduct = currentProduct;
    }

    @Override
    public int getCount() {
        return productList.size();
    }
    
    @Override
    public Object getItem(int position) {
        return productList.get(position);
    }

    /**
     * Always 0, so row ids cannot tell products apart; the activity reads items by position.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById.
     */
    static final class ViewCache {
        public TextView tvName;
        public TextView tvCreditsnum;
        public TextView tvCurrency;
        public TextView tvTotal;
        public TextView tvDescription;
        public ImageView ivFlag;
        public View rlRoot;
    }
    
    @SuppressLint("ResourceAsColor") @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewCache viewCache;
        if (convertView == null) {
            // Inflated without a parent; the ListView sizes the row when it attaches it.
            convertView = inflater.inflate(R.layout.paypal_item, null);
            viewCache = new ViewCache();
            viewCache.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewCache.tvCreditsnum = (TextView) convertView.findViewById(R.id.tvCreditsnum);
            viewCache.tvCurrency = (TextView) convertView.findViewById(R.id.tvCurrency);
            viewCache.tvTotal = (TextView) convertView.findViewById(R.id.tvTotal);
            viewCache.tvDescription = (TextView) convertView.findViewById(R.id.tvDescription);
            viewCache.ivFlag = (ImageView) convertView.findViewById(R.id.ivFlag);
            viewCache.rlRoot = convertView.findViewById(R.id.rlRoot);
            convertView.setTag(viewCache);
        }
        else {
            viewCache = (ViewCache) convertView.getTag();
        }
        Product product = (Product)productList.get(position);
        viewCache.tvName.setText(product.getItem_name());
        viewCache.tvCreditsnum.setText(product.getCreditsnum());
        viewCache.tvDescription.setText(product.getDescription());
        // Reset on every bind because a recycled row may still carry the previous row's selected
        // state.
        viewCache.ivFlag.setSelected(false);
        viewCache.tvCurrency.setText(product.getCurrency());
        // The dollar sign is added whatever the product's currency text says.
        viewCache.tvTotal.setText("$" + product.getTotal());
        
        int divider_bg = context.getResources().getColor(R.color.white);
        // Matching uses equals, so highlighting depends on how Product defines equality.
        if (currentProduct != null && currentProduct.equals(product)) {
            divider_bg = context.getResources().getColor(R.color.item_num_selected);
            viewCache.ivFlag.setSelected(true);
        }
        // Background is set on every bind so recycled rows never keep an old highlight.
        viewCache.rlRoot.setBackgroundColor(divider_bg);
        
        return convertView;
    }

    public List<Product> getProductList() {
        return productList;
    }

    /**
     * Replaces the list reference itself; callers must call notifyDataSetChanged afterwards, as
     * the activity does.
     */
    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }
}
