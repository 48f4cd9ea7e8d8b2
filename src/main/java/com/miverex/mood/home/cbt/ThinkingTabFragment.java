/*
 * Shows the user's negative/positive thought pairs as a vertical list of inflated rows and lets
 * each one be edited or deleted. PullData fetches the list in the background, parses its "list"
 * field with Gson and passes it to setThinkingTab, which rebuilds the layout. Tapping a row opens
 * ThinkingTabEditActivity with that record; a long press asks for confirmation, deletes the record
 * on the server and removes the row on success. A receiver registered on the host activity while
 * the view is created runs PullData again whenever the edit screen broadcasts a save, and
 * onDestroy unregisters it.
 */
package com.miverex.mood.home.cbt;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.ThinkingTable;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class ThinkingTabFragment extends Fragment {

    /**
     * Container that the rows are added to; it is emptied at the start of each rebuild.
     */
    @ViewInject(R.id.thinkingLayout)
    private LinearLayout thinkingLayout;


    /**
     * Fired by the edit screen after a successful save; it starts a new PullData each time because
     * an AsyncTask instance can only be executed once.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            new PullData().execute();
        }
    };


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cbt_helpbyself_thinkingtab_fragment, container,
                false);
        ViewUtils.inject(this, view);
        initView();
        return view;
    }

    /**
     * Loads the list at once and starts listening for saves, so later edits refresh the rows
     * without recreating the view.
     */
    private void initView() {
        new PullData().execute();
        registBroadcastReceiver();
    }

    /**
     * Rebuilds every row from the given list; it returns early when the fragment is detached,
     * since getActivity() is then null and inflation and colour lookup depend on it.
     */
    private void setThinkingTab(List<ThinkingTable> lists) {
        if (getActivity() == null) {
            return;
        }
        // Clearing first keeps a reload from appending the same pairs a second time.
        thinkingLayout.removeAllViews();

        for (int i = 0; i < lists.size(); i++) {
            final View convertView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_thinking_tab_item, null, false);
            TextView txt_nagetive = (TextView) convertView.findViewById(R.id.txt_negative);
            TextView txt_positive = (TextView) convertView.findViewById(R.id.txt_positive);
            txt_nagetive.setBackgroundColor(getActivity().getResources().getColor(R.color.color_navitive_child));
            txt_positive.setBackgroundColor(getActivity().getResources().getColor(R.color.color_positive_child));
            txt_nagetive.setText(lists.get(i).getNegative());
            txt_positive.setText(lists.get(i).getPositive());
            thinkingLayout.addView(convertView);

            // Captured per row so each listener acts on its own record rather than on whatever the
            // loop index last pointed to.
            final ThinkingTable thinkingTable = lists.get(i);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = ThinkingTabEditActivity.getIntent(getActivity(), thinkingTable);
                    startActivity(intent);
                }
            });
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    // The cancel button has no listener, so it only closes the dialog; the confirm
                    // button starts the delete.
                    builder.setTitle("提示").setMessage("你确定要删除吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTask<Void, Void, ResponseBean<String>>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    ProgressBox.show(getActivity(), "正在删除，请稍后...");
                                }

                                @Override
                                protected ResponseBean<String> doInBackground(Void... arg0) {
                                    // The delete request sends both the record's id and its isBase
                                    // value.
                                    String response = ServerAPI.getInstance(getActivity()).v4_trainDeletePositiveNegative(thinkingTable.getId(), thinkingTable.getIsBase());

                                    ResponseBean<String> responseBean = null;
                                    try {
                                        responseBean = new ResponseBean<String>(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return responseBean;
                                }

                                @Override
                                protected void onPostExecute(ResponseBean<String> responseBean) {
                                    super.onPostExecute(responseBean);
                                    ProgressBox.disMiss();
                                    // Unlike save in the edit screen, any bean that is not a
                                    // failure is treated here as a successful delete.
                                    if (responseBean != null && !responseBean.isNetProblem()) {
                                        if (responseBean.isFailure()) {
                                            ToastBox.show(getActivity(), responseBean.getMsg());
                                        } else {
                                            ToastBox.show(getActivity(), "删除成功");
                                            // Only this row is removed locally; the list is not
                                            // fetched again, and convertView is the row captured
                                            // when it was built.
                                            thinkingLayout.removeView(convertView);
                                        }
                                    } else {
                                        ToastBox.show(getActivity(), R.string.net_problem);
                                    }
                                }
                            }.execute();
                        }
                    });
                    builder.create().show();
                    return true;
                }
            });
        }
    }

    /**
     * Fetches the list in the background; on a network problem, a failure or an unparsable
     * response it leaves the current rows untouched and shows no message.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected ResponseBean<String> doInBackground(Void... arg0) {
            String response = ServerAPI.getInstance(getActivity()).v4_trainPositiveNegativeList();
            ResponseBean<String> responseBean = null;
            try {
                responseBean = new ResponseBean<String>(response);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            if (responseBean != null && !responseBean.isNetProblem()) {
                // Rows are rebuilt only when the bean reports no failure and also reports success.
                if (!responseBean.isFailure() && responseBean.isSuccess()) {

                    // The "list" value is read as a JSON array string, and the TypeToken keeps the
                    // ThinkingTable element type that a plain List class would lose.
                    List<ThinkingTable> thinkingTableList = new Gson().fromJson(
                            responseBean.optString("list"), new TypeToken<List<ThinkingTable>>() {
                            }.getType());
                    setThinkingTab(thinkingTableList);
                }
            }
        }
    }

    public static ThinkingTabFragment newInstance() {
        ThinkingTabFragment thinkingTabFragment = new ThinkingTabFragment();
        return thinkingTabFragment;
    }


    /**
     * Registered on the host activity, with the same action string the edit screen broadcasts.
     */
    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter("com.miverex.mood.home.cbt.ThinkingTabFragment");
        getActivity().registerReceiver(broadcastReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registBroadcastReceiver so the activity stops delivering saves to a fragment
        // that has been destroyed.
        getActivity().unregisterReceiver(broadcastReceiver);
    }
}
