/*
 * Reads the balance from the fragment arguments in onCreate and checks the entered amount in
 * judge. A refused amount only shows a toast. An accepted one opens a confirm dialog, whose
 * buttons report back to this fragment's onClick. Confirming passes the trimmed field text to the
 * hosting ExtractCommissionActivity.
 */
package com.gartevik.ve.module.translatorside.receiveuser.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.ToastUtil;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.common.view.VEClearEditText;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.translatorside.receiveuser.activity.ExtractCommissionActivity;

/**
 * [提取到自己的账户Fragment]: moves commission to the translator's own account balance. The amount
 * must be above 0, have at most two decimals and not exceed the balance argument; a confirm
 * dialog then hands it to the activity's turnToAccount.
 */
public class ExtractFragment2 extends Fragment implements View.OnClickListener {

    private double balance;
    private VEClearEditText etSum;
    /**
     * Replaced by judge each time an amount passes. The btnDone and btnCancel cases use it, and
     * those clicks come only from this dialog.
     */
    private VEDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments getArguments() is null and this throws. A missing balance key gives
        // 0.0, so every positive amount is then refused as over balance.
        balance = getArguments().getDouble("balance");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.translatorside_fragment_extract2, container, false);
        etSum = (VEClearEditText) rootView.findViewById(R.id.etSum);
        rootView.findViewById(R.id.btn_extract).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_extract:
                judge();
                break;
            case R.id.btnDone:
                // The field is read again here and its trimmed text goes to turnToAccount. The
                // cast throws ClassCastException unless the host is an ExtractCommissionActivity.
                dialog.dismiss();
                ((ExtractCommissionActivity) getActivity()).turnToAccount(etSum.getText().toString().trim());
                break;
            case R.id.btnCancel:
                dialog.dismiss();
                break;
            default:
                break;
        }
    }

    private void judge() {
        // The regex is tested before Double.valueOf, so the parse only ever sees digits with an
        // optional one- or two-digit fraction and cannot throw.
        String sum = etSum.getText().toString().trim();
        // "12", "12.5" and "12.50" pass; "", "0", ".5" and "12.345" do not.
        if (!sum.matches("\\d+(\\.\\d{1,2})?") || Double.valueOf(sum) <= 0) {
            ToastUtil.showToast(getString(R.string.tranlatorside_enter_the_amount));
        } else if (Double.valueOf(sum) > balance) {
            // Example: with a balance of 100, "100" passes and "100.01" ends here.
            ToastUtil.showToast(getString(R.string.tranlatorside_extract_over_balance));
        } else {
            dialog = new VEDialog(getActivity());
            dialog.setMessage(getString(R.string.translator_turn_to_account_hint,
                    Utils.partitionKilobit(Double.valueOf(sum))));
            dialog.setCancelBtnTitle(getString(R.string.common_dialog_cancel));
            dialog.setCancelOnClickListener(this);
            dialog.setDoneBtnTitle(getString(R.string.common_dialog_confirm));
            dialog.setDoneOnClickListener(this);
            dialog.show();
        }
    }
}
