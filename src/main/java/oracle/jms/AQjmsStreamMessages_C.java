/*
 * Holds a SYS.AQ$_JMS_STREAM_MESSAGES collection as a mutable array whose elements are
 * AQjmsStreamMessage_C objects built by that class's factory. It offers typed whole-array, slice
 * and single-element accessors and converts back to a JDBC array under the same SQL name.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsStreamMessages_C implements OracleData , OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_STREAM_MESSAGES";
  public static final int _SQL_TYPECODE = 2003;

  OracleDataMutableArray _array;

  /* constructors */
  public AQjmsStreamMessages_C()
  {
    this((AQjmsStreamMessage_C[])null);
  }

  public AQjmsStreamMessages_C(AQjmsStreamMessage_C[] a)
  {
    // The element type code matches AQjmsStreamMessage_C._SQL_TYPECODE, and elements are
    // materialised through that class's factory.
    _array = new OracleDataMutableArray(2002, a, AQjmsStreamMessage_C.getFactory());
  }

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsStreamMessages_CFactory;
  }
  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
     return _array.toJDBCObject(conn, "SYS.AQ$_JMS_STREAM_MESSAGES");
  }

  public OracleData create(Object o, int sqlType) throws SQLException
  {
    if (o == null) return null;

    // The array built by the default constructor is replaced at once. sqlType is ignored, and o
    // must be an OracleArray or the cast throws ClassCastException.
    AQjmsStreamMessages_C result = new AQjmsStreamMessages_C();
    result._array = new OracleDataMutableArray(2002, (OracleArray)o, AQjmsStreamMessage_C.getFactory());

    return result;
  }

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

  public AQjmsStreamMessage_C[] getArray() throws SQLException
  {
     // A typed array of exactly length() entries is passed so that the result can be cast to
     // AQjmsStreamMessage_C[].
     return((AQjmsStreamMessage_C[])_array.getObjectArray(new AQjmsStreamMessage_C[_array.length()]));
  }

  public void setArray(AQjmsStreamMessage_C[] a) throws SQLException
  {
     _array.setObjectArray(a);
  }

  public AQjmsStreamMessage_C[] getArray(long index, int count) throws SQLException
  {
     // The destination array is sized by sliceLength(index, count) rather than by count itself.
     return((AQjmsStreamMessage_C[])_array.getObjectArray(index, new AQjmsStreamMessage_C[_array.sliceLength(index, count)]));
  }

  public void setArray(AQjmsStreamMessage_C[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsStreamMessage_C getElement(long index) throws SQLException
  {
    return(AQjmsStreamMessage_C) _array.getObjectElement(index);
  }

  public void setElement(AQjmsStreamMessage_C a, long index) throws SQLException
  {
     _array.setObjectElement(a, index);
  }

  /**
   * Shared instance handed out by getOracleDataFactory and used as the factory for create.
   */
  private static final AQjmsStreamMessages_C _AQjmsStreamMessages_CFactory =
    new AQjmsStreamMessages_C();

};
