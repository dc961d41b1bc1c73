/*
 * Resizes every non-null compound icon to a 24 dp square and sets the icons without their
 * intrinsic bounds, so icons from XML and icons set in code share one size.
 */
package com.lanlevio.scc.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A tab button whose compound icons are all drawn at one size, whatever size they come in.
 */
public class SetIconSizeRadioButton extends RadioButton {

	private static final int ICON_SIZE_DP = 24;

	public SetIconSizeRadioButton(Context context) {
		super(context);
	}

	public SetIconSizeRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// Converts dp to px with rounding: at density 1.5, 24 × 1.5 + 0.5 = 36.5, cut to 36.
		int nSize = (int) (ICON_SIZE_DP * getResources().getDisplayMetrics().density + 0.5f);
		for (Drawable drawable : new Drawable[] { left, top, right, bottom }) {
			if (drawable != null) {
				drawable.setBounds(0, 0, nSize, nSize);
			}
		}
		setCompoundDrawables(left, top, right, bottom);
	}
}
