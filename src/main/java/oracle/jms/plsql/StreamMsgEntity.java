package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * A stream message body for the PL/SQL handlers, in the format of oracle.jms.AQjmsStreamMessage:
 * the values written one by one with an ObjectOutputStream and read back with an
 * ObjectInputStream. The mode follows that class's access mode: 0 read-only, 1 write-only. A null
 * or empty body starts write-only, any other body read-only; reset() switches to reading from the
 * start. Reading past the end throws EOFException.
 */
class StreamMsgEntity
{
  private byte[] m_bytesData;
  private ObjectInputStream m_inObjectStream;

  // A stream body holds only the JMS value types and byte arrays; any other class is refused.
  private static final ObjectInputFilter BODY_FILTER = ObjectInputFilter.Config.createFilter(
    "java.lang.String;java.lang.Number;java.lang.Boolean;java.lang.Byte;java.lang.Short;"
    + "java.lang.Character;java.lang.Integer;java.lang.Long;java.lang.Float;java.lang.Double;!*");

  private ByteArrayOutputStream m_outByteArrayStream;
  private ObjectOutputStream m_outObjectStream;
  private int m_mode;

  // A value that failed a typed read is kept for the next read, as in AQjmsStreamMessage.
  private boolean m_pushbackFlag = false;
  private Object m_pushbackObject = null;

  StreamMsgEntity(byte[] body) throws IOException
  {
    if (body == null || body.length == 0)
    {
      m_bytesData = new byte[0];
      m_outByteArrayStream = new ByteArrayOutputStream();
      m_outObjectStream = new ObjectOutputStream(m_outByteArrayStream);
      m_mode = 1;
    }
    else
    {
      m_bytesData = body;
      m_inObjectStream = new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
      m_inObjectStream.setObjectInputFilter(BODY_FILTER);
      m_mode = 0;
    }
  }

  int getMode()
  {
    return m_mode;
  }

  /**
   * Ends writing, if it was going on, and rewinds to the first value in read-only mode.
   */
  void reset() throws IOException
  {
    if (m_mode == 1)
    {
      m_outObjectStream.flush();
      m_bytesData = m_outByteArrayStream.toByteArray();
      m_outByteArrayStream = null;
      m_outObjectStream = null;
    }
    m_pushbackFlag = false;
    m_pushbackObject = null;
    m_inObjectStream = new ObjectInputStream(new ByteArrayInputStream(m_bytesData));
    m_inObjectStream.setObjectInputFilter(BODY_FILTER);
    m_mode = 0;
  }

  /**
   * The body as written so far, or the body being read; the mode does not change.
   */
  byte[] flush() throws IOException
  {
    if (m_mode == 1)
    {
      m_outObjectStream.flush();
      return m_outByteArrayStream.toByteArray();
    }
    return m_bytesData;
  }

  /**
   * The next value as it was written.
   */
  Object readObject() throws IOException, ClassNotFoundException, JmsPlsException
  {
    if (m_mode != 0)
      throw new JmsPlsException(JmsPlsException.NOT_READABLE, "Message not readable");

    if (m_pushbackFlag)
    {
      Object value = m_pushbackObject;
      m_pushbackFlag = false;
      m_pushbackObject = null;
      return value;
    }
    return m_inObjectStream.readObject();
  }

  /**
   * The next value converted to the JMS type code (TypeConversion.jmsConvert); null for a null
   * value. A value that cannot be converted stays in place for the next read.
   */
  Object readObject(int type) throws IOException, ClassNotFoundException, JmsPlsException
  {
    Object obj = readObject();
    if (obj == null)
      return null;
    try
    {
      return TypeConversion.jmsConvert(obj, type);
    }
    catch (TypeConversionException ex)
    {
      m_pushbackFlag = true;
      m_pushbackObject = obj;
      throw ex;
    }
  }

  void writeObject(Object value) throws IOException, JmsPlsException
  {
    if (m_mode != 1)
      throw new JmsPlsException(JmsPlsException.NOT_WRITEABLE, "Message not writeable");
    m_outObjectStream.writeObject(value);
  }
}
