/*
 * Holds the fixed codes and limits that the JMS layer shares, the tuning switches read from system
 * properties, and helpers that turn the integer codes into the enum types of the JDBC AQ option
 * classes. Boolean switches are read once, when the class is initialised. The numeric settings are
 * loaded lazily by getters that use -1 as a "not yet read" mark, then cache the parsed value or a
 * default. The converter methods translate integer mode, visibility, navigation and deviation
 * codes into AQDequeueOptions, AQEnqueueOptions or their JMSDequeueOptions/JMSEnqueueOptions
 * twins. They pass any code they do not recognise to AQjmsError.throwEx.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import oracle.AQ.AQConstants;
import oracle.jdbc.aq.AQDequeueOptions;
import oracle.jdbc.aq.AQEnqueueOptions;
import oracle.jdbc.internal.JMSDequeueOptions;
import oracle.jdbc.internal.JMSEnqueueOptions;

/**
 * Because it extends AQConstants, the inherited static constants can also be reached through this
 * class name.
 */
public class AQjmsConstants extends AQConstants
{
  // drivers
  static final int JDBC_OCI8 = 1;
  static final int JDBC_THIN = 2;
  /**
   * DEFAULT_JDBC_DRIVER resolves to 2 (JDBC_THIN). DEFAULT_JDBC_DRIVER_STR further down gives the
   * same choice in string form.
   */
  static final int DEFAULT_JDBC_DRIVER = JDBC_THIN;

  // destination kinds
  static final int QUEUE = 10;
  static final int TOPIC = 20;
  static final int UNIFIED = 30;

  // delivery modes and priorities
  static final int PERSISTENT = 2;
  /**
   * PERSISTENT and NON_PERSISTENT use the values of jakarta.jms.DeliveryMode (2 and 1). The AQ_
   * codes number differently, and AQ_IN_MEMORY shares the value 2 with PERSISTENT, so a JMS code
   * passed to the AQ converters below would be read as a different mode.
   */
  static final int NON_PERSISTENT = 1;
  /**
   * The AQ_ codes are the inputs accepted by toDeliveryFilterEnum and toEnqueueDeliveryModeEnum.
   * AQ_PERSISTENT_OR_IN_MEMORY (3) is valid only for the dequeue filter.
   */
  static final int AQ_IN_MEMORY = 2;
  static final int AQ_PERSISTENT = 1;
  static final int AQ_PERSISTENT_OR_IN_MEMORY = 3;
  static final int DEFAULT_PRIORITY = 1;
  /**
   * JMS priorities run from MIN_JMS_PRIORITY to MAX_JMS_PRIORITY inclusive, which gives ten
   * levels.
   */
  static final int MIN_JMS_PRIORITY = 0;
  static final int MAX_JMS_PRIORITY = 9;


  static final int STRING_PROPERTY = 100;
  static final int NUMBER_PROPERTY = 200;

  // Jms message types
  static final int BOOLEAN = 20;
  static final int BYTE = 21;
  static final int SHORT = 22;
  static final int INT = 23;
  static final int LONG = 24;
  static final int FLOAT = 25;
  static final int DOUBLE = 26;
  static final int STRING = 27;
  static final int CHAR = 28;
  static final int BYTE_ARRAY = 29;

  // deliveryOptions
  static final int DEVIATION_BEFORE = 2;
  static final int DEVIATION_TOP = 3;

  // Access modes
  static final int READONLY = 0;
  static final int WRITEONLY = 1;
  static final int READWRITE = 2;

  // AQRecipient constants
  static final int SUBS_RULE = 10;
  static final int SEL_CORRID = 20;
  // aqjms_selector extensions
  static final int SEL_MSGID = 30;
  static final int ADT_RULE = 40;
  static final int SEL_DEQCND = 50;

  // AQTextMessage constants
  static final int BYTES_MESSAGE = 10;
  static final int STREAM_MESSAGE = 20;

  // ConsumerClose types
  public static final int NORMAL = 0;
  public static final int EXCEPTION = 1;

  // Wait Constants
  public static final int WAIT_FOREVER = -1;
  public static final int WAIT_NONE = 0;
 
  static final String DEFAULT_JDBC_DRIVER_STR = "thin";

