package com.baidu.android.pay.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;

public class PhoneNumberDialog extends BaseDialog implements OnClickListener{

	private LinearLayout container;
	private OnItemClickListener itemClickListener;
	public PhoneNumberDialog(Context context) {
		super(context);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		// The vertical container is created in onCreate and set as content before initLayout runs.
		setContentLayout(container);
        initLayout();
        setTitleText("选择手机号");
	}

	@Override
	public void onClick(View v) {
		// Dismisses before forwarding. The tag must be an Integer position; the listener gets a
		// null parent and id 0.
		dismiss();
		if(itemClickListener != null && v.getTag() != null){
			itemClickListener.onItemClick(null, v, (Integer)v.getTag(), 0);
		}
	}
}
