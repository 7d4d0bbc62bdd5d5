/*
 * Lists past translation chat orders, one row per ChatOrder, showing the date, a duration label
 * with the chat time, the translator's name and the photo. Rows reuse their inflated views through
 * a ViewHolder stored as the view's tag. A tap on a row's detail text passes that row's position
 * to the onDetailClick that was set. updataHistory swaps in a new list and redraws.
 */
package com.gartevik.ve.module.userside.callTranslator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.view.VEImageView;
import com.gartevik.ve.module.chat.po.ChatOrder;

import java.util.List;

public class TranslateHistoryAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    private List<ChatOrder> chatOrders;
    private onDetailClick onDetailClick;

    public TranslateHistoryAdapter(Context context, List<ChatOrder> list) {
        this.context = context;
        this.chatOrders = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null here; an empty list gives 0, otherwise its size.
        return chatOrders.isEmpty() ? 0 : chatOrders.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Keeps the passed list itself as the data source, so getView reads from it on every redraw.
     */
    public void updataHistory(List<ChatOrder> list) {
        this.chatOrders = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View contentView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (contentView == null) {
            viewHolder = new ViewHolder();
            // Inflated with a null parent, so the layout_ attributes on the row layout's root are
            // not applied.
            contentView = inflater.inflate(R.layout.user_list_item_translate_history, null);
            viewHolder.tvDate = contentView.findViewById(R.id.tv_date);
            viewHolder.tvDuration = contentView.findViewById(R.id.tv_duration);
            viewHolder.tvName = contentView.findViewById(R.id.tv_name);
            viewHolder.tvDetail = contentView.findViewById(R.id.tv_charge_detail);
            viewHolder.ivIcon = contentView.findViewById(R.id.iv_icon);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) contentView.getTag();
        }
        ChatOrder chatOrder = chatOrders.get(position);
        viewHolder.tvDate.setText(chatOrder.getChatData());
        // The text is the localized label string followed directly by the order's chat time, with
        // no separator added here.
        viewHolder.tvDuration.setText(context.getString(R.string.history_service_duration) + chatOrder.getChatTime());
        viewHolder.tvName.setText(chatOrder.getTranslatorName());


        viewHolder.ivIcon.setImageURL(chatOrder.getTranslatorPhoto());
        viewHolder.ivIcon.setOnClickListener(null);
        // This must come after setOnClickListener, because setting a listener can make a view
        // clickable again.
        viewHolder.ivIcon.setClickable(false);
        // A new listener is attached on every bind so the captured final position always matches
        // the row this recycled view now shows.
        viewHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps made before setOnDetailClick is called are ignored.
                if (onDetailClick != null) {
                    onDetailClick.clickPosition(position);
                }
            }
        });
        return contentView;
    }

    static class ViewHolder {
        public VEImageView ivIcon;
        public TextView tvDate;
        public TextView tvDuration;
        public TextView tvName;
        public TextView tvDetail;

    }

    public interface onDetailClick {
        void clickPosition(int position);
    }

    public void setOnDetailClick(onDetailClick onDetailClick) {
        this.onDetailClick = onDetailClick;
    }
}
