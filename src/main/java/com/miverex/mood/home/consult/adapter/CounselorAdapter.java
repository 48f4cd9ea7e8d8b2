/*
 * Binds a list of Counselor records to list rows, inflating a row only when no recycled one is
 * given and reusing it through a ViewHolder whose views xUtils injects by annotation. getView
 * copies name, stats, rating, specialties, booking status and per-channel prices into the row. The
 * counselor's subject type decides which title, hospital and return-rate fields show. Each of the
 * four consult buttons gets a ConsultTypeOnClickListener holding a channel code and that row's
 * counselor, which opens a counselor or doctor detail screen with the code as its starting tab.
 */
package com.miverex.mood.home.consult.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Counselor;
import com.miverex.mood.bean.CounsultField;
import com.miverex.mood.diagnose.DoctorDetailActivity;
import com.miverex.mood.home.consult.CounselorDetailActivity;
import com.miverex.mood.home.consult.CounselorListActivity;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

public class CounselorAdapter extends BaseAdapter {
    private Context context;
    /**
     * Read only by the doctor branch of the click listener; the constructor always replaces the
     * default of 1.
     */
    private int consultType = 1;//咨询类型

    /**
     * One instance is shared by every row; rows show icon_default_head while a head image loads or
     * when loading fails.
     */
    private BitmapUtils bitmapUtils;

    /**
     * The caller's list is kept by reference, and getCount and getView read it directly, so the
     * owner's changes show after notifyDataSetChanged.
     */
    private List<Counselor> list;


