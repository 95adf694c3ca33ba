/*
 * Standard instrument tile that shows a title, a value and a unit in three text views from the
 * view_instrument layout. The constructor inflates the layout, and onFinishInflate then looks up
 * the text views. The setters work only after that lookup. Each setter does nothing when its text
 * is unchanged; otherwise it updates the text and redraws.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.alvoto.R;

public class InstrumentStandardView extends InstrumentView
{
	private TextView tvTitle, tvValue, tvUnit;

	private String mValue = "";
	private String mTitle = "";
	private String mUnit = "";

	public InstrumentStandardView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initLayout(context, R.layout.view_instrument);
	}

	public String getValue()
	{
		return mValue;
	}

	public void setValue(String value)
	{
		// compareTo throws on a null argument, so value must not be null; unchanged text returns
		// early to avoid a needless redraw.
		if (value.compareTo(mValue) == 0)
		{
			return;
		}

		mValue = value;
		tvValue.setText(value);
		invalidate();
	}

	public String getTitle()
	{
		return mTitle;
	}

	public void setTitle(String title)
	{
		if (title.compareTo(mTitle) == 0)
		{
			return;
		}
		mTitle = title;
		tvTitle.setText(title);
		invalidate();
	}

	public String getUnit()
	{
		return mUnit;
	}

	public void setUnit(String unit)
	{
		if (unit.compareTo(mUnit) == 0)
		{
			return;
		}
		mUnit = unit;
		tvUnit.setText(unit);
		invalidate();
	}

	public void setBTStyle()
	{
		tvTitle.setTextColor(getResources().getColor(R.color.instrument_bt_title));
	}

	private void initLayout(Context context, int id)
	{
		setWillNotDraw(false);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(id, this);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		// Runs after the base class has wired its click handlers; the setters fail until these
		// lookups have been done.
		tvTitle = (TextView) findViewById(R.id.instrumentTitle);
		tvValue = (TextView) findViewById(R.id.instrumentValue);
		tvUnit = (TextView) findViewById(R.id.instrumentUnit);
	}

	@Override
	protected void onSizeChanged(int width, int height, int oldw, int oldh)
	{
		super.onSizeChanged(width, height, oldw, oldh);
	}

}
