/*
 * Lets the user share an invitation to the app through ShareSDK's one-tap share. onCreate
 * initialises the SDK and configures a single OnekeyShare with title, text, image, link, comment
 * and site fields. Each share button then sets the target platform and the title and shows the
 * share UI. The same instance is reused across clicks, so each handler sets its own title instead
 * of relying on the previous one.
 */
package com.miverex.mood.practise;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.utils.FolderUtils;

/**
 *邀请好友
 *
 *
 */
public class InviteActivity extends BaseActivity {

	/**
	 * Configured once in onCreate. The click handlers change only platform and title, so all other
	 * fields stay the same between shares.
	 */
	OnekeyShare oks = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_visit);
		ViewUtils.inject(this);

		// Must run before the OnekeyShare is built and shown.
		ShareSDK.initSDK(this);

		oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网、QQ和QQ空间使用
		oks.setTitle(getString(R.string.app_name));
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
		// text是分享文本，所有平台都需要这个字段
		oks.setText("你的朋友邀请你来健心房一起锻炼！");
		// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
		// The launcher icon bitmap is saved as an image file. The share reads its image from the
		// path set next, not from this bitmap.
		FolderUtils.saveBitmap("test.jpg",bitmap);
		oks.setImagePath("/sdcard/test.jpg");//;确保SDcard下面存在此张图片
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
		// comment是我对这条分享的评论，仅在人人网和QQ空间使用
		oks.setComment("健心房非常好用哦");
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.miverex.mood");
	}

	@OnClick(2131296554)
	private void shareWechat(View view){
		oks.setPlatform("Wechat");
		oks.setTitle(getString(R.string.app_name));
		oks.show(this);
	}

	@OnClick(2131296556)
	private void shareWechatMoments(View view){
		oks.setPlatform("WechatMoments");
		// This is the only share titled with the invitation text; the others use the app name.
		oks.setTitle("你的朋友邀请你来健心房一起锻炼！");
		oks.show(this);
	}

	@OnClick(2131296558)
	private void shareQQ(View view){
		oks.setPlatform("QQ");
		oks.setTitle(getString(R.string.app_name));
		oks.show(this);
	}


	@OnClick(2131296560)
	private void shareWeibo(View view){
		oks.setPlatform("SinaWeibo");

        oks.setTitle(getString(R.string.app_name));
		oks.show(this);
	}

	@OnClick(2131296373)
	private void goBack(View view){
		finish();
	}
}
