/*
 * Shows consult price packages as rows and keeps at most one selected. Selection lives in each
 * CounsultPrice's checked flag, so the list shared with the caller holds the state, and getView
 * paints each row green or gray from it. Clicking an unchecked row clears every flag, checks that
 * row, redraws the list and reports the choice through CallBack.price.
 */
package com.miverex.mood.home.consult.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.CounsultPrice;

import java.util.List;

public class PriceAdapter extends BaseAdapter {
    private Context context;

    private List<CounsultPrice> list;

    private CallBack callBack;

    public PriceAdapter(Context context, List<CounsultPrice> list,CallBack callBack) {
        this.context = context;
        this.list = list;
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
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_counselor_price_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        CounsultPrice cp = list.get(position);
        viewHolder.txt_name.setText(cp.getTitle());
        // Money and count form the label, so 100 and 4 give 100元/4次.
        viewHolder.txt_price.setText(cp.getMoney()+"元/"+cp.getCount()+"次");
        if(cp.isChecked()){
            viewHolder.bg.setBackgroundResource(R.drawable.light_green_circle_rectange_bg_5);
        }else{
            viewHolder.bg.setBackgroundResource(R.drawable.gray_circle_rectange_bg_5);
        }



        // A fresh listener per bind ties a recycled row to the package it now shows.
        viewHolder.bg.setOnClickListener(new BgOnClickListener(cp));
        return convertView;
    }

    private class BgOnClickListener implements View.OnClickListener {
        private CounsultPrice cp;

        private BgOnClickListener(CounsultPrice cp) {
            this.cp = cp;
        }

        @Override
        public void onClick(View v) {
            // A click on the already selected row does nothing, so the callback fires only when
            // the choice changes.
            if(!cp.isChecked()){
                for(int i=0;i<list.size();i++){
                    list.get(i).setChecked(false);
                }

                cp.setChecked(true);
                // Redrawing before reporting makes every background match the new flags; callBack
                // must be non-null when an unchecked row is clicked.
                notifyDataSetChanged();

                callBack.price(cp);

            }
        }
    }

    private static class ViewHolder {
        @ViewInject(R.id.bg)
        private LinearLayout bg;

        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        @ViewInject(R.id.txt_price)
        private TextView txt_price;


        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    /**
     * Implemented by the owner to receive each newly chosen package.
     */
    public interface CallBack {
         void price(CounsultPrice cp);
    }
}
