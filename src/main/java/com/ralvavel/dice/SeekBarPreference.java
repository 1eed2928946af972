/*
 * Presents a whole-number setting as a slider inside a dialog. The constructor reads the bounds
 * from styled attributes, using 0 and 100 when they are absent, and sets the dialog layout.
 * onSetInitialValue loads the saved or default number. onBindDialogView maps that number onto the
 * bar, shifted by minValue. onDialogClosed maps it back and saves it only when OK was pressed and
 * the change listener agrees.
 */
package com.ralvavel.dice;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Die size slider: a dialog with a slider between minValue and maxValue that shows the current
 * value and saves the chosen whole number under its key when OK is pressed.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	private final int minValue;
	private final int maxValue;
	/**
	 * Last accepted number. It is set by onSetInitialValue and changed afterwards only by an
	 * accepted OK, so a cancelled drag never reaches it.
	 */
	private int value;
	private SeekBar seekBar;
	private TextView currentValue;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.com_ralvavel_dice_SeekBarPreference);
		minValue = a.getInt(R.styleable.com_ralvavel_dice_SeekBarPreference_minValue, 0);
		maxValue = a.getInt(R.styleable.com_ralvavel_dice_SeekBarPreference_maxValue, 100);
		a.recycle();
		setDialogLayoutResource(R.layout.dialog_slider);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// A default attribute that holds no integer falls back to minValue, the bottom of the
		// range.
		return a.getInt(index, minValue);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When nothing has been saved yet, getPersistedInt hands back minValue.
		value = restorePersistedValue ? getPersistedInt(minValue) : (Integer) defaultValue;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		((TextView) view.findViewById(R.id.min_value)).setText(String.valueOf(minValue));
		((TextView) view.findViewById(R.id.max_value)).setText(String.valueOf(maxValue));
		currentValue = (TextView) view.findViewById(R.id.current_value);
		seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
		// A SeekBar always starts at 0, so the range is shifted. With minValue 1 and maxValue 20,
		// the bar runs from 0 to 19, and a value of 7 sits at progress 6.
		seekBar.setMax(maxValue - minValue);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setProgress(value - minValue);
		// The label is set directly because setProgress fires no callback when the progress is
		// already that number, for example 0 on a fresh bar.
		currentValue.setText(String.valueOf(value));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// The result is read from the bar before positiveResult is checked, so this relies on
		// onBindDialogView having run first.
		int chosen = seekBar.getProgress() + minValue;
		// A listener that returns false vetoes the change. Cancel leaves both the field and the
		// stored number untouched.
		if (positiveResult && callChangeListener(chosen)) {
			value = chosen;
			persistInt(value);
		}
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		// The label shows the real number, not the offset. With minValue 1, progress 6 shows 7.
		currentValue.setText(String.valueOf(progress + minValue));
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar) {
	}
}
