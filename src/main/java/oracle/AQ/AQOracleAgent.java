package oracle.AQ;

import java.sql.SQLData;
import java.sql.SQLException;
import java.sql.SQLInput;
import java.sql.SQLOutput;

/**
 * Java mapping of the database type SYS.AQ$_AGENT for the connection type map. The oracle.AQ
 * and oracle.jms code registers it with typeMap.put("SYS.AQ$_AGENT",
 * Class.forName("oracle.AQ.AQOracleAgent")), binds it with setObject(i, agent, Types.STRUCT),
 * puts it into SYS.AQ$_RECIPIENTS arrays and reads it back through the type map. It is a
 * java.sql.SQLData, so the driver creates it with the no-argument constructor and fills it with
 * readSQL.
 *
 * <p>The fields are public: AQOracleQueue, AQOracleSession and oracle.jms.AQjmsAgent read them
 * directly.
 */
public class AQOracleAgent implements SQLData
{
  /**
   * Must equal the key used for this class in the connection's type map.
   */
  private static final String _SQL_NAME = "SYS.AQ$_AGENT";

  /**
   * The attributes in SYS.AQ$_AGENT order: NAME, ADDRESS (both VARCHAR) and PROTOCOL (NUMBER).
   */
  public String name;
  public String address;
  /**
   * PROTOCOL is a NUMBER but is held as an int.
   */
  public int protocol;

  /**
   * Used by the driver before readSQL.
   */
  public AQOracleAgent()
  {
  }

  public AQOracleAgent(String name, String address, int protocol)
  {
    this.name = name;
    this.address = address;
    this.protocol = protocol;
  }

  public String getSQLTypeName() throws SQLException
  {
    return _SQL_NAME;
  }

  public void readSQL(SQLInput stream, String typeName) throws SQLException
  {
    // The order must follow the attribute order of the type. A NULL protocol reads as 0.
    name = stream.readString();
    address = stream.readString();
    protocol = stream.readInt();
  }

  public void writeSQL(SQLOutput stream) throws SQLException
  {
    stream.writeString(name);
    stream.writeString(address);
    // Must write in the same order that readSQL reads: NAME, ADDRESS, PROTOCOL.
    stream.writeInt(protocol);
  }
}
