/*
 * Fills a grid of recommended groups followed by one extra cell that opens the full group list.
 * The count is the list size plus one. Positions below the size show a group's image and name and
 * open that group's detail screen; the last position shows the more-groups cell.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.dynamic.group.AllGroupActivity;
import com.miverex.mood.dynamic.group.GroupDetailActivity;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class RecommendGroupAdapter extends BaseAdapter {

    private Context context;
    private List<Group> list;
    /**
     * Group image settings: RGB_565 for two bytes per pixel, and the default group drawable while
     * loading and on failure.
     */
    ImageOptions.Builder builder;

    public RecommendGroupAdapter(Context context, List<Group> list) {
        this.context = context;
        this.list = list;
        builder = new ImageOptions.Builder();
        builder.setConfig(Bitmap.Config.RGB_565);
        builder.setFailureDrawableId(R.drawable.ic_default_group_image);
        builder.setLoadingDrawableId(R.drawable.ic_default_group_image);
    }

    @Override
    public int getCount() {
        // One extra cell. For example, 4 groups give 5 cells: positions 0 to 3 are groups and 4 is
        // the more cell. An empty list still gives the single more cell.
        return list.size() + 1;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.dynamic_listview_header_top_grid_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A position equal to the list size is the appended cell. The image, name and click
        // handler are overwritten in both branches, so a recycled cell keeps nothing from the
        // other kind.
        if (position == list.size()) {
            //更多小组
            viewHolder.groupImg.setImageResource(R.drawable.ic_more_group);
            viewHolder.txt_groupName.setText("更多小组");
            viewHolder.groupImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, AllGroupActivity.class);
                    context.startActivity(intent);
                }
            });

        } else {
            final Group group = list.get(position);
            x.image().bind(viewHolder.groupImg, group.getImage(), builder.build());
            viewHolder.txt_groupName.setText(group.getName());
            // Only the image is clickable, not the whole cell. The handler captures this cell's
            // group, so its id goes to the detail screen.
            viewHolder.groupImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //小组详情页
                    Intent intent = GroupDetailActivity.getIntent(context, group.getId());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;
    }

    /**
     * Filled by xUtils view injection from the annotated ids.
     */
    static class ViewHolder {
        @ViewInject(R.id.groupImg)
        private CircularImage groupImg;

        @ViewInject(R.id.txt_groupName)
        private TextView txt_groupName;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

}
