/*
 * Holds a list of AQjmsAgent entries in a mutable array holder so the list can be written to and
 * read from the database as the SYS.AQ$_RECIPIENTS SQL type. A single shared instance serves as
 * the factory. The driver calls create with a fetched array, and toJDBCObject converts the list
 * back when writing. Length, base type and element access are all handled by the holder.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jpub.runtime.OracleDataMutableArray;

/** 
 *  Collection of Recipients.
 */
public class AQjmsRecipients implements OracleData, OracleDataFactory
{

  // --- Constants

  public static final String _SQL_NAME = "SYS.AQ$_RECIPIENTS";

  public static final int _SQL_TYPECODE = 2003;

  // --- Globals

  OracleDataMutableArray _array;

  // --- Shared factory instance

  private static final AQjmsRecipients _AQjmsRecipientsFactory = new AQjmsRecipients();

  public static OracleDataFactory getOracleDataFactory()
  {
    return _AQjmsRecipientsFactory;
  }

  // --- Creation of uninitialized object to be filled

  public AQjmsRecipients()
  {
    this((AQjmsAgent[]) null);
  }

  // --- Tailored constructor

  public AQjmsRecipients(AQjmsAgent[] a)
  {
    // Each element is converted through AQjmsAgent's factory; the no-argument constructor passes a
    // null array here.
    _array = new OracleDataMutableArray(2002, a,
      AQjmsAgent.getFactory());
  }

  // --- Generic data

  @Override
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _array.toJDBCObject(conn, _SQL_NAME);
  }

  @Override
  public OracleData create(Object ja, int sqlType) throws SQLException
  {
    // A null database value yields a null object, not an empty recipient list.
    if (ja == null) {
      return null;
    } 
    // A fresh instance is built first, then its holder is replaced so it wraps the fetched array.
    AQjmsRecipients a = new AQjmsRecipients();
    a._array = new OracleDataMutableArray(2002, (OracleArray) ja,
      AQjmsAgent.getFactory());
    return a;
  }

  // --- Tailored data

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

  public AQjmsAgent[] getArray() throws SQLException
  {
    // The target array is sized from the current length, so three agents give a three-slot array.
    return (AQjmsAgent[]) _array.getObjectArray(new AQjmsAgent[_array.length()]);
  }

  public void setArray(AQjmsAgent[] a) throws SQLException
  {
    _array.setObjectArray(a);
  }

  public AQjmsAgent[] getArray(long index, int count) throws SQLException
  {
    // The result array is sized by sliceLength for the requested index and count.
    return (AQjmsAgent[]) _array.getObjectArray(index, new AQjmsAgent[_array
      .sliceLength(index, count)]);
  }

  public void setArray(AQjmsAgent[] a, long index) throws SQLException
  {
    _array.setObjectArray(a, index);
  }

  public AQjmsAgent getElement(long index) throws SQLException
  {
    return (AQjmsAgent) _array.getObjectElement(index);
  }

  public void setElement(AQjmsAgent a, long index) throws SQLException
  {
    _array.setObjectElement(a, index);
  }

}
