/*
 * Entry screen whose buttons each open another screen. Handlers are bound by xUtils @Event after
 * injection in onCreateView. The doctor and consult buttons open CounselorListActivity with
 * different role constants and trailing numbers. Two buttons open CounselorDetailActivity for a
 * counselor id stored in SharedPreferenceAPI. A stored id of 0 means none has been set, and those
 * buttons then show a toast instead of navigating.
 */
package com.miverex.mood.diagnose;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.discovery.SearchActivity;
import com.miverex.mood.home.consult.ConsultDialogActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.widget.ToastBox;

import org.xutils.view.annotation.Event;
import org.xutils.x;

public class NewDiagnoseFragment extends BaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_diagnose_fragment_new, container, false);
        // Binds the @Event methods below to their views; without it none of the buttons respond.
        x.view().inject(this, view);
        return view;
    }

    @Event(R.id.btnService)
    private void btnService(View view) {
        Intent intent = new Intent(getActivity(), ConsultDialogActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnDoctor)
    private void btnDoctor(View view) {
        Intent intent = CounselorListActivity.getIntent(getActivity(), "",
                CounselorListActivity.ROLE_DOCTOR, 0, 2);
        startActivity(intent);
    }

    @Event(R.id.btnConsult)
    private void btnConsult(View view) {
        Intent intent = CounselorListActivity.getIntent(getActivity(), "",
                CounselorListActivity.ROLE_CONSULT, 0, 0);
        startActivity(intent);
    }

    @Event(R.id.txt_search)
    private void txt_search(View view) {
        Intent intent = new Intent(getActivity(), SearchActivity.class);
        startActivity(intent);
    }

    @Event(R.id.btnConsultHistory)
    private void btnConsultHistory(View view) {
        Intent intent = ConsultRecordHistoryActivity.getIntent(getActivity(), 1);
        startActivity(intent);
    }

    @Event(R.id.btnFangfufa)
    private void btnFangfufa(View view) {
        // 0 is the "not set" value; any other id is passed straight to the detail screen.
        int consultorId = SharedPreferenceAPI.getInstance(getActivity()).getRehabilitationConsulterId();
        if (consultorId == 0) {
            ToastBox.show(getActivity(), "尚未指定咨询师");
        } else {
            Intent intent = CounselorDetailActivity.getIntent(getActivity(), consultorId, 2, 1);
            startActivity(intent);
        }

    }

    @Event(R.id.btnRelatives)
    private void btnRelatives(View view) {
        // Same flow as btnFangfufa, but reads the family-members counselor id from preferences.
        int consultorId = SharedPreferenceAPI.getInstance(getActivity()).getFamilyMembersConsulterId();
        if (consultorId == 0) {
            ToastBox.show(getActivity(), "尚未指定咨询师");
        } else {
            Intent intent = CounselorDetailActivity.getIntent(getActivity(), consultorId, 2, 1);
            startActivity(intent);
        }

    }
}
