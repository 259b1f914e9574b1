/*
 * Static helpers that build and show AlertDialogs from a Context. MessageBox shows a message with
 * a single OK button and cannot be cancelled. OkCancelMessageBox adds a caller-supplied OK action
 * next to Cancel. The other three helpers inflate a layout as the dialog body: a plain info page,
 * a version-info page with a store-rating button, and a GPS page showing one location in three
 * formats, each with its own share button. The shorter overloads default the title to the app_name
 * string and delegate to the longer ones.
 */
package com.teltavo.poipocket.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.LocationData;
import com.teltavo.poipocket.bo.ManagerShare;

public class Dialogs {
	
	public static void MessageBox(Context context, String message)
	{
		MessageBox(context, message, context.getResources().getString(R.string.app_name));
	}

	public static void MessageBox(Context context, String message, String title)
	{
		//Create and show dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		// Not cancelable, so the Back key does not close it; only the OK button does.
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getResources().getString(R.string.dialog_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});

		//show dialog
		dialog.show();	
	}
	
	public static void OkCancelMessageBox(Context context, String message, String okText, DialogInterface.OnClickListener okListener)
	{
		OkCancelMessageBox(context, message, okText, context.getResources().getString(R.string.app_name), okListener); 
	}
	
	public static void OkCancelMessageBox(Context context, String message, String okText, String title, DialogInterface.OnClickListener okListener)
	{
		//Create and show dialog
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);

		// The later setCancelable(true) replaces this setting, so Back closes the dialog without
		// calling okListener.
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setCancelable(true);
		dialog.setPositiveButton(okText, okListener);
		dialog.setNegativeButton(context.getResources().getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dlg, int which) {
				dlg.dismiss();
			}
		});

		//show dialog
		dialog.show();			
	}

    /**
     * msgId is a layout resource id, not a string id, because it is inflated as the whole dialog
     * body.
     */
    public static void showInfoDialog(Context context, int msgId, String title) {
    	//view
        View messageView;
        // Inflated with a null parent, so layout parameters on the root element of that layout are
        // not applied.
        messageView = LayoutInflater.from(context).inflate(msgId, null);
        
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(context);
        alertDialog.setView(messageView).
        setTitle(title)
        .setPositiveButton(context.getResources().getString(R.string.dialog_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        return;
                    }
                });
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.create().show();
    }	
        
    public static void showVersionInfoDialog(final Context context) {
    	//view
        View messageView;
        messageView = LayoutInflater.from(context).inflate(R.layout.versioinfo, null);
        
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(context);
        alertDialog.setView(messageView).
        setTitle(context.getResources().getString(R.string.new_version_info_title))
        .setNeutralButton(context.getResources().getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        return;
                    }
                });
        alertDialog.setPositiveButton(context.getResources().getString(R.string.dialog_rating),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        try
                        {
                            // Opens the app's own store page through the market: scheme, built
                            // from the running package name; if no activity can handle it, the
                            // exception is caught and the tap does nothing further.
                            Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                            context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                        catch(Exception e) {}
                        return;
                    }
                });        
        
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.create().show();
    }	        
    
    /**
     * location must not be null: its three string forms fill the text views and are also stored as
     * tags on the matching share buttons.
     */
    public static void showGPSDialog(final Context context, LocationData location) {
    	//view
        View messageView;
        messageView = LayoutInflater.from(context).inflate(R.layout.dialog_showgps, null);
        
        ((TextView) messageView.findViewById(R.id.txtGPS1)).setText(location.LocationToString_Seconds());
        ((TextView) messageView.findViewById(R.id.txtGPS2)).setText(location.LocationToString_Degrees());
        ((TextView) messageView.findViewById(R.id.txtGPS3)).setText(location.LocationToString_Minutes());
        
        
        
        // The tag carries the text to share, so the click handler reads it from the clicked view.
        // The same pattern repeats for shareGPS2 (degrees form) and shareGPS3 (minutes form),
        // while row 1 holds the seconds form.
        messageView.findViewById(R.id.shareGPS1).setTag(location.LocationToString_Seconds());
        messageView.findViewById(R.id.shareGPS1).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					// Wraps the share intent from ManagerShare in a chooser titled
					// title_shareTextGPS; any failure to start it is caught and ignored.
					context.startActivity(Intent.createChooser(ManagerShare.GetShareTextIntent((String)v.getTag()), context.getResources().getString(R.string.title_shareTextGPS)));
				}
				catch(Exception e) { }
			}
		});
        messageView.findViewById(R.id.shareGPS2).setTag(location.LocationToString_Degrees());
        messageView.findViewById(R.id.shareGPS2).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					context.startActivity(Intent.createChooser(ManagerShare.GetShareTextIntent((String)v.getTag()), context.getResources().getString(R.string.title_shareTextGPS)));
				}
				catch(Exception e) { }				
			}
		});        
        messageView.findViewById(R.id.shareGPS3).setTag(location.LocationToString_Minutes());
        messageView.findViewById(R.id.shareGPS3).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try
				{
					context.startActivity(Intent.createChooser(ManagerShare.GetShareTextIntent((String)v.getTag()), context.getResources().getString(R.string.title_shareTextGPS)));
				}
				catch(Exception e) { }				
			}
		});        
        
        AlertDialog.Builder alertDialog =
                new AlertDialog.Builder(context);
        // Close is a neutral button; the share buttons live inside the inflated view, not in the
        // dialog's button bar.
        alertDialog.setView(messageView).
        setTitle(context.getResources().getString(R.string.DialogTitle_ShowGPS))
        .setNeutralButton(context.getResources().getString(R.string.dialog_close),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                        return;
                    }
                });       
        
        alertDialog.setInverseBackgroundForced(true);
        alertDialog.create().show();
    }	         
}
