/*
 * Binds a list of Comment objects to rows that show the author, time, text, like count and a
 * nested block of replies. getView reuses each row through the ItemListView holder, then rebuilds
 * the reply block from comment.getDetails() on every bind. Tapping a name or avatar opens the
 * author's home screen. Tapping a reply passes it to the CallBack along with the row position and
 * the parent comment's id. The like box sends a star request, and only a successful response flips
 * the model and redraws the list.
 */
package com.miverex.mood.mine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Comment;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.json.JSONException;

public class CommentAdapter extends BaseAdapter {
    private Context context;
    private List<Comment> list;

    private BitmapUtils bitmapUtils;

    /**
     * Receives reply taps; it may be null, in which case reply taps do nothing.
     */
    private CallBack callBack;

    public interface CallBack {
        void sencondCommentClickListner(Comment comment, int position, int commentId);
    }

    public CommentAdapter(Context context, List<Comment> list, CallBack callBack) {
        this.context = context;
        this.list = list;
        this.callBack = callBack;
        // All rows share this loader for avatars, so it is set up once here: RGB_565 decoding, and
        // the default head drawable while loading or on error.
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        // New rows are inflated and their child views looked up once, then kept in the tag.
        // Recycled rows reuse that holder, so the code below must reset every view it touches.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.comment_listview_item, null);
            itemListView = new ItemListView();
            itemListView.txt_comment = (TextView) convertView.findViewById(R.id.txt_comment);
            itemListView.txt_commentTime = (TextView) convertView.findViewById(R.id.txt_commentTime);
            itemListView.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
            itemListView.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
            itemListView.btnReply = (ImageView) convertView.findViewById(R.id.btnReply);
            itemListView.imgLevel = (ImageView) convertView.findViewById(R.id.imgLevel);
            itemListView.txt_diamond = (TextView) convertView.findViewById(R.id.txt_diamond);
            itemListView.secondCommentLayout = (LinearLayout) convertView.findViewById(R.id.secondCommentLayout);
            itemListView.likeCheckbox = (CheckBox) convertView.findViewById(R.id.likeCheckbox);

            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        final Comment comment = list.get(position);
        itemListView.txt_comment.setText(comment.getContent());

        //等级图片
        BitmapUtils modulesBitmapUtil = new BitmapUtils(context);
        // The level badge is loaded through a new, unconfigured BitmapUtils on each bind, so it
        // does not get the head placeholder set in the constructor.
        modulesBitmapUtil.display(itemListView.imgLevel, comment.getIntegralLevelThumbImage());
        itemListView.txt_name.setText(comment.getName());
        itemListView.txt_commentTime.setText(comment.getSocialTime());
        bitmapUtils.display(itemListView.headImg, comment.getPhoto());

        itemListView.txt_name.setOnClickListener(new GotoUserHomeListener(comment));
        itemListView.headImg.setOnClickListener(new GotoUserHomeListener(comment));

        // A recycled row still holds the replies of the comment it last showed. Clearing and
        // hiding the block first keeps those replies out of this row, and the block is shown again
        // only when this comment has replies.
        itemListView.secondCommentLayout.removeAllViews();

        itemListView.secondCommentLayout.setVisibility(View.GONE);
        // The box is set from the model on each bind. A tap toggles the box at once, while the
        // model changes only after the server confirms the star request.
        itemListView.likeCheckbox.setChecked(comment.getIsStar() == 1);  //是否点赞
        itemListView.likeCheckbox.setText(String.valueOf(comment.getStarNum())); //点赞数量
        itemListView.likeCheckbox.setOnClickListener(new StarCoommentReplyOnClickListener(comment));

        if (!comment.getDetails().isEmpty()) {
            itemListView.secondCommentLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < comment.getDetails().size(); i++) {
                View secondCommentView = LayoutInflater.from(context).inflate(R.layout.dynamic_detail_second_comment_item, null);
                final TextView txt_comment = (TextView) secondCommentView.findViewById(R.id.txt_comment);
                TextView txt_replyTime = (TextView) secondCommentView.findViewById(R.id.txt_replyTime);
                View bottomLine = secondCommentView.findViewById(R.id.bottomLine);

                StringBuffer sb = new StringBuffer();
                final Comment secondComment = comment.getDetails().get(i);
                sb.append(secondComment.getName());
                // A positive replied-user id adds the two-character separator 回复 and the replied
                // name, giving text such as name回复target：content.
                if (secondComment.getRepliedUserId() > 0) {
                    sb.append("回复");
                    sb.append(secondComment.getRepliedUserName());
                }
                sb.append("：");
                sb.append(secondComment.getContent());

                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(sb.toString());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#06C1AE"));
                // The span offsets follow the text built above. The author's name is colored from
                // 0 to its length, and the replied name starts after the name plus the two
                // separator characters. For a 3-character name and a 4-character target, the spans
                // cover [0,3) and [5,9). CharacterStyle.wrap lets the one colorSpan be applied to
                // both ranges.
                spannableBuilder.setSpan(CharacterStyle.wrap(colorSpan), 0, secondComment.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                if (secondComment.getRepliedUserId() > 0) {
                    spannableBuilder.setSpan(CharacterStyle.wrap(colorSpan), secondComment.getName().length() + 2, secondComment.getName().length() + 2 + secondComment.getRepliedUserName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                txt_comment.setText(spannableBuilder);

                // Only the last reply hides its divider, so n replies show n-1 lines.
                if (i == comment.getDetails().size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                itemListView.secondCommentLayout.addView(secondCommentView);
                txt_replyTime.setText(secondComment.getSocialTime());

                // Passes the reply, the outer row position and the parent comment's id, so the
                // handler knows which thread is being answered.
                secondCommentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callBack != null) {
                            callBack.sencondCommentClickListner(secondComment, position, comment.getId());
                        }
                    }
                });
            }
        }

