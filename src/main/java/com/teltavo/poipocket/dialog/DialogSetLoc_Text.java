/*
 * Lets the user edit a latitude and longitude as text and passes the result to a listener.
 * newInstance puts the starting LocationData in the arguments. onCreate reads it back and picks
 * the listener. onCreateView fills both fields with decimal degrees and wires the buttons. OK
 * parses both fields and, only when both parse, writes them into that same LocationData object and
 * calls onFinish(true, location); Cancel calls onFinish(false, null).
 */
package com.teltavo.poipocket.dialog;

import android.app.Activity;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.teltavo.poipocket.R;
import com.teltavo.poipocket.bo.LocationData;

//-------------------------------------------------------------------------------------------
// Dialog for entering a location as text
//-------------------------------------------------------------------------------------------
public class DialogSetLoc_Text extends DialogFragment {
	private EditText editLatitude;
	private EditText editLongtitude;

	private Button cmdCancel;
	private Button cmdOk;

	private LocationData mLocation;
	
	
	public interface DialogSetLoc_TextListener {
        void onFinish(Boolean isOk, LocationData location);
    }

    // This caches your listener, nothing more
    private DialogSetLoc_TextListener mListener;

    /**
     * Create the dialog through this factory and not the bare constructor, because onCreate reads
     * the LOCATIONDATA argument without checking getArguments() for null.
     */
    public static DialogSetLoc_Text newInstance(LocationData location) {
    	DialogSetLoc_Text frag = new DialogSetLoc_Text();
        Bundle args = new Bundle(); 
        args.putSerializable("LOCATIONDATA", location);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);
    }	
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
    	// The listener is cast from the target fragment when one is set, otherwise from the host
    	// activity; a host that does not implement DialogSetLoc_TextListener fails here with a
    	// ClassCastException.
    	if (getTargetFragment() != null)
            this.mListener = (DialogSetLoc_TextListener)getTargetFragment();
        else
            this.mListener = (DialogSetLoc_TextListener)getActivity();
    	
		mLocation = (LocationData)getArguments().getSerializable("LOCATIONDATA");
	}
	
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        
		View view  = inflater.inflate(R.layout.dialog_setloc_text, container, false);
        
		// getDialog() is null when the fragment is embedded in a layout instead of shown as a
		// dialog, so the title is set only in dialog mode.
		if(this.getDialog() != null )
        	this.getDialog().setTitle("Zadejte polohu textově");
		
		editLatitude = (EditText)view.findViewById(R.id.editLatitude);
		editLongtitude = (EditText)view.findViewById(R.id.editLongtitude);
        
		cmdCancel = (Button)view.findViewById(R.id.cmdCancel);
		cmdOk = (Button)view.findViewById(R.id.cmdOk);
		cmdOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
		        double latitude;
		        try
		        {
			        // Location.convert accepts decimal degrees or colon-separated forms, e.g.
			        // "50:05.25" gives 50 + 5.25/60 = 50.0875; text it cannot parse throws, and
			        // the error is shown on this field.
			        latitude = Location.convert(ReplaceDouble(editLatitude.getText().toString()));
		        }
		        catch(Exception e)
		        {
		        	editLatitude.setError("Nesprávný formát");
		        	editLatitude.requestFocus();
		        	return;
		        }	
		        
		        // Latitude is written into mLocation only once longitude parses too.
		        try{
		        	mLocation.setLongtitude(Location.convert(ReplaceDouble(editLongtitude.getText().toString())));
		        }
		        catch(Exception e)
		        {
		        	editLongtitude.setError("Nesprávný formát");
		        	editLongtitude.requestFocus();
		        	return;
		        }		        
		        
		        mLocation.setLatitude(latitude);
		        dismiss();
		        mListener.onFinish(true, mLocation);
			}
		});
		
		cmdCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mListener.onFinish(false, null); 
				dismiss();
			}
		});		
		

		// Fields are prefilled only on first creation; after the fragment is recreated, the
		// EditTexts keep what the user had typed instead of being reset.
		if(savedInstanceState == null)
		{
			editLatitude.setText(Location.convert(mLocation.getLatitude(), Location.FORMAT_DEGREES));
			editLongtitude.setText(Location.convert(mLocation.getLongtitude(), Location.FORMAT_DEGREES));
		}
        
        return view;
    }    
	
    //onActivityCreated
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }   
    
    //ReplaceDouble
    private String ReplaceDouble(String source)
    {
    	// Lets a decimal comma be typed, e.g. "50,0875" becomes "50.0875" before Location.convert
    	// parses it.
    	return source.replace(",", ".");
    }        

    //onSaveInstanceState
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }    
	
        
    
}
