/*
 * Binds a list of group members into ranked rows and lets the user follow or unfollow each member
 * from the row. getView fills a recycled row from the member at that position. It shows the row
 * number as position plus one, adds a rank icon for the first three positions, and hides the
 * follow button on the current user's own row. Pressing the button runs the follow request off the
 * main thread. On success the member's follow flag is flipped in place and the whole list is
 * redrawn, so the button text and background match the new state.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.UserBasic;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupMemberAdapter extends BaseAdapter {
    private Context context;
    /**
     * Shared image settings for every avatar. The default head drawable shows while loading and on
     * failure, and RGB_565 stores two bytes per pixel instead of four, with no alpha.
     */
    private ImageOptions.Builder builder;

    /**
     * Held by reference, so flags changed by the click handler, and any changes the caller makes
     * to this list, show on the next redraw.
     */
    private  List<UserBasic> list;

    public GroupMemberAdapter(Context context, List<UserBasic> list) {
        this.context = context;
        this.list = list;
        builder= new ImageOptions.Builder();
        builder.setLoadingDrawableId(R.drawable.icon_default_head);
        builder.setFailureDrawableId(R.drawable.icon_default_head);
        builder.setConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The position doubles as the id, so ids do not stay with a member when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Only a new row is inflated and injected. A recycled row brings its ViewHolder back
        // through the view tag, so every field below must be set on each call to clear what the
        // previous member left.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_member_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        UserBasic userBasic=list.get(position);
        viewHolder.txt_name.setText(userBasic.getName());
        viewHolder.txt_sendCount.setText("发帖 "+userBasic.getSendCount());
        viewHolder.txt_replyCount.setText("评论 "+userBasic.getReplyCount());
        viewHolder.txt_starCount.setText("贴心 "+userBasic.getStarCount());
        // One-based number: position 0 shows 1.
        viewHolder.txt_no.setText(String.valueOf(position+1));

        // Hidden first because a recycled row may still show a medal from a top-three position;
        // only positions 0, 1 and 2 turn it back on.
        viewHolder.ic_rank.setVisibility(View.GONE);
        if(position==0){
            viewHolder.ic_rank.setImageResource(R.drawable.ic_guanjun);
            viewHolder.ic_rank.setVisibility(View.VISIBLE);
        }else if(position==1){
            viewHolder.ic_rank.setImageResource(R.drawable.ic_yajun);
            viewHolder.ic_rank.setVisibility(View.VISIBLE);
        }else  if(position==2){
            viewHolder.ic_rank.setImageResource(R.drawable.ic_jijun);
            viewHolder.ic_rank.setVisibility(View.VISIBLE);
        }

        x.image().bind(viewHolder.headImg, userBasic.getPhoto(), builder.build());
        // A flag of 1 gives the followed text on a grey background; any other value gives the
        // follow text on blue.
        if (userBasic.getIsFollow() == 1) {
            viewHolder.btnFollow.setText("已关注");
            viewHolder.btnFollow.setBackgroundResource(R.drawable.grey_circle_rectange_solid_30);
        } else {
            viewHolder.btnFollow.setText("关注");
            viewHolder.btnFollow.setBackgroundResource(R.drawable.blue_circle_rectange_solid_30);
        }
        // Both branches set visibility, so a recycled row from the current user's entry does not
        // leave the button hidden for someone else.
        if (userBasic.getUserId() == SharedPreferenceAPI.getInstance(context).getUserId()) {
            //本人
            viewHolder.btnFollow.setVisibility(View.GONE);
        } else {
            viewHolder.btnFollow.setVisibility(View.VISIBLE);
        }
        // A new listener on each bind ties the button to this row's member, replacing the one for
        // whichever member the recycled row showed before.
        viewHolder.btnFollow.setOnClickListener(new AttentionOnClickListener(userBasic));


        return convertView;
    }



    /**
     * Keeps the very member object it was built for and changes that object on success, so the
     * entry in the adapter's list is updated directly.
     */
    class AttentionOnClickListener implements View.OnClickListener {

        private UserBasic dynamic;

        public AttentionOnClickListener(UserBasic dynamic){
            this.dynamic=dynamic;
        }

        @Override
        public void onClick(View v) {

            // The request runs in doInBackground; onPreExecute and onPostExecute run on the main
            // thread, where the progress box and toasts are shown.
            new AsyncTask<Void, Void, ResponseBean<String>>() {

                @Override
                protected void onPreExecute() {
                    ProgressBox.show(context, "请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    ResponseBean<String> bean = null;
                    // The same followUser call is sent whether the member is followed or not;
                    // which way the state moves is decided afterwards from the local flag.
                    String content = ServerAPI.getInstance(context).followUser(dynamic.getUserId());
                    try {
                        // On a JSON parse error bean stays null, which onPostExecute reports as a
                        // network problem.
                        bean = new ResponseBean<String>(content);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return bean;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> result) {
                    ProgressBox.disMiss();
                    // Checked in order: null or network problem, then failure with the server
                    // message, then success. A result that matches none of these only closes the
                    // progress box.
                    if (result == null || result.isNetProblem()) {
                        ToastBox.show(context, R.string.net_problem);
                    } else if (result.isFailure()) {
                        ToastBox.show(context, result.getMsg());
                    } else if (result.isSuccess()) {
                        // Flip based on the flag as it was before the request: 0 becomes 1, any
                        // other value becomes 0.
                        if (dynamic.getIsFollow() == 0) {
                            ToastBox.show(context, "已关注");
                            dynamic.setIsFollow(1);
                        } else {
                            ToastBox.show(context, "已取消关注");
                            dynamic.setIsFollow(0);
                        }
                        // Redraw so getView rereads the changed flag and restyles the button.
                        GroupMemberAdapter.this.notifyDataSetChanged();
                    }
                }
            }.execute();
        }

    }

     /**
      * Fields are filled by xUtils view injection from the annotated ids. The class is static, so
      * it holds no reference to the adapter.
      */
     static class ViewHolder {

        @ViewInject(R.id.headImg)
         private CircularImage headImg;

        @ViewInject(R.id.txt_name)
         private TextView txt_name;

        @ViewInject(R.id.txt_sendCount)
        private TextView txt_sendCount;

        @ViewInject(R.id.txt_replyCount)
        private TextView txt_replyCount;

        @ViewInject(R.id.txt_starCount)
        private TextView txt_starCount;

        @ViewInject(R.id.btnFollow)
        private TextView btnFollow;

        @ViewInject(R.id.txt_no)
        private TextView txt_no;

        @ViewInject(R.id.ic_rank)
        private ImageView ic_rank;


        public ViewHolder(View view) {
            x.view().inject(this, view);

        }

    }
}
