/*
 * Caches the child views of one list row so adapters can set text, icon and favorite state without
 * repeated lookups. The header and star views are hidden when the holder is created. The click and
 * touch setters tag the views with this holder, so a shared listener can get it back through
 * getTag.
 */
package com.fenlazo.phonecontrol.ui.items;

import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlazo.phonecontrol.Resources2.Id;

public class ItemHolder {
    private View rootView;
    private TextView nameView;
    private TextView numberView;
    private ImageView iconView;
    private ImageView starView;
    private CheckBox favoriteBox;

    public ItemHolder(View view) {
        view.findViewById(Id.tvHeader).setVisibility(View.GONE);

        rootView = view.findViewById(Id.rlItem);
        nameView = (TextView) view.findViewById(Id.tvName);
        numberView = (TextView) view.findViewById(Id.tvNumber);
        iconView = (ImageView) view.findViewById(Id.ivIcon);
        starView = (ImageView) view.findViewById(Id.ivStar);
        favoriteBox = (CheckBox) view.findViewById(Id.cbFavItem);

        starView.setVisibility(View.GONE);
    }

    public void setName(String name) {
        nameView.setText(name);
    }

    public void setNumber(String number) {
        // findViewById returns null when the layout has no number view, so the number is simply
        // skipped.
        if (numberView != null) {
            numberView.setText(number);
        }
    }

    public ImageView getStar() {
        return starView;
    }

    public ImageView getIcon() {
        return iconView;
    }

    public CheckBox getFavorite() {
        return favoriteBox;
    }

    public void toggleFavorite() {
        favoriteBox.setChecked(!favoriteBox.isChecked());
    }

    /**
     * Widens the checkbox hit area by two widths to the left, one width to the right and half a
     * height up and down; a 40x40 box at 100,20 becomes 20,0 to 180,80.
     */
    public Rect getTouchRect() {
        Rect r = new Rect();
        getFavorite().getHitRect(r);

        // increase touch area:
        r.set(r.left - r.width() * 2, //
                r.top - (int) (r.height() * 0.5), //
                r.right + r.width(), //
                r.bottom + (int) (r.height() * 0.5));
        return r;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        rootView.setTag(this);
        rootView.setOnClickListener(listener);
    }

    public void setOnTouchListener(View.OnTouchListener listener) {
        rootView.setTag(this);
        rootView.setOnTouchListener(listener);

        favoriteBox.setTag(this);
        favoriteBox.setOnTouchListener(listener);
    }

}
