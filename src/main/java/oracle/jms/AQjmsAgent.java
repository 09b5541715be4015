/*
 * Maps a three-attribute database object (name, address and protocol) onto Java through the
 * OracleDataMutableStruct held in _struct, and each accessor reads or writes one attribute by
 * index 0, 1 or 2. The shared instance from getFactory turns driver values into agents in create.
 * toJDBCObject turns an agent back into a database object under the _SQL_NAME type name. Protocol
 * is stored as a BigDecimal and exposed as an int.
 */
package oracle.jms;

import jakarta.jms.Destination;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;

import oracle.AQ.AQOracleAgent;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jpub.runtime.OracleDataMutableStruct;

/*
 * Custom Java class for the SYS.AQ$_AGENT type.
 */

public class AQjmsAgent implements OracleData, OracleDataFactory, Destination 
{
  public static final String _SQL_NAME = "SYS.AQ$_AGENT";
  public static final int _SQL_TYPECODE = 2002;
  /**
   * One type code per struct attribute, in the same order as the attribute indexes the accessors
   * use.
   */
  static int[] _sqlType =  new int[] {
    12, 
    12, 
    2
  };

  static OracleDataFactory[] _factory = new OracleDataFactory[3];
  OracleDataMutableStruct _struct;

  /**
   * This instance serves as the factory, and its own struct is left with empty attributes.
   */
  static final AQjmsAgent _AQjmsAgentFactory = new AQjmsAgent();

  public static OracleDataFactory getFactory()
  {
    return _AQjmsAgentFactory;
  }

  /** default constructor
   */
  public AQjmsAgent()
  {
    _struct = new OracleDataMutableStruct(new Object[3], _sqlType, _factory);
  }

  /** construct an object from the field values
   */
  public AQjmsAgent(String name, String address) throws SQLException
  {
    _struct = new OracleDataMutableStruct(new Object[3], _sqlType, _factory);
    _struct.setAttribute(0, name);
    _struct.setAttribute(1, address);
    // Protocol is set to 0 when the caller does not give one.
    _struct.setAttribute(2, new BigDecimal(0));
  }

  /** construct an object from the field values
   */
  public AQjmsAgent(String name, String address, int protocol) throws SQLException
  {
    _struct = new OracleDataMutableStruct(new Object[3], _sqlType, _factory);
    _struct.setAttribute(0, name);
    _struct.setAttribute(1, address);
    _struct.setAttribute(2, new BigDecimal(protocol));
  }

  /** convert to a JDBC object of the SQL type */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _struct.toJDBCObject(conn, _SQL_NAME);
  }

  /**
   * Null input gives null. Input that is neither an OracleStruct nor an AQOracleAgent must be an
   * AQjmsAgent, or the cast throws ClassCastException.
   */
  public OracleData create(Object d, int sqlType) throws SQLException
  {
    if (d == null) return null;
    AQjmsAgent o;
    if (d instanceof OracleStruct)
    {
      o = new AQjmsAgent();
      o._struct = new OracleDataMutableStruct((OracleStruct)d, _sqlType, _factory);
    }
    else if (d instanceof AQOracleAgent)
    {
      o = new AQjmsAgent(((AQOracleAgent)d).name, 
                         ((AQOracleAgent)d).address, 
                         ((AQOracleAgent)d).protocol);
    }
    else
    {
      o = new AQjmsAgent();
      o.shallowCopy((AQjmsAgent)d);
    }
    return o;
  }

  void shallowCopy(AQjmsAgent s) throws SQLException
  {
    // The struct is shared rather than copied, so later setter calls on either agent change both.
    this._struct = s._struct;
  }

  /** get name field */
  public String getName() throws SQLException
  {
    String n = null;
    try
    {
      // A NullPointerException from the struct read is turned into a null result rather than
      // passed on.
      n = (String)_struct.getAttribute(0);
    }
    catch (NullPointerException e)
    {
      n = null;
    }
    return n;
  }

  /** set name field */
  public void setName(String x) throws SQLException
  {
    _struct.setAttribute(0, x);
  }

  /** get address field */
  public String getAddress() throws SQLException
  {
    String n = null;
    try
    {
      n = (String)_struct.getAttribute(1);
    }
    catch (NullPointerException e)
    {
      n = null;
    }
     return n;
  }

  /** set address field */
  public void setAddress(String x) throws SQLException
  {
    _struct.setAttribute(1, x);
  }

  /** get protocol field */
  public int getProtocol() throws SQLException
  {
    int p = 0;
    BigDecimal q = null;
    try
    {
      q = (BigDecimal)_struct.getAttribute(2);
    }
    catch (NullPointerException e)
    {
      q = null;
    }
    // A missing protocol reads as 0, and intValue drops any fraction, so a stored 3.7 gives 3.
    if (q != null)
      p = q.intValue();
    return p;
  }

  /** set protocol field */
  public void setProtocol(int x) throws SQLException
  {
    _struct.setAttribute(2, new BigDecimal(x));
  }

  public String toString()
  {
    StringBuffer x = new StringBuffer();
    try
    {
      x.append("[AQjmsAgent]");
      x.append("\n  name            : " + getName());
      x.append("\n  address         : " + getAddress());
      x.append("\n  protocol        : " + getProtocol());
      x.append("\n");
    }
    catch (Exception e)
    {
      // On failure the exception is traced and the text built so far is still returned.
      AQjmsOracleDebug.traceEx(3, "AQjmsAgent.toString", e);
    }
    return x.toString();
  }

  public String toStringFormat()
  {
    StringBuffer x = new StringBuffer();
    try
    {
      // Produces name::address::protocol, so a null name and address with no protocol give
      // "null::null::0".
      x.append(getName());
      x.append("::" + getAddress());
      x.append("::" + getProtocol());
    }
    catch (Exception e)
    {
      AQjmsOracleDebug.traceEx(3, "AQjmsAgent.toString", e);
    }
    return x.toString();
  }
}
