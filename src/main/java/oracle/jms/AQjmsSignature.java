package oracle.jms;

import java.sql.SQLException;

import oracle.AQ.AQSignature;
import oracle.jdbc.OracleData;
import oracle.jdbc.OracleDataFactory;

/**
 * This class represents the ADT AQ$_SIG_PROP. It can be used to store attributes
 * for a digital signature. The class includes the signature value, as well
 * as fields used to store and transmit a certificate and parameters
 * for creating the signature.
 *
 * <p>The JMS layer's counterpart of oracle.AQ.AQSignature: same database type and attributes,
 * inherited from it, but its factory creates AQjmsSignature objects, so signatures read from a
 * dequeue or a message property come back in this class.
 */
public class AQjmsSignature extends AQSignature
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

    /**
     * Factory field for this class.
     */
    static final AQjmsSignature _AQjmsSignatureFactory = new AQjmsSignature();

    // derived: read as an AQSignature, then carry its attributes over
    public OracleData create(Object jdbcValue, int sqlType) throws SQLException
    {
        // The superclass reads the database value; a null result stays null here.
        AQSignature s = (AQSignature) super.create(jdbcValue, sqlType);
        if (s == null)
            return null;

        // Copy attribute by attribute, so callers get an AQjmsSignature; any attribute added to
        // AQSignature must also be copied here, or it is lost.
        AQjmsSignature o = new AQjmsSignature();
        o.setSignature(s.getSignature());
        o.setCanalgo(s.getCanalgo());
        o.setDigalgo(s.getDigalgo());
        o.setSigalgo(s.getSigalgo());
        o.setCertificate(s.getCertificate());
        o.setDigval(s.getDigval());
        return o;
    }
}
