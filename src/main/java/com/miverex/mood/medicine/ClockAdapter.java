/*
 * Binds each Clock to a row showing its remind time and an on/off toggle, and sends a change to
 * the server when the toggle is tapped. The toggle is checked when the clock's disabled flag is 0.
 * A tap flips the flag on the shared Clock and sends the whole object. If the server does not
 * report success, the flag is flipped back and the list is redrawn, so the row again matches the
 * stored value.
 */
package com.miverex.mood.medicine;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Clock;

import java.util.List;

import org.json.JSONException;

/**
 * 服药时间提醒
 */
public class ClockAdapter extends BaseAdapter {
    private List<Clock> list;
    private Context context;

    public ClockAdapter(Context context, List<Clock> list) {
        this.context = context;
        // The list is held by reference; the owning activity changes it and then calls
        // notifyDataSetChanged.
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
        // The position doubles as the id, so ids change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        // Rows are recycled: a view is inflated and its children cached in an ItemListView tag
        // only when no old row is supplied.
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .activity_clock_item, null);
            itemListView.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggleButton);
            itemListView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }

        Clock clock = list.get(position);
        itemListView.txt_time.setText(clock.getRemindTime());
        // A disabled flag of 0 shows the toggle as on; any other value shows it off.
        if (clock.getIsDisabled() == 0) {
            itemListView.toggleButton.setChecked(true);
        } else {
            itemListView.toggleButton.setChecked(false);
        }
        // A new listener is set on every bind so a recycled toggle acts on the clock it now shows,
        // not the one it showed before.
        itemListView.toggleButton.setOnClickListener(new ToggleButtonOnClickChangeListener(clock));

        return convertView;
    }

    class ToggleButtonOnClickChangeListener implements View.OnClickListener {
        private Clock clock;

        public ToggleButtonOnClickChangeListener(Clock clock) {
            this.clock = clock;
        }

        @Override
        public void onClick(View v) {
            new AsyncTask<Void, Void, ResponseBean<String>>() {

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    // The flag is flipped on the same Clock object held in the list, and the whole
                    // object is then sent. The server's reply is returned for onPostExecute.
                    if (clock.getIsDisabled() == 0) {
                        clock.setIsDisabled(1);
                    } else {
                        clock.setIsDisabled(0);
                    }
                    String str = ServerAPI.getInstance(context).medicationRemindModify(clock);
                    try {
                        return new ResponseBean<String>(str);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    if (result == null || !result.isSuccess()) {
                        // Undoes the flip made in doInBackground when the reply is missing or not
                        // a success. Notifying the adapter makes getView redraw the toggle, which
                        // the user's tap had already flipped, back to the stored state. Example:
                        // flag 0, a tap sets 1, the call fails, the flag returns to 0 and the
                        // toggle shows checked again.
                        clock.setIsDisabled(clock.getIsDisabled() == 0 ? 1 : 0);
                        ClockAdapter.this.notifyDataSetChanged();
                    }
                }
            }.execute();

        }
    }

    /**
     * Holds a row's child views in its tag so recycled rows skip findViewById.
     */
    static class ItemListView {
        private ToggleButton toggleButton;
        private TextView txt_time;

    }
}
