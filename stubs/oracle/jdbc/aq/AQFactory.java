// Stand-in for the database driver's AQFactory: only the members this project calls.
package oracle.jdbc.aq;

import java.sql.SQLException;

import standin.types.AQAgentImpl;
import standin.types.AQMessageImpl;
import standin.types.AQMessagePropertiesImpl;

/** Creates the queueing value objects. */
public final class AQFactory
{
  private AQFactory()
  {
  }

  public static AQMessageProperties createAQMessageProperties() throws SQLException
  {
    return new AQMessagePropertiesImpl();
  }

  public static AQAgent createAQAgent() throws SQLException
  {
    return new AQAgentImpl();
  }

  public static AQMessage createAQMessage(AQMessageProperties props) throws SQLException
  {
    return new AQMessageImpl(props);
  }
}
