/*
 * Fills a list with voucher rows, each showing an image, a title and a use-now button, and reuses
 * row views through a view holder kept in each view's tag. Tapping the button picks a target
 * screen from the voucher's ref type and opens it with the voucher's ref id.
 */
package com.miverex.mood.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.Voucher;
import com.miverex.mood.home.audiocourse.AudioCourseMainNewActivity;
import com.miverex.mood.home.mindfulness.NewMindfulnessActivity;
import com.miverex.mood.home.mindfulness.TrainCampDetailActivity;

import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Holds the caller's list by reference, so every call to getCount, getItem and getView reads
 * whatever that list holds at that moment.
 */
public class VoucherAdapter extends BaseAdapter {

    private Context context;
    private List<Voucher> list;

    public VoucherAdapter(Context context, List<Voucher> list) {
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
        // Item ids are simply row positions, so an id moves to another voucher when rows are
        // inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemListView viewHolder;
        if (convertView == null) {
            // A holder is built only for a freshly inflated row; recycled rows fetch it back from
            // the tag, which skips inflation and view lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.voucher_popup_item, null);
            viewHolder=new ItemListView(convertView);
            convertView.setTag(viewHolder);
        }else{
            viewHolder=(ItemListView)convertView.getTag();
        }
        Voucher voucher = list.get(position);
        x.image().bind(viewHolder.image,voucher.getImage());
        viewHolder.txt_title.setText(voucher.getTitle());
        // A new listener is attached on every bind, so a recycled row's button always acts on the
        // voucher now at this position and not the one it last showed.
        viewHolder.btnUseNow.setOnClickListener(new UseNowClickListener(voucher));
        return convertView;
    }

    private class UseNowClickListener implements View.OnClickListener{

        private Voucher voucher;

        public UseNowClickListener(Voucher voucher){
            this.voucher = voucher;
        }

        @Override
        public void onClick(View view) {
            // Stays null for any ref type other than 1 to 4, in which case the tap does nothing.
            Intent intent=null;
            // refType: 1 audio course, 2 training camp, 3 book club, 4 mindfulness
            if(voucher.getRefType()== 1){
                intent = AudioCourseMainNewActivity.getIntent(context,voucher.getRefId());
            }else if(voucher.getRefType()== 2){
                // Ref types 2 and 3 open the same detail screen with the same ref id and differ
                // only in the label string passed as the third argument.
                intent = TrainCampDetailActivity.getIntent(context,voucher.getRefId(),"训练营");
            }else if(voucher.getRefType()==3){
                intent = TrainCampDetailActivity.getIntent(context,voucher.getRefId(),"读书会");
            }else if(voucher.getRefType()==4){
                // The mindfulness screen is opened without the ref id.
                intent = new Intent(context, NewMindfulnessActivity.class);
            }
            if(intent!=null){
                // NEW_TASK lets startActivity succeed when the adapter was given a context that is
                // not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Its three views are filled by xUtils from the row view's ids when the constructor runs, so
     * the fields are usable as soon as it is built.
     */
    static class ItemListView {
        @ViewInject(R.id.image)
        private ImageView image;
        @ViewInject(R.id.txt_title)
        private TextView txt_title;
        @ViewInject(R.id.btnUseNow)
        private TextView btnUseNow;

        public ItemListView(View view) {
            x.view().inject(this, view);
        }
    }
}
