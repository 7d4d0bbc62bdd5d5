/*
 * Backs a GridView of chat photo thumbnails from a list of ChatMessage entries, loading each file
 * through UniversalImageLoadTool. It switches between a browse mode and a delete mode. In browse
 * mode, tapping a photo reports its file path to the listener. In delete mode, taps toggle the
 * photo's membership in a selection list. getView sets up each cell for the current mode, while
 * setDeleteMode, checkAll and uncheckAll change the cells already on screen directly instead of
 * rebinding them. select and refreshView keep the selection list, the select-all flag and the
 * visible cell's selected state in step, reporting changes through onPhotoSelected.
 */
package com.gartevik.ve.module.chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.gartevik.ve.R;
import com.gartevik.ve.common.localphoto.imageaware.RotateImageViewAware;
import com.gartevik.ve.common.localphoto.util.UniversalImageLoadTool;
import com.gartevik.ve.module.chat.po.ChatMessage;
import com.gartevik.ve.module.chat.view.ChatPhotoView;

import java.util.ArrayList;
import java.util.List;

public class ChatPhotoAdapter extends BaseAdapter{
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Items backing the grid; getCount, getItem and every position-based lookup index into this
	 * list.
	 */
	private List<ChatMessage> tempPhotoArray = new ArrayList<ChatMessage>();
	private boolean isDeleteMode;
	/**
	 * Items picked in delete mode, matched with contains and remove, so ChatMessage equality
	 * decides membership.
	 */
	private List<ChatMessage> deleteArray = new ArrayList<ChatMessage>();
	/**
	 * Set by checkAll, cleared by uncheckAll and setDeleteMode, and otherwise recomputed by select
	 * from the two list sizes.
	 */
	private boolean isSelectAll;
	private GridView gridView;
	private TempPhotoAdapterListener tempPhotoAdapterListener;
	
	public ChatPhotoAdapter(Context context, GridView photoGridView, List<ChatMessage> tempPhotoArray, boolean isDeleteMode){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.gridView = photoGridView;
		this.tempPhotoArray = tempPhotoArray;
		this.isDeleteMode = isDeleteMode;
	}
	
	
	public boolean isDeleteMode() {
		return isDeleteMode;
	}


