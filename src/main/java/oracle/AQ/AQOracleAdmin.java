package oracle.AQ;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * AQ system privileges, granted and revoked through dbms_aqadm on the session's connection.
 */
public class AQOracleAdmin
{
  /**
   * Only static methods; it is never instantiated.
   */
  private AQOracleAdmin()
  {
  }

  /**
   * Grants an AQ system privilege.
   *
   * @param sess         session whose connection runs the grant
   * @param privilege    the AQ system privilege to grant
   * @param grantee      user or role that receives it
   * @param admin_option whether the grantee may grant it to others
   * @exception oracle.AQ.AQException 194 if sess is null, 229 if privilege or grantee is null,
   * 112 if the session has no connection, or the database error
   */
  public static void grantSystemPrivilege(AQOracleSession sess, String privilege,
                                          String grantee, boolean admin_option)
    throws AQException
  {
    CallableStatement cs = null;
    Connection conn = null;

    AQOracleDebug.trace(4, "AQOracleAdmin.grantSystemPrivilege", "entry");
    // The checks run in this order, so with several nulls the session error is the one raised.
    if (sess == null)
      AQUtil.throwAQEx(194);
    if (privilege == null)
      AQUtil.throwAQEx(229, "privilege");
    if (grantee == null)
      AQUtil.throwAQEx(229, "grantee");

    conn = sess.getDBConnection();
    if (conn == null)
      AQUtil.throwAQEx(112);

    try
    {
      // The flag travels as 1 or 0 and becomes a boolean inside the block: true binds 1, and 1 = 1
      // is true.
      cs = conn.prepareCall("begin dbms_aqadm.grant_system_privilege(privilege => ?, "+
                            "grantee => ?, admin_option => (? = 1)); end;");

      cs.setString(1, privilege);
      cs.setString(2, grantee);
      cs.setInt(3, admin_option ? 1 : 0);
      cs.execute();
      // A failed close is ignored, so a grant that has already succeeded is not reported as an
      // error.
      try {cs.close();} catch (Exception e) {}
    }
    catch (SQLException ex)
    {
      AQOracleDebug.traceEx(3, "AQOracleAdmin.grantSystemPrivilege", ex);
      // cs is still null if prepareCall failed; the empty catch absorbs that.
      try {cs.close();} catch (Exception e) {}
      // Wrapped so that callers get an AQException carrying the vendor code, with the SQLException
      // linked.
      throw new AQOracleSQLException(ex);
    }
    AQOracleDebug.trace(4, "AQOracleAdmin.grantSystemPrivilege", "exit");
  }

  /**
   * Revokes an AQ system privilege.
   *
   * @param sess      session whose connection runs the revoke
   * @param privilege the privilege to revoke
   * @param revokee   user or role that loses it
   * @exception oracle.AQ.AQException 194 if sess is null, 229 if privilege or revokee is null,
   * 112 if the session has no connection, or the database error
   */
  public static void revokeSystemPrivilege(AQOracleSession sess, String privilege,
                                           String revokee)
    throws AQException
  {
    CallableStatement cs = null;
    Connection conn = null;

    AQOracleDebug.trace(4, "AQOracleAdmin.revokeSystemPrivilege", "entry");
    if (sess == null)
      AQUtil.throwAQEx(194);
    if (privilege == null)
      AQUtil.throwAQEx(229, "privilege");
    if (revokee == null)
      AQUtil.throwAQEx(229, "revokee");

    conn = sess.getDBConnection();
    if (conn == null)
      AQUtil.throwAQEx(112);

    try
    {
      // The revoke has no admin option parameter; only privilege and grantee are bound.
      cs = conn.prepareCall("begin dbms_aqadm.revoke_system_privilege(privilege => ?, "+
                            "grantee => ?); end;");

      // The revokee goes to the procedure's grantee parameter, as in
      // AQOracleQueue.revokeQueuePrivilege.
      cs.setString(1, privilege);
      cs.setString(2, revokee);
      cs.execute();
      try {cs.close();} catch (Exception e) {}
    }
    catch (SQLException ex)
    {
      AQOracleDebug.traceEx(3, "AQOracleAdmin.revokeSystemPrivilege", ex);
      // cs is still null if prepareCall failed; the empty catch absorbs that.
      try {cs.close();} catch (Exception e) {}
      throw new AQOracleSQLException(ex);
    }
    AQOracleDebug.trace(4, "AQOracleAdmin.revokeSystemPrivilege", "exit");
  }
}
