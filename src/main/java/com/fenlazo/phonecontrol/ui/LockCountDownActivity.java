/*
 * Shows a circular countdown in a dialog and finishes the activity when the deadline passes or the
 * user closes it. start passes the duration as an extra, and the first onResume builds a
 * CountDownDialog from it. Showing the dialog calls CountDownView.startCountdown, which writes the
 * activity's deadline field that isActive and onDraw both read. onDraw redraws every frame: a pie
 * wedge grows counterclockwise from the top under an inner disc, so only a ring of it shows, with
 * the whole seconds left in the middle.
 */
package com.fenlazo.phonecontrol.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.fenlazo.phonecontrol.Resources2;
import com.fenlazo.util.android.IntentLauncher;

/**
 * Countdown display shown in a dialog; the activity closes when the countdown ends.
 */
public class LockCountDownActivity extends Activity {

	private Context context;

	private CountDownDialog countdownDialog;

	private final double dialogHeightRatio = .25;

	/**
	 * Deadline in elapsedRealtime milliseconds; it is -1 until startCountdown sets it, and
	 * isActive treats any value of zero or less as a countdown not yet started.
	 */
	private long deadline = -1;

	/**
	 * FLAG_ACTIVITY_NEW_TASK lets a caller that is not an activity start this one.
	 */
	public static void start(Context context, long countdownDuration) {
		Intent intent = new Intent(context, LockCountDownActivity.class);
		intent.putExtra("_INTENT_EXTRA_COUNTDOWN_DURATION", countdownDuration);
		intent.setFlags(
				Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		IntentLauncher.startActivity(context, intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// If the deadline passed while away, the activity just finishes; the null check builds the
		// dialog on the first resume only.
		if (!isActive()) { // if the countdown ended while away
			closeActivity();
		} else if (countdownDialog == null) { // must be first launch of countdown
			Intent intent = getIntent();
			Bundle data = intent.getExtras();
			
			showDialog(data);
		}
	}
	
	private void showDialog(Bundle data) {
		
		
		// Falls back to 15000 ms when the intent carries no duration.
		countdownDialog = new CountDownDialog(
				new ContextThemeWrapper(context, Resources2.Style.custom_dialog),
				data.getLong("_INTENT_EXTRA_COUNTDOWN_DURATION", 15000L));

		countdownDialog.setNeutralButton(Resources2.Strings.close, new DialogInterface.OnClickListener() { 
			@Override
			public void onClick(DialogInterface dialog, int id) {
				finish();
			}
		});
		
		countdownDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog){
				finish();
			}
		});
		
