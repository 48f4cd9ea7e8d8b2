/*
 * Adapter for a single-choice list of DoctorFee options, each shown as its money and minutes in
 * one TextView. The selection is kept as the checked flag on the DoctorFee objects themselves,
 * inside the list given by the caller, so the caller can read which fee was chosen from its own
 * list. A tap clears every flag, sets the tapped one and redraws, and getView turns each flag into
 * a green or gray background.
 */
package com.miverex.mood.diagnose.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.DoctorFee;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FeeAdapter extends BaseAdapter {
    private Context context;
    /**
     * Stored by reference, not copied; checked-state changes made here are visible to whoever
     * supplied the list.
     */
    private List<DoctorFee> list;

    public FeeAdapter(Context context, List<DoctorFee> list) {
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
        // The position doubles as the id; rows have no stable identity of their own.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.activity_diagnose_fragment_fee_item, viewGroup, false);
            x.view().inject(this, convertView);
            viewHolder = new ViewHolder(convertView);
            // The holder is cached on the recycled view so later calls skip the injection lookup.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        DoctorFee doctorFee = list.get(position);

        viewHolder.txt_fee.setText(doctorFee.getMoney()+"元/"+doctorFee.getMinute()+"分钟");
        // A new listener is set on every bind so a recycled view always acts on the fee now shown
        // in it.
        viewHolder.txt_fee.setOnClickListener(new CheckboxOnOnClickListener(doctorFee));
        if (doctorFee.isChecked()) {
            viewHolder.txt_fee.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_5);
        } else {
            viewHolder.txt_fee.setBackgroundResource(R.drawable.gray_white_circle_rectange_bg_5);
        }

        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_fee)
        private TextView txt_fee;

        private ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }

    private class CheckboxOnOnClickListener implements View.OnClickListener {
        private DoctorFee doctorFee;

        private CheckboxOnOnClickListener(DoctorFee doctorFee) {
            this.doctorFee = doctorFee;
        }

        @Override
        public void onClick(View view) {
            // After this loop the tapped fee is unchecked too, so the branch below always checks
            // it and exactly one fee ends selected.
            for (int i = 0; i < list.size(); i++) {
                list.get(i).setChecked(false);
            }
            if (doctorFee.isChecked()) {
                doctorFee.setChecked(false);
            } else {
                doctorFee.setChecked(true);
            }
            notifyDataSetChanged();
        }
    }
}
