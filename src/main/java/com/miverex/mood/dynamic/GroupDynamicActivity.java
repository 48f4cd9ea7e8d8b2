/*
 * Hosts two tabs that swap a fragment into the new_fragment container, starting with
 * DynamicRelaxFragment. The int tab remembers which tab is active. Tapping the inactive tab
 * recolors both labels and swaps in that tab's fragment, while tapping the active tab opens a
 * drop-down of that tab's Classify entries below the label. Choosing an entry dismisses the
 * drop-down.
 */
package com.miverex.mood.dynamic;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;
import com.miverex.mood.bean.Classify;

import java.util.List;

public class GroupDynamicActivity extends BaseFragmentActivity {

    @ViewInject(R.id.layout)
    private LinearLayout layout;
    @ViewInject(R.id.txt_relax)
    private TextView txt_relax;
    @ViewInject(R.id.txt_practise)
    private TextView txt_practise;
    private FragmentManager fragmentManager;
    private PopupWindow listPopupWindow;
    private ListView listView;
    private ClassifyAdapter classifyAdapter;
    /**
     * The entries for the two drop-downs are fetched once, when the activity object is
     * constructed.
     */
    private List<Classify> listOne = AppConstant.getClassifyOne();
    private List<Classify> listTwo = AppConstant.getClassifyTwo();
    /**
     * 0 for the relax tab and 1 for the practise tab. It starts at 0 to match the fragment
     * committed in init.
     */
    int tab = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_dynamic);
        ViewUtils.inject(this);
        init();
    }

    @OnClick(R.id.btnBack)
    private void goBack(View view) {
        this.finish();
    }

    private void init() {
        fragmentManager = getSupportFragmentManager();
        // Commits the first tab's fragment so the screen has content before any tab is tapped.
        fragmentManager.beginTransaction().replace(R.id.new_fragment, new DynamicRelaxFragment()).commit();

        View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_listview, null);
        listView = (ListView) view.findViewById(R.id.listview);
        View grayView = view.findViewById(R.id.grayView);
        // The popup is made focusable and outside-touchable with a background drawable, so a tap
        // outside closes it. The grayView listener below is another way to close it.
        listPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listPopupWindow.setOutsideTouchable(true);
        listPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        listPopupWindow.setTouchable(true);
        listPopupWindow.setFocusable(true);

        grayView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listPopupWindow.dismiss();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Classify classify = (Classify) adapterView.getAdapter().getItem(i);
                if (classify.getId() == 2) {
                    // 最新
                } else if (classify.getId() == 3) {
                    //最热
                } else {
                    //待审核

                }
                listPopupWindow.dismiss();
            }
        });
    }

    /**
     * 解压减压
     */
    @OnClick(R.id.txt_relax)
    private void selectOne(View view) {
        // Example: with tab at 1, a tap on the relax label recolors the labels, swaps in a new
        // DynamicRelaxFragment and sets tab to 0. A second tap then opens the drop-down with
        // listOne.
        if (tab == 0) {
            // A new adapter is set each time the drop-down opens, because both tabs share the one
            // listView.
            classifyAdapter = new ClassifyAdapter(this, listOne);
            listView.setAdapter(classifyAdapter);
            //添加并且显示
            listPopupWindow.showAsDropDown(view, 0, 2);
        } else {
            txt_relax.setTextColor(getResources().getColor(R.color.app_blue));
            txt_practise.setTextColor(getResources().getColor(R.color.font_gray));
            fragmentManager.beginTransaction().replace(R.id.new_fragment, new DynamicRelaxFragment()).commit();
        }
        tab = 0;
    }

    /**
     * 心理服务
     */
    @OnClick(R.id.txt_practise)
    private void selectTwo(View view) {
        // Mirrors selectOne: this opens the drop-down with listTwo only when the practise tab is
        // already active.
        if (tab == 1) {
            classifyAdapter = new ClassifyAdapter(this, listTwo);
            listView.setAdapter(classifyAdapter);
            //添加并且显示
            listPopupWindow.showAsDropDown(view, 0, 2);
        } else {
            txt_relax.setTextColor(getResources().getColor(R.color.font_gray));
            txt_practise.setTextColor(getResources().getColor(R.color.app_blue));
            fragmentManager.beginTransaction().replace(R.id.new_fragment, new DynamicPractiseFragment()).commit();
        }
        tab = 1;
    }

}
