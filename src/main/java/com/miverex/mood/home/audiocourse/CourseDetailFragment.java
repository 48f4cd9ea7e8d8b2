/*
 * Shows a training camp's detail page in a WebView. instance() stores the camp id in the
 * arguments, and onCreateView inflates the layout and injects the webview field. initView then
 * gets the page URL for that id from ServerAPI, configures the WebView and loads the URL.
 */
package com.miverex.mood.home.audiocourse;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.miverex.mood.BaseFragment;
import com.miverex.mood.R;
import com.miverex.mood.api.ServerAPI;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CourseDetailFragment extends BaseFragment {
    @ViewInject(R.id.webview)
    private WebView webView;
    /**
     * Empty until initView sets it from ServerAPI.
     */
    String webUrl="";

    public static CourseDetailFragment instance(int trainingCampId) {
        CourseDetailFragment fragment=new CourseDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putInt("trainingCampId",trainingCampId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.activity_webview,null);
        x.view().inject(this,view);
        initView();
        return view;
    }

    private void initView() {
        // getInt without a default gives 0 when the key is missing.
        int trainingCampId=getArguments().getInt("trainingCampId");
        webUrl= ServerAPI.getInstance(getActivity()).trainingCampContentDetail(trainingCampId);
        WebSettings webSettings = webView.getSettings();
        // 设置自适应屏幕，两者合用
        webSettings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
        webSettings.setDefaultFontSize(15);
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);// 解决图片不显示
        // Lets loaded pages use DOM storage such as localStorage.
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // The anonymous subclass overrides nothing.
        webView.setWebChromeClient(new WebChromeClient() {

        });

        // 处理https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets an https page load http resources; the mode setter exists only from Lollipop,
            // hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // Called after every setting is applied, so the settings take effect for this load.
        webView.loadUrl(webUrl);
    }
}
