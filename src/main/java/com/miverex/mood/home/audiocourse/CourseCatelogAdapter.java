/*
 * Binds a list of Course items into RecyclerView rows showing subtitle, title, study count and
 * duration, and forwards row taps to the listener passed to setListener. isAttend decides which
 * control each row shows: when it is 1, neither the play button nor the lock is visible; otherwise
 * the lock replaces the play button for courses whose getIsNeedPay() is 1. The adapter holds the
 * list it was given and does not copy it, and getItemCount reads its current size.
 */
package com.miverex.mood.home.audiocourse;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.Course;
import com.miverex.mood.utils.StringUtils;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseCatelogAdapter extends
        RecyclerView.Adapter<CourseCatelogAdapter.ItemListView> {

	private Context context;
	private List<Course> list;
	/**
	 * Compared only with 1; any other value makes each row's getIsNeedPay() choose between the
	 * lock and the play button.
	 */
	private int isAttend;
	private CourseCatelogAdapter.OnItemClickListener listener;

	public void setListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	public CourseCatelogAdapter(Context context, List<Course> list, int isAttend) {
		this.context = context;
		this.list = list;
		this.isAttend = isAttend;
	}

	public interface OnItemClickListener {
		void onItemClickListener(Course course);
	}

	// 创建新View，被LayoutManager所调用
	@Override
	@NonNull
	public ItemListView onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.audio_course_catelog_listview_item, null);
		ItemListView vh = new ItemListView(view);
		return vh;
	}

	static class ItemListView extends RecyclerView.ViewHolder {

		@ViewInject(R.id.layout)
		private RelativeLayout layout;
		@ViewInject(R.id.txt_chapter)
		private TextView txt_chapter;
		@ViewInject(R.id.txt_title)
		private TextView txt_title;
		@ViewInject(R.id.txt_studyTimes)
		private TextView txt_studyTimes;
		@ViewInject(R.id.txt_time)
		private TextView txt_time;
		@ViewInject(R.id.btnPlay)
		private LinearLayout btnPlay;
		@ViewInject(R.id.imgLock)
		private ImageView imgLock;

		public ItemListView(View view) {
			super(view);
			// Binds the annotated fields to views inside this row.
			x.view().inject(this, view);
		}
	}

	// 将数据与界面进行绑定的操作
	@Override
	public void onBindViewHolder(@NonNull ItemListView itemViewHodler, int position) {
		final Course course = list.get(position);
		itemViewHodler.txt_chapter.setText(course.getSubTitle());
		// Blank or null subtitles hide the chapter label, so the title moves up instead of leaving
		// an empty line.
		if (StringUtils.isBlankOrNull(course.getSubTitle())) {
			itemViewHodler.txt_chapter.setVisibility(View.GONE);
		} else {
			itemViewHodler.txt_chapter.setVisibility(View.VISIBLE);
		}
		itemViewHodler.txt_title.setText(course.getTitle());
		itemViewHodler.txt_studyTimes.setText(course.getRecordNum() + "次学习");
		itemViewHodler.txt_time.setText(course.getVideoTime());

		if (isAttend == 1) {
			itemViewHodler.btnPlay.setVisibility(View.GONE);
			itemViewHodler.imgLock.setVisibility(View.GONE);
		} else {
			if (course.getIsNeedPay() == 1) {
				itemViewHodler.btnPlay.setVisibility(View.GONE);
				itemViewHodler.imgLock.setVisibility(View.VISIBLE);
			} else {
				itemViewHodler.btnPlay.setVisibility(View.VISIBLE);
				itemViewHodler.imgLock.setVisibility(View.GONE);
			}
		}

		// The listener is called without a null check, so setListener must be called before rows
		// can be tapped. Each bind sets a new click handler, so a recycled row reports the course
		// it currently shows.
		itemViewHodler.layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					listener.onItemClickListener(course);
			}
		});
	}

	// 获取数据的数量
	@Override
	public int getItemCount() {
		return list.size();
	}
}
