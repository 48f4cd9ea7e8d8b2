/*
 * Builds one OnekeyShare invitation in onCreate and reuses it for every share button. Each button
 * only sets the target platform and the title before showing the share UI. The launcher icon is
 * written to the cache folder and its path is used as the share image. A customize callback
 * removes that image for SinaWeibo and puts the link into the text instead.
 */
package com.miverex.mood.home;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.FolderUtils;

/**
 * 邀请好友分享界面
 */
public class InviteActivity extends BaseActivity {

    /**
     * Shared by all click handlers; it is created in onCreate, before any click can arrive.
     */
    OnekeyShare oks = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit);
        ViewUtils.inject(this);

        oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();
        // title标题
        oks.setTitle(getString(R.string.app_name));
        // titleUrl是标题的网络链接
        oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
        // text是分享文本
        oks.setText("你的朋友邀请你来健心家园一起锻炼！");
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
       
        // The image path below is built from getCacheDir() and the same file name, so the two must
        // change together.
        FolderUtils.saveBitmap(this, "test.jpg", bitmap);
        oks.setImagePath(getCacheDir() + "/test.jpg");
        
        // url是分享的链接
        oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
        // comment是对这条分享的评论
        oks.setComment("健心家园非常好用哦");
        // site是分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");

        // 新浪微博只分享链接文本，不带图片
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                // Applied per platform when sharing, so only SinaWeibo gets the image removed and
                // the text replaced.
                if(platform.getName().equals(SinaWeibo.NAME)){
                    paramsToShare.setImagePath(null);
                    paramsToShare.setText("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
                }
            }
        });

    }

    @OnClick(R.id.shareWechat)
    private void shareWechat(View view) {
        oks.setPlatform("Wechat");
        // Each handler sets the title again because shareWechatMoments changes it on the shared
        // object; without the reset a later share would keep that title.
        oks.setTitle(getString(R.string.app_name));
        oks.show(this);
    }

    @OnClick(R.id.shareWechatMoments)
    private void shareWechatMoments(View view) {
        oks.setPlatform("WechatMoments");
        // Moments shares use the invitation sentence as the title instead of the app name.
        oks.setTitle("你的朋友邀请你来健心家园一起锻炼！");
        oks.show(this);
    }

    @OnClick(R.id.shareQQ)
    private void shareQQ(View view) {
        oks.setPlatform("QQ");
        oks.setTitle(getString(R.string.app_name));
        oks.show(this);
    }

    @OnClick(R.id.shareWeibo)
    private void shareWeibo(View view) {
        oks.setPlatform("SinaWeibo");
        oks.setTitle(getString(R.string.app_name));
        oks.show(this);
    }

    @OnClick(R.id.goBack)
    private void goBack(View view) {
        finish();
    }

}
