/*
 * Lets the user rate a book and comment on it, then submits both to the server. The Book arrives
 * as a serializable extra, and the rating bar keeps the score field current. Confirm validates the
 * score and the text, then saves on a background task behind a progress box. On success it sets
 * result code 10000 with the returned Dynamic and the score, then finishes.
 */
package com.miverex.mood.discovery.reading;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Book;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import org.json.JSONException;

public class ReadingCommentActivity extends BaseActivity {

    @ViewInject(R.id.txt_title)
    private TextView txt_title;

    @ViewInject(R.id.ratingbar)
    private RatingBar ratingBar;

    @ViewInject(R.id.txt_score)
    private TextView txt_score;

    @ViewInject(R.id.edit_comment)
    private EditText edit_comment;

    private Context context;

    private Book book;

    /**
     * The score is on a ten-point scale, twice the star count. A value of 0 means not rated yet
     * and blocks submission.
     */
    float score = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_reading_comment);
        ViewUtils.inject(this);
        context = this;
        initView();
    }

    public static Intent getIntent(Context context, Book book) {
        Intent intent = new Intent(context, ReadingCommentActivity.class);
        intent.putExtra("book", book);
        return intent;
    }


    @OnClick(R.id.btn_left)
    private void goBack(View view) {
        finish();
    }

    private void initView() {
        // The book extra is required, because its title is read immediately; a missing extra fails
        // here.
        book = (Book) getIntent().getSerializableExtra("book");
        txt_title.setText(book.getTitle());
        ratingBar.setStar(0);
        ratingBar.setOnRatingChangeListener(new com.hedgehog.ratingbar.RatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChange(float RatingCount) {
                // Example: 3.5 stars gives score 7.0, shown as 7.0 followed by the points suffix.
                txt_score.setText(RatingCount * 2 + "分");
                score = RatingCount * 2;
            }
        });
    }

    @OnClick(R.id.btn_confirm)
    private void btnConfirm(View view) {
        // A rating is checked first, then a non-blank comment. Either failed check shows a toast
        // and sends nothing.
        if(score == 0){
            ToastBox.show(this,"请打个评分吧");
        }else{
           // comment is final so the anonymous task can read it in doInBackground.
           final String comment = edit_comment.getText().toString();
            if(StringUtils.isBlankOrNull(comment)){
                ToastBox.show(this,"写点评论吧...");
            }else {
                new AsyncTask<Void, Void, ResponseBean<String>>() {
                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                        ProgressBox.show(context, "正在保存，请稍后...");
                    }

                    @Override
                    protected ResponseBean<String> doInBackground(Void... voids) {
                        // Sends the book id, score, title and comment. A reply that is not valid
                        // JSON yields null, which is handled as a network problem.
                        String json = ServerAPI.getInstance(context).bookEvaluate(book.getId(), score, book.getTitle(), comment);
                        ResponseBean<String> responseBean = null;
                        try {
                            responseBean = new ResponseBean<String>(json);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return responseBean;
                    }

                    @Override
                    protected void onPostExecute(ResponseBean<String> result) {
                        super.onPostExecute(result);
                        // The progress box is dismissed before any outcome is shown, whether
                        // success, failure or network error.
                        ProgressBox.disMiss();
                        if (result != null && !result.isNetProblem()) {
                            if (result.isFailure()) {
                                ToastBox.show(context, result.getMsg());
                            } else {
                                Gson gson = new Gson();
                                // The reply's tweet field is parsed into a Dynamic. It goes back
                                // to the caller with the score under result code 10000.
                                Dynamic dynamic = gson.fromJson(result.optString("tweet"), Dynamic.class);
                                Intent data = new Intent();
                                data.putExtra("dynamic",dynamic);
                                data.putExtra("userScore",score);
                                setResult(10000,data);
                                finish();
                                ToastBox.show(context,"评论成功");
                                finish();
                            }
                        } else {
                            ToastBox.show(context, R.string.net_problem);
                        }
                    }
                }.execute();
            }
        }
    }
}
