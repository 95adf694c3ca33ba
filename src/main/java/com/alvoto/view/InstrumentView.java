/*
 * Base instrument tile that forwards taps and long presses on its inner layout to registered
 * listeners. When inflation finishes, it finds the child with id instrumentLayout, so every
 * subclass layout must contain that child. It then attaches handlers that call each listener in
 * the order it was added.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.R;
import com.alvoto.interfaces.IInstrumentListener;

import java.util.ArrayList;
import java.util.Collection;

public class InstrumentView extends ConstraintLayout
{
	/**
	 * A list, so a listener added twice is notified twice, and remove drops only one occurrence.
	 */
	private final Collection<IInstrumentListener<InstrumentView>> instrumentListeners = new ArrayList<>();
	private ViewGroup vgLayout;

	public InstrumentView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InstrumentView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	public void addInstrumentListener(IInstrumentListener<InstrumentView> listener)
	{
		instrumentListeners.add(listener);
	}

	public void removeInstrumentListener(IInstrumentListener<InstrumentView> listener)
	{
		instrumentListeners.remove(listener);
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();

		vgLayout = (ViewGroup) findViewById(R.id.instrumentLayout);
		vgLayout.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				fireOnClick();
			}
		});
		vgLayout.setOnLongClickListener(new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				fireOnLongClick();
				// Returning true consumes the long press, so no ordinary click follows it.
				return true;
			}
		});
	}

	protected void fireOnClick()
	{
		for (IInstrumentListener<InstrumentView> listener : instrumentListeners)
		{
			listener.onClick(this);
		}
	}

	protected void fireOnLongClick()
	{
		for (IInstrumentListener<InstrumentView> listener : instrumentListeners)
		{
			listener.onLongClick(this);
		}
	}
}
