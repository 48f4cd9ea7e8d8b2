/*
 * Shows a row of picture slots where an empty slot (blank thumbnail URL) offers a picker and a
 * filled slot shows its thumbnail with preview and delete actions. Tapping an empty slot stores
 * that slot's order number in the static orderNo and starts PickPicActivity for a result. Tapping
 * a thumbnail opens ImagePagerActivity with the full image URL. The delete icon asks for
 * confirmation, deletes the image on the server in an AsyncTask, and on success blanks the
 * Picture's URLs, so the next redraw shows that slot as empty again instead of removing it.
 */
package com.miverex.mood.dailymodules;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.imagedemo.ImagePagerActivity;
import com.lidroid.xutils.BitmapUtils;
import com.miverex.camerapicker.PickPicActivity;
import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.Picture;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * 想法图片适配器
 */
public class ThinkImageAdapter extends BaseAdapter {
    /**
     * Held by reference and never replaced, so a deletion edits the Picture objects inside it and
     * the number of slots stays the same.
     */
    private List<Picture> list;
    private Activity activity;
    private BitmapUtils bitmapUtils;

    /**
     * Order number of the empty slot tapped last, set just before the picker starts. Being public
     * static, it is shared by every adapter instance and can be read outside this class.
     */
    public static int orderNo;

    public ThinkImageAdapter(Activity activity, List<Picture> list) {
        this.activity = activity;
        this.list = list;
        bitmapUtils = new BitmapUtils(activity);
        // RGB_565 decodes thumbnails at 2 bytes per pixel instead of 4 for ARGB_8888, halving
        // their memory at the cost of transparency.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id follows the slot, not the Picture.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ItemListView itemListView;
        // View-holder pattern: child views are looked up once per inflated row and reused through
        // the tag when the list recycles the row.
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(activity).inflate(R.layout.activity_think_image_item, null);
            itemListView.iconPlus = convertView.findViewById(R.id.iconPlus);
            itemListView.iconRubbish = convertView.findViewById(R.id.iconRubbish);
            itemListView.picture = convertView.findViewById(R.id.picture);
            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }
        //没有图片的时候
        if (StringUtils.isBlankOrNull(list.get(position).getThumbUrl())) {
            itemListView.iconPlus.setVisibility(View.VISIBLE);
            itemListView.iconRubbish.setVisibility(View.GONE);
            // Listeners are set again on every bind because a recycled row still carries the
            // listener of the item it showed before.
            itemListView.picture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    orderNo = list.get(position).getOrderNo();
                    Intent i = new Intent(activity, PickPicActivity.class);
                    // 10001 is the request code that the picker's result comes back with in this
                    // activity's onActivityResult.
                    activity.startActivityForResult(i, 10001);
                }
            });
            // Resets the image, since a recycled row may still show an earlier thumbnail.
            itemListView.picture.setImageResource(R.drawable.img_rec);
        } else {
            Picture picture = list.get(position);
            itemListView.iconPlus.setVisibility(View.GONE);
            itemListView.iconRubbish.setVisibility(View.VISIBLE);
            bitmapUtils.display(itemListView.picture, picture.getThumbUrl());
            // The rubbish icon gets its listener only here; in the empty branch it is GONE, so an
            // old listener on a recycled row cannot be clicked.
            itemListView.picture.setOnClickListener(new PreViewPicOnClickListener(position));
            itemListView.iconRubbish.setOnClickListener(new DelOnClickListener(picture));
        }
        return convertView;
    }

    /**
     * Keeps the position and reads the list only when clicked, so the URL is current at click
     * time.
     */
    class PreViewPicOnClickListener implements View.OnClickListener {
        private int position;

        public PreViewPicOnClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            ArrayList<String> urls = new ArrayList<>();
            // Passes the full-size URL, not the thumbnail, as a single-item list opened at index
            // 0.
            urls.add(list.get(position).getUrl());
            Intent imageIntent = new Intent(activity, ImagePagerActivity.class);
            imageIntent.putExtra("image_urls", urls);
            imageIntent.putExtra("image_index", 0);
            activity.startActivity(imageIntent);
        }
    }

    //删除图片
    class DelOnClickListener implements View.OnClickListener {
        /**
         * Holds the Picture itself rather than a position, so the success handler clears exactly
         * the object whose icon was clicked.
         */
        private Picture picture;

        public DelOnClickListener(Picture picture) {
            this.picture = picture;
        }

        @Override
        public void onClick(View view) {
            // The negative button has a null listener, so "取消" only closes the dialog.
            new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要删除此图片吗？").setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The request runs in doInBackground off the main thread, while onPreExecute
                    // and onPostExecute run on the UI thread and may touch views.
                    new AsyncTask<Void, Void, ResponseBean<String>>() {
                        @Override
                        protected void onPreExecute() {
                            ProgressBox.show(activity, "正在删除，请稍后...");
                        }

                        @Override
                        protected ResponseBean<String> doInBackground(Void... voids) {
                            String json = ServerAPI.getInstance(activity).dailyModuleCalmImgDel(picture.getId());
                            ResponseBean<String> responseBean = null;
                            try {
                                // A parse failure leaves responseBean null, which onPostExecute
                                // reports the same way as a network problem.
                                responseBean = new ResponseBean<>(json);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return responseBean;
                        }

                        @Override
                        protected void onPostExecute(ResponseBean<String> result) {
                            ProgressBox.disMiss();
                            // Null is tested first so the later calls on result cannot throw.
                            if (result == null || result.isNetProblem()) {
                                ToastBox.show(activity, R.string.net_problem);
                            } else if (result.isFailure()) {
                                ToastBox.show(activity, result.getMsg());
                            } else if (result.isSuccess()) {
                                // Clearing both URLs makes getView take the empty-slot branch for
                                // this item, showing the plus icon again.
                                picture.setThumbUrl("");
                                picture.setUrl("");
                                ThinkImageAdapter.this.notifyDataSetChanged();
                            }
                        }
                    }.execute();
                }
            }).setNegativeButton("取消", null).create().show();
        }
    }

    /**
     * Caches the three child views of one row.
     */
    static class ItemListView {
        private ImageView picture, iconPlus, iconRubbish;
    }

}
