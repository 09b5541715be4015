/*
 * Wraps a database collection of text-message objects (SQL type SYS.AQ$_JMS_TEXT_MESSAGES) so JDBC
 * can read and write it as a Java array. The shared factory instance's create turns a JDBC array
 * into a new wrapper, and toJDBCObject converts it back for a given connection. All length, slice
 * and element access is delegated to the OracleDataMutableArray in _array, which builds elements
 * with AQjmsTextMessage_C's factory.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsTextMessages_C implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_TEXT_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;

  OracleDataMutableArray _array;

  /**
   * Shared factory instance returned by getOracleDataFactory; its own _array wraps a null array,
   * and its create method builds the real instances.
   */
  private static final AQjmsTextMessages_C _AQjmsTextMessages_CFactory =
    new AQjmsTextMessages_C();

  public static OracleDataFactory getOracleDataFactory()
  { return _AQjmsTextMessages_CFactory; }

  // constructor
  public AQjmsTextMessages_C()
  {
    this((AQjmsTextMessage_C[])null);
  }

  public AQjmsTextMessages_C(
    AQjmsTextMessage_C[] a)
  {
 
    _array = new OracleDataMutableArray(2002, a, 
AQjmsTextMessage_C.getFactory());
  }

  // array methods
  public Object toJDBCObject(Connection conn) throws SQLException
  { return _array.toJDBCObject(conn, _SQL_NAME); }

  public OracleData create(Object jdbcArray, int sqlType) throws SQLException
  {
    if (jdbcArray == null) return null;
 
    // A new wrapper is built rather than filling this one, so the shared factory instance is never
    // modified; the null-backed array from the no-arg constructor is replaced on the next line.
    AQjmsTextMessages_C a = new AQjmsTextMessages_C();
    { a._array = new OracleDataMutableArray(2002, (OracleArray)jdbcArray, 
AQjmsTextMessage_C.getFactory()); }
    return a;
  }

  public int length() throws SQLException
  { return _array.length(); }

  public int getBaseType() throws SQLException
  { return _array.getBaseType(); }

  public String getBaseTypeName() throws SQLException
  { return _array.getBaseTypeName(); }

  public AQjmsTextMessage_C[] getArray() throws SQLException
  { 
    // The target array is presized to the full length and typed AQjmsTextMessage_C[], so the cast
    // of the returned array succeeds.
    return (oracle.jms.AQjmsTextMessage_C[])_array.getObjectArray(
      new AQjmsTextMessage_C[_array.length()]); }

  public void setArray(AQjmsTextMessage_C[] a) throws SQLException
  { _array.setObjectArray(a); }

  public AQjmsTextMessage_C[] getArray(long index, int count)
    throws SQLException
  { 
    return (oracle.jms.AQjmsTextMessage_C[])_array.getObjectArray(
      index,
      new AQjmsTextMessage_C[_array.sliceLength(index, count)]); }

  public void setArray(AQjmsTextMessage_C[] a, long index)
    throws SQLException
  { _array.setObjectArray(a, index); }

  public AQjmsTextMessage_C getElement(long index) throws SQLException
  { return (AQjmsTextMessage_C)_array.getObjectElement(index); }

  public void setElement(AQjmsTextMessage_C o, long index) throws SQLException
  { _array.setObjectElement(o, index); }
}
