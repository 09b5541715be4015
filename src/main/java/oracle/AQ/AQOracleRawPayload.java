package oracle.AQ;

/**
 * Holds the payload of a message on a RAW queue. AQOracleQueue binds getBytes() as
 * raw_user_data on enqueue and builds one of these from the bytes returned by a dequeue.
 */
public class AQOracleRawPayload implements AQRawPayload
{
  private byte[] raw_data;

  /**
   * An empty payload, as made by AQOracleQueue.createMessage; enqueued as NULL unless
   * setBytes is called.
   */
  public AQOracleRawPayload()
  {
    raw_data = null;
  }

  /**
   * A payload holding the first length bytes of data.
   * @exception oracle.AQ.AQException 189 if data is shorter than length
   */
  public AQOracleRawPayload(byte[] data, int length) throws AQException
  {
    // Null data gives an empty payload, the same as the no-argument constructor.
    setBytes(data, length);
  }

  public byte[] getBytes()
  {
    return raw_data;
  }

  /**
   * Copies the first length bytes of data into the payload; a null data clears it.
   * @exception oracle.AQ.AQException 189 if data is shorter than length, 118 if length is
   * negative
   */
  public void setBytes(byte[] data, int length) throws AQException
  {
    // Null is checked first, so (null, -5) clears the payload instead of raising 118.
    if (data == null)
    {
      raw_data = null;
      return;
    }

    if (length < 0)
      AQUtil.throwAQEx(118);

    // For example, 10 bytes with a length of 12 gives 189, while a length of 4 keeps bytes 0 to 3.
    if (length > data.length)
      AQUtil.throwAQEx(189);

    // A copy, so later changes to the caller's array do not reach the payload. getBytes, however,
    // returns this internal array.
    raw_data = new byte[length];
    System.arraycopy(data, 0, raw_data, 0, length);
  }
}
