/*
 * Renders each Question as a numbered title above a RadioGroup built from its options, and writes
 * the user's choice back into that Question. getView rebuilds the buttons on every bind and
 * restores the saved 1-based checkedIndex while the listener is detached, then attaches a listener
 * bound to that position. A choice stores the option text and index on the Question and refreshes
 * the list, so recycled rows redraw from the stored state.
 */
package com.miverex.mood;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.miverex.mood.bean.Question;

import java.util.List;

public class QuestionAdapter extends BaseAdapter{
	private List<Question> list;
	private Context context;
	
	public QuestionAdapter(List<Question> list,Context context){
		this.list = list;
		this.context = context;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		// View holder kept in the row's tag, so a recycled row skips the findViewById lookups.
		ItemListView item = null;
		if(convertView == null){
			item = new ItemListView();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_question_item, null);
			item.txt_question = (TextView) convertView.findViewById(R.id.txt_question);
			item.radioGroup = (RadioGroup) convertView.findViewById(R.id.radioGroup);
			convertView.setTag(item);
		}else{
			item = (ItemListView) convertView.getTag();
		}
		Question question = this.list.get(position);
		// Detached first so that removing buttons and checking one in code cannot write into the
		// Question this recycled row showed before.
		item.radioGroup.setOnCheckedChangeListener(null);
		item.radioGroup.removeAllViews();
		for(int i=0;i<question.getOptions().length;i++){
			RadioButton radioButton = (RadioButton) LayoutInflater.from(context).inflate(R.layout.activity_question_item_radiobtn, null);
			radioButton.setText(question.getOptions()[i]);
			// The option index, which the listener reads back to pick the answer text.
			radioButton.setTag(i);
			// A unique id lets the listener find this button through the activity's
			// findViewById(checkedId).
			radioButton.setId(View.generateViewId());
			item.radioGroup.addView(radioButton);
		}
		item.txt_question.setText((position+1)+"、"+question.getTitle());
		// Records which position the group now shows; the listener compares it with its own.
		item.radioGroup.setTag(new Integer(position));
		// checkedIndex is 1-based; 0 means no option has been chosen yet
		((RadioButton)item.radioGroup.getChildAt((question.getCheckedIndex()-1<0)?0:question.getCheckedIndex()-1)).setChecked(true);
		// With no choice, the first button was checked only to keep the index at least 0, and is
		// cleared here. For example, checkedIndex 3 checks child 2, while 0 checks child 0 and
		// then clears it.
		if(question.getCheckedIndex()==0){
			item.radioGroup.clearCheck();
		}
		item.radioGroup.setOnCheckedChangeListener(new RadioGroupOnCheckedChangelistener(item,position));
		return convertView;
	}
	
	static class ItemListView{
		private TextView txt_question;
		private RadioGroup radioGroup;
	}
	
	class RadioGroupOnCheckedChangelistener implements RadioGroup.OnCheckedChangeListener{
		private ItemListView item;
		private int position;
		
		public RadioGroupOnCheckedChangelistener(ItemListView item,int position){
			this.item = item;
			this.position = position;
		}
		
		@Override //每个group根据自己的tag判断项目选择的跟正确的选项
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			Integer tag = (Integer) group.getTag();
			Question question = list.get(tag);
			if(tag==position){
				// The lookup goes through the hosting Activity, so context must be the activity
				// showing this list.
				RadioButton radioButton = (RadioButton) ((Activity)context).findViewById(checkedId);
				if(radioButton != null && radioButton.getTag() != null){
					int index = (Integer) radioButton.getTag();
					// Stores the option text as the answer that QuestionActivity submits.
					question.setAnswer(question.getOptions()[index]);
					question.setCheckedIndex(index+1); // stored 1-based
				}else{
					Log.e("questionAdapter", "radio button is null");
				}
				// Redraws the rows so the visible checks match the stored indices.
				QuestionAdapter.this.notifyDataSetChanged();
			}
		}
	}
}