  static final int MAX_HEADER_PROP_SIZE = 100;
  static final int MAX_PROP_NAME_SIZE = 100;
  static final int MAX_PROP_STR_VAL = 2000;
  static final int MAX_PROPERTIES = 100;
  static final int MAX_RAW_SIZE = 2000;
  static final int MAX_VARCHAR_SIZE = 4000;
  static final int MAX_RULE_SIZE = 4000;

  // Close check interval
  private static final int DEFAULT_CLOSE_CHECK_INTERVAL = 120;
  /**
   * Holds -1 until getCloseCheckInterval loads it, after which it keeps the parsed or default
   * value.
   */
  private static int closeCheckInterval = -1;
  static final int MIN_CLOSE_CHK_INTERVAL = 1;

  // Acknowledgement modes
  public static final int NONE = 0;
  public static final int TRANSACTIONAL = 1;

  // Buffer size constants
  static final int MAX_QUEUE_NAME = 30;
  static final int MAX_FULL_QUEUE_NAME = 61;
  static final int MAX_CONSUMER_NAME = 30;
  static final int MAX_SUBSCRIPTION_NAME = 92;
  static final int MAX_ADDRESS = 128;
  static final int MSGID_LEN = 16;
  static final int MAX_CORRELATION_LEN = 128;
  static final int MAX_NOTIFIER_CONN = 1024;

  // connection pool constants
  static final int DEFAULT_CPOOL_CACHE_SIZE = 50;
  static final int DEFAULT_CPOOL_MIN_LIMIT = 1;
  static final int DEFAULT_CPOOL_INCREMENT = 1;

  // LDAP constants
  public static final String INIT_CTX_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";
  public static final String SERVER_DN = "server_dn";
  public static final String LDAP_GEN_ATTR = "orclDBAQGeneric";
  public static final String LDAP_OWN_ATTR = "orclDBAQObjOwner";
  public static final String LDAP_NAM_ATTR = "orclDBAQObjName";
  public static final String LDAP_TYP_ATTR = "orclDBAQObjType";
  public static final String LDAP_PTR_ATTR = "orclDBAQPointerAttr";
  public static final String LDAP_CN_ATTR = "cn";
  public static final String LDAP_QUEUE_DIR = "oracledbqueues";
  public static final String LDAP_QUTAB_DIR = "oracledbqueuetables";
  public static final String LDAP_AGENT_DIR = "oracledbagents";
  public static final String LDAP_CONN_DIR = "oracledbconnections";
  public static final String LDAP_JMSSB_DIR = "oracledbjmssubscribers";

  // Presentation
  static final int PRESENTATION_RAW = 1;

  // for compatibility
  static final int VERSION_8_1_6_0_0 = 1;

  // sizes
  static final int INT_LENGTH = 4;

  // socket accept timeout in milliseconds
  static final int AQ_SOCKET_ACCEPT_TIMEOUT = 120000;

  // dest payload types
  static final int DESTPLOAD_JMSTYPE = 1;
  static final int DESTPLOAD_USERADT = 2;
  static final int DESTPLOAD_ANYDATA = 3;
  static final int DESTPLOAD_JMSTYPE_SHARDED = 4; // sharded queues

  static final int JMS_TEXT_MESSAGE = 0;
  static final int JMS_BYTES_MESSAGE = 1;
  static final int JMS_STREAM_MESSAGE = 2;
  static final int JMS_MAP_MESSAGE = 3;
  static final int JMS_OBJECT_MESSAGE = 4;
  static final int JMS_MESSAGE = 100;

  static final int NOT_GENERAL_PAYLOAD = 0;
  static final int IS_GENERAL_PAYLOAD = 1;

  // bigger sizes for streaming 
  static final int DEFAULT_CHUNK_SIZE_STREAMING =  8192; // 1024 * 8

  // for bytes message and stream message
  static final int EMPTY_STREAM_MESSAGE_SIZE = 4;

  static final int CONSUMER_CLOSE_ERR = 24035; /*  for closed consumers */
  static final int DEST_CLOSE_ERR     = 24010; /* queue or topic closed */
  // client did not get network connection, server is in open mode only
  static final int SERVER_NOT_AVAILABLE = 1034;

  // System property name for the maximum number of notification connections
  static final String MAX_NTF_CONNECTIONS = "oracle.jms.max_ntf_connections";

