/*
 * Maps the database collection type SYS.AQ$_JMS_BYTES_MESSAGES to Java, keeping the elements in an
 * OracleDataMutableArray that turns each element struct into an AQjmsBytesMessage_C through that
 * class's factory. The static instance returned by getOracleDataFactory serves as the driver's
 * factory, whose create wraps an OracleArray fetched from the database. toJDBCObject converts the
 * elements back under the collection's SQL name, and the remaining methods pass whole-array, slice
 * and single-element reads and writes to _array.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsBytesMessages_C
                            implements OracleData, OracleDataFactory
{

  public static final String _SQL_NAME = "SYS.AQ$_JMS_BYTES_MESSAGES";
  
  public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

  OracleDataMutableArray   _array;


  /* constructor */
  public AQjmsBytesMessages_C()
  {
    // The cast selects the array constructor for a null argument, giving a wrapper with no initial
    // elements.
    this((AQjmsBytesMessage_C[])null);
  }
  public AQjmsBytesMessages_C(AQjmsBytesMessage_C[] a)
  {
    _array = new OracleDataMutableArray(OracleTypes.STRUCT, a, 
                                         AQjmsBytesMessage_C.getFactory());
  }
  
  public Object toJDBCObject(Connection jdbc_connection) throws SQLException {
    return _array.toJDBCObject(jdbc_connection, _SQL_NAME);
  }
  
  //shallow clone
  public OracleData create(Object d, int sqlType) throws SQLException
  {
    if (d == null)
      return null;
    AQjmsBytesMessages_C a = new AQjmsBytesMessages_C();
    // The input must be an OracleArray, and its elements are built with AQjmsBytesMessage_C's
    // factory.
    a._array = new OracleDataMutableArray(OracleTypes.STRUCT, (OracleArray) d, AQjmsBytesMessage_C.getFactory());
    return a;
  }
  
  private static final AQjmsBytesMessages_C _AQjmsBytesMessages_CFactory = new AQjmsBytesMessages_C();

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsBytesMessages_CFactory;
  }

  // accessor methods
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

  public AQjmsBytesMessage_C[] getArray() throws SQLException
  {
    // A typed array of the current length is supplied so that the result can be cast to
    // AQjmsBytesMessage_C[].
    return (AQjmsBytesMessage_C[])_array.getObjectArray(
                                 new AQjmsBytesMessage_C[_array.length()]);
  }
  
  public void setArray(AQjmsBytesMessage_C[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }
  
  public AQjmsBytesMessage_C[] getArray(long index, int count) throws SQLException
  {
    // The target array is sized by sliceLength, so its length matches the number of elements the
    // slice starting at index actually holds.
    return (AQjmsBytesMessage_C[])_array.getObjectArray(index,
                       new AQjmsBytesMessage_C[_array.sliceLength(index, count)]);
  }
  
  public void setArray(AQjmsBytesMessage_C[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }
  
  public AQjmsBytesMessage_C getElement(long index) throws SQLException
  {
    return (AQjmsBytesMessage_C)_array.getObjectElement(index);
  }
  
  public void setElement(AQjmsBytesMessage_C a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }
}
