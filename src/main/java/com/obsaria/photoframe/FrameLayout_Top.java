/*
 * Header bar view that inflates the top bar layout into itself when created from XML, so the
 * layout can use it as a custom tag.
 */
package com.obsaria.photoframe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class FrameLayout_Top extends FrameLayout {

	public FrameLayout_Top(Context context, AttributeSet attrs) {
		super(context, attrs); 
		 
		LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		li.inflate(R.layout.top_bar_layout, this, true); 
		
	}

}
