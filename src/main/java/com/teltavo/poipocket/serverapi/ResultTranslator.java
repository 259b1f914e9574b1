/*
 * Turns a BaseResult's error code into text for the user. Codes 3, 7, 10 and 12 are looked up as
 * string resources through the given Context. Any other code falls back to the result's own
 * ErrorString.
 */
package com.teltavo.poipocket.serverapi;

import android.content.Context;

import com.teltavo.poipocket.R;

public class ResultTranslator {
	static public String ResultErrorToString(BaseResult result, Context c){
		String returnString;
		
		switch (result.ErrorCode) {
    	case 3:
    		returnString=c.getResources().getString(R.string.ServerApi_3);
    		break;       		
    	case 7:
    		returnString=c.getResources().getString(R.string.ServerApi_7); 	
    		break;	
    	case 10:
    		returnString=c.getResources().getString(R.string.ServerApi_10);  
    		break;	
    	case 12:
    		returnString=c.getResources().getString(R.string.ServerApi_12);  
    		break;        		
    	// Example: code 5 matches no case, so result.ErrorString is returned unchanged.
    	default:
    		returnString=result.ErrorString;
    		break;        	        		
    	}
		
		return returnString;
	}
}
