/*
 * Shows an achievement card with the user's training progress and lets the user save it as an
 * image or share it. onCreate reads the type extra, sets the title and builds the platform popup,
 * then starts MindfulLastInfo, which fetches the latest record on a background thread and fills in
 * the head image, name, training-day banner, message and today's date. The save and share buttons
 * render shareLayout to a bitmap, merge it with the scan-code drawable and cache the result in
 * shareBitmap; ShareClickListener reuses that cached bitmap for the platform buttons. type picks
 * both the server query and the wording: 1 gives the mindfulness text, and any other value gives
 * the CBT text.
 */
package com.miverex.mood.home.mindfulness;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.miverex.mood.AppContext;
import com.miverex.mood.BaseActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.utils.ImageUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.ShareSDKUtils;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.ToastBox;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 正念，CBT
 */
public class MindfulnessShareActivity extends BaseActivity {

    @ViewInject(R.id.mainLayout)
    private LinearLayout mainLayout;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;
    @ViewInject(R.id.txt_nickName)
    private TextView txt_nickName;
    @ViewInject(R.id.txt_title)
    private TextView txt_title;
    @ViewInject(R.id.txt_date)
    private TextView txt_date;
    @ViewInject(R.id.txt_trainDay)
    private TextView txt_trainDay;
    @ViewInject(R.id.txt_content)
    private TextView txt_content;
    @ViewInject(R.id.scanCode)
    private ImageView scanCode;
    @ViewInject(R.id.shareLine)
    private View shareLine;
    @ViewInject(R.id.shareLayout)
    private LinearLayout shareLayout;

    /**
     * Composite share image. It stays null until the first save or share click builds it, and
     * later clicks reuse it, so the image shows the card as it looked at that first click.
     */
    private Bitmap shareBitmap;

    /**
     * Popup holding the four platform buttons. It is built once, from init.
     */
    private PopupWindow sharePlatFormPopupwindow;

    /**
     * Read from the "type" extra with a default of 1. It is passed to mindfulnesLastInfo and
     * compared with 1 to choose the wording.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mindfulness_share);
        x.view().inject(this);
        // An intent without this extra is handled as type 1.
        type = getIntent().getIntExtra("type", 1);
        init();
        // Runs after inject and init because onPostExecute writes into the injected views.
        new MindfulLastInfo().execute();
    }

    /**
     * 获取跳转intent
     */
    public static Intent getIntent(Context context, int type) {
        // Puts the type extra under the same key that onCreate reads.
        Intent intent = new Intent(context, MindfulnessShareActivity.class);
        intent.putExtra("type", type);
        return intent;
    }

    /**
     * 初始化
     */
    private void init() {
        txt_title.setText("成就分享");
        initSharePlatFormPopupwindow();
    }

    /**
     * onPreExecute shows a progress box, doInBackground calls the server and parses the JSON into
     * a ResponseBean, and onPostExecute hides the box and fills in the card.
     */
    private class MindfulLastInfo extends AsyncTask<Void, Void, ResponseBean<String>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context, "正在获取数据，请稍后...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... params) {
            String serverJson = ServerAPI.getInstance(context).mindfulnesLastInfo(type);
            ResponseBean<String> responseBean = null;

