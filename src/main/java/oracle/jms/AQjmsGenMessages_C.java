package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleArray;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleTypes;
import oracle.jpub.runtime.OracleDataMutableArray;

/**
 * Java representation of SQL type SYS.AQ$_JMS_MESSAGES.
 */
public class AQjmsGenMessages_C implements OracleData, OracleDataFactory {

    /**
     * The SQL type name of this type.
     */
    public static final String _SQL_NAME = "SYS.AQ$_JMS_MESSAGES";

    /**
     * The SQL type code of this type.
     */
    public static final int _SQL_TYPECODE = OracleTypes.ARRAY;

    /**
     * _array will contain the Java Object representation of this collection.
     */
    OracleDataMutableArray _array;

    /**
     * A OracleDataFactory instance of this class used for mapping SQL type AQ$_JMS_MESSAGES to Java class AQjmsGenMessages_C.
     */
    private static final AQjmsGenMessages_C _AQjmsGenMessages_CFactory = new AQjmsGenMessages_C();

    /**
     * Factory required for mapping SQL type SYS.AQ$_JMS_MESSAGES to Java class AQjmsGenMessages_C.
     */
    public static OracleDataFactory getOracleDataFactory() {
        // The same instance is returned on every call. Use it only to call create.
        return _AQjmsGenMessages_CFactory;
    }

    /**
     * Create an empty AQjmsGenMessages_C object.
     */
    public AQjmsGenMessages_C() {
        // Starts with a null element array. create replaces _array right after this constructor
        // runs.
        this((AQjmsGenMessage_C[]) null);
    }

    /**
     * Create an AQjmsGenMessages_C object holding the given elements.
     */
    public AQjmsGenMessages_C(AQjmsGenMessage_C[] elements) {
        // Each element is a STRUCT and is converted through the AQjmsGenMessage_C factory, so it
        // comes back as AQjmsGenMessage_C.
        _array = new OracleDataMutableArray(OracleTypes.STRUCT, elements, AQjmsGenMessage_C.getFactory());
    }

    /**
     * Convert this object into a JDBC array of type SYS.AQ$_JMS_MESSAGES.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public Object toJDBCObject(Connection conn) throws SQLException {
        // The SQL name is passed so that the driver builds the named collection type
        // SYS.AQ$_JMS_MESSAGES.
        return _array.toJDBCObject(conn, _SQL_NAME);
    }

    /**
     * Create an AQjmsGenMessages_C object from an OracleArray object.
     * It is used by JDBC driver. You should not need to call this method directly.
     */
    public OracleData create(Object o, int i) throws SQLException {
        if (o == null)
            return null;
        AQjmsGenMessages_C r = new AQjmsGenMessages_C();
        // Any non-null input must be an OracleArray; anything else fails here with a
        // ClassCastException.
        r._array = new OracleDataMutableArray(OracleTypes.STRUCT, (OracleArray) o, AQjmsGenMessage_C.getFactory());
        return r;
    }

    /**
     * Return the length of the underlying Java object array.
     */
    public int length() throws SQLException {
        return _array.length();
    }

    /**
     * Return the base SQL type code of the underlying JDBC array.
     */
    public int getBaseType() throws SQLException {
        return _array.getBaseType();
    }

    /**
     * Return the base SQL type name of the underlying JDBC array.
     */
    public String getBaseTypeName() throws SQLException {
        return _array.getBaseTypeName();
    }

    /**
     * Return a copy of the underlying Java object array.
     */
    public AQjmsGenMessage_C[] getArray() throws SQLException {
        // The target array has the current length and the element type, so the cast to
        // AQjmsGenMessage_C[] holds.
        return (AQjmsGenMessage_C[]) _array.getObjectArray(new AQjmsGenMessage_C[_array.length()]);
    }

    /**
     * Set the contents of the underlying Java object array using the content of a given object array.
     */
    public void setArray(AQjmsGenMessage_C[] a) throws SQLException {
        _array.setObjectArray(a);
    }

    /**
     * Return a copy of an underlying Java object sub-array.
     */
    public AQjmsGenMessage_C[] getArray(long index, int count) throws SQLException {
        // The target is sized by sliceLength(index, count), not by count, and the same index is
        // used for the copy.
        return (AQjmsGenMessage_C[]) _array.getObjectArray(index, new AQjmsGenMessage_C[_array.sliceLength(index, count)]);
    }

    /**
     * Set the contents of a Java object sub-array using the content of a given object array.
     */
    public void setArray(AQjmsGenMessage_C[] a, long index) throws SQLException {
        _array.setObjectArray(a, index);
    }

    /**
     * Get Java object indexed by index.
     */
    public AQjmsGenMessage_C getElement(long index) throws SQLException {
        return (AQjmsGenMessage_C) _array.getObjectElement(index);
    }

    /**
     * Set Java object indexed by index.
     */
    public void setElement(AQjmsGenMessage_C sqlData, long index) throws SQLException {
        _array.setObjectElement(sqlData, index);
    }
}
