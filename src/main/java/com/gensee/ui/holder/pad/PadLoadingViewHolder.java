/*
 * Overrides the disconnected state: it hides the holder and its progress bar, then shows the
 * network-disconnected view.
 */
package com.gensee.ui.holder.pad;

import android.view.View;

import com.gensee.ui.holder.LoadingViewHolder;

public class PadLoadingViewHolder extends LoadingViewHolder {

	public PadLoadingViewHolder(View rootView, Object data) {
		super(rootView, data);
	}

	@Override
	public void showLinLoadNetDisconnected() {
		show(false);
		linloadPb.setVisibility(View.GONE);
		linLoadNetDisconnected.setVisibility(View.VISIBLE);
	}
}
