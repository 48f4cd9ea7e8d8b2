/*
 * Adapts a list of counselors to rows with avatar, name, service count, area, numeric score and
 * star rating. Each row also has an online label and a call button whose look depends on online
 * status. Row views are recycled through a ViewHolder whose fields xUtils injects from the
 * inflated row. Images load through one BitmapUtils instance per adapter.
 */
package com.miverex.mood.record.pour;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

public class PourAdapter extends BaseAdapter {

    private List<Counselor> list;
    private Context context;
    private BitmapUtils bitmapUtils;

    public PourAdapter(Context context, List<Counselor> list) {
        this.list = list;
        this.context = context;
        bitmapUtils = new BitmapUtils(context);
        // The loading placeholder and the failure image are both the default head, so a missing or
        // failed avatar still shows a head icon.
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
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
            // Passing the parent with false applies the parent's layout params without attaching
            // the view, since the ListView attaches rows itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_pourer_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Counselor counselor = list.get(position);
        bitmapUtils.display(viewHolder.headImg, counselor.getThumbImage());
        viewHolder.txt_name.setText(counselor.getName());
        viewHolder.txt_serviceNum.setText("服务人次：" + counselor.getRecordNum());
        viewHolder.txt_location.setText(counselor.getArea());
        viewHolder.txt_score.setText(counselor.getScore() + "分");
        // The star value is half the score, e.g. a score of 8 gives 4 stars, while the text beside
        // it shows the raw score.
        viewHolder.ratingBar.setStar(counselor.getScore() / 2f);
        // Both branches set text, color and button background, so a recycled row never keeps
        // another counselor's online styling; any value other than 1 is shown as offline.
        if (counselor.getIsOnline() == 1) {
            viewHolder.txt_isOnline.setText("在线");
            viewHolder.txt_isOnline.setTextColor(context.getResources().getColor(R.color.app_blue));
            viewHolder.btnCall.setBackgroundResource(R.drawable.blue_circle_rectange_bg_solid_5);
        } else {
            viewHolder.txt_isOnline.setText("离线");
            viewHolder.txt_isOnline.setTextColor(context.getResources().getColor(R.color.gray));
            viewHolder.btnCall.setBackgroundResource(R.drawable.grey_circle_rectange_bg_solid_5);
        }
        return convertView;
    }

    static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;
        @ViewInject(R.id.txt_score)
        private TextView txt_score;
        @ViewInject(R.id.ratingbar)
        private RatingBar ratingBar;
        @ViewInject(R.id.txt_location)
        private TextView txt_location;
        @ViewInject(R.id.txt_serviceNum)
        private TextView txt_serviceNum;
        @ViewInject(R.id.txt_isOnline)
        private TextView txt_isOnline;
        @ViewInject(R.id.btnCall)
        private TextView btnCall;

        public ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }
}
