/*
 * Binds a list of chat messages to ListView rows. The layout is chosen by kind (0 sent, 1
 * received, 2 notification) and the content by type (1 text, 2 audio, 3 photo, 4 notice). Binding
 * also drives transfers: a sent audio or photo in state 0 starts an upload, and a received one in
 * state 7 starts a download. The listener classes then move the message through its numeric
 * states, save it through the DAOs and call notifyDataSetChanged so getView binds the row again.
 * Row views are cached by position in uploadview, which getView, the transfer listeners, audio
 * chaining and deletePhoto all read or rewrite. Audio plays through one static MediaPlayer with
 * static playback fields and a Timer-driven icon animation, and a finished received clip hands on
 * to the next received clip.
 */
package com.gartevik.ve.module.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.gartevik.common.util.FileUtils;
import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.http.CustomDownloader;
import com.gartevik.ve.common.http.HttpConfig;
import com.gartevik.ve.common.http.HttpMultipartPost;
import com.gartevik.ve.common.http.RecordHttpMultipartPost;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.ChatRecordDAO;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.ChatSettingDialog;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.po.ChatPhoto;
import com.gartevik.ve.module.chat.po.ChatRecord;
import com.gartevik.ve.module.chat.po.UploadPicResult;
import com.gartevik.ve.module.chat.po.UploadRecordResult;
import com.gartevik.ve.module.chat.view.ChatUploadPhotoView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageAdapter extends BaseAdapter {

    private Context context;

    /**
     * Held by reference, not copied, so deletePhoto's removals also change the caller's list;
     * setData swaps in another list.
     */
    private List<ChatMessage> data = null; //消息缓存

    private ChatMessageDAO messageDao;
    private ChatRecordDAO chatRecordDAO;

    /**
     * Maps a position written as a decimal string ("0", "1", ...) to the row View for that
     * position, and each view's tag is its ViewHolder. getView fills it, deletePhoto shifts its
     * keys, and playMusic, the completion chain and RecordDownloadListener look rows up in it by
     * position.
     */
    private HashMap<String, View> uploadview = new HashMap<String, View>();

    /**
     * Adapter-wide and updated while rows are bound, so whether a row shows its time depends on
     * which row was bound just before it, not only on the previous message in the list.
     */
    private long lastShowTime; //上一次显示时间

    private ListView mListView ;                          // 用于自动滚动至播放中的动画
    Timer mTimer = null;                                  // 定时动画
    TimerTask mTimerTask = null;                          // 定时动画Task
    /**
     * Last animation frame sent; the timer task advances it before each send, so it carries over
     * from one clip to the next rather than restarting.
     */
    int index =1;                                         // 动画播放顺序 0->1->2->0
    /**
     * Replaced on each playAudioAnimation call, so stopTimer only resets the icon of the most
     * recently animated clip.
     */
    AudioAnimationHandler audioAnimationHandler = null;   // 声音播放动画handle

    /**
     * Static, so the player and the three fields below are shared by every MessageAdapter
     * instance, and one clip plays at a time across all of them. playName stays empty while
     * nothing plays, and play compares it with a clip's path to decide between stopping and
     * starting.
     */
    private static MediaPlayer mMediaPlayer;
    private static String playName = "";        //记录正在播放的地址
    private static volatile boolean isPlaying = false;  //正在播放
    /**
     * Set in onPrepared, or by the completion chain to a clip whose file is not there yet;
     * RecordDownloadListener resumes playback when the download for that position finishes. -1
     * means no chain is pending.
     */
    private static int playPosition = -1;      //记录正在播放的位置，用于连续播放
    private SipManager.ChatSite chatSite; //聊天场景, 决定气泡背景

    /**
     * Sent as the call_order_id form field with every photo and voice upload.
     */
    private String call_order_id;

    /**
     * Built once per adapter and shared by all audio rows; a long press on any clip shows it.
     */
    private ChatSettingDialog chatSettingDialog;

    /**
     * May stay null; every call through it is guarded.
     */
    private ChatAdapterListener listener;
    public ChatAdapterListener getListener() {
        return listener;
    }

    public void setListener(ChatAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * The ListView is used only by playMusic, to scroll to the clip being played. The DAOs are
     * built here with the same context and used by updateSql and updateRecordSql.
     */
    public MessageAdapter(Context context, List<ChatMessage> list, String call_order_id, SipManager.ChatSite chatSite, ListView listView) {
        this.context = context;
        messageDao = new ChatMessageDAO(context);
        chatRecordDAO = new ChatRecordDAO(context);
        this.data = list;
        this.call_order_id = call_order_id;
        this.chatSite = chatSite;
        this.mListView = listView;


        chatSettingDialog = new ChatSettingDialog(MessageAdapter.this.context, R.style.common_dialog);
        chatSettingDialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's click dismisses it and flips the loudspeaker preference. playMusic
                // reads the preference only when choosing the stream type for a new clip, so a
                // clip already playing keeps its stream.
                chatSettingDialog.dismiss();
                //切换扬声器设置
                DefaultPref.getInstance().setChatLoudspeakerSetting(!DefaultPref.getInstance().getChatLoudspeakerSetting());
            }
        });

    }

    @Override
    public int getCount() {
        // A null list shows as an empty list.
        return data != null ? data.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when deletePhoto removes a row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the message kind, so kinds must lie in 0..2 to match getViewTypeCount.
        return data.get(position).getKind();
    }

    @Override
    public int getViewTypeCount() {
        // One type each for the right (sent), left (received) and notification layouts.
        return 3;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ChatMessage message = data.get(position);

        // kind: 0 发送(右), 1 接收(左), 2 通知
        int kind = message.getKind();
        ViewHolder viewHolder;

        // Row views are cached per position in uploadview instead of reusing convertView, so each
        // message keeps its own view and holder. Upload and download listeners hold these views
        // and keep updating them after the list scrolls. deletePhoto must shift the keys whenever
        // a row is removed. A cached view built for another kind, left when the list changed, is
        // built again.
        View view = uploadview.get("" + position);

        if(view == null || ((ViewHolder) view.getTag()).kind != kind) {
            viewHolder = new ViewHolder();

            switch (kind) {
                case 0:
                    // Inflated without a parent, which the InflateParams suppression on getView
                    // covers; the view is not attached here.
                    view = LayoutInflater.from(context).inflate(R.layout.chat_msg_item_right, null);
                    break;

                case 1:
                    view = LayoutInflater.from(context).inflate(R.layout.chat_msg_item_left, null);
                    break;
                case 2:
                    view = LayoutInflater.from(context).inflate(R.layout.chat_msg_item_notification, null);
                    break;
            }

            // Cached before its holder is filled, under the same position key that getView reads
            // above.
            uploadview.put("" + position,view);

            // Only the date, time and text views are looked up in the notification layout, so for
            // kind 2 the other holder fields stay null.
            if(kind != 2) {
                viewHolder.sendDateTextView = (TextView ) view.findViewById(R.id.sendDateTextView);
                viewHolder.sendTimeTextView = (TextView ) view.findViewById(R.id.sendTimeTextView);
                viewHolder.userAvatarImageView = (RDImageView) view.findViewById(R.id.userAvatarImageView);
                viewHolder.textTextView = (TextView ) view.findViewById(R.id.textTextView);
                viewHolder.notifyTextView = (TextView ) view.findViewById(R.id.notifyTextView);
                viewHolder.recorderTextView = (TextView ) view.findViewById(R.id.recorderTextView);
                viewHolder.durationTextView = (TextView ) view.findViewById(R.id.durationTextView);
                viewHolder.ivRead = (ImageView ) view.findViewById(R.id.ivRead);
                viewHolder.chatUploadPhotoView = (ChatUploadPhotoView ) view.findViewById(R.id.chatUploadPhotoView);
                viewHolder.failImageView = (ImageView ) view.findViewById(R.id.failImageView);
                viewHolder.sendingProgressBar = (ProgressBar )view.findViewById(R.id.sendingProgressBar);
            } else {
                viewHolder.sendDateTextView = (TextView ) view.findViewById(R.id.sendDateTextView);
                viewHolder.sendTimeTextView = (TextView ) view.findViewById(R.id.sendTimeTextView);
                viewHolder.textTextView = (TextView ) view.findViewById(R.id.textTextView);
            }

            // Recorded so the check above can tell a cached view of another kind.
            viewHolder.kind = kind;
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        try {
            // Formatting as "yyyy-MM-dd HH:mm" and splitting at its only space gives the date part
            // in str[0] and the HH:mm part in str[1]. Any exception in the time logic is
            // swallowed, so the rest of the row is still bound.
            String dateStr = DateFormat.format("yyyy-MM-dd HH:mm", message.getTime()).toString();

            String str[] = dateStr.split(" ");

            viewHolder.sendDateTextView.setText(str[0]);
            viewHolder.sendTimeTextView.setText(str[1]);

            // The first row always shows its time and becomes the reference for later rows. The
            // date part is hidden in every branch.
            if (position == 0) {
                // 第一条消息显示时间
                viewHolder.sendDateTextView.setVisibility(View.GONE);
                viewHolder.sendTimeTextView.setVisibility(View.VISIBLE);

                lastShowTime = message.getTime();
            } else {
                // 第二条之后的消息, 与上次显示的时间比较
                viewHolder.sendDateTextView.setVisibility(View.GONE);

                // Notification rows always show their time and reset the reference.
                if (message.getKind() == 2) {//系统消息
                    viewHolder.sendTimeTextView.setVisibility(View.VISIBLE);

                    lastShowTime = message.getTime();
                } else {
                    ChatMessage preMessage = data.get(position - 1);

                    if (message.getKind() == 2) {//系统消息
                        viewHolder.sendTimeTextView.setVisibility(View.VISIBLE);

                        lastShowTime = message.getTime();
                    } else if (inSameTime(lastShowTime, message.getTime())) {
                        // The time is hidden when the year, day and hour match lastShowTime and
                        // the minute difference is at most 10. Example: with reference 10:00, a
                        // message at 10:07 gives 7 and is hidden; one at 10:15 gives 15, is shown,
                        // and becomes the new reference.
                        viewHolder.sendTimeTextView.setVisibility(View.GONE);
                    } else {
                        viewHolder.sendTimeTextView.setVisibility(View.VISIBLE);

                        lastShowTime = message.getTime();
                    }
                }
            }
        } catch (Exception e) {
        }

        if(kind == 0) {
            //用户头像
            viewHolder.userAvatarImageView.setImageResource(R.drawable.common_login_def_photo_portraid);
            // The default picture is set first, replacing whatever the cached row showed, and then
            // the message's avatar URL is given to the view.
            viewHolder.userAvatarImageView.setImageURL(message.getFromUserAvatar());
            viewHolder.userAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击自己的头像
                    if(listener != null) {
                        listener.onClickUserIcon();
                    }
                }
            });

            // Bubble backgrounds follow chatSite: CHAT_USER uses chat_view_chatto_bg, and any
            // other site uses chat_view_chatto_tr_bg.
            if(kind != 2) {
                if(chatSite == SipManager.ChatSite.CHAT_USER) {
                    viewHolder.textTextView.setBackgroundResource(R.drawable.chat_view_chatto_bg);
                    viewHolder.notifyTextView.setBackgroundResource(R.drawable.chat_view_chatto_bg);
                    viewHolder.recorderTextView.setBackgroundResource(R.drawable.chat_view_chatto_bg);
                } else {
                        viewHolder.textTextView.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
                        viewHolder.notifyTextView.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
                        viewHolder.recorderTextView.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
                }
            }else {
                if(chatSite == SipManager.ChatSite.CHAT_USER) {
                    viewHolder.textTextView.setBackgroundResource(R.drawable.chat_view_chatto_bg);
                } else {
                    viewHolder.textTextView.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
                }
            }
        } else if(kind == 1) {
            // Received rows get the same avatar handling, but a tap goes to onClickTranslatorIcon.
            // No bubble background is set here, so the layout's own stays.
            viewHolder.userAvatarImageView.setImageResource(R.drawable.common_login_def_photo_portraid);
            viewHolder.userAvatarImageView.setImageURL(message.getFromUserAvatar());
            viewHolder.userAvatarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //点击tr的头像
                    if(listener != null) {
                        listener.onClickTranslatorIcon();
                    }
                }
            });
        } else if(kind == 2){
        }

        // Cleared on every bind, and only the text case below sets it again, so a cached row that
        // now shows another type loses the copy action.
        viewHolder.textTextView.setOnLongClickListener(null);

        // State codes set and read here: 0 new, waiting to upload; 1 sending; 3 send failed; 4
        // uploading; 5 uploaded, waiting to send; 6 upload failed; 7 waiting to download; 8
        // downloading; 9 downloaded; 10 download failed. A type outside 1..4 leaves the row as it
        // was last bound.
        switch (message.getType()) {
            case 1://文字
                viewHolder.textTextView.setVisibility(View.VISIBLE);
                
                viewHolder.notifyTextView.setVisibility(View.GONE);
                viewHolder.durationTextView.setVisibility(View.GONE);
                viewHolder.recorderTextView.setVisibility(View.GONE);
                viewHolder.ivRead.setVisibility(View.GONE);
                viewHolder.chatUploadPhotoView.setVisibility(View.GONE);
                viewHolder.textTextView.setText(message.getContent());

                // A long press copies the raw content to the clipboard under the label "text" and
                // confirms with a toast; returning true stops the event there.
                viewHolder.textTextView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ClipboardManager cManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData cData = ClipData.newPlainText("text", message.getContent());
                        cManager.setPrimaryClip(cData);
                        Toast.makeText(MessageAdapter.this.context, MessageAdapter.this.context.getString(R.string.copied_to_the_clipboard), Toast.LENGTH_SHORT).show();
                        return true;
                    }
                });

                // The fail icon needs both a failure state and getSendSucces() false, and its
                // click retries through FailClickListener. Received text shows neither the icon
                // nor progress.
                if (message.getKind() == 0) { //发送出去的文字
                    // 3: 发送失败, 6: 上传失败
                    if ((message.getState() == 3 || message.getState() == 6) && !message.getSendSucces()) {
                        viewHolder.failImageView.setVisibility(View.VISIBLE);
                        viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    } else {
                        viewHolder.failImageView.setVisibility(View.GONE);
                    }

                    // 1: 发送中
                    if (message.getState() == 1) {
                        viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    }
                } else if (message.getKind() == 1) { //接收文字
                    viewHolder.failImageView.setVisibility(View.GONE);
                    viewHolder.sendingProgressBar.setVisibility(View.GONE);
                }
                break;
            case 2: //音频
                //清空
                viewHolder.recorderTextView.setText("");

                // The text is emptied first so spacing from an earlier bind does not remain. The
                // "new" icon is hidden here and shown again below only for unread received clips.
                viewHolder.recorderTextView.setVisibility(View.VISIBLE);

                viewHolder.notifyTextView.setVisibility(View.GONE);
                viewHolder.textTextView.setVisibility(View.GONE);
                viewHolder.chatUploadPhotoView.setVisibility(View.GONE);
                viewHolder.ivRead.setVisibility(View.GONE); //播放状态

                if (message.getKind() == 0) {//发送出去的音频
                    if ((message.getState() == 3 || message.getState() == 6) && !message.getSendSucces()) {
                        viewHolder.failImageView.setVisibility(View.VISIBLE);
                        viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    } else {
                        viewHolder.failImageView.setVisibility(View.GONE);
                    }

                    if (message.getState() == 1) {
                        viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    }

                    //初始化音频图标和时间
                    if(message.getTempRecord().getFilePath() != null && message.getTempRecord().getFilePath().contains(".mp3")) {
                        // A path containing ".mp3" marks a local file that can be played; without
                        // one the bubble is left empty and the duration hidden.
                        viewHolder.recorderTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
                        // Tag "0" marks a sent clip, and AudioAnimationHandler reads it to draw
                        // frames on the right side. Received clips get "1".
                        viewHolder.recorderTextView.setTag("0");
                        // getSeconds() must hold a whole number after trimming, or
                        // Integer.parseInt throws out of getView.
                        int secondsInt = Integer.parseInt(message.getTempRecord().getSeconds().trim());

                        Log.i("Seconds", "" + secondsInt);

                        StringBuilder sb = new StringBuilder();
                        // The bubble width grows with the clip's length: seconds are clamped to
                        // 5..25 and two spaces are added per second. Examples: 3 s becomes 5 and
                        // gives 10 spaces; 12 s gives 24; 40 s becomes 25 and gives 50. The
                        // duration label still shows the raw value followed by a double quote.
                        if (secondsInt > 25) {
                            secondsInt = 25;
                        }

                        if(secondsInt < 5) {
                            secondsInt = 5;
                        }

                        for (int i = 0; i < secondsInt; i++) {
                            sb.append("  ");
                        }

                        viewHolder.recorderTextView.setText(sb.toString());
                        viewHolder.durationTextView.setText(message.getTempRecord().getSeconds() + "\"");
                        viewHolder.durationTextView.setVisibility(View.VISIBLE);
                    } else {
                        //清空
                        viewHolder.recorderTextView.setText("");
                        viewHolder.durationTextView.setText("");
                        viewHolder.durationTextView.setVisibility(View.GONE);
                    }

                    // Final copy for the click listener; play receives the message, its bubble and
                    // its current position.
                    final TextView teView = viewHolder.recorderTextView;
                    viewHolder.recorderTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            play(message, teView, position);
                        }
                    });

                    // A long press opens the loudspeaker setting dialog; returning true keeps it
                    // from also counting as a click.
                    viewHolder.recorderTextView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            if(chatSettingDialog != null) {
                                chatSettingDialog.show();
                            }
                            return true;
                        }
                    });

                    // 0: 新消息, 待上传
                    if(message.getState() == 0) {
                        // Only state 0 starts an upload: the voice file is posted as field "voice"
                        // with call_order_id to httpHost() + "/user/upmeetvoice" on the thread
                        // pool. The state becomes 4 at once, so binding this row again before the
                        // task reports back does not start a second upload.
                        HashMap<String, String> paramsMap = new HashMap<String, String>();
                        paramsMap.put("call_order_id", call_order_id);
                        // RecordUploadListener reads this row's ViewHolder from the view's tag
                        // when it is built and updates those views directly.
                        RecordHttpMultipartPost mPost = new RecordHttpMultipartPost(context, HttpConfig.httpHost() + "/user/upmeetvoice", "voice", message.getTempRecord().getFilePath(), paramsMap, new RecordUploadListener(message, view));
                        mPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // 4: 上传中
                        message.setState(4);
                    }
                } else if (message.getKind() == 1) {//接受到的音频
                    // 7: 待下载
                    if(message.getState() == 7){
                        // State 7 starts a download of the clip's URL into the record directory
                        // with an ".mp3" suffix. The state is then set to 8 so that another bind
                        // does not start it again.
                        final CustomDownloader down = (CustomDownloader) viewHolder.textTextView.getTag();

                        if (down == null) {
                            CustomDownloader down1 = new CustomDownloader(context, FileUtils.getRecordDir(context), ".mp3", message.getTempRecord().getUrl(), new RecordDownloadListener(message, view));
                            down1.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            // 8: 下载中
                            message.setState(8);
                        }
                    } else {
                        //初始化音频图标和时间
                        if(message.getTempRecord().getFilePath() != null && message.getTempRecord().getFilePath().contains(".mp3")) {
                            // A received clip that is on disk draws its icon on the left and uses
                            // the same 5..25 width clamp. It shows the "new" icon until
                            // getTempRecord().isRead() is true, and playMusic sets that flag.
                            viewHolder.recorderTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing,0,0,0);
                            viewHolder.recorderTextView.setTag("1");
                            int secondsInt = Integer.parseInt(message.getTempRecord().getSeconds().trim());

                            Log.i("Seconds", "" + secondsInt);

                            StringBuilder sb = new StringBuilder();
                            if (secondsInt > 25) {
                                secondsInt = 25;
                            }

                            if(secondsInt < 5) {
                                secondsInt = 5;
                            }
                            for (int i = 0; i < secondsInt; i++) {
                                sb.append("  ");
                            }

                            viewHolder.recorderTextView.setText(sb.toString());
                            viewHolder.durationTextView.setText(message.getTempRecord().getSeconds() + "\"");
                            viewHolder.durationTextView.setVisibility(View.VISIBLE);

                            //播放前显示“新”字图标
                            if(message.getTempRecord().isRead()) {
                                viewHolder.ivRead.setVisibility(View.GONE);
                            } else {
                                viewHolder.ivRead.setVisibility(View.VISIBLE);
                            }
                        } else {
                            //清空
                            viewHolder.recorderTextView.setText("");
                            viewHolder.durationTextView.setText("");
                            viewHolder.durationTextView.setVisibility(View.GONE);
                            viewHolder.ivRead.setVisibility(View.GONE);
                        }

                        final TextView teView = viewHolder.recorderTextView;
                        viewHolder.recorderTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                play(message, teView, position);
                            }
                        });

                        viewHolder.recorderTextView.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View view) {
                                if(chatSettingDialog != null) {
                                    chatSettingDialog.show();
                                }
                                return true;
                            }
                        });
                    }

                    // 3: 失败, 10: 下载失败
                    if(message.getState() == 3 || message.getState() == 10){
                        // Received audio shows the fail icon in state 3 or 10, and shows progress
                        // only while downloading (state 8).
                        viewHolder.failImageView.setVisibility(View.VISIBLE);
                        viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    } else {
                        viewHolder.failImageView.setVisibility(View.GONE);
                    }

                    if(message.getState() == 8){
                        viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    }
                }
                break;

            // Photo rows hide the text, notice and audio views and show ChatUploadPhotoView, which
            // displays the image and receives upload or download progress.
            case 3:{ //图片
                //隐藏
                viewHolder.textTextView.setVisibility(View.GONE);
                viewHolder.notifyTextView.setVisibility(View.GONE);
                viewHolder.durationTextView.setVisibility(View.GONE);
                viewHolder.recorderTextView.setVisibility(View.GONE);

                viewHolder.chatUploadPhotoView.setVisibility(View.VISIBLE);

                if (message.getKind() == 0) {//发送出去的图片
                    if ((message.getState() == 3 || message.getState() == 6) && !message.getSendSucces()) {
                        viewHolder.failImageView.setVisibility(View.VISIBLE);
                        viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    } else {
                        viewHolder.failImageView.setVisibility(View.GONE);
                    }

                    if (message.getState() == 1) {
                        viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    }

                    // A sent photo in state 0 that is not marked deleted starts an upload. A
                    // deleted one only shows its image, with no click and no view listener.
                    if (message.getState() == 0) {
                        if(!message.getTempPhoto().isDelete()) {
                            HttpMultipartPost mPost = (HttpMultipartPost) viewHolder.chatUploadPhotoView.getTag();

                            HashMap<String, String> paramsMap = new HashMap<String, String>();
                            paramsMap.put("call_order_id", call_order_id);

                            // Posted as field "photo" with call_order_id to httpHost() +
                            // "/user/upmeetimg". The task is kept as the photo view's tag so
                            // MyUploadViewListener.onCancel can find and cancel it, and the state
                            // becomes 4 so a later bind does not upload again.
                            mPost = new HttpMultipartPost(context, HttpConfig.httpHost() + "/user/upmeetimg", "photo", message.getTempPhoto().getFilePath(), paramsMap, new PhotoUploadListener(message, viewHolder.chatUploadPhotoView));
                            viewHolder.chatUploadPhotoView.setTag(mPost);
                            viewHolder.chatUploadPhotoView.setUploadPath(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setListern(new MyUploadViewListener(message, viewHolder.chatUploadPhotoView));
                            mPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            message.setState(4);
                            viewHolder.chatUploadPhotoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(listener != null) {
                                        listener.onClickPhoto(message.getTempPhoto().getFilePath());
                                    }
                                }
                            });
                        } else {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(null);
                            viewHolder.chatUploadPhotoView.setListern(null);
                        }
                    } else {
                        // In any other state the image is only shown, and a tap passes the local
                        // file path to onClickPhoto.
                        if(!message.getTempPhoto().isDelete()) {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(listener != null) {
                                        listener.onClickPhoto(message.getTempPhoto().getFilePath());
                                    }
                                }
                            });
                        } else {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(null);
                            viewHolder.chatUploadPhotoView.setListern(null);
                        }
                    }
                } else if (message.getKind() == 1) {//接受到的图片
                    // A received photo in state 7 starts a download into the image directory with
                    // a ".jpg" suffix, but only when the photo view has no task tag. The
                    // downloader is stored as the tag and the state is set to 8, so rebinding does
                    // not start a second download.
                    if(message.getState() == 7){
                        if(!message.getTempPhoto().isDelete()) {
                            CustomDownloader down = (CustomDownloader) viewHolder.chatUploadPhotoView.getTag();

                            if (down == null) {
                                down = new CustomDownloader(context, FileUtils.getImageDir(context), ".jpg", message.getTempPhoto().getUrl(), new PhotoDownloadListener(message, viewHolder.chatUploadPhotoView));
                                viewHolder.chatUploadPhotoView.setDownloadPath(message.getTempPhoto());
                                viewHolder.chatUploadPhotoView.setTag(down);
                                viewHolder.chatUploadPhotoView.setListern(new MyDownloadViewListener(message, viewHolder.chatUploadPhotoView));
                                down.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                message.setState(8);
                            }
                        } else {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(null);
                            viewHolder.chatUploadPhotoView.setListern(null);
                        }
                    } else {
                        if(!message.getTempPhoto().isDelete()) {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if(listener != null) {
                                        listener.onClickPhoto(message.getTempPhoto().getFilePath());
                                    }
                                }
                            });
                        } else {
                            viewHolder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
                            viewHolder.chatUploadPhotoView.setOnClickListener(null);
                            viewHolder.chatUploadPhotoView.setListern(null);
                        }
                    }

                    // The fail icon is shown for state 3 or 10, and progress only while in state
                    // 8.
                    if(message.getState() == 3 || message.getState() == 10){
                        viewHolder.failImageView.setVisibility(View.VISIBLE);
                        viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    } else {
                        viewHolder.failImageView.setVisibility(View.GONE);
                    }

                    if(message.getState() == 8){
                        viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case 4://消息通知
                // In sent or received rows a notice uses notifyTextView with a call icon padded by
                // 5dp and hides every other part. In a notification row the content goes into
                // textTextView.
                if(kind != 2) {
                    viewHolder.notifyTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.call_icon,0,0,0);
                    viewHolder.notifyTextView.setCompoundDrawablePadding(ViewUtil.dip2px(context, 5));
                    viewHolder.notifyTextView.setText(message.getContent());
                    viewHolder.notifyTextView.setVisibility(View.VISIBLE);

                    viewHolder.textTextView.setVisibility(View.GONE);
                    viewHolder.recorderTextView.setVisibility(View.GONE);
                    viewHolder.durationTextView.setVisibility(View.GONE);
                    viewHolder.chatUploadPhotoView.setVisibility(View.GONE);
                    viewHolder.failImageView.setVisibility(View.GONE);
                    viewHolder.sendingProgressBar.setVisibility(View.GONE);
                } else if(kind == 2){
                    viewHolder.textTextView.setText(message.getContent());
                }
                break;

            default:break;
        }

        return view;
    }

    /**
     * Returns the list itself, not a copy.
     */
    public List<ChatMessage> getData() {
        return data;
    }

    /**
     * Cached row views in uploadview stay keyed by position, so the new list's rows reuse them
     * unless the kind at a position differs.
     */
    public void setData(List<ChatMessage> data) {
        this.data = data;

        notifyDataSetChanged();
    }

    /**
     * 是否是同一天
     *
     * @return
     */
    public static boolean inSameDay(long date1, long Date2) {
        // Compares year and day of year in the default Calendar's time zone, so two times of one
        // calendar day match however far apart they are. Example: 00:05 and 23:50 of the same day
        // give true.
        boolean bResult = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date1));
        int year1 = calendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        calendar.setTime(new Date(Date2));
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);

        if (year1 == year2 && day1 == day2) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * 是否是10分钟内
     *
     * @return
     */
    public static boolean inSameTime(long date1, long Date2) {
        // Needs the same year, day of year and hour, and minute2 - minute1 at most 10. Example:
        // 10:02 and 10:12 give 10 and true; 10:55 and 11:02 differ in hour and give false although
        // they are 7 minutes apart.
        boolean bResult = false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(date1));
        int year1 = calendar.get(Calendar.YEAR);
        int day1 = calendar.get(Calendar.DAY_OF_YEAR);
        int hout1 = calendar.get(Calendar.HOUR_OF_DAY);
        int minute1 = calendar.get(Calendar.MINUTE);

        calendar.setTime(new Date(Date2));
        int year2 = calendar.get(Calendar.YEAR);
        int day2 = calendar.get(Calendar.DAY_OF_YEAR);
        int hout2 = calendar.get(Calendar.HOUR_OF_DAY);
        int minute2 = calendar.get(Calendar.MINUTE);

        if (year1 == year2 && day1 == day2 &&  hout1 == hout2 && (minute2 - minute1) <= 10) {
            bResult = true;
        }
        return bResult;
    }

    /**
     * Saves the whole message through the DAO; the listeners call it after the state changes that
     * must be kept.
     */
    public void updateSql(ChatMessage message) {
        messageDao.saveOrUpdate(message);
    }

    /**
     * Saves only the attached ChatRecord, as used when a clip is marked read.
     */
    public void updateRecordSql(ChatMessage message) {
        chatRecordDAO.saveOrUpdate(message.getTempRecord());
    }

    /**
     * 删除Photo
     * @param message
     */
    public void deletePhoto(ChatMessage message) {
        // indexOf relies on ChatMessage.equals; a message not in the list gives -1, and remove(-1)
        // throws.
        int position = data.indexOf(message);
        data.remove(position);
        uploadview.remove("" + position);
        // Keys above the removed row move down by one so each cached view stays with its message.
        // Example: with 5 rows, deleting position 2 drops key "2", then moves "3" to "2" and "4"
        // to "3", leaving keys 0..3 for the 4 remaining rows.
        for(int i = position; i < data.size(); i++) {
            uploadview.put("" + i, uploadview.remove("" + (i+1)));
        }
        notifyDataSetChanged();
    }

    /**
     * Views of one row, kept as the row view's tag. kind records which layout was inflated; for
     * kind 2 only the date, time and text fields are set.
     */
    static class ViewHolder {
        public ProgressBar sendingProgressBar;
        public ImageView failImageView;
        public TextView sendDateTextView;
        public TextView sendTimeTextView;
        public RDImageView userAvatarImageView;
        public TextView textTextView;
        public TextView notifyTextView;
        public TextView recorderTextView;
        public TextView durationTextView;
        public ImageView ivRead;
        public ChatUploadPhotoView chatUploadPhotoView;
        public int kind;
    }

    /**
     * Plays only while no SIP call is active (call id -1) and the file path contains ".mp3". A
     * clip with no path yet is not played. Tapping the clip that is playing stops it.
     */
    public void play(final ChatMessage message, TextView teView, final int position){
        if(VEApplication.getInstance().getSipManager().getCurrentCallId() == -1 && message.getTempRecord().getFilePath() != null && message.getTempRecord().getFilePath().contains(".mp3")) {
            // playName holds the path of the clip playing now, so a second tap on the same clip
            // stops it, and a tap on another clip hands over to playMusic, which replaces the
            // current one.
            if(playName.equals(message.getTempRecord().getFilePath())) { //已经正在播放
                stopPlay();
            } else {
                playMusic(message.getTempRecord().getFilePath(), teView, position); //播放
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlay() {
        //停止动画
        stopTimer();
        // Only when isPlaying() is true is the player released and the static fields cleared;
        // otherwise only the animation is stopped.
        try {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
            {
                mMediaPlayer.stop();
                mMediaPlayer.reset();// 把各项参数恢复到初始状态
                mMediaPlayer.release();
                mMediaPlayer = null;
                playName = "";
                isPlaying = false;
                playPosition = -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Steps run in this order: start the icon animation, ready the shared player for the new path,
     * begin asynchronous preparation, then mark the clip read and scroll to it. playName,
     * isPlaying and playPosition are set only when preparation finishes, so until then the
     * animation task sees isPlaying as false.
     */
    public void playMusic(final String name, final TextView textView, final int position) {
        // 播放动画
        playAudioAnimation(textView);
        try {
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
            }

            // A clip still sounding is stopped before reset so the new one replaces it.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                isPlaying = false;
            }

            mMediaPlayer.reset();// 把各项参数恢复到初始状态
            mMediaPlayer.setDataSource(name);
            // With the loudspeaker setting on, the music stream is used; with it off, the
            // voice-call stream. The stream is chosen before prepareAsync.
            if(DefaultPref.getInstance().getChatLoudspeakerSetting())
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            else
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The player is released and set to null, so the next playMusic builds a new
                    // one.
                    mMediaPlayer.stop();
                    mMediaPlayer.reset();// 把各项参数恢复到初始状态
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                    playName = "";
                    isPlaying = false;

                    //继续播放下一条音频
                    ChatMessage nextMessage = null;
                    TextView textView = null;
                    int nextPosition = -1;

                    // Scans forward from the clip that just finished for the next received audio
                    // (type 2, kind 1) over all rows. The candidate's TextView comes from
                    // uploadview, so the chain stops at a received clip that has no cached view.
                    for(int i = playPosition+1; i< data.size(); i++) {
                        ChatMessage message = data.get(i);
                        View view = uploadview.get("" + i);
                        if (message.getType() == 2 && message.getKind() == 1) {//接受到的音频
                            nextPosition = i;
                            nextMessage = message;
                            ViewHolder viewHolder = view != null ? (ViewHolder) view.getTag() : null;
                            if (viewHolder != null) {
                                textView = viewHolder.recorderTextView;
                            }
                            break;
                        }
                    }

                    if(nextMessage != null && textView != null && nextPosition != -1) {
                        // A candidate that is waiting for or in download (state 7, or no ".mp3"
                        // path yet) is not played now. Its position goes into playPosition so
                        // RecordDownloadListener plays it once the file arrives. Example: the clip
                        // at 3 ends and row 5, the next received clip, is still downloading, so
                        // playPosition becomes 5 and playback resumes when row 5's download
                        // succeeds. With no candidate, playPosition becomes -1.
                        if( !(nextMessage.getState() != 7 && nextMessage.getTempRecord().getFilePath() != null && nextMessage.getTempRecord().getFilePath().contains(".mp3"))) {
                            playPosition = nextPosition;
                        } else {
                            play(nextMessage, textView, nextPosition);
                        }
                    } else {
                        playPosition = -1;
                    }
                }
            });

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Playback and the static fields start only here, once preparation completes.
                    mMediaPlayer.start();
                    playName = name;
                    isPlaying = true;
                    playPosition = position;
                }
            });

            mMediaPlayer.prepareAsync();

            //将读取状态变为已读
            ChatMessage currentMessage = data.get(position);
            // The clip is marked read and saved through the record DAO, and the row's "new" icon
            // is hidden right away without waiting for a rebind.
            currentMessage.getTempRecord().setRead(true);
            updateRecordSql(currentMessage);
            View view = uploadview.get(""+position);
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            if(viewHolder != null) {
                viewHolder.ivRead.setVisibility(View.GONE);
            }

            // 自动滚动至播放的位置,view全部可见的话,不需要滚动
            if (mListView.getLastVisiblePosition() < position) {
                // 得到播放动画的view的高度
                view.measure(0, 0);
                // measure(0, 0) measures with an unspecified size. A row below the last visible
                // one is scrolled in with its top at listHeight - rowHeight, so its bottom meets
                // the list's bottom. Example: a 1200px list and a 150px row give an offset of
                // 1050.
                int height = view.getMeasuredHeight();
                int listviewHeight = mListView.getMeasuredHeight();
                int paddingY = listviewHeight - height;
                // 滚动至指定view位置,并向上偏移出空白区域
                mListView.setSelectionFromTop(position, paddingY);
            }
        } catch (Exception e) {
            // Any failure while setting up playback, such as a bad data source, also stops the
            // animation.
            e.printStackTrace();
            stopTimer();
        }
    }

    /*播放动画*/
        private void playAudioAnimation(TextView textView){
        // The previous animation is stopped first, which resets its icon. The Handler is created
        // on the calling thread, so messages sent from the timer thread are applied on that
        // thread's looper.
        stopTimer();
        final Timer timer = new Timer();
        mTimer = timer;
        audioAnimationHandler = new AudioAnimationHandler(textView);
        mTimerTask = new TimerTask() {
            // Before preparation finishes isPlaying is false, so the task keeps sending the
            // default frame. It cancels itself only after it has seen playback running and then
            // stopped.
            public boolean hasPlayed = false;
            @Override
            public void run() {
                if (isPlaying) {
                    hasPlayed =true;
                    // Cycles 0, 1, 2: starting from 1, the next frames are 2, 0, 1, one every 500
                    // ms.
                    index = (index + 1) % 3;
                    Message msg = new Message();
                    msg.what = index;
                    audioAnimationHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 3;// 默认图标 原图
                    audioAnimationHandler.sendMessage(msg);
                    if (hasPlayed) {//第一次检测到没有播放
                        // Cancelling a Timer from inside its own task is allowed. Only this task's
                        // own timer is cancelled, never the next clip's.
                        cancel();
                        timer.cancel();
                    }
                }
            }
        };
        // The first tick runs at once, then one every 500 ms.
        mTimer.schedule(mTimerTask, 0, 500);
    }

    /**
     * Cancels the timer and its task and sends frame 3 to the last handler, restoring the clip's
     * static icon. With nothing running, only that icon reset is sent, and only if a handler
     * exists.
     */
    private void stopTimer(){
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if(audioAnimationHandler != null) {
            Message msg = new Message();
            msg.what = 3;// 默认图标

            audioAnimationHandler.sendMessage(msg);
        }
    }

    class AudioAnimationHandler extends Handler {
        TextView textView;
        boolean isSend;

        public AudioAnimationHandler(TextView textView){
            this.textView = textView;
            // A tag of "0" (sent clip) selects right-side frames; anything else, including no tag,
            // selects left-side frames.
            isSend = textView.getTag() != null && "0".equals(textView.getTag());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Frames 0, 1 and 2 show the f1, f2 and f3 drawables; 3 and any other value restore
            // the static icon.
            switch (msg.what) {
                case 0:
                    if(isSend) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f1, 0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f1, 0, 0, 0);
                    }
                    break;
                case 1:
                    if(isSend) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f2, 0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f2, 0, 0, 0);
                    }
                    break;
                case 2:
                    if(isSend) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f3, 0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f3, 0, 0, 0);
                    }
                    break;
                default:
                    if(isSend) {
                        textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing,0);
                    } else {
                        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing,0,0,0);
                    }
                    break;
            }
        }
    }

    /**
     * 点击失败按钮监听
     */
    public  class FailClickListener implements View.OnClickListener {
        /**
         * Each retry branch saves the message and refreshes the list. For the resets to states 0
         * and 7, that refresh is what makes getView start the new upload or download.
         */
        public ChatMessage message;

        public FailClickListener(ChatMessage message) {
            this.message = message;
        }
        @Override
        public void onClick(View view) {
            // Text is sent again directly. Audio and photo depend on state: 3 sends again, 6
            // uploads again and 10 downloads again, while any other state does nothing.
            switch (message.getType()) {
                case 1: //重发
                    //直接发送失败重发
                    message.send();
                    updateSql(message);
                    notifyDataSetChanged();
                    break;
                case 2: //重传,或者重下
                    if(message.getState() == 3 && !message.getSendSucces()) { //直接发送失败
                        message.send();
                        updateSql(message);
                        notifyDataSetChanged();

                    } else if(message.getState() == 6 && !message.getSendSucces()) { //http上传失败
                        // Upload failed: back to state 0, so the next bind uploads again.
                        message.setState(0);
                        updateSql(message);
                        notifyDataSetChanged();

                    } else if (message.getState() == 10) { //http下载失败
                        // Download failed: back to state 7, so the next bind downloads again. For
                        // photos the task tag was cleared on failure, which lets getView start the
                        // new download.
                        message.setState(7);
                        updateSql(message);
                        notifyDataSetChanged();
                    }
                    break;
                case 3: //重传,或者重下
                    if(message.getState() == 3 && !message.getSendSucces()) { //直接发送失败
                        message.send();
                        updateSql(message);
                        notifyDataSetChanged();

                    } else if(message.getState() == 6 && !message.getSendSucces()) { //http上传失败
                        message.setState(0);
                        updateSql(message);
                        notifyDataSetChanged();

                    } else if (message.getState() == 10) { //http下载失败
                        message.setState(7);
                        updateSql(message);
                        notifyDataSetChanged();
                    }
                    break;
                default: break;
            }
        }
    }

    /**
     * Receives a photo upload's progress and result and updates the photo view and the message
     * state. It saves and refreshes after every change except progress.
     */
    public class PhotoUploadListener implements HttpMultipartPost.HttpMultipartPostUploadListerner {
        public ChatMessage message;
        public ChatUploadPhotoView chatUploadPhotoView;

        public PhotoUploadListener(ChatMessage message, ChatUploadPhotoView chatUploadPhotoView) {
            this.message = message;
            this.chatUploadPhotoView = chatUploadPhotoView;
        }

        /**
         * Upload start shows progress on the photo view and saves state 4.
         */
        @Override
        public void onUploadStart() {
            chatUploadPhotoView.startProgress();
            message.setState(4);
            Log.i("Sql", "onUploadStart");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(int progress) {
            chatUploadPhotoView.updateProgress(progress);
            // Progress only keeps the state at 4 in memory; nothing is saved per tick.
            message.setState(4);
        }

        @Override
        public void onUploadSuccess(String result) {
            try {
                UploadPicResult picResult = JSON.parseObject(result, UploadPicResult.class);
                // Success needs a parsed result whose error_code is the string "0"; anything else
                // counts as a failed upload (state 6).
                if (picResult != null && picResult.getError_code() != null && "0".equals(picResult.getError_code())) { //成功
                    chatUploadPhotoView.successUpload(result);

                    ChatPhoto tempPhoto = (ChatPhoto)picResult.getResultDo();

                    // The server's photo data is merged into the message's temp photo, and a fresh
                    // ChatPhoto copied from it becomes the JSON content. The state becomes 5 and
                    // the content is set before send() is called.
                    message.getTempPhoto().copyFromTemp(tempPhoto);
                    ChatPhoto photo = new ChatPhoto();
                    photo.copyFromTemp(message.getTempPhoto());

                    String content = JSON.toJSONString(photo);
                    // 5: 已上传, 待发送
                    message.setState(5);
                    message.setContent(content);

                    message.send();

                } else { //失败
                    chatUploadPhotoView.failed();
                    message.setState(6);
                }

                Log.i("Sql", "onUploadSuccess");
                updateSql(message);
                notifyDataSetChanged();
            } catch (Exception e){
                // A response that cannot be parsed is only logged; the message keeps state 4 and
                // nothing is saved.
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadFailed() {
            message.setState(6);
            chatUploadPhotoView.failed();
            Log.i("Sql", "onUploadFailed");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void onUploadCancel() {
            message.setState(6);
            chatUploadPhotoView.failed();
            Log.i("Sql", "onUploadCancel");
            updateSql(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Handles the photo view's own reload, cancel and tap callbacks for an upload.
     */
    public class MyUploadViewListener implements ChatUploadPhotoView.ChatUploadViewListerner{
        public ChatMessage message;
        public ChatUploadPhotoView chatUploadPhotoView;

        public MyUploadViewListener(ChatMessage message, ChatUploadPhotoView chatUploadPhotoView) {
            this.message = message;
            this.chatUploadPhotoView = chatUploadPhotoView;
        }

        /**
         * Rebuilds the same upload as getView, replacing the view's task tag and listener. The
         * message's state is left to the new PhotoUploadListener.
         */
        public void onReload() {
            //重新上传
            HashMap<String, String> paramsMap = new HashMap<String, String>();
            paramsMap.put("call_order_id", call_order_id);
            HttpMultipartPost mPost = new HttpMultipartPost(context, HttpConfig.httpHost() + "/user/upmeetimg", "photo", message.getTempPhoto().getFilePath(), paramsMap,new PhotoUploadListener(message, chatUploadPhotoView));
            chatUploadPhotoView.setTag(mPost);
            chatUploadPhotoView.setUploadPath(message.getTempPhoto());
            chatUploadPhotoView.setListern(new MyUploadViewListener(message, chatUploadPhotoView));
            mPost.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        /**
         * The running task is taken from the view's tag, and the tag is cleared before cancelTask.
         */
        public void onCancel() {
            HttpMultipartPost mPost = (HttpMultipartPost)chatUploadPhotoView.getTag();
            chatUploadPhotoView.setTag(null);

            if(mPost != null) {
                mPost.cancelTask();
            }
        }

        @Override
        public void onClickPhoto() {
            if(listener != null) {
                listener.onClickPhoto(message.getTempPhoto().getFilePath());
            }
        }
    }

    /**
     * Voice upload callbacks that update the row captured at construction directly, then set the
     * state, save and refresh.
     */
    public class RecordUploadListener implements RecordHttpMultipartPost.RecordHttpMultipartPostUploadListerner {
        public ChatMessage message;
        public View view;
        public ViewHolder viewHolder;

        public RecordUploadListener(ChatMessage message, View view) {
            this.message = message;
            this.view = view;
            // The holder is read once here, so later updates go to this view even if the list has
            // moved on.
            this.viewHolder = (ViewHolder) view.getTag();
        }

        @Override
        public void onUploadStart(){
            viewHolder.failImageView.setVisibility(View.GONE);
            viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
            message.setState(4);
            Log.i("Sql", "onUploadStart");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void onProgressUpdate(int progress) {
            message.setState(4);
        }

        @Override
        public void onUploadSuccess(String result) {
            try {
                UploadRecordResult picResult = JSON.parseObject(result, UploadRecordResult.class);
                if (picResult != null && picResult.getError_code() != null && "0".equals(picResult.getError_code())) { //成功
                    viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    viewHolder.failImageView.setVisibility(View.GONE);

                    ChatRecord tempRecord = (ChatRecord)picResult.getResultDo();

                    // Only the uploaded URL is copied into the temp record. A fresh ChatRecord
                    // copied from it becomes the content before send().
                    message.getTempRecord().copyUrl(tempRecord);
                    ChatRecord chatRecord = new ChatRecord();
                    chatRecord.copyFromTemp(message.getTempRecord());
                    String content = JSON.toJSONString(chatRecord);

                    message.setContent(content);
                    message.setState(5);

                    message.send();

                } else {
                    // Failure gives state 6 and a fail icon whose click resets the message to
                    // state 0 through FailClickListener.
                    viewHolder.failImageView.setVisibility(View.VISIBLE);
                    viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
                    viewHolder.sendingProgressBar.setVisibility(View.GONE);
                    message.setState(6);
                }

                Log.i("Sql", "onUploadSuccess");
                updateSql(message);
                notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUploadFailed() {
            viewHolder.failImageView.setVisibility(View.VISIBLE);
            viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
            viewHolder.sendingProgressBar.setVisibility(View.GONE);
            message.setState(6);
            Log.i("Sql", "onUploadFailed");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void onUploadCancel() {
            viewHolder.failImageView.setVisibility(View.VISIBLE);
            viewHolder.failImageView.setOnClickListener(new FailClickListener(message));
            viewHolder.sendingProgressBar.setVisibility(View.GONE);
            message.setState(6);
            Log.i("Sql", "onUploadCancel");
            updateSql(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Photo download callbacks. Progress goes to the photo view, and begin, success and failure
     * save the message and refresh.
     */
    public class PhotoDownloadListener implements CustomDownloader.CustomDownloaderListener {
        public ChatMessage message;
        public ChatUploadPhotoView chatUploadPhotoView;

        public PhotoDownloadListener(ChatMessage message, ChatUploadPhotoView chatUploadPhotoView) {
            this.message = message;
            this.chatUploadPhotoView = chatUploadPhotoView;
        }

        @Override
        public void downloadBegin() {
            chatUploadPhotoView.startProgress();
            message.setState(8);
            Log.i("Sql", "downloadBegin");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void downloadProgress(int progress) {
            chatUploadPhotoView.updateProgress(progress);
            message.setState(8);
        }

        @Override
        public void downloadFinished(File file) {

        }

        @Override
        public void downloadSuccessful(String path) {
            // Only a non-empty path counts as success. The path is stored on the temp photo and on
            // a fresh ChatPhoto whose JSON becomes the content, with state 9. A null or empty path
            // is handled like a failure: state 10 and the task tag cleared.
            if(path != null && path.length() > 0) {
                chatUploadPhotoView.successDown(path);

                //保存信息
                message.getTempPhoto().setFilePath(path);
                ChatPhoto photo = new ChatPhoto();
                photo.copyFromTemp(message.getTempPhoto());
                photo.setFilePath(path);
                String content = JSON.toJSONString(photo);
                // 9: 已下载
                message.setState(9);
                message.setContent(content);
                Log.i("Sql", "downloadSuccessful");
            } else {
                message.setState(10);
                chatUploadPhotoView.setTag(null);
                chatUploadPhotoView.failed();
            }
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void downloadFailed() {
            message.setState(10);
            // The failed task leaves the view's tag, so that a retry from the row's fail icon
            // (back to state 7) starts a new download.
            chatUploadPhotoView.setTag(null);
            chatUploadPhotoView.failed();
            Log.i("Sql", "downloadFailed");
            updateSql(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Reload and cancel callbacks for a photo download, mirroring MyUploadViewListener with a
     * CustomDownloader into the image directory.
     */
    public class MyDownloadViewListener implements ChatUploadPhotoView.ChatUploadViewListerner{
        public ChatMessage message;
        public ChatUploadPhotoView chatUploadPhotoView;

        public MyDownloadViewListener(ChatMessage message, ChatUploadPhotoView chatUploadPhotoView) {
            this.message = message;
            this.chatUploadPhotoView = chatUploadPhotoView;
        }

        public void onReload() {
            //重新下载
            CustomDownloader down = new CustomDownloader(context, FileUtils.getImageDir(context), ".jpg", message.getTempPhoto().getUrl(), new PhotoDownloadListener(message, chatUploadPhotoView));
            chatUploadPhotoView.setTag(down);
            chatUploadPhotoView.setDownloadPath(message.getTempPhoto());
            chatUploadPhotoView.setListern(new MyDownloadViewListener(message, chatUploadPhotoView));
            down.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        public void onCancel() {
            CustomDownloader down = (CustomDownloader) chatUploadPhotoView.getTag();
            chatUploadPhotoView.setTag(null);

            if(down != null) {
                down.cancelTask();
            }
        }

        @Override
        public void onClickPhoto() {
            if(listener != null) {
                listener.onClickPhoto(message.getTempPhoto().getFilePath());
            }
        }
    }

    /**
     * Voice download callbacks; like RecordUploadListener, they update the row captured at
     * construction.
     */
    public class RecordDownloadListener implements CustomDownloader.CustomDownloaderListener {
        public ChatMessage message;
        public View view;
        public ViewHolder viewHolder;

        public RecordDownloadListener(ChatMessage message, View view) {
            this.message = message;
            this.view = view;
            this.viewHolder = (ViewHolder) view.getTag();
        }

        @Override
        public void downloadBegin() {
            viewHolder.sendingProgressBar.setVisibility(View.VISIBLE);
            viewHolder.failImageView.setVisibility(View.GONE);
            message.setState(8);
            Log.i("Sql", "downloadBegin");
            updateSql(message);
            notifyDataSetChanged();
        }

        @Override
        public void downloadProgress(int progress) {
            message.setState(8);
        }

        @Override
        public void downloadFinished(File file) {

        }

        @Override
        public void downloadSuccessful(String path) {
            viewHolder.sendingProgressBar.setVisibility(View.GONE);
            viewHolder.failImageView.setVisibility(View.GONE);

            // The downloaded path goes on the temp record and, through a fresh ChatRecord, into
            // the JSON content with state 9.
            message.getTempRecord().setFilePath(path);
            ChatRecord chatRecord = new ChatRecord();
            chatRecord.copyFromTemp(message.getTempRecord());
            String content = JSON.toJSONString(chatRecord);

            message.setContent(content);
            message.setState(9);

            Log.i("Sql", "downloadSuccessful");
            updateSql(message);
            notifyDataSetChanged();

            //继续播放
            if (playPosition != -1 && data.get(playPosition) != null && data.get(playPosition).equals(message)) {
                // Resumes the chain left by the completion listener: if playPosition points at
                // this message, the clip is played now from that row's bubble. Example: with
                // playPosition 5 and this being row 5's message, play(message, ..., 5) runs.
                ChatMessage playMessage = data.get(playPosition);
                View view = uploadview.get("" + playPosition);
                ViewHolder viewHolder = (ViewHolder) view.getTag();
                if(viewHolder != null) {
                    TextView textView = viewHolder.recorderTextView;
                    play(message, textView, playPosition);
                }
            }
        }

        @Override
        public void downloadFailed() {
            // State 10 lets FailClickListener reset the message to 7 for a new download.
            message.setState(10);
            viewHolder.failImageView.setVisibility(View.VISIBLE);
            viewHolder.sendingProgressBar.setVisibility(View.GONE);
            Log.i("Sql", "downloadFailed");
            updateSql(message);
            notifyDataSetChanged();
        }
    }

    /**
     * Callbacks to the screen hosting the list. The listener may be left unset, since the adapter
     * checks for null before each call.
     */
    public interface ChatAdapterListener {
        public void onClickUserIcon();
        public void onClickTranslatorIcon();
        public void onClickPhoto(String filePath);
    }

}
