/*
 * Wraps a database collection of map message structs as a mutable array whose elements are read
 * and written through AQjmsMapMessage_C's factory. The private static instance, returned by
 * getOracleDataFactory, serves as the factory: create wraps an incoming OracleArray. toJDBCObject
 * turns the array back into a JDBC array of the named collection type for binding. The getters and
 * setters pass straight through to the wrapped array.
 */
package oracle.jms;

import oracle.jdbc.OracleDataFactory;

/**
 * Container class for the oracle ADT
 * SYS.AQ$_JMS_MAP_MESSAGES.
 *
 * Purpose:
 * 1) transport between JMS and JDBC.
 * ----
 */

public class AQjmsMapMessages_C implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final java.lang.String _SQL_NAME = "SYS.AQ$_JMS_MAP_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;

  oracle.jpub.runtime.OracleDataMutableArray _array;
  public static OracleDataFactory getOracleDataFactory()
  {return _AQjmsMapMessages_CFactory;}

  // Constructors
  public AQjmsMapMessages_C()
  {
    // create relies on this constructor and replaces _array right after it.
    this((AQjmsMapMessage_C[])null);
  }

  public AQjmsMapMessages_C(AQjmsMapMessage_C[] a)
  {
    // 2002 is java.sql.Types.STRUCT, the element type. Each element is converted through the map
    // message container's factory.
    _array = new oracle.jpub.runtime.OracleDataMutableArray(2002, a, AQjmsMapMessage_C.getFactory());
  }

  @Override
  public java.lang.Object toJDBCObject(java.sql.Connection conn) throws java.sql.SQLException
  {
    java.lang.Object array_ = _array.toJDBCObject(conn, _SQL_NAME);
    return array_;
  }

  // factory method
  @SuppressWarnings("cast")
  @Override
  public oracle.jdbc.OracleData create(java.lang.Object o, int i)throws java.sql.SQLException {
    if (o == null) return null;
    AQjmsMapMessages_C a = new AQjmsMapMessages_C();
    // The incoming value must be an OracleArray; any other type fails this cast with
    // ClassCastException.
    a._array = new oracle.jpub.runtime.OracleDataMutableArray(2002, ((oracle.jdbc.OracleArray)o), AQjmsMapMessage_C.getFactory());
    return a;
  }

  public int length() throws java.sql.SQLException
  {
    return _array.length();
  }

  public int getBaseType() throws java.sql.SQLException
  {
    return _array.getBaseType();
  }

  public java.lang.String getBaseTypeName() throws java.sql.SQLException
  {
    return _array.getBaseTypeName();
  }

  public AQjmsMapMessage_C[] getArray() throws java.sql.SQLException
  {
    return (AQjmsMapMessage_C[])_array.getObjectArray(new AQjmsMapMessage_C[_array.length()]);
  }

  public void setArray(AQjmsMapMessage_C[] a) throws java.sql.SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsMapMessage_C[] getArray(long index, int count) throws java.sql.SQLException
  {
    // The typed result array is sized with sliceLength(index, count), so it matches the slice that
    // getObjectArray copies.
    return (AQjmsMapMessage_C[])_array.getObjectArray(index, new AQjmsMapMessage_C[_array.sliceLength(index, count)]);
  }

  public void setArray(AQjmsMapMessage_C[] a, long index) throws java.sql.SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsMapMessage_C getElement(long index) throws java.sql.SQLException
  {
    return (AQjmsMapMessage_C)_array.getObjectElement(index);
  }

  public void setElement(AQjmsMapMessage_C a, long index) throws java.sql.SQLException
  {
    _array.setObjectElement(a, index);
  }

  private static final AQjmsMapMessages_C _AQjmsMapMessages_CFactory = new AQjmsMapMessages_C();

}
