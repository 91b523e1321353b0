package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennenia.frameworkV3.DDMActivity;
import com.fennenia.frameworkV3.R;

/**
 * List adapter over a string array that highlights one selected row.
 */
class MyArrayAdapter extends BaseAdapter {
	String[] items;
	Context	context;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedIndex = -1;
	private LayoutInflater inflater;
	
	public MyArrayAdapter(Context context, String[] items){
		this.context = context;
		this.items = items;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() {
		return items.length;
	}
	
	public Object getItem(int index) {
		return items[index];
	}
	
	public long getItemId(int index) {
		return index;
	}
	
	public View getView(int index, View view, ViewGroup parent) {
		TextView textView;
		if(view == null)
		{
			view=inflater.inflate(R.layout.listview_template, parent, false);
			textView = (TextView)view.findViewById(R.id.text1);
			// Size and padding are set only when a row is inflated. With scaleFactor 1.5 this gives
			// 39 px text and 6 px padding.
			textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 26*DDMActivity.scaleFactor);
			int padding = (int)(4*DDMActivity.scaleFactor);
			textView.setPadding(padding, padding, padding, padding);
		}
		else {
			textView = (TextView)view.findViewById(R.id.text1);
		}
		
		textView.setText(items[index]);
		
		// if the item was selected by the user, change it's color
	    if(index == this.selectedIndex){
	    	textView.setTextColor(Color.rgb(72,160,253));
	    } else {
	    	textView.setTextColor(Color.BLACK);
	    }
		return view;
	}

	public void setSelectItem(int position) {
		// change the selectIndex Value
		this.selectedIndex = position;
	}
}
