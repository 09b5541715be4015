/*
 * Declares the administrative contract that queue handles implement: starting and stopping,
 * changing, dropping, subscribers, propagation schedules and privileges. Every method returns
 * nothing and reports failure by throwing AQException, so a caller learns of success only by the
 * absence of an exception.
 */
package oracle.AQ;

import java.util.Date;

/**
 * The administrative operations on a queue: start and stop, alter and drop, subscribers,
 * propagation schedules and queue privileges. AQQueue extends it with enqueue and dequeue.
 *
 * @see oracle.AQ.AQQueue
 * @see oracle.AQ.AQOracleQueue
 */
public interface AQQueueAdmin
{
    void start()                                          throws AQException;
    void start(boolean enqueue, boolean dequeue)          throws AQException;

    /**
     * With wait true the stop waits for the transactions in progress on the queue.
     */
    void stop(boolean wait)                               throws AQException;
    /**
     * Combines the separate enqueue and dequeue flags of start(boolean, boolean) with the wait
     * flag of stop(boolean).
     */
    void stop(boolean enqueue, boolean dequeue, boolean wait)
                                                          throws AQException;

    void alterQueue(AQQueueProperty property)             throws AQException;
    void drop()                                           throws AQException;

    /**
     * The rule is passed as a string together with the agent; alterSubscriber takes the same pair,
     * while removeSubscriber needs only the agent.
     */
    void addSubscriber(AQAgent subscriber, String rule)   throws AQException;
    void removeSubscriber(AQAgent subscriber)             throws AQException;
    void alterSubscriber(AQAgent subscriber, String rule) throws AQException;

    /**
     * Each propagation call exists with and without a destination queue; the destination is a
     * database link.
     */
    void schedulePropagation(String destination, Date start_time,
                             Double duration, String next_time,
                             Double latency)              throws AQException;
    /**
     * Duration and latency are boxed Doubles, so a caller may pass null for either, and next_time
     * is a String rather than a Date.
     */
    void schedulePropagation(String destination, String dest_queue,
                             Date start_time, Double duration,
                             String next_time, Double latency)
                                                          throws AQException;
    void unschedulePropagation(String destination)        throws AQException;
    void unschedulePropagation(String destination, String dest_queue)
                                                          throws AQException;
    /**
     * Unlike schedulePropagation, there is no start time here; duration, next_time and latency
     * keep the same types.
     */
    void alterPropagationSchedule(String destination, Double duration,
                                  String next_time, Double latency)
                                                          throws AQException;
    void alterPropagationSchedule(String destination, String dest_queue,
                                  Double duration, String next_time,
                                  Double latency)         throws AQException;
    /**
     * Enable and disable take the same destination and optional dest_queue pair as
     * unschedulePropagation.
     */
    void enablePropagationSchedule(String destination)    throws AQException;
    void enablePropagationSchedule(String destination, String dest_queue)
                                                          throws AQException;
    void disablePropagationSchedule(String destination)   throws AQException;
    void disablePropagationSchedule(String destination, String dest_queue)
                                                          throws AQException;

    /**
     * This form has no grant_option flag; revokeQueuePrivilege has no such flag either.
     */
    void grantQueuePrivilege(String privilege, String grantee)
                                                          throws AQException;
    void grantQueuePrivilege(String privilege, String grantee,
                             boolean grant_option)        throws AQException;
    void revokeQueuePrivilege(String privilege, String revokee)
                                                          throws AQException;
}
