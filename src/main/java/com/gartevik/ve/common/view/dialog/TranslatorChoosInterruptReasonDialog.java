/*
 * Shows a dialog with no title that lists seven hangup cause strings read from resources, one row
 * per string. In onCreate the list is filled, then a ListView is bound to the inner adapter, which
 * reads the rows from that list. A click listener given to the constructor is attached at that
 * point. setOnItemClickListener only works once the dialog has been created, because the ListView
 * is looked up in onCreate.
 */
package com.gartevik.ve.common.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevik.ve.R;

import java.util.ArrayList;
import java.util.List;

public class TranslatorChoosInterruptReasonDialog extends Dialog  {
    private Context context;
    private List<String> list = new ArrayList<>();
    private ListView mListView;
    private AdapterView.OnItemClickListener onItemClickListener;

    public TranslatorChoosInterruptReasonDialog(Context context, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.send_email_dialog);
        this.context = context;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before initView calls setContentView, because the
        // framework rejects feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
    }

    private void initView() {
        View rootView = View.inflate(getContext(), R.layout.translatorside_dialog_choose_interrupt_reason, null);
        setContentView(rootView);
        // Fills the list before the adapter is created, so getCount already returns seven when the
        // ListView first asks for it.
        initData();
        mListView = (ListView) findViewById(R.id.listView);
        mListView.setVerticalScrollBarEnabled(false);
        MyAdapter adapter = new MyAdapter();
        mListView.setAdapter(adapter);
        if (onItemClickListener != null) {
            mListView.setOnItemClickListener(onItemClickListener);
        }

    }

    private void initData() {
        list.add(context.getString(R.string.translator_hangup_cause_1));
        list.add(context.getString(R.string.translator_hangup_cause_2));
        list.add(context.getString(R.string.translator_hangup_cause_3));
        list.add(context.getString(R.string.translator_hangup_cause_4));
        list.add(context.getString(R.string.translator_hangup_cause_5));
        list.add(context.getString(R.string.translator_hangup_cause_6));
        list.add(context.getString(R.string.translator_hangup_cause_7));
    }


    /**
     * mListView is assigned only in initView, so this must not be called before the dialog has
     * been created; a null listener leaves the current one in place.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        if (onItemClickListener != null) {
            mListView.setOnItemClickListener(onItemClickListener);
        }
    }

    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            // The adapter returns null items and zero ids, so click listeners should work from the
            // position argument, which indexes the list in the order initData added the strings.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is not used.
            View view = View.inflate(context, R.layout.common_view_pop_feedback_list_item, null);
            TextView tv_number = (TextView) view.findViewById(R.id.tv_number);
            tv_number.setText(list.get(position));
            return view;
        }
    }
}
