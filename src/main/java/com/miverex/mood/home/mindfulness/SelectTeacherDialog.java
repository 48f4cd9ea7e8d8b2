/*
 * Shows a list of teachers in a dialog and hands the tapped one to a caller-supplied callback
 * before closing. The caller passes the list and callback through setTeacher. onCreate runs when
 * the dialog is first shown and builds a ListView whose inner adapter reads the same teacherList
 * field, so a row's position and a clicked position index the same list. Each row shows the
 * teacher's avatar, loaded by BitmapUtils, and the teacher's name.
 */
package com.miverex.mood.home.mindfulness;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.miverex.mood.R;
import com.miverex.mood.home.mindfulness.bean.Teacher;
import com.miverex.mood.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择导师：列出导师，点中一位后回调并关闭。
 */
public class SelectTeacherDialog extends Dialog {

    /**
     * Receives the teacher whose row was tapped, once per tap, just before the dialog dismisses.
     */
    public interface CallBack {
        void callBack(Teacher teacher);
    }

    private Context context;
    /**
     * Starts empty, so getCount returns 0 if setTeacher is never called. setTeacher replaces this
     * reference and does not copy the caller's list.
     */
    private List<Teacher> teacherList = new ArrayList<>();
    private CallBack callBack;

    public SelectTeacherDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setTeacher(List<Teacher> teacherList, CallBack callBack) {
        this.teacherList = teacherList;
        this.callBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_teacher);
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new TeacherAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null callback is allowed; the tap then only closes the dialog.
                if (callBack != null) {
                    // The click position is used directly as the list index, which matches because
                    // getItem and getView index the same list in the same order.
                    callBack.callBack(teacherList.get(position));
                }
                dismiss();
            }
        });
    }

    /**
     * An inner class rather than a static one, so it can read the dialog's context and the current
     * teacherList field on every call.
     */
    private class TeacherAdapter extends BaseAdapter {

        private BitmapUtils bitmapUtils;

        TeacherAdapter() {
            bitmapUtils = new BitmapUtils(context);
            // The same default head image appears while an avatar loads and when loading fails.
            bitmapUtils.configDefaultLoadingImage(R.drawable.icon_default_head);
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.icon_default_head);
        }

        @Override
        public int getCount() {
            return teacherList.size();
        }

        @Override
        public Object getItem(int position) {
            return teacherList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Only new rows are inflated and have their views looked up. Recycled rows reuse the
            // holder stored in their tag, and both views are rebound below, so nothing carries
            // over from a row's previous position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.dialog_select_teacher_item, parent, false);
                holder = new ViewHolder();
                holder.headImg = (CircularImage) convertView.findViewById(R.id.headImg);
                holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Teacher teacher = teacherList.get(position);
            bitmapUtils.display(holder.headImg, teacher.getThumbImage());
            holder.txt_name.setText(teacher.getName());
            return convertView;
        }
    }

    static class ViewHolder {
        CircularImage headImg;
        TextView txt_name;
    }
}
