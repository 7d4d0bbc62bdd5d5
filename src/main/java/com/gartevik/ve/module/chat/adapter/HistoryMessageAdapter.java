/*
 * Binds a list of chat messages to ListView rows and plays their recorded clips. getView picks a
 * layout from the message kind (0, 1 or 2), keeps one inflated row per position in uploadview,
 * then fills it by message type: text, recorded clip, photo or icon notice. Playback runs on one
 * static MediaPlayer, with static playName, playPosition and isPlaying shared by every adapter
 * instance. play toggles a clip, playMusic prepares it asynchronously and, on completion, chains
 * to the next received clip, while a Timer drives AudioAnimationHandler to cycle the row's icon
 * frames. Avatar and photo taps leave through ChatAdapterListener.
 */
package com.gartevik.ve.module.chat.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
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

import com.gartevik.common.util.Log;
import com.gartevik.ve.R;
import com.gartevik.ve.SipManager;
import com.gartevik.ve.VEApplication;
import com.gartevik.ve.common.persistence.preference.DefaultPref;
import com.gartevik.ve.common.po.ChatMessageDAO;
import com.gartevik.ve.common.po.ChatRecordDAO;
import com.gartevik.ve.common.util.ViewUtil;
import com.gartevik.ve.common.view.RDImageView;
import com.gartevik.ve.common.view.dialog.ChatSettingDialog;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.view.ChatUploadPhotoView;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HistoryMessageAdapter extends BaseAdapter {

	/**
	 * Rows shown by the adapter, read both by getView and by the playback callbacks; a null list
	 * reports zero rows.
	 */
	private List<ChatMessage> data = null;
	private ChatMessageDAO messageDao;
	private ChatRecordDAO chatRecordDAO;
	private String call_order_id;
	private Context context;
	private SipManager.ChatSite chatSite;
	private ListView mListView;
	/**
	 * One row view per list position, keyed by the position as a string; playMusic and the
	 * completion scan use it to reach a row's ViewHolder by index.
	 */
	private HashMap<String, View> uploadview = new HashMap<String, View>();
	/**
	 * Shared by all adapter instances; completion and stopPlay release it and set it to null, and
	 * playMusic creates a new one when it finds null.
	 */
	private static MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * File path of the clip now playing, empty when none; play compares against it to decide
	 * between stopping and starting.
	 */
	private static String playName = "";
	/**
	 * Row index of the current clip, -1 when none; the completion scan starts at the row after it.
	 */
	private static int playPosition = -1;
	/**
	 * Volatile because the Timer thread reads it while the player callbacks write it.
	 */
	private static volatile boolean isPlaying= false;
	private ChatSettingDialog chatSettingDialog;
	private ChatAdapterListener listener;
	
	/**
	 * Time of the last row whose time label was shown, carried between getView calls, so which
	 * labels hide depends on the order rows are bound in.
	 */
	private long lastShowTime;

	public HistoryMessageAdapter(Context context, List<ChatMessage> data, String call_order_id, SipManager.ChatSite chatSite, ListView mListView) {

		this.context = context;
		messageDao = new ChatMessageDAO(context);
		chatRecordDAO = new ChatRecordDAO(context);
		this.data = data;
		this.call_order_id = call_order_id;
		this.chatSite = chatSite;
		this.mListView = mListView;

		// Each click on the dialog flips the stored loudspeaker preference; playMusic reads it at
		// the next start to choose the audio stream.
		chatSettingDialog = new ChatSettingDialog(this.context, R.style.common_dialog);
		chatSettingDialog.setListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				chatSettingDialog.dismiss();
				DefaultPref.getInstance().setChatLoudspeakerSetting(!DefaultPref.getInstance().getChatLoudspeakerSetting());
			}
		});

	}

	@Override
	public int getCount() {

		return null == data ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {

		return data.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * The kind is returned as the view type, so it must lie in 0..2 to stay below
	 * getViewTypeCount.
	 */
	@Override
	public int getItemViewType(int position) {

		int type = data.get(position).getKind();
		return type;
	}

	@Override
	public int getViewTypeCount() {

		return 3;
	}
	

	public ChatAdapterListener getListener() {
		return listener;
	}

	public void setListener(ChatAdapterListener listener) {
		this.listener = listener;
	}

	/**
	 * Builds or reuses the row for a position, sets its time label, avatar and bubble background,
	 * then shows only the views that fit the message type and attaches click handlers that capture
	 * this message and position.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ChatMessage message = data.get(position);
		final int kind = message.getKind();

		// A cached view is reused while its kind still matches. Otherwise this position is
		// inflated again for the current kind.
		View chatItemView = uploadview.get(position + "");
		if (chatItemView != null && ((ViewHolder) chatItemView.getTag()).kind != kind) {
			chatItemView = null;
		}
		ViewHolder holder;
		// Rows are inflated without a parent and stored in uploadview before the holder is filled.
		if (chatItemView == null) {

			holder = new ViewHolder();
			switch (kind) {
			case 0:
				chatItemView = LayoutInflater.from(context).inflate(
						R.layout.chat_history_msg_item_right, null);
				break;
			case 1:
				chatItemView = LayoutInflater.from(context).inflate(
						R.layout.chat_history_msg_item_left, null);
				break;
			case 2:
				chatItemView = LayoutInflater.from(context).inflate(
						R.layout.chat_history_msg_item_notification, null);
				break;
			default:
				break;
			}
			uploadview.put(position + "", chatItemView);
			// The notification layout only has the date, time and text views, so for kind 2 every
			// other holder field stays null.
			if (kind != 2) {
				holder.sendDateTextView = (TextView) chatItemView
						.findViewById(R.id.sendDateTextView);
				holder.sendTimeTextView = (TextView) chatItemView
						.findViewById(R.id.sendTimeTextView);
				holder.userAvatarImageView = (RDImageView) chatItemView
						.findViewById(R.id.userAvatarImageView);
				holder.textTextView = (TextView) chatItemView
						.findViewById(R.id.textTextView);
				holder.notifyTextView = (TextView) chatItemView
						.findViewById(R.id.notifyTextView);
				holder.recorderTextView = (TextView) chatItemView
						.findViewById(R.id.recorderTextView);
				holder.durationTextView = (TextView) chatItemView
						.findViewById(R.id.durationTextView);
				holder.ivRead = (ImageView) chatItemView
						.findViewById(R.id.ivRead);
				holder.chatUploadPhotoView = (ChatUploadPhotoView) chatItemView
						.findViewById(R.id.chatUploadPhotoView);
				holder.failImageView = (ImageView) chatItemView
						.findViewById(R.id.failImageView);
				holder.sendingProgressBar = (ProgressBar) chatItemView
						.findViewById(R.id.sendingProgressBar);
				// The progress bar starts hidden on every newly inflated row.
				holder.sendingProgressBar.setVisibility(View.GONE);
			} else {
				holder.sendDateTextView = (TextView) chatItemView
						.findViewById(R.id.sendDateTextView);
				holder.sendTimeTextView = (TextView) chatItemView
						.findViewById(R.id.sendTimeTextView);
				holder.textTextView = (TextView) chatItemView
						.findViewById(R.id.textTextView);
			}
			holder.kind = kind;

			chatItemView.setTag(holder);
		} else {

			holder = (ViewHolder) chatItemView.getTag();
		}

		// The formatted time splits at the space into a date part and an "HH:mm" part such as
		// "14:05"; any exception in this block is swallowed and the labels keep whatever they
		// held.
		try {

			String[] temp = DateFormat
					.format("yyyy-MM-dd HH:mm", message.getTime()).toString()
					.split(" ");
			holder.sendDateTextView.setText(temp[0]);
			holder.sendTimeTextView.setText(temp[1]);
			// The date label is hidden on every path. The first row always shows its time and
			// starts a new lastShowTime.
			if (position == 0) {
				holder.sendDateTextView.setVisibility(View.GONE);
				holder.sendTimeTextView.setVisibility(View.VISIBLE);
				lastShowTime = message.getTime();
			} else {
				holder.sendDateTextView.setVisibility(View.GONE);
				// Rows of kind 2 always show their time and reset lastShowTime.
				if (message.getKind() == 2) {

					holder.sendTimeTextView.setVisibility(View.VISIBLE);
					lastShowTime = message.getTime();
				} else {
					ChatMessage s = data.get(position - 1);
					if (message.getKind() == 2) {
						holder.sendTimeTextView.setVisibility(View.VISIBLE);
						lastShowTime = message.getTime();
					} else {
						// Hide the time when it is close to the last shown one
						if (inSameTime(lastShowTime, message.getTime())) {
							holder.sendTimeTextView.setVisibility(View.GONE);
						} else {
							holder.sendTimeTextView.setVisibility(View.VISIBLE);
							lastShowTime = message.getTime();
						}
					}

				}
			}

		} catch (Exception e) {

		}

		// For kind 0 a default portrait shows until the URL loads, and an avatar tap reports
		// onClickUserIcon.
		if (message.getKind() == 0) {
			holder.userAvatarImageView
					.setImageResource(R.drawable.common_login_def_photo_portraid);
			holder.userAvatarImageView.setImageURL(message.getFromUserAvatar());
			holder.userAvatarImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (listener != null) {
						listener.onClickUserIcon();
					}
				}
			});
			
			if (kind != 2) {
				// The CHAT_USER site gets the plain bubble background; any other site gets the tr
				// variant.
				if (chatSite == SipManager.ChatSite.CHAT_USER) {

					holder.textTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_bg);
					holder.notifyTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_bg);
					holder.recorderTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_bg);
				} else {

					holder.textTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
					holder.notifyTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
					holder.recorderTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
				}
			} else {

				if (chatSite == SipManager.ChatSite.CHAT_USER) {

					holder.textTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_bg);
				} else {

					holder.textTextView
							.setBackgroundResource(R.drawable.chat_view_chatto_tr_bg);
				}
			}

		} else if (message.getKind() == 1) {
			// For kind 1 an avatar tap reports onClickTranslatorIcon instead.
			holder.userAvatarImageView
					.setImageResource(R.drawable.common_login_def_photo_portraid);
			holder.userAvatarImageView.setImageURL(message.getFromUserAvatar());
			holder.userAvatarImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					if (listener != null) {
						listener.onClickTranslatorIcon();
					}
				}
			});
		}

		// Type 1 is plain text, 2 a recorded clip, 3 a photo and 4 an icon notice; any other type
		// only sets the text.
		switch (message.getType()) {
		case 1:

			holder.textTextView.setVisibility(View.VISIBLE);
			holder.notifyTextView.setVisibility(View.GONE);
			holder.durationTextView.setVisibility(View.GONE);
			holder.recorderTextView.setVisibility(View.GONE);
			holder.ivRead.setVisibility(View.GONE);
			holder.chatUploadPhotoView.setVisibility(View.GONE);
			holder.textTextView.setText(message.getContent());
			holder.textTextView.setText(message.getContent());

			// Long press copies the text to the system clipboard as plain text and shows a short
			// toast.
			holder.textTextView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					ClipboardManager cManager = (ClipboardManager) context
							.getSystemService(Context.CLIPBOARD_SERVICE);
					ClipData cData = ClipData.newPlainText("text",
							message.getContent());
					cManager.setPrimaryClip(cData);

					Toast.makeText(context,
							context.getString(R.string.copied_to_the_clipboard),
							Toast.LENGTH_SHORT).show();
					return true;
				}
			});

			// The failure icon shows when the state is 3 or 6 and the send flag is false.
			if ((message.getState() == 3 || message.getState() == 6)
					&& !message.getSendSucces()) {

				holder.failImageView.setVisibility(View.VISIBLE);
			} else {

				holder.failImageView.setVisibility(View.GONE);
			}

			break;

		case 2:

			holder.recorderTextView.setText("");
			holder.recorderTextView.setVisibility(View.VISIBLE);
			holder.notifyTextView.setVisibility(View.GONE);
			holder.textTextView.setVisibility(View.GONE);
			holder.chatUploadPhotoView.setVisibility(View.GONE);
			holder.ivRead.setVisibility(View.GONE);
			
			if (message.getKind() == 0) {

				if ((message.getState() == 3 || message.getState() == 6)
						&& !message.getSendSucces()) {

					holder.failImageView.setVisibility(View.VISIBLE);
				} else {

					holder.failImageView.setVisibility(View.GONE);
				}
				// Only a file path containing ".mp3" gets the clip layout and duration; otherwise
				// the bubble is emptied.
				if (message.getTempRecord().getFilePath() != null
						&& message.getTempRecord().getFilePath().contains(".mp3")) {

					holder.recorderTextView
							.setCompoundDrawablesWithIntrinsicBounds(0, 0,
									R.drawable.chatto_voice_playing, 0);
					// Tag "0" makes AudioAnimationHandler use the right-side frames; tag "1"
					// selects the left-side ones.
					holder.recorderTextView.setTag("0");
					// getSeconds must hold an integer string once trimmed, or parseInt throws out
					// of getView.
					int Seconds = Integer.parseInt(message.getTempRecord()
							.getSeconds().trim());
					Log.i("Seconds", "" + Seconds);
					StringBuilder spacebuffer = new StringBuilder();
					
					
					// The bubble is padded with two spaces per second, clamped to 5..25: 3 s gives
					// 5 pairs (10 spaces) and 40 s gives 25 pairs (50 spaces), while the duration
					// label still shows the raw seconds followed by a double quote.
					if(Seconds>25){
						Seconds = 25;
					}
					if(Seconds<5){
						Seconds =5;
					}
					for (int i = 0; i < Seconds; i++) {

						spacebuffer.append("  ");
					}
					holder.recorderTextView.setText(spacebuffer.toString());
					holder.durationTextView.setText(message.getTempRecord()
							.getSeconds() + "\"");
					holder.durationTextView.setVisibility(View.VISIBLE);
				} else {

					holder.recorderTextView.setText("");
					holder.durationTextView.setText("");
					holder.durationTextView.setVisibility(View.GONE);
				}
				// A final copy of the row's view lets the click handler pass it to play together
				// with this position.
				final TextView teView = holder.recorderTextView;
				holder.recorderTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						play(message, teView, position);

					}
				});

				// Long press opens the loudspeaker dialog built in the constructor.
				holder.recorderTextView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						if (chatSettingDialog != null) {

							chatSettingDialog.show();
						}

						return true;
					}
				});

			} else if (message.getKind() == 1) {

				// Received clips show the failure icon for state 3 or 10, whatever the send flag.
				if (message.getState() == 3 || message.getState() == 10) {

					holder.failImageView.setVisibility(View.VISIBLE);
				} else {

					holder.failImageView.setVisibility(View.GONE);
				}

				if (message.getTempRecord().getFilePath() != null
						&& message.getTempRecord().getFilePath().contains(".mp3")) {
					
					// An unread received clip shows ivRead; playMusic marks the record read and
					// hides it.
					boolean read = message.getTempRecord().isRead();

					holder.recorderTextView.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.chatfrom_voice_playing, 0, 0, 0);
					holder.recorderTextView.setTag("1");
					int Seconds = Integer.parseInt(message.getTempRecord()
							.getSeconds().trim());
					Log.i("Seconds", "" + Seconds);
					StringBuilder spacebuffer = new StringBuilder();
					
					if(Seconds>25){
						Seconds = 25;
					}
					if(Seconds<5){
						Seconds =5;
					}
					for (int i = 0; i < Seconds; i++) {

						spacebuffer.append("  ");
					}
					holder.recorderTextView.setText(spacebuffer.toString());
					holder.durationTextView.setText(message.getTempRecord()
							.getSeconds() + "\"");
					holder.durationTextView.setVisibility(View.VISIBLE);
					
					if(read){
						holder.ivRead.setVisibility(View.GONE);
					}else{
						holder.ivRead.setVisibility(View.VISIBLE);
					}
				} else {

					holder.recorderTextView.setText("");
					holder.durationTextView.setText("");
					holder.durationTextView.setVisibility(View.GONE);
					holder.ivRead.setVisibility(View.GONE);
				}
				final TextView teView = holder.recorderTextView;
				holder.recorderTextView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						play(message, teView, position);
					}
				});
				holder.recorderTextView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {

						if (chatSettingDialog != null) {

							chatSettingDialog.show();
						}

						return true;
					}
				});
			}
			break;

		case 3:

			holder.textTextView.setVisibility(View.GONE);
			holder.notifyTextView.setVisibility(View.GONE);
			holder.durationTextView.setVisibility(View.GONE);
			holder.recorderTextView.setVisibility(View.GONE);
			
			holder.chatUploadPhotoView.setVisibility(View.VISIBLE);

			if (message.getKind() == 0) {

				if ((message.getState() == 3 || message.getState() == 6)
						&& !message.getSendSucces()) {

					holder.failImageView.setVisibility(View.VISIBLE);
				} else {

					holder.failImageView.setVisibility(View.GONE);
				}

				holder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
				holder.chatUploadPhotoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (listener != null) {
							
							listener.onClickPhoto(message.getTempPhoto().getFilePath());
						}
					}
				});
				holder.chatUploadPhotoView
						.setListern(null);
			} else {

				if ((message.getState() == 3 || message.getState() == 6)
						&& !message.getSendSucces()) {

					holder.failImageView.setVisibility(View.VISIBLE);
				} else {

					holder.failImageView.setVisibility(View.GONE);
				}

				holder.chatUploadPhotoView.setImagePhoto(message.getTempPhoto());
				holder.chatUploadPhotoView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						if (listener != null) {
							
							listener.onClickPhoto(message.getTempPhoto().getFilePath());
						}
					}
				});
				holder.chatUploadPhotoView
						.setListern(null);
				// This second check runs last, so for received photos states 3 and 10 decide the
				// failure icon.
				if (message.getState() == 3 || message.getState() == 10) {

					holder.failImageView.setVisibility(View.VISIBLE);
				} else {

					holder.failImageView.setVisibility(View.GONE);
				}
			}

			break;

		case 4:
			// Rows of kind 0 and 1 get the call icon with 5 dp padding in the notice view and hide
			// every other content view; a kind 2 row only gets its text.
			if (message.getKind() != 2) {
				holder.notifyTextView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.call_icon, 0, 0, 0);
				holder.notifyTextView.setCompoundDrawablePadding(ViewUtil
						.dip2px(context, 5));
				holder.notifyTextView.setText(message.getContent());
				holder.notifyTextView.setVisibility(View.VISIBLE);

				holder.textTextView.setVisibility(View.GONE);
				holder.recorderTextView.setVisibility(View.GONE);
				holder.durationTextView.setVisibility(View.GONE);
				holder.chatUploadPhotoView.setVisibility(View.GONE);
				holder.failImageView.setVisibility(View.GONE);
				holder.sendingProgressBar.setVisibility(View.GONE);
			}
			if (kind == 2) {

				holder.textTextView.setText(message.getContent());
			}

			break;

		default:

			holder.textTextView.setText(message.getContent());

			break;
		}

		return chatItemView;
	}

	public List<ChatMessage> getData() {
	
		return data;
	}

	/**
	 * Swaps the list and redraws; uploadview is not cleared, so cached rows are reused by position
	 * whenever their kind still matches.
	 */
	public void setData(List<ChatMessage> data) {
	
		this.data = data;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's views; kind lets getView tell whether a cached row fits the message now at
	 * that position.
	 */
	static class ViewHolder {

		public TextView sendDateTextView;
		public TextView sendTimeTextView;
		public RDImageView userAvatarImageView;
		public TextView textTextView;
		public TextView notifyTextView;
		public TextView recorderTextView;
		public TextView durationTextView;
		public ChatUploadPhotoView chatUploadPhotoView;
		public ImageView failImageView;
		public ImageView ivRead;
		public ProgressBar sendingProgressBar;
		public int kind;
	}
	

	/**
	 * Compares year and day of year in the default time zone, so 23:59 and 00:01 on the next day
	 * give false.
	 */
	public static boolean inSameDay(long date1, long Date2) {

		Calendar mDate = Calendar.getInstance();
		mDate.setTime(new Date(date1));
		int year1 = mDate.get(Calendar.YEAR);
		int day1 = mDate.get(Calendar.DAY_OF_YEAR);

		mDate.setTime(new Date(Date2));
		int year2 = mDate.get(Calendar.YEAR);
		int day2 = mDate.get(Calendar.DAY_OF_YEAR);
		if (year1 == year2 && day1 == day2) {

			return true;
		}
		return false;
	}

	/**
	 * True when both times share year, day and hour and minute2 minus minute1 is at most 10; 14:58
	 * and 15:02 differ in hour and give false.
	 */
	public static boolean inSameTime(long date1, long date2) {

		Calendar mDate = Calendar.getInstance();
		mDate.setTime(new Date(date1));
		int year1 = mDate.get(Calendar.YEAR);
		int day1 = mDate.get(Calendar.DAY_OF_YEAR);
		int hour1 = mDate.get(Calendar.HOUR_OF_DAY);
		int minute1 = mDate.get(Calendar.MINUTE);

		mDate.setTime(new Date(date2));
		int year2 = mDate.get(Calendar.YEAR);
		int day2 = mDate.get(Calendar.DAY_OF_YEAR);
		int hour2 = mDate.get(Calendar.HOUR_OF_DAY);
		int minute2 = mDate.get(Calendar.MINUTE);

		if (year1 == year2 && day1 == day2 && hour1 == hour2 && (minute2 - minute1) <= 10) {

			return true;
		}
		return false;
	}

	/**
	 * Writes the message only when the chat site is CHAT_USER.
	 */
	public void updateSql(ChatMessage chatMessage) {

		if (chatSite == SipManager.ChatSite.CHAT_USER) {
			
			messageDao.saveOrUpdate(chatMessage);
		}
		
	}

	/**
	 * Persists the clip record, used to store its read flag.
	 */
	public void updateRecordSql(ChatMessage chatMessage) {
		
		chatRecordDAO.saveOrUpdate(chatMessage.getTempRecord());
	}

	/**
	 * Does nothing while the SIP manager reports an active call id. A tap on the clip already
	 * playing stops it, any other ".mp3" clip starts, and other paths are ignored.
	 */
	public void play(ChatMessage chatMessage, TextView teView, int position) {
		
		// No playback while a call is active
		if(VEApplication.getInstance().getSipManager().getCurrentCallId() != -1)
		{
			 return;
		}
		if(chatMessage.getTempRecord().getFilePath() != null && chatMessage.getTempRecord().getFilePath().contains(".mp3")){
			if (playName.equals(chatMessage.getTempRecord().getFilePath())) {
			
				stopPlay();	
		
			} else {
			
				playMusic(chatMessage.getTempRecord().getFilePath(), teView, position);
			}
		}
	}

	/**
	 * The timer is cancelled first, which also posts the resting icon. The player is released and
	 * the shared state cleared only when it reports isPlaying.
	 */
	public void stopPlay() {
		
		stopTimer();
		try {
			if (mMediaPlayer != null && mMediaPlayer.isPlaying()){
				mMediaPlayer.stop();
				mMediaPlayer.reset();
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
	 * Starts the icon animation, readies the shared player for the file and prepares it
	 * asynchronously. It then marks the row's record read, saves it, hides the unread mark and
	 * scrolls the row into view. Any exception prints and stops the animation.
	 */
	public void playMusic(final String name, final TextView mTextView, final int position) {
		playAudioAnimation(mTextView);
		try {
			if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
			}
		
		if (mMediaPlayer!=null && mMediaPlayer.isPlaying()) {
		    mMediaPlayer.stop();
		    isPlaying = false; 
		}
		// reset returns a used player to the idle state, which setDataSource requires.
		mMediaPlayer.reset();
		mMediaPlayer.setDataSource(name);
		
		// Loudspeaker on plays on the music stream; off plays on the voice-call stream.
		if (DefaultPref.getInstance().getChatLoudspeakerSetting()) {
		                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		                } else {               
		                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
		                }
		               
		               
	        // On completion the player is released and set to null before the scan, so a chained
	        // play builds a new one.
	        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

	         @Override
	         public void onCompletion(MediaPlayer mp) { 
	          
	          mMediaPlayer.stop();
	          mMediaPlayer.reset();
	          mMediaPlayer.release();
	          mMediaPlayer = null;
	          playName = "";
	          isPlaying = false;
	          
	          // Look for the next incoming voice message to play automatically
	          ChatMessage message = null;
	          TextView textView = null;
	          int _position = -1;
	          
	          // The scan starts after the clip that just finished and covers all rows. The chain
	          // stops at a received voice row that has no cached view.
	          for(int i = playPosition + 1;i<data.size();i++){
	        	  
	        	  ChatMessage m = data.get(i);
	        	  View view = uploadview.get(i+"");
	        	  
	        	  if(m.getType()==2&&m.getKind()==1){
	        		  message = m;
	        		  _position = i;
	        		  
	        		  ViewHolder holder = view != null ? (ViewHolder) view.getTag() : null;
	        		  if(holder!=null){
	        			  
	        			  textView = holder.recorderTextView;
	        		  }
	        		  
	        		  break;
	        	  }
	          }
	          
	          if(message!=null&&textView!=null&&_position!=-1){
	              		
	              		// State 7 clips and non-".mp3" paths are not played; playPosition moves to
	              		// that row and the chain ends there.
	              		if(	message.getState()!=7&&
	              			 message.getTempRecord().getFilePath()!=null &&
	              			 message.getTempRecord().getFilePath().contains(".mp3")){
	              					
	              					// play checks the call state again and compares the path with
	              					// playName, which is already empty here.
	              					play(message, textView,_position);
	              				}else {
	              					
	              					playPosition = _position;
	              				}
	              	}else {
	              
	              		playPosition = -1;
	              	}
	        	
	         }
	        });
	        // Playback starts, and the shared state is set, only once preparation finishes. Until
	        // then isPlaying stays false and the animation keeps posting the resting frame.
	        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
	         
	         @Override
	         public void onPrepared(MediaPlayer mp) {
	          mMediaPlayer.start();
	          playName = name;
	          isPlaying = true;
	          
	          playPosition = position;
	         }
	        });
	        mMediaPlayer.prepareAsync();

	        // The record is marked read and saved right away, before preparation has finished.
	        ChatMessage p = data.get(position);
			p.getTempRecord().setRead(true);
			updateRecordSql(p);

			View view = uploadview.get(position+"");
     		ViewHolder holder2 = (ViewHolder)view.getTag();
     		if(holder2!=null){
     			holder2.ivRead.setVisibility(View.GONE);
     		}
     		   		
	        // Scroll the playing item into view
	        if (mListView.getLastVisiblePosition() < position) {
	        	
	         view.measure(View.MeasureSpec.UNSPECIFIED,        
	           View.MeasureSpec.UNSPECIFIED);       
	         mListView.setSelectionFromTop(position, mListView.getMeasuredHeight() - view.getMeasuredHeight());
	         
	        }
	        
	       } catch (Exception e) {
	        e.printStackTrace();
	        stopTimer();
	       }
	  }
	
	/**
	 * Animation frame counter, stepped as (index + 1) % 3, so from 1 the ticks post 2, 0, 1, 2 and
	 * so on.
	 */
	int index = 1;
	Timer mTimer = null;
	TimerTask mTimerTask = null;
	AudioAnimationHandler audioAnimationHandler = null;
	
	/**
	 * Created with the no-argument Handler constructor, so its messages run on the looper of the
	 * thread that built it. Messages 0, 1 and 2 show the three playing frames, and any other value
	 * restores the resting icon.
	 */
	class AudioAnimationHandler extends Handler{
		TextView textView;
		boolean isSend;
		
		public AudioAnimationHandler(TextView textView) {
			
			this.textView = textView;
			// isSend is true only when the view's tag is "0", which getView sets for clips from
			// kind 0 rows.
			isSend = textView.getTag() != null && "0".equals(textView.getTag()) ? true : false;
		}
		
	     @Override
	     public void handleMessage(Message msg) {
	      super.handleMessage(msg);
	      switch (msg.what) {
		      case 0:
		    	  if(isSend){
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f1, 0);
		    	  }else{
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f1, 0, 0, 0);
		    	  }
		    	  break;
		      case 1:
		    	  if(isSend){
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f2, 0);
		    	  }else{
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f2, 0, 0, 0);
		    	  }
		    	  break;
		      case 2:
		    	  if(isSend){
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing_f3, 0);
		    	  }else{
		    		  textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing_f3, 0, 0, 0);
		    	  }
		    	  break;
		      default:
			      if(isSend){
			    	  textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.chatto_voice_playing, 0);
			      }else{
			    	  textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chatfrom_voice_playing, 0, 0, 0);
			      }
		    	  break;
	      }
	     }
	}
	
	/**
	 * Cancels any earlier animation, which restores the old row's icon, then ticks every 500 ms
	 * from now on for the given view.
	 */
	private void playAudioAnimation(TextView textView){
		
		stopTimer();
		final Timer timer = new Timer();
		mTimer = timer;
		audioAnimationHandler = new AudioAnimationHandler(textView);
		mTimerTask = new TimerTask(){
			
			// Set once playback has been seen, so the task cancels itself and its timer only after
			// isPlaying has gone from true to false, not while preparation is still pending.
			public boolean hasPlayed = false;
			
		    @Override
		    public void run() {   
		    	
		    	if(isPlaying){
		    		
		    		hasPlayed = true;
		    		
		    		index = ((index+1)%3); 
		    		Message msg = new Message();
		    		msg.what = index;
		    		audioAnimationHandler.sendMessage(msg);
		    	}else {
		    		
		    		Message msg = new Message();
		    		msg.what = 3;
		    		audioAnimationHandler.sendMessage(msg);
		    		
		    		if(hasPlayed){
		    			
		    			cancel();
		    			timer.cancel();
		    		}
		    	}
		    }
		};
		
		mTimer.schedule(mTimerTask, 0, 500);  
	}
	
	
	/**
	 * After cancelling, message 3 restores the resting icon on the last animated row. The handler
	 * is kept, so every later call posts it again.
	 */
	private void stopTimer(){
		
		if(mTimer!=null){
			mTimer.cancel();
			mTimer = null;
		}
		if(mTimerTask!=null){
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (audioAnimationHandler != null) {
			Message msg = new Message();
    		msg.what = 3;
    		audioAnimationHandler.sendMessage(msg);
		}	
	}
	
	
	/**
	 * Receives avatar taps for each side, and photo taps with the photo's file path.
	 */
	public interface ChatAdapterListener {
		
		public void onClickUserIcon();
		public void onClickTranslatorIcon();
		public void onClickPhoto(String path);
	}
}
