/*
 * Feeds a grid of recently used groups from the given list, one cell per entry, showing the
 * group's image in a circular view and its name. It inflates the same group_grid_item layout as
 * the followed-users grid, so it injects the same headImg and txt_name ids. One shared
 * image-options builder supplies the default group image while loading and on failure, with
 * RGB_565 bitmaps. Cells are recycled through a view holder kept in the view's tag.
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
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid cells of recently used groups: image and name. The grid's owner handles the taps.
 */
public class GroupUseAdapter extends BaseAdapter {
    private Context context;
    private List<Group> list;
    /**
     * Built once in the constructor and turned into options on each bind, so every cell gets the
     * same placeholder and bitmap settings.
     */
    private ImageOptions.Builder builder;

    public GroupUseAdapter(Context context, List<Group> list) {
        this.context = context;
        this.list = list;
        builder = new ImageOptions.Builder();
        builder.setLoadingDrawableId(R.drawable.ic_default_group_image);
        builder.setFailureDrawableId(R.drawable.ic_default_group_image);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // The parent is passed only for layout params; attachToRoot is false because the grid
            // adds the cell itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Group group = list.get(position);
        // Binding on every call replaces the image a recycled cell showed for its previous group.
        x.image().bind(viewHolder.headImg, group.getImage(), builder.build());
        viewHolder.txt_name.setText(group.getName());
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        public ViewHolder(View view) {
            // xUtils fills the two @ViewInject fields from the cell's views by id.
            x.view().inject(this, view);
        }
    }
}
