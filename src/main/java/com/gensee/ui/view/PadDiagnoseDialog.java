/*
 * Builds the pad version of the diagnose dialog. create() inflates the pad diagnose layout into a
 * centered gs_dialog-styled dialog that ignores outside touches, attaches a PadDiagnoseHolder to
 * the layout and dialog, and returns the dialog.
 */
package com.gensee.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.gensee.eschool.R;
import com.gensee.ui.holder.pad.PadDiagnoseHolder;

public class PadDiagnoseDialog extends Dialog {
	
	public PadDiagnoseDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private RelativeLayout layout;
		protected Context context;
		/**
		 * Null until create() runs. Each later call replaces it with a holder bound to the new
		 * dialog.
		 */
		public PadDiagnoseHolder diagnoseHolder;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each call inflates a fresh layout and dialog, so holders from earlier calls remain tied
		 * to their own dialogs.
		 */
		public PadDiagnoseDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.gs_pad_gs_diagnose_layout, null);

			PadDiagnoseDialog dialog = new PadDiagnoseDialog(context,
					R.style.gs_dialog);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			dialog.getWindow().setGravity(Gravity.CENTER);
			// Touches outside the window do not close it, so it stays open until it is closed
			// explicitly.
			dialog.setCanceledOnTouchOutside(false);
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			diagnoseHolder = new PadDiagnoseHolder(layout, dialog);

			return dialog;
		}
	}

}
