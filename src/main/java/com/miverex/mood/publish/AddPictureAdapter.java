/*
 * Feeds a grid of picture thumbnails, followed by one extra "add" cell, from a list of Picture
 * objects owned by the caller. Tapping a thumbnail opens PreViewImageActivity with that picture's
 * URL and index (request 10001 for picking, 10010 for preview), and tapping the add cell opens
 * PickPicActivity. Both are started through the hosting fragment, so the fragment receives the
 * results. Calling notifyDataSetChanged also rebuilds urls from the current list.
 */
package com.miverex.mood.publish;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.R;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class AddPictureAdapter extends BaseAdapter {
    private Fragment fragment;
    private List<Picture> list;
    private BitmapUtils bitmapUtils;

    public AddPictureAdapter(List<Picture> list, Fragment fragment) {
        this.list = list;
        this.fragment = fragment;
        // The fragment must already be attached here, since BitmapUtils is bound to its activity;
        // RGB_565 uses two bytes per pixel and drops transparency.
        bitmapUtils = new BitmapUtils(fragment.getActivity());
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        // The extra slot is the add cell: with two pictures the count is 3, and position 2 is the
        // add cell.
        return list.size() + 1;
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
        // urls is rebuilt after every data change, and blank or null thumbnail URLs are skipped,
        // so an index in urls need not match the same index in list.
        urls.clear();
        for (int i = 0; i < list.size(); i++) {
            String path = list.get(i).getThumbUrl();
            if (!StringUtils.isBlankOrNull(path)) {
                urls.add(path);
            }
        }
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(fragment.getActivity()).inflate(
                    R.layout.picture_gridview_item, null);
            itemListView.pic = (ImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        // a recycled view may still be hidden from an earlier "add" slot
        itemListView.pic.setVisibility(View.VISIBLE);
        // Only the position one past the last picture is the add cell.
        if (position == list.size()) {
            // From three pictures on, the add cell is hidden. With 3 pictures the count is 4 and
            // position 3 is bound but GONE, which caps additions through this grid at three.
            if (list.size() >= 3) {
                itemListView.pic.setVisibility(View.GONE);
            }
            itemListView.pic.setImageResource(R.drawable.icon_add_pic);
            itemListView.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(), PickPicActivity.class);
                    fragment.startActivityForResult(intent, 10001);
                }
            });
        } else {
            bitmapUtils.display(itemListView.pic, list.get(position).getThumbUrl());
            itemListView.pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(fragment.getActivity(), PreViewImageActivity.class);
                    // position is captured per bind; the preview screen hands it back on delete so
                    // the caller knows which entry to remove.
                    intent.putExtra("url", list.get(position).getThumbUrl());
                    intent.putExtra("position", position);

                    fragment.startActivityForResult(intent, 10010);
                }
            });
        }
        return convertView;
    }

    static class ItemListView {
        private ImageView pic;
    }

    /**
     * Holds the non-blank thumbnail URLs of the current pictures and is refreshed only by
     * notifyDataSetChanged.
     */
    ArrayList<String> urls = new ArrayList<>();
}
