/*
 * Onboarding step where the user picks and uploads a head photo, or skips. The head button opens
 * SelectPicPopupWindow for a result, passing a file name built from the user id. The returned Uri
 * is resolved to a file path through a MediaStore query or the Uri's own path, and UploadImg
 * uploads that file. On success it saves the returned photo address in SharedPreferenceAPI, shows
 * it in headImg and sets hasPhoto. next broadcasts "exit_login_activity", opens MainActivity and
 * finishes.
 */
package com.miverex.mood;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.api.SharedPreferenceAPI;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.SelectPicPopupWindow;
import com.miverex.mood.widget.ToastBox;

import java.io.File;

import org.json.JSONException;

public class UploadPhotoActivity extends BaseActivity {

    private Context context;

    /**
     * Configured for ARGB_8888 with a default head icon on load failure; used only to show the
     * uploaded photo.
     */
    private BitmapUtils bitmapUtils;
    @ViewInject(R.id.headImg)
    private CircularImage headImg;

    /**
     * Becomes true only after a successful upload and gates btnNext; btnJump calls next without
     * checking it.
     */
    boolean hasPhoto = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_photo);
        ViewUtils.inject(this);
        context = this;
        bitmapUtils = new BitmapUtils(this);
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.ARGB_8888);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
    }

    @OnClick(R.id.btnHead)
    private void uploadHead(View v){
        Intent intent = new Intent(this,SelectPicPopupWindow.class);
        Bundle bundle = new Bundle();
        // The name is built from the stored user id; a user id of 42 gives "photo_42.png".
        bundle.putString("FILE_NAME", "photo_"+SharedPreferenceAPI.getInstance(this).getUserId()+".png");
        intent.putExtras(bundle);
        startActivityForResult(intent,5);
    }

    @OnClick(R.id.btnJump)
    private void jump(View view){
        next();
    }

    @OnClick(R.id.btnNext)
    private void btnNext(View view){
        if(!hasPhoto){
            ToastBox.show(context, "请选择头像");
        }else {
            next();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The picker signals a chosen image with result code 5; other result codes leave the
        // screen unchanged.
        if(resultCode==5){
            getPoto(data);
        }
    }

    private void getPoto(Intent data){
        Uri originalUri = data.getData();
        // A content Uri is resolved by querying its DATA column; a null cursor means the provider
        // could not be queried, and the Uri's path is used as a file path instead.
        Cursor cursor = getContentResolver().query(originalUri, null, null, null, null);
        File file;
        if (cursor != null) {
            String path = null;
            try {
                int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                if (column != -1 && cursor.moveToFirst()) {
                    path = cursor.getString(column);
                }
            } finally {
                // Closing in finally releases the cursor even when reading the column throws.
                cursor.close();
            }
            // The DATA value is rejected both when absent and when it is the literal text "null".
            if (path == null || path.equals("null")) {
                ToastBox.show(context, "无法加载此文件");
                return;
            }
            file = new File(path);
        } else {
            file = new File(originalUri.getPath());
            // Only the fallback path is checked for existence; a path from the cursor is passed on
            // as is.
            if (!file.exists()) {
                ToastBox.show(context, "无法加载此文件");
                return;
            }
        }
        if(file!=null){
            new UploadImg(file.getAbsolutePath()).execute();
        }
    }
    /**
     * Uploads one file off the main thread and applies the result on the main thread; the progress
     * box shown in onPreExecute is dismissed in every onPostExecute outcome.
     */
    class UploadImg extends AsyncTask<Void,Void,ResponseBean<String>>{
        private String filepath;
        public UploadImg(String filepath){
            this.filepath = filepath;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBox.show(context,"正中上传头像...");
        }

        @Override
        protected ResponseBean<String> doInBackground(Void... voids) {
            // The File is rebuilt from the stored absolute path on the background thread.
            String json = ServerAPI.getInstance(context).uploadPhoto(new File(filepath));
            ResponseBean<String> bean = null;
            try {
                bean = new ResponseBean<String>(json);
            }catch (JSONException e){
                e.printStackTrace();
            }
            return bean;
        }

        @Override
        protected void onPostExecute(ResponseBean<String> bean) {
            super.onPostExecute(bean);
            ProgressBox.disMiss();
            if(bean==null||bean.isNetProblem()){
                ToastBox.show(context, R.string.net_problem);
            }else if(bean.isFailure()){
                ToastBox.show(context, bean.getMsg());
            }else if(bean.isSuccess()){
                // The returned "photo" value is persisted first, then loaded into headImg by
                // BitmapUtils, falling back to the default head icon if loading fails.
                String photo = bean.optString("photo");
                SharedPreferenceAPI.getInstance(context).savePhoto(photo);
                bitmapUtils.display(headImg, photo);
                hasPhoto = true;
            }
        }
    }

    private void next(){
        Intent intent = new Intent();
        // The broadcast goes out before MainActivity starts, so any receiver registered for this
        // action can close itself; finish then removes this screen from the back stack.
        intent.setAction("exit_login_activity");
        sendBroadcast(intent);

        intent = new Intent(context,MainActivity.class);
        startActivity(intent);
        finish();
    }
}
