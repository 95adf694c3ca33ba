/*
 * Draws a vertical fuel bar along the right edge of the view and shows the remaining fuel and
 * remaining time as text. Setters store capacity, quantity, time, low-fuel state and unit, and the
 * quantity, time and unit setters also refresh their text. The fill height follows the quantity
 * only after UpdateGauge is called. onSizeChanged builds the frame and fill rectangles from the
 * view size, and UpdateGauge lowers the fill's top edge in proportion to the fuel used. onDraw
 * paints the frame and then the fill, in the warning color when low fuel is set.
 */
package com.alvoto.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvoto.R;
import com.alvoto.helpers.TimespanHelper;

public class FuelGaugeView extends InstrumentView
{
	/**
	 * Margin in pixels between the gauge and the view's top, bottom and right edges.
	 */
	private static final int GAUGE_OFFSET = 7;

	/**
	 * Fractions of the view width and height that the gauge takes.
	 */
	private final float pct_w = 0.15f;
	private final float pct_h = 1.0f;
	private int mHeight;
	private int mWidth;
    /**
     * Tank capacity, in the same unit as mRemaining. A value of 0 leaves the bar full.
     */
    private float mCapacity = 16;
    private float mRemaining = 0;
    private long mRemainingTime;
    private boolean mIsLowFuel;
    private String mUnit;
    
    private Paint gaugeBorderPaint;
    private Paint innerPaint;
    private Paint gaugeActivePaint;
    private Paint gaugeWarningPaint;
    private RectF recBackground;
    private RectF gaugeRect;
    private RectF gaugeActiveRect;

    private TextView tvFuelLeft;
    private TextView tvTimeLeft;
    private LinearLayout tbLayout;


    public void setUnit (String unit)
    {
        this.mUnit = unit;
        
        // force display refresh when changing unit.
        this.tvFuelLeft.setText(String.format("%.1f", mRemaining) + " " + mUnit);
        
        invalidate();
        
    }
    
    /**
     * Takes effect on the next UpdateGauge call.
     */
    public void setTankCapacity (float capacity)
	{
	    this.mCapacity = capacity;
	}
	
    public void setRemainingQty (float quantity)
	{
        this.mRemaining = quantity;
        // Formatted with one decimal in the default locale, so 12.345 with unit "L" shows "12.3
        // L". Needs onFinishInflate to have found the text views.
        this.tvFuelLeft.setText(String.format("%.1f", mRemaining) + " " + mUnit);
	}
	
	public void setRemainingTime (long millis)
	{
		this.mRemainingTime = millis;
        this.tvTimeLeft.setText( TimespanHelper.ToStringTimespan(millis));
	}
	
	/**
	 * The bar color changes only on the next redraw, such as the one UpdateGauge requests.
	 */
	public void setLowFuel (boolean isLow)
	{
	    this.mIsLowFuel = isLow;
	}


