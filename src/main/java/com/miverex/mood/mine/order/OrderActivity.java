/*
 * Hosts the order lists as four tabs, each a button with a title and underline, and shows one list
 * fragment at a time in cbt_content. btnBasic shows TrainCampOrderFragment, btnSkilled
 * ConsultOrderFragment, btnPour PourOrderFragment and btnMind MindOrderFragment. Callers open the
 * screen through getIntent, whose tab extra picks one of the first two tabs at start-up. Each tab
 * handler recolors all four titles and underlines so that only the chosen one is blue.
 */
package com.miverex.mood.mine.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.mood.BaseFragmentActivity;
import com.miverex.mood.R;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class OrderActivity extends BaseFragmentActivity {

    @ViewInject(R.id.txt_basic)
    private TextView txt_basic;
    @ViewInject(R.id.imgLeftLine)
    private ImageView imgLeftLine;
    @ViewInject(R.id.btnBasic)
    private LinearLayout btnBasic;
    @ViewInject(R.id.txt_skilled)
    private TextView txt_skilled;
    @ViewInject(R.id.imgRightLine)
    private ImageView imgRightLine;
    @ViewInject(R.id.btnSkilled)
    private LinearLayout btnSkilled;
    @ViewInject(R.id.txt_pour)
    private TextView txt_pour;
    @ViewInject(R.id.imgRightLine2)
    private ImageView imgRightLine2;
    @ViewInject(R.id.btnPour)
    private LinearLayout btnPour;
    @ViewInject(R.id.txt_mind)
    private TextView txt_mind;
    @ViewInject(R.id.imgRightLine3)
    private ImageView imgRightLine3;
    @ViewInject(R.id.btnMind)
    private LinearLayout btnMind;

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    private FragmentManager fragmentManager;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Removing the saved fragment state before super.onCreate keeps the support library from
        // recreating the old fragments after a restart. initView then adds a fresh fragment for
        // the starting tab.
        if (savedInstanceState != null){
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        x.view().inject(this);
        // Must run after the injection call above, because it uses the annotated views.
        initView();
    }

    private void initView(){
        txt_title.setText("订单");
        fragmentManager = getSupportFragmentManager();
        // tab 0, which is also the default when the extra is missing, starts on btnBasic. Any
        // other value, such as 1, starts on btnSkilled, so the Pour and Mind tabs are reached only
        // by tapping.
        int tab = getIntent().getIntExtra("tab",0);
        if (tab==0){
            // performClick goes through the button's click handling, so the start tab is set up
            // the same way as a tap.
            btnBasic.performClick();
        }else {
            btnSkilled.performClick();
        }
    }

    /**
     * Builds the launch intent: pass 0 for the btnBasic tab and any other value for btnSkilled.
     */
    public static Intent getIntent(Context context,int tab){
        Intent intent=new Intent(context,OrderActivity.class);
        intent.putExtra("tab",tab);
        return intent;
    }

    @Event(R.id.btnBack)
    private void goBack(View view){
        finish();
    }

    @Event(R.id.btnSkilled)
    private void btnSkilled(View view){
        txt_skilled.setTextColor(getResources().getColor(R.color.app_blue));
        imgRightLine.setBackgroundResource(R.drawable.blue_line_bg);
        txt_basic.setTextColor(getResources().getColor(R.color.font_gray));
        imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_pour.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine2.setBackgroundResource(R.drawable.gray_line_bg);
        txt_mind.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine3.setBackgroundResource(R.drawable.gray_line_bg);
        // replace drops the current fragment, so each tap creates a new ConsultOrderFragment that
        // starts again at page 1 with no earlier rows.
        fragmentManager.beginTransaction().replace(R.id.cbt_content, new ConsultOrderFragment()).commit();
    }

    @Event(R.id.btnBasic)
    private void btnBasic(View view){
        txt_skilled.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_pour.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine2.setBackgroundResource(R.drawable.gray_line_bg);
        txt_basic.setTextColor(getResources().getColor(R.color.app_blue));
        imgLeftLine.setBackgroundResource(R.drawable.blue_line_bg);
        txt_mind.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine3.setBackgroundResource(R.drawable.gray_line_bg);
        // Re-tapping the selected tab still replaces its fragment, which reloads the list from the
        // start.
        fragmentManager.beginTransaction().replace(R.id.cbt_content, new TrainCampOrderFragment()).commit();
    }

    @Event(R.id.btnPour)
    private void btnPour(View view){
        txt_pour.setTextColor(getResources().getColor(R.color.app_blue));
        imgRightLine2.setBackgroundResource(R.drawable.blue_line_bg);
        txt_skilled.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_basic.setTextColor(getResources().getColor(R.color.font_gray));
        imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_mind.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine3.setBackgroundResource(R.drawable.gray_line_bg);
        fragmentManager.beginTransaction().replace(R.id.cbt_content, new PourOrderFragment()).commit();
    }

    @Event(R.id.btnMind)
    private void btnMind(View view){
        txt_mind.setTextColor(getResources().getColor(R.color.app_blue));
        imgRightLine3.setBackgroundResource(R.drawable.blue_line_bg);
        txt_skilled.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_basic.setTextColor(getResources().getColor(R.color.font_gray));
        imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
        txt_pour.setTextColor(getResources().getColor(R.color.font_gray));
        imgRightLine2.setBackgroundResource(R.drawable.gray_line_bg);

        // Unlike the other tabs, this commit is allowed after the activity state is saved, where
        // plain commit throws IllegalStateException. The change is then not restored if the
        // activity is recreated.
        fragmentManager.beginTransaction().replace(R.id.cbt_content, new MindOrderFragment()).commitAllowingStateLoss();
    }
}
