/*
 * Maps an Oracle SQL collection, named by _SQL_NAME, to a Java wrapper around an
 * OracleDataMutableArray of AQjmsObjectMessage_C elements. One shared static instance acts as the
 * factory. The driver calls create on it with an OracleArray read from the database, and create
 * returns a new instance wrapping that array. toJDBCObject turns the held array back into a JDBC
 * array for binding. Every accessor hands straight off to _array.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;


public class AQjmsObjectMessages_C
  implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_OBJECT_MESSAGES";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.ARRAY;

  /* mutable array */
  oracle.jpub.runtime.OracleDataMutableArray _array;

  /**
   * This empty instance exists to serve getOracleDataFactory. Its own array holds no elements.
   */
  private static final AQjmsObjectMessages_C _AQjmsObjectMessages_CFactory = new AQjmsObjectMessages_C();

  public static oracle.jdbc.OracleDataFactory getOracleDataFactory()
  { return _AQjmsObjectMessages_CFactory; }

  /* constructors */
  public AQjmsObjectMessages_C()
  {
    this((AQjmsObjectMessage_C[])null);
  }

  public AQjmsObjectMessages_C(AQjmsObjectMessage_C[] a)
  {

    // 2002 is java.sql.Types.STRUCT, the SQL type of each element, and each element is built by
    // AQjmsObjectMessage_C's factory.
    _array = new oracle.jpub.runtime.OracleDataMutableArray(2002, a, AQjmsObjectMessage_C.getFactory());

  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);
  }

  /* OracleDataFactory interface */
  public OracleData create(Object jdbcValue, int sqlType) throws SQLException
  {
    // A SQL NULL collection maps to a null Java reference, not to an empty wrapper.
    if (jdbcValue == null) return null;
    AQjmsObjectMessages_C a = new AQjmsObjectMessages_C();
    // The new instance's array, made by the constructor on the line above, is replaced by one
    // wrapping the database value.
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(2002, (oracle.jdbc.OracleArray)jdbcValue, AQjmsObjectMessage_C.getFactory());
    return a;
  }

  /* accessor methods */
  public int length() throws SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws SQLException
  {
    return _array.getBaseType();
  }

  public String getBaseTypeName() throws SQLException
  {
    return _array.getBaseTypeName();
  }

  public AQjmsObjectMessage_C[] getArray() throws SQLException
  {
    // The target array is sized to the current length so getObjectArray fills it exactly and
    // returns it with the element type already set.
    return (AQjmsObjectMessage_C[])_array.getObjectArray(new AQjmsObjectMessage_C[_array.length()]);
  }

  public void setArray(AQjmsObjectMessage_C[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsObjectMessage_C[] getArray(long index, int count) throws SQLException
  {
    // The slice array is sized by sliceLength(index, count) and not by count, so its length
    // follows what the array reports for that range.
    return (AQjmsObjectMessage_C[])_array.getObjectArray(index, new AQjmsObjectMessage_C[_array.sliceLength(index, count)
]);
  }

  public void setArray(AQjmsObjectMessage_C[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsObjectMessage_C getElement(long index) throws SQLException
  {
    return (AQjmsObjectMessage_C)_array.getObjectElement(index);
  }

  public void setElement(AQjmsObjectMessage_C a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
