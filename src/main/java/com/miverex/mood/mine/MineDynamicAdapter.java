/*
 * Binds Dynamic posts to list rows showing the author, date, a mood title or a linked plan
 * sentence, the text, images, and like and reply counts. getView reuses rows through the
 * ItemListView holder and resets per-row state on each bind. A like updates the model and the list
 * at once, then sends the request in the background. Deletion asks for confirmation, calls the
 * server and removes the post from the list only on success. A broadcast receiver, active between
 * registerBroadcastReceiver and unregisterBroadcastReceiver, applies like and reply count changes
 * sent from elsewhere to the matching row.
 */
package com.miverex.mood.mine;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.home.PlanDetailActivity;
import com.miverex.mood.utils.DateFormatUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

public class MineDynamicAdapter extends BaseAdapter {
    private Context context;
    private List<Dynamic> list;

    private BitmapUtils bitmapUtils;

    public MineDynamicAdapter(Context context, List<Dynamic> list) {
        this.context = context;
        // The list is kept by reference, so deletions and count changes made here also change the
        // caller's list.
        this.list = list;
        // The avatar loader is set up once, with RGB_565 decoding and the default head drawable
        // for loading and failure.
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);//设置图片的解码类型
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);//设置加载错误时候的图片
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);//设置加载图片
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
        ItemListView itemListView;
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_listview_item, null);
            itemListView.gridView = (MyGridView) convertView.findViewById(R.id.gridView);
            itemListView.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
            itemListView.txt_commentNum = (TextView) convertView.findViewById(R.id.txt_commentNum);
            itemListView.txt_content = (TextView) convertView.findViewById(R.id.txt_content);
            itemListView.txt_day = (TextView) convertView.findViewById(R.id.txt_day);
            itemListView.txt_month = (TextView) convertView.findViewById(R.id.txt_month);
            itemListView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            itemListView.txt_startNum = (CheckBox) convertView.findViewById(R.id.txt_starNum);
            itemListView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);
            itemListView.txt_title = (TextView) convertView.findViewById(R.id.txt_title);
            // The title's layout colors are saved once, so each bind can restore them before a
            // mood color is applied.
            itemListView.titleColors = itemListView.txt_title.getTextColors();
            itemListView.bottomLayout = (LinearLayout) convertView.findViewById(R.id.bottomLayout);
            itemListView.txt_preStr = (TextView) convertView.findViewById(R.id.txt_preStr);
            itemListView.txt_endStr = (TextView) convertView.findViewById(R.id.txt_endStr);
            itemListView.txt_planName = (TextView) convertView.findViewById(R.id.txt_planName);
            //删除按钮
            itemListView.txt_delete = (TextView) convertView.findViewById(R.id.txt_delete);

            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        final Dynamic dynamic = list.get(position);
        final int trainId = dynamic.getTrainId();
        //心情与计划关联
        itemListView.txt_title.setTextColor(itemListView.titleColors);
        // A trainId of 0 means a plain mood post: its title is colored by score and the plan
        // sentence row is hidden. Any other value shows the comment text split around the plan
        // name.
        if (trainId == 0) {
            setMoodFontColor(dynamic.getScore(), itemListView.txt_title);
            itemListView.bottomLayout.setVisibility(View.GONE);
        } else {
            itemListView.bottomLayout.setVisibility(View.VISIBLE);
            String comment = dynamic.getComment();
            // The comment must hold a “ before a ”. The three parts are the text before “, the
            // plan name with its opening mark, and the rest from ” onward. For A“B”C they are A,
            // “B and ”C, so together they read as the original text.
            String str1 = comment.substring(0, comment.indexOf("“"));
            String str2 = comment.substring(comment.indexOf("“"), comment.indexOf("”"));
            String str3 = comment.substring(comment.indexOf("”"), comment.length());
            itemListView.txt_preStr.setText(str1);
            itemListView.txt_planName.setText(str2);
            itemListView.txt_endStr.setText(str3);
            // Tapping the plan name opens PlanDetailActivity for this bind's trainId. The id is
            // captured as a final local, so the listener keeps it.
            itemListView.txt_planName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(PlanDetailActivity.getIntent(context, 0, trainId));
                }
            });
        }

        bitmapUtils.display(itemListView.headImg, dynamic.getPhoto());
        itemListView.txt_commentNum.setText(String.valueOf(dynamic.getReplyNum()));
        itemListView.txt_content.setText(dynamic.getContent());
        // Day and month both come from createTime; the month has no leading zero and is followed
        // by 月.
        itemListView.txt_day.setText(DateFormatUtils.formatYMDHMSDate(dynamic.getCreateTime(), "dd"));
        itemListView.txt_month.setText(DateFormatUtils.formatYMDHMSDate(dynamic.getCreateTime(), "M") + "月");
        itemListView.txt_name.setText(dynamic.getName());
        itemListView.txt_time.setText(dynamic.getSocialTime());
        // Posts without a title hide the title view; the title text is still set below.
        if (StringUtils.isBlankOrNull(dynamic.getTitle())) {
            itemListView.txt_title.setVisibility(View.GONE);
        } else {
            itemListView.txt_title.setVisibility(View.VISIBLE);
        }
        if (dynamic.getIsStar() == 1) {
            itemListView.txt_startNum.setChecked(true);
        } else {
            itemListView.txt_startNum.setChecked(false);
        }
        itemListView.txt_title.setText(dynamic.getTitle());
        itemListView.txt_content.setText(dynamic.getContent());

        itemListView.txt_startNum.setText(String.valueOf(dynamic.getStarNum()));
        itemListView.txt_commentNum.setText(String.valueOf(dynamic.getReplyNum()));

        //图片
        List<Picture> pictureList = dynamic.getImages();
        // A new PictureAdapter is set on every bind, so the grid always shows this post's images.
        PictureAdapter adapter = new PictureAdapter(pictureList, context);
        itemListView.gridView.setAdapter(adapter);

        itemListView.txt_startNum.setOnClickListener(new StarOnClickListener(dynamic));
        // Only the signed-in user's own posts show the delete button. Other rows hide it, so a
        // listener left from an earlier bind cannot be tapped.
        if (dynamic.getUserId() != SharedPreferenceAPI.getInstance(context).getUserId()) {
            itemListView.txt_delete.setVisibility(View.GONE);
        } else {
            itemListView.txt_delete.setVisibility(View.VISIBLE);
            itemListView.txt_delete.setOnClickListener(new DeleteClickListener(dynamic));
        }

        return convertView;
    }

    /**
     * Scores 1 to 6 each pick their own selected mood color. Any other score leaves the color
     * already set, which getView has just reset to the layout default.
     */
    private void setMoodFontColor(int score, TextView txt_mood) {
        switch (score) {
            case 1:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_one_selected));
                break;
            case 2:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_two_selected));
                break;
            case 3:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_three_selected));
                break;
            case 4:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_four_selected));
                break;
            case 5:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_five_selected));
                break;
            case 6:
                txt_mood.setTextColor(context.getResources().getColor(R.color.mood_six_selected));
                break;
        }
    }

    /**
     * Flips isStar and moves starNum by one before contacting the server, then redraws the list;
     * for example, isStar 0 with starNum 7 becomes 1 with 8.
     */
    class StarOnClickListener implements View.OnClickListener {
        private Dynamic dynamic;

        public StarOnClickListener(Dynamic dynamic) {
            this.dynamic = dynamic;
        }

        @Override
        public void onClick(View v) {
            if (dynamic.getIsStar() == 0) {
                dynamic.setIsStar(1);
                dynamic.setStarNum(dynamic.getStarNum() + 1);
            } else {
                dynamic.setIsStar(0);
                dynamic.setStarNum(dynamic.getStarNum() - 1);
            }
            notifyDataSetChanged();
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected ResponseBean<String> doInBackground(Void... params) {

                    String response = ServerAPI.getInstance(context).tweetStar(dynamic.getId());
                    ResponseBean<String> resp = null;
                    try {
                        resp = new ResponseBean<String>(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return resp;
                }
            }.execute();
        }
    }

    /**
     * Shows a confirmation dialog; only the delete button runs the request, and the cancel button
     * just closes the dialog.
     */
    class DeleteClickListener implements View.OnClickListener {
        private Dynamic dynamic;

        public DeleteClickListener(Dynamic dynamic) {
            this.dynamic = dynamic;
        }

        @Override
        public void onClick(View v) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("提示").setMessage("确定要删除吗？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTask<Void, Void, ResponseBean<String>>() {
                                @Override
                                protected void onPreExecute() {
                                    // The progress box is shown before the request and closed
                                    // first thing in onPostExecute, whatever the outcome.
                                    ProgressBox.show(context, "请稍后...");
                                }

                                @Override
                                protected ResponseBean<String> doInBackground(Void... params) {
                                    String response = ServerAPI.getInstance(context).tweetDelete(dynamic.getId(), false);
                                    ResponseBean<String> result = null;
                                    try {
                                        result = new ResponseBean<String>(response);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return result;
                                }


                                @Override
                                protected void onPostExecute(ResponseBean<String> result) {
                                    ProgressBox.disMiss();
                                    // A null result from a parse failure is reported as a network
                                    // problem, and a failure shows the server's message. Only
                                    // success removes the post from the shared list and redraws
                                    // it.
                                    if (result == null || result.isNetProblem()) {
                                        ToastBox.show(context, R.string.net_problem);
                                    } else if (result.isFailure()) {
                                        ToastBox.show(context, result.getMsg());
                                    } else if (result.isSuccess()) {
                                        list.remove(dynamic);
                                        MineDynamicAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            }.execute();
                        }
                    })
                    .setNegativeButton("取消", null);
            builder.create().show();
        }
    }

    static class ItemListView {
        private TextView txt_month, txt_day, txt_commentNum, txt_title, txt_content, txt_name, txt_time;
        private CheckBox txt_startNum;
        private CircularImage headImg;
        private MyGridView gridView;
        private LinearLayout bottomLayout;
        private TextView txt_preStr, txt_endStr, txt_planName;
        private TextView txt_delete;
        private ColorStateList titleColors;
    }

    /**
     * Must be called before unregisterBroadcastReceiver; the receiver listens only for
     * star_comment_action.
     */
    public void registerBroadcastReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("star_comment_action");
        context.registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    public void unregisterBroadcastReceiver() {
        // Android throws IllegalArgumentException when unregistering a receiver that is not
        // registered, so this call must pair with registerBroadcastReceiver.
        context.unregisterReceiver(mBroadcastReceiver);
    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // starFlag is added to starNum directly and commentFlag to the reply count; missing
            // extras default to 0, which changes nothing.
            int starFlag = intent.getIntExtra("starFlag", 0);
            int commentNum = intent.getIntExtra("commentFlag", 0);
            // The received position is two higher than the list index, so position 3 updates entry
            // 1. Results outside the list are ignored, including a missing position, which gives
            // -2.
            int position = intent.getIntExtra("position", 0) - 2;
            if (position >= 0 && position <= list.size() - 1 && action.equals("star_comment_action")) {
                // A starFlag of 1 sets isStar and -1 clears it, while 0 leaves both isStar and the
                // count alone. For example, a flag of -1 with starNum 5 gives isStar 0 and starNum
                // 4.
                if (starFlag == 1) {
                    list.get(position).setIsStar(1);
                } else if (starFlag == -1) {
                    list.get(position).setIsStar(0);
                }
                list.get(position).setStarNum(list.get(position).getStarNum() + starFlag);
                list.get(position).setReplyNum(list.get(position).getReplyNum() + commentNum);
                notifyDataSetChanged();
            }
        }
    };
}
