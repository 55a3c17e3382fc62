/*
 * A dialog that shows one clickable row for each phone number and, on a tap, dismisses itself and
 * reports the row's position to the item listener. Rows are built once in onCreate, so numbers
 * must be set before the dialog is first created to appear.
 */
package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PhoneNumberDialog extends BaseDialog implements OnClickListener{

	private LinearLayout container;
	private OnItemClickListener itemClickListener;
	/**
	 * The empty default lets initLayout build no rows when no numbers were set.
	 */
	private String[] phoneNumbers = new String[0];
	public PhoneNumberDialog(Context context) {
		super(context);
	}

	public void setPhoneNumbers(String[] phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	/** One row a number; a row's tag is its position. */
	private void initLayout() {
		for (int i = 0; i < phoneNumbers.length; i++) {
			TextView row = new TextView(getContext());
			row.setText(phoneNumbers[i]);
			row.setTag(i);
			row.setOnClickListener(this);
			container.addView(row);
		}
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		setContentLayout(container);
        initLayout();
        setTitleText("选择手机号");
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if(itemClickListener != null && v.getTag() != null){
			// Passes no adapter view and an id of 0; only the view and its position carry meaning.
			itemClickListener.onItemClick(null, v, (Integer)v.getTag(), 0);
		}
	}
}
