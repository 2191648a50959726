/*
 * Shows a coupon entry dialog, checks the entered code with the activity's promoChecker, and
 * reports the result in a second alert. CreateDialog only builds the dialog and leaves showing it
 * to the caller; the check runs in EnterPromoCode when the positive button is pressed.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

public class CouponCodeDialogBuilder {

	static Dialog CreateDialog(final IxvorioActivity context) {
		
		
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.coupon_code,
                                      context.findViewById(R.id.layout_root));
    	
    	
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
		
    	builder.setView(layout);
    	
    	builder.setTitle(R.string.enter_coupon_code);
    	
    	// Final so the click listener reads the field's text at press time, not at build time.
    	final EditText text = layout.findViewById(R.id.coupon);
    	
		Dialog dialog = builder
				.setPositiveButton(R.string.check_code, new DialogInterface.OnClickListener() {
	        
			public void onClick(DialogInterface dialog, int which) {
				String code = text.getText().toString();
				CouponCodeDialogBuilder.EnterPromoCode(context, code);
			}
		})
		.create();
		
		dialog.setCanceledOnTouchOutside(true);
		
		// Opens the soft keyboard with the dialog so the code can be typed at once.
		dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		
		return dialog;
	}
	
	static boolean EnterPromoCode(final IxvorioActivity context, String code) {
		
		// On success the end date is read back from promoChecker after it accepted the code and
		// formatted in the device's short date format. The dialog's listener ignores the boolean
		// result.
		if (context.promoChecker.EnterPromoCode(code)) {
			
			String date = DateFormat.getDateFormat(context).format(context.promoChecker.GetEndDate());
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);

			builder.setTitle(R.string.success);
			builder.setMessage(context.getResources().getString(R.string.unlocked_full_until) + " " + date);
			builder.setPositiveButton(android.R.string.ok, null);

			builder.create().show();
			
			return true;
		}
		
		// The error alert sets no button, so it is closed by cancelling it.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		builder.setTitle(R.string.error);
		builder.setMessage(R.string.invalid_code);

		builder.create().show();
		
		return false;	
	}
}
