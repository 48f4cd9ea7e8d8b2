/*
 * Builds list rows that compare each mood's original progress with its adjusted second progress.
 * The bar draws both values, the text shows either the single value or the size of the change, and
 * an arrow marks the direction.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MoodTypes;

import java.util.List;

public class AdjustEmotionProgressAdapter extends BaseAdapter {
    private Context context;
    private List<MoodTypes> list;

    public AdjustEmotionProgressAdapter(Context context, List<MoodTypes> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        // A new row is inflated only when there is no recycled view; its child views are cached in
        // the tag so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_adjust_emotion_progress, null);
            itemListView = new ItemListView();
            itemListView.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            itemListView.txt_emotion = (TextView) convertView.findViewById(R.id.txt_emotion);
            itemListView.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
            itemListView.iconArrow = (ImageView) convertView.findViewById(R.id.iconArrow);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }

        MoodTypes moodTypes = list.get(position);

        itemListView.progressBar.setProgress(moodTypes.getProgress());
        itemListView.txt_emotion.setText(moodTypes.getName());

        // Equal values show the value itself. Otherwise the absolute difference is shown: progress
        // 40 and second 55 give "15%" with an up arrow.
        if (moodTypes.getProgress() == moodTypes.getSecondProgress()) {
            itemListView.txt_progress.setText(moodTypes.getProgress() + "%");
        } else {
            itemListView.txt_progress.setText(Math.abs(moodTypes.getProgress() - moodTypes.getSecondProgress()) + "%");
        }
        itemListView.progressBar.setSecondaryProgress(moodTypes.getSecondProgress());
        if (moodTypes.getSecondProgress() > moodTypes.getProgress()) {
            itemListView.iconArrow.setImageResource(R.drawable.ic_mood_one_arrow_up);
        } else if (moodTypes.getSecondProgress() < moodTypes.getProgress()) {
            itemListView.iconArrow.setImageResource(R.drawable.ic_mood_one_arrow_down);
        } else {
            // Resource 0 clears the image, so a recycled row does not keep the arrow from another
            // mood.
            itemListView.iconArrow.setImageResource(0);
        }
        return convertView;
    }


    /**
     * Caches the four child views of one row.
     */
    static class ItemListView {
        ProgressBar progressBar;
        ImageView iconArrow;
        TextView txt_emotion;
        TextView txt_progress;
    }
}
