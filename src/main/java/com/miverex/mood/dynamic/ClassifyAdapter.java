/*
 * Adapts a list of Classify entries to list rows holding one text view, drawing ids 2 and 3 as a
 * happy or sad icon and every other id as its name. Rows are recycled through a view holder kept
 * in each row's tag.
 */
package com.miverex.mood.dynamic;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miverex.mood.R;
import com.miverex.mood.bean.Classify;

import java.util.List;

public class ClassifyAdapter extends BaseAdapter {
	private List<Classify> list;
	private Context context;

	public ClassifyAdapter(Context context, List<Classify> list) {
		super();
		this.context = context;
		// Kept by reference, so changes the caller makes show after notifyDataSetChanged.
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
		// The position serves as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ItemListView holder;
		if (convertView == null) {
			// Inflating with a null parent ignores the layout parameters of the row's root
			// element.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.classify_listview_item, null);
			holder = new ItemListView();
			holder.txt_name = (TextView) convertView.findViewById(R.id.txt_name);
			// The tag lets a recycled row skip findViewById.
			convertView.setTag(holder);
		} else {
			holder = (ItemListView) convertView.getTag();
		}
		Classify classify = list.get(position);
		// Ids 2 and 3 get an icon at the left and no name. Other ids show their name and clear the
		// drawable so a recycled row does not keep an old icon.
		holder.txt_name.setText(null);
		if (classify.getId() == 2) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_happy_default);
			// setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are
			// first set to its minimum size.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.txt_name.setCompoundDrawables(drawable, null, null, null);
		} else if (classify.getId() == 3) {
			Drawable drawable = context.getResources().getDrawable(R.drawable.icon_sad_default);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			holder.txt_name.setCompoundDrawables(drawable, null, null, null);
		} else {
			holder.txt_name.setText(classify.getName());
			holder.txt_name.setCompoundDrawables(null, null, null, null);
		}
		return convertView;
	}

	static class ItemListView {
		private TextView txt_name;
	}
}
