/*
 * Shows group categories as tappable cells and lets the user pick one. A tap clears the checked
 * flag on every category in the list, sets it on the tapped one, and asks for a redraw. It then
 * passes that category to the callback, if one is set. A checked cell gets white text on the blue
 * drawable; the others get content-black text on the gray drawable. The selection is kept in the
 * GroupType beans, which the caller shares through the list it passed in.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.dynamic.group.bean.GroupType;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Grid of group categories to choose one from. A tap checks that category alone and hands it to
 * the CallBack.
 */
public class GroupTypeSelectAdapter extends BaseAdapter {

    public interface CallBack {
        void groupSelect(GroupType group);
    }

    private Context context;
    private List<GroupType> list;
    /**
     * Stays null until setCallBack is called; until then a tap only updates the checked flags and
     * the colors.
     */
    private CallBack callBack;

    public GroupTypeSelectAdapter(Context context, List<GroupType> list) {
        this.context = context;
        this.list = list;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.group_type_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Declared final so the click listener created below can capture this position's category.
        final GroupType groupType = list.get(position);
        viewHolder.txt_name.setText(groupType.getName());
        if (groupType.isChecked()) {
            viewHolder.txt_name.setTextColor(0xFFFFFFFF);
            viewHolder.txt_name.setBackgroundResource(R.drawable.blue_circle_rectange_solid_30);
        } else {
            viewHolder.txt_name.setTextColor(context.getResources().getColor(R.color.black_content));
            viewHolder.txt_name.setBackgroundResource(R.drawable.gray_circle_rectange_bg_3);
        }
        // A new listener is set on every bind and replaces the one from the cell's previous
        // position, so a tap on a recycled cell acts on the category it shows now.
        viewHolder.txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves at most one checked category after a tap. For
                // example, with A checked, tapping C leaves only C checked.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setChecked(false);
                }
                groupType.setChecked(true);
                // Makes every visible cell rebind, so the old choice loses its blue background.
                // Without this call no cell would change color.
                notifyDataSetChanged();
                if (callBack != null) {
                    callBack.groupSelect(groupType);
                }
            }
        });
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
