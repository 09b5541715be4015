package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Message;
import jakarta.jms.Topic;
import jakarta.jms.TopicPublisher;

/**
 * A client uses an <CODE>AQjmsTopicPublisher</CODE> 
 * to publish messages on a topic to a publish and subscribe model.
 * 
 * <P>
 * The publish methods contain optional variants to specify subscriber 
 * recipients (a subset of subscribers registered for this topic id)
 * </P>
 */

public interface AQjmsTopicPublisher extends TopicPublisher
{
  /**
   * Proprietary method.
   * Allows an application to publish a message and specify a specific set of
   * recipients for durable subscriber (those who have already registered 
   * interest) Other subscribers that subscribe later will not see the message.
   *
   * @param message the message to publish
   * @param recipList list of recipients to which this message is sent (must
   *                  be a subset of registered subscribers)
   * @exception JMSException - if JMS implementation fails to publish the
   *                           message due to some internal error.
   * @exception JMSSecurityException - if client is not authorized.
   * @exception MessageFormatException - if invalid message specified.
   * @exception InvalidDestinationException - if a client uses this method with
   *                           an invalid topic.
   */

  public void  publish(Message message,
                       AQjmsAgent[] recipList) throws JMSException;

  /**
   * Proprietary method.
   * Allows an application to publish a message and specify a specific set of
   * recipients for durable subscriber (those who have already registered
   * interest) Other subscribers that subscribe later will not see the message.
   *
   * @param topic the <CODE>Topic</CODE> to publish to
   * @param message the message to publish
   * @param recipList list of recipients to which this message is sent (must
   *                  be a subset of registered subscribers)
   * @exception JMSException - if JMS implementation fails to publish the
   *                           message due to some internal error.
   * @exception JMSSecurityException - if client is not authorized.
   * @exception MessageFormatException - if invalid message specified.
   * @exception InvalidDestinationException - if a client uses this method with
   *                           an invalid topic.
   */

  public void  publish(Topic topic,
                       Message message,
                       AQjmsAgent[] recipList) throws JMSException;

  /**
   * Proprietary method.
   * Allows an application to publish a message and specify a specific set of
   * recipients for durable subscriber (those who have already registered
   * interest) Other subscribers that subscribe later will not see the message.
   *
   * @param message the message to publish
   * @param recipList list of recipients to which this message is sent (must
   be a subset of registered subscribers)
   * @param deliveryMode delivery mode for this publish.
   * @param priority publish priority for this message.
   * @param timeToLive message's lifetime (in milliseconds). Note that this
   *                   time is used for purging purposes and has no
   *                   relation to visibility time (delay)
   * @exception JMSException - if JMS implementation fails to publish the
   *                           message due to some internal error.
   * @exception JMSSecurityException - if client is not authorized.
   * @exception MessageFormatException - if invalid message specified.
   * @exception InvalidDestinationException - if a client uses this method with
   *                           an invalid topic.
   */

  public void  publish(Message message,
                       AQjmsAgent[] recipList,
                       int deliveryMode,
                       int priority,
                       long timeToLive) throws JMSException;

  /**
   * Proprietary method.
   * Allows an application to publish a message and specify a specific set of
   * recipients for durable subscriber (those who have already registered
   * interest) Other subscribers that subscribe later will not see the message.
   *
   * @param topic the <CODE>Topic</CODE> to publish to
   * @param message the message to publish
   * @param recipList list of recipients to which this message is sent (must
   *                  be a subset of registered subscribers)
   * @param deliveryMode delivery mode for this publish.
   * @param priority publish priority for this message.
   * @param timeToLive message's lifetime (in milliseconds). Note that this
   *                   time is used for purging purposes and has no
   *                   relation to visibility time (delay)
   * @exception JMSException - if JMS implementation fails to publish the
   *                           message due to some internal error.
   * @exception JMSSecurityException - if client is not authorized.
   * @exception MessageFormatException - if invalid message specified.
   * @exception InvalidDestinationException - if a client uses this method with
   *                           an invalid topic.
   */

  public void  publish(Topic topic,
                       Message message,
                       AQjmsAgent[] recipList,
                       int deliveryMode,
                       int priority,
                       long timeToLive) throws JMSException;

  /**
   * Set the name of an XSL transformation to be applied to a XML message.
   * <br> Input: name of XSL transformation
   */
  public void setTransformation(String xslname);

  /**
   * Get the name of an XSL transformation to be applied to a XML message.
   * <br> return name of the current XSL transformation.
   */
  public String getTransformation();
}
