/*
 * Checks OSCPacket in both directions: text is encoded to OSC bytes, and those bytes decode back
 * to the same text, both for one message and for a bundle.
 */
package javaapplication4;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;

public class OSCPacketTest
{
    @Test
    public void messageIsLaidOutAsOscAndReadBackToTheSameText() throws Exception
    {
        String text = "/foo ,ifshd 43 4.3 bar 123456789012 2.5";
        OSCPacket packet = new OSCPacket(text);

        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(expected);
        // Each string gets 1 to 4 zero bytes to reach a multiple of 4, so /foo takes 8 bytes,
        // ,ifshd takes 8 and bar takes 4; h and d are an 8-byte long and double.
        out.writeBytes("/foo\0\0\0\0,ifshd\0\0");
        out.writeInt(43);
        out.writeFloat(4.3f);
        out.writeBytes("bar\0");
        out.writeLong(123456789012L);
        out.writeDouble(2.5);

        assertArrayEquals(expected.toByteArray(), packet.toByteArray());
        assertEquals(text, new OSCPacket(packet.toByteArray()).toString());
    }

    @Test
    public void bundleHoldsEachMessageBehindItsLengthAndReadsBackToTheSameMessages() throws Exception
    {
        String[] messages = {"/foo ,ifs 43 4.3 bar", "/bar ,i 7", "/a/b ,sh abcd -5", "/long ,s " + "x".repeat(600)};
        byte[] bytes = new OSCPacket(messages).toByteArray();

        ByteBuffer head = ByteBuffer.wrap(bytes);
        assertEquals("#bundle\0", new String(bytes, 0, 8, "US-ASCII"));
        assertEquals(0, head.getLong(8));
        // The first length follows the 8-byte header and the zero 8-byte time tag: /foo 8 + ,ifs 8
        // + int 4 + float 4 + bar 4 = 28.
        assertEquals(28, head.getInt(16));
        // The second length sits at 16 + 4 + 28 = 48 and is 16: /bar 8, ,i 4, int 4.
        assertEquals(16, head.getInt(48));

        assertArrayEquals(messages, new OSCPacket(bytes).toStringArray());
    }
}
