/*
 * Receives Bluetooth events on an Android Handler and keeps the latest pressure and vertical speed
 * for readers to poll. handleMessage passes read data to checkBtMessage, which each device
 * subclass overrides to parse the data and call the setters. It also shows the text from the
 * "toast" extra. Each value has an updated flag that its setter raises and its getter clears, so a
 * reader checks isPressureUpdated or isVerticalSpeedUpdated and then reads the value once per new
 * sample.
 */
package com.alvoto.varioproviders;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.alvoto.managers.BluetoothManager;

public class VarioHandler extends Handler {

    protected float mPressure = 0f;
    protected boolean mIsPressureUpdated = false;
    protected float mVerticalSpeed = 0f;
    protected boolean mIsVerticalSpeedUpdated = false;
    /**
     * Only the Context constructor sets this, and the toast case needs it.
     */
    protected Context m_context;


	public VarioHandler(){}
	
    public VarioHandler(Context context)
    {
        this.m_context = context;
    }

    
    @Override
	public void handleMessage(Message msg)
    {
    	// Message codes other than read and toast are ignored.
    	switch (msg.what)
        {
            // data read from the device
            case BluetoothManager.MESSAGE_READ:

               checkBtMessage(msg);

                break;
            // toast message
            case BluetoothManager.MESSAGE_TOAST:
            {
                Toast.makeText(m_context, msg.getData().getString("toast"),
                        Toast.LENGTH_LONG).show();
            }
            break;
        }
	}
    
    /**
     * Does nothing here, so a plain VarioHandler never changes its values.
     */
    public void checkBtMessage (Message msg)
    {
    	// empty base in case needed
    }
    
    
    // pressure
    
    /** Last pressure received; clears the updated flag. */
    public float getPressure()
    {
    	this.mIsPressureUpdated = false;
        return mPressure;
    }

    public void setPressure(float pressure)
    {
    	this.mPressure = pressure;
    	this.mIsPressureUpdated = true;
    }
    
    public boolean isPressureUpdated()
    {
    	return this.mIsPressureUpdated;
    }
    
    // vertical speed

    
    /** Last vertical speed received; clears the updated flag. */
    public float getVerticalSpeed()
    {
    	this.mIsVerticalSpeedUpdated = false;
        return mVerticalSpeed;
    }

    public void setVerticalSpeed(float verticalSpeed)
    {
    	this.mVerticalSpeed = verticalSpeed;
    	this.mIsVerticalSpeedUpdated = true;
    }
    
    public boolean isVerticalSpeedUpdated()
    {
    	return this.mIsVerticalSpeedUpdated;
    }
    
}
