package javaapplication4;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads what OSCOutputStream writes: big-endian numbers, and strings ended by a zero byte and
 * padded with zeros to a multiple of 4 bytes.
 */
public class OSCInputStream extends DataInputStream
{
    public OSCInputStream(InputStream in)
    {
	super(in);
    }

    public String readString() throws IOException
    {
	StringBuilder s = new StringBuilder();
	int b;
	while((b = read()) > 0)s.append((char)b);
	skipBytes(3 - s.length() % 4);
	return s.toString();
    }
}
