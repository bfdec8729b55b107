/*
 * Shows a single-choice dialog of three actions, preselects the index passed in the "position"
 * argument, and on OK reports the checked index to the hosting activity. onAttach casts the
 * activity to AlertPositiveListener, so the host must implement it or attaching fails with a
 * ClassCastException.
 */
package com.example.daltenia;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.HONEYCOMB) public class AlertDialogRadio extends DialogFragment
{	
	AlertPositiveListener	alertPositiveListener;
	String actions[] = {"Close app","Open another app","Open website"};
	DialogInterface.OnClickListener positiveListener = new PositiveClickListener();
	
	@Override public void onAttach(Activity activity)
	{
		super.onAttach( activity );
		
		try
		{
			alertPositiveListener = (AlertPositiveListener)activity;
		}
		catch( ClassCastException e )
		{
			throw new ClassCastException(activity.toString() + " must implement AlertPositiveListener");
		}
	}
	
	interface AlertPositiveListener
	{
		public void onPositiveClick(int position);
	}
	
	class PositiveClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which) 
		{
			// The checked position is read when OK is pressed, so a change from the preselected
			// entry is reported; the radio list itself has no click handler.
			int position = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
				
			alertPositiveListener.onPositiveClick(position);
		}
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Bundle bundle = getArguments();
		// A missing "position" key reads as 0, which preselects the first action.
		int position = bundle.getInt("position");
		AlertDialog.Builder builder;
		// Lollipop and later get the Material light alert theme; older versions use the builder's
		// default theme.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
		{
			builder = new AlertDialog.Builder(getActivity() , android.R.style.Theme_Material_Light_Dialog_Alert);
		}
		else
		{
		 builder =  new AlertDialog.Builder(getActivity());
		}
		  
	
		builder.setTitle("Choose your version");
		
		builder.setSingleChoiceItems(actions, position, null);
		
		builder.setPositiveButton("OK", positiveListener);
		builder.setNegativeButton("Cancel", null);
		
		return builder.create();
	}
}
