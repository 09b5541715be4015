/*
 * Declares the operations on a queue: reading its identity and properties, creating messages,
 * enqueuing, dequeuing, and listing subscribers. Enqueue calls return a byte array. Each dequeue
 * and propDequeue call comes in four overloads that differ only in what they take to build the
 * payload: nothing, a Class, a CustomDatumFactory, or an OracleDataFactory.
 */
package oracle.AQ;

import oracle.jdbc.OracleDataFactory;
import oracle.sql.CustomDatumFactory;

public interface AQQueue extends AQQueueAdmin
{
    String     getOwner()             throws AQException;
    String     getName()             throws AQException;
    String     getQueueTableName()    throws AQException;
    AQQueueProperty getProperty()       throws AQException;
    
    boolean   isSecure();
    AQMessage  createMessage()      throws AQException;

    byte[]       enqueue(AQEnqueueOption option,
                          AQMessage message)   throws AQException ;
    byte[]       propEnqueue(AQEnqueueOption option,
                          AQMessage message)   throws AQException ;
    AQMessage  dequeue(AQDequeueOption option)           throws AQException;

    /**
     * The Class, CustomDatumFactory and OracleDataFactory overloads mirror the payload kinds
     * AQOracleObjectPayload can hold.
     */
    AQMessage  dequeue(AQDequeueOption option,
                          Class aClass)                   throws AQException;

    AQMessage  dequeue(AQDequeueOption option,
                          CustomDatumFactory factory)     throws AQException;

    AQMessage dequeue(AQDequeueOption option,
                          OracleDataFactory factory)      throws AQException;
    
    AQMessage  propDequeue(AQDequeueOption option)          throws AQException;

    AQMessage  propDequeue(AQDequeueOption option,
                          Class aClass)                   throws AQException;

    AQMessage  propDequeue(AQDequeueOption option,
                          CustomDatumFactory factory)     throws AQException;

    AQMessage propDequeue(AQDequeueOption option,
                          OracleDataFactory factory)      throws AQException;

    AQAgent[]     getSubscribers()        throws AQException;
   
    void   close();
    
}
