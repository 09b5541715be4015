package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.StreamMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

public class AQjmsStreamMessage
    extends AQjmsMessage
    implements StreamMessage 
{
  /**
   * The message body stored as the bytes[] array form
   */
  private byte[] m_bytesData = new byte[0];

  /**
   * Input stream over the byte array field currently being read
   */
  private ByteArrayInputStream m_byteArrayFieldStream;

  /**
   * The pushback field
   */
  private Object m_pushbackObject = null;

  /**
   * Flag that indicates whether a pushback field exists.
   */
  private boolean m_pushbackFlag = false;

  /**
   * Input object stream which is used to read from the bytes[] array
   */ 
  private ObjectInputStream m_inObjectStream;

  /**
   * A stream body holds only the JMS value types and byte arrays; any other class is refused.
   */
  private static final ObjectInputFilter BODY_FILTER = ObjectInputFilter.Config.createFilter(
    "java.lang.String;java.lang.Number;java.lang.Boolean;java.lang.Byte;java.lang.Short;"
    + "java.lang.Character;java.lang.Integer;java.lang.Long;java.lang.Float;java.lang.Double;!*");


  /**
   * Output stream which stores all the intermediate values
   * when they are written.
   */
  private ByteArrayOutputStream m_outByteArrayStream;

  /**
   * Output object stream to write to the above byte array output
   * stream.
   */
  private ObjectOutputStream m_outObjectStream;

  
  /**
   * Flag that indicates whether the message has been written to
   * or not. 
   */
  private boolean m_dirty = false;

  /**
   * Construct a fresh stream message without a session.
   */
  AQjmsStreamMessage() throws JMSException
  {
    super(true);
    try
    { 
      m_outByteArrayStream  = new ByteArrayOutputStream();
      m_outObjectStream     = new ObjectOutputStream(m_outByteArrayStream);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe); 
    }
    m_dirty               = true; 
  
    // initalize the access mode to write
    access_mode           = 1;
  }
  
  /**
   * Construct a stream message using a session instance.
   * This is used for constructing a fresh stream message.
   * @param session Session instance.
   */
  AQjmsStreamMessage(AQjmsSession session) throws JMSException
  {
    super(session, true);
    m_bytesData           = new byte[0];
    m_byteArrayFieldStream        = null;
    m_pushbackObject   = null;
    m_pushbackFlag        = false;

    m_inObjectStream      = null;
    try
    { 
      m_outByteArrayStream  = new ByteArrayOutputStream();
      m_outObjectStream     = new ObjectOutputStream(m_outByteArrayStream);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe); 
    }
    m_dirty               = true; 
  
    // initalize the access mode to write
    access_mode           = 1;
  }

  /**
   * Construct a message using another message.
   * No error tests are made.
   * @param foreign_message message to be copied.
   */
  AQjmsStreamMessage(AQjmsMessage foreign_message) throws JMSException
  {
    super(foreign_message);
    m_bytesData             = new byte [0];
    m_byteArrayFieldStream          = null;
    m_pushbackObject     = null;
    m_pushbackFlag          = false;

    m_inObjectStream        = null;
    try
    { 
      m_outByteArrayStream  = new ByteArrayOutputStream();
      m_outObjectStream     = new ObjectOutputStream(m_outByteArrayStream);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty                 = true;
  }

  /**
   * Construct a stream message using oracle specific 
   * data structure.
   * @param session Session instance.
   * @param streamContainer Oracle specific data structure for
   *                     stream message. 
   */             
  AQjmsStreamMessage(
    AQjmsSession session, 
    AQjmsStreamMessage_C streamContainer) throws JMSException
  {
    super(session, true);
    try
    { 
      header_ext = streamContainer.getHeader();
      readStreamMessageContainer(streamContainer);
      m_inObjectStream = 
        new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      m_inObjectStream.setObjectInputFilter(BODY_FILTER);
    }
    catch (SQLException sqle)
    {
      throw new AQjmsException(sqle);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_outByteArrayStream    = null;
    m_outObjectStream       = null; 
    m_dirty                 = false;

    access_mode             = 0;
  }

  /**
   * Construct a stream message using oracle specific a
   * data structure containing the bytes to be received.
   * @param session Session instance.
   * @param bytesContainer Oracle specific data structure for
   *                     bytes message. 
   */
  AQjmsStreamMessage(AQjmsSession session, 
                    AQjmsGenMessage_C bytesContainer) throws JMSException
  {
    super(session, true);
    try
    { 
      header_ext = bytesContainer.getHeader();
      readGenMessageContainer(bytesContainer);
      m_inObjectStream = 
        new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      m_inObjectStream.setObjectInputFilter(BODY_FILTER);
    }
    catch (SQLException sqle)
    {
      throw new AQjmsException(sqle);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_outByteArrayStream    = null;
    m_outObjectStream       = null; 
    m_dirty                 = false;

    access_mode             = 0;
  }

  /**
   * Construct a stream message in read mode using bytes data
   * and a session instance.
   * @param bytesData      Bytes contained in the message.
   * @param session        Session instance.
   */
  AQjmsStreamMessage(AQjmsSession session, byte[] bytesData)
    throws JMSException 
  {
    super(session, true);
    if (bytesData != null)
      this.m_bytesData = bytesData;
    try
    { 
      m_inObjectStream = 
        new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      m_inObjectStream.setObjectInputFilter(BODY_FILTER);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_outByteArrayStream    = null;
    m_outObjectStream       = null; 
    m_dirty                 = false;

    access_mode             = 0;
  }
 
  /**
   * Construct an empty stream message in read mode.
   * The bytes data argument is not used.
   * @param bytesData      Unused.
   * @param session        Session instance.
   */
  AQjmsStreamMessage(AQjmsSession session, byte[] bytesData, boolean natural)
    throws JMSException 
  {
    super(session, true);
    access_mode = 0;
  }
  
  /**
   * Get the bytes data as a byte[] array. The byte 
   * array m_bytesData can become stale when the message is in
   * write mode. So if the message is in write mode we first update
   * the bytes from m_outByteArrayStream and then return.
   * @return m_bytesData updated data sequence.
   */
  byte[] getBytesData()
  {
    updateBytesDataFromStream();
    return m_bytesData;
  }

  /**
   * Read a boolean from the stream message.
   * @return boolean .
   */
  public boolean readBoolean() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readBoolean");

    Object tmp = readObject();
    boolean value = false;

    if  ((tmp instanceof Byte) ||
        (tmp instanceof Short) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Boolean)
    {
      value = ((Boolean)tmp).booleanValue();
    }
    // the rules state that
    // "If the value is a String, it is converted using Boolean.valueOf(String)"
    else if ((tmp == null) || (tmp instanceof String))
    {
      value = Boolean.valueOf((String)tmp).booleanValue();
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value; 
  }   

  /**
   * Read a byte from the stream message
   * @return byte Byte read
   */
  public byte readByte() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readByte");
    
    Object tmp = readObject();
    byte value = (byte)0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Short) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Byte)
    {
      value = ((Byte)tmp).byteValue();
    }
    // a String value is converted using Byte.parseByte(String)
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Byte.parseByte((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, 
        "invalid type");
    }
    return value;
  }  

  /**
   * Read a short from the stream message
   * @return short Short read
   */
  public short readShort() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readShort");
    
    Object tmp = readObject();
    short value = (short)0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Short)
    {
      value = ((Short)tmp).shortValue();
    }
    else if (tmp instanceof Byte)
    { 
      value = (short)((Byte)tmp).byteValue();
    }
    // Read the string and cast if possible to a short
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Short.parseShort((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value;
  }  

  /**
   * Read a char from the stream message
   * @return char    Character read
   */
  public char readChar() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readChar");
   
    Object tmp = readObject();
    char value = (char)0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Byte) ||
        (tmp instanceof Short) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof String) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp == null)
    {
      pushback(tmp);
      throw new NullPointerException("reading a null value as a char");
    }
    else if (tmp instanceof Character)
    {
      value = ((Character)tmp).charValue();
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value;
  }  

  /**
   * Read a int from the stream message
   * @return int     Integer read
   */
  public int readInt() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readInt");

    Object tmp = readObject();
    int value = 0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Character) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Byte)
    {
      value = ((Byte)tmp).intValue();
    }
    else if (tmp instanceof Short)
    {
      value = ((Short)tmp).intValue();
    }
    else if (tmp instanceof Integer)
    {
      value = ((Integer)tmp).intValue();
    }
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Integer.parseInt((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else 
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value;
  }  

  /**
   * Read a long from the stream message
   * @return long    Long read
   */
  public long readLong() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readLong");

    Object tmp = readObject();
    long value = 0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Character) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Byte)
    {
      value = ((Byte)tmp).longValue();
    }
    else if (tmp instanceof Short)
    {
      value = ((Short)tmp).longValue();
    }
    else if (tmp instanceof Integer)
    {
      value = ((Integer)tmp).longValue();
    }
    else if (tmp instanceof Long)
    {
      value = ((Long)tmp).longValue();
    }
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Long.parseLong((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
      161, "invalid type");
    }
    return value;
  }  

  /**
   * Read a float from the stream message
   * @return float   Float read
   */
  public float readFloat() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readFloat");

    Object tmp = readObject();
    float value = (float)0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Byte) ||
        (tmp instanceof Short) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Double) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Float)
    {
      value = ((Float)tmp).floatValue();
    }
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Float.parseFloat((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, 
        "invalid type");
    }
    return value;
  }  

  /**
   * Read a double from the stream message
   * @return double  Double read
   */
  public double readDouble() throws JMSException 
  {
    if(isLargeBody())
      invalidReadWithStreaming("readDouble");

    Object tmp = readObject();
    double value = (double)0;

    if  ((tmp instanceof Boolean) ||
        (tmp instanceof Byte) ||
        (tmp instanceof Short) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof byte[])) 
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else if (tmp instanceof Float)
    {
      value = (double)((Float)tmp).floatValue();
    }
    else if (tmp instanceof Double)
    {
      value = ((Double)tmp).doubleValue();
    }
    else if ((tmp == null) || (tmp instanceof String))
    {
      try
      {
        value = Double.parseDouble((String)tmp);
      }
      catch (RuntimeException e)
      {
        pushback(tmp); throw e;
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value;
  }  

  /**
   * Read a string from the stream message
   * @return String  String read
   */
  public String readString() throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readString");
    Object tmp = readObject();
    String value      = null;
   
    // primitive wrapper values are converted with toString()
    if (tmp == null)
    {
      return (String) tmp;
    }
    else if  ((tmp instanceof Boolean) ||
        (tmp instanceof Byte) ||
        (tmp instanceof Short) ||
        (tmp instanceof Character) ||
        (tmp instanceof Integer) ||
        (tmp instanceof Long) ||
        (tmp instanceof Float) ||
        (tmp instanceof Double)) 
    {
      value = tmp.toString();
    }
    else if (tmp instanceof String)
    {
      value = (String)tmp; // nothing to convert
    }
    else if (tmp instanceof byte[])
    {
      pushback(tmp);
      AQjmsError.throwMsgFormatEx(161, null);
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, "invalid type");
    }
    return value;
  }  

  public int readBytes(byte[] buff) throws JMSException
  {
    if(isLargeBody())
      invalidReadWithStreaming("readBytes");

    if (m_byteArrayFieldStream == null)
    {
      Object tmp = readObject();

      // a null field reads as -1
      if (tmp == null)
      {
        return -1;
      }
      else if ((tmp instanceof Boolean) ||
               (tmp instanceof Byte) ||
               (tmp instanceof Short) ||
               (tmp instanceof Character) ||
               (tmp instanceof Integer) ||
               (tmp instanceof Long) ||
               (tmp instanceof Float) ||
               (tmp instanceof Double) ||
               (tmp instanceof String))
      {
        pushback(tmp);
        AQjmsError.throwMsgFormatEx(161, null);
      }
      else if (!(tmp instanceof byte[]))
      {
        AQjmsError.throwMsgFormatEx(
          161, "invalid type");
      }

      // create the array byte input stream
      m_byteArrayFieldStream = new ByteArrayInputStream((byte[])tmp);
    }
    
    if (buff == null)
      return -1;

    int bytes_read = 0;

    try{
      bytes_read = m_byteArrayFieldStream.read(buff);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    if (bytes_read == -1)
      clearByteArrayFieldStream();

    return bytes_read;
  }

  /** 
   * Read an object from the stream
   *
   * @exception MessageEOFException
   *            <CODE>ObjectStream</CODE> is empty
   * @exception MessageNotReadableException
   *            Message is in write-only mode
   * @exception MessageFormatException
   *            The next series of bytes is not an
   *            instance of a valid object
   */ 
  @Override
  public Object readObject() throws JMSException 
  {
    Object value;

    if (isBodyWriteOnly() == true)
      AQjmsError.throwMsgNotReadableEx(162);

    // Reading fields is not possible on a streamed large body,
    // the application has to reset() and read again.
    if(isLargeBody())
      invalidReadWithStreaming("readObject");
    
    if (isReadingByteArrayField())
      AQjmsError.throwMsgFormatEx(
                      161, null);

    if (m_pushbackFlag)
    {
      value             = m_pushbackObject;
      m_pushbackFlag = false;
      m_pushbackObject = null;
      return value;
    }
    try
    {
      return m_inObjectStream.readObject();
    }
    catch (EOFException eofE)
    {
      AQjmsError.throwEOFileEx(160, eofE.getMessage());
    }
    catch (ClassNotFoundException cnfe)
    { 
      AQjmsError.throwEx(109, cnfe);
      
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    return null;
  }

  /**
   * Write a boolean to the stream message
   * @param value Value to be written
   */
  public void writeBoolean(boolean value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Boolean obj = new Boolean(value);
      m_outObjectStream.writeObject(obj); 
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }

  /**
   * Write a byte to the stream message
   * @param value Value to be written
   */
  public void writeByte(byte value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Byte obj = new Byte(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a short to the stream message
   * @param value Value to be written
   */
  public void writeShort(short value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Short obj = new Short(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a char to the stream message
   * @param value Value to be written
   */
  public void writeChar(char value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Character obj = new Character(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  
  /**
   * Write a int to the stream message
   * @param value Value to be written
   */
  public void writeInt(int value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Integer obj = new Integer(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a long to the stream message
   * @param value Value to be written
   */
  public void writeLong(long value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Long obj = new Long(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a float to the stream message
   * @param value Value to be written
   */
  public void writeFloat(float value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Float obj = new Float(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a double to the stream message
   * @param value Value to be written
   */
  public void writeDouble(double value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      Double obj = new Double(value);
      m_outObjectStream.writeObject(obj);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write a String to the stream message
   * @param value Value to be written
   */
  public void writeString(String value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);


    try
    {
      m_outObjectStream.writeObject(value);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true;
  }  

  /**
   * Write an array of bytes to the stream message
   * @param value Value to be written
   */
  public void writeBytes(byte[] value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    try
    {
      m_outObjectStream.writeObject(value);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true; 
  }  

  public void writeBytes(byte[] value, int offset, int length)
                        throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    byte[] local = new byte[length];
    System.arraycopy(value, offset, local, 0, length);
    try
    {
      m_outObjectStream.writeObject(local);
    }
    catch (IOException  ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    m_dirty = true; 
  }

  /**
   * Write an object to the stream message
   * @param value Value to be written
   */
  @Override
  public void writeObject(Object value) throws JMSException
  {
    if (isBodyReadOnly() == true)
      AQjmsError.throwMsgNotWriteableEx(163);

    if (value == null ||
       ((value instanceof Boolean) ||
        (value instanceof Byte)    ||
        (value instanceof Short)   ||
        (value instanceof Character) ||
        (value instanceof Integer) ||
        (value instanceof Long)    ||
        (value instanceof Float)   ||
        (value instanceof Double)  ||
        (value instanceof String)  ||
        (value instanceof byte[])) == true)
    {
      try
      {
        m_outObjectStream.writeObject(value);
      }
      catch (IOException  ioe)
      {
        AQjmsError.throwEx(157, ioe);
      }
    }
    else
    {
      AQjmsError.throwMsgFormatEx(
        161, 
        null);
    }
    m_dirty = true;
  }           

  @Override
  public void setInputStream(InputStream stream) throws JMSException
  {
    super.setInputStream(stream);
  }

  public OutputStream getBody(OutputStream stream) throws JMSException
  {
    return getBody(stream, 0, 0L);
  }

  public OutputStream getBody(OutputStream stream, int size)
  	throws JMSException
  {
    return getBody(stream, size, 0L);
  }

  public OutputStream getBody(OutputStream stream, long chunkSize)
    throws JMSException
  {
    return getBody(stream, 0, chunkSize);
  }

  @Override
  public OutputStream getBody(OutputStream stream, int size, long chunkSize)
    throws JMSException
  {
    return super.getBody(stream, size, chunkSize);
   }
    
  @Override
  public void clearBody() throws JMSException
  {
    /* dirty is used only in the case of modifying the body */
    if(access_mode == 0)
    {
      m_inObjectStream = null;

      // Clear the stored pushback field objects/flag
      m_pushbackFlag = false;
      m_pushbackObject = null;

      // Clear the byte input stream reference
      clearByteArrayFieldStream();
    }

    // Now the state is same as writing a new message
    // The bytes data is emptied and a new objectoutputStream
    // is opened.
    m_bytesData           = new byte[0];
    m_dirty               = false;
    
    m_outByteArrayStream  = new ByteArrayOutputStream();
    try {
      m_outObjectStream     = new ObjectOutputStream(m_outByteArrayStream);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }

    setAccessMode(1);
  }


  /**
   * puts the Message body in read-only mode and reposition the stream
   * to the begining.
   *
   * @exception JMSException I/O error while reopening the stream.
   */
  @Override
  public void reset() throws JMSException 
  {
    // If writeMode commit to the bytes data
    if (access_mode == 1)
    {
      updateBytesDataFromStream();
      m_outByteArrayStream   = null;
      m_outObjectStream      = null;
      m_dirty                = false;
    }
    else
    {
      // Clear the stored pushback field objects/flag
      m_pushbackFlag = false;
      m_pushbackObject = null;

      // Clear the byte array input stream
      clearByteArrayFieldStream();
    }
    // Now reopen the ObjectInputStream from the existing byte data
    // or from the new updated byte data.
    try
    {
      m_inObjectStream        = 
        new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      m_inObjectStream.setObjectInputFilter(BODY_FILTER);
    }
    catch (IOException ioe)
    {
      AQjmsError.throwEx(157, ioe);
    }
    setAccessMode(0);
  }
  
  //AQjms Internal methods, not part of JMS Spec

  /**
   * Used to update the internal bytes[] array from the output byte
   * stream. If the message is in write mode the byte[] array needs to 
   * be updated whenever the message is getting either reset into
   * read mode or when producing it out to the other methods.
   */ 
  private void updateBytesDataFromStream()
  {
    if(m_dirty)
    {
      m_bytesData = m_outByteArrayStream.toByteArray();
      m_dirty = false;
    }
  }
 
  /**
   * Push back an object to the input stream.
   * Used to store values if a JMSException is thrown in 
   * reading an object.
   */
  private void pushback(Object obj)
  {
    m_pushbackObject   = obj;
    m_pushbackFlag     = true;
  }

  /* Close the byte array input stream for reading the byte array
   * field data. The byte array input stream only exists while
   * readBytes() is reading a field that has not returned -1 yet.
   */
  private void clearByteArrayFieldStream()
  {
    if (m_byteArrayFieldStream != null)
    {
      try { m_byteArrayFieldStream.close(); } catch(Throwable t) { }
      m_byteArrayFieldStream = null;
    }
  }

  /*
   * Is the client currently reading a byte-array field
   */
  private boolean isReadingByteArrayField()
  {
    return ( m_byteArrayFieldStream != null );
  }


  /**
   * A raw version of getBytesData() just returns the byte[] data
   * stored.
   */
  @Override
  byte[] getBytesCont()
  throws JMSException
  {
    updateBytesDataFromStream();
    return m_bytesData; 
  }

  @Override
  void writeLob (AQjmsSession session, String user, byte[] key, boolean deliveryModePersistent)
  throws JMSException
  {
    AQjmsOracleDebug.trace(4, 
                           "AQjmsStreamMessage.writeLob", 
                           "entry");
    if(m_writeLobLater)
    {
      AQjmsUtil.writeBlob(m_bytesData, session, user, key, deliveryModePersistent);
    }
    AQjmsOracleDebug.trace(4, 
                           "AQjmsStreamMessage.writeLob",
                           "exit");    
  }

  @Override
  OracleData getMessageCont(AQjmsSession session, boolean isPayloadLob, boolean sendingSecondMessage)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4,
                           "AQjmsStreamMessage.getMessageCont",
                           "entry");

    updateBytesDataFromStream();

    AQjmsStreamMessage_C x = new AQjmsStreamMessage_C();
    boolean[] isLobLater = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(x,
				  2,
				  header_ext,
				  m_bytesData,
				  session,
				  isPayloadLob,
				  isLobLater,
				  sendingSecondMessage);
    setWriteLobLater(isLobLater[0]);
    AQjmsOracleDebug.trace(4,
                           "AQjmsStreamMessage.getMessageCont",
                           "exit");
    return x;
  }
  
  @Override
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession session, boolean isPayloadLob, boolean sendingSecondMessage)
  throws JMSException
  {
    AQjmsOracleDebug.trace(4, 
                           "AQjmsStreamMessage.getGenMessageCont",
                           "entry");

    updateBytesDataFromStream();

    AQjmsGenMessage_C x = new AQjmsGenMessage_C();
    boolean[] isLobLater = new boolean[1];
    m_tempLob = AQjmsUtil.populateBytesContainer(x,
            				  2,
            				  header_ext,
            				  m_bytesData,
            				  session,
            				  isPayloadLob,
            				  isLobLater,
    				  sendingSecondMessage);
    setWriteLobLater(isLobLater[0]);

    AQjmsOracleDebug.trace(4, "AQjmsStreamMessage.getGenMessageCont",
                           "exit");
    return x; 
  }
  


  /** 
   * Read the contents of a stream message object
   * into this object. Called when receiving a stream
   * message.
   */
  private void readStreamMessageContainer(AQjmsStreamMessage_C strmcont)
    throws JMSException
  {
    try
    {
      m_bytesData = AQjmsUtil.getBytesData(
        strmcont.getBytesLen(), strmcont.getBytesLob(), strmcont.getBytesRaw());
    }
    catch (SQLException sqle)
    {
      throw new AQjmsException(sqle);
    }
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  /** 
   * Read the contents of a message object
   * into this object. Called when receiving a stream
   * message that was sent as <code>AQjmsGenMessage_C</code>.
   */
  private void readGenMessageContainer(AQjmsGenMessage_C strmcont)
    throws JMSException
  {
    try
    {
      // Get the byte data from the length, lob and raw fields
      m_bytesData = AQjmsUtil.getBytesData(
        strmcont.getBytesLen(), strmcont.getBytesLob(), strmcont.getBytesRaw());
    }
    catch (SQLException sqle)
    {
      throw new AQjmsException(sqle);
    }
    if (m_bytesData == null)
      m_bytesData = new byte[0];
  }

  
}
