/*
 * Displays a waypoint instrument with a title, a unit and three value lines, in a layout handed to
 * InstrumentCustomView. Taps and long presses on the inner ConstraintLayout go to the inherited
 * fireOnClick and fireOnLongClick. Only the first value, the title and the unit are cached and
 * compared; the second and third value lines are written directly. Every view reference is set in
 * onFinishInflate, so setters depend on it having run.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.R;

public class WaypointView extends InstrumentCustomView
{
    /**
     * Cached strings start as "", so a first call with "" does nothing. The getters return these
     * copies.
     */
    private String mValue = "";
    private String mTitle = "";
    private String mUnit = "";
    private TextView tvTitle;
    private TextView tvValue1;
    private TextView tvValue2;
    private TextView tvValue3;
    private TextView tvUnit;
    private ConstraintLayout ctLayout;

    public WaypointView(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.layout.view_waypoint);
    }

    public String getValue(){
        return mValue;
    }

    public void setValue(String value)
    {
        // Equal strings skip both setText and invalidate. A null value throws NullPointerException
        // from compareTo.
        if (value.compareTo(mValue) != 0){
            mValue = value;
            tvValue1.setText(value);
            invalidate();
        }
    }

    /**
     * Writes on every call without comparison or cache, which is why there is no matching getter.
     */
    public void setValue2(String value)
    {
        tvValue2.setText(value);
    }

    public void setValue3(String value)
    {
        tvValue3.setText(value);
    }

    public String getTitle(){
        return mTitle;
    }

    public void setTitle(String title)
    {
        if (title.compareTo(mTitle) != 0){
            mTitle = title;
            tvTitle.setText(title);
            invalidate();
        }
    }

    public String getUnit(){
        return mUnit;
    }

    public void setUnit(String unit)
    {
        if (unit.compareTo(mUnit) != 0){
            mUnit = unit;
            tvUnit.setText(unit);
            invalidate();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvTitle = findViewById(R.id.instrumentTitle);
        tvValue1 = findViewById(R.id.instrumentValue1);
        tvValue2 = findViewById(R.id.instrumentValue2);
        tvValue3 = findViewById(R.id.instrumentValue3);
        tvUnit = findViewById(R.id.instrumentUnit);
        ctLayout = findViewById(R.id.instrumentLayout);

        ctLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fireOnClick();
            }
        });

        // Returning true consumes the long press, so the click handler is not also triggered.
        ctLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fireOnLongClick();
                return true;
            }
        });
    }
}
