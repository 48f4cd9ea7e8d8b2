/*
 * Shows the content area for a numeric type passed in through its arguments. The type is used for
 * a web page URL, for a background request, and for the five module buttons, each of which opens
 * an activity with that type. The request's data supplies a video URL, which is routed through the
 * app's caching proxy, a thumbnail image, and flags that show or hide the player, the web view and
 * each button. Tapping emptyLayout repeats the whole load. Pausing the fragment stops video
 * playback.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.AppContext;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.discovery.ForeignerResearchActivity;
import com.miverex.mood.discovery.article.ArticleActivity;
import com.miverex.mood.discovery.article.DocRecoverStoryActivity;
import com.miverex.mood.discovery.reading.BookActivity;
import com.miverex.mood.discovery.video.VideoActivity;
import com.miverex.mood.widget.EmptyLayout;
import com.miverex.mood.widget.WarpLinearLayout;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;
import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFragment extends Fragment {

    /**
     * Click handlers are bound by ViewUtils.inject in onCreateView, so they only fire after
     * initView has set type.
     */
    @OnClick(R.id.btnVideo)
    private void btnVideo(View view) {

        // The third argument true is passed as is to VideoActivity, as it is for ArticleActivity
        // and BookActivity below.
        Intent intent = VideoActivity.getIntent(getActivity(),this.type,true);
        startActivity(intent);

    }

    @OnClick(R.id.btnRecoverStory)
    private void btnRecoverStory(View view) {

        Intent intent = DocRecoverStoryActivity.getIntent(getActivity(),this.type);
        startActivity(intent);

    }

    @OnClick(R.id.btnArticle)
    private void btnArticle(View view) {

        Intent intent = ArticleActivity.getIntent(getActivity(),this.type,true);
        startActivity(intent);

    }

    @OnClick(R.id.btnBook)
    private void btnBook(View view) {

        Intent intent = BookActivity.getIntent(getActivity(),this.type,true);
        startActivity(intent);

    }

    @OnClick(R.id.btnForeignerSearch)
    private void btnForeignerSearch(View view) {

        Intent intent = ForeignerResearchActivity.getIntent(getActivity(),this.type);
        startActivity(intent);

    }

    @ViewInject(R.id.webView)
    private WebView webView;

    @ViewInject(R.id.custom_videoplayer_standard)
    private JCVideoPlayerStandard jcVideoPlayerStandard;

    /**
     * These five buttons are also children of warpLayout, and onPostExecute can remove them from
     * it.
     */
    @ViewInject(R.id.btnRecoverStory)
    private TextView btnRecoverStory;
    @ViewInject(R.id.btnVideo)
    private TextView btnVideo;
    @ViewInject(R.id.btnBook)
    private TextView btnBook;
    @ViewInject(R.id.btnArticle)
    private TextView btnArticle;
    @ViewInject(R.id.btnForeignerSearch)
    private TextView btnForeignerSearch;

    @ViewInject(R.id.warpLayout)
    private WarpLinearLayout warpLayout;

    @ViewInject(R.id.moduleTopLine)
    private View moduleTopLine;
    @ViewInject(R.id.emptyLayout)
    private EmptyLayout emptyLayout;


    /**
     * Holds the value from the arguments. It stays 0 until initView copies it in, and the click
     * handlers and the retry listener all read it.
     */
    private int type ;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_doc,container,false);
        // Injection must come before initView, which uses webView and emptyLayout right away.
        ViewUtils.inject(this,view);
        initView();
        return view;
    }

    /**
     * Stores type in the arguments bundle so it is there again when the system recreates the
     * fragment. initView reads it back from there, so the fragment relies on being built through
     * this factory.
     */
    public static DocFragment newInstance(int type) {

        DocFragment fragment = new DocFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("type",type);
        fragment.setArguments(bundle);

        return fragment;
    }

    private void initView() {

        this.type = getArguments().getInt("type");

        pullData(this.type);

        // A retry reloads both the web page and the index, because both happen in pullData.
        emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pullData(DocFragment.this.type);
            }
        });

    }


    private void pullData(final int type) {

        // The web page is loaded straight away and does not depend on the async request, so it
        // shows even when the index request fails.
        webView.loadUrl(ServerAPI.getInstance(getActivity()).materialContent(type));

        new AsyncTask<Void,Void,ResponseBean<String>>(){

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Puts emptyLayout into state 2 before the request starts.
                emptyLayout.setErrorType(2);
            }

            @Override
            protected ResponseBean<String> doInBackground(Void... voids) {

                // This network call runs on the background thread.
                String responseStr = ServerAPI.getInstance(getActivity()).materialIndex(type);

                ResponseBean<String> responseBean = null;

                try {
                    // If the response fails to parse, null is returned, and onPostExecute handles
                    // that the same way as a network problem.
                    responseBean = new ResponseBean<>(responseStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return responseBean;
            }

            @Override
            protected void onPostExecute(ResponseBean<String> result) {
                super.onPostExecute(result);

                // Null or a network problem gives state 1, and a failure gives state 5 with the
                // server message. Anything else gives state 4, but only a result whose isSuccess()
                // is true updates the views. A result that is neither failure nor success
                // therefore changes nothing else.
                if(result==null || result.isNetProblem()){
                    emptyLayout.setErrorType(1);
                }else{
                    if(result.isFailure()){
                        emptyLayout.setErrorType(5);
                        emptyLayout.setErrorMessage(result.getMsg());
                    }else {
                        emptyLayout.setErrorType(4);

                    if(result.isSuccess()){

                        JSONObject data = result.optJSONObject("data");

                        // optString and optInt return "" and 0 for missing keys. A missing
                        // isVideoVisible therefore reads as 0, which is not 1, so the player is
                        // hidden. A missing module flag reads as 0, which removes that button.
                        String image = data.optString("image");
                        String video = data.optString("video");
                        int isModuleBookVisible = data.optInt("isModuleBookVisible");
                        int isModuleArticleVisible = data.optInt("isModuleArticleVisible");
                        int isModuleVideoVisible = data.optInt("isModuleVideoVisible");
                        int isModuleStoryVisible = data.optInt("isModuleStoryVisible");
                        int isContentVisible = data.optInt("isContentVisible");
                        int isVideoVisible = data.optInt("isVideoVisible");
                        int isModuleResearchVisible = data.optInt("isModuleResearchVisible");

                        Context context = getActivity();
                        // The activity can be gone by the time the task finishes. In that case the
                        // view updates are skipped, but state 4 has already been set.
                        if (context == null) {
                            return;
                        }
                        HttpProxyCacheServer proxy = AppContext.getProxy(context);
                        // Playback goes through the local cache server rather than straight to the
                        // video URL.
                        String proxyUrl = proxy.getProxyUrl(video);

                        jcVideoPlayerStandard.setUp(proxyUrl
                                , 0
                                , "");

                        BitmapUtils bitmapUtils = new BitmapUtils(context);
                        bitmapUtils.display(jcVideoPlayerStandard.thumbImageView, image);

                        // The player and the web view are shown only when their flag is exactly 1.
                        if(isVideoVisible==1){
                            jcVideoPlayerStandard.setVisibility(View.VISIBLE);
                        }else{
                            jcVideoPlayerStandard.setVisibility(View.GONE);
                        }

                        if(isContentVisible==1){
                            webView.setVisibility(View.VISIBLE);
                        }else {
                            webView.setVisibility(View.GONE);
                        }

                        // A button is hidden only when its flag is exactly 0. It is also removed
                        // from warpLayout, and no code adds it back, so a later retry that returns
                        // 1 does not bring it back in this view.
                        if(isModuleStoryVisible==0){
                            btnRecoverStory.setVisibility(View.GONE);
                            warpLayout.removeView(btnRecoverStory);
                        }
                        if(isModuleVideoVisible==0){
                            btnVideo.setVisibility(View.GONE);
                            warpLayout.removeView(btnVideo);
                        }
                        if(isModuleArticleVisible==0){
                            btnArticle.setVisibility(View.GONE);
                            warpLayout.removeView(btnArticle);
                        }
                        if(isModuleBookVisible==0){
                            btnBook.setVisibility(View.GONE);
                            warpLayout.removeView(btnBook);
                        }
                        if(isModuleResearchVisible==0){
                            btnForeignerSearch.setVisibility(View.GONE);
                            warpLayout.removeView(btnForeignerSearch);
                        }
                    }

                    }
                }

            }
        }.execute();

    }

    /**
     * releaseAllVideos is a static call, so it stops every JCVideoPlayer, not only the one in this
     * fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        //release
        JCVideoPlayer.releaseAllVideos();
    }
}
