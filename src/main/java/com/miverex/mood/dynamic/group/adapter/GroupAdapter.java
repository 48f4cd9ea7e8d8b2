/*
 * Feeds a list of groups, one row per entry, with image, name, description and one line of post
 * and member counts. The isSelect flag given at construction decides for every row whether the
 * check box shows. When it shows, its state comes from the group's checked flag, so the selection
 * lives in the Group beans, not in the views. Rows are recycled through a view holder kept in the
 * tag. One shared image-options builder supplies the default group image while loading and on
 * failure.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Rows of groups: image, name, description and post/member counts. With isSelect each row also
 * shows a check box that mirrors the group's checked flag.
 */
public class GroupAdapter extends BaseAdapter {
    private Context context;
    private List<Group> list;
    /**
     * Set only in the constructor and never changed, so switching between plain rows and
     * selectable rows needs a new adapter.
     */
    private boolean isSelect;
    private ImageOptions.Builder builder;

    public GroupAdapter(Context context, List<Group> list, boolean isSelect) {
        this.context = context;
        this.list = list;
        this.isSelect = isSelect;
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
            // Passing the parent with attachToRoot false applies the list's layout params but lets
            // the list add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.group_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Group group = list.get(position);
        x.image().bind(viewHolder.imgGroup, group.getImage(), builder.build());
        viewHolder.txt_groupName.setText(group.getName());
        viewHolder.txt_groupDesc.setText(group.getDescs());
        // Both counts are joined into one text. With 12 posts and 5 members it reads "帖子 12    成员
        // 5", with four spaces between the two parts.
        viewHolder.txt_count.setText("帖子 " + group.getTweetCount() + "    成员 " + group.getUserCount());
        if (isSelect) {
            viewHolder.checkbox.setVisibility(View.VISIBLE);
            // The check state is set on every bind, because a recycled row may still show the
            // state of the group it held before.
            viewHolder.checkbox.setChecked(group.isChecked());
        } else {
            // GONE rather than INVISIBLE, so the hidden box takes no room in the row.
            viewHolder.checkbox.setVisibility(View.GONE);
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.imgGroup)
        private CircularImage imgGroup;
        @ViewInject(R.id.txt_groupName)
        private TextView txt_groupName;
        @ViewInject(R.id.txt_groupDesc)
        private TextView txt_groupDesc;
        @ViewInject(R.id.txt_count)
        private TextView txt_count;
        @ViewInject(R.id.checkbox)
        private CheckBox checkbox;

        public ViewHolder(View view) {
            // group_list_item must hold views with all five injected ids: imgGroup, txt_groupName,
            // txt_groupDesc, txt_count and checkbox.
            x.view().inject(this, view);
        }
    }
}
