package oracle.AQ;

import java.sql.Connection;

/**
 * Entry point and global switches of the oracle.AQ API.
 *
 * <p>createAQSession opens an AQ session on an existing JDBC connection. The switches are read
 * by AQOracleQueue (statement caching) and by AQjmsSession (whether the native-client AQ path
 * may be used).
 */
public class AQDriverManager
{
  /**
   * Off unless a caller turns it on with enableOciAQ. Even when on, AQjmsSession takes the
   * native path only with a native-client driver type and AQjmsConstants.OCI_NATIVE_PATH set.
   */
  private static volatile boolean native_aq_enabled = false;

  /**
   * Only static members; it is never instantiated.
   */
  private AQDriverManager()
  {
  }

  /**
   * Creates an AQ session on the given JDBC connection. The caller keeps owning the connection;
   * closing the session does not close it.
   *
   * @param conn an open java.sql.Connection of the queueing database
   * @return the new session
   * @exception oracle.AQ.AQException 111 if conn is null, 112 if it is not a JDBC connection
   * of the database
   */
  public static AQSession createAQSession(Object conn) throws AQException
  {
    AQOracleDebug.trace(4, "AQDriverManager.createAQSession", "entry");

    // Checked before instanceof, so null gives 111 and not the 112 that instanceof would lead to.
    if (conn == null)
      AQUtil.throwAQEx(111);

    if (!(conn instanceof Connection))
      AQUtil.throwAQEx(112);

    // The session works on the caller's connection itself, so closing the connection elsewhere
    // affects the session.
    return new AQOracleSession((Connection) conn);
  }

  /**
   * Whether the native-client AQ path may be used. False unless enableOciAQ(true) was called.
   */
  public static boolean isOciAQEnabled()
  {
    return native_aq_enabled;
  }

  /**
   * Turns the native-client AQ path on or off. AQjmsSession reads the switch each time it sets
   * up native handles (session creation, and before a native enqueue or dequeue).
   */
  public static void enableOciAQ(boolean enable)
  {
    // The field is volatile, so a switch made on one thread is seen by other threads at their next
    // read.
    native_aq_enabled = enable;
  }

  /**
   * Whether AQOracleQueue keeps its enqueue and dequeue statements for reuse. Always true:
   * the statements are cached per queue and closed by AQOracleQueue.close().
   */
  public static boolean isStmtCachingEnabled()
  {
    // A constant; nothing here turns caching off.
    return true;
  }
}
