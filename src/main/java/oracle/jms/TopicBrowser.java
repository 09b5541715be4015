/*
 * Declares how to browse a topic: get the topic, the selector string and an enumeration of
 * messages, purge those already seen, and close.
 */
package oracle.jms;

import jakarta.jms.JMSException;
import jakarta.jms.Topic;

import java.util.Enumeration;

public interface TopicBrowser
{

  // Methods from MessageBrowser
  public Topic getTopic() throws JMSException;
  public String getMessageSelector()
                            throws JMSException;
  /**
   * Returns a raw Enumeration, so the element type is not checked at compile time.
   */
  public Enumeration  getEnumeration()
                                 throws JMSException;

  // method to purge seen messages
  public void purgeSeen()
                 throws JMSException;

  public void close()  throws JMSException;
}
