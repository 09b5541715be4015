package oracle.jms;

import jakarta.jms.JMSException;

/**
 * A client uses an <CODE>AQjmsTopicPublisher</CODE> 
 * to publish messages on a topic to a publish and subscribe model.
 * 
 * <P>
 * The publish methods contain optional variants to specify subscriber 
 * recipients (a subset of subscribers registered for this topic id)
 * </P>
 */

public class AQjmsTopicPublisherImpl extends AQjmsProducer implements  AQjmsTopicPublisher
{
  public AQjmsTopicPublisherImpl(AQjmsSession jms_sess,
                                 AQjmsDestination jms_dest) 
		            throws JMSException
  {
    // Passes 20, the same value that every connection this factory creates is given.
    super(jms_sess, jms_dest, 20); 
  }

}
