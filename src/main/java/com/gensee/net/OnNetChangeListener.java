/*
 * One-method callback interface that receives an Android Context.
 */
package com.gensee.net;

import android.content.Context;

public interface OnNetChangeListener {
	void onNetChange(Context context);
}
