package oracle.jms;

import oracle.jdbc.util.RepConversion;

/**
 * The JMSMessageID of a message. The queue gives each message a 16-byte id; the JMS form is
 * "ID:" followed by the id in upper-case hex, two digits per byte, for example
 * "ID:0A1B2C..." (35 characters for 16 bytes).
 *
 * <p>The id is kept in both forms. Setting the bytes sets the string; setting a string of the
 * form "ID:hex" sets the bytes as well, while any other string (one set by an application on a
 * message it has not sent yet) has no byte form.
 */
class AQjmsMessageID
{
  /**
   * Prefix of every JMSMessageID built from an id.
   */
  static final String ID_PREFIX = "ID:";

  /**
   * The id as bytes and as JMS string; both null while no id is set.
   */
  private byte[] m_idBytes = null;
  private String m_idString = null;

  AQjmsMessageID()
  {
  }

  /**
   * The JMSMessageID, "ID:" and the hex id, or the string last set; null until an id is set.
   */
  String getJMSMessageID()
  {
    return m_idString;
  }

  /**
   * The id without the "ID:" prefix: the hex digits for an id set from bytes or from an "ID:hex"
   * string, the string as set otherwise; null until an id is set. ADT messages report this form.
   */
  String getPartialJMSMessageID()
  {
    if (m_idString != null && m_idString.startsWith(ID_PREFIX))
      return m_idString.substring(ID_PREFIX.length());

    return m_idString;
  }

  /**
   * The id as bytes, or null when no id is set or the string set has no byte form.
   */
  byte[] getJMSMessageIDAsBytes()
  {
    return m_idBytes;
  }

  /**
   * Sets the id from its bytes, as returned by an enqueue or a dequeue; null clears it.
   */
  void setJMSMessageID(byte[] id)
  {
    m_idBytes = id;
    m_idString = (id == null) ? null : ID_PREFIX + RepConversion.bArray2String(id);
  }

  /**
   * Sets the id from its string form; null clears it. An "ID:hex" string also sets the bytes.
   */
  void setJMSMessageID(String id)
  {
    m_idString = id;
    // Clear the bytes first, so that a string without the prefix, or with bad hex after it, keeps
    // no byte form from an earlier id.
    m_idBytes = null;

    if (id != null && id.startsWith(ID_PREFIX))
      m_idBytes = fromHex(id.substring(ID_PREFIX.length()));
  }

  /**
   * The bytes of a hex string in either case, or null when the string is empty, of odd length
   * or holds a character that is not a hex digit.
   */
  static byte[] fromHex(String hex)
  {
    int length = hex.length();

    // An odd length has no whole last byte: "0A1" gives null, as does "ID:" with nothing after it.
    if (length == 0 || (length % 2) != 0)
      return null;

    byte[] bytes = new byte[length / 2];
    for (int i = 0; i < bytes.length; i++)
    {
      int high = Character.digit(hex.charAt(2 * i), 16);
      int low = Character.digit(hex.charAt(2 * i + 1), 16);

      if (high < 0 || low < 0)
        return null;
      // Two digits make one byte, high digit first: "0A" gives 0x0A, and "ff" gives 255, stored as
      // -1.
      bytes[i] = (byte) ((high << 4) | low);
    }
    return bytes;
  }
}
