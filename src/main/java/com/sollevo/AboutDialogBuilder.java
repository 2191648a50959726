/*
 * Builds the about dialog from an inflated layout and wires its buttons to the owning activity,
 * branching on FREE_VERSION. The rate button opens one of two store pages depending on that flag.
 * In the free branch, the code also decides whether the try button offers a purchase or opens the
 * activity's dialog 8, and whether the coupon button shows. The last built dialog is kept in a
 * static field so CloseDialog can dismiss it from elsewhere, as the promo checker does after a
 * code is accepted.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

public class AboutDialogBuilder {

	/**
	 * Holds only the most recently created dialog; a second CreateDialog call overwrites it, so
	 * CloseDialog dismisses just the latest one.
	 */
	private static Dialog mAboutDialog;


	public static Dialog CreateDialog(final IxvorioActivity activity)
	{
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about, activity.findViewById(R.id.layout_root));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setView(layout);
		builder.setTitle(R.string.about_this_app);

		
		Button rateBtn = layout.findViewById(R.id.rate);
		
	      OnClickListener rateOnClickListener = new OnClickListener(){
				public void onClick(View arg0) {
					Intent myIntent;
					// The flag is read when the button is clicked, not when the dialog is built.
					if(activity.FREE_VERSION){
						myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=com.arashifree"));
					}else{
						myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvorio"));
					}
					activity.startActivity(myIntent);
				}
	        };
	        
	        rateBtn.setOnClickListener(rateOnClickListener);
	        
	    Button moreBtn = layout.findViewById(R.id.more_apps);
		
	    OnClickListener moreOnClickListener = new OnClickListener(){
			public void onClick(View arg0) {
				Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ExamplePublisher"));
				activity.startActivity(myIntent);
				
			}
        };
      moreBtn.setOnClickListener(moreOnClickListener);
    
	    Button tryBtn = layout.findViewById(R.id.try_for_free);
	    Button couponBtn = layout.findViewById(R.id.coupon_button);
	    
	    // The paid build hides both the try and coupon buttons and attaches no listeners to them.
	    if(!activity.FREE_VERSION)
	    {
	    	tryBtn.setVisibility(View.GONE);
	    	couponBtn.setVisibility(View.GONE);
	    }else
	    {
			// An active promo hides the coupon button, though its listener is still attached
			// further down.
			if(activity.promoChecker.IsPromoActive())
			{
				couponBtn.setVisibility(View.GONE);
			}
			
			// IsPromoActive is called again here; if the promo had expired, the first call already
			// cleared the stored flag and showed the ended alert, so this call just returns false.
			// Remaining trial time or an active promo turns the try button into a buy link;
			// otherwise it opens dialog 8.
			if(activity.QueryFullVersionTimeLeft()>0||activity.promoChecker.IsPromoActive())
			{
				tryBtn.setText(R.string.buy_full_version);
				OnClickListener tryOnClickListener = new OnClickListener(){
					public void onClick(View arg0) {
						Intent myIntent = new Intent (Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvorio"));
						activity.startActivity(myIntent);
					}
		        };
		      tryBtn.setOnClickListener(tryOnClickListener);
			}else
			{
			    OnClickListener tryOnClickListener = new OnClickListener(){
					public void onClick(View arg0) {
						activity.CreateDialog(8).show();
					}
		        };
		      tryBtn.setOnClickListener(tryOnClickListener);
			}

		    
		    OnClickListener couponOnClickListener = new OnClickListener(){
				public void onClick(View arg0) {
					CouponCodeDialogBuilder.CreateDialog(activity).show();
				}
	        };
	      couponBtn.setOnClickListener(couponOnClickListener);
	    }

	    
	    
	    
		mAboutDialog = builder.create();
		// Tapping outside the dialog closes it, in addition to CloseDialog.
		mAboutDialog.setCanceledOnTouchOutside(true);
			
		return(mAboutDialog);
	}
	

	public static void CloseDialog()
	{
		// The null check makes repeated calls a no-op, and clearing the field drops the reference
		// to the dismissed dialog.
		if(mAboutDialog!=null)
		{
			mAboutDialog.dismiss();
			mAboutDialog = null;
		}
	}
}
