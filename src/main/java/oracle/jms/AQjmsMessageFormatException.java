/*
 * A JMS MessageFormatException that also keeps a numeric error code, given directly or taken from
 * a SQLException that it links. getAllStackTracesString renders this trace and, when enabled, the
 * linked one.
 */
package oracle.jms;

import jakarta.jms.MessageFormatException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.SQLException;

public class AQjmsMessageFormatException extends MessageFormatException
{

  int err_code;

  AQjmsMessageFormatException(String a_err_msg, int a_err_code)
  {
    // The code also becomes the JMS error code string, so 117 gives "117".
    super(a_err_msg, Integer.toString(a_err_code));
    this.err_code = a_err_code;
  }

  AQjmsMessageFormatException(SQLException a_err_exc)
  {
    super(a_err_exc.getMessage(), Integer.toString(a_err_exc.getErrorCode()));
    this.err_code = a_err_exc.getErrorCode();
    setLinkedException(a_err_exc);
  }

  public String getLinkString()
  {
    return "[Linked-exception]";
  }

  public String getAllStackTracesString()
  {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    
    super.printStackTrace(pw);
    
    if (AQjmsConstants.printLinkedException())
    {
      // print stack trace of the linked exception
      
      Exception nextException = getLinkedException();
      
      if (nextException != null)
      {
        // skip a line
        pw.println();
        
        // A blank line and this marker separate the linked trace from this one.
        pw.println(getLinkString());
        nextException.printStackTrace(pw);
      }
    }
    
    return sw.toString();
  }
}
