/*
 * The same two-tab switcher as an activity, but as a fragment that drives the host activity's
 * new_fragment container. The int tab tracks the active tab. Tapping the inactive tab swaps in
 * that tab's default fragment, while tapping the active tab opens a drop-down of Classify entries.
 * Choosing an entry builds a new fragment of that tab's kind, passes it an int argument picked by
 * the entry's id ("score" for relax, "category" for practise), and swaps it in.
 */
package com.miverex.mood.dynamic;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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
import com.miverex.mood.R;
import com.miverex.mood.bean.Classify;

import java.util.List;

public class NewFragment extends Fragment implements View.OnTouchListener {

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
    private List<Classify> listOne = AppConstant.getClassifyOne();
    private List<Classify> listTwo = AppConstant.getClassifyTwo();
    int tab = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent and returned as this fragment's view. Injection then binds
        // the annotated fields to views inside it.
        View view = inflater.inflate(R.layout.new_fragment, null);
        ViewUtils.inject(this, view);
        // 将当前的fragment布局给拦截(不让其消失)
        view.setOnTouchListener(this);
        init();
        return view;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true consumes every touch that reaches the root view, so touches on empty
        // areas do not reach views behind it.
        return true;
    }

    private void init() {
        // Uses the host activity's fragment manager, so every replace targets a container in the
        // activity's layout. init runs from onCreateView, where the fragment is attached and
        // getActivity is available.
        fragmentManager = getActivity().getSupportFragmentManager();
        // The default content is a DynamicRelaxFragment with no arguments, matching the initial
        // tab value of 0.
        fragmentManager.beginTransaction().replace(R.id.new_fragment, new DynamicRelaxFragment()).commit();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_listview, null);
        listView = (ListView) view.findViewById(R.id.listview);
        View grayView = view.findViewById(R.id.grayView);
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
                // The entry id picks the fragment and argument. Ids 2, 3 and 1 give
                // DynamicRelaxFragment with score 6, 3 and 0. Ids 4, 5 and 6 give
                // DynamicPractiseFragment with category 0, 1 and 2. Example: id 5 gives
                // DynamicPractiseFragment with category 1. Any other id replaces nothing, but the
                // drop-down still closes.
                Classify classify = (Classify) adapterView.getAdapter().getItem(i);
                // 解压减压
                if (classify.getId() == 2) {
                    //解压减压最新
                    DynamicRelaxFragment dynamicRelaxFragment = new DynamicRelaxFragment();
                    // Each branch builds a fresh fragment and Bundle and sets the arguments before
                    // the commit.
                    Bundle bundle = new Bundle();
                    bundle.putInt("score", 6);
                    dynamicRelaxFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicRelaxFragment).commit();
                } else if (classify.getId() == 3) {
                    //解压减压最热
                    DynamicRelaxFragment dynamicRelaxFragment = new DynamicRelaxFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("score", 3);
                    dynamicRelaxFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicRelaxFragment).commit();
                } else if (classify.getId() == 1) {
                    //解压减压待审核
                    DynamicRelaxFragment dynamicRelaxFragment = new DynamicRelaxFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("score", 0);
                    dynamicRelaxFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicRelaxFragment).commit();
                }// 心理服务
                else if (classify.getId() == 4) {
                    // 心理服务最新
                    DynamicPractiseFragment dynamicPractiseFragment = new DynamicPractiseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 0);
                    dynamicPractiseFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicPractiseFragment).commit();
                } else if (classify.getId() == 5) {
                    // 心理服务最热
                    DynamicPractiseFragment dynamicPractiseFragment = new DynamicPractiseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 1);
                    dynamicPractiseFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicPractiseFragment).commit();
                } else if (classify.getId() == 6) {

                    // 心理服务待审核
                    DynamicPractiseFragment dynamicPractiseFragment = new DynamicPractiseFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("category", 2);
                    dynamicPractiseFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.new_fragment, dynamicPractiseFragment).commit();
                }
                // Runs after every choice, whichever branch was taken.
                listPopupWindow.dismiss();
            }
        });
    }

    /**
     * 解压减压
     */
    @OnClick(R.id.txt_relax)
    private void selectOne(View view) {
        // Example: on the relax tab, tapping the relax label opens the drop-down. With tab at 1,
        // the same tap swaps in a DynamicRelaxFragment with no arguments, which replaces any
        // fragment chosen earlier from the drop-down.
        if (tab == 0) {
            // Uses the host activity as the adapter's context, and builds a new adapter each time
            // because the listView is shared.
            classifyAdapter = new ClassifyAdapter(getActivity(), listOne);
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
        // Mirrors selectOne: this opens the drop-down with listTwo only while the practise tab is
        // active, and otherwise swaps in a DynamicPractiseFragment with no arguments.
        if (tab == 1) {
            classifyAdapter = new ClassifyAdapter(getActivity(), listTwo);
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
