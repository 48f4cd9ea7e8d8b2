/*
 * Feeds a ListView with messages, each row showing the sender's avatar, name, content and time.
 * Rows are recycled through a ViewHolder kept in the view's tag and filled by lidroid ViewUtils
 * injection. Avatars load through one BitmapUtils that the constructor configures once.
 */
package com.miverex.mood.other;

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
import com.miverex.mood.bean.Message;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

/**
 * 消息列表：头像、昵称、内容和时间
 */
public class MsgAdapter extends BaseAdapter {

    private Context context;
    private List<Message> list;
    /**
     * There is one BitmapUtils per adapter, configured in the constructor before any row asks it
     * to display an image.
     */
    private BitmapUtils bitmapUtils;

    public MsgAdapter(Context context, List<Message> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        // RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory
        // each decoded avatar takes.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        // The default head icon shows both while an avatar loads and when loading fails.
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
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
        // New rows are inflated and tagged with their holder, and recycled rows reuse that holder.
        // Every field is rebound below so no data from an earlier message stays visible.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.msg_listview_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Message message = list.get(position);
        // Loads the photo asynchronously into the recycled CircularImage. Because display is
        // called for every row, a recycled row gets its new image requested.
        bitmapUtils.display(viewHolder.headImg, message.getPhoto());
        viewHolder.txt_name.setText(message.getName());
        viewHolder.txt_content.setText(message.getContent());
        // The social time string is shown exactly as the Message bean returns it.
        viewHolder.txt_time.setText(message.getSocialTime());
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;
        @ViewInject(R.id.txt_content)
        private TextView txt_content;
        @ViewInject(R.id.txt_time)
        private TextView txt_time;

        private ViewHolder(View view) {
            // Fills the four annotated fields from the row view. The lidroid annotations here
            // match this lidroid injector.
            ViewUtils.inject(this, view);
        }
    }
}