  /** Debug and configuration system properties */
  private static final boolean   DEFAULT_SYNC_DEBUG = false;
  /**
   * Each flag here is fixed when the class is initialised: a default boolean is turned into "true"
   * or "false" by appending "" and passed as the fallback text. Boolean.valueOf returns true only
   * for a case-insensitive "true", so any other property text, such as "yes" or "1", yields false
   * whatever the default is.
   */
  static final boolean SYNC_DEBUG = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.syncDebug", DEFAULT_SYNC_DEBUG + ""));
  /**
   * Compliance, strong selector typing and network timeouts all default to the result of
   * WebLogicHelper.runningInWLServer(), evaluated once during class initialisation.
   */
  private static final boolean   DEFAULT_COMPLIANCE = WebLogicHelper.runningInWLServer();
  static final boolean IS_COMPLIANT = 
      Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.j2eeCompliant", DEFAULT_COMPLIANCE + ""));
  private static final boolean   DEFAULT_USE_JDBC_AQ = true;
  static final boolean USE_JDBC_AQ = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useJdbcAQ", DEFAULT_USE_JDBC_AQ + ""));
  private static final boolean   DEFAULT_IGNORE_PRIORITY = false;
  static final boolean IGNORE_PRIORITY = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.ignorePriority", DEFAULT_IGNORE_PRIORITY + ""));
  private static final boolean   DEFAULT_ORDER_WITH_SELECTOR = true;
  static final boolean ORDER_WITH_SELECTOR = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.orderWithSelector", DEFAULT_ORDER_WITH_SELECTOR + ""));

  private static final boolean   DEFAULT_USETEMPLOBS = false;
  /** 
   * Use TEMPORARY LOBS instead of using existing LOB locator for enqueue
   * message property.
   */
  static final boolean   IS_USETEMPLOBS = 
    Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useTemplobsForEnqueue", DEFAULT_USETEMPLOBS + ""));

  /** 
   * Cache templob if it is needed for enqueue message property.
   * To be used if oracle.jms.useTemplobsForEnqueue is true.
   */
  private static final boolean   DEFAULT_CACHE_TEMPLOBS = false;
  static final boolean   CACHE_TEMPLOBS = 
    Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.cacheTemplobsForEnqueue", DEFAULT_CACHE_TEMPLOBS + ""));

  // Uses strong selector types for applications running in the WebLogic server
  private static final boolean   DEFAULT_SELTYPES = WebLogicHelper.runningInWLServer();
  /**
   * This flag is private, and other classes read it through isStronglyTypedSelector().
   */
  private static final boolean   IS_STRONG_SELECTOR_TYPES = 
      Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.stronglyTypedSelectors", DEFAULT_SELTYPES + ""));


  private static final boolean   DEFAULT_OCI_NATIVE_PATH = true;
  public static final boolean OCI_NATIVE_PATH = 
      Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.ociNativePath", DEFAULT_OCI_NATIVE_PATH + ""));

  private static final boolean DEFAULT_PRINT_LINKED_EXCEPTION = true;
  public static final boolean PRINT_LINKED_EXCEPTION = 
    Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.printLinkedException", DEFAULT_PRINT_LINKED_EXCEPTION + ""));

  /**
   * Parses oracle.jms.longLobThreshold on the first call and caches the result in
   * s_longLobThreshold. The default is 1024 * 1024 * 100 = 104857600, which is computed in int
   * arithmetic; it fits below Integer.MAX_VALUE and is widened to long. Synchronisation keeps two
   * threads from both filling the cache at once.
   */
  public static synchronized long getLongLobThreshold()
  {
    if (s_longLobThreshold == -1)
    {
      String longLobThresholdStr = AQjmsUtil.getSystemProperty("oracle.jms.longLobThreshold");
      if (longLobThresholdStr != null)
      {
        try
        {
          // Because -1 marks the unloaded state, a property value of "-1" is stored but looks
          // unloaded, so the next call reads and parses the property again.
          s_longLobThreshold = Long.parseLong(longLobThresholdStr); 
        }
        catch( NumberFormatException e )
        {
          // Text that is not a valid long, such as "100M", falls back to the default and does not
          // propagate the parse error.
          s_longLobThreshold = DEFAULT_LONG_LOB_THRESHOLD;
        }
      }
      else
        s_longLobThreshold = DEFAULT_LONG_LOB_THRESHOLD;
    }
    return s_longLobThreshold;
  }
  /***********************************************************
   * Private static constants
   */
  private static final long    DEFAULT_LONG_LOB_THRESHOLD = 1024 * 1024 * 100; /* 100M */

  /***********************************************************
   * Private static variables
   */
  private static long          s_longLobThreshold  = -1;

