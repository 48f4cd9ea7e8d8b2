/*
 * Binds groups into rows with an image, name, description and a join button, and sends the join
 * request when the button is pressed. The constructor's isSelect flag hides the button on every
 * row, though the joined or not-joined look is still applied. joinGroup posts the request on a
 * plain background thread and hands the result back through the Activity's UI thread. A successful
 * join sets the group's flag to 1 and redraws the list, which then binds that row as joined with
 * no click handler.
 */
package com.miverex.mood.dynamic.group.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.dynamic.group.bean.Group;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GroupRightAdapter extends BaseAdapter {
    /**
     * Fixed at construction; true hides the join button on all rows.
     */
    private boolean isSelect;
    private List<Group> list;
    private Context context;
    /**
     * Group image settings: the default group drawable while loading and on failure.
     */
    ImageOptions.Builder builder;

    public GroupRightAdapter(Context context, List<Group> list,boolean isSelect) {
        this.context = context;
        this.list = list;
        this.isSelect=isSelect;
        builder=new ImageOptions.Builder();
        builder.setFailureDrawableId(R.drawable.ic_default_group_image);
        builder.setLoadingDrawableId(R.drawable.ic_default_group_image);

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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Recycled rows reuse their ViewHolder from the tag, so each field below is reset on every
        // bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_group_all_right_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

         final Group group=list.get(position);
        x.image().bind(viewHolder.imgGroup,group.getImage(),builder.build());
        viewHolder.txt_groupName.setText(group.getName());
        viewHolder.txt_groupDesc.setText(group.getDescs());

        if(isSelect){
            viewHolder.btnJoin.setVisibility(View.GONE);
        }else{
            viewHolder.btnJoin.setVisibility(View.VISIBLE);
        }
        // A flag of 1 means joined. The button greys out and its listener is cleared, so a
        // recycled row cannot keep a join handler from a group it showed earlier. Any other value
        // gets the blue join look and a handler for this group.
        if(group.getIsJoin()==1){
            viewHolder.btnJoin.setText("已加入");
            viewHolder.btnJoin.setTextColor(context.getResources().getColor(R.color.v6_color_gray));
            viewHolder.btnJoin.setBackgroundResource(R.drawable.gray_circle_rectange_bg_3);
            viewHolder.btnJoin.setOnClickListener(null);
        }else {
            viewHolder.btnJoin.setText("加入");
            viewHolder.btnJoin.setTextColor(context.getResources().getColor(R.color.app_blue));
            viewHolder.btnJoin.setBackgroundResource(R.drawable.blue_circle_rectange_bg_3);
            viewHolder.btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinGroup(group);
                }
            });
        }

        return convertView;
    }

    /**
     * Precondition: context must be an Activity. Results are posted with runOnUiThread after a
     * cast that would otherwise throw ClassCastException on the worker thread. The progress box is
     * opened here on the calling thread and closed in every result branch.
     */
    private void joinGroup(final Group group) {
        ProgressBox.show(context, "正在加入，请稍后...");

        new Thread(new Runnable() {
            @Override
            public void run() {
                String content = ServerAPI.getInstance(context).tweetGroupJoin(group.getId());
                try {
                    // A parse error skips to the catch, which still closes the progress box and
                    // shows a plain failure toast.
                    final ResponseBean responseBean = new ResponseBean(content);
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                            if (responseBean.isSuccess()) {
                                ToastBox.show(context, "已加入小组");
                                group.setIsJoin(1);
                                notifyDataSetChanged();
                            } else {
                                // The server message is appended straight after the failure text
                                // with no separator.
                                ToastBox.show(context, "加入小组失败"+responseBean.getMsg());
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    ((Activity) context).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            ProgressBox.disMiss();
                            ToastBox.show(context, "加入小组失败");
                        }
                    });
                }
            }
        }).start();
    }

    static class ViewHolder {


        @ViewInject(R.id.imgGroup)
        private CircularImage imgGroup;

        @ViewInject(R.id.txt_groupName)
        private TextView txt_groupName;

        @ViewInject(R.id.txt_groupDesc)
        private TextView txt_groupDesc;

        @ViewInject(R.id.btnJoin)
        private TextView btnJoin;

        public ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
