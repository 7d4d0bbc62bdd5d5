/*
 * Shows the current user's system notifications. The list is filled first from the local
 * NotificationDAO store. A server request for the notice list then adds newly fetched entries at
 * the front and saves them to the store. Item clicks look positions up in the notifications field,
 * which initData replaces with the stored list and httpResponse extends, each time handing it to
 * the adapter. Tapping an item marks it read in the store, hides its unread dot and opens
 * SystemNotificationDetailActivity with either the whole notification or only its id. Leaving by
 * the back button or the back key returns RESULT_OK to the caller.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.UserManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.NotificationUtil;
import com.gartevik.ve.module.translatorside.receiveuser.adapter.SystemNotificationAdapter;
import com.gartevik.ve.module.translatorside.receiveuser.po.NotificationDAO;
import com.gartevik.ve.module.translatorside.receiveuser.po.SystemNotification;

import java.util.ArrayList;
import java.util.List;

public class SystemNotificationActivity extends HttpActivity implements AdapterView.OnItemClickListener
{
    private ListView mListView;
    private TextView tvEmptyView;
    
    private SystemNotificationAdapter adapter;
    private NotificationDAO notificationDao;
    /**
     * Starts empty so the adapter can be built in initView; initData then replaces it with the
     * list read from the store, and server results are inserted into that list.
     */
    private List<SystemNotification> notifications = new ArrayList<SystemNotification>();
    /**
     * Set when the launching Intent carries an isTranslator extra (only its presence is checked),
     * and forwarded to the detail screen so both screens use the same navigation bar color.
     */
    private boolean isTranslator = false;
    
    public static final int REQUEST_CODE = 0x44;
    
    public static void startActivity(Activity act)
    {
        Intent intent = new Intent(act, SystemNotificationActivity.class);
        act.startActivity(intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.i("Charco", "UserCommissionActivity onCreate");
        setContentView(R.layout.translatorside_activity_system_notification);
        
        initView();
        // initView must run first, because initData hands the stored list to the adapter that
        // initView creates.
        initData();
        
        // 发送关闭侧滑广播
        VEApplication.getInstance().sendCloseSideBroadcast();
    }
    
    private void initView()
    {
        setTitle(getString(R.string.translatorside_system_notification));
        tvEmptyView = (TextView)findViewById(R.id.tv_empty);
        mListView = (ListView)findViewById(R.id.lv_system_notification);
        
        adapter = new SystemNotificationAdapter(this, notifications);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(tvEmptyView);
        mListView.setOnItemClickListener(this);
        
        getBtnBack().setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        Intent intent = new Intent(this, SystemNotificationDetailActivity.class);
        // position indexes the notifications field, which must stay in step with what the adapter
        // shows.
        SystemNotification notification = notifications.get(position);
        
        // When the notification id equals the user's ve_sys_id, the whole object goes into the
        // Intent and the detail screen shows it without a request; otherwise only the id is passed
        // and the detail screen fetches it from the server.
        if (UserManager.getInstance().getUser().getVe_sys_id().equals(notification.getId()))
        {
            intent.putExtra("isFirst", true);
            intent.putExtra("notification", notification);
        }
        else
        {
            intent.putExtra("isFirst", false);
            intent.putExtra("id", notification.getId());
        }
        // 改变消息的“已读未读”
        notification.setIsRead("1");
        // The read flag is written to the store so it survives reloads, and the dot is hidden
        // directly on the tapped row view so the list need not be redrawn.
        notificationDao.update(notification);
        view.findViewById(R.id.ivPoint).setVisibility(View.GONE);
        
        if (isTranslator)
        {
            intent.putExtra("isTranslator", true);
        }
        startActivity(intent);
    }
    
    private void initData()
    {
        // Created before any other step, since onItemClick and httpResponse both write through
        // this DAO.
        notificationDao = new NotificationDAO(getApplicationContext());
        // 1、从数据库中获得此用户所有的系统通知
        notifications = notificationDao.findAllByUser(UserManager.getInstance().getUser());
        adapter.updataNotification(notifications);
        
        HttpRequest request = HttpManager.getSystemNotification();
        // The stored list has already been handed to the adapter while this request runs; its
        // reply is handled in httpResponse.
        startRequest(request);
        
        if (getIntent().hasExtra("isTranslator"))
        {
            isTranslator = true;
            setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        }
        
        // 取消通知栏中的系统通知
        NotificationUtil.getInstance().cancelNotification(NotificationUtil.SYSTEM_NOTIFICATION);
    }
    
    @Override
    public void httpResponse(Response response)
    {
        try
        {
            if (response.match("/user/noticelist"))
            {
                // A missing or malformed body makes this or the next call throw, and the catch
                // below then closes the screen.
                JSONObject result = JSON.parseObject(response.getResultStr());
                
                if (result.containsKey("list"))
                {
                    String cl = result.getString("list");
                    // An empty list string is skipped, so nothing is added to the list or saved.
                    if (cl.length() > 0)
                    {
                        List<SystemNotification> list = JSON.parseArray(cl, SystemNotification.class);
                        // Fetched items go in at index 0, ahead of the stored ones, and are then
                        // saved so the next visit shows them straight from the store.
                        notifications.addAll(0, list);
                        // 将请求到的通知存储到数据库中去
                        notificationDao.save(list);
                        if (!notifications.isEmpty())
                        {
                            // 更新UI
                            adapter.updataNotification(notifications);
                        }
                    }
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
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean isConsumption = false;
        if (KeyEvent.KEYCODE_BACK == keyCode)
        {
            // Gives the same result as the on-screen back button, so the caller sees RESULT_OK
            // however the screen is left; returning true stops the default back handling.
            setResult(Activity.RESULT_OK);
            finish();
            isConsumption = true;
        }
        else
        {
            isConsumption = super.onKeyDown(keyCode, event);
        }
        
        return isConsumption;
    }
    
}
