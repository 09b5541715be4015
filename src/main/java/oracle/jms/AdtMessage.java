/*
 * Extends the JMS Message contract with an Oracle object-type payload: three setter overloads take
 * different Oracle JDBC datum interfaces, and the getter returns a plain Object.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;

import oracle.jdbc.OracleData;
import oracle.sql.CustomDatum;
import oracle.sql.ORAData;

public interface AdtMessage extends Message
{
  // Methods for ADT payload
  void setAdtPayload(CustomDatum payload)
                                  throws JMSException;
  void setAdtPayload(OracleData payload)
                                 throws JMSException;

  void setAdtPayload(ORAData payload)
                                 throws JMSException;


  Object getAdtPayload() throws JMSException;

}
