package oracle.jms.plsql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A bytes message body for the PL/SQL handlers, in the format of oracle.jms.AQjmsBytesMessage:
 * the values written with a DataOutputStream and read back with a DataInputStream. The mode
 * follows that class's access mode: 0 read-only, 1 write-only. A null or empty body starts
 * write-only, any other body read-only; reset() switches to reading from the start.
 */
class BytesMsgEntity
{
  private byte[] m_bytesData;
  private DataInputStream m_inDataStream;
  private ByteArrayOutputStream m_outByteArrayStream;
  private DataOutputStream m_outDataStream;
  private int m_mode;

  BytesMsgEntity(byte[] body)
  {
    if (body == null || body.length == 0)
    {
      // An empty array, never null, so flush and reset always have a body to return or read.
      m_bytesData = new byte[0];
      m_outByteArrayStream = new ByteArrayOutputStream();
      m_outDataStream = new DataOutputStream(m_outByteArrayStream);
      m_mode = 1;
    }
    else
    {
      m_bytesData = body;
      m_inDataStream = new DataInputStream(new ByteArrayInputStream(m_bytesData));
      m_mode = 0;
    }
  }

  int getMode()
  {
    return m_mode;
  }

  /**
   * Ends writing, if it was going on, and rewinds to the first byte in read-only mode.
   */
  void reset()
  {
    if (m_mode == 1)
    {
      // The written bytes become the body. The output streams are dropped, and mode 0 makes any
      // later write fail with NOT_WRITEABLE.
      m_bytesData = m_outByteArrayStream.toByteArray();
      m_outByteArrayStream = null;
      m_outDataStream = null;
    }
    // In read mode this rewinds: a fresh stream over the same bytes, starting at the first one.
    m_inDataStream = new DataInputStream(new ByteArrayInputStream(m_bytesData));
    m_mode = 0;
  }

  /**
   * The body as written so far, or the body being read; the mode does not change.
   */
  byte[] flush()
  {
    if (m_mode == 1)
      return m_outByteArrayStream.toByteArray();
    // The array itself, not a copy; changes to it change what is read.
    return m_bytesData;
  }

  // ---- reads: EOFException past the end

  boolean readBoolean() throws IOException, JmsPlsException
  {
    return input().readBoolean();
  }

  byte readByte() throws IOException, JmsPlsException
  {
    return input().readByte();
  }

  int readUnsignedByte() throws IOException, JmsPlsException
  {
    return input().readUnsignedByte();
  }

  short readShort() throws IOException, JmsPlsException
  {
    return input().readShort();
  }

  int readUnsignedShort() throws IOException, JmsPlsException
  {
    return input().readUnsignedShort();
  }

  char readChar() throws IOException, JmsPlsException
  {
    return input().readChar();
  }

  int readInt() throws IOException, JmsPlsException
  {
    return input().readInt();
  }

  long readLong() throws IOException, JmsPlsException
  {
    return input().readLong();
  }

  float readFloat() throws IOException, JmsPlsException
  {
    return input().readFloat();
  }

  double readDouble() throws IOException, JmsPlsException
  {
    return input().readDouble();
  }

  /**
   * Null past the end.
   */
  String readUTF() throws IOException, JmsPlsException
  {
    try
    {
      return input().readUTF();
    }
    catch (EOFException ex)
    {
      // Only end of data gives null; other IOExceptions, such as malformed UTF data, propagate. A
      // string cut off part way still uses up the bytes already read.
      return null;
    }
  }

  /**
   * Reads up to value.length bytes; returns the count, or -1 past the end.
   */
  int readBytes(byte[] value) throws IOException, JmsPlsException
  {
    // An empty array gives 0, not -1; -1 comes only at the end with value.length above 0.
    return input().read(value, 0, value.length);
  }

  // ---- writes

  void writeBoolean(boolean value) throws IOException, JmsPlsException
  {
    output().writeBoolean(value);
  }

  void writeByte(byte value) throws IOException, JmsPlsException
  {
    output().writeByte(value);
  }

  void writeShort(short value) throws IOException, JmsPlsException
  {
    output().writeShort(value);
  }

  void writeChar(char value) throws IOException, JmsPlsException
  {
    output().writeChar(value);
  }

  void writeInt(int value) throws IOException, JmsPlsException
  {
    output().writeInt(value);
  }

  void writeLong(long value) throws IOException, JmsPlsException
  {
    output().writeLong(value);
  }

  void writeFloat(float value) throws IOException, JmsPlsException
  {
    output().writeFloat(value);
  }

  void writeDouble(double value) throws IOException, JmsPlsException
  {
    output().writeDouble(value);
  }

  void writeUTF(String value) throws IOException, JmsPlsException
  {
    // A string whose modified UTF-8 form exceeds 65535 bytes throws UTFDataFormatException.
    output().writeUTF(value);
  }

  void writeBytes(byte[] value, int offset, int length) throws IOException, JmsPlsException
  {
    // An offset or length outside value throws IndexOutOfBoundsException.
    output().write(value, offset, length);
  }

  private DataInputStream input() throws JmsPlsException
  {
    // The mode is checked first, so a read while writing throws NOT_READABLE instead of using a
    // null stream.
    if (m_mode != 0)
      throw new JmsPlsException(JmsPlsException.NOT_READABLE, "Message not readable");
    return m_inDataStream;
  }

  private DataOutputStream output() throws JmsPlsException
  {
    if (m_mode != 1)
      throw new JmsPlsException(JmsPlsException.NOT_WRITEABLE, "Message not writeable");
    return m_outDataStream;
  }
}