	public void setDeleteMode(boolean isDeleteMode) {
		
		// Acts only on a real change, so setting the current mode again keeps the existing
		// selection.
		if (this.isDeleteMode!=isDeleteMode) {
			this.isDeleteMode = isDeleteMode;
			deleteArray.clear();
			isSelectAll = false;
			
			// Grid children exist only for on-screen rows: with the first visible position at 10,
			// position 12 maps to child 2, while position 3 maps to child -7, which returns null
			// and is skipped.
			int visiblePos = gridView.getFirstVisiblePosition();
			for (int i = 0; i < gridView.getCount(); i++) {
				View view = gridView.getChildAt(i - visiblePos);
				if (view!=null) {
					final ViewCache holder = (ViewCache)view.getTag();
					holder.tempPhotoView.setSelected(false);
					final ChatMessage tempPhoto = tempPhotoArray.get(i);
					// Copied into a final local so the anonymous listeners below can capture it.
					final int position = i;
					// Rebinds listeners and the select button the same way getView does, because
					// on-screen cells are not re-inflated here.
					if (!this.isDeleteMode) {
						holder.tempPhotoView.getIvSelectBtn().setVisibility(View.GONE);
						holder.tempPhotoView.getIvPhoto().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if (tempPhotoAdapterListener!=null) {
									tempPhotoAdapterListener.onClickPhoto(tempPhoto.getTempPhoto().getFilePath());
								}
							}
						});
					}else {
						holder.tempPhotoView.getIvSelectBtn().setVisibility(View.VISIBLE);
						holder.tempPhotoView.getIvPhoto().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								select(position);
							}
						});
						holder.tempPhotoView.getIvSelectBtn().setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								select(position);
							}
						});
					}
				}
			}
		}
	}

	public boolean isSelectAll() {
		return isSelectAll;
	}
	
	public TempPhotoAdapterListener getTempPhotoAdapterListener() {
		return tempPhotoAdapterListener;
	}

	public void setTempPhotoAdapterListener(
			TempPhotoAdapterListener tempPhotoAdapterListener) {
		this.tempPhotoAdapterListener = tempPhotoAdapterListener;
	}

	public List<ChatMessage> getTempPhotoArray() {
		return tempPhotoArray;
	}


	/**
	 * Replacing the list leaves deleteArray untouched.
	 */
	public void setTempPhotoArray(List<ChatMessage> tempPhotoArray) {
		this.tempPhotoArray = tempPhotoArray;
		notifyDataSetChanged();
	}


	public List<ChatMessage> getDeleteArray() {
		return deleteArray;
	}


	public void setDeleteArray(List<ChatMessage> deleteArray) {
		this.deleteArray = deleteArray;
		notifyDataSetChanged();
	}


	@Override
	public int getCount() {
		return tempPhotoArray.size();
	}

	@Override
	public Object getItem(int position) {
		return tempPhotoArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewCache viewCache = null;
		// Inflates a cell once and stores its ViewCache as the tag; recycled views reuse it
		// through getTag.
		if (convertView == null) {
			viewCache = new ViewCache();
			convertView = inflater.inflate(R.layout.chat_list_item_temp_photo, null);
			ChatPhotoView tempPhotoView = (ChatPhotoView)convertView.findViewById(R.id.tempPhotoView);
			viewCache.tempPhotoView = tempPhotoView;
			convertView.setTag(viewCache);
		}else {
			viewCache = (ViewCache)convertView.getTag();
		}
		
		viewCache.tempPhotoView.getIvPhoto().setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		final ChatMessage tempPhoto = tempPhotoArray.get(position);
		
		UniversalImageLoadTool.disPlay("file://"+tempPhoto.getTempPhoto().getFilePath(), new RotateImageViewAware(viewCache.tempPhotoView.getIvPhoto(), "file://"+tempPhoto.getTempPhoto().getFilePath()), R.drawable.chat_upload_pic);
		
		if (!isDeleteMode) {
			viewCache.tempPhotoView.getIvSelectBtn().setVisibility(View.GONE);
			viewCache.tempPhotoView.getIvPhoto().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (tempPhotoAdapterListener!=null) {
						tempPhotoAdapterListener.onClickPhoto(tempPhoto.getTempPhoto().getFilePath());
					}
				}
			});
		}else {
			viewCache.tempPhotoView.getIvSelectBtn().setVisibility(View.VISIBLE);
			viewCache.tempPhotoView.getIvPhoto().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			viewCache.tempPhotoView.getIvSelectBtn().setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					select(position);
				}
			});
			
			// Restores the selected look on recycled cells from deleteArray rather than from
			// whatever the reused view showed last.
			if (deleteArray.contains(tempPhoto)) {
				viewCache.tempPhotoView.setSelected(true);
			}else {
				viewCache.tempPhotoView.setSelected(false);
			}
		}
		// Runs on every bind, so the listener hears onPhotoSelected whenever a cell is drawn, not
		// only after a tap.
		if (tempPhotoAdapterListener!=null) {
			tempPhotoAdapterListener.onPhotoSelected(position, isSelectAll);
		}
		return convertView;
	}
	
	/**
	 * Toggles one item in or out of the selection; calls outside delete mode do nothing.
	 */
	public void select(int position){
		if (isDeleteMode) {
			ChatMessage tempPhoto = tempPhotoArray.get(position);
			if (deleteArray.contains(tempPhoto)) {
				deleteArray.remove(tempPhoto);
			}else {
				deleteArray.add(tempPhoto);
			}
			
			// With 3 photos, selecting the third makes the sizes 3 and 3, so isSelectAll becomes
			// true; tapping any of them again drops the count to 2 and clears it.
			if (deleteArray.size()==tempPhotoArray.size()) {
				isSelectAll = true;
			}else {
				isSelectAll = false;
			}
			
			if (tempPhotoAdapterListener!=null) {
				tempPhotoAdapterListener.onPhotoSelected(position, isSelectAll);
			}
			
			// Updates only the tapped cell instead of redrawing the whole grid.
			refreshView(position);
		}
	}
	
	/**
	 * The index is expected to be on screen, since the child view is used without a null check.
	 */
	public void refreshView(int index){
		int visiblePos = gridView.getFirstVisiblePosition();
		View view = gridView.getChildAt(index - visiblePos);
		final ViewCache holder = (ViewCache)view.getTag();
		if (deleteArray.contains(tempPhotoArray.get(index))) {
			holder.tempPhotoView.setSelected(true);
		}else {
			holder.tempPhotoView.setSelected(false);
		}
	}
	
	public int getCheckedCount(){
		return deleteArray.size();
	}
	
	public void checkAll(){
		isSelectAll = true;
		deleteArray.clear();
		// Off-screen items are marked only in deleteArray; getView gives them the selected look
		// when they are bound later.
		deleteArray.addAll(tempPhotoArray);
		
		int visiblePos = gridView.getFirstVisiblePosition();
		for (int i = 0; i < gridView.getCount(); i++) {
			View view = gridView.getChildAt(i - visiblePos);
			if (view!=null) {
				final ViewCache holder = (ViewCache)view.getTag();
				holder.tempPhotoView.setSelected(true);
			}
		}
		
		if (tempPhotoAdapterListener!=null) {
			// Position 0 is passed because this change covers the whole list rather than one cell.
			tempPhotoAdapterListener.onPhotoSelected(0, isSelectAll);
		}
	}
	
	public void uncheckAll(){
		isSelectAll = false;
		deleteArray.clear();
		
		int visiblePos = gridView.getFirstVisiblePosition();
		for (int i = 0; i < gridView.getCount(); i++) {
			View view = gridView.getChildAt(i - visiblePos);
			if (view!=null) {
				final ViewCache holder = (ViewCache)view.getTag();
				holder.tempPhotoView.setSelected(false);
			}
		}
		
		if (tempPhotoAdapterListener!=null) {
			tempPhotoAdapterListener.onPhotoSelected(0, isSelectAll);
		}
	}

	/**
	 * Holder stored as each cell's tag so getView and the mode-switching loops can reach the photo
	 * view without searching the layout again.
	 */
	public static final class ViewCache {
		public ChatPhotoView tempPhotoView;
	}
	
	/**
	 * Callbacks to the host: onClickPhoto receives the file path of a tapped photo in browse mode,
	 * and onPhotoSelected receives a position plus the current select-all flag.
	 */
	public static interface TempPhotoAdapterListener{
		public void onClickPhoto(String filePath);
		public void onPhotoSelected(int position, boolean isSelectAll);
		public void onPhotoDelete(ChatMessage tempPhoto);
	}

}
