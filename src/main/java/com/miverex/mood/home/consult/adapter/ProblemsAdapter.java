/*
 * Binds each CounsultField title into a cell from item_consult_problem, with the light green
 * background when the field is checked and the gray one otherwise. A click listener on the text
 * makes the tapped field the only checked one and redraws the grid. There is no callback, so the
 * owner learns the choice only by reading the flags. View injection uses the older xUtils
 * ViewUtils.
 */
package com.miverex.mood.home.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.CounsultField;

import java.util.List;

/**
 * Single-choice grid of consult problem categories. The choice is kept in each bean's checked
 * flag, which the screens read back when the user pays.
 */
public class ProblemsAdapter extends BaseAdapter {
    private Context context;
    private List<CounsultField> list;

    public ProblemsAdapter(Context context, List<CounsultField> list) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_consult_problem, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CounsultField field = list.get(position);
        viewHolder.txt_name.setText(field.getTitle());
        if (field.isChecked()) {
            viewHolder.txt_name.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_5);
        } else {
            viewHolder.txt_name.setBackgroundResource(R.drawable.gray_circle_rectange_bg_5);
        }
        // A new listener bound to this field replaces the one from the cell's previous position,
        // so a tap on a recycled cell acts on the field it shows now.
        viewHolder.txt_name.setOnClickListener(new ItemOnClickListener(field));
        return convertView;
    }

    /**
     * A non-static inner class, so onClick can reach the adapter's list and its
     * notifyDataSetChanged.
     */
    private class ItemOnClickListener implements View.OnClickListener {
        private CounsultField field;

        private ItemOnClickListener(CounsultField field) {
            this.field = field;
        }

        @Override
        public void onClick(View v) {
            // Only one problem can be checked: the others are cleared first.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChecked(false);
            }
            // Set after the loop, so the tapped field stays checked even if it was checked before
            // the tap.
            field.setChecked(true);
            // Makes every visible cell rebind, so the old choice turns gray and the new one green.
            notifyDataSetChanged();
        }
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        private ViewHolder(View view) {
            // Uses the com.lidroid xUtils injector, which matches the @ViewInject imported here;
            // the org.xutils annotation used by the group adapters would not be read by it.
            ViewUtils.inject(this, view);
        }
    }
}
