/*
 * Binds a list of Live records to rows of a list view and reuses recycled rows through a
 * ViewHolder kept in each row's tag. Each row shows a head image that one shared BitmapUtils loads
 * asynchronously, along with text fields taken from the Live at that position.
 */
package com.miverex.mood.discovery.live.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Live;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

public class LiveAdapter extends BaseAdapter {

    private Context context;
    private List<Live> list;
    private BitmapUtils bitmapUtils;

    public LiveAdapter(Context context, List<Live> list) {
        this.context = context;
        this.list = list;
        // One loader serves every row. The default head icon shows while an image loads and when
        // loading fails, and RGB_565 uses two bytes per pixel instead of four.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
        // The position doubles as the id, so ids follow list order rather than the record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // views are cached in a holder on the tag. Otherwise the tag already holds that row's
        // holder, so the lookups run once per row view.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_live_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Live live = list.get(position);
        // A recycled row still shows the previous record, so every field is set again here.
        bitmapUtils.display(viewHolder.headImg, live.getImage());
        viewHolder.txt_title.setText(live.getTitle());
        viewHolder.txt_desc.setText(live.getDescs());
        viewHolder.txt_dept.setText("（" + live.getDept() + "）");
        viewHolder.txt_time.setText(live.getSocialTime());
        viewHolder.txt_joinNum.setText("参加" + live.getAttendNum());
        // Appending "" makes a String, so setText shows the value as text.
        viewHolder.txt_starNum.setText(live.getStarNum() + "");
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_desc)
        private TextView txt_desc;
        @ViewInject(R.id.txt_dept)
        private TextView txt_dept;
        @ViewInject(R.id.txt_time)
        private TextView txt_time;
        @ViewInject(R.id.txt_joinNum)
        private TextView txt_joinNum;
        @ViewInject(R.id.txt_starNum)
        private TextView txt_starNum;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }

    }

}
