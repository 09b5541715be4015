package oracle.jms;

import jakarta.jms.QueueSender;

/** 
  *  A <code>QueueSender</code> is to send messages to a queue.
  * 
  * <p>This interface has a class level transformation. This transformation
  * by default is set to null. If a transformation is set for
  * <code>QueueSender</code> it will be executed
  * after all the transformation set for the queueing operation are executed.
  * The transformation is set as a string in the following format:
  *           [schema.]package.function().
  * 
  * <p> The schema specified will be the queue schema if not specified explicitly.
  * 
  * <p> The transformation has to be type return AnyData and
  * must have a single input of type AnyData.
  * 
  * <p> This transformation will not go through
  * <code>AQjmsDestination.setTransformation()</code>. Hence it will not be
  * reset if the user uses the <code>AQjmsDestination.unsetTransformation()</code>.
  * The transformation can be reset only using
  * <code>AQjmsQueueSender.setTransformation()</code>.
  * 
  * <p> When the <code>QueueSender</code> is used to send a message.
  * The transformations associated with the queue, operation and
  * <code>QueueSender</code> are chained ensuring that the operation
  * flow looks similar to the following.
  * 
  * <p><code>
  * temp1=transformation(queue)(message);
  *                
  * temp2=transformation(operation)(temp1);   
  * 
  * temp3=transformation(sender)(temp2);            
  *                                                                       
  * enqueue(temp3, queue_name);
  * </code>
  *                                                                       
  * @see   {@link oracle.jms.AQjmsDestination#setTransformation setTransformation}
  * @see   {@link oracle.jms.AQjmsDestination#getTransformation getTransformation}
  * @see   {@link oracle.jms.AQjmsDestination#unsetTransformation unsetTransformation}
  */

public interface AQjmsQueueSender extends QueueSender {

  /**
    * Method that sets the transformation to be used.
    * 
    */

  void setTransformation(String transformationName);

  /**
    * Method that gets the transformation to be applied.
    * 
   */

  String getTransformation();

} /* end AQjmsQueueSender  */
