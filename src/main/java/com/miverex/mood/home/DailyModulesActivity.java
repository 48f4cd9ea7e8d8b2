/*
 * Lets the user choose which daily training modules to keep and in what order, then submits that
 * choice. On creation the PullData task fetches every module from ServerAPI into list and copies
 * the ones the server already marks selected into selectList. The adapter receives both lists, and
 * its callback toggles a module in or out of selectList and renumbers sort values from its
 * position there. The finish button orders selectList by sort, posts the ids as a comma-separated
 * string, broadcasts the returned modules to the home page and closes. A plain tap on a grid cell
 * instead opens that module's own training screen, chosen by its type.
 */
package com.miverex.mood.home;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.DailyModules;
import com.miverex.mood.dailymodules.BreathActivity;
import com.miverex.mood.dailymodules.ModelActivity;
import com.miverex.mood.dailymodules.RelaxActivity;
import com.miverex.mood.dailymodules.SmileActivity;
import com.miverex.mood.dailymodules.SocialSupportActivity;
import com.miverex.mood.dailymodules.SportsActivity;
import com.miverex.mood.dailymodules.ThinkingTableActivity;
import com.miverex.mood.home.adapter.DailyModulesAdapter;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

//定制每日训练模块
public class DailyModulesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled by ViewUtils.inject in onCreate and null before that, as are the other injected
     * views.
     */
    @ViewInject(R.id.gridView)
    private GridView gridView;

    private Context context;
    private DailyModulesAdapter adapter;

    /**
     * Every module from the server, in server order; positions from the grid and from the adapter
     * callback index this list.
     */
    private List<DailyModules> list = new ArrayList<DailyModules>();
    /**
     * Modules the user has chosen, in the order they were chosen; it holds the same objects as
     * list, so a selected flag set through one is seen through the other.
     */
    private List<DailyModules> selectList = new ArrayList<DailyModules>();

    @ViewInject(R.id.error_layout)
    private EmptyLayout mErrorLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_modules);
        // Must come after setContentView so the injected views exist, and before init, which uses
        // gridView.
        ViewUtils.inject(this);

        context = this;
        init();
    }

    private void init() {
        // Both lists are still empty here; later code only fills and changes them in place, so
        // these same list objects must stay the ones the adapter was given.
        adapter = new DailyModulesAdapter(this, list, selectList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);

        // onPostExecute runs on the main thread only after init returns, so the callback set below
        // is always in place before any data arrives.
        new PullData().execute();

        adapter.setCallBack(new DailyModulesAdapter.CallBack() {
            @Override
            public void itemClick(int position) {
                DailyModules dm = list.get(position);
                if (dm.isSelected()) {
                    dm.setSelected(false);
                    // Removes by id, not by object identity, and stops at the first match.
                    for (int i = 0; i < selectList.size(); i++) {
                        if (dm.getId() == selectList.get(i).getId()) {
                            selectList.remove(i);
                            break;
                        }
                    }
                } else {
                    dm.setSelected(true);
                    // New picks go to the end; with two modules already chosen, a third gets sort
                    // 3 from setSort.
                    selectList.add(dm);
                }

                // Sort values are renumbered after every toggle so that btnFinish's ordering
                // follows selection order.
                setSort();

                adapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.btnFinish)
    private void btnFinish(View view) {
        StringBuffer sb = new StringBuffer();

        // Ascending by sort: ids 7 and 3 with sorts 2 and 1 are sent as "3,7".
        Collections.sort(selectList, new Comparator<DailyModules>() {
            @Override
            public int compare(DailyModules lhs, DailyModules rhs) {
                return lhs.getSort() - rhs.getSort();
            }
        });

        for (int i = 0; i < selectList.size(); i++) {
            DailyModules dm = selectList.get(i);
            sb.append(dm.getId());
            sb.append(",");
        }

        String s = "";
        // With nothing selected the buffer is empty and substring(0, -1) would throw; the guard
        // sends an empty string instead.
        if (sb.length() > 0) {
            s = sb.substring(0, sb.length() - 1);
        }

        Log.e("ids", s);
        // Copied into a final local so the anonymous AsyncTask can capture it.
        final String ids = s;

        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                ProgressBox.show(context, "正在提交数据，请稍后...");
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context)
                        .dailyModulyCustom(ids);
                ResponseBean<String> response = null;

                try {
                    // A JSONException leaves response null, which onPostExecute reports as a
                    // network problem.
                    response = new ResponseBean<String>(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return response;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                ProgressBox.disMiss();
                if (result == null || result.isNetProblem()) {
                    ToastBox.show(context, R.string.net_problem);
                } else if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    ToastBox.show(context, "定制成功");

                    Gson gson = new Gson();
                    // Gson builds an ArrayList for a List type, which lets the result be assigned
                    // here and passed as a parcelable list extra.
                    ArrayList<DailyModules> tempList = gson.fromJson(// 首页视图上的
                            result.optString("dailyModules"), new TypeToken<List<DailyModules>>() {
                            }.getType());

                    Intent data = new Intent();
                    data.putParcelableArrayListExtra("dailyModules", tempList);
                    // flags 1 tells the receiver that the broadcast comes from customization;
                    // ExerciseActivity sends the same action with no extras.
                    data.putExtra("flags", 1);// 说明是定制的过来的
                    data.setAction("home_page_refresh");
                    sendBroadcast(data);
                    finish();
                }
            }
        }.execute();
    }

    @OnClick(R.id.goBack)
    private void goBack(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A cell tap opens the training screen; selection toggling only goes through the adapter
        // callback.
        goToTools(list.get(position));
    }

    /**
     * For each chosen module at index i, gives the entry with the same id in list sort i + 1:
     * selectList [id 5, id 2] gives id 5 sort 1 and id 2 sort 2; entries not in selectList keep
     * the value they had.
     */
    private void setSort() {
        for (int i = 0; i < selectList.size(); i++) {
            for (int j = 0; j < list.size(); j++) {
                if (selectList.get(i).getId() == list.get(j).getId()) {
                    list.get(j).setSort(i + 1);
                }
            }
        }
    }

    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Error type 2 is set while the request runs; onPostExecute replaces it with 1 on a
            // network problem or with 4 on success.
            mErrorLayout.setErrorType(2);
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).dailyModuleList();
            ResponseBean<String> response = null;

            try {
                response = new ResponseBean<String>(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return response;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> result) {
            super.onPostExecute(result);
            if (result == null || result.isNetProblem()) {
                mErrorLayout.setErrorType(1);
            } else if (result.isFailure()) {
                mErrorLayout.setErrorMessage(result.getMsg());
            } else if (result.isSuccess()) {
                mErrorLayout.setErrorType(4);

                Gson gson = new Gson();
                List<DailyModules> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<DailyModules>>() {
                }.getType());

                // Appended into the list object the adapter already holds rather than replacing
                // it.
                list.addAll(tempList);
                // The initial selection comes from the server's selected flags, so selectList
                // starts in list order.
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i).isSelected()) {
                        selectList.add(list.get(i));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 条转到情绪训练目录
     */
    private void goToTools(DailyModules dailyModules) {
        // Maps the module type to a screen and passes the module itself as the "dailyModule"
        // extra.
        final int type = dailyModules.getType();

        Intent intent = new Intent();
        intent.putExtra("dailyModule", dailyModules);
        if (type == 4) {
            intent.setClass(context, SmileActivity.class);
        } else if (type == 5) {
            intent.setClass(context, SportsActivity.class);
        } else if (type == 6) {
            intent.setClass(context, RelaxActivity.class);
        } else if (type == 7) {
            intent.setClass(context, BreathActivity.class);
        } else if (type == 20 || type == 24) {
            intent.setClass(context, ThinkingTableActivity.class);
        } else if (type == 1 || type == 14 || type == 15
                || type == 16 || type == 17 || type == 21 || type == 22 || type == 3
                || type == 18 || type == 13 || type == 19) {
            intent.setClass(context, ModelActivity.class);
        } else if (type == 2 || type == 12) {
            intent.setClass(context, SocialSupportActivity.class);
        } else if (type == 8 || type == 9 || type == 10 || type == 11 || type == 23) {
            // These types replace the intent with ExerciseActivity's, dropping the dailyModule
            // extra; type 23 uses singleTrainId with isTrainTool 0, so finishing it records points
            // in ExerciseActivity, while the others use trainId with isTrainTool 1 and simply
            // close.
            if (type == 23) {
                intent = ExerciseActivity.getIntent(context, 0, dailyModules
                        .getSingleTrainId(), 0, 0, true, type, "");
            } else {
                intent = ExerciseActivity.getIntent(context, 0, dailyModules
                        .getTrainId(), 0, 1, true, type, "");
            }
        }

        startActivity(intent);

    }
}
