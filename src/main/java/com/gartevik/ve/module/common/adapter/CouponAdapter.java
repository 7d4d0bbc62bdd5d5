/*
 * Lists coupons with amount, type, description and expiry date, and passes the coupon of a tapped
 * row to a BtnUseIconClickListener. setCouponList replaces the list and redraws it. The listener
 * comes from the constructor or setListener and may be null, in which case taps do nothing.
 */
package com.gartevik.ve.module.common.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.DateUtils;
import com.gartevik.ve.module.common.po.Coupon;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends BaseAdapter{
	private List<Coupon> couponList = new ArrayList<Coupon>();
	private LayoutInflater inflater;
	private Context context;
	private BtnUseIconClickListener listener;
	
	/**
	 * couponList starts empty, so no rows show until setCouponList is called.
	 */
	public CouponAdapter(Context context,BtnUseIconClickListener listener){
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.listener = listener;
	}
	
	public void setListener(BtnUseIconClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Called with the Coupon whose row was tapped.
	 */
	public interface BtnUseIconClickListener{
		void onClick(Coupon coupon);
	}
	
	public List<Coupon> getCouponList() {
		return couponList;
	}
	public void setCouponList(List<Coupon> couponList) {
		this.couponList = couponList;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return couponList.size();
	}
	@Override
	public Object getItem(int position) {
		return couponList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup viewgroup) {
		ViewCache viewCache;
		
		// ViewCache keeps the root and text views in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.common_list_item_coupon,null);
			viewCache = new ViewCache();
			viewCache.rootView = convertView;
			viewCache.tvAmount = (TextView) convertView.findViewById(R.id.tvAmount);
			viewCache.tvType = (TextView) convertView.findViewById(R.id.tvType);
			viewCache.tvdec = (TextView) convertView.findViewById(R.id.tvdec);
			viewCache.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			convertView.setTag(viewCache);
		} else {
			viewCache = (ViewCache) convertView.getTag();
		}
		final Coupon coupon = couponList.get(position);
		// Mode "1" is a cash coupon and "2" credit points; the amount string is shown as is. A
		// null or other mode clears the amount and type text.
		if(coupon.getCoupon_mode()!=null && coupon.getCoupon_mode().equals("1")){
			viewCache.tvAmount.setText(coupon.getCoupon_amount());
			viewCache.tvType.setText(context.getString(R.string.my_promotion_cash_coupon));
		}else if(coupon.getCoupon_mode()!=null && coupon.getCoupon_mode().equals("2")){
			viewCache.tvAmount.setText(coupon.getCoupon_amount());
			viewCache.tvType.setText(context.getString(R.string.my_promotion_credit_point));
		}else{
			viewCache.tvAmount.setText("");
			viewCache.tvType.setText("");
		}
		
		viewCache.tvdec.setText(coupon.getDesc());
		// A null or empty expiry date shows the permanent-validity text through the
		// my_promotion_date format, parsed as HTML; any other value is treated as a unix time and
		// formatted as yyyy-MM-dd HH:mm.
		if(coupon.getExpired_date()==null || "".equals(coupon.getExpired_date())){
			viewCache.tvDate.setText(Html.fromHtml(context.getString(R.string.my_promotion_date,context.getString(R.string.my_promotion_date_permanent))));
		}else{
			viewCache.tvDate.setText(DateUtils.unixTimeToFormatedString(coupon.getExpired_date(), "yyyy-MM-dd HH:mm"));
		}
		
		// A new click listener is set on every bind, so a recycled row reports its current coupon
		// and not the one it showed before. The listener field is read at tap time, so a later
		// setListener also applies to rows already drawn.
		viewCache.rootView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listener!=null){
					listener.onClick(coupon);
				}
			}
		});
		return convertView;
	}
	static final class ViewCache {
		public View rootView;
		public TextView tvDate;
		public TextView tvdec;
		public TextView tvType;
		public TextView tvAmount;
	}
}
