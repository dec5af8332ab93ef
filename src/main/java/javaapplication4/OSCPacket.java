/*
 * Converts OSC messages between two forms. The text form is an address, a type-tag string and
 * arguments separated by spaces. The byte form is written with OSCOutputStream and read with
 * OSCInputStream. One constructor encodes a single message, one wraps several in a #bundle, and
 * the byte-array constructor decodes either a bundle or a single message. Each packet keeps both
 * forms, bytes in dataBytes and texts in dataStrings, and the accessors return them.
 */
package javaapplication4;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.StringTokenizer;

public class OSCPacket implements Serializable
{
    private byte[] dataBytes;
    private String[] dataStrings;
    /**
     * Buffer for each bundle element while decoding. The bundle-building constructor uses a local
     * of the same name instead.
     */
    byte[] temp;
    /**
     * Starting capacity of the decoded message array.
     */
    final int MAX_MESSAGES = 128;

    public OSCPacket(String message)
    {
        try
        {
            dataStrings = new String[1];
            dataStrings[0] = message;
            // If encoding throws an IOException, the error is only printed and dataBytes stays
            // null.
            dataBytes = messageToBytes(message);
        }
        catch(IOException e)
        {
            System.out.println("Exception in OSCPacket constructor: "+e.getMessage());
        }
    }


    public OSCPacket(String[] messages) throws IOException
    {
	//constructor used for multiple messages in a bundle
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        OSCOutputStream writer = new OSCOutputStream(output);

	// Bundle layout: the #bundle string, a long 0 in the time-tag position, then each message
	// preceded by its byte length as an int.
	writer.writeString("#bundle");
	writer.writeLong(0);

        for(int i=0; i<messages.length; i++)
        {
            byte[] temp = messageToBytes(messages[i]);
            writer.writeInt(temp.length);
            writer.write(temp);
       }
	
	dataBytes = output.toByteArray();
	dataStrings = messages;
    }


    /**
     * Decodes received bytes. The message array starts at MAX_MESSAGES and doubles when a bundle
     * holds more, and each message is read into a buffer of its own length.
     */
    public OSCPacket(byte[] packetBytes) throws IOException
    {
        ByteArrayInputStream input = new ByteArrayInputStream(packetBytes);
        OSCInputStream reader = new OSCInputStream(input);
        dataStrings = new String[MAX_MESSAGES];
	dataBytes = packetBytes;

	// Marking before the first read lets a packet that is not a bundle be rewound and decoded
	// whole.
	reader.mark(64);

	String first = reader.readString();
	if(first.equals("#bundle"))
	{
	    reader.readLong();

	    int count = 0;
	    while(reader.available() > 0)
	    {
		int messageLength = reader.readInt();
		temp = new byte[messageLength];
		reader.read(temp, 0, messageLength);
		if(count == dataStrings.length)dataStrings = Arrays.copyOf(dataStrings, count*2);
		dataStrings[count++] = bytesToMessage(temp);
	    }

	    // Cuts the array at the first null. With three messages, slots 0 to 2 are kept and the
	    // array becomes length 3. Setting i to the old length ends the loop. An array with no
	    // null, such as one holding exactly 128 messages, is kept as it is.
	    for(int i=0; i<dataStrings.length; i++)
	    {
		if(dataStrings[i] == null)
		{
                     String[] trimmed = new String[i];
                     for(int q=0; q<i; q++)trimmed[q] = dataStrings[q];
		     i = dataStrings.length;
		     dataStrings = trimmed;
		}
	    }
	}
	else
	{
	    reader.reset();
	    dataStrings = new String[1];
	    dataStrings[0] = bytesToMessage(packetBytes);
	}
    }


    public String get(int i)
    {
	// Out-of-range indexes give null instead of throwing.
	if(i < dataStrings.length && i >= 0)return dataStrings[i]; else return null;
    }

    public int bytesLength()
    {
        return dataBytes.length;
    }

    public int stringsLength()
    {
        return dataStrings.length;
    }


    public byte[] toByteArray()
    {
        // Returns the stored array itself, so changes made by the caller alter this packet's
        // bytes.
        return dataBytes;
    }


    public String[] toStringArray()
    {
        return dataStrings;
    }


    
    private byte[] messageToBytes(String message) throws IOException
    {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        OSCOutputStream output = new OSCOutputStream(stream);

        // Splitting is on whitespace, so a string argument cannot contain spaces. For /foo ,ifs 43
        // 4.3 bar, the address and tag string are written first. Then the tags from index 1 take
        // tokens from index 2 in turn: int 43, float 4.3 and string bar.
        StringTokenizer tokenizer = new StringTokenizer(message);
        String[] tokens = new String[tokenizer.countTokens()];

        int count = 0;
        int p=2;
        while(tokenizer.hasMoreTokens())tokens[count++] = tokenizer.nextToken();

        output.writeString(tokens[0]);

        if(tokens.length > 1)
        {
            output.writeString(tokens[1]);
            for(int i=1; i<tokens[1].length(); i++)
            {
                if(tokens[1].charAt(i) == 'f') output.writeFloat(Float.parseFloat(tokens[p++]));
                if(tokens[1].charAt(i) == 's') output.writeString(tokens[p++]);
                if(tokens[1].charAt(i) == 'i') output.writeInt(Integer.parseInt(tokens[p++]));
                if(tokens[1].charAt(i) == 'd') output.writeDouble(Double.parseDouble(tokens[p++]));
                if(tokens[1].charAt(i) == 'h') output.writeLong(Long.parseLong(tokens[p++]));
            }
        }
        return stream.toByteArray();
    }


    
    private String bytesToMessage(byte[] message) throws IOException
    {
        ByteArrayInputStream input = new ByteArrayInputStream(message);
        OSCInputStream reader = new OSCInputStream(input);
        String data = reader.readString();

       // Bytes left after the address mean a type-tag string follows. Otherwise the text is the
       // address alone.
       if(reader.available() > 0)
        {
            String typeTags = reader.readString();
            data += " "+typeTags;

            for(int i=1; i<typeTags.length(); i++)
            {
                if(typeTags.charAt(i) == 'f') data += " "+String.valueOf(reader.readFloat());
                if(typeTags.charAt(i) == 's') data += " "+reader.readString();
                if(typeTags.charAt(i) == 'i') data += " "+String.valueOf(reader.readInt());
                if(typeTags.charAt(i) == 'h') data += " "+String.valueOf(reader.readLong());
                if(typeTags.charAt(i) == 'd') data += " "+String.valueOf(reader.readDouble());
            }
        }
        return data;
    }

    private byte[] stripExcess(byte[] source)
    {
	byte[] buffer = source;

	// Checks four-byte-aligned offsets from 4 for eight zero bytes in a row and cuts the array
	// there. A later match overwrites an earlier one, so the cut falls at the last such offset.
	// The loop bound keeps i+7 inside the array.
	for(int i=4; i<source.length-8; i+=4)
	{
	    if(source[i] == 0 && source[i+1] == 0 && source[i+2] == 0 && source[i+3] == 0 && source[i+4] == 0 && source[i+5] == 0 && source[i+6] == 0 && source[i+7] == 0)
	    {
                buffer = new byte[i];
		for(int q=0; q<buffer.length; q++)buffer[q] = source[q];
	    }
	}
	return buffer;
    }

    public String toString()
    {
	return dataStrings[0];
    }
}
