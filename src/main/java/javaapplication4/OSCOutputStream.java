package javaapplication4;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes OSC 1.0 data. Numbers are big-endian as DataOutputStream writes them; a string is its
 * ASCII bytes followed by 1 to 4 zero bytes, so that its length is a multiple of 4.
 */
public class OSCOutputStream extends DataOutputStream
{
    public OSCOutputStream(OutputStream out)
    {
	super(out);
    }

    public void writeString(String s) throws IOException
    {
	byte[] bytes = s.getBytes("US-ASCII");
	write(bytes);
	write(new byte[4 - bytes.length % 4]);
    }
}