	public FuelGaugeView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
        initLayout(context, R.layout.view_fuelgauge);
	}
	
	public FuelGaugeView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);		
        initLayout(context, R.layout.view_fuelgauge);
	}
	
	/**
	 * Initialize internal layout and variables.
	 * Must be called before anything else.
	 */
	private void initLayout(Context context, int resource)
	{
		this.setWillNotDraw(false);

	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    inflater.inflate(resource, this);

         // create all elements to draw on canvas
	     InitPaint();
	}
	

	/**
	 * Creates the paints once, after inflation, because they need the resources and must exist
	 * before the first onDraw.
	 */
	private void InitPaint()
	{
        gaugeBorderPaint = new Paint();
        gaugeBorderPaint.setColor(getResources().getColor(R.color.fuel_gauge_frame));
        gaugeBorderPaint.setAntiAlias(true);
        gaugeBorderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        gaugeBorderPaint.setStrokeWidth(2.0f);

        gaugeActivePaint = new Paint();
        gaugeActivePaint.setColor(getResources().getColor(R.color.fuel_gauge_good));
        gaugeActivePaint.setStyle(Paint.Style.FILL);

        gaugeWarningPaint = new Paint();
        gaugeWarningPaint.setColor(getResources().getColor(R.color.fuel_gauge_warning));
        gaugeWarningPaint.setStyle(Paint.Style.FILL);

		
        innerPaint = new Paint();
        innerPaint.setColor(getResources().getColor(R.color.gauge_background));
        innerPaint.setAntiAlias(true);
	   
	}
	
	@Override
    protected void onFinishInflate() {
         super.onFinishInflate();
         tvFuelLeft = (TextView) findViewById(R.id.fuelLeft);
         tvTimeLeft = (TextView) findViewById(R.id.timeLeft);
         tbLayout = (LinearLayout) findViewById(R.id.instrumentLayout);
         // Clicks on the inner layout are forwarded to fireOnClick.
         tbLayout.setOnClickListener( new OnClickListener(){
             @Override
             public void onClick(View v) {
            	 FuelGaugeView.this.fireOnClick();
             }
         } );        
    }
	
	/**
	 * The frame is drawn first so the fill is painted over it. Both rectangles come from
	 * InitGauge, so onSizeChanged or UpdateGauge must have run before drawing.
	 */
	@Override
	public void onDraw(Canvas canvas)
	{
	    
	    // draw gauge frame
	    canvas.drawRoundRect(gaugeRect, 3, 3, gaugeBorderPaint );
	    
	    // draw gauge fuel gauge
	    canvas.drawRect(gaugeActiveRect, (this.mIsLowFuel) ? gaugeWarningPaint : gaugeActivePaint);
	    
	    
    }

    @Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		mWidth = w;
		mHeight = h;
		
		// Rebuilding the rectangles also resets the fill to full height until the next UpdateGauge
		// call.
		InitGauge(w, h);
	}
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Recording these sizes lets UpdateGauge build the rectangles even before the first
        // onSizeChanged.
        mWidth = getDefaultSize(getSuggestedMinimumWidth(),widthMeasureSpec);
        mHeight = getDefaultSize(getSuggestedMinimumHeight(),heightMeasureSpec);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    

	
	/**
	 * For w=200 and h=100: top and left are 7, right is 193, bottom is 92, gauge_width is 30 and
	 * gauge_height is 86. The frame then spans x 163 to 193 and y 6 to 92, and the fill rectangle
	 * starts with the same bounds.
	 */
	private void InitGauge(int w, int h)
	{

		int top    = GAUGE_OFFSET;
		int left   = GAUGE_OFFSET;
		int right  = w-top;
		int bottom = h-left-1;
		
		int gauge_width  = (int)(w*pct_w); 
		int gauge_height = (int)(h*pct_h) - 2 * GAUGE_OFFSET;

		gaugeRect = new RectF(
				right - gauge_width, 
				bottom - gauge_height, 
				right, 
				bottom );

        gaugeActiveRect = new RectF(
                right - gauge_width, 
                bottom - gauge_height, 
                right, 
                bottom );


	}

  public void UpdateGauge()
	{
  	    if (gaugeRect == null)
  	    {
            InitGauge(mWidth, mHeight);
  	    }

        float offset = 0;
        if (mCapacity != 0)
        {
            // The offset is the used share of capacity times the frame height. Capacity 16 and
            // remaining 4 give 86 × 12 / 16 = 64.5, which leaves a fill 21.5 pixels tall, a
            // quarter of the frame.
            offset = gaugeRect.height() * (mCapacity - mRemaining) / mCapacity;
        }
        
	    gaugeActiveRect.set(
	            gaugeRect.left, 
	            gaugeRect.top + offset, 
	            gaugeRect.right, 
	            gaugeRect.bottom );

	    this.tvFuelLeft.setText(String.format("%.1f", mRemaining) + " " + mUnit);
        this.tvTimeLeft.setText(TimespanHelper.ToStringTimespan(mRemainingTime));
        
        // Requests a redraw so that onDraw paints the new fill.
        invalidate();
	}

}
