/*
 * Draws a number as an odometer: setValue pads its decimal digits with zeros to at least six and
 * adds one styled TextView per digit, each followed by a divider image. The constructor that takes
 * a distance calls setValue at once; the layout constructors leave the view empty until setValue
 * is called. Each call removes the previous children first.
 */
package com.fenlazo.dwd.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sprint.drive.first.safely.driver.safety.stop.texting.driving.R;

public class OdometerView extends LinearLayout {

	public OdometerView(Context context, long dist) {
		super(context);
		this.context = context;
		setValue(dist);
	}

	public OdometerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public OdometerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Context context;

	public void setValue(long dist) {
		setBackgroundResource(R.drawable.odometer_bg);
		this.removeAllViews();
		char[] chars = null;
		String distance = dist + "";

		int length = distance.length();

		// Numbers shorter than six digits are left-padded, e.g. 1234 becomes "001234"; longer ones
		// are kept whole, so 1234567 shows seven tiles.
		int minLength = 6;

		// left-pad with zeros to six digits
		if (minLength - length > 0) {
			for (int i = 0; i < minLength - length; i++) {
				distance = 0 + distance;
			}

		}

		chars = distance.toCharArray();

		for (char ch : chars) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// These margins are in pixels, so the spacing between tiles differs with screen
			// density.
			layoutParams.setMargins(10, 0, 10, 0);

			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(context.getResources().getColor(
					android.R.color.white));
			tv.setTextSize(30f);
			tv.setLayoutParams(layoutParams);
			tv.setTypeface(null, Typeface.BOLD);
			tv.setText(ch + "");
			tv.setBackgroundResource(R.drawable.ab_stacked_solid_dark);
			addView(tv);

			ImageView divider = new ImageView(context);
			divider.setBackgroundResource(R.drawable.divider_number);
			// A divider follows every digit, the last one included.
			addView(divider);
		}
	}
}