    public CounselorAdapter(Context context, List<Counselor> list,int consultType) {
        this.context = context;
        this.list = list;
        this.consultType = consultType;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the counselor, when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows carry their holder in the tag, so each field below is set on both sides of
        // every condition to clear values left by the counselor shown there before.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_counselor_list_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Counselor counselor = list.get(position);
        //头像
        bitmapUtils.display(viewHolder.headImg, counselor.getThumbImage());
        viewHolder.txt_name.setText(counselor.getName());
        viewHolder.txt_serviceNum.setText("服务人次：" + counselor.getRecordNum());
        viewHolder.txt_location.setText(counselor.getArea());
        viewHolder.txt_score.setText(counselor.getScore() + "分");
        // The star bar takes half the score: a score of 8 shows 4 stars.
        viewHolder.ratingBar.setStar(counselor.getScore() / 2.0F);
        List<CounsultField> problems = counselor.getProblems();


        // Each problem title is appended with two trailing spaces, so titles A and B give 擅长：A  B
        // and an empty list leaves only the prefix; getProblems must return a non-null list.
        StringBuilder sb = new StringBuilder();
        sb.append("擅长：");
        for (int i = 0; i < problems.size(); i++) {
            sb.append(problems.get(i).getTitle());
            sb.append("  ");
        }

        viewHolder.txt_field.setText(sb.toString());


        // Only an isFull value of 1 shows the badge; any other value removes it from layout.
        if (counselor.getIsFull() == 1) {
            viewHolder.txt_isFull.setVisibility(View.VISIBLE);
        }else{
            viewHolder.txt_isFull.setVisibility(View.GONE);
        }


        // Subject type 1 puts the title in the level line and shows the return rate, hiding
        // txt_title with INVISIBLE so it keeps its space; any other type shows the title alone,
        // fills the level line with hospital and section, and removes the return rate.
        if (counselor.getSubjectType() == 1) {
            viewHolder.txt_level.setText(counselor.getTitle());
            viewHolder.txt_reback.setText("回访率：" + counselor.getReback() + "%");
            viewHolder.txt_reback.setVisibility(View.VISIBLE);
            viewHolder.txt_title.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.txt_title.setVisibility(View.VISIBLE);
            viewHolder.txt_title.setText(counselor.getTitle());
            viewHolder.txt_level.setText(counselor.getHospital() + "  " + counselor.getSection());
            viewHolder.txt_reback.setVisibility(View.GONE);
        }

        Drawable drawable = null;

        // For video, voice and in-person, a flag of 1 shows the price with a highlighted icon,
        // otherwise the text is cleared and a plain icon shown; setBounds must come first because
        // setCompoundDrawables draws with the bounds already on the drawable.
        if (counselor.getHasVideo() == 1) {
            viewHolder.txt_video.setText(counselor.getVideoMoney() + "元");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_video_focus);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_video.setCompoundDrawables(drawable, null, null, null);

        } else {
            viewHolder.txt_video.setText("");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_video);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_video.setCompoundDrawables(drawable, null, null, null);

        }

        if (counselor.getHasVoice() == 1) {
            viewHolder.txt_voice.setText(counselor.getVoiceMoney() + "元");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_phone_focus);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_voice.setCompoundDrawables(drawable, null, null, null);

        } else {
            viewHolder.txt_voice.setText("");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_phone);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_voice.setCompoundDrawables(drawable, null, null, null);

        }

        if (counselor.getHasInterView() == 1) {
            viewHolder.txt_meetChat.setText(counselor.getInterViewMoney() + "元");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_offline_focus);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_meetChat.setCompoundDrawables(drawable, null, null, null);

        } else {
            viewHolder.txt_meetChat.setText("");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_offline_default);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_meetChat.setCompoundDrawables(drawable, null, null, null);

        }


        // Listeners are replaced on each bind so a recycled row's buttons act on the counselor now
        // shown; codes 0 to 3 follow the word, voice, video and offline buttons.
        viewHolder.btnWordChat.setOnClickListener(new ConsultTypeOnClickListener(0, counselor));
        viewHolder.btnVoiceChat.setOnClickListener(new ConsultTypeOnClickListener(1, counselor));
        viewHolder.btnVideoChat.setOnClickListener(new ConsultTypeOnClickListener(2, counselor));
        viewHolder.btnOffLine.setOnClickListener(new ConsultTypeOnClickListener(3, counselor));


        return convertView;
    }

    private static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;

        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        @ViewInject(R.id.txt_title)
        private TextView txt_title;

        @ViewInject(R.id.txt_level)
        private TextView txt_level;

        @ViewInject(R.id.txt_serviceNum)
        private TextView txt_serviceNum;

        @ViewInject(R.id.txt_location)
        private TextView txt_location;

        @ViewInject(R.id.txt_score)
        private TextView txt_score;

        @ViewInject(R.id.ratingbar)
        private RatingBar ratingBar;

        @ViewInject(R.id.txt_field)
        private TextView txt_field;

        @ViewInject(R.id.txt_reback)
        private TextView txt_reback;//回访率/次

        @ViewInject(R.id.txt_isFull)
        private TextView txt_isFull;//预约是否已满

        @ViewInject(R.id.txt_video)
        private TextView txt_video;//视频价格

        @ViewInject(R.id.btnVideoChat)
        private LinearLayout btnVideoChat;

        @ViewInject(R.id.txt_voice)
        private TextView txt_voice;//语音价格

        @ViewInject(R.id.btnVoiceChat)
        private LinearLayout btnVoiceChat;

        @ViewInject(R.id.txt_meetChat)
        private TextView txt_meetChat;//面聊价格

        @ViewInject(R.id.btnOffLine)
        private LinearLayout btnOffLine;

        @ViewInject(R.id.btnWordChat)
        private LinearLayout btnWordChat;

        private ViewHolder(View view) {
            ViewUtils.inject(this, view);
        }
    }

    private class ConsultTypeOnClickListener implements View.OnClickListener {
        private int tab;
        private Counselor counselor;

        private ConsultTypeOnClickListener(int tab, Counselor counselor) {
            this.tab = tab;
            this.counselor = counselor;
        }

        @Override
        public void onClick(View v) {
            // Code 0 only shows a toast and never opens a screen.
            if(tab == 0){
                ToastBox.show(context,"尚未开放");
                return;
            }

            // Subject type 1 opens the counselor screen with ROLE_CONSULT; any other type opens
            // the doctor screen with ROLE_DOCTOR and also passes this adapter's consultType.
            if(counselor.getSubjectType() == 1){
                //点击进入个人详情
                Intent intent = CounselorDetailActivity.getIntent(context, counselor.getId(), CounselorListActivity.ROLE_CONSULT, tab);
                context.startActivity(intent);
            }else{
                //点击进入个人详情
                Intent intent = DoctorDetailActivity.getIntent(context, counselor.getId(), CounselorListActivity.ROLE_DOCTOR, consultType, tab);
                context.startActivity(intent);
            }
        }
    }
}
