/*
 * Binds each medication record to a row with the doctor, hospital, creation time and one text line
 * per prescribed medicine, and handles deleting a record. Medicine lines are built in
 * addMedicineChildViews as child TextViews of the row's medicineLayout, which is emptied on every
 * bind because rows are recycled. Delete asks for confirmation and calls the server on an
 * AsyncTask. On success it removes the record from the list and refreshes the view. The list is
 * held by reference, so a removal here also changes the list the activity pages into.
 */
package com.miverex.mood.medicine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.api.ResponseBean;
import com.miverex.mood.api.ServerAPI;
import com.miverex.mood.bean.MedicineDoc;
import com.miverex.mood.bean.Medicines;
import com.miverex.mood.utils.DateFormatUtils;
import com.miverex.mood.utils.ProgressBox;
import com.miverex.mood.utils.StringUtils;
import com.miverex.mood.widget.ToastBox;

import java.util.List;

import org.json.JSONException;

//药物档案

public class MedicineDocAdapter extends BaseAdapter {
    private List<MedicineDoc> list;
    private Context context;

    public MedicineDocAdapter(Context context, List<MedicineDoc> list) {
        this.context = context;
        this.list = list;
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
        // The position is the item id, so ids shift when a record is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemListView itemListView;
        // Child views are looked up only when a row is first inflated; they are then cached in an
        // ItemListView tag for reuse.
        if (convertView == null) {
            itemListView = new ItemListView();
            convertView = LayoutInflater.from(context).inflate(R.layout
                    .activity_medicine_doc_item, null);
            itemListView.labelDoc = (TextView) convertView.findViewById(R.id.labelDoc);
            itemListView.labelHospital = (TextView) convertView.findViewById(R.id.labelHospital);
            itemListView.medicineLayout = (LinearLayout) convertView.findViewById(R.id
                    .medicineLayout);
            itemListView.txt_docName = (TextView) convertView.findViewById(R.id.txt_docName);
            itemListView.txt_hospital = (TextView) convertView.findViewById(R.id.txt_hospital);
            itemListView.btnDel = (TextView) convertView.findViewById(R.id.btnDel);
            itemListView.txt_time = (TextView) convertView.findViewById(R.id.txt_time);

            convertView.setTag(itemListView);
        } else {
            itemListView = (ItemListView) convertView.getTag();
        }

        MedicineDoc md = list.get(position);

        // Label bolding is applied through each TextView's Paint at every bind, recycled rows
        // included.
        itemListView.labelDoc.getPaint().setFakeBoldText(true);
        itemListView.labelHospital.getPaint().setFakeBoldText(true);

        // A recycled row still holds the previous record's medicine lines; clearing first stops
        // them from piling up under the new ones.
        itemListView.medicineLayout.removeAllViews();

        itemListView.txt_docName.setText(md.getDoctor());
        itemListView.txt_hospital.setText(md.getHospital());

        List<Medicines> medicinesList = md.getMedicines();
        // Adds one child line for each medicine of this record.
        addMedicineChildViews(medicinesList, itemListView.medicineLayout);

        // Each bind sets a new listener tied to this record, so a recycled delete button acts on
        // the record it now shows.
        itemListView.btnDel.setOnClickListener(new DelOnClickListener(md));
        itemListView.txt_time.setText(md.getCreateTime());

        return convertView;
    }

    //增加药的条目
    private void addMedicineChildViews(List<Medicines> medicinesList, LinearLayout medicineLayout) {
        // Runs once per medicine; an empty list adds no lines and leaves medicineLayout empty.
        for (int i = 0; i < medicinesList.size(); i++) {

            Medicines medicine = medicinesList.get(i);
            // Each line is inflated from a layout whose root is used directly as the TextView.
            TextView childView = (TextView) LayoutInflater.from(context).inflate(R.layout
                    .activity_medicine_doc_list_item, null);

            StringBuffer sb = new StringBuffer();
            sb.append("药物：");
            sb.append(medicine.getName());
            // Example: name A, 3 times a day, dosage 2 gives "药物：A（每日3次，每次2片）".
            sb.append("（每日" + medicine.getTimes() + "次，每次" + medicine.getDosage() + "片）");

            String startDate = DateFormatUtils.formatDate(medicine.getStartTime(),
                    "yyyy年MM月dd日");
            // A blank or missing end time leaves the end date empty, so the line ends right after
            // "到 ".
            String endDate = "";

            if (!StringUtils.isBlankOrNull(medicine.getEndTime())) {
                endDate = DateFormatUtils.formatDate(medicine.getEndTime(), "yyyy年MM月dd日");
            }
            sb.append("从 " + startDate + " 开始，到 " + endDate);


            SpannableStringBuilder builder = new SpannableStringBuilder(sb.toString());
            // Bolds characters 0 to 2, which are the two-character "药物" at the start, and leaves
            // the colon after it normal; the exclusive flags keep text inserted at either edge
            // outside the span.
            builder.setSpan(new StyleSpan(Typeface.BOLD), 0, 2, Spannable
                    .SPAN_EXCLUSIVE_EXCLUSIVE);
            childView.setText(builder);
            medicineLayout.addView(childView);
        }
    }

    //删除
    class DelOnClickListener implements View.OnClickListener {
        /**
         * The record this button deletes, fixed when the row is bound.
         */
        private MedicineDoc md;

        public DelOnClickListener(MedicineDoc md) {
            this.md = md;
        }

        @Override
        public void onClick(View v) {
            new AlertDialog.Builder(context).setTitle("提示").setMessage("确定要删除药物档案吗？")
                    .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            new AsyncTask<Void, Void, ResponseBean<String>>() {
                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    ProgressBox.show(context, "删除中，请稍后...");
                                }

                                @Override
                                protected ResponseBean<String> doInBackground(Void... params) {
                                    // Sends the record's id; the local list is not touched until
                                    // the reply arrives.
                                    String json = ServerAPI.getInstance(context).medicationDocDel
                                            (md.getId());
                                    ResponseBean<String> response = null;
                                    try {
                                        response = new ResponseBean<String>(json);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    return response;
                                }

                                @Override
                                protected void onPostExecute(ResponseBean<String> result) {
                                    super.onPostExecute(result);
                                    ProgressBox.disMiss();
                                    // As in the activity, a reply that could not be parsed is
                                    // reported as a network problem.
                                    if (result == null || result.isNetProblem()) {
                                        ToastBox.show(context, R.string.net_problem);
                                    } else if (result.isFailure()) {
                                        ToastBox.show(context, result.getMsg());
                                    } else if (result.isSuccess()) {
                                        ToastBox.show(context, "删除成功");
                                        // Removes the record by object through List.remove(Object)
                                        // rather than by a position taken when the dialog opened.
                                        list.remove(md);
                                        notifyDataSetChanged();
                                    }
                                }
                            }.execute();
                        }
                    }).setNegativeButton("取消", null).create().show();
        }
    }

    /**
     * Holds a row's child views in its tag, filled once for each inflated row.
     */
    static class ItemListView {
        //医生
        private TextView labelDoc;
        //医院
        private TextView labelHospital;
        //药物
        private LinearLayout medicineLayout;

        private TextView txt_docName;
        private TextView txt_hospital;

        //删除
        private TextView btnDel;

        private TextView txt_time;
    }
}