		countdownDialog.show();
	}

	/**
	 * True before the start and up to the deadline itself: with deadline 10000, a reading of 10000
	 * is active and 10001 is not.
	 */
	public boolean isActive() {
		return deadline <= 0 || SystemClock.elapsedRealtime() <= deadline;
	}
	
	private void closeActivity() {
		finish();
	}

	@Override
	protected void onDestroy() {
		// The dialog's window belongs to this activity, so it goes with it.
		if (countdownDialog != null && countdownDialog.dialog != null) {
			countdownDialog.dialog.dismiss();
		}
		super.onDestroy();
	}
		
	private class CountDownDialog extends AlertDialog.Builder
	{

		private CountDownView countdownView;
		
		private AlertDialog dialog;
		
		private Context context;

		public CountDownDialog(Context context, long displayDuration)
		{
			super(new ContextThemeWrapper(context, Resources2.Style.custom_dialog));
			
			this.context = context;
			
			// Back and outside taps don't dismiss it; the close button and the countdown's end are
			// the ways out.
			setCancelable(false);
			
			setupLayout(context, displayDuration);
			
		}
		
		@Override
		public AlertDialog create()
		{
			dialog = super.create();
			
			return dialog;
		}
		
		@Override
		public AlertDialog show()
		{
			// Must come before showing, because it sets the radii and the deadline that the first
			// draw uses; with the deadline still -1, onDraw would close at once.
			countdownView.startCountdown();
			
			if (dialog == null) {
				create();
			}

			dialog.show();
			
			return dialog;
		}

		private void setupLayout(Context context, long displayDuration) {
			Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			
			RelativeLayout layout = new RelativeLayout(context);
			
			// On a 1920-pixel-tall screen this gives a height of 480 and a width of 1728.
			int dialogHeight = Double.valueOf(metrics.heightPixels * dialogHeightRatio).intValue();
			int dialogWidth = Double.valueOf(metrics.heightPixels * .9).intValue();

			layout.setLayoutParams(new ViewGroup.LayoutParams(dialogWidth, dialogHeight));

			countdownView = new CountDownView(context, metrics, displayDuration);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dialogHeight);
			
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			countdownView.setLayoutParams(params);
			layout.addView(countdownView);
			
			setTitle(Resources2.Strings.countdown_dia_title);
			setView(layout);
		};
	
	}

	private class CountDownView extends View
	{
		/**
		 * Disc diameters as fractions of screen width, halved in startCountdown; a 1080-wide
		 * screen gives radii 178 and 108 and a ring width of 11.
		 */
		private final double outerRatio = .33;
		private final double innerRatio = .2;
		private final double ringRatio = .011;
		private final double textRatio = .07;
		private DisplayMetrics metrics;

		private int outerRadius, innerRadius, ringWidth;
		
		private Point center = new Point();
		private RectF arcBounds;
		private float sweep;
		/**
		 * 270 degrees is the top, since Canvas angles start at three o'clock and run clockwise.
		 */
		private float startAngle = 270;
		private long startTime = -1, elapsed = 0; // default
		private Rect textBounds; 
		
		private Paint fillPaint;
		
		private int textSize;
		private Paint textPaint;
		private int secondsLeft; // always approximate

		private Paint arcPaint;
		private long durationMs = -1;
		
		public CountDownView(Context context, DisplayMetrics metrics, long durationMs) {
			super(context);

			this.metrics = metrics;

			// Used only to size the text bounds in onMeasure before onDraw recomputes it.
			secondsLeft = (int) durationMs / 1000;
			
			this.durationMs = durationMs;
			
			fillPaint = new Paint();
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setAntiAlias(true);
			fillPaint.setColor(context.getResources().getColor(Resources2.Color.lock_countdown_popup_color_blue));
			
			arcBounds = new RectF();
			arcPaint = new Paint(fillPaint);
			arcPaint.setStyle(Paint.Style.FILL);
			arcPaint.setColor(context.getResources().getColor(Resources2.Color.lock_countdown_popup_color_dark));

			textBounds = new Rect();
			textPaint = new Paint();
			textPaint.setTextAlign(Paint.Align.CENTER);
			textPaint.setAntiAlias(true);
			textSize = Double.valueOf(metrics.heightPixels * textRatio).intValue();
			textPaint.setTextSize(textSize);
			textPaint.setFakeBoldText(true);
			textPaint.setColor(context.getResources().getColor(android.R.color.white));
			
		}
		
		public void startCountdown() {
			startTime = SystemClock.elapsedRealtime();
			deadline = startTime + durationMs;
			outerRadius = Double.valueOf(metrics.widthPixels * outerRatio / 2).intValue();
			innerRadius = Double.valueOf(metrics.widthPixels * innerRatio / 2).intValue();
			ringWidth = Double.valueOf(metrics.widthPixels * ringRatio).intValue();
		}
		
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The centre comes from the size this pass gives the view, in the view's own
            // coordinates that onDraw uses; the parent has no size yet while it measures.
            center.x = MeasureSpec.getSize(widthMeasureSpec)/2;
            center.y = MeasureSpec.getSize(heightMeasureSpec)/2;
	
            // Shrinking the wedge by the ring width leaves a rim of the outer disc around it, for
            // example 178 - 11 = 167.
            int arcMaxRadius = outerRadius - ringWidth;
            arcBounds.left = (center.x-arcMaxRadius);
            arcBounds.top = (center.y-arcMaxRadius);
            arcBounds.right = (center.x+arcMaxRadius);
            arcBounds.bottom = (center.y+arcMaxRadius);
            
			textPaint.getTextBounds(String.valueOf(secondsLeft), 0, String.valueOf(secondsLeft).length(), textBounds);
			
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			long thisTime = SystemClock.elapsedRealtime();
			elapsed = thisTime - startTime ;
			
			// Rounds up, so 4200 ms left shows 5; at zero or below no number is drawn.
			secondsLeft = Double.valueOf(Math.ceil((deadline - SystemClock.elapsedRealtime()) / (double) 1000)).intValue();
							
            canvas.drawCircle(center.x, center.y, outerRadius, fillPaint);
            // After 3000 of 15000 ms this is 0.2, a sweep of -72 degrees, drawn counterclockwise
            // as a pie wedge.
            sweep = ((float) elapsed)/durationMs;
            canvas.drawArc(arcBounds, startAngle, -sweep*360, true, arcPaint);
            canvas.drawCircle(center.x, center.y, innerRadius, fillPaint);
            
            if (secondsLeft > 0) {
				// Moving the baseline down by half the digit height centres the number vertically.
				canvas.drawText(String.valueOf(secondsLeft), center.x, center.y + (textBounds.bottom-textBounds.top)/2, textPaint);
            }
            
			
			// Each frame requests the next one until the deadline; the first frame at or past it
			// finishes the activity.
			if (thisTime < deadline) {
				invalidate();
			}
			else {
				closeActivity();
			}
        }
	}
}
