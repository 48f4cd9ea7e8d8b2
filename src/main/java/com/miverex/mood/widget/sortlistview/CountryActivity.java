/*
 * Shows a fixed list of countries or regions, read from a string array resource and grouped
 * alphabetically, and returns the picked Country to the calling screen. It reuses the city screen
 * layout and hides the search box and cancel button in init, while the search listeners stay
 * attached to the hidden field. getCountryList parses the resource, setSourceDateList tags, sorts
 * and binds the entries, and the side letter bar jumps to a section. A tap on the main list calls
 * setResult with the Country under the "country" extra and finishes.
 */
package com.miverex.mood.widget.sortlistview;

import android.content.Context;
import android.content.Intent;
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

import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.AppDbManager;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CountryActivity extends BaseActivity {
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
    private SortCountryAdapter adapter;
    private CountrySearchAdapter resultAdapter;

    private CharacterParser characterParser;
    private PinyinCountryComparator pinyinComparator;

    private List<Country> resultCities = new ArrayList<Country>();
    /**
     * Sorted list handed to SortCountryAdapter; listView positions index straight into it.
     */
    private List<Country> list = new ArrayList<Country>();
    private String country;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the city layout, so the view ids and injected fields match CityActivity.
        setContentView(R.layout.activity_city);

        x.view().inject(this);
        context = this;
        init();
    }

    @Event(R.id.btn_back)
    private void btnBack(View v) {
        finish();
    }

    private void init() {
        // The shared layout's search controls are hidden because this screen offers only the
        // grouped list.
        edit_search.setVisibility(View.GONE);
        txt_cancel.setVisibility(View.GONE);
        // Reads the extra set by the static getIntent for the current label.
        country = getIntent().getStringExtra("country");
        currentCity.setText("当前国家/地区：" + country);
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinCountryComparator();
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            public void onTouchingLetterChanged(String s) {
                // adapter is assigned synchronously by initCities during init when the resource
                // array is non-empty; -1 means no row starts with that letter.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });

        resultAdapter = new CountrySearchAdapter(this, resultCities);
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

                if (StringUtils.isBlankOrNull(keyword)) {
                    defaultLayout.setVisibility(View.VISIBLE);
                    resultListView.setVisibility(View.GONE);
                    txt_cancel.setVisibility(View.GONE);
                } else {
                    List<Country> cities = getCountryList();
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
                // position indexes resultCities directly, since resultAdapter is backed by it.
                String city = resultCities.get(position).getName();
                currentCity.setText("当前国家/地区：" + city);

                resultListView.setVisibility(View.GONE);
                defaultLayout.setVisibility(View.VISIBLE);

                InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

                txt_cancel.setVisibility(View.GONE);
                edit_search.setText("");

                Intent data = new Intent();
                data.putExtra("city", (Serializable) resultCities.get(position));
                setResult(10000, data);

                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String city = list.get(position).getName();
                currentCity.setText("当前国家/地区：" + city);
                Intent data = new Intent();
                // The caller reads the picked Country from the "country" extra; the cast needs
                // Country to be Serializable.
                data.putExtra("country", (Serializable) list.get(position));
                setResult(10000, data);
                finish();
            }
        });
    }

    private List<Country> getCountryList() {
        String[] countries = getResources().getStringArray(
                R.array.country_code_list_ch);

        List<Country> tempList = new ArrayList<Country>();

        for (int i = 0; i < countries.length; i++) {
            // The asterisk is escaped because split takes a regex; "Name*86" gives name "Name" and
            // code "86". Each entry needs at least one asterisk, or cc[1] is out of bounds.
            String[] cc = countries[i].split("\\*");

            Country country = new Country();
            country.setName(cc[0]);
            country.setCode(cc[1]);

            tempList.add(country);
        }

        return tempList;
    }

    private void initCities() {
        // The data is local and read synchronously, so no loading state is shown.
        emptyLayout.setErrorType(4);
        setSourceDateList(getCountryList());
    }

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

    private void setSourceDateList(List<Country> countryList) {
        // Appends to list; initCities runs once from init, so entries are added once.
        list.addAll(filledData(countryList));
        if (!list.isEmpty()) {
            // Sorts in place after filledData has set every sort letter, then binds a new adapter.
            Collections.sort(list, pinyinComparator);
            adapter = new SortCountryAdapter(this, list);
            listView.setAdapter(adapter);
        }
    }

    private List<Country> filledData(List<Country> datas) {
        List<Country> mSortList = new ArrayList<Country>();

        // The first pinyin character, uppercased, is the section letter; pinyin "faguo" gives "F",
        // anything outside A to Z gives "#". Pinyin must be non-empty for substring(0, 1).
        for (int i = 0; i < datas.size(); i++) {
            Country country = datas.get(i);
            String pinyin = characterParser.getSelling(country.getName());
            String sortString = pinyin.substring(0, 1).toUpperCase();

            if (sortString.matches("[A-Z]")) {
                country.setSortLetters(sortString.toUpperCase());
            } else {
                country.setSortLetters("#");
            }

            mSortList.add(country);
        }
        return mSortList;
    }

    /**
     * Builds the launch intent with the "country" extra that init reads.
     */
    public static Intent getIntent(Context context,String country){
        Intent intent = new Intent(context,CountryActivity.class);
        intent.putExtra("country",country);
        return intent;
    }
}
