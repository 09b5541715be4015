/*
 * Represents the SQL object type SYS.AQ$_JMS_HEADER as a Java object whose seven attributes are
 * held by position in an OracleDataMutableStruct. Slots 0 and 6 are decoded by the agent and
 * property-list factories, and the rest by the JDBC codes in _sqlType. The shared instance from
 * getFactory turns database structs into new objects in create, and toJDBCObject converts an
 * instance back for a connection.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleStruct;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsMessageHeaderExt implements oracle.jdbc.OracleData,
  oracle.jdbc.OracleDataFactory,
  oracle.jdbc.internal.ObjectData
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_HEADER";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.STRUCT;
  
  /**
   * JDBC type codes per slot, in attribute order: STRUCT for the reply-to agent, four VARCHARs,
   * INTEGER for the group sequence and ARRAY for the properties.
   */
  static int[] _sqlType =  { 2002, 12, 12, 12, 12, 4, 2003 };
  static oracle.jdbc.OracleDataFactory[] _factory = new oracle.jdbc.OracleDataFactory[7];
  
  static {
    _factory[0] = oracle.jms.AQjmsAgent.getFactory();
    _factory[6] = oracle.jms.AQjmsPropertyList.getFactory();
    
  }
  
  public static oracle.jdbc.OracleDataFactory getFactory()
  {
    return _AQjmsMessageHeaderExtFactory;
  }

  OracleDataMutableStruct _struct = new OracleDataMutableStruct(new Object[7], _sqlType, _factory);
  
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _struct.toJDBCObject(conn, _SQL_NAME);
  }
  
  /**
   * A null input yields null rather than an empty header. Any other value must be an OracleStruct
   * or the cast throws, and _jdbc_sqlType is not used.
   */
  public oracle.jdbc.OracleData create(Object _jdbc_d, int _jdbc_sqlType) throws SQLException
  {
    if (_jdbc_d == null) return null;
    AQjmsMessageHeaderExt _aqjms_data = new AQjmsMessageHeaderExt();
    _aqjms_data._struct = new OracleDataMutableStruct((OracleStruct)_jdbc_d, _sqlType, _factory);
  return _aqjms_data;
}

/**
 * After this both objects hold the same struct, so a set through either one is seen through the
 * other.
 */
void shallowCopy(AQjmsMessageHeaderExt srout) throws SQLException
{
  this._struct = srout._struct;
}

public oracle.jms.AQjmsAgent getReplyto() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    // A NullPointerException raised during the read becomes a null result, as in the other getters
    // that use this pattern.
    ret_val = (oracle.jms.AQjmsAgent)_struct.getAttribute(0);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (oracle.jms.AQjmsAgent) ret_val;
}

public void setReplyto(oracle.jms.AQjmsAgent replyto) throws SQLException
{
  _struct.setAttribute(0, replyto);
}

public java.lang.String getType() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    ret_val = _struct.getAttribute(1);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (java.lang.String) ret_val;
}

public void setType(java.lang.String atype) throws SQLException
{
  _struct.setAttribute(1, atype);
}

public java.lang.String getUserid() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    ret_val = _struct.getAttribute(2);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (java.lang.String) ret_val;
}

public void setUserid(java.lang.String userid) throws SQLException
{
  _struct.setAttribute(2, userid);
}

public java.lang.String getAppid() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    ret_val = _struct.getAttribute(3);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (java.lang.String) ret_val;
}

public void setAppid(java.lang.String appid) throws SQLException
{
  _struct.setAttribute(3, appid);
}

public java.lang.String getGroupid() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    ret_val = _struct.getAttribute(4);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (java.lang.String) ret_val;
}

public void setGroupid(java.lang.String groupid) throws SQLException
{
  _struct.setAttribute(4, groupid);
}

public java.lang.Integer getGroupseq() throws SQLException
{
  java.lang.Object attribute = _struct.getAttribute(5);
  java.lang.Object ret_val = null;
  // Unlike the other getters there is no NullPointerException guard here. A BigDecimal is narrowed
  // with intValue, so 7.9 becomes 7 and values outside the int range keep only their low 32 bits.
  // Any other non-null value must be an Integer or the cast throws.
  if (attribute instanceof java.math.BigDecimal) {
    ret_val = Integer.valueOf(((java.math.BigDecimal)attribute).intValue());
  } else {
    ret_val = (java.lang.Integer) (attribute);
  }
  return (java.lang.Integer) ret_val;
}

public void setGroupseq(java.lang.Integer groupseq) throws SQLException
{
  _struct.setAttribute(5, groupseq);
}

public oracle.jms.AQjmsPropertyList getProperties() throws SQLException
{
  java.lang.Object ret_val=null;
  try
  {
    ret_val = (oracle.jms.AQjmsPropertyList)_struct.getAttribute(6);
  }catch(NullPointerException e)
  {
    ret_val=null;
  }
  return (oracle.jms.AQjmsPropertyList) ret_val;
}

public void setProperties(oracle.jms.AQjmsPropertyList props) throws SQLException
{
  _struct.setAttribute(6, props);
}
/**
 * This runs after _sqlType, _factory and the static block because static initializers run in
 * textual order, and this instance's field initializer reads both arrays; placed above them, it
 * would hand its struct null arrays.
 */
static final AQjmsMessageHeaderExt _AQjmsMessageHeaderExtFactory = new AQjmsMessageHeaderExt();
}
