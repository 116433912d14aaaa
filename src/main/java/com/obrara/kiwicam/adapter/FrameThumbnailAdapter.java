/*
 * Feeds a list of frame thumbnails for one FramePack, looked up by packId in FramePackManager,
 * with a leading "none" cell at position 0, so position p shows frame p-1. The selection is kept
 * as a frameId, with -1 meaning the none cell. setPackId reloads the frames and refreshes the
 * list. getView builds a new row on each call and loads the thumbnail from assets, from a file
 * under rootPath/packId, or from a drawable resource.
 */
package com.obrara.kiwicam.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obrara.imageframework.frame.FrameData;
import com.obrara.imageframework.frame.FramePack;
import com.obrara.imageframework.frame.FramePackManager;
import com.obrara.imageframework.util.BitmapLoader;
import com.obrara.kiwicam.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class FrameThumbnailAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private ArrayList<FrameData> frames = new ArrayList<FrameData>();
	private String packId = null;
	/**
	 * -1 marks the none cell as selected; other values are matched against frameId.
	 */
	private long selectedFrameId = -1;
	private String rootPath = "";
	
	private static class FrameViewHolder {
		ImageView icon;
		View coverView;
	}
	
	public FrameThumbnailAdapter(Context context, String rootPath) {
		this.context = context;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.rootPath = rootPath;
		reloadFrames();
	}
	
    public void setPackId(String packId) {
        this.packId = packId;
        reloadFrames();
    }
    
    public String getPackId() {
    	return this.packId;
    }
	
	public void reloadFrames() {
		frames.clear();
		// An unknown pack or one without a frame list leaves only the none cell.
		FramePack pack = FramePackManager.getInstance(context).findPack(packId);
		if(pack != null && pack.frameList != null)
			frames.addAll(pack.frameList);
		notifyDataSetChanged();
	}
	
	public void selectPosition(int position) {
		// getItemId gives -1 for position 0, so selecting position 0 selects none.
		selectedFrameId = getItemId(position);
		notifyDataSetChanged();
	}
	
	/**
	 * Returns the index in frames, not the list position, of the last frame with the selected id,
	 * or -1; add 1 to get the list position.
	 */
	public int indexOfSelected() {
		FrameData selected = null;
		for(FrameData fd: frames) {
			if(fd.frameId == selectedFrameId)
				selected = fd;
		}
		return selected == null ? -1 : frames.indexOf(selected);
	}

	@Override
	public int getCount() {
		// One extra cell for the leading none button.
		return frames != null ? frames.size() + 1 : 1;
	}
	
	public FrameData getFrame(int position) {
		return frames != null ? frames.get(position - 1) : null;
	}

	@Override
	public Object getItem(int position) {
		return getFrame(position);
	}

	@Override
	public long getItemId(int position) {
		// The none cell has id -1; position p otherwise maps to frame p-1, e.g. position 3 gives
		// frame 2's id.
		return position == 0 ? -1 : frames.get(position - 1).frameId;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = null;
		InputStream inputStream = null;
		// convertView is never reused, so each call inflates a new row.
		rowView = this.inflater.inflate(R.layout.obrara_frame_thumbnail_list_item, parent, false);
		FrameViewHolder frameViewHolder = new FrameViewHolder();
		
		frameViewHolder.icon = (ImageView) rowView.findViewById(R.id.ListIcon);
		frameViewHolder.coverView = rowView.findViewById(R.id.cover);
		
		
		rowView.setTag(frameViewHolder);
		
		if(position == 0) {
			// none button
			frameViewHolder.icon.setImageResource(R.drawable.img_text_bubble_none);
			// The holder tag is replaced by the string "none" so the none cell can be told apart
			// by its tag.
			rowView.setTag("none");
			if(selectedFrameId == -1)
				frameViewHolder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_sel);
			else
				frameViewHolder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_nor);
		} else {
			frameViewHolder.coverView.setVisibility(View.VISIBLE);
			FrameData frame = frames.get(position - 1);
			if(frame.frameId == selectedFrameId)
				frameViewHolder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_sel);
			else
				frameViewHolder.coverView.setBackgroundResource(R.drawable.obrara_shape_rect_filter_thumbnail_nor);
			
			frameViewHolder.icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			if (frame.frameNameType.equalsIgnoreCase("Asset")) {
				try {
					inputStream = context.getResources().getAssets().open(frame.frameThumbName);
					Bitmap thumbImage = BitmapFactory.decodeStream(inputStream);
					frameViewHolder.icon.setImageBitmap(thumbImage);
				} catch (IOException ex) {
				} finally {
					try {if (inputStream != null) inputStream.close();} catch (IOException ex) {}
				}
			} else if (frame.frameNameType.equalsIgnoreCase("Download")) {
				if (!TextUtils.isEmpty(rootPath)) {
					try {
						// Downloaded thumbnails live in a folder named after the adapter's current
						// packId.
						inputStream = new FileInputStream(rootPath + File.separator + packId + File.separator + frame.frameThumbName);
						Bitmap thumbImage = BitmapFactory.decodeStream(inputStream);
						frameViewHolder.icon.setImageBitmap(thumbImage);
					} catch (IOException ex) {
					} finally {
						try {if (inputStream != null) inputStream.close();} catch (IOException ex) {}
					}
				}
			} else {
				// Other types use frameName, not frameThumbName, as the drawable resource name.
				int resId = BitmapLoader.getResourceId(context, frame.frameName);
				frameViewHolder.icon.setImageResource(resId);
			}
		}
		
		return rowView;
	}
}
