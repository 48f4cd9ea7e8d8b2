/*
 * Hosts a two-tab screen that swaps child list fragments in the attentionFragment container,
 * passing on the type and trainId it was created with. On creation it reads those arguments and
 * shows the IFollowFragment list. Tapping the first tab swaps in FollowMeFragment, and tapping the
 * second swaps IFollowFragment back. Each tap also recolours the tab labels and underline images
 * to mark the active tab. init needs the arguments bundle that newInstance sets, and both click
 * handlers need the fragmentManager that init assigns.
 */
package com.miverex.mood.attention;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.R;

public class AttentionFragment extends Fragment implements View.OnTouchListener{
	@ViewInject(R.id.txt_followMe) private TextView txt_followMe;
	@ViewInject(R.id.txt_myattention) private TextView txt_myattention;
	@ViewInject(R.id.imgLeftLine) private ImageView imgLeftLine;
	@ViewInject(R.id.imgRightLine) private ImageView imgRightLine;
	@ViewInject(R.id.listView)private ListView listView;
	@ViewInject(R.id.btnFollowMe)private LinearLayout btnFollowMe;
	@ViewInject(R.id.btnMyAttention)private LinearLayout btnMyAttention;

	private FollowMeFragment followMeFragment;
	private IFollowFragment iFollowFragment;
	private FragmentManager fragmentManager;
	/**
	 * Copied from the arguments in init and forwarded unchanged, together with trainId, to
	 * whichever child list is shown.
	 */
	private int type=0;
	private int trainId=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.attention_fragment, null);
		ViewUtils.inject(this, view);
		// The root view's listener returns true, so every touch reaching it is consumed and does
		// not pass through to views beneath.
		view.setOnTouchListener(this);
		init();
		return view;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}

	private void init() {
		type=getArguments().getInt("type");
		trainId=getArguments().getInt("trainId");
		// Uses the activity's fragment manager rather than a child one, so the swapped fragments
		// belong to the activity. The container id is resolved in the activity's view hierarchy.
		fragmentManager = getActivity().getSupportFragmentManager();
		fragmentManager.beginTransaction().replace(R.id.attentionFragment, IFollowFragment.newInstance(type,trainId)).commit();
	}

	/**
	 * Stores type and trainId in the arguments bundle rather than in fields, so init can read them
	 * back after the fragment is recreated.
	 */
	public static AttentionFragment newInstance(int type,int trainId){
		AttentionFragment fragment=new AttentionFragment();
		Bundle bundle=new Bundle();
		bundle.putInt("type",type);
		bundle.putInt("trainId",trainId);
		fragment.setArguments(bundle);
		return fragment;
	}

	@OnClick(R.id.btnFollowMe)
	private void btnFollowMe(View view){
		txt_followMe.setTextColor(getResources().getColor(R.color.app_blue));
		imgLeftLine.setBackgroundResource(R.drawable.blue_line_bg);
		txt_myattention.setTextColor(getResources().getColor(R.color.font_gray));
		imgRightLine.setBackgroundResource(R.drawable.gray_line_bg);
		fragmentManager.beginTransaction().replace(R.id.attentionFragment,FollowMeFragment.newInstance(type,trainId)).commit();
	}

	@OnClick(R.id.btnMyAttention)
	private void btnAttention(View view){
		txt_followMe.setTextColor(getResources().getColor(R.color.font_gray));
		imgLeftLine.setBackgroundResource(R.drawable.gray_line_bg);
		txt_myattention.setTextColor(getResources().getColor(R.color.app_blue));
		imgRightLine.setBackgroundResource(R.drawable.blue_line_bg);
		// Re-creates the IFollowFragment list with the same arguments that init used.
		fragmentManager.beginTransaction().replace(R.id.attentionFragment,IFollowFragment.newInstance(type,trainId)).commit();
	}

}
