/*
 * Binds a list of SocialSupport entries to rows that show each entry's name and a delete button.
 * getView reuses rows through a holder kept in the view's tag and gives each bind a fresh
 * DelOnClickListener for that row's entry. A delete click runs a background server call behind a
 * progress box; on success it removes the entry from the list and refreshes the rows. The list is
 * the caller's own instance, so removals here also change the caller's data.
 */
package com.miverex.mood.dailymodules;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.SocialSupport;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class SocailSupportAdapter extends BaseAdapter {
    private Context context;
    /**
     * Kept by reference, not copied; the owning activity adds to this same list, and every count
     * and row read comes from it.
     */
    private List<SocialSupport> list;

    public SocailSupportAdapter(Context context, List<SocialSupport> list) {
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
        // Ids are just positions, so an item's id changes when an entry before it is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_social_support_item, null);
            itemListView = new ItemListView();
            itemListView.name = (TextView) convertView.findViewById(R.id.txt_name);
            itemListView.btnDel = (ImageView) convertView.findViewById(R.id.btnDel);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        SocialSupport ss = list.get(position);
        itemListView.name.setText(ss.getName());
        // The listener is replaced on every bind because a recycled row would otherwise still
        // delete the entry it showed before.
        itemListView.btnDel.setOnClickListener(new DelOnClickListener(ss));
        return convertView;
    }

    class DelOnClickListener implements View.OnClickListener {
        private SocialSupport ss;

        public DelOnClickListener(SocialSupport ss) {
            this.ss = ss;
        }
        @Override
        public void onClick(View v) {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "正在删除，请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    // Runs off the main thread; a reply that fails to parse leaves responseBean
                    // null, which onPostExecute reports as a network problem.
                    String json = ServerAPI.getInstance(context).dailyModuleSocialSupportDel(ss.getId());
                    ResponseBean<String> responseBean = null;
                    try {
                        responseBean = new ResponseBean<>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> responseBean) {
                    ProgressBox.disMiss();
                    if (responseBean == null || responseBean.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (responseBean.isFailure()) {
                        ToastBox.show(context, responseBean.getMsg());
                    } else if (responseBean.isSuccess()) {
                        // List.remove(Object) drops the first element equal to ss, so the removal
                        // does not depend on the row's current position.
                        list.remove(ss);
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }

    /**
     * Row holder stored as the view's tag, so recycled rows skip the findViewById lookups.
     */
    static class ItemListView {
        private TextView name;
        private ImageView btnDel;
    }
}
