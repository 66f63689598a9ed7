/*
 * Builds the diagnose dialog. create() inflates the diagnose layout into a dialog with a
 * full-screen style anchored to the bottom, attaches a DiagnoseHolder to the layout and dialog,
 * and returns the dialog.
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
import com.gensee.ui.holder.diagnose.DiagnoseHolder;

public class DiagnoseDialog extends Dialog {

	public DiagnoseDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private RelativeLayout layout;
		protected Context context;
		/**
		 * Null until create() runs, and then replaced on each later call.
		 */
		public DiagnoseHolder diagnoseHolder;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * Each call inflates a new layout and builds a new dialog, so repeated calls do not share
		 * views.
		 */
		public DiagnoseDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			layout = (RelativeLayout) inflater.inflate(
					R.layout.gs_diagnose_layout, null);

			DiagnoseDialog dialog = new DiagnoseDialog(context,
					R.style.gs_Dialog_Fullscreen);

			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

			dialog.getWindow().setGravity(Gravity.BOTTOM);
			// ADJUST_PAN moves the window to keep the focused field visible when the keyboard
			// opens, instead of resizing the layout.
			dialog.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

			diagnoseHolder = new DiagnoseHolder(layout, dialog);

			return dialog;
		}
	}

}
