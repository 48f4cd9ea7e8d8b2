/*
 * Shows DailyModules items, each with a logo, name, user count and a selection circle. A selected
 * module's circle is filled and shows its sort number, while an unselected one is blank. Taps on
 * the circle area go to an optional CallBack as the row position, which leaves selection changes
 * to the caller that owns the list. Logos load through a BitmapUtils set to RGB_565, and a tag on
 * the logo view prevents reloading an image the recycled row already shows.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.bean.DailyModules;

import java.util.List;

public class DailyModulesAdapter extends BaseAdapter {
    private List<DailyModules> list;
    private List<DailyModules> selectList;
    private Context context;
    private BitmapUtils bitmapUtils;
    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public DailyModulesAdapter(Context context, List<DailyModules> moduleTypes, List<DailyModules> selectList) {
        super();
        this.context = context;
        this.list = moduleTypes;
        this.selectList = selectList;
        bitmapUtils = new BitmapUtils(context);
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha channel.
        bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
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
    public View getView(final int position, View view, ViewGroup parent) {
        final ItemListView itemListView;
        if (view == null) {
            itemListView = new ItemListView();
            view = LayoutInflater.from(context).inflate(
                    R.layout.activity_daily_modules_item, null);
            itemListView.iconCircleRight = (TextView) view
                    .findViewById(R.id.iconCircleRight);
            itemListView.circleLayout = (LinearLayout) view
                    .findViewById(R.id.circleLayout);
            itemListView.logo = (ImageView) view.findViewById(R.id.logo);
            itemListView.txt_name = (TextView) view.findViewById(R.id.txt_name);
            itemListView.txt_users = (TextView) view.findViewById(R.id.txt_users);
            view.setTag(itemListView);
        } else {
            itemListView = (ItemListView) view.getTag();
        }

        final DailyModules dm = list.get(position);
        itemListView.txt_name.setText(dm.getName());

        // A selected item with sort 3 shows the blue circle with "3". For an unselected item the
        // text is cleared, so a recycled row does not keep an old number.
        if(dm.isSelected())  {
            itemListView.iconCircleRight.setBackgroundResource(R.drawable.blue_circle_bg);
            itemListView.iconCircleRight.setText(String.valueOf(dm.getSort()));
        } else {
            itemListView.iconCircleRight.setBackgroundResource(R.drawable.icon_circle_unselected);
            itemListView.iconCircleRight.setText("");
        }

        // A new listener is set on every bind, so the captured position matches the current row
        // even in recycled views. When no callback is set, taps are ignored.
        itemListView.circleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callBack != null) {
                    callBack.itemClick(position);
                }
            }
        });

        // only reload the logo when the recycled view shows a different url
        String backTag = itemListView.logo.getTag() == null ? "" : itemListView.logo.getTag().toString();
        // A null logo URL never equals backTag, so display is still called for it.
        if (!backTag.equals(list.get(position).getLogoUrl())) {
            bitmapUtils.display(itemListView.logo, dm.getLogoUrl());
        }
        // The tag is updated after the check, so the next bind of this view compares against the
        // URL it now shows.
        itemListView.logo.setTag(dm.getLogoUrl());
        itemListView.txt_users.setText(dm.getPeopleCnt() + "人使用");
        return view;
    }


    static class ItemListView {
        private TextView iconCircleRight;
        private LinearLayout circleLayout;
        private ImageView logo;
        private TextView txt_name;
        private TextView txt_users;
    }

    public interface CallBack {
        void itemClick(final int position);
    }
}
