/*
 * Shows picture thumbnails in grid cells. Tapping one opens ImagePagerActivity with the full-size
 * URLs of every picture, starting at the tapped one. Thumbnails come from getThumbUrl and load
 * through one shared BitmapUtils. The pager's URL list is rebuilt from getUrl at tap time, so it
 * follows whatever the list holds then.
 */
package com.miverex.mood.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.Picture;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片九宫格：显示缩略图，点击后从该张开始全屏浏览全部大图
 */
public class PictureAdapter extends BaseAdapter {

    private List<Picture> list;
    private Context context;
    private BitmapUtils bitmapUtils;

    public PictureAdapter(List<Picture> list, Context context) {
        this.list = list;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888, halving bitmap
        // memory but dropping alpha.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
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
        // The position is used as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null) {
            // The cell is inflated without a parent, and its image view is cached in the holder
            // for reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.picture_gridview_item, null);
            itemListView = new ItemListView();
            itemListView.pic = (ImageView) convertView.findViewById(R.id.picture);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        bitmapUtils.display(itemListView.pic, list.get(position).getThumbUrl());
        // A new listener is set on each bind, so a recycled cell opens the pager at its current
        // position rather than the one it was first built for.
        itemListView.pic.setOnClickListener(new PreViewOnClickListener(position));
        return convertView;
    }

    class PreViewOnClickListener implements View.OnClickListener {
        private int position;

        PreViewOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // For example, tapping the third of five cells sends all five full URLs with
            // image_index 2.
            ArrayList<String> urls = new ArrayList<>();
            for (Picture picture : list) {
                urls.add(picture.getUrl());
            }
            Intent intent = new Intent(context, ImagePagerActivity.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            context.startActivity(intent);
        }
    }

    static class ItemListView {
        private ImageView pic;
    }
}
