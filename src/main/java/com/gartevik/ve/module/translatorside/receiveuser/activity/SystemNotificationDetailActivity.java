/*
 * Shows one system notification's date, subject and content. The launching Intent decides where
 * the data comes from. With isFirst true, the serialized notification in the Intent is shown at
 * once. Otherwise the id extra is sent to the server, and the reply fills the same views through
 * updataUI. A reply that cannot be parsed closes the screen.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.DateUtil;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;

/**
 * 全员通知的详情界面
 *
 */
public class SystemNotificationDetailActivity extends HttpActivity
{
    private TextView tvDate;
    private TextView tvSubject;
    private TextView tvContent;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_system_notification_detail);
        
        // Only the extra's presence matters; the list screen adds it when it was itself opened
        // with isTranslator.
        if (getIntent().hasExtra("isTranslator"))
        {
            setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        }
        
        initView();
        initData();
    }
    
    // 初始化控件
    private void initView()
    {
        setTitle(getString(R.string.translatorside_notification_details));
        tvDate = (TextView)findViewById(R.id.tvDate);
        tvSubject = (TextView)findViewById(R.id.tvSubject);
        tvContent = (TextView)findViewById(R.id.tvContent);
    }
    
    // 初始化数据
    private void initData()
    {
        Intent intent = getIntent();
        // Defaults to false, so an Intent without the flag takes the server path and must carry an
        // id extra.
        boolean isFirst = intent.getBooleanExtra("isFirst", false); // 判断“这条消息是不是第一条”
        
        // 说明是第一条，通知内容已随Intent传入
        if (isFirst)
        {
            SystemNotification notification = (SystemNotification)intent.getSerializableExtra("notification");
            updataUI(notification);
        }
        // 向服务器请求通知详情
        else
        {
            String id = getIntent().getStringExtra("id");
            HttpRequest request = HttpManager.getSystemNotificationDetail(id);
            startRequest(request);
        }
    }
    
    @Override
    public void httpResponse(Response response)
    {
        try
        {
            if (response.match("/user/noticeinfo"))
            {
                // A null or empty body is ignored and the views stay as they were; a body that
                // fastjson cannot map throws, and the catch closes the screen.
                if (response.getResultStr() != null && response.getResultStr().length() > 0)
                {
                    SystemNotification notification =
                        JSON.parseObject(response.getResultStr(), SystemNotification.class);
                    updataUI(notification);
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
    
    // 根据传入的通知或者服务器返回的数据更新UI
    private void updataUI(SystemNotification notification)
    {
        setTitle(notification.getSubject());
        // start_time holds seconds as a string and is multiplied by 1000 to get milliseconds, e.g.
        // "60" becomes 60000; a non-numeric value throws NumberFormatException.
        String date = DateUtil.formatUnixTime(Long.valueOf(notification.getStart_time()) * 1000);
        tvDate.setText(date);
        tvSubject.setText(notification.getSubject());
        tvContent.setText(notification.getContent());
        // The three fields are made visible here, only after their text has been filled in.
        tvDate.setVisibility(View.VISIBLE);
        tvSubject.setVisibility(View.VISIBLE);
        tvContent.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void requestDidFailed(HttpRequest httpRequest, String message)
    {
        super.requestDidFailed(httpRequest, message);
        // Runs after the base class has handled the failure; requestDidError below takes the same
        // step.
        hiddenLoadingErrors(false);
    }
    
    @Override
    public void requestDidError(HTTPError error, Response response)
    {
        super.requestDidError(error, response);
        hiddenLoadingErrors(false);
    }
    
}
