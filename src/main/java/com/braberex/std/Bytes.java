/*
 * Holder for a byte array whose string conversions use ISO-8859-1, one byte per char 0-255; ofData
 * wraps and getData returns the held array itself, so writes through it change this object.
 */
package com.braberex.std;

public class Bytes
{
    byte[] bytes;
    
    private Bytes(byte[] bytes) {
        this.bytes = bytes;
    }
    
    public static Bytes ofString(String s) 
    {
        try
        {
            return new Bytes(s.getBytes("ISO-8859-1"));
        }
        catch (Exception e)
        {
            throw new Error(e);
        }
    }
	
	public static Bytes ofData(byte[] data) {
		return new Bytes(data);
	}
    
    public static Bytes alloc(int length) {
        return new Bytes(new byte[length]);
    }
    
    public int length() {
        return this.bytes.length;
    }
	
	public int get(int index) {
		// Returns the signed byte, so stored values 0x80-0xFF read back negative: 0xFF gives -1.
		return bytes[index];
	}
	
	public byte[] getData() {
		return bytes;
	}
    
    public String toString() {
        try {
            return new String(bytes, "ISO-8859-1");
        }
        catch (Exception e) 
        {
            throw new Error(e);
        }
    }

    public Bytes sub(int pos, int len)
    {
        // The result gets its own array, so later changes to either side don't affect the other.
        byte[] dest = new byte[len];
        
        System.arraycopy(bytes, pos, dest, 0, len);
        
        return Bytes.ofData(dest);
    }
}
