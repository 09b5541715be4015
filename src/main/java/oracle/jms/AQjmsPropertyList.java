/*
 * Maps Oracle's SQL collection _SQL_NAME of user property objects to a Java wrapper around an
 * OracleDataMutableArray of AQjmsProperty elements. The shared static instance returned by
 * getFactory is what the driver uses. Its create wraps an OracleArray read from the database in a
 * new instance, and toJDBCObject converts the held array back for binding. Length, type and
 * element access all hand off to _array, so indexing rules are those of the runtime array.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;


public class AQjmsPropertyList
  implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_USERPROPARRAY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.ARRAY;

  /* mutable array */
  oracle.jpub.runtime.OracleDataMutableArray _array;

  /**
   * Factory-only instance built by the no-argument constructor, so its own array holds no
   * elements.
   */
  static final AQjmsPropertyList _AQjmsPropertyListFactory = new AQjmsPropertyList();

  public static OracleDataFactory getFactory()
  { return _AQjmsPropertyListFactory; }

  /* constructors */

  public AQjmsPropertyList()
  {
    this((AQjmsProperty[])null);
  }

 public AQjmsPropertyList(AQjmsProperty[] a)
  {

    // 2002 is java.sql.Types.STRUCT. Each element is converted through AQjmsProperty's factory,
    // which either shares an AQjmsProperty's struct or wraps an OracleStruct.
    _array = new oracle.jpub.runtime.OracleDataMutableArray(2002, a, AQjmsProperty.getFactory());

  }

  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);
  }

  /* OracleDataFactory interface */
  public OracleData create(Object jdbcValue, int sqlType) throws SQLException
  {
    // A SQL NULL collection yields null, not an empty list.
    if (jdbcValue == null) return null;
    AQjmsPropertyList a = new AQjmsPropertyList();
    // The new instance's array is replaced by one wrapping the database array, with elements still
    // made by AQjmsProperty's factory.
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(2002, (oracle.jdbc.OracleArray)jdbcValue, AQjmsProperty.getFactory());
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

  public AQjmsProperty[] getArray() throws SQLException
  {
    // The typed target array is sized to the whole collection so the result comes back as
    // AQjmsProperty[].
    return (AQjmsProperty[])_array.getObjectArray(new AQjmsProperty[_array.length()]);
  }

  public void setArray(AQjmsProperty[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsProperty[] getArray(long index, int count) throws SQLException
  {
    // Slice length comes from sliceLength(index, count), so the result may be shorter than count.
    return (AQjmsProperty[])_array.getObjectArray(index, new AQjmsProperty[_array.sliceLength(index, count)
]);
  }

  public void setArray(AQjmsProperty[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsProperty getElement(long index) throws SQLException
  {
    return (AQjmsProperty)_array.getObjectElement(index);
  }

  public void setElement(AQjmsProperty a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
