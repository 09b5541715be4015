/*
 * Represents the SQL collection SYS.AQ$_JMS_MESSAGE_PROPERTIES as an OracleDataMutableArray whose
 * elements are STRUCTs decoded by the AQjmsMessageProperty factory. Instances come either from the
 * constructors, which start from a Java array, or from create, which wraps an OracleArray read
 * from the database. toJDBCObject converts an instance back for a connection, and the remaining
 * methods pass straight through to the wrapped array.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

public class AQjmsMessageProperties implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory 
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGE_PROPERTIES";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.ARRAY;
  
  oracle.jpub.runtime.OracleDataMutableArray _array;
  /**
   * Built with the no-argument constructor and returned by getOracleDataFactory to serve as the
   * factory for create.
   */
  private static final AQjmsMessageProperties _AQjmsMessagePropertiesFactory = new AQjmsMessageProperties();   
  
  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsMessagePropertiesFactory;
  }
  
  public Object toJDBCObject(Connection conn) throws SQLException { return _array.toJDBCObject(conn, _SQL_NAME);}

  public oracle.jdbc.OracleData create(Object _jdbc_d, int _jdbc_sqlType) throws SQLException 
  {
    // A null input yields null. Any other value must be an OracleArray or the cast throws, and
    // _jdbc_sqlType is not used.
    if (_jdbc_d == null) return null;
    AQjmsMessageProperties buf = new AQjmsMessageProperties();
    buf._array = new oracle.jpub.runtime.OracleDataMutableArray(oracle.jdbc.OracleTypes.STRUCT, (oracle.jdbc.OracleArray)_jdbc_d, AQjmsMessageProperty.getOracleDataFactory());
    return buf;
  }

  public AQjmsMessageProperties()
  {
    this((AQjmsMessageProperty[])null);
  }
  
  public AQjmsMessageProperties(AQjmsMessageProperty[] a)
  {
    this._array = new oracle.jpub.runtime.OracleDataMutableArray(oracle.jdbc.OracleTypes.STRUCT, a, AQjmsMessageProperty.getOracleDataFactory());
  }
  
  public int length() throws SQLException { return _array.length(); }
  
  public int getBaseType() throws SQLException { return _array.getBaseType(); }
  
  public String getBaseTypeName() throws SQLException { return _array.getBaseTypeName(); }
  
  /**
   * A typed array sized by length is passed in so that the result comes back as
   * AQjmsMessageProperty[] rather than Object[].
   */
  public AQjmsMessageProperty[] getArray() throws SQLException  
  { return (AQjmsMessageProperty[])_array.getObjectArray(new AQjmsMessageProperty[_array.length()]);}
  
  public void setArray(AQjmsMessageProperty[] a) throws SQLException { _array.setObjectArray(a); }
  
  public AQjmsMessageProperty[] getArray(long index, int count) throws SQLException  
  { return (AQjmsMessageProperty[])_array.getObjectArray(index, new AQjmsMessageProperty[_array.sliceLength(index, count)]); }
  
  public void setArray(AQjmsMessageProperty[] a, long index) throws SQLException  
  { _array.setObjectArray(a, index); }
  
  public AQjmsMessageProperty getElement(long index) throws SQLException
  { return (AQjmsMessageProperty)_array.getObjectElement(index); }
  
  public void setElement(AQjmsMessageProperty a, long index) throws SQLException
  { _array.setObjectElement(a, index); }
}
