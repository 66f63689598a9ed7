package com.gensee.taskret;

/**
 * Result of an asynchronous SDK task.
 */
public interface OnTaskRet {
	void onTaskRet(boolean isOk, int actionId, String result);
}