  /****************** Miscellaneous settings ******************/
  private static final boolean DEFAULT_CACHE_DS_IN_CONTEXT  = true;
  public static final boolean CACHE_DS_IN_CONTEXT = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.cacheDSInContext", DEFAULT_CACHE_DS_IN_CONTEXT + ""));
  private static final boolean DEFAULT_USE_EMULATED_XA = true;
  public static final boolean USE_EMULATED_XA = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useEmulatedXA", DEFAULT_USE_EMULATED_XA + ""));
  private static final boolean DEFAULT_USE_AQ_NONDURABLE_SUBSCRIBER = false;
  static final boolean        USE_AQ_NONDURABLE_SUBSCRIBER = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useAQNondurableSubscriber", DEFAULT_USE_AQ_NONDURABLE_SUBSCRIBER + ""));
  // Reverse Push notification
  private static final   String        DEFAULT_USE_JMS_NOTIFICATION = "true";
  /**
   * The default is already a String, so appending "" leaves "true" unchanged.
   */
  static final boolean        USE_JMS_NOTIFICATION = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useJmsNotification", DEFAULT_USE_JMS_NOTIFICATION + ""));

  // Reverse Push Notification timeout
  static final long          DEFAULT_JMS_NOTIFICATION_TIMEOUT = 60*60*1000;
  // Ping intervals
  static final int  INIT_PING_INTERVAL = 1 * 1000; // 1 second
  static final int  MAX_PING_INTERVAL = 30 * 1000; // 30 seconds
  /**
   * Holds -1 until getJmsNotificationTimeout fills it in.
   */
  private static long jmsNotificationTimeOut = -1;
    
  /**
   * Loads oracle.jms.notificationTimeOut once, the same way the lazy getters further down do, with
   * a default of 60*60*1000 = 3600000. This method is not synchronized, so concurrent first calls
   * may each parse the property. They store the same result.
   */
  static final long getJmsNotificationTimeout()
  {
    if (jmsNotificationTimeOut == -1)
    {
      String timeOutStr = AQjmsUtil.getSystemProperty("oracle.jms.notificationTimeOut");
      if (timeOutStr != null)
      {
        try
        {
          jmsNotificationTimeOut = Long.parseLong(timeOutStr); 
        }
        catch( NumberFormatException e )
        {
          jmsNotificationTimeOut = DEFAULT_JMS_NOTIFICATION_TIMEOUT;
        }
      }
      else
        jmsNotificationTimeOut = DEFAULT_JMS_NOTIFICATION_TIMEOUT;
    }
    return jmsNotificationTimeOut;
  }

  private static final String DEFAULT_USE_PRE_12_TEMP_DESTINATION = "false";
  /**
   * The flag is fixed at class load, and usePre12TempDestination() just returns it.
   */
  static final boolean        USE_PRE_12_TEMP_DESTINATION = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.usePre12TempDestination", DEFAULT_USE_PRE_12_TEMP_DESTINATION + ""));

  static boolean usePre12TempDestination() { return USE_PRE_12_TEMP_DESTINATION; }

  // Using streaming in JMS (AQ sessions)
  private static final   String        DEFAULT_USE_JMS_STREAMING = "false";
  static final boolean        USE_JMS_STREAMING = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.useJmsStreaming", DEFAULT_USE_JMS_STREAMING + ""));

  private static final   boolean        DEFAULT_SET_NETWORK_TIMEOUT = WebLogicHelper.runningInWLServer();
  /**
   * Network timeouts are switched on or off once, at class load, with the default taken from the
   * server check.
   */
  static final           boolean        SET_NETWORK_TIMEOUT = Boolean.valueOf(AQjmsUtil.getSystemProperty("oracle.jms.setNetworkTimeout", DEFAULT_SET_NETWORK_TIMEOUT + ""));
  
  // network timeout factor
  static final int          DEFAULT_NETWORK_TIMEOUT_FACTOR = 10;
  /**
   * The raw property text is captured once, during class initialisation. getNetworkTimeOutFactor
   * parses that snapshot, so later changes to the property are not seen.
   */
  static final String       NETWORK_TIMEOUT_FACTOR_SYS_PROP = 
                                        AQjmsUtil.getSystemProperty("oracle.jms.networkTimeOutFactor");

