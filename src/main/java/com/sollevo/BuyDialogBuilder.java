/*
 * Builds the purchase dialog: a custom layout with a try button, a positive button that opens the
 * store listing, and, when whenExiting is set, an exit button and a cancel handler that both shut
 * the app down. The created dialog is stored in the activity's mBuyDialog before it is returned,
 * which is how the try button's handler finds it to hide it.
 */
package com.sollevo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

public class BuyDialogBuilder {

	//--------------------------------------------------------------------------------------------
    public static Dialog CreateDialog(final IxvorioActivity context, final boolean whenExiting)
    {    	
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
    	View layout = inflater.inflate(R.layout.buy_dialog,
                                      context.findViewById(R.id.layout_root));
    	
    	Button tryBtn = layout.findViewById(R.id.try_for_free);
    	
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dialog 8 is shown first, then the buy dialog is hidden; mBuyDialog holds the buy
				// dialog created most recently.
				context.CreateDialog(8).show();
				if (context.mBuyDialog != null) {
					context.mBuyDialog.hide();
				}
			}
		};
		
		tryBtn.setOnClickListener(onClickListener);

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);

    	builder.setView(layout);

    	builder.setTitle(R.string.buy_ixvorio)
    	       	.setPositiveButton(R.string.buy_ixvorio, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.cancel();
    				
    				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixvorio"));
    				context.startActivity(myIntent);

    			}
    		});

    	// Cancelling (back key or touch outside) shuts the app down only in the exit flow;
    	// otherwise it just dismisses.
    	if (whenExiting)
    	{
    		builder.setNegativeButton(R.string.exit, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.cancel();
    				context.ShutDownApp();
    			}
    		});
    		
    		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    			
				@Override
				public void onCancel(DialogInterface arg0) {
					context.ShutDownApp();
				}
			});
    	}
    	
    	Dialog dialog = builder.create();
    	
    	// Assigned before returning, so the try handler can hide this dialog.
    	context.mBuyDialog = dialog;
		
    	return dialog;
    }


}
