package com.fenlazo.phonecontrol.impl.lock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlazo.phonecontrol.R;
import com.fenlazo.util.android.DisplayUtil;
import com.fenlazo.util.android.TintedDrawable;

import java.util.List;

/**
 * Common base class for apps or contacts shelf.
 *
 * Clients use populate(ViewGroup) method to create the shelf,
 * using its own createIconViews(ViewGroup) abstract method.
 */
public abstract class IconShelf<T> {
	/**
	 * Full list set by subclasses. populate compares how many it shows with this size to decide on
	 * the "more" button.
	 */
	protected List<T> items;
	protected ViewGroup shelfContainer;
	protected Activity activity;
	
	public IconShelf(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Inflates the shelf into the given container and lays out its icons,
	 * adding a "more" button when not all items fit.
	 * @param shelfNode - the view that contains the shelf of icons. 
	 */
	@SuppressWarnings("deprecation")
	public void populate(ViewGroup shelfNode) {
		this.shelfContainer = shelfNode;
		LayoutInflater inflater = getInflater();
		inflater.inflate(R.layout.icon_shelf, shelfNode);
		// The shelf layout is read as the container's first child, so the container should be
		// empty; refresh clears it before calling this.
		RelativeLayout iconsContainer = (RelativeLayout) shelfNode.getChildAt(0);

		List<T> listObjects = getItems();
        // A null or empty list leaves only the empty shelf layout, with no icons and no "more"
        // button.
        if (listObjects == null || listObjects.size() == 0) {
        	return;
        }
        if (listObjects.size() > 3) {
            listObjects = listObjects.subList(0, 3);
        }
        LinearLayout shelfRow = (LinearLayout) iconsContainer.getChildAt(0);
		List<View> iconViews = createIconViews(shelfRow);
				
		// Example: with 5 items, 3 are shown. The icons are narrowed to 76 dp, a 10 dp spacer is
		// added, then the "more" button.
		if (listObjects.size() < items.size()) {
		    for (View v : iconViews) {
		        v.getLayoutParams().width = DisplayUtil.dpToPx(activity, 76);
		    }
			View dividerDummy = new View(activity);
			dividerDummy.setLayoutParams(new ViewGroup.LayoutParams(DisplayUtil.dpToPx(activity, 10), 5));
			shelfRow.addView(dividerDummy);
			createMoreButton(shelfRow);
		}
	}

	protected abstract List<View> createIconViews(ViewGroup shelfRow);
	
    protected abstract List getItems();

	protected abstract View createMoreButton(ViewGroup moreButtonNode);

	protected View createIconView(Drawable icon, String label,
				View.OnClickListener onClickListener, ViewGroup shelfRow, int iconIndex) {
		LayoutInflater inflater = getInflater();
		// Each inflate appends to shelfRow, so the new icon sits at iconIndex only if the row held
		// exactly iconIndex children before.
		inflater.inflate(R.layout.floating_icon, shelfRow);
		/**
		 * read the updated layout, and get the container for
		 * icon, label, see below
		 */
		LinearLayout iconViewNode = (LinearLayout) shelfRow.getChildAt(iconIndex);

		/**
		 * customize the image
		 */
		Button iconButton = (Button) iconViewNode.getChildAt(0);
		Drawable tintedIcon = new TintedDrawable(icon);
		iconButton.setBackgroundDrawable(tintedIcon);
		iconButton.setOnClickListener(onClickListener);
		
		/**
		 * customize the label
		 */
		TextView iconLabel = (TextView)iconViewNode.getChildAt(2);
		iconLabel.setText(label);
		ellipsizeLabel(iconLabel);
		
		return iconViewNode;
	}
	
	private void ellipsizeLabel(TextView label) {
		Paint textPaint = label.getPaint();
		
		String labelText = label.getText().toString();
		double iconTextWidth = Math.ceil(textPaint.measureText(labelText));
		// Uses the width set in the layout params, not a measured width.
		double iconLabelWidth = label.getLayoutParams().width;
	
		double ratio = iconTextWidth / iconLabelWidth;
		// Example: a 20-character label measuring twice the label width keeps 20 / 2 - 3 = 7
		// characters, then "...".
		if (ratio >= 1.0) {
			// the length of labelText needs to be shortened so that the icon
			// can accommodate it. Some assumption on length per char used below.
			// note that it is 3 here. Which indicates label will be cutoff 3 chars short.
			int labelLength = (int) (labelText.length() / ratio) - 3;
			
			labelText = labelText.substring(0, labelLength) + "...";
			label.setText(labelText);
		}
	}

	/**
	 * Shortcut for getting the layout inflater service.
	 * @return LayoutInflater retrieved from system service.
	 */
	protected LayoutInflater getInflater() {
		return (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}	
		
}
