/*
 * Supplies one drawer row per title. getCount sizes the list from titles, and getView builds a row
 * only when the list hands back no recycled view, then fills the icon, title and subtitle for the
 * position every time. The three arrays are read at the same index, so subtitles and icons need at
 * least as many entries as titles.
 */
package com.mirotia.Helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.generic.AndroidItems;

/**
 * The navigation drawer's rows: icon, then title over subtitle. The row is built in code; its
 * title and subtitle carry the ids AndroidItems.getDrLayoutTitle() and getDrLayoutSubtitle(),
 * which ActionBarActivityExt looks up to recolor the current screen's row.
 */
public class MenuListAdapter extends BaseAdapter {
	private Context context;
	private String[] titles;
	private String[] subtitles;
	private int[] icons;

	public MenuListAdapter(Context context, String[] titles, String[] subtitles, int[] icons) {
		this.context = context;
		this.titles = titles;
		this.subtitles = subtitles;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// A null titles array gives an empty list instead of an exception.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is just its position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled views are taken to be rows this adapter built earlier, so the cast and the
		// later child lookups hold.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			// The padding is 8dp in pixels, truncated; at density 2.0, pad is 16 px and the icon
			// is 64 by 64 px.
			int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
			row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			row.setPadding(pad, pad, pad, pad);

			ImageView icon = new ImageView(context);
			// The icon must stay child 0, since getView reads it back with getChildAt(0) on every
			// call.
			row.addView(icon, new LinearLayout.LayoutParams(pad * 4, pad * 4));

			LinearLayout texts = new LinearLayout(context);
			texts.setOrientation(LinearLayout.VERTICAL);
			texts.setPadding(pad, 0, 0, 0);
			TextView title = new TextView(context);
			// These ids let a recycled row find its texts again with findViewById, and let the
			// drawer's owner find the title to recolor.
			title.setId(AndroidItems.getDrLayoutTitle());
			title.setTextSize(18);
			title.setTextColor(Color.WHITE);
			TextView subtitle = new TextView(context);
			subtitle.setId(AndroidItems.getDrLayoutSubtitle());
			subtitle.setTextSize(13);
			subtitle.setTextColor(Color.LTGRAY);
			texts.addView(title);
			texts.addView(subtitle);
			row.addView(texts);
		}

		((ImageView) row.getChildAt(0)).setImageResource(icons[position]);
		((TextView) row.findViewById(AndroidItems.getDrLayoutTitle())).setText(titles[position]);
		((TextView) row.findViewById(AndroidItems.getDrLayoutSubtitle())).setText(subtitles[position]);
		return row;
	}
}
