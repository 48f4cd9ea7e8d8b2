/*
 * Lets the user pick a city from an alphabetically grouped list or a pinyin search, then hands the
 * chosen City back to the calling screen. onCreate injects the views and runs init, which wires
 * the side letter bar, the search box and both list click handlers, then loads cities through
 * initCities. Cities come from the local database when it has rows, otherwise from the server in
 * an AsyncTask whose results are also written back to the database. Either path feeds
 * setSourceDateList, which tags, sorts and binds the shared list field. A pick from either list
 * calls setResult with the City under the "city" extra and finishes.
 */
package com.miverex.mood.widget.sortlistview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.utils.AppDbManager;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CityActivity extends BaseActivity {
    @ViewInject(R.id.currentCity)
    TextView currentCity;
    @ViewInject(R.id.listView)
    ListView listView;
    @ViewInject(R.id.resultListView)
    ListView resultListView;
    @ViewInject(R.id.emptyLayout)
    EmptyLayout emptyLayout;
    @ViewInject(R.id.edit_search)
    EditText edit_search;
    @ViewInject(R.id.txt_cancel)
    TextView txt_cancel;
    @ViewInject(R.id.defaultLayout)
    LinearLayout defaultLayout;

    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private CitySearchAdapter resultAdapter;

    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;

    /**
     * Backing list owned by resultAdapter; it is mutated in place and followed by
     * notifyDataSetChanged so the adapter sees the new rows.
     */
    private List<City> resultCities = new ArrayList<City>();
    /**
     * Sorted list handed to SortAdapter; positions in listView index straight into it.
     */
    private List<City> list = new ArrayList<City>();
    private String city;

    /**
     * Kept so the background ServerAPI call can reach the activity context.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city);

        // Must run after setContentView and before init, because init reads the injected view
        // fields; it also binds the @Event handlers.
        x.view().inject(this);
        context = this;
        init();
    }

    @Event(R.id.btn_back)
    private void btnBack(View v) {
        finish();
    }

    private void init() {
        // Reads the extra set by the static getIntent; if it is absent the label shows "null"
        // through string concatenation.
        city = getIntent().getStringExtra("city");
        currentCity.setText("当前城市：" + city);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // adapter exists only after setSourceDateList gets a non-empty list, which may
                // come later from the network load, so touches before then are ignored.
                if (adapter == null) {
                    return;
                }
                // A result of -1 means no row starts with that letter, and the current scroll
                // position is kept.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        resultAdapter = new CitySearchAdapter(this, resultCities);
        resultListView.setAdapter(resultAdapter);
        initCities();

        edit_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = edit_search.getText().toString();

                // A blank or null keyword restores the grouped view and hides the result list and
                // cancel button.
                if (StringUtils.isBlankOrNull(keyword)) {
                    defaultLayout.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    txt_cancel.setVisibility(View.GONE);
                } else {
                    // A null lookup result keeps the previous result rows but still switches to
                    // the result list.
                    List<City> cities = AppDbManager.getInstance().findCitiesByPinyin(keyword);
                    if (cities != null) {
                        resultCities.clear();
                        resultCities.addAll(cities);
                        resultAdapter.notifyDataSetChanged();
                    }
                    defaultLayout.setVisibility(View.GONE);
                    resultListView.setVisibility(View.VISIBLE);
                    txt_cancel.setVisibility(View.VISIBLE);
                }
            }
        });

        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes resultCities directly, since resultAdapter is backed by that
                // same list.
                String city = ((City) resultCities.get(position)).getName();
                currentCity.setText("当前城市：" + city);

                resultListView.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                txt_cancel.setVisibility(View.GONE);
                // Clearing the text fires afterTextChanged with a blank keyword, which resets the
                // same visibility again.
                edit_search.setText("");

                Intent data = new Intent();
                // The cast to Serializable throws at runtime if City does not implement it.
                data.putExtra("city", (Serializable) resultCities.get(position));
                setResult(10000, data);

                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same object as the adapter's list, so the tapped position matches the sorted
                // row.
                String city = ((City) list.get(position)).getName();
                currentCity.setText("当前城市：" + city);
                Intent data = new Intent();
                data.putExtra("city", (Serializable) list.get(position));
                setResult(10000, data);
                finish();
            }
        });
    }

    private void initCities() {
        List<City> cities = AppDbManager.getInstance().findAllCities();
        // The database copy wins; the server is contacted only when the stored list is null or
        // empty.
        if (cities != null && !cities.isEmpty()) {
            emptyLayout.setErrorType(4);
            setSourceDateList(cities);
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    emptyLayout.setErrorType(2);
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    // Runs off the UI thread; a JSONException leaves responseBean null, which
                    // onPostExecute handles like a network problem.
                    String json = ServerAPI.getInstance(context).loginCityList();
                    ResponseBean<String> responseBean = null;
                    try {
                        responseBean = new ResponseBean<String>(json);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return responseBean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> responseBean) {
                    super.onPostExecute(responseBean);

                    // Checked in order: null or network problem, then failure with the server
                    // message, then success; a response that is neither failure nor success sets
                    // type 4 but loads no rows.
                    if (responseBean == null || responseBean.isNetProblem()) {
                        emptyLayout.setErrorType(1);
                    } else {
                        if (responseBean.isFailure()) {
                            emptyLayout.setErrorType(3);
                            emptyLayout.setErrorMessage(responseBean.getMsg());
                        } else {
                            emptyLayout.setErrorType(4);
                            if (responseBean.isSuccess()) {
                                Gson gson = new Gson();
                                // The "list" field holds a JSON array string; the TypeToken keeps
                                // the List<City> element type for Gson.
                                List<City> tempList = gson.fromJson(responseBean.optString("list"), new TypeToken<List<City>>() {}.getType());
                                for (int i = 0; i < tempList.size(); i++) {
                                    // Pinyin is set here so the rows saved below carry it;
                                    // filledData computes the sort letter separately.
                                    String pinyin = characterParser.getSelling(tempList.get(i).getName());
                                    tempList.get(i).setPinyin(pinyin);
                                }

                                setSourceDateList(tempList);
                                // The list is bound first, so the screen fills without waiting for
                                // the database write, which runs on its own thread.
                                saveOrUpdateCities(tempList);
                            }
                        }
                    }
                }
            }.execute();
        }
    }

    /**
     * Same reset as a blank keyword, plus clearing the field.
     */
    @Event(value = R.id.txt_cancel, type = View.OnClickListener.class)
    private void cancelSearch(View v) {
        defaultLayout.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
        txt_cancel.setVisibility(View.GONE);
        edit_search.setText("");
    }

    private void saveOrUpdateCities(final List<City> tempList) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppDbManager.getInstance().saveCities(tempList);
            }
        }).start();
    }

    private void setSourceDateList(List<City> cityList) {
        // Appends rather than replaces; each initCities path calls it once, and an empty input
        // leaves adapter null.
        list.addAll(filledData(cityList));
        if (!list.isEmpty()) {
            // Sorts in place after filledData has set every sort letter, then binds a new adapter
            // to the sorted list.
            Collections.sort(list, pinyinComparator);
            adapter = new SortAdapter(this, list);
            listView.setAdapter(adapter);
        }
    }

    private List<City> filledData(List<City> datas) {
        List<City> mSortList = new ArrayList<City>();

        // The first pinyin character, uppercased, becomes the section letter; pinyin "shanghai"
        // gives "S", while "3d" gives "#". Pinyin must be non-empty, since substring(0, 1) needs
        // one character. Items are changed in place and the same objects are returned.
        for (int i = 0; i < datas.size(); i++) {
            City city = datas.get(i);
            String pinyin = characterParser.getSelling(city.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                city.setSortLetters(sortString.toUpperCase());
            } else {
                city.setSortLetters("#");
            }

            mSortList.add(city);
        }
        return mSortList;
    }

    /**
     * Builds the launch intent with the "city" extra that init reads for the current-city label.
     */
    public static Intent getIntent(Context context,String city){
        Intent intent = new Intent(context,CityActivity.class);
        intent.putExtra("city",city);
        return intent;
    }
}