  /**
   * Parses the property snapshot again on every call, with no caching. For example, "25" gives 25,
   * while an unset property or text such as "abc" gives DEFAULT_NETWORK_TIMEOUT_FACTOR, 10.
   */
  static final int          getNetworkTimeOutFactor()
  {
    int factor;
    factor = DEFAULT_NETWORK_TIMEOUT_FACTOR;

    if (NETWORK_TIMEOUT_FACTOR_SYS_PROP != null)
    {
      try
      {
        factor = Integer.parseInt(NETWORK_TIMEOUT_FACTOR_SYS_PROP);
      }
      catch (NumberFormatException e)
      {
        // use default
      }
    }
    return factor;
  }


  /**
   * Starts at -1 and is updated only by getNetworkTimeOut when the property parses successfully.
   */
  private static int connectionNetworkTimeOut = -1;

  /**
   * Reads oracle.jms.networkTimeOut on every call rather than caching it the way the other getters
   * do. A value that parses replaces the stored one. Text that does not parse leaves the last good
   * value in place, so "5000" followed by "x" still returns 5000. If the property has never held a
   * valid int, the result is -1.
   */
  static final int getNetworkTimeOut()
  {
    String timeOutStr = AQjmsUtil.getSystemProperty("oracle.jms.networkTimeOut");
    
    if (timeOutStr != null)
    {
      try
      {
        connectionNetworkTimeOut  = Integer.parseInt(timeOutStr); 
      }
      catch( NumberFormatException e )
      {
        // keep previous value
      }
    }
    return connectionNetworkTimeOut;
  }



  /**
   * These accessors return flags fixed at class initialisation, so changing a system property
   * later has no effect on them.
   */
  public static boolean useEmulatedXA() { return USE_EMULATED_XA; }
  public static boolean printLinkedException() { return PRINT_LINKED_EXCEPTION; }
  public static boolean useJdbcAQ() { return USE_JDBC_AQ; }
  public static boolean useAQNondurableSubscriber() { return USE_AQ_NONDURABLE_SUBSCRIBER; }
  static boolean useJmsNotification() { return USE_JMS_NOTIFICATION; }
  static boolean useJmsStreaming() { return USE_JMS_STREAMING; }
  public static boolean ignorePriority() { return IGNORE_PRIORITY; }
  public static boolean isStronglyTypedSelector() { return IS_STRONG_SELECTOR_TYPES; }
  public static synchronized boolean syncDebug() { return SYNC_DEBUG; }
    
  ////////////////////////////////////////////////////////////////////////////////////////
  
  // Scheduling Policies
  public static final int SIMPLE_SCHEDULER = 1; 
  public static final int STATISTICS_SCHEDULER = 2;

  // Defaults
  public static final long DEFAULT_MIN_SLEEP_TIME = 1000;
  public static final long DEFAULT_MAX_SLEEP_TIME = 15 * 1000; // 15 seconds
  public static final long DEFAULT_LISTENER_RETRY = 1000;
    
  // Cached values 
  private static long minSleepTime      = -1;
  /**
   * Each of these caches uses -1 to mean "not loaded", and its synchronized getter fills it on
   * first use.
   */
  private static long maxSleepTime      = -1;
  private static long listenerRetry     = -1;
  private static int  defaultScheduler = -1;
  
  /**
   * Selects the scheduler once. Only the property text "STAT", in any case (for example "stat"),
   * gives STATISTICS_SCHEDULER (2); an absent or different value gives SIMPLE_SCHEDULER (1).
   */
  public static synchronized int getDefaultScheduler() 
  { 
    if (defaultScheduler == -1)
    {
      String schedulerStr = AQjmsUtil.getSystemProperty("oracle.jms.defaultScheduler");
      if (schedulerStr != null && schedulerStr.equalsIgnoreCase("STAT"))
        defaultScheduler = STATISTICS_SCHEDULER;
      else  // Default 
        defaultScheduler = SIMPLE_SCHEDULER;
    }
    return defaultScheduler; 
  }
  /**
   * Parses oracle.jms.minSleepTime on the first call and caches it; text that is missing or not a
   * long gives 1000. The value is not checked against getMaxSleepTime here.
   */
  public static synchronized long getMinSleepTime() 
  { 
    if (minSleepTime == -1)
    {
      String minSleepTimeStr = AQjmsUtil.getSystemProperty("oracle.jms.minSleepTime");
      if (minSleepTimeStr != null)
      {
        try
        {
          minSleepTime = Long.parseLong(minSleepTimeStr); 
        }
        catch( NumberFormatException e )
        {
          minSleepTime = DEFAULT_MIN_SLEEP_TIME;
        }
      }
      else
        minSleepTime = DEFAULT_MIN_SLEEP_TIME;
    }
    return minSleepTime;
  }

