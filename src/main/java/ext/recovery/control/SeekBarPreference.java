/*
 * Keeps one int preference: onCreateDialogView builds a label above a seek bar, onBindDialogView
 * fills both from value each time the dialog opens, and onDialogClosed keeps and persists the
 * bar's progress only after OK and the change listener's approval. While the bar moves,
 * onProgressChanged updates the label and forwards user moves to valueListener.
 */
package ext.recovery.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference holding an int from 0 to android:max, set with a seek bar in its dialog. OK stores
 * the value; while the bar is moved, the value listener hears each new value.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	/**
	 * Namespace the android:max attribute is read from in the constructor.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private final int max;
	/**
	 * Also the fallback for getPersistedInt when nothing is stored yet, so a fresh preference
	 * reads 0.
	 */
	private int value = 0;

	private SeekBar seekBar;
	private TextView valueText;
	private IntValueListener valueListener;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// With no android:max in the XML the bar runs from 0 to 100.
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	/**
	 * Sets who hears the value while the bar is moved (ExtSettings, for the haptic preview).
	 */
	void setValueListener(IntValueListener listener) {
		valueListener = listener;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// The XML default; a missing or non-int android:defaultValue gives 0.
		return Integer.valueOf(a.getInt(index, 0));
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// A stored value wins; otherwise the default from onGetDefaultValue is taken and written
		// at once, so later reads find it persisted.
		if (restorePersistedValue) {
			value = getPersistedInt(value);
		} else {
			value = ((Integer) defaultValue).intValue();
			persistInt(value);
		}
	}

	@Override
	protected View onCreateDialogView() {
		// Ten density-independent pixels turned into pixels, rounded: at density 1.5 this is 15.
		final int padding = Math.round(10 * getContext().getResources().getDisplayMetrics().density);
		final LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		valueText = new TextView(getContext());
		valueText.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(valueText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		seekBar = new SeekBar(getContext());
		layout.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);
		// Detached while the bar is set up, so setProgress here does not call onProgressChanged;
		// the label is set directly on the next lines instead.
		seekBar.setOnSeekBarChangeListener(null);
		// Max must be set before progress, because the bar clamps progress to its current max.
		seekBar.setMax(max);
		seekBar.setProgress(value);
		valueText.setText(String.valueOf(value));
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			final int newValue = seekBar.getProgress();
			// The preference's change listener can refuse the value; then value and the stored int
			// stay as they were, as they do on Cancel.
			if (callChangeListener(Integer.valueOf(newValue))) {
				value = newValue;
				persistInt(newValue);
			}
		}
	}

	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
		valueText.setText(String.valueOf(progress));
		// Only moves by the user reach valueListener; progress set from code arrives with fromUser
		// false.
		if (fromUser && valueListener != null) {
			valueListener.onValueChanged(progress);
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; nothing happens at touch start or end.
	 */
	public void onStartTrackingTouch(SeekBar bar) {
	}

	public void onStopTrackingTouch(SeekBar bar) {
	}
}
