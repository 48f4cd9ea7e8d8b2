/*
 * Binds a list of Voucher items into recycled list rows, each showing an image, title, end date
 * and price, plus a status that decides which controls are visible. getView reuses a row's
 * ItemListView holder kept in the view tag, so every bind must reset each view it depends on.
 * Tapping the use button on an unused voucher opens the screen chosen by its refType, and the
 * underlined rule link opens the coupon rules page in WebCommonActivity.
 */
package com.miverex.mood.mine.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.home.WebCommonActivity;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MyVoucherAdapter extends BaseAdapter {

	private Context context;
	private List<Voucher> list;
	
	public MyVoucherAdapter(Context context, List<Voucher> list) {
		this.context = context;
		this.list = list;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; the adapter keeps the caller's list, so changes to that list
		// change what getCount and getView report.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListView view;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_voucher_list_item, null);
			// A new row gets its holder injected once and stored as the tag; recycled rows read it
			// back instead of looking the views up again.
			view = new ItemListView(convertView);
			convertView.setTag(view);
		}else {
			view = (ItemListView) convertView.getTag();
		}
		// 初始化数据
		final Voucher voucher = list.get(position);
		x.image().bind(view.image, voucher.getImage());
		view.txt_title.setText(voucher.getTitle());
		view.txt_endTime.setText("截止日期："+voucher.getEndTimeStr());
		view.txt_price.setText("¥"+String.valueOf(voucher.getPrice()));
		// 设置使用状态
		if (voucher.getStatus() == 1) {
			// 未使用
			view.voucherStatusImg.setVisibility(View.GONE);
			view.btnUseNow.setVisibility(View.VISIBLE);
			view.txt_price.setVisibility(View.VISIBLE);
		}else if (voucher.getStatus() == 2) {
			// 已使用
			view.voucherStatusImg.setVisibility(View.VISIBLE);
			view.voucherStatusImg.setImageResource(R.drawable.ic_voucher_used);
			view.btnUseNow.setVisibility(View.GONE);
			view.txt_price.setVisibility(View.GONE);
		}else if (voucher.getStatus() == 3) {
			// 已失效
			view.voucherStatusImg.setVisibility(View.VISIBLE);
			view.voucherStatusImg.setImageResource(R.drawable.ic_voucher_expired);
			view.btnUseNow.setVisibility(View.GONE);
			view.txt_price.setVisibility(View.GONE);
		}
		// 立即使用
		view.btnUseNow.setOnClickListener(new UseNowClickListener(voucher));
		// 使用细则
		view.txt_useRule.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		view.txt_useRule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The rules URL is fetched from ServerAPI at click time and opened with a fixed
				// title.
				String url = ServerAPI.getInstance(context).readmeCoupon();
		        Intent intent = WebCommonActivity.getIntent(context, "优惠券使用细则", url, true);
		        context.startActivity(intent);
			}
		});
		return convertView;
	}

	/**
	 * Holds the row's views, filled by xUtils injection from the annotated ids.
	 */
	static class ItemListView{
		@ViewInject(R.id.image)
		private ImageView image;
		@ViewInject(R.id.txt_title)
		private TextView txt_title;
		@ViewInject(R.id.txt_endTime)
		private TextView txt_endTime;
		@ViewInject(R.id.txt_price)
		private TextView txt_price;
		@ViewInject(R.id.voucherStatusImg)
		private ImageView voucherStatusImg;
		@ViewInject(R.id.btnUseNow)
		private TextView btnUseNow;
		@ViewInject(R.id.txt_useRule)
		private TextView txt_useRule;

		public ItemListView(View view) {
			x.view().inject(this, view);
		}
	}
	
	private class UseNowClickListener implements View.OnClickListener{
		private Voucher voucher;
		
		public UseNowClickListener(Voucher voucher) {
			this.voucher = voucher;
		}

		@Override
		public void onClick(View v) {
			// Only status 1 navigates. refTypes 2 and 3 open the same detail screen with different
			// titles, and any refType outside 1 to 4 leaves intent null, so nothing starts.
			if (voucher.getStatus() == 1) {
				Intent intent = null;
				if(voucher.getRefType() ==1){
					intent = AudioCourseMainNewActivity.getIntent(context, voucher.getRefId());
				} else if (voucher.getRefType() == 2) {
					// 训练营详情
					intent = TrainCampDetailActivity.getIntent(context, voucher.getRefId(), "训练营");
				} else if (voucher.getRefType() == 3) {
					// 读书会详情
					intent = TrainCampDetailActivity.getIntent(context, voucher.getRefId(), "读书会");
				} else if (voucher.getRefType() == 4) {
					// 跳转到正念
					intent = new Intent(context, NewMindfulnessActivity.class);
				}
				if (intent != null) {
					context.startActivity(intent);
				}
			}
		}
	}

}