        return convertView;
    }

    static class ItemListView {
        private TextView txt_comment, txt_diamond, txt_commentTime, txt_name;
        private CircularImage headImg;
        private ImageView btnReply, imgLevel;
        private LinearLayout secondCommentLayout;
        private CheckBox likeCheckbox;
    }

    /**
     * Opens the author's home screen with the user id, name and photo taken from the comment. The
     * Dynamic object only carries those three values into UserHomeActivity.getIntent.
     */
    class GotoUserHomeListener implements View.OnClickListener {
        private Comment comment;

        public GotoUserHomeListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            Dynamic dynamic = new Dynamic();
            dynamic.setName(comment.getName());
            dynamic.setUserId(comment.getUserId());
            dynamic.setPhoto(comment.getPhoto());
            context.startActivity(UserHomeActivity.getIntent(context, dynamic.getUserId(), dynamic.getName(), dynamic.getPhoto()));
        }
    }

    /**
     * Sends a star request for the comment. Only when the parsed response reports success does it
     * flip isStar between 0 and 1 and move starNum by one in the same direction; for example,
     * isStar 0 with starNum 4 becomes 1 with 5.
     */
    class StarCoommentReplyOnClickListener implements View.OnClickListener {
        private Comment comment;

        public StarCoommentReplyOnClickListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View v) {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    String response = ServerAPI.getInstance(context).tweetStarReply(comment.getId());
                    ResponseBean<String> resp = null;
                    try {
                        // A response that fails to parse leaves resp null, and onPostExecute then
                        // skips the update just as it does for a failed request.
                        resp = new ResponseBean<String>(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return resp;
                }

                @Override
                protected void onPostExecute(ResponseBean<String> stringResponseBean) {
                    super.onPostExecute(stringResponseBean);
                    if (stringResponseBean != null && stringResponseBean.isSuccess()) {
                        comment.setIsStar(comment.getIsStar() == 1 ? 0 : 1);
                        if (comment.getIsStar() == 1) {
                            comment.setStarNum(comment.getStarNum() + 1);
                        } else {
                            comment.setStarNum(comment.getStarNum() - 1);
                        }
                        // Rebinding every row redraws the like box and count from the updated
                        // model.
                        notifyDataSetChanged();
                    }
                }
            }.execute();
        }
    }
}
