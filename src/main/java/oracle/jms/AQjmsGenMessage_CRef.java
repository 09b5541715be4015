package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleRef;
import oracle.jdbc.OracleTypes;

/**
 * Java representation of SQL type REF to SYS.AQ$_JMS_MESSAGE.
 */
public class AQjmsGenMessage_CRef implements OracleData, OracleDataFactory {

    /**
     * The SQL type name of the base type of this type.
     */
    public static final String _SQL_BASETYPE = "SYS.AQ$_JMS_MESSAGE";

    /**
     * The SQL type code of this type.
     */
    public static final int _SQL_TYPECODE = OracleTypes.REF;

    /**
     * _ref must contain an instance of the OracleRef class.
     * The value it contains corresponds to a pointer to a JMS Message object stored somewhere in the database.
     */
    OracleRef _ref;

    /**
     * Factory required for mapping SQL type REF to SYS.AQ$_JMS_MESSAGE to Java class AQjmsGenMessage_CRef.
     */
    public static OracleDataFactory getFactory() {
        // The same instance is returned on every call. Use it only to call create, because its
        // _ref is never set.
        return _AQjmsGenMessage_CRefFactory;
    }

    /**
     * Create an empty AQjmsGenMessage_CRef object.
     */
    public AQjmsGenMessage_CRef() {
    }

    /**
     * Return the underlying OracleRef object.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public Object toJDBCObject(Connection conn) throws SQLException {
        // Returns null for an object made with the no-argument constructor, since _ref is set only
        // by create.
        return _ref;
    }

    /**
     * Create an AQjmsGenMessage_CRef from a OracleRef object.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public OracleData create(Object o, int type) throws SQLException {
        if (o == null)
            return null;
        AQjmsGenMessage_CRef r = new AQjmsGenMessage_CRef();
        // Any non-null input must be an OracleRef; anything else fails here with a
        // ClassCastException.
        r._ref = (OracleRef) o;
        return r;
    }

    /**
     * Return the value of instance variable value.
     * It returns the JMS Message.
     */
    public AQjmsGenMessage_C getValue() throws SQLException {
        // The reference is read again on every call and wrapped in a new object. A null _ref
        // throws a NullPointerException, and a null referenced value gives null.
        return (AQjmsGenMessage_C) AQjmsGenMessage_C.getFactory().create(_ref.getObject(), OracleTypes.REF);
    }

    /**
     * Set the value of instance variable value.
     * It takes a Java JMS Message object as input.
     */
    public void setValue(AQjmsGenMessage_C value) throws SQLException {
        // Writes the value through the reference and replaces the referenced object.
        _ref.setObject(value);
    }

    /**
     * A OracleDataFactory instance of this class.
     */
    static final AQjmsGenMessage_CRef _AQjmsGenMessage_CRefFactory = new AQjmsGenMessage_CRef();
}
