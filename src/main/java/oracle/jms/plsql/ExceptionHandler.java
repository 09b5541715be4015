/*
 * Maps failures to integer return codes and keeps the last unexpected throwable, so that
 * get_exception can return it as a SYS.AQ$_JMS_EXCEPTION object built on the connection.
 */
package oracle.jms.plsql;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;

import oracle.jdbc.OracleStruct;

public class ExceptionHandler
{
  /**
   * Set only by getErrorCode, for throwables that are not JmsPlsException. It is never cleared
   * here, so get_exception keeps reporting it on later calls.
   */
  private static Throwable lastExp = null;
  private static Connection db_conn = null;
  /**
   * Four nulls, one for each attribute of the struct.
   */
  private static Object[] nullAttribs = { null, null, null, null };

  public static int get_exception(OracleStruct[] exp, int[] is_null)
  {
    try
    {
      if (db_conn == null)
        db_conn = ResourceMgr.getConnection();

      if (lastExp == null)
      {
        is_null[0] = 1;
        exp[0] = (OracleStruct)db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", nullAttribs);
      }
      else 
      {
        is_null[0] = 0;
        // The id attribute is always 0; the type, message and printed stack trace come from the
        // stored throwable.
        Integer error_id = new Integer(0);
        String error_type = lastExp.getClass().getName();
        String error_msg = lastExp.getMessage();

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        lastExp.printStackTrace(pw);
        String stack = sw.toString();

        Object[] attribs = { error_id, error_type, error_msg, stack};
        exp[0] = (OracleStruct)db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", attribs);
      }
      return 0;
    }
    catch (Throwable ex)
    {
      // If db_conn is still null because the connection failed, this also fails and is swallowed,
      // with is_null[0] already set to 1.
      try
      {
        is_null[0] = 1;
        exp[0] = (OracleStruct)db_conn.createStruct("SYS.AQ$_JMS_EXCEPTION", nullAttribs);
      }
      catch (Throwable ex1)
      {
        //fail silently
      }
      return -24197;
    }
  }

  public static int getErrorCode(Throwable ex)
  {
    if (ex instanceof JmsPlsException)
      return ((JmsPlsException)ex).getErrorCode();
    else 
    {
      lastExp = ex;
      return -24197;
    }
  }
}