  /**
   * Works like getMinSleepTime, but the fallback is 15 * 1000 = 15000.
   */
  public static synchronized long getMaxSleepTime() 
  { 
    if (maxSleepTime == -1) 
    {
      String maxSleepTimeStr = AQjmsUtil.getSystemProperty("oracle.jms.maxSleepTime");
      if (maxSleepTimeStr != null)
      {
        try
        {
          maxSleepTime = Long.parseLong(maxSleepTimeStr); 
        }
        catch( NumberFormatException e )
        {
          maxSleepTime = DEFAULT_MAX_SLEEP_TIME;
        }
      }
      else
        maxSleepTime = DEFAULT_MAX_SLEEP_TIME;
    }
    return maxSleepTime;
  }

  /* Period between successive Listener attempts.
   */
  public static synchronized long getListenerRetry() 
  { 
    // Loads the retry period once, with a fallback of DEFAULT_LISTENER_RETRY (1000) for missing or
    // unparsable text.
    if (listenerRetry == -1)
    {
      String listenerRetryStr = AQjmsUtil.getSystemProperty("oracle.jms.listenerRetry");
      if (listenerRetryStr != null)
      {
        try
        {
          listenerRetry = Long.parseLong(listenerRetryStr); 
        }
        catch( NumberFormatException e )
        {
          listenerRetry = DEFAULT_LISTENER_RETRY;
        }
      }
      else
        listenerRetry = DEFAULT_LISTENER_RETRY;
    }
    return listenerRetry;
  }

  /**
   * Parses oracle.jms.closeCheckInterval as an int on the first call and caches it. Missing or
   * non-numeric text gives 120. The value is returned as parsed, with no clamping to
   * MIN_CLOSE_CHK_INTERVAL in this method.
   */
  public static synchronized int getCloseCheckInterval() 
  { 
    if (closeCheckInterval == -1) 
    {
      String closeCheckIntervalStr = AQjmsUtil.getSystemProperty("oracle.jms.closeCheckInterval");
      if (closeCheckIntervalStr != null)
      {
        try
        {
          closeCheckInterval = Integer.parseInt(closeCheckIntervalStr); 
        }
        catch( NumberFormatException e )
        {
          closeCheckInterval = DEFAULT_CLOSE_CHECK_INTERVAL;
        }
      }
      else
        closeCheckInterval = DEFAULT_CLOSE_CHECK_INTERVAL;
    }
    return closeCheckInterval;
  }  
    

  ////////////////////////////////////////////////////////////////////////////////////////
  
  /*****************************************************************
   * Navigation mode: conservative navigation is chosen when the
   * oracle.jms.conservativeNavigation property is true.
   */
  private static int navigationMode = -1;
  /**
   * Decides the mode once and caches it. Under the mapping in toNavigationEnum, 1 corresponds to
   * FIRST_MESSAGE and 3 to NEXT_MESSAGE.
   */
  public static synchronized int getNavigationMode()
  {
    if (navigationMode == -1)
    {
      String conservative = AQjmsUtil.getSystemProperty("oracle.jms.conservativeNavigation");
      // Boolean.parseBoolean accepts "true" in any case, so "TRUE" selects mode 1, while "false",
      // "yes" or an unset property select mode 3.
      if ((conservative != null) && (Boolean.parseBoolean(conservative)))
      {
        navigationMode = 1;
      }
      else
      {
        navigationMode = 3;
      }
    }
    return navigationMode;
  }

  /***
   * Convenience routines translating the int constants used in the wire
   * protocol to the enum types of AQ for JDBC.
   */
  static AQDequeueOptions.DequeueMode toDequeueModeEnum(int mode) throws JMSException
  {
    // Maps codes 1 to 4 onto BROWSE, LOCKED, REMOVE and REMOVE_NODATA. Any other code, 0 for
    // example, is reported through AQjmsError.throwEx with code 124.
    switch (mode)
    {
    case 1:
      return AQDequeueOptions.DequeueMode.BROWSE;
    case 2:
      return AQDequeueOptions.DequeueMode.LOCKED;
    case 3:
      return AQDequeueOptions.DequeueMode.REMOVE;
    case 4:
      return AQDequeueOptions.DequeueMode.REMOVE_NODATA;
    default:
      AQjmsError.throwEx(124);
    }
    // This return exists because throwEx is an ordinary method call rather than a throw statement,
    // so Java needs a value after the switch. It is reached only if throwEx returns normally.
    return AQDequeueOptions.DequeueMode.REMOVE;
  }

