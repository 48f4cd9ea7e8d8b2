/*
 * Binds one list row per ConsultRecord from the list handed in by the caller, keeping that same
 * reference. Each row shows an avatar, name, consult type, subject line and date, plus a
 * collapsible section. That section holds the advice text, a four-part pre-consult summary that
 * can be copied by long-press, and two image grids. Which records are expanded is kept in an
 * identity-based set, so reused row views show the right state. The click listener toggles the
 * section, updates the set and calls notifyDataSetChanged so getView redraws the label and arrow.
 */
package com.miverex.mood.mine.medicalrecord.adapter;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.ConsultRecord;
import com.miverex.mood.mine.PictureAdapter;
import com.miverex.mood.widget.CircularImage;
import com.miverex.mood.widget.MyGridView;
import com.miverex.mood.widget.ToastBox;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.xutils.image.ImageOptions;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ConsultRecordAdapter extends BaseAdapter {
    private Context context;
    private List<ConsultRecord> list;
    private ImageOptions.Builder builder;
    /**
     * Keyed by object identity, not equals, so two equal records are tracked apart, and the state
     * is lost if the list gets new record objects.
     */
    private Set<ConsultRecord> expandedRecords = Collections.newSetFromMap(new IdentityHashMap<ConsultRecord, Boolean>());

    public ConsultRecordAdapter(Context context, List<ConsultRecord> list) {
        this.context = context;
        this.list = list;
        // One builder for circular avatars with the default head image both while loading and on
        // failure; build() is called on each bind.
        builder = new ImageOptions.Builder();
        builder.setCircular(true);
        builder.setLoadingDrawableId(R.drawable.icon_default_head);
        builder.setFailureDrawableId(R.drawable.icon_default_head);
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
        // Ids are just positions, so they are not stable across list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no view is recycled; otherwise the holder stored in its
        // tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activity_medical_record_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ConsultRecord consultRecord = list.get(position);

        x.image().bind(viewHolder.headImg, consultRecord.getThumbImage(), builder.build());
        viewHolder.txt_name.setText(consultRecord.getName());


        // Types 1, 2 and 3 set both a label and an icon; other values leave both as they were.
        int consultType = consultRecord.getConsultType();
        Drawable drawable = null;
        if (consultType == 1) {
            viewHolder.txt_consultType.setText("语音咨询");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_phone);
        } else if (consultType == 2) {
            viewHolder.txt_consultType.setText("视频咨询");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_video);
        } else if (consultType == 3) {
            viewHolder.txt_consultType.setText("面询");
            drawable = context.getResources().getDrawable(R.drawable.ic_consult_offline_default);
        }
        if (drawable != null) {
            // setCompoundDrawables draws nothing without bounds, so the drawable's natural size is
            // set first.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.txt_consultType.setCompoundDrawables(drawable, null, null, null);
        }

        // Subject type 1 shows the title, 2 shows hospital and section joined by a space, and 3
        // shows a fixed label.
        if (consultRecord.getSubjectType() == 1) {
            viewHolder.txt_hospital.setText(consultRecord.getTitle());
        } else if (consultRecord.getSubjectType() == 2) {
            viewHolder.txt_hospital.setText(consultRecord.getHospital() + " " + consultRecord.getSection());
        } else if (consultRecord.getSubjectType() == 3) {
            viewHolder.txt_hospital.setText("倾听师");
        }
        viewHolder.txt_consultTime.setText(consultRecord.getConsultDate());

        // A new listener is bound on every bind so it toggles the expand layout of the row
        // currently shown. The expanded state is kept per record in the adapter.
        viewHolder.txt_expand.setOnClickListener(new ExpandOnClickListener(viewHolder.expandLayout));
        // The record is tagged on the layout so that the listener can find it when clicked.
        viewHolder.expandLayout.setTag(consultRecord);
        viewHolder.expandLayout.setVisibility(expandedRecords.contains(consultRecord) ? View.VISIBLE : View.GONE);
        // The label and arrow follow the visibility just chosen from the set: 折叠 with an up arrow
        // when expanded, 展开 with a down arrow otherwise.
        if (viewHolder.expandLayout.getVisibility() == View.VISIBLE) {
            viewHolder.txt_expand.setText("折叠");
            Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.icon_arrow_up);
            arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
            viewHolder.txt_expand.setCompoundDrawables(null, arrowDrawable, null, null);
        } else {
            viewHolder.txt_expand.setText("展开");
            Drawable arrowDrawable = context.getResources().getDrawable(R.drawable.icon_arrow_down);
            arrowDrawable.setBounds(0, 0, arrowDrawable.getMinimumWidth(), arrowDrawable.getMinimumHeight());
            viewHolder.txt_expand.setCompoundDrawables(null, arrowDrawable, null, null);
        }

        viewHolder.txt_afterConsult.setText(consultRecord.getResult());

        StringBuilder sb = new StringBuilder();
        // isSeeingDoctor 0 means not seen, and any other value means seen; null text fields are
        // added as "null" by string concatenation.
        if (consultRecord.getIsSeeingDoctor() == 0) {
            sb.append("1、没有去过医院就诊\n");
        } else {
            sb.append("1、有去过医院就诊\n");
        }
        sb.append("2、近2周病情状况：\n" + consultRecord.getIllnessState() + "\n");
        sb.append("3、近2周服用药物情况：\n" + consultRecord.getMedicationRecord() + "\n");
        sb.append("4、患病和服药历史：\n" + consultRecord.getHistory());
        final String content = sb.toString();
        viewHolder.txt_beforeConsult.setText(sb.toString());
        // Copies the captured summary text; returning false leaves the long-press unconsumed.
        viewHolder.txt_beforeConsult.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(content);
                ToastBox.show(context,"内容已复制");
                return false;
            }
        });

        // Each image section is hidden when its list is empty, and each grid gets a new
        // PictureAdapter on every bind.
        if(consultRecord.getIllnessStateImages().isEmpty()){
            viewHolder.illnessStateImagesLayout.setVisibility(View.GONE);
        }else {
            viewHolder.illnessStateImagesLayout.setVisibility(View.VISIBLE);
        }
        PictureAdapter illAdapter = new PictureAdapter(consultRecord.getIllnessStateImages(), context);
        viewHolder.illnessStateImagesGridView.setAdapter(illAdapter);

        if(consultRecord.getMedicineRecordImages().isEmpty()){
            viewHolder.medicineRecordImagesLayout.setVisibility(View.GONE);
        }else {
            viewHolder.medicineRecordImagesLayout.setVisibility(View.VISIBLE);
        }
        PictureAdapter medicineAdapter = new PictureAdapter(consultRecord.getMedicineRecordImages(), context);
        viewHolder.medicineRecordImagesGridView.setAdapter(medicineAdapter);

        return convertView;
    }


    /**
     * Holds the layout of one row view and toggles the record currently tagged on it.
     */
    private class ExpandOnClickListener implements View.OnClickListener {
        private LinearLayout expandLayout;

        private ExpandOnClickListener(LinearLayout expandLayout) {
            this.expandLayout = expandLayout;
        }

        @Override
        public void onClick(View v) {
            // Visibility and the set change together, and notifyDataSetChanged then rebinds so the
            // label and arrow match.
            if (expandLayout.getVisibility() == View.VISIBLE) {
                expandLayout.setVisibility(View.GONE);
                expandedRecords.remove(expandLayout.getTag());
            } else {
                expandLayout.setVisibility(View.VISIBLE);
                expandedRecords.add((ConsultRecord) expandLayout.getTag());
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Row views are bound into these fields by x.view().inject in the constructor.
     */
    private static class ViewHolder {
        @ViewInject(R.id.headImg)
        private CircularImage headImg;
        @ViewInject(R.id.txt_name)
        private TextView txt_name;
        @ViewInject(R.id.txt_consultType)
        private TextView txt_consultType;
        @ViewInject(R.id.txt_hospital)
        private TextView txt_hospital;
        @ViewInject(R.id.txt_consultTime)
        private TextView txt_consultTime;
        @ViewInject(R.id.txt_expand)
        private TextView txt_expand;
        @ViewInject(R.id.expandLayout)
        private LinearLayout expandLayout;
        @ViewInject(R.id.txt_afterConsult)//会后建议
                private TextView txt_afterConsult;
        @ViewInject(R.id.txt_beforeConsult)//会前提问
                private TextView txt_beforeConsult;
        @ViewInject(R.id.illnessStateImagesGridView)
        private MyGridView illnessStateImagesGridView;
        @ViewInject(R.id.medicineRecordImagesGridView)
        private MyGridView medicineRecordImagesGridView;
        @ViewInject(R.id.illnessStateImagesLayout)
        private LinearLayout illnessStateImagesLayout;
        @ViewInject(R.id.medicineRecordImagesLayout)
        private LinearLayout medicineRecordImagesLayout;

        private ViewHolder(View view) {
            x.view().inject(this, view);
        }
    }
}
