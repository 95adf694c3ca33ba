/*
 * Decodes Flynet text messages from Bluetooth read messages, and only the pressure message changes
 * any state. Each message starts with a five-character tag. For "_PRS " the rest is read as a
 * hexadecimal number and stored divided by 100 as pressure. System and battery messages leave the
 * state unchanged.
 */
package com.alvoto.varioproviders;

import android.content.Context;
import android.os.Message;
import android.util.Log;

public class Flynet2Handler extends VarioHandler
{
	private final static String TAG     = Flynet2Handler.class.getSimpleName();
    private final static String BT_CMD_PRS = "_PRS ";
    private final static String BT_CMD_BAT = "_BAT ";
    public final static String BT_CMD_SYS = "_SYS ";

    public Flynet2Handler(Context c)
    {
    	super(c);
    }

    @Override
    public void checkBtMessage(Message msg)
    {
    	byte[] readBuf = (byte[]) msg.obj;
        String readMessage = new String(readBuf);

        if (readMessage.startsWith(BT_CMD_PRS))
        {
        	// For "_PRS 18A88", the hex value 101000 becomes a pressure of 1010.0.
        	setPressure(getFloatValue(readMessage, true) / 100.0f);
        }
        else if (readMessage.startsWith(BT_CMD_SYS))
        {
            // system messages are ignored
        }
        else if (readMessage.startsWith(BT_CMD_BAT))
        {
            // battery message, the value is read but not used
            try
            {
                char cutoff = readMessage.charAt(5);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Drops the five-character tag, strips leading zeros and parses the rest in base 16 or base
     * 10. Any failure is logged and returns 0, including a value made only of zeros, which empties
     * the string inside the loop.
     */
    private float getFloatValue(String cmd, boolean isHex)
    {
        float value = 0f;
        String refined = cmd;

        try
        {
            refined = refined.substring(5);
            while (refined.charAt(0) == '0')
            {
                refined = refined.substring(1);
            }
            if (isHex)
            {
                value = Integer.parseInt(refined, 16);
            }
            else
            {
                value = Integer.parseInt(refined, 10);
            }
        }
        catch (Exception e)
        {
            Log.v(TAG, "Could not parse : " + new String(refined) + e.getMessage());
            e.printStackTrace();
        }
        return value;
    }
}
