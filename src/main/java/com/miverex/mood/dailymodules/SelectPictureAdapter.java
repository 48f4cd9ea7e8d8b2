/*
 * Grid adapter for up to three chosen pictures plus a trailing plus cell. Tapping the plus cell
 * starts the picture picker, and tapping a picture opens a preview. Both use
 * startActivityForResult on the hosting activity, so the results arrive there under the configured
 * request codes. Every notifyDataSetChanged also rebuilds urls from the current list.
 */
package com.miverex.mood.dailymodules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.R;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.publish.PreViewImageActivity;
import com.miverex.mood.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectPictureAdapter extends BaseAdapter {
	private List<Picture> list;
	private Activity activity;
	private BitmapUtils bitmapUtils;
	/**
	 * The default request codes are 10001 and 10010; the four-argument constructor replaces them.
	 */
	private int REQUEST_CODE_CHOOSE_PICTURE = 10001;
	private int REQUEST_CODE_UPDATE_PICTORE = 10010;
	ArrayList<String> urls = new ArrayList<>();

	public SelectPictureAdapter(List<Picture> list, Activity activity) {
		super();
		this.list = list;
		this.activity = activity;
	    bitmapUtils = new BitmapUtils(activity);  
		// RGB_565 stores two bytes per pixel instead of four and drops alpha, which halves
		// thumbnail memory.
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	public SelectPictureAdapter(List<Picture> list, Activity activity,
			int choose_picture_requestCode, int update_picture_requestCode) {
		super();
		this.list = list;
		this.activity = activity;
		REQUEST_CODE_CHOOSE_PICTURE = choose_picture_requestCode;
		REQUEST_CODE_UPDATE_PICTORE = update_picture_requestCode;
	    bitmapUtils = new BitmapUtils(activity);  
		bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
	}

	@Override
	public int getCount() {
		// Adds one cell for the plus button unless exactly three pictures are present: 2 pictures
		// give 3 cells with the plus at position 2, while 3 pictures give 3 cells and no plus.
		return list.size() == 3 ? list.size() : list.size() + 1;
	}

	@Override
	public Object getItem(int location) {
		return list.get(location);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}



	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// urls stays empty until the first notify and then holds each non-blank thumbnail path in
		// list order; blank entries are skipped, so its indexes can differ from list's.
		urls.clear();
		for (int i = 0; i < list.size(); ++i) {
			String path = list.get(i).getThumbUrl();
			if (!StringUtils.isBlankOrNull(path)) {
				urls.add(path);
			}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ItemListView listView = null;
		if (convertView == null) {
			listView = new ItemListView();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.picture_gridview_item, null);
			listView.pic = (ImageView) convertView.findViewById(R.id.picture);
			convertView.setTag(listView);
		} else {
			listView = (ItemListView) convertView.getTag();
		}
		if (position == list.size()) {
			// This is reached only when the list holds more than three pictures, because with
			// exactly three the plus position is never requested; the plus cell is then hidden.
			if (list.size() >= 3) {
				listView.pic.setVisibility(View.GONE);
			}
			listView.pic.setImageResource(R.drawable.icon_plus_new);
			listView.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, PickPicActivity.class);
					activity.startActivityForResult(intent,
							REQUEST_CODE_CHOOSE_PICTURE);
				}
			});

		} else {


			bitmapUtils.display(listView.pic, list.get(position).getThumbUrl());
			listView.pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							PreViewImageActivity.class);
					// The preview receives the thumbnail path and the picture's index in list.
					intent.putExtra("url", list.get(position).getThumbUrl());
					intent.putExtra("position", position);
					activity.startActivityForResult(intent,
							REQUEST_CODE_UPDATE_PICTORE);

				}
			});
		}

		return convertView;
	}

	static class ItemListView {
		private ImageView pic;
	}
}
