/*
 * Holds the status shared by the server results that extend it. The no-argument constructor means
 * success. The error-code and error-string constructors set IsOk to false. TranslateError turns
 * the result into user text through ResultTranslator.
 */
package com.teltavo.poipocket.serverapi;

import android.content.Context;

public class BaseResult {

    public BaseResult() {
        this.IsOk = true;
        this.ErrorCode = 0;
        this.ErrorString = "";
    }
    
    public BaseResult(int errorCode) {
        this.IsOk = false;
        this.ErrorCode = errorCode;
        ErrorString = "";
    }
    
    public BaseResult(String error) {
        this.IsOk = false;
        this.ErrorCode = 0;
        ErrorString = error;
    }    
    
	public boolean IsOk;
	public int ErrorCode;
	public String ErrorString;
	
	public String TranslateError(Context context)
	{
		return ResultTranslator.ResultErrorToString(this, context);
	}
}
