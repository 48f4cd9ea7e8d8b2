/*
 * Binds MustReadings items into rows whose title sits on a rounded two-colour gradient built from
 * each item's start and end colours. The tick image is shown for selected items and hidden
 * otherwise, and a user count line follows. Rows reuse their views through an ItemListView holder
 * kept in the view tag.
 */
package com.miverex.mood.home.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MustReadings;

import java.util.List;

public class MustReadingsAdapter extends BaseAdapter {
	private List<MustReadings> list;
	private Context context;

	public MustReadingsAdapter(Context context, List<MustReadings> moduleTypes) {
		super();
		this.context = context;
		this.list = moduleTypes;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	/**
	 * setBackground needs API 16, so the lint check is silenced here.
	 */
	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ItemListView itemListView;
		if (view == null) {
			itemListView = new ItemListView();
			view = LayoutInflater.from(context).inflate(
					R.layout.activity_must_readings_item, null);
			itemListView.txt_title = (TextView) view
					.findViewById(R.id.txt_title);
			itemListView.imgCircleRight = (ImageView) view
					.findViewById(R.id.imgCircleRight);
			itemListView.txt_users = (TextView) view.findViewById(R.id.txt_users);
			view.setTag(itemListView);
		} else {
			itemListView = (ItemListView) view.getTag();
		}
		
		// A new drawable is built on each bind, so recycled rows never share a background.
		GradientDrawable bg = new GradientDrawable();
		bg.setShape(GradientDrawable.RECTANGLE);
		MustReadings mr = list.get(position);
		
		// Colours arrive without the leading '#', so "FF8800" becomes "#FF8800". Color.parseColor
		// throws IllegalArgumentException for strings it cannot parse.
		int[] colors = new int[]{Color.parseColor("#"+mr.getStartColor()), Color.parseColor("#"+mr.getEndColor())};//分别为开始颜色，结束颜色
        bg.setColors(colors);
        bg.setCornerRadius(8f);
        
        itemListView.txt_title.setBackground(bg);
        itemListView.txt_title.setText(mr.getName());
        if(mr.isSelected()) {
            itemListView.imgCircleRight.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the icon's space, so titles line up whether or not a row is
            // selected.
            itemListView.imgCircleRight.setVisibility(View.INVISIBLE);
        }
        itemListView.txt_users.setText(mr.getPeopleCnt()+"人使用");
        
		return view;
	}

	static class ItemListView {
		private TextView txt_title;
		private ImageView imgCircleRight;
		private TextView txt_users;
	}
}
