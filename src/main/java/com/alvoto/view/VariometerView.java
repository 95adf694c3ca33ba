/*
 * Displays a title, value, unit and sign string in text views from a layout handed to
 * InstrumentCustomView. Taps and long presses on the inner ConstraintLayout go to the inherited
 * fireOnClick and fireOnLongClick. Each setter compares the new string with a cached copy and
 * skips the update when they are equal. The text views are looked up in onFinishInflate, so the
 * setters must not run before it.
 */
package com.alvoto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.alvoto.R;

public class VariometerView extends InstrumentCustomView
{
    /**
     * Cached strings start as "", so a first call with "" leaves the text view untouched. The
     * getters return these cached copies, not the text in the views.
     */
    private String mOldSign = "";
    private String mValue = "";
    private String mTitle = "";
    private String mUnit = "";
    private TextView tvTitle;
    private TextView tvValue;
    private TextView tvUnit;
    private TextView tvSign;
    private ConstraintLayout ctLayout;

    public VariometerView(Context context, AttributeSet attrs)
    {
        super(context, attrs, R.layout.view_variometer);
    }

    public String getValue(){
        return mValue;
    }

    public void setValue(String value)
    {
        // A null value throws NullPointerException because compareTo is called on it. For example,
        // calling setValue("1.2") twice writes the view and invalidates once.
        if (value.compareTo(mValue) != 0){
            mValue = value;
            tvValue.setText(value);
            invalidate();
        }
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

    public void setSign(String sign){
        // The comparison is made on the cached sign, so the initial "" is compared against the new
        // sign.
        if (mOldSign.compareTo(sign) != 0){
            tvSign.setText(sign);
            mOldSign = sign;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tvTitle = findViewById(R.id.instrumentTitle);
        tvValue = findViewById(R.id.instrumentValue);
        tvUnit = findViewById(R.id.instrumentUnit);
        tvSign = findViewById(R.id.instrumentSign);
        ctLayout = (ConstraintLayout)findViewById(R.id.instrumentLayout);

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
