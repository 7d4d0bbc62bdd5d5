/*
 * Lists the translator's earnings records one server page at a time. The first page is requested
 * during setup. When the list comes to rest with its last row visible and no request is
 * outstanding, the next page is requested. Each non-empty reply appends its records to mList and
 * advances page. A failed request hides the content and resets the loading flag so that scrolling
 * can retry.
 */
package com.gartevik.ve.module.translatorside.receiveuser.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gartevik.common.http.HttpRequest;
import com.gartevik.ve.R;
import com.gartevik.ve.common.base.HttpActivity;
import com.gartevik.ve.common.http.HTTPError;
import com.gartevik.ve.common.http.HttpManager;
import com.gartevik.ve.common.http.Response;
import com.gartevik.ve.common.util.NetworkUtil;
import com.gartevik.ve.module.translatorside.receiveuser.adapter.CommissionDetailAdapter;
import com.gartevik.ve.module.translatorside.receiveuser.po.CommissionDetail;

import java.util.ArrayList;
import java.util.List;

public class TranslatorCommissionDetailActivity extends HttpActivity implements AbsListView.OnScrollListener
{
    private ListView mListView;
    private LinearLayout rootView;
    private TextView tvEmpty;
    
    private CommissionDetailAdapter adapter;
    /**
     * Grows by whole pages in the order they arrive; it is the list the adapter is built with and
     * refreshed with.
     */
    private List<CommissionDetail> mList = new ArrayList<CommissionDetail>();
    /** 页数，默认从第一页开始 */
    private int page = 1;
    /** 最底部的可见的Item的下标 */
    private int lastVisibleIndex;
    /** 是否有请求正在进行 */
    private boolean isLoading;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.translatorside_activity_commission_detail);
        setNavConBgColor(getResources().getColor(R.color.common_navi_bg));
        
        initView();
        initListener();
    }
    
    private void initListener()
    {
        mListView.setOnScrollListener(this);
    }
    
    private void initView()
    {
        setTitle(getString(R.string.translatorside_my_earnings_particular));
        rootView = (LinearLayout)findViewById(R.id.llt_rootView);
        tvEmpty = (TextView)findViewById(R.id.tv_empty);
        mListView = (ListView)findViewById(R.id.lv_commission_detail);
        mListView.setEmptyView(tvEmpty);
        adapter = new CommissionDetailAdapter(this, mList);
        mListView.setAdapter(adapter);
        
        // The first page is requested here, before initListener attaches the scroll listener.
        initData();
    }
    
    /** 初始化数据 */
    private void initData()
    {
        requsetCommHistory();
    }
    
    private void requsetCommHistory()
    {
        /** 显示装载的界面 */
        showProgressBar();
        // page only advances after a non-empty reply, so a failed or empty request asks for the
        // same page next time.
        // Offline nothing is sent and no reply clears the flag, so a later scroll may ask again.
        isLoading = NetworkUtil.isNetworkConnected(this);
        // page is the next page to fetch, starting at 1.
        HttpRequest commHistoryRequest = HttpManager.getTranslatorCommissionHistory(page);
        startRequest(commHistoryRequest);
    }
    
    @Override
    public void httpResponse(Response response)
    {
        isLoading = false;
        try
        {
            // The content is shown again for any reply, undoing a hide from an earlier failure.
            rootView.setVisibility(View.VISIBLE);
            if (response.match("/user/partnerservlist"))
            {
                JSONObject result = JSON.parseObject(response.getResultStr());
                
                if (result.containsKey("list"))
                {
                    String cl = result.getString("list");
                    if (cl.length() > 0)
                    {
                        List<CommissionDetail> list = JSON.parseArray(cl, CommissionDetail.class);
                        // An empty page is treated as the end of the data: page stays the same, so
                        // a later scroll to the bottom asks for that page again.
                        if (list.isEmpty() || list.size() <= 0)
                        {
                            return;
                        }
                        
                        mList.addAll(list);
                        page++;
                        // 更新UI
                        adapter.updataCommission(mList);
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
    public void requestDidFailed(HttpRequest httpRequest, String message)
    {
        super.requestDidFailed(httpRequest, message);
        isLoading = false;
        // With isLoading cleared above, the next scroll to the bottom retries the same page.
        rootView.setVisibility(View.GONE);
        hiddenLoadingErrors(false);
    }
    
    @Override
    public void requestDidError(HTTPError error, Response response)
    {
        super.requestDidError(error, response);
        isLoading = false;
        rootView.setVisibility(View.GONE);
        hiddenLoadingErrors(false);
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // One past the last visible position. For example, with rows 5 to 14 on screen, first is 5
        // and count is 10, giving 15; that equals the adapter count when row 14 is the last row.
        lastVisibleIndex = firstVisibleItem + visibleItemCount;
    }
    
    // ListView滑动状态改变时的回调函数
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        // 如果滑动到最后一条，自动刷新，请求更多的数据
        if (scrollState == SCROLL_STATE_IDLE && lastVisibleIndex == adapter.getCount() && !isLoading)
        {
            // Reached only after scrolling stops with the last row in view; isLoading keeps
            // repeated idle events from sending duplicate requests.
            requsetCommHistory();
        }
    }
    
}
