/*
 * Drop-down menu popup that lists ActionItems with their titles and icons, shown just below an
 * anchor view against the right screen edge. Items are added with addAction and displayed through
 * the inner adapter. A row click dismisses the popup and reports the item and its position to the
 * OnItemOnClickListener. The highlighted row is tracked by selectIndex, which holds an
 * ActionItem's own index rather than its list position. It is updated on clicks only when
 * isSaveState is true, or through switchSelectPosition.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.util.ViewUtil;

import java.util.ArrayList;

/***
 * 弹出框
 */
public class TitlePopup extends PopupWindow {
    protected final int LIST_PADDING = 10;
    private Rect mRect = new Rect();
    private final int[] mLocation = new int[2];
    private int popupGravity = Gravity.NO_GRAVITY;
    private OnItemOnClickListener mItemOnClickListener;
    private Context mContext;
    private boolean mIsDirty;
    private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();
    private ListView mListView;
    // 屏幕宽高
    private int mScreenWidth;
    private int mScreenHeight;
    /**
     * A value of -1 highlights nothing, unless some item was created with index -1.
     */
    private int selectIndex = -1;
    private PopWinSelectListviewAdapter adapter;
    private boolean isSaveState;

    public boolean isSaveState() {
        return isSaveState;
    }

    public void setSaveState(boolean isSaveState) {
        this.isSaveState = isSaveState;
    }

    public TitlePopup(Context context) {
        this(context, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 构造函数
     *
     * @param context
     * @param width
     * @param height
     */
    public TitlePopup(Context context, int width, int height) {
        // The popup is focusable and dismisses on outside touches. The empty BitmapDrawable
        // background set below is what older Android versions need before outside touches and the
        // back key close a popup.
        super(context);
        mContext = context;

        // 设置可以获得焦点
        setFocusable(true);
        // 设置弹窗内可点击
        setTouchable(true);
        // 设置弹窗外可点击
        setOutsideTouchable(true);

        // 获得屏幕宽高
        mScreenWidth = ViewUtil.getScreenWidth(mContext);
        // The screen size read here sets the popup width to 40 % of the screen (432 px on a 1080
        // px screen) and later gives the x position in show().
        mScreenHeight = ViewUtil.getScreenHeight(mContext);
        // 设置弹窗的宽度和高度
        setWidth((int) (mScreenWidth * .4));
        setHeight(height);
        // 设置弹窗的背景
        setBackgroundDrawable(new BitmapDrawable());
        // 设置弹窗的布局界面
        setContentView(LayoutInflater.from(mContext).inflate(
                R.layout.common_view_title_popup, null));
        initUI();
    }

    /**
     * 初始化弹窗列表
     */
    private void initUI() {
        mListView = (ListView) getContentView().findViewById(R.id.title_list);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int index, long id) {
                // The popup is dismissed first. Selection and the callback happen only when a
                // listener is set, and the highlight is stored only if isSaveState is on: clicking
                // row 1 whose item has index 7 sets selectIndex to 7.
                dismiss();
                if (mItemOnClickListener != null) {
                    if (isSaveState) {
                        adapter.setSelectIndex(mActionItems.get(index).getIndex());
                    }
                    mItemOnClickListener.onPopMenuItemClick(mActionItems
                            .get(index), index);
                }
            }
        });
        adapter = new PopWinSelectListviewAdapter();
        mListView.setAdapter(adapter);
    }

    public void show(View view) {
        view.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + view.getWidth(),
                mLocation[1] + view.getHeight());

        // mIsDirty is set by addAction or cleanAction; populateActions only clears it.
        if (mIsDirty) {
            populateActions();
        }
        // x puts the popup's right edge at the screen's right edge using the list's current width.
        // y sits 1 dp below the anchor's bottom, in screen coordinates because the gravity is
        // NO_GRAVITY.
        int width = mListView.getWidth();
        int locationx = mScreenWidth - width;
        int locationy = mRect.bottom + ViewUtil.dip2px(mContext, 1);
        setAnimationStyle(R.style.Animation);
        showAtLocation(view, popupGravity, locationx, locationy);
    }

    public int getSelectPosition() {
        return selectIndex;
    }

    /**
     * Selects an entry by list position from code: it highlights that entry and calls the listener
     * as a click would, without dismissing. A listener must already be set and index must be in
     * range, or this throws.
     */
    public void switchSelectPosition(int index) {
        if (mActionItems.get(index) != null) {
            adapter.setSelectIndex(mActionItems.get(index).getIndex());
            mItemOnClickListener.onPopMenuItemClick(mActionItems
                    .get(index), index);
        }
    }

    public class PopWinSelectListviewAdapter extends BaseAdapter {

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return mActionItems.get(position);
        }

        @Override
        public int getCount() {
            return mActionItems.size();
        }

        public void setSelectIndex(int id) {
            selectIndex = id;
            notifyDataSetChanged();
        }


        @Override
        public View getView(int position, View view, ViewGroup parent) {

            // Recycled rows carry their ViewHolder in the tag, so only new rows are inflated and
            // searched.
            ViewHolder holder = new ViewHolder();
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(
                        R.layout.common_view_item_pop_option, null);
                holder.ll_pop_item = (LinearLayout) view
                        .findViewById(R.id.ll_pop_item);
                holder.tv_item = (TextView) view.findViewById(R.id.tv_pop_item);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            ActionItem item = mActionItems.get(position);
            holder.tv_item.setText(item.mTitle);
            holder.tv_item.setCompoundDrawablePadding(ViewUtil.dip2px(
                    mContext, 5));
            holder.tv_item.setCompoundDrawablesWithIntrinsicBounds(
                    item.mDrawable, null, null, null);
            // The row highlight is driven through the selected state of ll_pop_item, matched on
            // the item's index.
            if (mActionItems.get(position).getIndex() == selectIndex) {
                holder.ll_pop_item.setSelected(true);
            } else {
                holder.ll_pop_item.setSelected(false);
            }
            return view;
        }
    }

    private static class ViewHolder {
        public LinearLayout ll_pop_item;
        public TextView tv_item;
    }

    private void populateActions() {
        mIsDirty = false;
    }

    /**
     * 添加下拉选项
     *
     * @param action
     */
    public void addAction(ActionItem action) {
        if (action != null) {
            mActionItems.add(action);
            mIsDirty = true;
        }
    }

    /**
     * 清空下拉选项
     */
    public void cleanAction() {
        // Clearing also drops the highlight; an already empty list leaves both the flag and the
        // selection untouched.
        if (!mActionItems.isEmpty()) {
            mActionItems.clear();
            selectIndex = -1;
            mIsDirty = true;
        }
    }

    /**
     * 根据位置得到对应 Action，从0开始
     *
     * @param position
     * @return
     */
    public ActionItem getAction(int position) {
        // Positions out of range give null instead of throwing.
        if (position < 0 || position >= mActionItems.size()) {
            return null;
        }
        return mActionItems.get(position);
    }

    /**
     * 设置选项点击监听器
     *
     * @param onItemOnClickListener
     */
    public void setItemOnClickListener(
            OnItemOnClickListener onItemOnClickListener) {
        mItemOnClickListener = onItemOnClickListener;
    }

    /**
     * @ClassName: OnItemOnClickListener
     * @Function: 下拉选项点击监听器
     */
    public static interface OnItemOnClickListener {
        public void onPopMenuItemClick(ActionItem action, int position);
    }
}
