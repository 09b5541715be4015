package oracle.jms;

import jakarta.jms.JMSException;

/**
 * Thrown if error occurs during truncating the temporary lobs.
 */
public class AQjmsTempLobTruncateException extends JMSException
{
  /* if set to true, the caller was trying to truncate a temporary blob
   * else it was trying to truncate temporary clob 
   */
  private boolean isFromBlob = false; 

  /**
   * True when a temporary BLOB truncate failed, false for a CLOB.
   */
  public boolean isBlob()
  {
    return isFromBlob;
  }

  /**
   * Constructs a AQjmsTempLobTruncateException with the
   * specified linked exception.
   *
   * @param iublob if true the method was trying to truncate temporary BLOB
   * @param e the original cause of the exception
   */
  public AQjmsTempLobTruncateException(boolean iublob, Exception e)
  {
    super("Truncate temporary lob failed");
    isFromBlob = iublob;
    setLinkedException(e);
    // Sets both the JMS linked exception and the standard cause so either API finds the original
    // error.
    this.initCause(e);
  }
}
