/*
 * Shows the translator's withdrawable balance and total earnings, with links to the earnings
 * detail and withdrawal screens. Values are first taken from the cached Translator in UserManager.
 * If no total is cached, it is derived from the balance, account, frozen and paid amounts. A
 * server request for the current figures is then started, and processData uses its reply to update
 * the labels and write the numbers back to the cache. While the screen is alive, a local broadcast
 * with ACTION_UPDATA_COMMSSION reruns initData, and a clickable explanatory text opens a web page.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.po.Translator;
import com.gartevik.ve.common.util.Utils;
import com.gartevik.ve.module.translatorside.receiveuser.po.Commission;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslatorCommissionActivity extends HttpActivity implements View.OnClickListener
{
    private TextView tvBalance;
    private TextView tvTotal;
    private Button btnExtract;
    /**
     * Read from UserManager on the first initData only; later calls, such as the one from the
     * broadcast, reuse the same object that processData updates.
     */
    private Translator translator;
    private LocalBroadcastManager manager;
    private BroadcastReceiver broadcastReceiver;
    private LinearLayout rootView;
    /**
     * Stays null until a non-empty balance is parsed; onClick passes it unchanged to the
     * withdrawal screen.
     */
    private Double balance;
    private Double total;
    private TextView tvWebsite;
    private AlertDialog dialog;
    
    /** 更新佣金记录UI的Action */
    public static final String ACTION_UPDATA_COMMSSION = "action_updata_commssion";
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.translatorside_activity_commission);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        
        initView();
        initData();
        // Registered after initData, so the first load never comes from the broadcast; onDestroy
        // unregisters it.
        initBroadcast();
        initWebsite();
        
        // 发送关闭侧滑广播
        VEApplication.getInstance().sendCloseSideBroadcast();
    }
    
    /** 找到控件 */
    private void initView()
    {
        setTitle(getString(R.string.translatorside_my_earnings));
        getTvDone().setText(getString(R.string.translatorside_my_earnings_particular));
        getTvDone().setVisibility(View.VISIBLE);
        rootView = (LinearLayout)findViewById(R.id.llt_rootView);
        tvBalance = (TextView)findViewById(R.id.tv_commission_balance);
        tvTotal = (TextView)findViewById(R.id.tv_commission_total);
        btnExtract = (Button)findViewById(R.id.btnExtract);
        tvWebsite = (TextView)findViewById(R.id.tvWebsite);
        
        initListener();
    }
    
    private void initListener()
    {
        getTvDone().setOnClickListener(this);
        btnExtract.setOnClickListener(this);
    }
    
    private void initData()
    {
        if (translator == null)
        {
            translator = UserManager.getInstance().getTranslator();
        }
        
        // A blank balance leaves both the label and the balance field unchanged; a non-numeric one
        // throws here, outside the try below.
        String commi_balance = translator.getCommi_balance();
        if (!TextUtils.isEmpty(commi_balance))
        {
            balance = Double.valueOf(commi_balance);
            tvBalance.setText("$ " + commi_balance);
        }
        
        // 累计获得
        try
        {
            String commi_history = translator.getCommi_history();
            // A cached total is only reformatted; without one, the total is computed from the
            // other cached amounts.
            if (TextUtils.isEmpty(commi_history))
            {
                String commi_account = translator.getCommi_account();
                /** 已冻结 金额 */
                String commi_frozen = translator.getCommi_frozen();
                /** 已支付 */
                String commi_paid = translator.getCommi_paid();
                if (TextUtils.isEmpty(commi_account))
                {
                    // Nothing to derive the total from, so the server request is started here.
                    startRequest(HttpManager.getTranslatorCommission());
                    // Returning here means the request at the end of the method is not started a
                    // second time.
                    return;
                }
                
                Double account = Double.valueOf(commi_account);
                Double frozen = Double.valueOf(commi_frozen);
                Double paid = Double.valueOf(commi_paid);
                // Example: balance 10, account 5, frozen 2 and paid 3 give a total of 20. If
                // balance was never set, or any amount is blank or not a number, this throws; the
                // catch only logs it, and the total label is left unchanged.
                total = balance + account + frozen + paid;
                commi_history = Utils.partitionKilobit(total);
                translator.setCommi_history(commi_history);
                // The derived total is stored back so later loads take the cached branch above.
                UserManager.updateTranslator(translator);
                tvTotal.setText("$ " + commi_history);
            }
            else
            {
                tvTotal.setText("$ " + Utils.partitionKilobit(Double.valueOf(commi_history)));
            }
        }
        catch (Exception e)
        {
            Log.e("charco", e.getMessage());
        }
        
        // Also reached after a logged exception, so the server values still replace whatever was
        // shown.
        HttpRequest request = HttpManager.getTranslatorCommission();
        startRequest(request);
    }
    
    private void initBroadcast()
    {
        broadcastReceiver = new BroadcastReceiver()
        {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if (ACTION_UPDATA_COMMSSION.equals(intent.getAction()))
                {
                    Log.e("ACTION_UPDATA_COMMSSION", "action_updata_commssion");
                    
                    // Reruns the whole load, which includes starting a new server request.
                    initData();
                }
            }
        };
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_UPDATA_COMMSSION);
        // The manager is taken from the application context and kept in a field so onDestroy
        // unregisters from the same instance.
        manager = LocalBroadcastManager.getInstance(getApplicationContext());
        manager.registerReceiver(broadcastReceiver, intentFilter);
    }
    
    private void initWebsite()
    {
        String[] stringArray = getResources().getStringArray(R.array.website);
        String text = getString(R.string.translatorside_extract_explain);
        // Every match of any pattern from R.array.website within the text becomes clickable.
        SpannableString clickableSpan = getClickableSpan(getResources().getColor(R.color.transparent), text, stringArray);
        tvWebsite.setText(clickableSpan);
        // Without LinkMovementMethod the TextView would not pass taps on to the ClickableSpans.
        tvWebsite.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    @Override
    public void httpResponse(Response response)
    {
        try
        {
            // Only the balance reply is handled; responses for other paths are ignored.
            if (response.match("/user/getpartnerbalance"))
            {
                String result = response.getResultStr();
                if (result != null && result.length() > 0)
                {
                    Commission commission = JSON.parseObject(result, Commission.class);
                    processData(commission);
                }
            }
            
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // 做好容错处理，当出现异常时关闭当前页面
            finish();
        }
        
    }
    
    /**
     * 处理请求到的佣金数据
     * 
     * @param commission
     */
    private void processData(Commission commission)
    {
        // 当前可提取金额
        balance = Double.valueOf(commission.getCommi_balance());
        if (balance == null)
        {
            balance = 0.00;
        }
        // Formatted for the labels only; the cache keeps the server's plain numbers, which
        // initData parses again.
        String sBalance = Utils.partitionKilobit(balance);
        // 累计获得
        total = Double.valueOf(commission.getCommi_history());
        if (total == null)
        {
            total = 0.00;
        }
        String sTotal = Utils.partitionKilobit(total);
        // The labels are set only after both values are parsed; if either string from the server
        // is null or not a number, Double.valueOf has already thrown and httpResponse closes the
        // screen.
        tvTotal.setText("$ " + sTotal);
        tvBalance.setText("$ " + sBalance);
        
        // The raw server strings, not the formatted ones, are stored on the Translator, which is
        // then handed to UserManager.
        translator.setCommi_balance(commission.getCommi_balance());
        translator.setCommi_history(commission.getCommi_history());
        UserManager.updateTranslator(translator);
    }
    
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.tvDone:
                // 点击跳转到详情界面
                startActivity(new Intent(this, TranslatorCommissionDetailActivity.class));
                
                break;
            
            case R.id.btnExtract:
                // 点击进入提取页面
                Intent intent2 = new Intent(this, ExtractCommissionActivity.class);
                // Passed as a boxed Double, which is null if no balance was ever parsed.
                intent2.putExtra("balance", balance);
                startActivity(intent2);
                break;

            default:
                dialog.dismiss();
                break;
        }
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        manager.unregisterReceiver(broadcastReceiver);
    }
    
    private SpannableString getClickableSpan(int color, String text, String[] KEY_WORDS)
    {
        View.OnClickListener l = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Uri uri = Uri.parse("http://m.vendor.example/");  
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(intent); 
            }
            
        };
        
        SpannableString s = new SpannableString(text);
        
        // Each entry is compiled as a regular expression, so characters such as '.' keep their
        // regex meaning; every match of every entry gets its own span.
        for (int i = 0; i < KEY_WORDS.length; i++)
        {
            Pattern p = Pattern.compile(KEY_WORDS[i]);// 匹配的模式
            
            Matcher m = p.matcher(s);
            while (m.find())
            {
                int start = m.start();
                int end = m.end();
                // 设置点击事件
                s.setSpan(new Clickable(l), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return s;
    }
    
    /**
     * A ClickableSpan that forwards its click to the given listener, so a single listener serves
     * every matched word.
     */
    public class Clickable extends ClickableSpan implements View.OnClickListener
    {
        private final View.OnClickListener mListener;
        
        public Clickable(View.OnClickListener l)
        {
            mListener = l;
        }
        
        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View v)
        {
            mListener.onClick(v);
        }
        
        /**
         * 重写父类updateDrawState方法，使用链接颜色绘制文字
         */
        @Override
        public void updateDrawState(TextPaint ds)
        {
            // super is not called, so the text takes the link color but not the default underline.
            ds.setColor(ds.linkColor);
            
        }
    }
    
}
