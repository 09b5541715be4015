/*
 * Implements a JMS bytes message body on top of the AQ message base class. Writes go through a
 * DataOutputStream into an in-memory buffer and set a dirty flag. The buffer is copied into
 * m_bytesData lazily, only when the bytes are needed: on reset, getBytesData, getBytesCont or when
 * building an outgoing container. Reads go through a DataInputStream over m_bytesData, which the
 * constructors taking bytes or a received container create and reset recreates; write-mode
 * construction leaves it null. Incoming bodies come from either of two database container types
 * via AQjmsUtil.getBytesData, and outgoing ones are packed by populateBytesContainer, which can
 * defer a LOB write until writeLob.
 */
package oracle.jms;

import jakarta.jms.BytesMessage;
import jakarta.jms.JMSException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import oracle.jdbc.OracleData;

public class AQjmsBytesMessage
  extends AQjmsMessage
  implements BytesMessage
{
  /**
   * Body bytes as last copied from the writer; never null in this class, since null inputs are
   * replaced with an empty array.
   */
  private byte[] m_bytesData = new byte[0];
  /**
   * Reader over m_bytesData; reads start at its current position, so reset is what rewinds it.
   */
  private DataInputStream m_inDataStream;
  private DataOutputStream m_outDataStream;
  /**
   * Backing buffer for m_outDataStream; null after reset until clearBody recreates it, and null
   * after the message-copy constructor.
   */
  private ByteArrayOutputStream m_outByteArrayStream;
  /**
   * True when the buffer holds writes not yet copied into m_bytesData.
   */
  private boolean m_dirty = false;
  
  /**
   * Starts in write mode: the output pair exists and access_mode is 1, but no reader exists yet.
   */
  public AQjmsBytesMessage()
  {
    super(true);
    this.m_outByteArrayStream = new ByteArrayOutputStream();
    this.m_outDataStream = new DataOutputStream(this.m_outByteArrayStream);
    this.access_mode = 1;
  }
  
  AQjmsBytesMessage(AQjmsSession session)
  {
    super(session, true);
    this.m_outByteArrayStream = new ByteArrayOutputStream();
    this.m_outDataStream = new DataOutputStream(this.m_outByteArrayStream);
    
    this.access_mode = 1;
  }
  
  /**
   * Builds neither stream here, and m_bytesData keeps its empty default; only what super(message)
   * copies carries over.
   */
  AQjmsBytesMessage(AQjmsMessage message)
  {
    super(message);
  }
  
  AQjmsBytesMessage(AQjmsSession session, AQjmsBytesMessage_C container)
    throws JMSException
  {
    super(session, true);
    
    // The catch covers getHeader; readBytesMessageContainer wraps its own SQLException.
    try
    {
      this.header_ext = container.getHeader();
      readBytesMessageContainer(container);
      this.m_inDataStream = new DataInputStream(new ByteArrayInputStream(this.m_bytesData));
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    // Read mode: the reader is positioned at the first received byte.
    this.access_mode = 0;
  }
  
  AQjmsBytesMessage(AQjmsSession session, AQjmsGenMessage_C container)
    throws JMSException
  {
    super(session, true);
    
    try
    {
      this.header_ext = container.getHeader();
      
      readGenMessageContainer(container);
      this.m_inDataStream = new DataInputStream(new ByteArrayInputStream(this.m_bytesData));
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    this.access_mode = 0;
  }
  
  AQjmsBytesMessage(AQjmsSession session, byte[] bytesData)
  {
    super(session, true);
    // A null argument keeps the empty default, so the reader below always wraps a real array.
    if (bytesData != null) {
      this.m_bytesData = bytesData;
    }
    this.m_inDataStream = new DataInputStream(new ByteArrayInputStream(this.m_bytesData));
    this.access_mode = 0;
  }
  
  /**
   * Flushes pending writes first so the result includes every write so far. It returns the
   * internal array itself, so changes to it change the body.
   */
  public byte[] getBytesData()
  {
    updateBytesDataFromStream();
    return this.m_bytesData;
  }
  
  public boolean readBoolean()
    throws JMSException
  {
    // Every read method follows this order: reject a write-only body, reject streamed large bodies
    // through invalidReadWithStreaming, then read from m_inDataStream. Running past the end maps
    // to error 160 and other IO failures to 157. The final return is what the method yields if an
    // error helper returns without throwing.
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readBoolean");
      }
      // One byte; any nonzero value reads as true.
      return this.m_inDataStream.readBoolean();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return false;
  }
  
  public byte readByte()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readByte");
      }
      return this.m_inDataStream.readByte();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0;
  }
  
  public int readUnsignedByte()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readUnsignedByte");
      }
      return this.m_inDataStream.readUnsignedByte();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0;
  }
  
  public short readShort()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readShort");
      }
      // Two bytes, big-endian; for example 0x01 0x02 gives 258.
      return this.m_inDataStream.readShort();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0;
  }
  
  public int readUnsignedShort()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readUnsignedShort");
      }
      // Same two bytes read as 0 to 65535; 0xFF 0xFF gives 65535 here but -1 from readShort.
      return this.m_inDataStream.readUnsignedShort();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0;
  }
  
  public char readChar()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readChar");
      }
      // Two bytes as one UTF-16 code unit, as written by writeChar.
      return this.m_inDataStream.readChar();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return '\000';
  }
  
  public int readInt()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readInt");
      }
      return this.m_inDataStream.readInt();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0;
  }
  
  public long readLong()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readLong");
      }
      // Eight bytes, big-endian.
      return this.m_inDataStream.readLong();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0L;
  }
  
  public float readFloat()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readFloat");
      }
      // Four bytes as an IEEE 754 float bit pattern, as written by writeFloat.
      return this.m_inDataStream.readFloat();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0.0F;
  }
  
  public double readDouble()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readDouble");
      }
      return this.m_inDataStream.readDouble();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return 0.0D;
  }
  
  public String readUTF()
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readUTF");
      }
      // Expects a two-byte length prefix followed by modified UTF-8, the layout writeUTF produces.
      return this.m_inDataStream.readUTF();
    }
    catch (EOFException eofe)
    {
      AQjmsError.throwEOFileEx(160, eofe.getMessage());
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return null;
  }
  
  public int readBytes(byte[] value)
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readBytes");
      }
      // No EOF catch is needed: read returns -1 at the end of the data instead of throwing, and
      // may return fewer bytes than value.length.
      return this.m_inDataStream.read(value, 0, value.length);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return -1;
  }
  
  public int readBytes(byte[] value, int length)
    throws JMSException
  {
    if (isBodyWriteOnly()) {
      AQjmsError.throwMsgNotReadableEx(162);
    }
    try
    {
      if (isLargeBody()) {
        invalidReadWithStreaming("readBytes");
      }
      // A length above value.length makes read throw IndexOutOfBoundsException, which is not
      // caught here.
      return this.m_inDataStream.read(value, 0, length);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    return -1;
  }
  
  public void writeBoolean(boolean value)
    throws JMSException
  {
    // Every write method rejects a read-only body, appends to m_outDataStream, maps IOException to
    // 157 and then sets m_dirty so the next flush copies the buffer.
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeBoolean(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeByte(byte value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeByte(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeShort(short value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeShort(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeChar(char value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeChar(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeInt(int value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      // Appends four big-endian bytes; 258 becomes 00 00 01 02.
      this.m_outDataStream.writeInt(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeLong(long value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeLong(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeFloat(float value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeFloat(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeDouble(double value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    try
    {
      this.m_outDataStream.writeDouble(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeUTF(String value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    if (value == null) {
      throw new NullPointerException("BytesMessage.writeUTF encounters null parameter");
    }
    try
    {
      // Writes a two-byte length and modified UTF-8. A string whose encoding exceeds 65535 bytes
      // throws UTFDataFormatException, which is an IOException and so becomes error 157.
      this.m_outDataStream.writeUTF(value);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeBytes(byte[] value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    if (value == null) {
      throw new NullPointerException("BytesMessage.writeBytes encounters null parameter");
    }
    try
    {
      this.m_outDataStream.write(value, 0, value.length);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeBytes(byte[] value, int offset, int length)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    if (value == null) {
      throw new NullPointerException("BytesMessage.writeBytes encounters null parameter");
    }
    try
    {
      // Offset and length go through unchecked; out-of-range values raise
      // IndexOutOfBoundsException from the stream, not a JMS exception.
      this.m_outDataStream.write(value, offset, length);
    }
    catch (IOException e)
    {
      AQjmsError.throwEx(157, e);
    }
    this.m_dirty = true;
  }
  
  public void writeObject(Object value)
    throws JMSException
  {
    if (isBodyReadOnly()) {
      AQjmsError.throwMsgNotWriteableEx(163);
    }
    if (value == null) {
      throw new NullPointerException(AQjmsError.getMessage(229));
    }
    // Dispatches on the boxed type to the matching typed write, so the bytes equal those of the
    // direct call; Integer 5 writes 00 00 00 05 and a String gets writeUTF's length prefix.
    // Character is not among the cases and reaches the format error.
    if ((value instanceof Integer)) {
      writeInt(((Integer)value).intValue());
    } else if ((value instanceof Long)) {
      writeLong(((Long)value).longValue());
    } else if ((value instanceof Float)) {
      writeFloat(((Float)value).floatValue());
    } else if ((value instanceof Short)) {
      writeShort(((Short)value).shortValue());
    } else if ((value instanceof Byte)) {
      writeByte(((Byte)value).byteValue());
    } else if ((value instanceof Double)) {
      writeDouble(((Double)value).doubleValue());
    } else if ((value instanceof String)) {
      writeUTF(((String)value).toString());
    } else if ((value instanceof Boolean)) {
      writeBoolean(((Boolean)value).booleanValue());
    } else if ((value instanceof byte[])) {
      writeBytes((byte[])value);
    } else {
      AQjmsError.throwMsgFormatEx(161, null);
    }
    this.m_dirty = true;
  }
  
  public void setInputStream(InputStream ins)
    throws JMSException
  {
    super.setInputStream(ins);
  }
  
  /**
   * The shorter overloads pass 0 for whichever of bufsize and len they omit and end in the base
   * class's three-argument form.
   */
  public OutputStream getBody(OutputStream out)
    throws JMSException
  {
    return getBody(out, 0, 0L);
  }
  
  public OutputStream getBody(OutputStream out, int bufsize)
    throws JMSException
  {
    return getBody(out, bufsize, 0L);
  }
  
  public OutputStream getBody(OutputStream out, long len)
    throws JMSException
  {
    return getBody(out, 0, len);
  }
  
  public OutputStream getBody(OutputStream out, int bufsize, long len)
    throws JMSException
  {
    return super.getBody(out, bufsize, len);
  }
  
  public void reset()
    throws JMSException
  {
    // In write mode this first copies pending writes into m_bytesData and drops the output
    // streams; writing again needs clearBody to recreate them.
    if (this.access_mode == 1)
    {
      updateBytesDataFromStream();
      this.m_outByteArrayStream = null;
      this.m_outDataStream = null;
      this.m_dirty = false;
    }
    // Runs in both modes, so reset on a message already in read mode rewinds it to the first byte.
    this.m_inDataStream = new DataInputStream(new ByteArrayInputStream(this.m_bytesData));
    setAccessMode(0);
  }
  
  public void clearBody()
    throws JMSException
  {
    // Discards all body bytes and unflushed writes, gives fresh output streams whatever the
    // previous mode was, and ends in mode 1.
    if (this.access_mode == 0) {
      this.m_inDataStream = null;
    }
    this.m_bytesData = new byte[0];
    this.m_dirty = false;
    
    this.m_outByteArrayStream = new ByteArrayOutputStream();
    this.m_outDataStream = new DataOutputStream(this.m_outByteArrayStream);
    
    setAccessMode(1);
  }
  
  public long getBodyLength()
    throws JMSException
  {
    if (isBodyWriteOnly())
    {
      AQjmsError.throwMsgNotReadableEx(162);
      return 0L;
    }
    // A positive length held by the base class takes precedence over the size of m_bytesData.
    if (super.getBodyLength() > 0L) {
      return super.getBodyLength();
    }
    // Pending writes are not flushed here; the count is of m_bytesData as last copied.
    if (this.m_bytesData == null) {
      return 0L;
    }
    return this.m_bytesData.length;
  }
  
  OracleData getMessageCont(AQjmsSession session, boolean setPayloadNull, boolean bufferizedMsg)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getMessageCont", "entry");
    
    // Flushes first so the container carries every write made so far.
    updateBytesDataFromStream();
    
    AQjmsBytesMessage_C aqjmsbm = new AQjmsBytesMessage_C();
    
    // A one-element array works as an out-parameter: populateBytesContainer reports through it
    // whether the LOB content is still to be written. setWriteLobLater stores that flag, and
    // writeLob checks it later.
    boolean[] pendingLobWrite = new boolean[1];
    pendingLobWrite[0] = false;
    
    // The returned value is kept in m_tempLob.
    this.m_tempLob = AQjmsUtil.populateBytesContainer(aqjmsbm, 1, this.header_ext, this.m_bytesData, session, setPayloadNull, pendingLobWrite, bufferizedMsg);
    
    setWriteLobLater(pendingLobWrite[0]);
    
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getMessageCont", "exit");
    
    return aqjmsbm;
  }
  
  /**
   * Same steps as getMessageCont but fills the generic container type; the two methods should stay
   * in step.
   */
  AQjmsGenMessage_C getGenMessageCont(AQjmsSession session, boolean setPayloadNull, boolean bufferizedMsg)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getGenMessageCont", "entry");
    
    updateBytesDataFromStream();
    
    AQjmsGenMessage_C aqjmsgm = new AQjmsGenMessage_C();
    
    boolean[] pendingLobWrite = new boolean[1];
    pendingLobWrite[0] = false;
    
    this.m_tempLob = AQjmsUtil.populateBytesContainer(aqjmsgm, 1, this.header_ext, this.m_bytesData, session, setPayloadNull, pendingLobWrite, bufferizedMsg);
    
    setWriteLobLater(pendingLobWrite[0]);
    
    AQjmsOracleDebug.trace(4, "AQjmsBytesMessage.getGenMessageCont", "exit");
    
    return aqjmsgm;
  }
  
  void writeLob(AQjmsSession session, String lobData, byte[] streamData, boolean bufferizedMsg)
    throws JMSException
  {
    AQjmsOracleDebug.trace(4, "AQjmsBytesmessage.writeLob", "entry");
    // Writes only when the last container build deferred the LOB; otherwise only the trace runs.
    // It uses m_bytesData without flushing, so a container must have been built first.
    if (this.m_writeLobLater) {
      AQjmsUtil.writeBlob(this.m_bytesData, session, lobData, streamData, bufferizedMsg);
    }
    AQjmsOracleDebug.trace(4, "AQjmsBytesmessage.writeLlob", "exit");
  }
  
  private void readBytesMessageContainer(AQjmsBytesMessage_C aqjmsbm)
    throws JMSException
  {
    try
    {
      // Gets the body from the container's length, LOB and raw fields.
      this.m_bytesData = AQjmsUtil.getBytesData(aqjmsbm.getBytesLen(), aqjmsbm.getBytesLob(), aqjmsbm.getBytesRaw());
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    // A null result becomes an empty array, so readers and getBodyLength see zero bytes rather
    // than null.
    if (this.m_bytesData == null) {
      this.m_bytesData = new byte[0];
    }
  }
  
  private void readGenMessageContainer(AQjmsGenMessage_C aqjmsgm)
    throws JMSException
  {
    try
    {
      // Mirrors readBytesMessageContainer for the generic container type.
      this.m_bytesData = AQjmsUtil.getBytesData(aqjmsgm.getBytesLen(), aqjmsgm.getBytesLob(), aqjmsgm.getBytesRaw());
    }
    catch (SQLException e)
    {
      throw new AQjmsException(e);
    }
    if (this.m_bytesData == null) {
      this.m_bytesData = new byte[0];
    }
  }
  
  private void updateBytesDataFromStream()
  {
    if (this.m_dirty)
    {
      // Copies the buffer only when dirty and then clears the flag. For example, after
      // writeInt(1), two getBytesData calls copy once and both return the same four-byte array.
      // Later writes produce a new array and leave one already returned unchanged.
      this.m_bytesData = this.m_outByteArrayStream.toByteArray();
      
      this.m_dirty = false;
    }
  }
  
  /**
   * Package-level counterpart of getBytesData with the same flush-then-return behaviour.
   */
  byte[] getBytesCont()
  {
    updateBytesDataFromStream();
    return this.m_bytesData;
  }
}
