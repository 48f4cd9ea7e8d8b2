/*
 * Feeds a grid of followed users from the given list, one cell per entry, with the user's photo
 * loaded by xUtils into a circular image and the user's name. The constructor prepares one
 * image-options builder that every cell shares: a default head drawable while loading and on
 * failure, and RGB_565 bitmaps. getView inflates a cell only when there is no view to recycle, and
 * stores the injected view holder in the view's tag so recycled cells skip the lookup. The list is
 * kept by reference, so changes to it show only after notifyDataSetChanged.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.UserBasic;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid cells of recently active followed users: photo and name. The grid's owner handles the taps.
 */
public class AttentionUserAdapter extends BaseAdapter {
    private Context context;
    private List<UserBasic> list;
    /**
     * Built once in the constructor; getView calls build() on it for each cell, so all cells get
     * the same loading, failure and bitmap settings.
     */
    private ImageOptions.Builder builder;

    public AttentionUserAdapter(Context context, List<UserBasic> list) {
        this.context = context;
        this.list = list;
        builder = new ImageOptions.Builder();
        builder.setLoadingDrawableId(R.drawable.icon_default_head);
        builder.setFailureDrawableId(R.drawable.icon_default_head);
        // RGB_565 takes two bytes a pixel instead of four and has no alpha channel, which halves
        // the memory each head image uses.
        builder.setConfig(Bitmap.Config.RGB_565);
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
        // The position doubles as the id, so an id follows the slot, not the user, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the grid's layout params but
            // leaves adding the view to the grid.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // A recycled cell already carries the holder set in its tag when it was first
            // inflated.
            viewHolder = (ViewHolder) convertView.getTag();
        }
        UserBasic user = list.get(position);
        // Binding on every call, recycled cells included, replaces the photo the cell showed for
        // its previous position.
        x.image().bind(viewHolder.headImg, user.getPhoto(), builder.build());
        viewHolder.txt_name.setText(user.getName());
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        public ViewHolder(View view) {
            // xUtils fills the @ViewInject fields from the cell's views by id, so group_grid_item
            // must hold views with the ids headImg and txt_name.
            x.view().inject(this, view);
        }
    }
}
