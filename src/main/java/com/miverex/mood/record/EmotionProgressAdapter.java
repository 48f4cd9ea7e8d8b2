/*
 * Builds read-only list rows, each showing a mood's name, a progress bar at its progress value and
 * that value as a percentage.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MoodTypes;

import java.util.List;

public class EmotionProgressAdapter extends BaseAdapter {
    private Context context;
    private List<MoodTypes> list;

    public EmotionProgressAdapter(Context context, List<MoodTypes> list) {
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
        // Rows are reused through the holder kept in the view's tag, so every field is set again
        // on each bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_emotion_progress, null);
            itemListView = new ItemListView();
            itemListView.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
            itemListView.txt_emotion = (TextView) convertView.findViewById(R.id.txt_emotion);
            itemListView.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }

        MoodTypes moodTypes = list.get(position);

        itemListView.progressBar.setProgress(moodTypes.getProgress());
        itemListView.txt_emotion.setText(moodTypes.getName());
        // The raw progress value is shown with a percent sign, for example 35 as "35%".
        itemListView.txt_progress.setText(moodTypes.getProgress() + "%");
        return convertView;
    }


    static class ItemListView {
        ProgressBar progressBar;
        TextView txt_emotion;
        TextView txt_progress;
    }
}
