/*
 * Builds the app's alert dialog: the Builder fills one SpongeDialog in place and create hands back
 * that same instance, so later builder calls change the dialog already returned.
 */
package kr.elrivia.library;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.TextView;

// 앱 공통 알림창
public class SpongeDialog extends AlertDialog {
	boolean centerText = false;

	SpongeDialog(Context context) {
		super(context);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Centring waits until onStart because the message TextView exists only once the dialog
		// has been created for showing.
		if (centerText) ((TextView) findViewById(android.R.id.message)).setGravity(Gravity.CENTER);
	}

	public static class Builder {
		private final SpongeDialog dialog;

		public Builder(Context context) {
			dialog = new SpongeDialog(context);
		}

		/**
		 * Sets the dialog's message text; no title is set.
		 */
		public Builder setTitle(String message) {
			dialog.setMessage(message);
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_POSITIVE, text, listener);
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			dialog.setButton(BUTTON_NEGATIVE, text, listener);
			return this;
		}

		public Builder SetCenterText(boolean center) {
			dialog.centerText = center;
			return this;
		}

		public SpongeDialog create() {
			return dialog;
		}
	}
}
