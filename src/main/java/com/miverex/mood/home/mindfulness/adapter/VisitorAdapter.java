/*
 * Adapter that shows a list of visitors, each as an avatar and a name. New rows are inflated from
 * visitor_list_item and keep their child views in a tagged ItemListView, so recycled rows skip the
 * lookup. Avatars load through one shared BitmapUtils that shows the default head icon while
 * loading and when loading fails.
 */
package com.miverex.mood.home.mindfulness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.Visitor;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

public class VisitorAdapter extends BaseAdapter {

    private Context context;
    /**
     * Held by reference, so changes the caller makes appear only after notifyDataSetChanged.
     */
    private List<Visitor> list;
    private BitmapUtils bitmapUtils;

    private static class ItemListView{

        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;

        private ItemListView(View view){
            ViewUtils.inject(this, view);
        }
    }

    public VisitorAdapter(Context context, List<Visitor> list){
        this.context = context;
        this.list = list;
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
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
        // Uses position as the item id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        if (convertView == null){
            convertView = LayoutInflater.from(context).inflate(R.layout.visitor_list_item,parent,false);
            itemListView = new ItemListView(convertView);
            convertView.setTag(itemListView);
        }else {
            itemListView = (ItemListView)convertView.getTag();
        }

        Visitor visitor = list.get(position);
        // Each call sets both the avatar and the name, which overwrites whatever a recycled row
        // showed before.
        bitmapUtils.display(itemListView.headImg,visitor.getPhoto());
        itemListView.txt_name.setText(visitor.getName());
        return convertView;
    }


}
