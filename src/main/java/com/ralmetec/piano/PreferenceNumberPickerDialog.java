/*
 * A dialog keeps one current number that the two buttons step up or down by one. Every change goes
 * through setNumber, which clamps it to the range fixed in the constructor and copies it into the
 * text view. OK passes the number to the listener.
 */
package com.ralmetec.piano;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

/**
 * Picks a number between min and max with increment and decrement buttons. Confirming hands the
 * shown number to the listener; cancelling hands on nothing.
 */
public class PreferenceNumberPickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	private final OnNumberSetListener	mCallback;
	private final int					mMin;
	private final int					mMax;
	/**
	 * Only setNumber writes this, so it stays within mMin and mMax whenever mMax is at least mMin.
	 */
	private int							mNumber;
	private TextView					mInput;

	public interface OnNumberSetListener {
		void onNumberSet(int number);
	}

	public PreferenceNumberPickerDialog(final Context context, final OnNumberSetListener callback, final int number,
			final int min, final int max, final int titleResId) {
		super(context);
		this.mCallback = callback;
		this.mMin = min;
		this.mMax = max;

		this.setTitle(titleResId);
		this.setButton(DialogInterface.BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
		// With a null listener, Cancel only dismisses the dialog, so onNumberSet is not called.
		this.setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(android.R.string.cancel),
				(DialogInterface.OnClickListener) null);

		final View view = View.inflate(context, R.layout.number_picker_dialog, null);
		this.setView(view);
		this.mInput = (TextView) view.findViewById(R.id.timepicker_input);
		view.findViewById(R.id.increment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				PreferenceNumberPickerDialog.this.setNumber(PreferenceNumberPickerDialog.this.mNumber + 1);
			}
		});
		view.findViewById(R.id.decrement).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				PreferenceNumberPickerDialog.this.setNumber(PreferenceNumberPickerDialog.this.mNumber - 1);
			}
		});
		// Must run after mInput is looked up, because setNumber writes to it. The starting number
		// is clamped like any other.
		this.setNumber(number);
	}

	/**
	 * Keeps the number within min and max.
	 */
	private void setNumber(final int number) {
		// Example: with min 1 and max 10, the number 12 becomes 10 and 0 becomes 1. If min exceeds
		// max, the outer Math.max returns min.
		this.mNumber = Math.max(this.mMin, Math.min(this.mMax, number));
		this.mInput.setText(String.valueOf(this.mNumber));
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		// Only the positive button registers this listener, so which is not checked.
		this.mCallback.onNumberSet(this.mNumber);
	}
}
