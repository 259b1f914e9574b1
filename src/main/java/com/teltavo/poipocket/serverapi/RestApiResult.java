/*
 * Common base of the Rest reply classes here: a success flag, an integer error code and an error
 * message. Each is held in a public field and also has a getter and setter. The class is
 * Serializable.
 */
package com.teltavo.poipocket.serverapi;

import java.io.Serializable;

public class RestApiResult implements Serializable {
    public boolean IsResultOk;
    public int ErrorCode;
    public String ErrorMessage;    

    public boolean getIsResultOk() {
        return IsResultOk;
    }
    public void setIsResultOk(boolean isResultOk) {
        this.IsResultOk = isResultOk;
    }
    public int getErrorCode() {
        return ErrorCode;
    }
    public void setErrorCode(int errorCode) {
        this.ErrorCode = errorCode;
    }
    public String getErrorMessage() {
        return ErrorMessage;
    }
    public void setErrorMessage(String errorMessageString) {
        ErrorMessage = errorMessageString;
    }
}
