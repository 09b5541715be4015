package oracle.jms;

import javax.transaction.xa.XAException;
import javax.transaction.xa.XAResource;

/**
 * Supplied by the application to the XA connection factories of AQjmsFactory. When the JDBC
 * connection of an XA session is not XA-capable, the session asks this factory for its
 * XAResource.
 */
public interface AQjmsXAResourceFactory
{
  /**
   * Called with the session that needs the resource; throw XAException when none can be made.
   */
  public XAResource createXAResource(AQjmsXASession session) throws XAException;
}
