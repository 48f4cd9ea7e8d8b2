/*
 * Builds book rows for a list view from the caller's list. getView recycles row views through a
 * ViewHolder kept in the view tag and fills the cover, title, author and score for the Book at
 * that position. Covers load through one BitmapUtils created in the constructor. It shows the
 * default image while loading and when loading fails.
 */
package com.miverex.mood.discovery.reading.adapter;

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
import com.miverex.mood.bean.Book;

import java.util.List;

/**
 * Book rows: cover, title, author and score. It keeps the caller's list by reference, so the
 * caller must call notifyDataSetChanged after changing that list.
 */
public class BookAdapter extends BaseAdapter {

    private Context context;
    private List<Book> list;
    /**
     * One loader shared by all rows, configured once in the constructor.
     */
    private BitmapUtils bitmapUtils;

    public BookAdapter(Context context, List<Book> list) {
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
        // The position serves as the id, so ids shift when books are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // A new row gets a holder stored as its tag. Recycled rows reuse that holder.
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_discovery_reading_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Book book = list.get(position);
        // Runs on every bind, so a recycled row's image view is pointed at this book's cover URL.
        bitmapUtils.display(viewHolder.img_thumb, book.getThumbImage());
        viewHolder.txt_title.setText(book.getTitle());
        viewHolder.txt_author.setText(book.getAuthor());
        // String concatenation appends 分 to the string form of the score, whatever numeric type
        // getScore returns.
        viewHolder.txt_score.setText(book.getScore() + "分");
        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.img_thumb)
        private ImageView img_thumb;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_author)
        private TextView txt_author;
        @ViewInject(R.id.txt_score)
        private TextView txt_score;

        private ViewHolder(View view) {
            // Fills all four annotated fields from the inflated row.
            ViewUtils.inject(this, view);
        }
    }
}
