/*
 * List view of fixed strings that tracks one selected row and tells native code when the user
 * picks one.
 */
package com.fennenia.frameworkV3.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fennenia.frameworkV3.DDMActivity;

public class ArrayListView extends ListView {
        
    public static ArrayListView CreateInstance(String[] vals, final long nativeHandle) {
        return new ArrayListView(DDMActivity.instance,vals,nativeHandle);
    }

    
    MyArrayAdapter adapter;
    /**
     * Stays -1 until a row is clicked or SetSelectedIndex is called.
     */
    int selectedIndex = -1;
    final native void nativeSelectedItem(long ptr);
    
    public ArrayListView(Context context, String[] vals, final long nativeHandle) {
        super(context);
        this.setBackgroundColor(Color.rgb(192, 237, 248));
        adapter = new MyArrayAdapter(context, vals);
        this.setAdapter(adapter);
        this.setOnItemClickListener(new OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                adapter.setSelectItem(position);
                // Invalidating the data makes the list rebuild its rows, so the adapter's new
                // selection shows.
                adapter.notifyDataSetInvalidated();
                selectedIndex = position;
                // Runs after selectedIndex is set, so native code can read the new row through
                // GetSelectedIndex.
                nativeSelectedItem(nativeHandle);
            }
        });
        this.setTag(new ViewTag());
    }
    
    public int GetSelectedIndex(){
        return selectedIndex;
    }
    
    /**
     * Programmatic selection: scrolls to the row and updates the highlight, but does not notify
     * native code.
     */
    public void SetSelectedIndex(int index){
        adapter.setSelectItem(index);
        this.setSelection(index);
        selectedIndex = index;
        adapter.notifyDataSetInvalidated();
    }
    
}
