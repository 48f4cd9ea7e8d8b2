/*
 * Shows one book's details and a paged list of its comments, both fetched from the server by the
 * id carried in the launching intent. On create, the header is inflated into the list and the
 * detail request starts. The inner PullData task fetches comment pages and shares nextId,
 * pageSize, hasMore and isRefresh with onRefresh and onLoadMore. Until the detail arrives, book
 * stays null, so every click handler that needs it returns early. Comments written in the comment
 * screen come back through onActivityResult and are prepended locally without refetching.
 */
package com.miverex.mood.discovery.reading;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hedgehog.ratingbar.RatingBar;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Book;
import com.miverex.mood.bean.Dynamic;
import com.miverex.mood.dynamic.DynamicAdapter;
import com.miverex.mood.dynamic.DynamicDetailActivity;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.ToastBox;
import com.miverex.xlistview.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 功能描述：读书详情页
 */
public class ReadingDetailActivity extends BaseActivity implements XListView.IXListViewListener, AdapterView.OnItemClickListener {


    /**
     * Holds the activity itself so the anonymous and inner tasks can use it as a Context.
     */
    private Context context;
    @ViewInject(R.id.mErrorLayout)
    private EmptyLayout mErrorLayout;
    @ViewInject(R.id.listView)
    private XListView listView;
    @ViewInject(R.id.bookImg)
    private ImageView bookImg;
    @ViewInject(R.id.txt_bookName)
    private TextView txt_bookName;
    @ViewInject(R.id.txt_author)
    private TextView txt_author;
    @ViewInject(R.id.txt_publish)
    private TextView txt_publish;
    @ViewInject(R.id.txt_publishTime)
    private TextView txt_publishTime;
    @ViewInject(R.id.txt_score)
    private TextView txt_score;
    @ViewInject(R.id.txt_readNum)
    private TextView txt_readNum;
    @ViewInject(R.id.txt_wantReadNum)
    private TextView txt_wantReadNum;
    @ViewInject(R.id.txt_desc)
    private TextView txt_desc;
    @ViewInject(R.id.txt_authorDesc)
    private TextView txt_authorDesc;
    @ViewInject(R.id.txt_catalog)
    private TextView txt_catalog;
    @ViewInject(R.id.ratingbar)
    private RatingBar ratingbar;
    @ViewInject(R.id.userScoreRatingBar)
    private RatingBar userScoreRatingBar;
    @ViewInject(R.id.txt_commentNum)
    private TextView txt_commentNum;
    /**
     * Backing list shared with the adapter; PullData and onActivityResult change it and then
     * notify the adapter.
     */
    private List<Dynamic> list = new ArrayList<Dynamic>();
    private DynamicAdapter adapter;
    /**
     * Null until the detail request succeeds and setBookInfo stores the parsed book.
     */
    private Book book;
    private int bookId = 0;


