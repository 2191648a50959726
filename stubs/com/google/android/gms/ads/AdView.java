package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the ads SDK's banner, which is not served here: a plain solid bar marked "Ad",
 * with no network and no ad behind it.
 */
public class AdView extends TextView {
	/**
	 * A TextView here, while the SDK's AdView is a ViewGroup.
	 */
	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
	}
}
