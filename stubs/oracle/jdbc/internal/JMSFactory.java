// Stand-in for the database driver's JMSFactory: only the members this project calls.
package oracle.jdbc.internal;

import java.sql.SQLException;

import standin.types.JMSMessageImpl;
import standin.types.JMSMessagePropertiesImpl;

/** Creates sharded-queue JMS message objects. */
public final class JMSFactory
{
  private JMSFactory()
  {
  }

  public static JMSMessageProperties createJMSMessageProperties() throws SQLException
  {
    return new JMSMessagePropertiesImpl();
  }

  public static JMSMessage createJMSMessage(JMSMessageProperties props) throws SQLException
  {
    return new JMSMessageImpl(props);
  }
}