  /**
   * Uses the same code table as toDequeueModeEnum but yields the JMSDequeueOptions enum, so the
   * two tables have to be changed together.
   */
  static JMSDequeueOptions.DequeueMode toJmsDequeueModeEnum(int mode) throws JMSException
  {
    switch (mode)
    {
    case 1:
      return JMSDequeueOptions.DequeueMode.BROWSE;
    case 2:
      return JMSDequeueOptions.DequeueMode.LOCKED;
    case 3:
      return JMSDequeueOptions.DequeueMode.REMOVE;
    case 4:
      return JMSDequeueOptions.DequeueMode.REMOVE_NODATA;
    default:
      AQjmsError.throwEx(124);
    }
    return JMSDequeueOptions.DequeueMode.REMOVE;
  }

  /**
   * Maps 1, 2 and 3 onto FIRST_MESSAGE, NEXT_TRANSACTION and NEXT_MESSAGE. Other codes go to
   * throwEx with 128, and NEXT_MESSAGE is returned only if that call comes back.
   */
  static AQDequeueOptions.NavigationOption toNavigationEnum(int nav) throws JMSException
  {
    switch (nav)
    {
    case 1:
      return AQDequeueOptions.NavigationOption.FIRST_MESSAGE;
    case 2:
      return AQDequeueOptions.NavigationOption.NEXT_TRANSACTION;
    case 3:
      return AQDequeueOptions.NavigationOption.NEXT_MESSAGE;
    default:
      AQjmsError.throwEx(128);
    }
    return AQDequeueOptions.NavigationOption.NEXT_MESSAGE;
  }

  // dequeue visibility
  static AQDequeueOptions.VisibilityOption toDequeueVisibilityEnum(int visibility) throws JMSException
  {
    // Maps 1 to IMMEDIATE and 2 to ON_COMMIT. Any other value goes to throwEx with 192, and
    // ON_COMMIT is the fallback if that call returns.
    switch (visibility)
    {
    case 1:
      return AQDequeueOptions.VisibilityOption.IMMEDIATE;
    case 2:
      return AQDequeueOptions.VisibilityOption.ON_COMMIT;
    default:
      AQjmsError.throwEx(192);
    }
    return AQDequeueOptions.VisibilityOption.ON_COMMIT;
  }

  /**
   * This is the JMSDequeueOptions counterpart of toDequeueVisibilityEnum, with the same codes and
   * the same error number.
   */
  static JMSDequeueOptions.VisibilityOption toJmsDequeueVisibilityEnum(int visibility) throws JMSException
  {
    switch (visibility)
    {
    case 1:
      return JMSDequeueOptions.VisibilityOption.IMMEDIATE;
    case 2:
      return JMSDequeueOptions.VisibilityOption.ON_COMMIT;
    default:
      AQjmsError.throwEx(192);
    }
    return JMSDequeueOptions.VisibilityOption.ON_COMMIT;
  }

  // Delivery mode
  static AQDequeueOptions.DeliveryFilter toDeliveryFilterEnum(int deliveryMode) throws JMSException
  {
    // Takes the AQ_ delivery codes rather than the JMS ones. For example, AQ_IN_MEMORY (2) gives
    // BUFFERED, and 3 gives PERSISTENT_OR_BUFFERED. Anything else is reported with 122 and a
    // message text.
    switch (deliveryMode)
    {
    case AQ_PERSISTENT:
      return AQDequeueOptions.DeliveryFilter.PERSISTENT;
    case AQ_IN_MEMORY:
      return AQDequeueOptions.DeliveryFilter.BUFFERED;
    case AQ_PERSISTENT_OR_IN_MEMORY:
      return AQDequeueOptions.DeliveryFilter.PERSISTENT_OR_BUFFERED;
    default:
      AQjmsError.throwEx(122, "Invalid AQ delivery mode");
    }
    return AQDequeueOptions.DeliveryFilter.PERSISTENT;
  }
    
    
  /**
   * Mirrors toDeliveryFilterEnum for the JMSDequeueOptions enum and accepts the same three AQ_
   * codes.
   */
  static JMSDequeueOptions.DeliveryFilter toJmsDeliveryFilterEnum(int deliveryMode) throws JMSException
  {
    switch (deliveryMode)
    {
    case AQ_PERSISTENT:
      return JMSDequeueOptions.DeliveryFilter.PERSISTENT;
    case AQ_IN_MEMORY:
      return JMSDequeueOptions.DeliveryFilter.BUFFERED;
    case AQ_PERSISTENT_OR_IN_MEMORY:
      return JMSDequeueOptions.DeliveryFilter.PERSISTENT_OR_BUFFERED;
    default:
      AQjmsError.throwEx(122, "Invalid AQ delivery mode");
    }
      return JMSDequeueOptions.DeliveryFilter.PERSISTENT;
  }

