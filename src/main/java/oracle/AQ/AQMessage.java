package oracle.AQ;

/**
 * A message of the AQ API: its properties, its payload and, once enqueued or dequeued, its
 * message id. A message holds one payload; the getter of the other payload kind returns null.
 *
 * @see oracle.AQ.AQOracleMessage
 */
public interface AQMessage
{
    /**
     * Dequeue fills enqueue time, state and attempts as well as the sent properties.
     */
    AQMessageProperty getMessageProperty();

    /**
     * Null unless the message was made for a RAW queue.
     */
    AQRawPayload      getRawPayload();

    /**
     * Null unless the message was made for an object type queue.
     */
    AQObjectPayload   getObjectPayload();

    /**
     * Null until the message has been enqueued or was returned by a dequeue.
     */
    byte[]            getMessageId();
}
