/*
 * Maps a three-attribute database object type (an integer position, an integer error number and a
 * string message) to a Java object through the Oracle JDBC custom-type interfaces. The values live
 * in a mutable struct holder, and each getter or setter reads or writes one slot by its index, 0
 * to 2. One static instance built without storage serves as the factory. The driver calls its
 * create with a fetched struct, which is wrapped in a new instance; toJDBCObject goes the other
 * way and turns the holder into a driver struct under the SQL type name.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jpub.runtime.OracleDataMutableStruct;

public class AQjmsArrayErrorInfo
  implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERROR_INFO";
  public static final int _SQL_TYPECODE = 2002;
  
  protected OracleDataMutableStruct _struct;
  
  /**
   * Per-slot SQL types in attribute order, the java.sql.Types codes for INTEGER, INTEGER and
   * VARCHAR; the getters cast by slot index, so this order must match theirs.
   */
  private static int[] _sqlType = { 4, 4, 12 };
  /**
   * Never filled in here, so every entry is null and no attribute is decoded as a nested custom
   * type.
   */
  private static OracleDataFactory[] _factory = new OracleDataFactory[3];
  
  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsArrayErrorInfoFactory;
  }
  /**
   * Built with init false, so its _struct is null; it is only usable as a factory, and calling a
   * getter or toJDBCObject on it throws NullPointerException.
   */
  protected static final AQjmsArrayErrorInfo _AQjmsArrayErrorInfoFactory = new AQjmsArrayErrorInfo(false);
  
  protected AQjmsArrayErrorInfo(boolean init)
  {
    if (init) {
      this._struct = new OracleDataMutableStruct(new Object[3], _sqlType, _factory);
    }
  }
  
  public AQjmsArrayErrorInfo()
  {
    this(true);
  }
  
  public AQjmsArrayErrorInfo(Integer errorPosition, Integer errorNo, String errorMsg)
    throws SQLException
  {
    this(true);
    
    setErrorPosition(errorPosition);
    
    setErrorNo(errorNo);
    
    setErrorMsg(errorMsg);
  }
  
  public Object toJDBCObject(Connection conn)
    throws SQLException
  {
    return this._struct.toJDBCObject(conn, "SYS.AQ$_JMS_ARRAY_ERROR_INFO");
  }
  
  public OracleData create(Object jdbcValue, int sqlType)
    throws SQLException
  {
    return create(null, jdbcValue, sqlType);
  }
  
  /**
   * Fills o when one is given, otherwise a new storage-less instance, then gives it a struct
   * holder over the fetched value. A null jdbcValue yields null rather than an empty object, and
   * any non-null value must be an OracleStruct or the cast fails.
   */
  protected OracleData create(AQjmsArrayErrorInfo o, Object jdbcValue, int sqlType)
    throws SQLException
  {
    if (jdbcValue == null) {
      return null;
    }
    if (o == null) {
      o = new AQjmsArrayErrorInfo(false);
    }
    o._struct = new OracleDataMutableStruct((OracleStruct)jdbcValue, _sqlType, _factory);
    
    return o;
  }
  
  public Integer getErrorPosition()
    throws SQLException
  {
    return (Integer)this._struct.getAttribute(0);
  }
  
  public void setErrorPosition(Integer errorPosition)
    throws SQLException
  {
    this._struct.setAttribute(0, errorPosition);
  }
  
  public Integer getErrorNo()
    throws SQLException
  {
    return (Integer)this._struct.getAttribute(1);
  }
  
  public void setErrorNo(Integer errorNo)
    throws SQLException
  {
    this._struct.setAttribute(1, errorNo);
  }
  
  public String getErrorMsg()
    throws SQLException
  {
    return (String)this._struct.getAttribute(2);
  }
  
  public void setErrorMsg(String errorMsg)
    throws SQLException
  {
    this._struct.setAttribute(2, errorMsg);
  }
}
