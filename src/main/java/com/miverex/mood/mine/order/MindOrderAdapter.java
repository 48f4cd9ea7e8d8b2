/*
 * Feeds a ListView with mind orders, one row each with time, thumbnail, title and price. Rows are
 * recycled through a ViewHolder kept in the view's tag. Both view injection and image loading go
 * through the org.xutils x facade, and every row's image request shares one options builder.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MindOrder;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正念订单列表：下单时间、课程图片、名称和金额
 */
public class MindOrderAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, not copied, so the caller must call notifyDataSetChanged after changing
     * the list.
     */
    private List<MindOrder> list;

    /**
     * A single builder holds the placeholder settings, and build() is called for each row so every
     * image request gets the same options.
     */
    ImageOptions.Builder builder = new ImageOptions.Builder();

    public MindOrderAdapter(Context context, List<MindOrder> list) {
        this.context = context;
        this.list = list;
        // The same default drawable shows while a thumbnail loads and when it fails to load.
        builder.setLoadingDrawableId(R.drawable.image_default);
        builder.setFailureDrawableId(R.drawable.image_default);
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
        // The id is just the position, so it does not follow an order when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means a new row is inflated and given a holder. Otherwise the holder
        // stored in its tag is reused, and every field is set again below so no values from the
        // old row show through.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mind_order_listview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MindOrder order = list.get(position);
        viewHolder.txt_time.setText(order.getCreateTime());
        // The thumbnail is loaded asynchronously into the recycled ImageView, with the placeholder
        // shown until it arrives.
        x.image().bind(viewHolder.img, order.getThumbImage(), builder.build());
        viewHolder.txt_title.setText(order.getTitle());
        // The yuan sign is prefixed to getMoney's value as it converts to text. For example, a
        // value of 12.5 shows as "¥12.5".
        viewHolder.txt_fee.setText("¥" + order.getMoney());
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.txt_time)
        private TextView txt_time;
        @ViewInject(R.id.img)
        private ImageView img;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_fee)
        private TextView txt_fee;

        private ViewHolder(View view) {
            // The fields carry org.xutils @ViewInject annotations, which this x injector fills
            // from the row view.
            x.view().inject(this, view);
        }
    }
}
