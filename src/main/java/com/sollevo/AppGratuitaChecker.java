/*
 * Tracks a time-limited promo code that unlocks the full version, storing whether it was entered
 * as a boolean in the default shared preferences under APPGRATUITA. EnterPromoCode accepts the
 * code only inside the window, then saves the flag, hides the ad view, closes the about dialog and
 * switches the activity to the full version. IsPromoActive reads the flag back and, once the
 * window has passed, clears it and shows an ended alert a single time.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

public class AppGratuitaChecker {
	public static String APPGRATUITA = "appgratuita";
	IxvorioActivity mActivity;
	
	private Calendar mStartDate;
	private Calendar mEndDate;
	
	public AppGratuitaChecker(IxvorioActivity activity)
	{
		mActivity = activity;
		
		mStartDate = Calendar.getInstance();
		// clear() zeroes every field, so the hour, minute and millisecond that set() leaves out
		// start at zero rather than at the current time.
		mStartDate.clear();
		
		mEndDate = Calendar.getInstance();
		mEndDate.clear();
		
		// Months are zero-based: the promotion runs from July 19 to the end of August 2, 2014
		mStartDate.set(2014, 6, 19);
		mEndDate.set(2014, 7, 2, 23, 59, 59);
	}
	
	boolean IsValidTime()
	{
		Calendar Now = Calendar.getInstance();
		// Both bounds are exclusive, so at exactly the start instant the window is not yet open.
		return (mStartDate.before(Now) && mEndDate.after(Now));
	}
	
	boolean EnterPromoCode(String code)
	{
		boolean entered = false;
		
		if(IsValidTime() && code.compareTo("APPGRATUITA")==0)
		{
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(APPGRATUITA, true);
			editor.commit();
			
			mActivity.adView.setVisibility(View.GONE);
	    	AboutDialogBuilder.CloseDialog();
	    	mActivity.SetIsFullVersion(true,false);
	    	
	    	
	    	entered = true;
		}
    	
		return entered;
	}
	
	public boolean IsPromoActive()
	{
		boolean isActive = false;
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		boolean isCodeEntered = sp.getBoolean(APPGRATUITA, false);
		
		if(isCodeEntered)
		{
			if(!IsValidTime() && isCodeEntered)
			{
				ClearCode();
				AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
				builder.setTitle(R.string.promotion_ended);
				builder.setMessage(R.string.appgratuita_ended);
				builder.setPositiveButton(android.R.string.ok, null);
				builder.create().show();
			}
			else if(IsValidTime())
			{
				isActive = true;
			}
		}
		
		return(isActive);
	}
	
	void ClearCode()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mActivity);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(APPGRATUITA, false);
		editor.commit();
	}



	public Date GetEndDate() {
		return(mEndDate.getTime());
	}
}
