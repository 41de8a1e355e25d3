/*
 * Holds a reusable char array in which the public length field marks the used part. reuse() resets
 * that length but keeps the storage, so one instance can be refilled for each frame without
 * reallocating.
 */
package fr.cytevio.util.mgs.internal;

/** 
 * StringBuffer unsynchronized and with size gesture quick.
 */
public class StrBuffer
{
  /** Buffer length. */
  public int length;
  
  /** Buffer. */
  private char[] buffer;
  
  
  
  /**
   * Constructor
   */
  public StrBuffer()
  {
    this(80);
  }
  
  
  
  /**
   * Constructor
   */
  public StrBuffer(int len)
  {
    buffer = new char[len];
  }
  
  
  
  /**
   * Constructor
   */
  public StrBuffer(String str)
  {
    this( str.length() );
    append(str);
  }

  
  
  public void resetLength()
  {
    length = 0;
  }
  
  
  
  public StrBuffer reuse(String str)
  {
    resetLength();
    return append(str); 
  }
  
  
  
  private void moreStorage(int minStorage)
  {
    int newStorage;
    char[] newBuf;
   
    // Capacity grows to twice plus 5, or to the needed size if that is larger: an 80-char buffer
    // that needs 200 would get 165, so it gets 200.
    newStorage = (buffer.length * 2) + 5;
    if (newStorage < minStorage)
      newStorage = minStorage;
    newBuf = new char[newStorage];
    System.arraycopy(buffer, 0, newBuf, 0, length);
    buffer = newBuf;
  }
  
  
  
  public StrBuffer append(String str)
  {
    int oldlen = str.length();
    int newlen = length + oldlen;
        
    if (newlen > buffer.length)
      moreStorage(newlen);
    // Copies the string into the buffer right after the existing content.
    str.getChars(0, oldlen, buffer, length);  
    length = newlen;
    return this;
  }
  
  
  
  public StrBuffer append(char c)
  {
    int newlen = length + 1;
    if (newlen > buffer.length)
      moreStorage(newlen);
    // newlen-1 is the old length, the first free slot.
    buffer[newlen-1] = c;
    length = newlen;
    return this;
  }
  
  
  
  public String toString()
  {
    return new String(buffer, 0, length);
  }
  
}
