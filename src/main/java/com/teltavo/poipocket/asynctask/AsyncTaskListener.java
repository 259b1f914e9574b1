package com.teltavo.poipocket.asynctask;

/**
 * Receives the result of a BaseAsyncTask on the UI thread, with the code of the task.
 */
public interface AsyncTaskListener {
	public void onTaskFinished(int taskCode, Object result);
}
