/*
 * Builds rows with one seek bar per mood and behaves in two modes fixed at construction. In
 * selection mode a tap toggles a mood on or off, a drag sets progress and second progress to the
 * value rounded to a multiple of 5, and each data change refreshes EmotionSelectActivity's tabs.
 * In adjust mode a drag writes only the second progress, and the original progress stays visible
 * as the secondary bar.
 */
package com.miverex.mood.record;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.MoodTypes;

import java.util.ArrayList;
import java.util.List;

public class EmotionSeekBarAdapter extends BaseAdapter {
    private Context context;
    private List<MoodTypes> list;
    boolean isAdjust = false;

    public EmotionSeekBarAdapter(Context context, List<MoodTypes> list, boolean isAdjust) {
        this.context = context;
        this.list = list;
        this.isAdjust = isAdjust;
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
    public void notifyDataSetChanged() {
        if (!isAdjust) {
            // Tab labels are refreshed before the rows are redrawn, and only in selection mode.
            EmotionSelectActivity.setPositiveTab();
            EmotionSelectActivity.setNegativeTab();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_emotion_seekbar, null);
            itemListView = new ItemListView();
            itemListView.seekbar = (SeekBar) convertView.findViewById(R.id.seekBar);

            itemListView.txt_emotion = (TextView) convertView.findViewById(R.id.txt_emotion);
            itemListView.txt_progress = (TextView) convertView.findViewById(R.id.txt_progress);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }

        final MoodTypes moodTypes = list.get(position);

        // Each bind installs a fresh listener with an empty event list. It is set before
        // setProgress, whose callback writes the text; the lines below then overwrite that text.
        itemListView.seekbar.setOnSeekBarChangeListener(new EmotionOnSeekBarChangedListner(itemListView.txt_progress, moodTypes));
        itemListView.txt_emotion.setText(moodTypes.getName());

        if (!isAdjust) {
            itemListView.seekbar.setProgress(moodTypes.getProgress());
            // A progress of 0 shows no text rather than "0%".
            if (moodTypes.getProgress() == 0) {
                itemListView.txt_progress.setText("");
            } else {
                itemListView.txt_progress.setText(moodTypes.getProgress() + "%");
            }
        } else {
            // A second progress of 0 means the mood has not been adjusted yet, so the thumb starts
            // at the original value.
            if (moodTypes.getSecondProgress() == 0) {
                itemListView.seekbar.setProgress(moodTypes.getProgress());
                itemListView.txt_progress.setText(moodTypes.getProgress() + "%");
            } else {
                itemListView.seekbar.setProgress(moodTypes.getSecondProgress());
                itemListView.txt_progress.setText(moodTypes.getSecondProgress() + "%");
            }
            // The original value stays visible as the secondary bar for comparison.
            itemListView.seekbar.setSecondaryProgress(moodTypes.getProgress());
        }

        return convertView;
    }

    class EmotionOnSeekBarChangedListner implements SeekBar.OnSeekBarChangeListener {
        /**
         * Every user progress value received since this listener was set. Fewer than 3 at release
         * counts as a tap.
         */
        List<Integer> list = new ArrayList<>();
        int minChangeProgress = 0;
        int maxChangeProgress = 0;
        TextView txt_progress;
        MoodTypes moodTypes;

        public EmotionOnSeekBarChangedListner(TextView textView, MoodTypes moodTypes) {
            this.txt_progress = textView;
            this.moodTypes = moodTypes;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
            txt_progress.setText(progress + "%");
            if (b) {
                // Only user-driven changes are counted, so setProgress during binding does not add
                // to the tap count.
                list.add(progress);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // few progress events mean a tap: toggle the mood on or off
            if (!isAdjust) {
                // Fewer than 3 events means a tap. A visible mood saves its progress, drops to 0
                // and is hidden. A hidden mood is shown again at its saved value, or at 50 if none
                // was saved, with second progress set to match.
                if (list.size() < 3) {
                    if (moodTypes.isVisible()) {
                        moodTypes.setSaveProgress(moodTypes.getProgress());
                        moodTypes.setProgress(0);
                        moodTypes.setVisible(false);
                    } else {
                        moodTypes.setVisible(true);
                        moodTypes.setProgress(moodTypes.getSaveProgress() == 0 ? 50 : moodTypes.getSaveProgress());
                        moodTypes.setSecondProgress(moodTypes.getProgress());
                    }
                    notifyDataSetChanged();
                    // Returning here skips the rounding, so a tap keeps the value it restored.
                    return;
                }
            }
            // round to the nearest multiple of 5
            int progress = seekBar.getProgress();
            // Rounds to the nearest multiple of 5: 47 leaves 2 and becomes 45, while 48 leaves 3
            // and becomes 50.
            int yu = progress % 5;
            if (yu < 3) {
                progress = progress - yu;
            } else {
                progress = progress + (5 - yu);
            }
            txt_progress.setText(progress + "%");
            // Selection mode sets both values so that a later adjustment starts from equal values;
            // adjust mode changes only the second progress.
            if (!isAdjust) {
                moodTypes.setProgress(progress);
                moodTypes.setSecondProgress(progress);
            }
            if (isAdjust) {
                moodTypes.setSecondProgress(progress);
            }
            // Notifying rebinds the rows, which gives each seek bar a new listener with an empty
            // event list.
            notifyDataSetChanged();
        }
    }

    static class ItemListView {
        SeekBar seekbar;
        TextView txt_emotion;
        TextView txt_progress;
    }
}
