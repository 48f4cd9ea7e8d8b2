/*
 * Builds article rows for a list view. getView recycles row views through a ViewHolder kept in the
 * view tag and fills the thumbnail, title and comment label from the Article at that position.
 * Thumbnails load through one BitmapUtils created in the constructor. It shows the default image
 * both while loading and when loading fails.
 */
package com.miverex.mood.discovery.article.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Article;

import java.util.List;

/**
 * Article rows: thumbnail, title and comment count. It keeps the caller's list by reference, so
 * the caller must call notifyDataSetChanged after changing that list.
 */
public class ArticleAdapter extends BaseAdapter {

    private Context context;
    private List<Article> list;
    /**
     * One loader per adapter, shared by every row, so the configuration set in the constructor
     * applies to each image.
     */
    private BitmapUtils bitmapUtils;

    public ArticleAdapter(Context context, List<Article> list) {
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        // The same drawable is used for the loading and failed states.
        bitmapUtils.configDefaultLoadingImage(R.drawable.image_default);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.image_default);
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
        // The position serves as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row gets a holder stored as its tag. Recycled rows reuse that holder instead of
        // finding views again.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_article_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Article article = list.get(position);
        // Called on every bind, including for recycled rows, so the image view is pointed at this
        // row's URL each time.
        bitmapUtils.display(viewHolder.img_thumb, article.getThumbImage());
        viewHolder.txt_title.setText(article.getTitle());
        // The label is the comment word followed by the count. For example, a tweet count of 12
        // gives "评论12".
        viewHolder.txt_commentNum.setText("评论" + article.getTweetNum());
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.img_thumb)
        private ImageView img_thumb;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_commentNum)
        private TextView txt_commentNum;

        private ViewHolder(View view) {
            // Fills the three annotated fields from the inflated row.
            ViewUtils.inject(this, view);
        }
    }
}
