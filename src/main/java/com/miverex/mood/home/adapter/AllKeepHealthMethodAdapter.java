/*
 * Binds a list of TrainingCamp items into rows of the all-keep-method list layout. getView reuses
 * rows through the Viewholder stored as the view tag. It loads each camp image with the xUtils
 * image loader, using one shared options builder, and fills in the title, sign-up count, training
 * time and teacher text.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.miverex.mood.R;
import com.miverex.mood.bean.TrainingCamp;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.CircularImage;

import java.util.List;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class AllKeepHealthMethodAdapter extends BaseAdapter {
    private Context context;
    private List<TrainingCamp> list;
    /**
     * Shared by all rows: the constructor sets ARGB_8888 once, and getView builds a fresh
     * ImageOptions from it on each bind.
     */
    ImageOptions.Builder builder = new ImageOptions.Builder();

    public AllKeepHealthMethodAdapter(Context context, List<TrainingCamp> list) {
        super();
        this.context = context;
        this.list = list;
        builder.setConfig(Bitmap.Config.ARGB_8888);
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
        Viewholder viewholder;
        // A null view means no recycled row is available. The layout is then inflated against the
        // parent without being attached, and its holder is stored in the tag. Otherwise the holder
        // saved earlier is reused.
        if (view == null) {
            view = LayoutInflater
                    .from(context)
                    .inflate(
                            R.layout.activity_all_keep_method_tramp_list_item,
                            parent, false);
            viewholder = new Viewholder(view);
            view.setTag(viewholder);
        } else {
            viewholder = (Viewholder) view.getTag();
        }
        TrainingCamp trainingCamp = list.get(position);
        x.image().bind(viewholder.headImg, trainingCamp.getImage(), builder.build());
        viewholder.txt_title.setText(trainingCamp.getTitle());
        viewholder.txt_attendNum.setText(trainingCamp.getAttendNum()+"人已报名");
        viewholder.txt_date.setText(trainingCamp.getTrainTime());
        // When StringUtils.isBlankOrNull reports the teacher as blank or null, only the label is
        // shown.
        viewholder.txt_teacherName.setText("老师："+ (StringUtils.isBlankOrNull(trainingCamp.getTeacher())?"":trainingCamp.getTeacher()));
        return view;
    }

    static class Viewholder{
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.txt_attendNum)
        private TextView txt_attendNum;
        @ViewInject(R.id.txt_date)
        private TextView txt_date;
        @ViewInject(R.id.txt_teacherName)
        private TextView txt_teacherName;


        public Viewholder(View view){
            // Fills the annotated fields by looking up their ids inside the row view.
            ViewUtils.inject(this,view);
        }
    }

}
