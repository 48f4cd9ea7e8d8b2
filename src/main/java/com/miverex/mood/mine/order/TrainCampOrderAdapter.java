/*
 * Adapts a list of Order objects to rows of title, price, colored status and refund remark. Rows
 * are recycled through a ViewHoder kept as the row's tag, so each call to getView rewrites every
 * text field to avoid showing values left over from another order. The adapter reads the list it
 * was given directly and makes no copy, so the caller owns it.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Order;
import com.miverex.mood.utils.StringUtils;

import java.util.List;

public class TrainCampOrderAdapter extends BaseAdapter {

    private Context context;
    private List<Order> list;

    public TrainCampOrderAdapter(Context context, List<Order> list) {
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
        // The row position doubles as its id, since orders carry no id used here.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHoder viewHoder = null;
        // A new row is inflated and its holder stored as the tag only when there is no view to
        // recycle; a recycled row already holds its holder.
        if(convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_order_list_item,parent,false);
            viewHoder = new ViewHoder(convertView);
            convertView.setTag(viewHoder);
        }else{
            viewHoder = (ViewHoder) convertView.getTag();
        }
        Order order = list.get(position);
        viewHoder.txt_title.setText(order.getTitle());
        // The price is shown as the money value prefixed with the yuan sign, for example a money
        // value of 99 becomes ¥99.
        viewHoder.txt_fee.setText("¥"+ order.getMoney());
        int status = order.getStatus();
        // 1 is paid (blue), 2 and 3 are both refunding (red), 4 is refunded (gray) and -2 is
        // refund failed (gray). Any other status clears txt_status.
        switch (status){
            case 1:
                viewHoder.txt_status.setTextColor(context.getResources().getColor(R.color.app_blue));
                viewHoder.txt_status.setText("已付款");
                break;
            case 2:
            case 3:
                viewHoder.txt_status.setText("退款中");
                viewHoder.txt_status.setTextColor(context.getResources().getColor(R.color.app_red));
                break;
            case 4:
                viewHoder.txt_status.setText("已退款");
                viewHoder.txt_status.setTextColor(context.getResources().getColor(R.color.font_gray));
                break;
            case -2:
                viewHoder.txt_status.setText("退款失败");
                viewHoder.txt_status.setTextColor(context.getResources().getColor(R.color.font_gray));
                break;
            default:
                viewHoder.txt_status.setText("");
                break;
        }
        // The remark is shown only for statuses other than paid and only if the refund mark is not
        // blank; for example status 4 with mark "late" shows "备注：late", while status 1 always
        // shows nothing. The else branch clears text that a recycled row may still hold.
        if(status != 1 && !StringUtils.isBlankOrNull(order.getRefundMark())){
            viewHoder.txt_remark.setText("备注："+order.getRefundMark());
        }else{
            viewHoder.txt_remark.setText("");
        }

        return convertView;
    }

    /**
     * Holds one row's four TextViews, found by id through xUtils annotation injection when the
     * holder is built.
     */
    private class ViewHoder{
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_status)
        private TextView txt_status;
        @ViewInject(R.id.txt_remark)
        private TextView txt_remark;
        @ViewInject(R.id.txt_fee)
        private TextView txt_fee;
        private ViewHoder(View view){
            ViewUtils.inject(this,view);
        }
    }
}