            // A JSONException while parsing leaves responseBean null, and onPostExecute then shows
            // nothing.
            try {
                responseBean = new ResponseBean<String>(serverJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return responseBean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> responseBean) {
            super.onPostExecute(responseBean);
            // Dismissed before any branch, so the box closes on every outcome, including a null
            // result.
            ProgressBox.disMiss();
            // A null or failure response leaves the card at its layout defaults with no message. A
            // response that is neither failure nor success shows the server's msg as a toast.
            if (null != responseBean && !responseBean.isFailure()) {
                if (!responseBean.isSuccess()) {
                    ToastBox.show(context, responseBean.getMsg());
                } else if (responseBean.isSuccess()) {
                    try {
                        // All four keys are read before any view is changed. A missing key throws
                        // before anything is set, so the card stays at its layout defaults.
                        JSONObject json = responseBean.getJSONObject("data");
                        String photo = json.getString("photo");
                        String trainDay = json.getString("trainDay");
                        String userName = json.getString("userName");
                        String content = json.getString("content");

                        // The default head icon shows while the photo loads and stays if loading
                        // fails.
                        ImageOptions.Builder builder = new ImageOptions.Builder();
                        builder.setFailureDrawableId(R.drawable.icon_default_head);
                        builder.setLoadingDrawableId(R.drawable.icon_default_head);

                        x.image().bind(headImg, photo, builder.build());
                        txt_nickName.setText(userName + "");
                        // Example: with trainDay "12", type 1 puts 12 into the mindfulness banner
                        // and type 2 puts 12 into the CBT banner.
                        if (type == 1) {
                            txt_trainDay.setText("[我已在健心家园App正念健心" + trainDay + "天！真棒！]");
                        } else {
                            txt_trainDay.setText("[我已在健心家园App CBT健心" + trainDay + "天！真棒！]");
                        }


                        // Blank or null content falls back to a fixed congratulation line that
                        // matches the type.
                        if (StringUtils.isBlankOrNull(content)) {
                            if (type == 1) {
                                txt_content.setText("恭喜自己完成正念练习！");
                            } else {
                                txt_content.setText("恭喜自己完成CBT练习！");
                            }
                        } else {
                            txt_content.setText(content);
                        }

                        // Uses the device's current date when the response arrives, not a date
                        // from the server.
                        txt_date.setText(StringUtils.dateFormat(new Date(), "yyyy/MM/dd"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 保存相册
     */
    @Event(R.id.btnSaveAlbum)
    private void btnSaveAlbum(View view) {
        // Builds the image only on the first click: it captures shareLayout as currently shown and
        // merges it with the scan-code drawable through newBitmap.
        if (null == shareBitmap) {
            Bitmap bit = ImageUtils.convertViewToBitmap(shareLayout);
            Bitmap scanCodeBit = BitmapFactory.decodeResource(getResources(), R.drawable.img_scan_code);
            shareBitmap = ImageUtils.newBitmap(bit, scanCodeBit);
        }

        // Checked again because the build can still return null, in which case a toast is shown
        // instead of saving.
        if (null == shareBitmap) {
            ToastBox.show(AppContext.context(), "图片下载失败");
        } else {
            ImageUtils.saveImageToGallery(context, shareBitmap);
        }
    }


    /**
     * 分享给朋友
     */
    @Event(R.id.btnShareFriends)
    private void btnShareFriends(View view) {
        // Same lazy build as btnSaveAlbum, so whichever button is clicked first fills shareBitmap
        // for the other button and for ShareClickListener.
        if (null == shareBitmap) {
            Bitmap bit = ImageUtils.convertViewToBitmap(shareLayout);
            Bitmap scanCodeBit = BitmapFactory.decodeResource(getResources(), R.drawable.img_scan_code);
            shareBitmap = ImageUtils.newBitmap(bit, scanCodeBit);
        }

        if (null == shareBitmap) {
            ToastBox.show(AppContext.context(), "图片下载失败");
        } else {
            // The image is saved to the gallery first, and the returned path is passed with the
            // bitmap to the share call.
            String path = ImageUtils.saveImageToGallery(context, shareBitmap);
            // The outcome callbacks only show a toast, and they use the application context from
            // AppContext rather than the activity.
            ShareSDKUtils.shareWeChatImageListComments(context, "健心家园", shareBitmap, path, new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    ToastBox.show(AppContext.context(), "分享成功");
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    ToastBox.show(AppContext.context(), "分享失败");
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    ToastBox.show(AppContext.context(), "分享取消");
                }
            });
        }

    }

    /**
     * 初始化好友分享列表
     */
    private void initSharePlatFormPopupwindow() {

        // Inflated with a null parent, so the root gets no layout params from a parent. The
        // PopupWindow constructor sets full width and wrap-content height instead.
        LayoutInflater mLayoutInflater = LayoutInflater.from(AppContext.context());
        View psCode = mLayoutInflater.inflate(R.layout.popup_window_share_platform, null);

        sharePlatFormPopupwindow =
                new PopupWindow(psCode, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Outside touches together with a non-null background let a tap outside the popup dismiss
        // it. The empty BitmapDrawable serves as that background.
        sharePlatFormPopupwindow.setTouchable(true);
        sharePlatFormPopupwindow.setOutsideTouchable(true);
        sharePlatFormPopupwindow.setFocusable(true);
        sharePlatFormPopupwindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        sharePlatFormPopupwindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        TextView btnWechat = (TextView) psCode.findViewById(R.id.btnWechat);
        TextView btnWechatsMoments = (TextView) psCode.findViewById(R.id.btnWechatMoments);
        TextView btnQQ = (TextView) psCode.findViewById(R.id.btnQQ);
        TextView btnSinaWeibo = (TextView) psCode.findViewById(R.id.btnSinaWeibo);


        // Sets the window alpha back to 1 whenever the popup closes, undoing any dimming made
        // through backgroundAlpha.
        sharePlatFormPopupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });


        //微信好友
        btnWechat.setOnClickListener(new ShareClickListener(Wechat.NAME));
        //微信朋友圈
        btnWechatsMoments.setOnClickListener(new ShareClickListener(WechatMoments.NAME));

        //QQ
        btnQQ.setOnClickListener(new ShareClickListener(QQ.NAME));

        //新浪微博
        btnSinaWeibo.setOnClickListener(new ShareClickListener(SinaWeibo.NAME));
    }

    /**
     * Shares the cached shareBitmap to the platform named by platName, and each of the four
     * buttons gets its own instance. The bitmap must already exist from btnSaveAlbum or
     * btnShareFriends; otherwise a click only shows a toast.
     */
    private class ShareClickListener implements View.OnClickListener {
        String platName;

        public ShareClickListener(String platName) {
            this.platName = platName;
        }

        @Override
        public void onClick(View view) {
            if (null == shareBitmap) {
                ToastBox.show(AppContext.context(), "图片下载失败");
            } else {
                ShareSDKUtils.shareWeChatImageListComments("健心家园", shareBitmap, platName, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        ToastBox.show(AppContext.context(), "分享成功");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        ToastBox.show(AppContext.context(), "分享失败");
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        ToastBox.show(AppContext.context(), "分享取消");
                    }
                });
            }
        }
    }


    /**
     * Sets the alpha of the whole activity window: 1f is fully opaque and lower values fade the
     * window.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

}
