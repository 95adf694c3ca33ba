/*
 * Places instrument views into layout placeholders according to a mapping stored in the default
 * shared preferences. The mapping is kept under a key chosen by screen orientation and is written
 * as "placeholderTag:instrumentTag;" pairs. initInstrumentLayout reads the mapping, moves every
 * placed instrument back to the instrument container, then moves each mapped instrument into its
 * placeholder. saveConfiguration writes the same format back from the placeholder list.
 */
package com.alvoto.cockpit;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.R;
import com.alvoto.view.CockpitLayoutPlaceholder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Cockpit {

	public static Map<String, String> getConfiguration(Context ctx) {
		Map<String, String> layoutList = new HashMap<>();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		// When the key is missing, the default layout string from resources is used.
		String strCockpitLayout = prefs.getString(getPreferenceKey(ctx.getResources().getConfiguration().orientation),
				String.format(ctx.getResources().getString(R.string.default_cockpit_layout)));
		if (strCockpitLayout.length() > 0) {
			String[] strPlaceholders = strCockpitLayout.split(";");
			for (String strPlaceholder : strPlaceholders) {
				// Only pieces with exactly one colon are kept. For "p1:alt;p2:speed;bad", the
				// result is {p1=alt, p2=speed}; "bad" is dropped, and the trailing ";" adds no
				// entry.
				String[] plsplit = strPlaceholder.split(":");
				if (plsplit.length == 2) {
					layoutList.put(plsplit[0], plsplit[1]);
				}
			}
		}
		return layoutList;
	}

	public static void saveConfiguration(Context ctx, List<CockpitLayoutPlaceholder> placeHolderList) {
		String configurationString = "";
		for (CockpitLayoutPlaceholder placeholder : placeHolderList) {
			// Placeholders with an empty title are left out. For example, p1 titled "alt" and p2
			// with no title save as "p1:alt;".
			if (placeholder.getTitle().length() > 0) {
				configurationString += placeholder.getTag() + ":" + placeholder.getTitle() + ";";
			}
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString(getPreferenceKey(ctx.getResources().getConfiguration().orientation), configurationString);
		// commit() writes synchronously, so a getConfiguration call made afterwards reads the new
		// string.
		edit.commit();
	}

	public static void initInstrumentLayout(Context ctx, ViewGroup instrumentContainer, ViewGroup layoutContainer) {
		Map<String, String> layoutList = getConfiguration(ctx);
		// Instruments go back to their container first, so none is still sitting in a stale
		// placeholder before the new mapping is applied.
		resetInstrumentLayout(instrumentContainer, layoutContainer);
		for (Map.Entry<String, String> entry : layoutList.entrySet()) {
			LinearLayout placeHolder = layoutContainer.findViewWithTag(entry.getKey());
			// A tag with no matching view yields null, and setInstrumentView then skips that
			// entry.
			ConstraintLayout instr = instrumentContainer.findViewWithTag(entry.getValue());
			setInstrumentView(instr, placeHolder);
		}
	}

	private static void setInstrumentView(View instr, final ViewGroup container) {
		if (instr != null && container != null) {
			ViewGroup instrParent = (ViewGroup) instr.getParent();
			// A view can have only one parent, and addView fails on a view that is still attached
			// elsewhere.
			instrParent.removeView(instr);
			container.addView(instr);
		}
	}

	private static void resetInstrumentLayout(ViewGroup instrumentContainer, ViewGroup layoutContainer) {
		for (int i = 0; i < layoutContainer.getChildCount(); i++) {
			View child = layoutContainer.getChildAt(i);
			// Only the first child of each LinearLayout placeholder is returned to the instrument
			// container.
			if (child instanceof LinearLayout) {
				LinearLayout placeHolder = (LinearLayout) child;
				if (placeHolder.getChildCount() > 0) {
					setInstrumentView(placeHolder.getChildAt(0), instrumentContainer);
				}
			}
		}
	}

	public static String getPreferenceKey(int orientation) {
		// Any orientation other than portrait, undefined included, uses the landscape key.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			return "cockpit_layout_portrait";
		} else {
			return "cockpit_layout_landscape";
		}
	}

	public static final int defaultTitleId = R.string.default_instrument_title;
}
