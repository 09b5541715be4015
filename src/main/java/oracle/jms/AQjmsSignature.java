package oracle.jms;

import java.sql.Connection;
import java.sql.SQLException;

import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;
import oracle.jdbc.OracleStruct;
import oracle.jdbc.OracleTypes;
import oracle.jdbc.internal.ObjectData;
import oracle.jpub.runtime.OracleDataMutableStruct;

/**
 * This class represents the ADT AQ$_SIG_PROP. It can be used to store attributes
 * for a digital signature. The class includes the signature value, as well
 * as fields used to store and transmit a certificate and parameters
 * for creating the signature.
 *
 * <p>The JMS layer's counterpart of oracle.AQ.AQSignature: same database type, same attributes
 * in the same order, but its factory creates AQjmsSignature objects, so signatures read from a
 * dequeue or a message property come back in this class.
 */
public class AQjmsSignature implements OracleData, OracleDataFactory, ObjectData
{
        /**
         * Constructor: Creates an object of AQjmsSignature.
     */
    public AQjmsSignature() 
    {
    }


    
    /**
         * Returns the OracleDataFactory for this class.
     */
    public static OracleDataFactory getFactory()
    {
        return _AQjmsSignatureFactory;
    }
    
    // JPub fields
    public static final String _SQL_NAME = "SYS.AQ$_SIG_PROP";
    public static final int _SQL_TYPECODE = OracleTypes.STRUCT;
    
    /**
     * Each instance wraps six attributes whose positions match _sqlType; the accessors below read
     * and write by these indexes, so the order must not change.
     */
    OracleDataMutableStruct _struct = new OracleDataMutableStruct(new Object[6], _sqlType, _factory);
    
    /**
     * Index 0 is the signature and 5 the digest value as BINARY; indexes 1 to 4 are the three
     * algorithm names and the certificate as VARCHAR.
     */
    static int[] _sqlType = {  OracleTypes.BINARY , OracleTypes.VARCHAR , OracleTypes.VARCHAR , OracleTypes.VARCHAR , OracleTypes.VARCHAR , OracleTypes.BINARY ,  };
    /**
     * No attribute is itself an object type, so every factory slot stays null.
     */
    static OracleDataFactory[] _factory = new OracleDataFactory[6];
    
    
    /**
     * Factory field for this class.
     */

    static final AQjmsSignature _AQjmsSignatureFactory = new AQjmsSignature();
    
    
    // derived
    public Object toJDBCObject(Connection conn) throws SQLException
    {
      // Always converts under the SYS.AQ$_SIG_PROP type name, the same value as _SQL_NAME.
      return _struct.toJDBCObject(conn, "SYS.AQ$_SIG_PROP");
    }
    
    
    // derived
    public OracleData create(Object jdbcValue, int sqlType) throws SQLException
    {
        // A SQL NULL maps to a null Java object, not to an empty signature.
        if (jdbcValue == null) {
            return null;
        }
        
        AQjmsSignature o = new AQjmsSignature();

        // Any value that is not an AQjmsSignature is cast to OracleStruct, so another type fails
        // here with ClassCastException.
        if(jdbcValue instanceof AQjmsSignature)
           o.shallowCopy( (AQjmsSignature) jdbcValue);
        else
        o._struct = new OracleDataMutableStruct((OracleStruct)jdbcValue, _sqlType, _factory);
        
        return o;
        
    }
    
    
    // derived: just set the struct
    void shallowCopy(AQjmsSignature o) throws SQLException
    {
        // Shares the struct rather than copying it, so setters on either object change both.
        _struct = o._struct;
    }    

    // apply getter on the struct field
    public byte[] getSignature() throws java.sql.SQLException
    {
        // The casts follow _sqlType; a struct holding another type at this index fails with
        // ClassCastException.
        return (byte[]) _struct.getAttribute(0);
    }
    
    // apply setter on the struct field
    public void setSignature(byte[] signature) throws java.sql.SQLException
    {
         _struct.setAttribute(0, signature);
    }
    
    // apply getter on the struct field
    public String getCanalgo() throws java.sql.SQLException
    {
        return (String) _struct.getAttribute(1);
    }
    
    // apply setter on the struct field
    public void setCanalgo(String canalgo) throws java.sql.SQLException
    {
         _struct.setAttribute(1, canalgo);
    }

    // apply getter on the struct field
    public String getDigalgo() throws java.sql.SQLException
    {
        return (String) _struct.getAttribute(2);
    }
    
    // apply setter on the struct field
    public void setDigalgo(String digalgo) throws java.sql.SQLException
    {
         _struct.setAttribute(2, digalgo);
    }
    
    // apply getter on the struct field
    public String getSigalgo() throws java.sql.SQLException
    {
        return (String) _struct.getAttribute(3);
    }
    
    // apply setter on the struct field
    public void setSigalgo(String sigalgo) throws java.sql.SQLException
    {
         _struct.setAttribute(3, sigalgo);
    }

    // apply getter on the struct field
    public String getCertificate() throws java.sql.SQLException
    {
        return (String) _struct.getAttribute(4);
    }
    
    // apply setter on the struct field
    public void setCertificate(String certificate) throws java.sql.SQLException
    {
         _struct.setAttribute(4, certificate);
    }
    
    // apply getter on the struct field
    public byte[] getDigval() throws java.sql.SQLException
    {
        return (byte[]) _struct.getAttribute(5);
    }
    
    // apply setter on the struct field
    public void setDigval(byte[] digval) throws java.sql.SQLException
    {
         _struct.setAttribute(5, digval);
    }
    
}
