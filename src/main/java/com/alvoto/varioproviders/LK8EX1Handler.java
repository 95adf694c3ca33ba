package com.alvoto.varioproviders;

import android.content.Context;
import android.os.Message;
import android.util.Log;

/**
 * Reads pressure from field 1 and vario from field 3 of $LK8EX1, each divided by 100. For example,
 * 96000 Pa becomes 960.0 and a vario of 120 cm/s becomes 1.2.
 */
public class LK8EX1Handler extends VarioHandler
{
    private final static String TAG = LK8EX1Handler.class.getSimpleName();
    private final static String BT_CMD_LK8EX1 = "$LK8EX1";
    //$LK8EX1,pressure,altitude,vario,temperature,battery,*checksum
    // ex : $LK8EX1,96000,99999,9999,99,999,*11
    //vario = 9999=no vario data; vario(cm/s)
    //altitude = 99999=no pressure altitude available; altitude(m)
    //presure/100 = 999999=no pressure available; pressure (Pascal)
    //temperature = 99= no temperature avaialble; temp (C+100)
    //battery = 999= no battery voltage avaliable; battery voltage(*5000/1024 mV)
    //checksum two bytes in hex format.

    public LK8EX1Handler(Context c)
    {
    	super(c);
    }

    @Override
    public void checkBtMessage(Message msg)
    {
    	byte[] readBuf = (byte[]) msg.obj;
        String readMessage = new String(readBuf);

        String[] fields = readMessage.split(",");

        // A sentence cut short before its vario field is dropped.
        if (fields.length >= 4)
        {
        	String header = fields[0];
        	if (header.equals(BT_CMD_LK8EX1))
            {
        		float pressure = this.getPressureValue( fields );
        		if (!Float.isNaN(pressure))
        			setPressure(pressure / 100.0f);
        		float vario = this.getVarioValue( fields );
        		if (!Float.isNaN(vario))
        			setVerticalSpeed(vario / 100.0f);
            }
        }
    }

    private float getVarioValue(String[] fields)
    {
        float value = 0f;

        // The sentinel is matched as exact text. A match returns NaN, which the caller skips.
        if (fields[3].equals("9999"))
        {
            return Float.NaN;
        }

        try
        {
            value = Float.parseFloat(fields[3]);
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

        // A pressure of "999999" means no pressure. It returns NaN, which the caller skips.
        if (fields[1].equals("999999"))
        {
            return Float.NaN;
        }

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
