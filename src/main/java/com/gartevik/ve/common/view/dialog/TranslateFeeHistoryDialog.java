/*
 * A dialog that shows one translation fee record. The layout and text views are bound in the
 * constructor, and setDetail fills them from a ChatFeeDetail and an order id and then shows the
 * dialog itself. Amounts are formatted with Utils.partitionKilobit and labelled "USD", and the
 * duration is formatted with Utils.secToTime.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.DateUtil;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.module.userside.callTranslator.po.ChatFeeDetail;

public class TranslateFeeHistoryDialog extends Dialog {

    private TextView tvDate;
    private TextView tvChargeAmount;
    private TextView tvName;
    private TextView tvServiceDuration;
    private TextView tvRecordNumber;
    private TextView tvBalance;
    private TextView tvTip;

    public TranslateFeeHistoryDialog(Context context) {
        super(context, R.style.send_email_dialog);
        // Views are bound here rather than in onCreate, so setDetail can fill them before show is
        // called.
        initView();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_dialog_translation_fee_history);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // 80% of the display width; the height is not changed here.
        lp.width  = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8);
        getWindow().setAttributes(lp);

        tvDate = (TextView)findViewById(R.id.tvDate);
        tvChargeAmount = (TextView)findViewById(R.id.tvChargeAmount);
        tvName = (TextView)findViewById(R.id.tvName);
        tvServiceDuration = (TextView)findViewById(R.id.tvServiceDuration);
        tvRecordNumber = (TextView)findViewById(R.id.tvRecordNumber);
        tvBalance = (TextView)findViewById(R.id.tvBalance);
        tvTip = (TextView)findViewById(R.id.tvTip);

    }

    public void setDetail(ChatFeeDetail chatFeeDetail,String orderId){
        // A null detail leaves the dialog untouched and not shown.
        if( chatFeeDetail != null){
            tvRecordNumber.setText(orderId);
            tvDate.setText(DateUtil.formatGMTUnixTime(chatFeeDetail.getEnd_time()));

            //USD
            String cost = Utils.partitionKilobit(Double.valueOf(chatFeeDetail.getCost()));
            Double dAmount = Double.valueOf(chatFeeDetail.getCost());
            // Only a positive cost gets the "-USD " charge prefix; a cost of zero or less shows
            // the formatted number alone.
            if(dAmount > 0){
                cost="-USD "+cost;
            }
            tvChargeAmount.setText(cost);
            tvName.setText(chatFeeDetail.getPartner_name());
            // The value from getAll_sec is parsed to an int of seconds and formatted by
            // Utils.secToTime.
            tvServiceDuration.setText(Utils.secToTime(Integer.valueOf(chatFeeDetail.getAll_sec())));
            tvBalance.setText("USD "+Utils.partitionKilobit(Double.valueOf(chatFeeDetail.getAccount_balance())));
            tvTip.setText("USD "+Utils.partitionKilobit(Double.valueOf(chatFeeDetail.getReward_cost())));
            // Shows the dialog itself, so callers need not call show.
            show();
        }

    }
}
