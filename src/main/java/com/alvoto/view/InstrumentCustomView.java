/*
 * Instrument tile whose content comes from a layout resource chosen by the caller, inflated into
 * this layout by the constructor.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

public class InstrumentCustomView extends InstrumentView
{
	public InstrumentCustomView(Context context, AttributeSet attrs, int resId)
	{
		super(context, attrs);
		initLayout(context, resId);
	}

	private void initLayout(Context context, int id)
	{
		// Turned off so this layout's own onDraw runs, since ViewGroups skip drawing by default.
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(id, this);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh)
	{
		super.onSizeChanged(width, height, oldw, oldh);
	}

}