    /**
     * Paging cursor: 0 asks for the first page, otherwise it is the nextId value the server
     * returned with the previous page.
     */
    int nextId = 0;
    /**
     * Sent with each comment request and then overwritten by the server's pageSize; a reply
     * shorter than it ends paging.
     */
    private int pageSize = 20;
    private boolean hasMore = true;
    /**
     * True while a PullData task is running, so refresh and load-more callbacks are ignored
     * instead of starting overlapping requests.
     */
    private boolean isRefresh = false;
    private static final int REQUEST_CODE_ADD_COMMENT = 10001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discovery_reading_detail);
        ViewUtils.inject(this);
        context = this;
        initView();
    }


    private void initView() {
        // Falls back to 0 when the extra is missing; the static getIntent below writes the same
        // "bookId" key.
        bookId = getIntent().getIntExtra("bookId", 0);
        View header = LayoutInflater.from(this).inflate(R.layout.activity_discovery_reading_detail_header, null);
        // The header's views are injected separately because they live in their own layout, not in
        // the content view injected in onCreate.
        ViewUtils.inject(this, header);
        listView.addHeaderView(header);
        adapter = new DynamicAdapter(this, list, false, false);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(this);
        listView.startLoadMore();
        pullData();
        // Paired with unregisterBroadcastReceiver in onDestroy.
        adapter.registerBroadcastReceiver();
    }

    public static Intent getIntent(Context context, int booKId) {
        Intent intent = new Intent(context, ReadingDetailActivity.class);
        intent.putExtra("bookId", booKId);
        return intent;
    }

    @OnClick(R.id.goBack)
    private void goBack(View view) {
        finish();
    }

    /**
     * 分享
     */
    @OnClick(R.id.btnShare)
    private void btnShare(View view) {
        if (book == null) {
            return;
        }
        ShareSDKUtils.share(this, ServerAPI.getInstance(this).shareBook(bookId), "健心家园－读书", book.getTitle());
    }

    @OnClick(R.id.btnEdit)
    private void btnEdit(View view) {
        if (book == null) {
            return;
        }
        Intent intent = ReadingCommentActivity.getIntent(this, book);
        startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT);
    }


    @OnClick(R.id.txt_desc)
    private void txt_desc(View view) {
        if (book == null) {
            return;
        }
        Intent intent = BookComDescActivity.getIntent(this, "简介", book.getDescs());
        startActivity(intent);
    }

    @OnClick(R.id.txt_authorDesc)
    private void txt_authorDesc(View view) {
        if (book == null) {
            return;
        }
        Intent intent = BookComDescActivity.getIntent(this, "作者", book.getAuthorDescs());
        startActivity(intent);
    }

    @OnClick(R.id.txt_catalog)
    private void txt_catalog(View view) {
        if (book == null) {
            return;
        }
        Intent intent = BookComDescActivity.getIntent(this, "目录", book.getCatalogDescs());
        startActivity(intent);
    }

    @OnClick(R.id.txt_wantReadNum)
    private void txt_wantReadNum(View view) {
        if (book == null) {
            return;
        }
        // A flag of 1 means already marked; the success branch below sets it locally, so a second
        // tap shows a toast instead of sending another request.
        if (book.getIsWantRead() == 1) {
            ToastBox.show(this, "你已经收藏过了");
        } else {
            new AsyncTask<Void, Void, ResponseBean<String>>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    ProgressBox.show(context, "请稍后...");
                }

                @Override
                protected ResponseBean<String> doInBackground(Void... params) {
                    // Runs off the main thread; a JSON parse failure leaves the result null, which
                    // onPostExecute reports as a network problem.
                    String json = ServerAPI.getInstance(context).bookWantRead(bookId);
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
                    ProgressBox.disMiss();
                    if (result != null && !result.isNetProblem()) {
                        if (result.isFailure()) {
                            ToastBox.show(context, result.getMsg());
                        } else {
                            ToastBox.show(context, "已标记为想读");
                            // The count and flag are updated locally rather than refetching the
                            // book detail.
                            book.setWantReadNum(book.getWantReadNum() + 1);
                            book.setIsWantRead(1);
                            txt_wantReadNum.setText("想读 " + book.getWantReadNum() + "人");
                        }
                    } else {
                        ToastBox.show(context, R.string.net_problem);
                    }
                }
            }.execute();
        }
    }

    @OnClick(R.id.readLayout)
    private void readLayout(View view) {
        if (book == null) {
            return;
        }
        Intent intent = ReadingCommentActivity.getIntent(this, book);
        startActivityForResult(intent, REQUEST_CODE_ADD_COMMENT);
    }

    /**
     * Stores the book first so the click handlers stop returning early and setCommentNum can read
     * it, then fills the header views.
     */
    private void setBookInfo(Book book) {
        this.book = book;
        new BitmapUtils(this).display(bookImg, book.getImage());
        txt_bookName.setText(book.getTitle());
        txt_author.setText("作者：" + book.getAuthor());
        txt_publish.setText("出版社：" + book.getBookConcern());
        txt_publishTime.setText("出版时间：" + book.getPublicationTime());
        txt_score.setText(String.valueOf(book.getScore()));
        // Scores are halved for the star bar, e.g. a score of 8.0 shows as 4 stars.
        ratingbar.setStar(book.getScore() / 2.0F);
        txt_readNum.setText(book.getReadNum() + "人");
        txt_wantReadNum.setText("收藏 " + book.getWantReadNum() + "人");
        txt_desc.setText(book.getDescs());
        txt_authorDesc.setText(book.getAuthorDescs());
        txt_catalog.setText(book.getCatalogDescs());
        userScoreRatingBar.setStar(book.getUserScore() / 2.0F);
        setCommentNum();
    }

    private void pullData() {
        new AsyncTask<Void, Void, ResponseBean<String>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Puts the error layout into the state it holds while the detail loads;
                // onPostExecute switches it to 4 on success or to 5 with a message on failure.
                mErrorLayout.setErrorType(2);
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... params) {
                String json = ServerAPI.getInstance(context).bookDetail(bookId);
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
                if (result != null && !result.isNetProblem()) {
                    if (result.isFailure()) {
                        mErrorLayout.setErrorType(5);
                        mErrorLayout.setErrorMessage(result.getMsg());
                    } else {
                        mErrorLayout.setErrorType(4);
                        // The book object is read from the "data" field of the response.
                        Book book = new Gson().fromJson(result.getData("data"), Book.class);
                        setBookInfo(book);
                    }
                } else {
                    mErrorLayout.setErrorType(5);
                    mErrorLayout.setErrorMessage(getString(R.string.net_problem));
                }
            }
        }.execute();
    }

    private void setCommentNum() {
        txt_commentNum.setText("评论（" + book.getTweetNum() + "）");
    }

    @Override
    public void onRefresh() {
        // A comment fetch is already running, so only the footer loader is stopped.
        if (isRefresh) {
            listView.stopLoadMore();
        } else {
            // Resetting the cursor makes PullData clear the list when the first page returns.
            nextId = 0;
            hasMore = true;
            new PullData().execute();
        }
    }

    @Override
    public void onLoadMore() {
        if (isRefresh) {
            listView.stopLoadMore();
        } else if (!hasMore) {
            listView.stopLoadMore();
            listView.setOverInfo("已经全部加载");
        } else {
            new PullData().execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows that are not Dynamic items, such as the header added in initView, are skipped so
        // the cast cannot fail.
        if (parent.getAdapter().getItem(position) instanceof Dynamic) {
            Dynamic dynamic = (Dynamic) parent.getAdapter().getItem(position);
            Intent intent = DynamicDetailActivity.getIntent(this, dynamic, position - 1);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that carry an intent are handled; without data nothing is added.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_CODE_ADD_COMMENT:
                    Dynamic dynamic = (Dynamic) data.getSerializableExtra("dynamic");
                    // The new comment goes to the top and the count is bumped locally, so the list
                    // is not refetched.
                    list.add(0, dynamic);
                    adapter.notifyDataSetChanged();
                    book.setTweetNum(book.getTweetNum() + 1);
                    float userScore = data.getFloatExtra("userScore", 0);
                    // Same halving as in setBookInfo, e.g. a returned score of 6 shows as 3 stars.
                    userScoreRatingBar.setStar(userScore / 2);
                    setCommentNum();
                    break;
            }
        }
    }


    /**
     * Fetches one comment page at the current nextId; a cursor of 0 replaces the list, any other
     * value appends to it.
     */
    private class PullData extends AsyncTask<Void, Void, ResponseBean<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set before the request and cleared in onPostExecute, bracketing the whole fetch for
            // onRefresh and onLoadMore.
            isRefresh = true;
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String json = ServerAPI.getInstance(context).bookTweetPage(bookId, nextId, pageSize);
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
            isRefresh = false;
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setRefreshTime(StringUtils.dateFormat(new Date(), "yyyy-MM-dd HH:mm"));
            // nextId still holds the cursor this request was sent with, so 0 means the reply is a
            // first page and old rows are dropped, even if the request then fails.
            if (nextId == 0) {
                list.clear();
                adapter.notifyDataSetChanged();
            }
            if (result != null && !result.isNetProblem()) {
                if (result.isFailure()) {
                    ToastBox.show(context, result.getMsg());
                } else if (result.isSuccess()) {
                    // Cursor and page size come from the server and drive the next onLoadMore
                    // call.
                    nextId = result.optInt("nextId");
                    pageSize = result.optInt("pageSize");
                    Gson gson = new Gson();
                    List<Dynamic> tempList = gson.fromJson(result.optString("list"), new TypeToken<List<Dynamic>>() {
                    }.getType());
                    // E.g. with pageSize 20, a reply of 7 items marks the end, so later load-more
                    // callbacks only show the end message.
                    if (tempList.size() < pageSize) {
                        hasMore = false;
                        listView.setOverInfo("已经全部加载");
                    }
                    list.addAll(tempList);
                    adapter.notifyDataSetChanged();
                }
            } else {
                ToastBox.show(context, R.string.net_problem);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.unregisterBroadcastReceiver();
    }
}
