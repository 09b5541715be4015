/*
 * Holds an Oracle REF to a SYS.AQ$_JMS_USERPROPERTY object. create wraps the OracleRef from the
 * driver, and toJDBCObject hands the same ref back unchanged. getValue fetches the referenced
 * object and builds an AQjmsProperty from it.
 */
package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;


public class AQjmsPropertyRef
  implements oracle.jdbc.OracleData, oracle.jdbc.OracleDataFactory
{
  public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_USERPROPERTY";
  public static final int _SQL_TYPECODE = oracle.jdbc.OracleTypes.REF;

  oracle.jdbc.OracleRef _ref;

  static final AQjmsPropertyRef _AQjmsPropertyRefFactory = new AQjmsPropertyRef();

  public static OracleDataFactory getFactory()
  { return _AQjmsPropertyRefFactory; }


  /* OracleData interface */
  public Object toJDBCObject(Connection conn) throws SQLException
  {
    return _ref;
  }

  /* OracleDataFactory interface */
  public OracleData create(Object jdbcValue, int sqlType) throws SQLException
  {
    if (jdbcValue == null) return null;
    AQjmsPropertyRef r = new AQjmsPropertyRef();
    r._ref = (oracle.jdbc.OracleRef)jdbcValue;
    return r;
  }

  /* accessor methods */
  public AQjmsProperty getValue() throws SQLException
  {
	// 2006 is java.sql.Types.REF. AQjmsProperty.create does not use the sqlType argument and takes
	// the fetched object as a struct.
	AQjmsProperty tempproperty = (AQjmsProperty) 
	  AQjmsProperty.getFactory().create(_ref.getObject(),2006);
    return tempproperty;
  }

  public void setValue(AQjmsProperty c) throws SQLException
  {
    // Stores c as the referenced object through the ref, with no conversion here.
    _ref.setObject(c);
  }

}
