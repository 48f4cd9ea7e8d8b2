/*
 * Fragment with two buttons that each start TestActivity, passing flag 1 or 2 to choose the test.
 */
package com.miverex.mood.other;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;

public class HelpFragment extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout params from a container are not applied to the root
        // view.
        View view = inflater.inflate(R.layout.help_fragment, null);
        // Binds the @OnClick methods using the inflated view as the root, because a Fragment has
        // no content view of its own.
        ViewUtils.inject(this,view);
        return view;
    }

    @OnClick(R.id.btnTestOne)
    private void btnTestOne(View view){
        // getActivity supplies the Context and is null while the fragment is detached.
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("flag", 1);
        startActivity(intent);
    }

    @OnClick(R.id.btnTestTwo)
    private void btnTestTwo(View view){
        Intent intent = new Intent(getActivity(), TestActivity.class);
        intent.putExtra("flag", 2);
        startActivity(intent);
    }
}
