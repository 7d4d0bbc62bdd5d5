/*
 * Search bar header that slides in and out above a ListView by changing its own top padding, from
 * 0 when fully shown to minus its height when hidden. After setListviewCallback, the list's touch
 * events drive a drag state machine in processTouchEvent. The list's scroll events show or hide
 * the bar when scrolling stops at either end. show and hide animate the padding with a Scroller,
 * which computeScroll applies frame by frame, and trimmed search text goes to an optional
 * TextChangedListener.
 */
package com.gartevik.ve.common.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Scroller;

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;

public class SearchBarHeaderView extends LinearLayout implements AbsListView.OnScrollListener, View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Drag damping: the padding moves 1 px for every 5 px the finger travels.
     */
    private static final int RATIO = 5;
    /**
     * STATE_PULL and STATE_PUSH are the in-between drag states, used when opening from hidden and
     * when closing from shown.
     */
    private static final int STATE_SHOW = 0;
    private static final int STATE_HIDE = 1;
    private static final int STATE_PULL = 2;
    private static final int STATE_PUSH = 3;

    private LinearLayout llSearchBar;
    private LinearLayout llKeyword;
    private EditText etLangKeyword;
    private Scroller scroller;
    private ListView mListview;
    /**
     * Set by the first onScroll callback; while false, drags never start.
     */
    private boolean canScroll;
    private boolean needToMeasure = true;
    /**
     * Full bar height in pixels, read once when the window first gains focus. It is 0 before that,
     * so drags and hide() have no range until then.
     */
    private int headContentHeight;
    private int state;
    private int startY;
    /**
     * Tells whether startY belongs to the gesture in progress; startY is the finger Y where the
     * current drag began.
     */
    private boolean isRecored;
    private boolean isBack;
    private TextChangedListener textChangedListener;

    private int firstItemIndex;
    private boolean scrollFlag = false;
    private int lastVisibleItemPosition = 0;
    private boolean isFirstScroll = true;
    /**
     * Used only by onFling: a fling must cover more than 20 px vertically, and any non-zero speed
     * passes the velocity check.
     */
    private int verticalMinDistance = 20;
    private int minVelocity = 0;

    public SearchBarHeaderView(Context context) {
        this(context, null);
    }

    /**
     * Must be called for the bar to react to the list at all; it sets this view as the list's
     * scroll and touch listener, replacing any listeners already there.
     */
    public void setListviewCallback(ListView listview) {
        this.mListview = listview;
        mListview.setOnScrollListener(this);
        mListview.setOnTouchListener(this);
    }

    public SearchBarHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBarHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public int getHeadContentHeight() {
        return headContentHeight;
    }

    public boolean isCanScroll() {
        return canScroll;
    }

    public EditText getEtLangKeyword() {
        return etLangKeyword;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public TextChangedListener getTextChangedListener() {
        return textChangedListener;
    }

    public void setTextChangedListener(TextChangedListener textChangedListener) {
        this.textChangedListener = textChangedListener;
    }

    public void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.common_view_search_bar, this);
        llSearchBar = (LinearLayout) findViewById(R.id.llSearchBar);
        llKeyword = (LinearLayout) findViewById(R.id.llKeyword);
        etLangKeyword = (EditText) findViewById(R.id.etLangKeyword);
        etLangKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text is trimmed before delivery, so "  ab " reaches the listener as "ab"; when
                // no listener is set, edits are ignored.
                String keyword = etLangKeyword.getText().toString().trim();
                if (textChangedListener != null) {
                    textChangedListener.onChange(keyword);
                }
            }
        });

        scroller = new Scroller(getContext());
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // needToMeasure makes sure the height is taken only at the first focus gain, so later
        // focus changes do not overwrite it.
        if (hasWindowFocus && needToMeasure) {
            headContentHeight = this.getHeight();
            needToMeasure = false;
        }
    }

    public void processTouchEvent(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // A new touch on the list closes the soft keyboard before any drag is tracked.
                InputMethodManager imm = (InputMethodManager) etLangKeyword.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(etLangKeyword.getWindowToken(), 0);
                if (!isRecored) {
                    isRecored = true;
                    startY = (int) event.getY();
                }
                break;
            }
            case MotionEvent.ACTION_UP: {

                int upTempY = (int) event.getY();
                // A release mid-drag settles the bar by comparing the damped distance against half
                // the height. With a 100 px bar, a pull of 250 px or more (50 damped) animates it
                // open, and any shorter downward pull animates it closed.
                if (state == STATE_PULL) {
                    if ((upTempY - startY) / RATIO >= getHeadContentHeight() / 2 && upTempY - startY > 0) {
                        show();
                    } else if ((upTempY - startY) / RATIO < getHeadContentHeight() / 2 && upTempY - startY > 0) {
                        hide();
                    }
                }
                // The push case mirrors this: pushing up at least 250 px finishes hiding, and
                // anything less springs the bar back open.
                if (state == STATE_PUSH) {
                    if ((startY - upTempY) / RATIO >= getHeadContentHeight() / 2 && startY - upTempY > 0) {
                        hide();
                    } else if ((startY - upTempY) / RATIO < getHeadContentHeight() / 2 && startY - upTempY > 0) {
                        show();
                    }
                }
                isRecored = false;
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int tempY = (int) event.getY();
                if (!isRecored) {
                    isRecored = true;
                    startY = tempY;
                }
                if (!canScroll) {
                    isRecored = false;
                }
                if (isRecored) {
                    // A drag becomes a pull only after the finger moves down more than 50 px from
                    // startY; moving up first abandons it. The checks run in order, so the same
                    // event then goes on into the pull branch.
                    if (state == STATE_HIDE) {
                        if (tempY - startY > 50) {
                            state = STATE_PULL;
                        } else if (tempY - startY < 0) {
                            isRecored = false;
                        }
                    }

                    if (state == STATE_SHOW) {
                        if (tempY - startY < -50) {
                            state = STATE_PUSH;
                        } else if (tempY - startY > 0) {
                            isRecored = false;
                        }
                    }

                    if (state == STATE_PULL) {
                        if ((tempY - startY) / RATIO >= getHeadContentHeight() && tempY - startY > 0) {
                            setTopPadding(0);
                            state = STATE_SHOW;
                            isRecored = false;
                        } else if (tempY - startY > 0) {
                            // Padding follows the finger: for a 100 px bar, a 200 px pull gives
                            // -100 + 200/5 = -60. At a 500 px pull the bar reaches 0 and counts as
                            // shown.
                            setTopPadding((getHeadContentHeight() * -1 + (tempY - startY) / RATIO));
                        } else if (tempY - startY <= 0) {
                            setTopPadding(getHeadContentHeight() * -1);
                            state = STATE_HIDE;
                            isRecored = false;
                        }
                    }

                    if (state == STATE_PUSH) {
                        if ((startY - tempY) / RATIO >= getHeadContentHeight() && startY - tempY > 0) {
                            setTopPadding(getHeadContentHeight() * -1);
                            state = STATE_HIDE;
                            isRecored = false;

                        } else if (startY - tempY > 0) {
                            // Damped push: moving 200 px up gives padding -40, and at five times
                            // the height the bar snaps to hidden.
                            setTopPadding(-(startY - tempY) / RATIO);
                        } else if (startY - tempY <= 0) {
                            setTopPadding(0);
                            state = STATE_SHOW;
                            isRecored = false;
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                this.scrollFlag = false;
                // When scrolling stops, reaching the last row hides the bar and resting at the top
                // shows it. If both hold, as in a short list, show() runs last and its animation
                // replaces the one hide() started.
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    hide();
                }
                if (view.getFirstVisiblePosition() == 0) {
                    show();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                this.scrollFlag = true;
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                this.scrollFlag = false;
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // canScroll is decided once, on the first callback that reports items. If the first
        // visible row is 0 or 1 and at most one row is off screen, dragging is disabled: 10 items
        // with 9 visible from row 0 gives false, while 30 items with 9 visible gives true.
        if (isFirstScroll && totalItemCount > 0) {
            this.firstItemIndex = firstVisibleItem;
            if ((firstVisibleItem == 0 || firstVisibleItem == 1) && (visibleItemCount == totalItemCount || totalItemCount - visibleItemCount == 1)) {
                this.setCanScroll(false);
            } else {
                this.setCanScroll(true);
            }
            isFirstScroll = false;
        }
        Log.i("onScroll", firstVisibleItem + " " + visibleItemCount + " " + totalItemCount + " " + isCanScroll());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.processTouchEvent(v, event);
        // Returning false leaves the event to the ListView, so the list still scrolls while the
        // bar tracks the drag.
        return false;
    }

    public void setTopPadding(int top) {
        setPadding(0, top, 0, 0);
        invalidate();
    }

    public void show() {
        if (state != STATE_SHOW) {
            state = STATE_SHOW;
            // The Scroller's Y value is used as the top padding, animating from the current
            // padding to 0 over 1000 ms. Calling show() while already shown does nothing.
            scroller.startScroll(0, getPaddingTop(), 0, (0 - getPaddingTop()), 1000);
            invalidate();
        }
    }

    public void hide() {
        if (state != STATE_HIDE) {
            state = STATE_HIDE;
            // Animates the padding to minus the bar height, for example from -40 to -100 for a 100
            // px bar.
            scroller.startScroll(0, getPaddingTop(), 0, (getHeadContentHeight() * -1 - getPaddingTop()), 1000);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // While the Scroller runs, each frame takes its current value as the top padding and
        // invalidate() requests another frame, which keeps computeScroll coming until the
        // animation ends.
        if (this.scroller.computeScrollOffset()) {
            setPadding(0, scroller.getCurrY(), 0, 0);
            invalidate();
        }
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
        // A fling whose finger ends more than 20 px higher than where it started hides the bar,
        // and one ending more than 20 px lower shows it. The other gesture callbacks report the
        // event as not handled.
        if (startEvent.getY() - endEvent.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {
            Log.i("GestureLog", "向下手势");
            hide();
        } else if (endEvent.getY() - startEvent.getY() > verticalMinDistance && Math.abs(velocityY) > minVelocity) {
            Log.i("GestureLog", "向上手势");
            show();
        }
        return false;
    }

    public interface TextChangedListener {
        void onChange(String keyword);
    }
}