  // Enqueue visibility
  static AQEnqueueOptions.VisibilityOption toEnqueueVisibilityEnum(int visibility) throws JMSException
  {
    // Enqueue visibility uses the same 1 and 2 codes, and the same error 192, as dequeue
    // visibility.
    switch (visibility)
    {
    case 1:
      return AQEnqueueOptions.VisibilityOption.IMMEDIATE;
    case 2:
      return AQEnqueueOptions.VisibilityOption.ON_COMMIT;
    default:
      AQjmsError.throwEx(192);
    }
    return AQEnqueueOptions.VisibilityOption.ON_COMMIT;
  }

  /**
   * This is the JMSEnqueueOptions twin of toEnqueueVisibilityEnum and must keep the same code
   * table.
   */
  static JMSEnqueueOptions.VisibilityOption toJmsEnqueueVisibilityEnum(int visibility) throws JMSException
  {
    switch (visibility)
    {
    case 1:
      return JMSEnqueueOptions.VisibilityOption.IMMEDIATE;
    case 2:
      return JMSEnqueueOptions.VisibilityOption.ON_COMMIT;
    default:
      AQjmsError.throwEx(192);
    }
    return JMSEnqueueOptions.VisibilityOption.ON_COMMIT;
  }

  // Enqueue delivery mode
  static AQEnqueueOptions.DeliveryMode toEnqueueDeliveryModeEnum(int deliveryMode) throws JMSException
  {
    // Enqueue accepts only AQ_PERSISTENT (1) and AQ_IN_MEMORY (2). AQ_PERSISTENT_OR_IN_MEMORY (3),
    // which the dequeue filter accepts, is rejected here with error 122.
    switch (deliveryMode)
    {
    case AQ_PERSISTENT:
      return AQEnqueueOptions.DeliveryMode.PERSISTENT;
    case AQ_IN_MEMORY:
      return AQEnqueueOptions.DeliveryMode.BUFFERED;
    default:
      AQjmsError.throwEx(122, "Invalid AQ delivery mode");
    }
    return AQEnqueueOptions.DeliveryMode.PERSISTENT;
  }

  /**
   * Mirrors toEnqueueDeliveryModeEnum for JMSEnqueueOptions, rejecting code 3 in the same way.
   */
  static JMSEnqueueOptions.DeliveryMode toJmsEnqueueDeliveryModeEnum(int deliveryMode) throws JMSException
  {
    switch (deliveryMode)
    {
    case AQ_PERSISTENT:
      return JMSEnqueueOptions.DeliveryMode.PERSISTENT;
    case AQ_IN_MEMORY:
      return JMSEnqueueOptions.DeliveryMode.BUFFERED;
    default:
      AQjmsError.throwEx(122, "Invalid AQ delivery mode");
    }
    return JMSEnqueueOptions.DeliveryMode.PERSISTENT;
  }


  /**
   * Maps DEVIATION_BEFORE (2) to BEFORE and DEVIATION_TOP (3) to TOP. Any other value, 1 for
   * example, goes to throwEx with 154, and TOP is returned only if that call comes back.
   */
  static AQEnqueueOptions.SequenceDeviationOption toSequenceDeviationEnum(int deviation) throws JMSException
  {
    switch (deviation)
    {
      case DEVIATION_BEFORE:
        return AQEnqueueOptions.SequenceDeviationOption.BEFORE;
      case DEVIATION_TOP:
	return AQEnqueueOptions.SequenceDeviationOption.TOP;
      default:
        AQjmsError.throwEx(154);
    }
    return AQEnqueueOptions.SequenceDeviationOption.TOP;
  }
}
