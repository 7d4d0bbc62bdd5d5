/*
 * Lets the user pick a reward amount for a call order from a grid of preset prices taken from the
 * global config. The amount is checked against the account balance before it is sent. The balance
 * starts from the cached user and is refreshed by a /user/getbalance request. An amount above the
 * balance opens a dialog leading to the recharge screen. A successful /user/reward reply
 * broadcasts "Balance.update" and closes the screen, as does an OK result from recharge.
 */
package com.gartevik.ve.module.userside.callTranslator.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.ConfigBaseNew;
import com.gartevik.ve.common.po.Reward_price;
import com.gartevik.ve.common.util.LocalUtil;
import com.gartevik.ve.common.view.dialog.EncourageDialog;
import com.gartevik.ve.common.view.dialog.VEDialog;
import com.gartevik.ve.module.userside.callTranslator.adapter.EncourageGridViewAdapter;

public class SubmitTipActivity extends HttpActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnSubmit;
	private GridView mGridView;
	private EncourageDialog mEncourageDialog;
	private EncourageGridViewAdapter adapter;
	private String call_order_id;
	private JSONArray reward_price;
	private TextView tv_know_more;
	private double balance;
	private VEDialog topUpDialog;
	/**
	 * Zero means no grid item has been chosen yet.
	 */
	private double chooseAmount = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_submit_tip_activity);
		
		initView();
		initDialog();
		initData();
	}
	
	private void initView() {
		
		setTitle(getString(R.string.support_GarteVik));
		getBtnBack().setImageResource(R.drawable.back_white_icon);
		
		
		btnSubmit = (Button) findViewById(R.id.btn_confirm);
		btnSubmit.setOnClickListener(this);
		
		tv_know_more = (TextView) findViewById(R.id.tv_know_more);
		tv_know_more.setOnClickListener(this);
		
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
		
	}
	
	private void initDialog() {
		
		topUpDialog = new VEDialog(this);
		// The default size is 18. It becomes 16 when the locale index is 1 or 4, or when the
		// locale index is 0 and the language env index is 1 or 4.
		float size = 18;
		// 部分语言环境下使用较小字号
		switch (LocalUtil.getLocaleIndex(this)) {
		case 0:
			switch (LocalUtil.getLanguageEnvIndex()) {
			case 1:
				size = 16f;
				break;
			case 4:
				size = 16f;
				break;
			}
			break;
		case 1:
			size = 16f;
			break;
		case 4:
			size = 16f;
			break;	
			
		}
		
		topUpDialog.setMessage(getString(R.string.balance_is_lack),size);
		topUpDialog.setCancelBtnTitle(getString(R.string.common_dialog_cancel));
		topUpDialog.setDoneBtnTitle(getString(R.string.go_to_recharge));
		topUpDialog.setCancelOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topUpDialog.dismiss();
			}
		});
		topUpDialog.setDoneOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the pending amount and order so recharge can continue the reward;
				// onActivityResult closes this screen on success.
				UserRechargeActivity.open(SubmitTipActivity.this, UserRechargeActivity.ENCOURAGEMODE, chooseAmount, call_order_id);
			}
		});
	}
	
	
	private void initData() {
		// Double.valueOf throws if the cached balance is null or not a number.
		balance = Double.valueOf(UserManager.getInstance().getUser().getAccount_balance());
		// Until this reply arrives, the cached balance is what the confirm check uses.
		startRequest(HttpManager.getBalance());
		
		Intent intent=getIntent();
		// Null if the Intent carries no extra; the value is passed on unchanged to the reward and
		// recharge calls.
		call_order_id= intent.getStringExtra("call_order_id");
		
		ConfigBaseNew configInfoNew = app.getGlobalConstant().getConfigInfoNew();
		// The adapter and onItemClick read the same JSONArray, so grid positions match the price
		// entries.
		reward_price = configInfoNew.getConfigDo().getReward_price();
		adapter = new EncourageGridViewAdapter(getApplicationContext(),reward_price);
		mGridView.setAdapter(adapter);
		
	}

	@Override
	public void httpResponse(Response response) {
		if(response.match("/user/getbalance")){
			JSONObject obj = JSON.parseObject(response.getResultStr());
			// A missing or unparsable reply leaves the earlier balance in place.
			if (obj==null || !obj.containsKey("account_balance")){
				return;
			}
			String balance = obj.getString("account_balance");
			this.balance = Double.valueOf(balance);
			UserManager.getInstance().getUser().setAccount_balance(balance);
		}else if(response.match("/user/reward")){
			// Lets other screens that listen for this action refresh their balance display.
			sendBroadcast(new Intent("Balance.update"));
			showToast(getString(R.string.encourage_success),1);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Back closes the screen without sending any reward.
		case R.id.btnBack:
			submitInBackground();
			break;
		case R.id.btn_confirm:
			// The checks run in order: nothing chosen, then not enough balance, then send. With a
			// balance of 5.0, choosing 10 opens the dialog, while choosing 5 sends, because equal
			// is not less.
			if(chooseAmount == 0){
				showToast(getString(R.string.choice_the_encourage_gold_please));
			}else if(balance < chooseAmount){
				topUpDialog.show();
			}else{
				// Concatenating the double sends, for example, 10.0 as "10.0".
				HttpRequest request = HttpManager.giveEncourageGold(call_order_id, ""+chooseAmount);
				startRequest(request);
			}
			break;
		case R.id.tv_know_more:
			showKnowMoreDialog();
			break;
		}
	}

	private void showKnowMoreDialog() {
		if(mEncourageDialog == null){
			mEncourageDialog = new EncourageDialog(this);
		}
		mEncourageDialog.show();
	}
	
	private void submitInBackground() {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		adapter.select(position);
		
		Reward_price price = reward_price.getObject(position,Reward_price.class);
		chooseAmount = Double.valueOf(price.getAmount());
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the recharge request code closes this screen.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case UserRechargeActivity.REQUEST_CODE_RECHARGE:
				finish();
				break;				
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
