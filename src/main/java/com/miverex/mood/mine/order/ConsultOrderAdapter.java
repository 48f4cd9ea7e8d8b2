/*
 * Turns each ConsultOrder into one row of the consult-order list, showing time, status, avatar,
 * name, a combined type label, counts and prices. The list is stored by reference, so the owning
 * fragment changes it and then calls notifyDataSetChanged for the rows to follow. Rows are
 * recycled through a ViewHolder kept in each row view's tag.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.ConsultOrder;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultOrderAdapter extends BaseAdapter {

    private Context context;
    private List<ConsultOrder> list;

    /**
     * Shared by every row: both the loading and the failed avatar fall back to the default head
     * drawable, and a fresh ImageOptions is built from it on each bind.
     */
    ImageOptions.Builder builder = new ImageOptions.Builder();

    public ConsultOrderAdapter(Context context, List<ConsultOrder> list) {
        this.context = context;
        this.list = list;
        builder.setLoadingDrawableId(R.drawable.icon_default_head);
        builder.setFailureDrawableId(R.drawable.icon_default_head);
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
        // Ids are plain positions, so an id does not stay with an order once the list is cleared
        // or refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated and its holder stored as the tag only when no recycled view is passed
        // in. Otherwise the earlier holder is reused, so every field below must be set on each
        // call or a recycled row keeps another order's values.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_my_consult_order_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        ConsultOrder order = list.get(position);

        viewHolder.txt_time.setText(order.getCreateTime());

        // isFinish equal to 1 shows the finished text in gray. Any other value shows the remaining
        // count in yellow; for example, consultCount 3 gives 剩余次数 3.
        if (order.getIsFinish()==1){
            viewHolder.txt_status.setText("已完成");
            viewHolder.txt_status.setTextColor(context.getResources().getColor(R.color.font_gray));
        } else {
            viewHolder.txt_status.setText("剩余次数 " + order.getConsultCount());
            viewHolder.txt_status.setTextColor(context.getResources().getColor(R.color.app_yellow));
        }
        x.image().bind(viewHolder.headImg, order.getThumbImage(), builder.build());
        viewHolder.txt_name.setText(order.getName());
        StringBuilder sb = new StringBuilder();
        // Subject types 1 and 2 add the same 咨询 prefix and 3 adds 倾诉. Consult types 1, 2 and 3
        // then add the voice, video or in-person text, and an unknown code adds nothing. For
        // example, subject 3 with consult 2 reads 倾诉－视频咨询.
        if (order.getSubjectType() == 1) {
            sb.append("咨询－");
        }else if (order.getSubjectType()==2){
            sb.append("咨询－");
        }else if (order.getSubjectType()==3){
            sb.append("倾诉－");
        }
        if (order.getConsultType() == 1) {
            sb.append("语音咨询");
        } else if (order.getConsultType() == 2) {
            sb.append("视频咨询");
        } else if (order.getConsultType() == 3) {
            sb.append("面询");
        }
        viewHolder.txt_type.setText(sb.toString());

        viewHolder.txt_totalTimes.setText("总次数 " + order.getTotalConsultCount());
        viewHolder.txt_remark.setText("备注：");
        viewHolder.txt_fee.setText("¥" + order.getMoney());
        // For example, consultMoney 200 and consultMinute 50 render as 200元/50分钟.
        viewHolder.txt_consultTimeAndFee.setText(order.getConsultMoney() + "元/" + order.getConsultMinute() + "分钟");
        return convertView;
    }

    private static class ViewHolder {

        @ViewInject(R.id.txt_time)
        private TextView txt_time;
        @ViewInject(R.id.txt_status)
        private TextView txt_status;
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;
        @ViewInject(R.id.txt_type)
        private TextView txt_type;
        @ViewInject(R.id.txt_totalTimes)
        private TextView txt_totalTimes;
        @ViewInject(R.id.txt_remark)
        private TextView txt_remark;
        @ViewInject(R.id.txt_fee)
        private TextView txt_fee;
        @ViewInject(R.id.txt_consultTimeAndFee)
        private TextView txt_consultTimeAndFee;

        private ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
