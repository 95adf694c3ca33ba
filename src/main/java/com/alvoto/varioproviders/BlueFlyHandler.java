/*
 * Turns BlueFly text sentences, arriving as Bluetooth read messages, into pressure and vertical
 * speed on the shared VarioHandler state. checkBtMessage decodes the bytes and splits them on
 * commas. For a $BFV or $BFX header it reads field 1 as pressure and field 2 as vario, and divides
 * each by 100 before storing it.
 */
package com.alvoto.varioproviders;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class BlueFlyHandler extends VarioHandler
{
    private final static String TAG = BlueFlyHandler.class.getSimpleName();
    private final static String BT_CMD_BFV = "$BFV";
    private final static String BT_CMD_BFX = "$BFX";
    //$BFX,49.9,77,337,169,w3,w7*30
    //$BFV,-29,1133,-11,-11,w7*52

    public BlueFlyHandler(Context c)
    {
    	super(c);
    }

    @Override
    public void checkBtMessage(Message msg)
    {
    	byte[] readBuf = (byte[]) msg.obj;
        // Decodes with the platform default charset and treats each message as one whole sentence.
        String readMessage = new String(readBuf);

        String[] fields = readMessage.split(",");
        // Messages with fewer than six comma fields are dropped, so a partial sentence updates
        // nothing.
        if (fields.length >= 6)
        {
        	String header = fields[0];
        	if (header.equals(BT_CMD_BFV))
            {
        		// A vario field of "150" is stored as 1.5. A field that fails to parse gives 0,
        		// which is still stored and still raises the updated flag.
        		setVerticalSpeed(this.getVarioValue( fields ) / 100.0f);
        		setPressure(this.getPressureValue( fields ) / 100.0f);
            }
        	else if (header.equals(BT_CMD_BFX))
            {
        		setVerticalSpeed(this.getVarioValue( fields ) / 100.0f);
        		setPressure(this.getPressureValue( fields ) / 100.0f);
            }
        }
    }

    /**
     * Returns field 2 as a float, or 0 after logging when it cannot be parsed.
     */
    private float getVarioValue(String[] fields)
    {
        float value = 0f;

        try
        {
            value = Float.parseFloat(fields[2]);
        }
        catch (Exception e)
        {
            Log.v(TAG, "Could not parse : " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }

    private float getPressureValue(String[] fields)
    {
        float value = 0f;

        try
        {
            value = Float.parseFloat(fields[1]);
        }
        catch (Exception e)
        {
            Log.v(TAG, "Could not parse : " + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }
}
