/*
 * Maps a database collection type whose elements are the three-attribute error-info objects,
 * keeping them in a mutable array holder. The driver uses the static factory instance: create
 * wraps a fetched OracleArray and decodes each element with the error-info factory. toJDBCObject
 * turns the holder back into a driver array under the collection's SQL name. The remaining methods
 * forward to the holder for whole-array, slice and single-element access.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

public class AQjmsArrayErrors
  implements OracleData, OracleDataFactory
{
  public static final String _SQL_NAME = "SYS.AQ$_JMS_ARRAY_ERRORS";
  public static final int _SQL_TYPECODE = 2003;
  
  OracleDataMutableArray _array;
  
  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsArrayErrorsFactory;
  }
  /**
   * Shared factory instance; its own holder is built with a null element array and is never read
   * through this reference.
   */
  private static final AQjmsArrayErrors _AQjmsArrayErrorsFactory = new AQjmsArrayErrors();
  
  public AQjmsArrayErrors()
  {
    this(null);
  }
  
  public AQjmsArrayErrors(AQjmsArrayErrorInfo[] a)
  {
    // 2002 is java.sql.Types.STRUCT, the element kind, and the error-info factory decodes each
    // element; the no-arg constructor passes a null array here.
    this._array = new OracleDataMutableArray(2002, a, AQjmsArrayErrorInfo.getOracleDataFactory());
  }
  
  public Object toJDBCObject(Connection conn)
    throws SQLException
  {
    return this._array.toJDBCObject(conn, "SYS.AQ$_JMS_ARRAY_ERRORS");
  }
  
  public OracleData create(Object jdbcValue, int _sqlType)
    throws SQLException
  {
    if (jdbcValue == null) {
      return null;
    }
    // The holder created by this default constructor is replaced on the next line by one backed by
    // the fetched array. A value that is not an OracleArray fails the cast.
    AQjmsArrayErrors o = new AQjmsArrayErrors();
    o._array = new OracleDataMutableArray(2002, (OracleArray)jdbcValue, AQjmsArrayErrorInfo.getOracleDataFactory());
    
    return o;
  }
  
  public int length()
    throws SQLException
  {
    return this._array.length();
  }
  
  public int getBaseType()
    throws SQLException
  {
    return this._array.getBaseType();
  }
  
  public String getBaseTypeName()
    throws SQLException
  {
    return this._array.getBaseTypeName();
  }
  
  public AQjmsArrayErrorInfo[] getArray()
    throws SQLException
  {
    // Passes a typed array of the current length so the result can be cast to
    // AQjmsArrayErrorInfo[]; a plain Object[] would make the cast fail.
    return (AQjmsArrayErrorInfo[])this._array.getObjectArray(new AQjmsArrayErrorInfo[this._array.length()]);
  }
  
  public void setArray(AQjmsArrayErrorInfo[] a)
    throws SQLException
  {
    this._array.setObjectArray(a);
  }
  
  public AQjmsArrayErrorInfo[] getArray(long index, int count)
    throws SQLException
  {
    // Sizes the target by sliceLength(index, count) rather than by count itself, so the array
    // matches what the holder reports for that slice.
    return (AQjmsArrayErrorInfo[])this._array.getObjectArray(index, new AQjmsArrayErrorInfo[this._array.sliceLength(index, count)]);
  }
  
  public void setArray(AQjmsArrayErrorInfo[] a, long index)
    throws SQLException
  {
    this._array.setObjectArray(a, index);
  }
  
  public AQjmsArrayErrorInfo getElement(long index)
    throws SQLException
  {
    return (AQjmsArrayErrorInfo)this._array.getObjectElement(index);
  }
  
  public void setElement(AQjmsArrayErrorInfo o, long index)
    throws SQLException
  {
    this._array.setObjectElement(o, index);
  }
}
