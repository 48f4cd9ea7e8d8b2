/*
 * Fetches a list of training plans from the server in a background task and shows them in a list
 * view, with a tip text taken from the same reply. Views are injected into the fields first, then
 * init binds the adapter to the shared list, wires item taps and the error layout, and starts the
 * first load. A successful load replaces the list contents in place, so the adapter, which holds
 * that same list object, only needs a change notification. Tapping an item opens a detail screen
 * for that item's id.
 */
package com.miverex.mood.practise;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.home.adapter.PlanSingleAdapter;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.PlanSingle;
import com.miverex.mood.widget.EmptyLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/****
 * mbsr训练
 */
public class MbsrFragment extends Fragment {

	@ViewInject(R.id.actionListView)
	private ListView actionListView;
	@ViewInject(R.id.error_layout)
	private EmptyLayout mErrorLayout;
	@ViewInject(R.id.txt_tips)
	private TextView txt_tips;

	/**
	 * Shared with the adapter created in init, so it must be changed in place rather than
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private List<PlanSingle> list=new ArrayList<PlanSingle>();
	private PlanSingleAdapter actionAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent means no layout params from the container are applied;
		// injection must come after inflation because it binds the annotated fields from this
		// view.
		View v=inflater.inflate(R.layout.mbsr_fragment, null);
		ViewUtils.inject(this, v);
		init();
		return v;
	}
	private void init(){
		actionAdapter = new PlanSingleAdapter(getActivity(),list,true);
		actionListView.setAdapter(actionAdapter);
		actionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				MbsrFragment.this.itemClick(parent, view, position, id);
			}
		});
		// Tapping the error layout reruns the whole load, so a failed fetch can be retried.
		mErrorLayout.setOnLayoutClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PullData().execute();
			}
		});
		new PullData().execute();
	}

	private void itemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read through the adapter rather than the list field, so it matches what the
		// list view is showing.
		PlanSingle ps = (PlanSingle) parent.getAdapter().getItem(position);
		if (ps != null) {
			Intent actionDetail = new Intent(getActivity(),PlanDetailActivity.class);
			actionDetail.putExtra("trainId",ps.getId());
			actionDetail.putExtra("hideTrain", 1);
			startActivity(actionDetail);
		}
	}

	//列表
	private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Type 2 is set before the request starts and stays until onPostExecute replaces it.
			mErrorLayout.setErrorType(2);
		}

		@Override
		protected ResponseBean<String> doInBackground(Void... params) {
			// Runs off the UI thread; a JSON parse failure leaves result null, which onPostExecute
			// handles the same way as a network problem.
			String json = ServerAPI.getInstance(getActivity()).trainMindfulnessList();
			ResponseBean<String> result=null;
			try {
				result = new ResponseBean<String>(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResponseBean<String> result) {
			super.onPostExecute(result);
			// Type 4 is set first; a network problem, an unparsable reply or a failure overrides it
			// with 1, and a failure also sets the message.
			mErrorLayout.setErrorType(4);
			if (result==null||result.isNetProblem()) {
				mErrorLayout.setErrorType(1);
				return ;
			}
			if (result.isFailure()) {
				mErrorLayout.setErrorType(1);
				mErrorLayout.setErrorMessage(result.getMsg());
			} else if (result.isSuccess()) {
				Gson gson=new Gson();
				String motto = result.optString("motto");
				List<PlanSingle> tempList=gson.fromJson(result.optString("list"),  new TypeToken<List<PlanSingle>>(){}.getType());
				// Old entries are cleared only on success, so a failed reload leaves the previous
				// list on screen.
				list.clear();
				list.addAll(tempList);
				actionAdapter.notifyDataSetChanged();
				txt_tips.setText(motto);
			}
		}


	}

}
