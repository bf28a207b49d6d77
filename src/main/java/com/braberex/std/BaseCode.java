/*
 * Converts bytes to and from text in a 64-character alphabet given at construction, three bytes
 * per four characters, with "=" padding. Encoding indexes the alphabet with 6-bit values; decoding
 * looks up each character's position in it.
 */
package com.braberex.std;

public class BaseCode
{
    private Bytes base;
    private int nbits;
    private int[] tbl;
    private String charSet;

    public BaseCode(Bytes base)
        {
        this.base = base;
        this.charSet = base.toString();
        int n = base.length();
        nbits = 0;

        // number of bits encoded by each character of the base
        for (; n > 1; n /= 2)
            nbits++;
        }

    public Bytes decodeBytes(Bytes input) {
    	String text = input.toString();
    	
    	int end = 0;
        // Each trailing "=" removes one byte from the output length; "==" matches both checks and
        // removes two.
        if (text.endsWith("="))
        {
            end++;
        }
        if (text.endsWith("=="))
        {
            end++;
        }
        
        // Assumes groups of four characters: 8 characters ending in "==" give ((8+3)/4)*3 - 2 = 4
        // bytes.
        int len = ((text.length() + 3) / 4) * 3 - end;
        byte[] result = new byte[len];
        int dst = 0;

        // Convert every 4 characters into 3 bytes.
        try
        {
            for (int src = 0; src < text.length(); src++)
            {
                int code = charSet.indexOf(text.charAt(src));
                // Decoding stops at the first character outside the alphabet, such as "=" padding,
                // leaving later bytes zero.
                if (code == -1) break;
                // src%4 decides where a 6-bit code lands: case 0 fills a byte's top 6 bits, case 1
                // ends it with 2 bits and starts the next with 4, case 2 ends with 4 and starts
                // with 2, case 3 ends with the last 6.
                switch (src % 4)
                {
                    case 0:
                        result[dst] = (byte)((code << 2) & 0xfc);
                        break;
                    case 1:
                        result[dst++] |= (byte)((code >> 4) & 0x3);
                        result[dst] = (byte)((code << 4) & 0xf0);
                        break;
                    case 2:
                        result[dst++] |= (byte)((code >> 2) & 0xf);
                        result[dst] = (byte)((code << 6) & 0xc0);
                        break;
                    case 3:
                        result[dst++] |= (byte)(code & 0x3f);
                        break;
                }
            }
        }
        catch (Exception e)
        {
            e.getMessage();
        }

        return Bytes.ofData(result);
    }
    
    public Bytes encodeBytes(Bytes input) {
    	StringBuf sb = new StringBuf();
        byte[] bytes = input.getData();
        for (int i = 0; i < bytes.length; i += 3)
        {
            // Packs up to three bytes into 24 bits, masking each to undo Java's sign extension and
            // treating missing bytes as zero; one byte 0x4D gives n = 0x4D0000, two characters and
            // then "==".
            int n = ((bytes[i] << 16) & 0xff0000) |
                    ((i + 1 < bytes.length)? (bytes[i + 1] << 8) & 0xff00: 0) |
                    ((i + 2 < bytes.length)? bytes[i + 2] & 0xff: 0);
            sb.add(charSet.charAt((n >> 18) & 0x3f));
            sb.add(charSet.charAt((n >> 12) & 0x3f));
            sb.add((i + 1 < bytes.length)? charSet.charAt((n >> 6) & 0x3f): '=');
            sb.add((i + 2 < bytes.length)? charSet.charAt(n & 0x3f): '=');
        }
        return Bytes.ofString(sb.toString());
    }

    private void initTable()
        {
        // Reverse lookup from byte value to alphabet position, -1 for bytes not in the alphabet.
        tbl = new int[256];
        int i;
        for (i = 0; i < tbl.length; i++)
            tbl[i] = -1;
        for (i = 0; i < base.length(); i++)
            tbl[base.get(i)] = i;
        }
    //main. testing method
    public static void main(String[] argv)
    {
        // Uses the standard Base64 alphabet and prints a sample decoded and then re-encoded.
        BaseCode b = new BaseCode(Bytes.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
        String res = b.decodeBytes(Bytes.ofString("MTIzNDU2Nzg5MDEyMzQ1")).toString();
        System.out.println(res);
        System.out.println(b.encodeBytes(Bytes.ofString(res)).toString());
    }
}
