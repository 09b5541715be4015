package oracle.jms;

/**
 * Database version checks and the text of the PL/SQL statements whose binds the callers set by
 * position (or, for the single-message enqueue, by the name of the parameter).
 *
 * <p>dbversion is the short the JDBC connection reports as version number, five digits for
 * major, minor and patch level: 11200 for 11.2, 19000 for 19. A session is "NN compatible" when
 * its dbversion is at least the threshold of that release.
 *
 * <p>Every value goes in as a bound parameter ("?"); only switches fixed when the text is built
 * are written into it as PL/SQL literals. Each statement calls one procedure, so a statement can
 * be recognised by the procedure name. Where a caller binds more parameters from some release
 * on, the text for an older dbversion stops before those parameters, so the caller's version
 * branches and the placeholders line up. The bind layout of each statement is given at its
 * getter.
 */
final class AQjmsInterOp
{
  // Release thresholds on dbversion.
  static final short VERSION_82  = 8200;
  static final short VERSION_92  = 9200;
  static final short VERSION_10  = 10000;
  static final short VERSION_102 = 10200;
  static final short VERSION_11  = 11000;
  static final short VERSION_112 = 11200;
  static final short VERSION_121 = 12100;
  static final short VERSION_122 = 12200;
  /**
   * The highest threshold; every check below is true for a dbversion at or above it.
   */
  static final short VERSION_19  = 19000;

  /**
   * First release whose enqueue procedures take the gen_payload switch, which stores a message of
   * a specific JMS type in a queue of the generic type SYS.AQ$_JMS_MESSAGE. Sessions on it and
   * later also turn on the server's multi-retry setting.
   */
  static final short VERSION_GEN_MSG = VERSION_92;

  /**
   * Statement kinds of getEnqueueStmtIndex.
   */
  static final int ENQ_JMS_MESSAGE = 1;
  /**
   * Kinds 2 and 3 differ only in whether recipients is present, which shifts every later position
   * by one.
   */
  static final int ENQ_ADT_RECIPIENTS = 2;
  static final int ENQ_ADT_NO_RECIPIENTS = 3;

  private AQjmsInterOp()
  {
  }

  //------------------------------------------------------------------------
  // Version checks

  static boolean is82compatible(short dbversion)  { return dbversion >= VERSION_82; }

  static boolean is92compatible(short dbversion)  { return dbversion >= VERSION_92; }

  static boolean is10compatible(short dbversion)  { return dbversion >= VERSION_10; }

  static boolean is102compatible(short dbversion) { return dbversion >= VERSION_102; }

  static boolean is11compatible(short dbversion)  { return dbversion >= VERSION_11; }

  static boolean is112compatible(short dbversion) { return dbversion >= VERSION_112; }

  static boolean is121compatible(short dbversion) { return dbversion >= VERSION_121; }

  static boolean is122compatible(short dbversion) { return dbversion >= VERSION_122; }

  static boolean is19compatible(short dbversion)  { return dbversion >= VERSION_19; }

  /**
   * Whether the server takes messages of the specific JMS types into queues of the generic type
   * SYS.AQ$_JMS_MESSAGE (see VERSION_GEN_MSG).
   */
  static boolean hasGenMsgSupport(short dbversion) { return dbversion >= VERSION_GEN_MSG; }

  //------------------------------------------------------------------------
  // Single-message enqueue
  //
  // The producer binds these statements by parameter name: getEnqueueStmtIndex gives the
  // position of a name in the statement of a kind for a dbversion, or -1 when that statement
  // has no such parameter. All JMS message types share one layout (kind 1); the ADT statements
  // (kinds 2 and 3) differ from it in the payload and recipient parameters. Binds, in the
  // order of the kind 1 statement on 10.2 and later:
  //
  //   1 queue_name          IN  VARCHAR  owner.name
  //   2 sender_name         IN  VARCHAR  or NULL
  //   3 sender_addr         IN  VARCHAR  or NULL
  //   4 sender_protocol     IN  NUMBER   0 without sender
  //   5 original_msgid      IN  RAW      NULL
  //   6 correlation         IN  VARCHAR
  //   7 visibility          IN  NUMBER   1 immediate, 2 on commit
  //   8 priority            IN  NUMBER
  //   9 delay               IN  NUMBER   seconds
  //  10 expiration          IN  NUMBER   seconds, -1 never
  //  11 relative_msgid      IN  RAW      or NULL
  //  12 sequence_deviation  IN  NUMBER   2 before, 3 top, or NULL
  //  13 exception_queue     IN  VARCHAR
  //  14 payload_type        IN  NUMBER   1
  //  15 jms_message         IN  SYS.AQ$_JMS_<TYPE>_MESSAGE (kinds 2/3: object_user_data, the ADT)
  //  16 msgid               OUT RAW      id of the new message
  //  17 recipients          IN  SYS.AQ$_RECIPIENTS or NULL (absent in kind 3)
  //  18 signature           IN  SYS.AQ$_SIG_PROP or NULL               (8.2 and later)
  //  19 transformation      IN  VARCHAR                                (8.2 and later)
  //  20 gen_payload         IN  NUMBER   1 into a SYS.AQ$_JMS_MESSAGE queue, else 0
  //                                      (kind 1 only, VERSION_GEN_MSG and later)
  //  21 create_new_lob      IN  NUMBER   1 when the body LOB is written after the call
  //                                      (kind 1 only, 10.0 and later)
  //  22 delivery_mode       IN  NUMBER   1 persistent, 2 buffered     (10.2 and later)
  //
  // A parameter absent for a version shifts the ones after it forward.

  /**
   * A named parameter of an enqueue statement and the first release that has it.
   */
  private static final class Param
  {
    final String name;
    final short  since;

    Param(String name, short since)
    {
      this.name = name;
      this.since = since;
    }
  }

  /**
   * Every dbversion >= 0 passes the since check, so parameters with ALWAYS appear in every text; a
   * negative dbversion would drop them too.
   */
  private static final short ALWAYS = 0;

  /** The fourteen parameters every enqueue statement starts with, all present since the first release. */
  private static final String[] LEADING =
  {
    "queue_name", "sender_name", "sender_addr", "sender_protocol", "original_msgid", "correlation",
    "visibility", "priority", "delay", "expiration", "relative_msgid", "sequence_deviation",
    "exception_queue", "payload_type"
  };

  /** LEADING followed by the statement's own parameters. */
  private static Param[] withLeading(Param... rest)
  {
    // Kind 1 has 14 + 8 = 22 entries, kind 2 14 + 6 = 20, kind 3 14 + 5 = 19; how many appear
    // depends on dbversion.
    Param[] all = new Param[LEADING.length + rest.length];
    for (int i = 0; i < LEADING.length; i++)
      all[i] = new Param(LEADING[i], ALWAYS);
    // rest keeps its order after the leading 14, so the first own parameter is always at 15.
    System.arraycopy(rest, 0, all, LEADING.length, rest.length);
    return all;
  }

  /** Kind 1: JMS messages of every type. */
  private static final Param[] JMS_ENQ_PARAMS = withLeading(
    new Param("jms_message", ALWAYS),
    new Param("msgid", ALWAYS),
    new Param("recipients", ALWAYS),
    new Param("signature", VERSION_82),
    new Param("transformation", VERSION_82),
    new Param("gen_payload", VERSION_GEN_MSG),
    new Param("create_new_lob", VERSION_10),
    new Param("delivery_mode", VERSION_102)
  );

  /** Kind 2: ADT message with a recipient list. */
  private static final Param[] ADT_ENQ_PARAMS = withLeading(
    new Param("object_user_data", ALWAYS),
    new Param("msgid", ALWAYS),
    new Param("recipients", ALWAYS),
    new Param("signature", VERSION_82),
    new Param("transformation", VERSION_82),
    new Param("delivery_mode", VERSION_102)
  );

  /** Kind 3: ADT message without recipient list. */
  private static final Param[] ADT_NO_RECPL_ENQ_PARAMS = withLeading(
    new Param("object_user_data", ALWAYS),
    new Param("msgid", ALWAYS),
    new Param("signature", VERSION_82),
    new Param("transformation", VERSION_82),
    new Param("delivery_mode", VERSION_102)
  );

  /**
   * Position (from 1) of the named parameter in the enqueue statement of the kind (1 JMS
   * message, 2 ADT with recipients, 3 ADT without recipients) for the dbversion, or -1 when
   * that statement has no such parameter or the kind is unknown.
   */
  static int getEnqueueStmtIndex(short dbversion, int flag, String name)
  {
    // An unknown kind gives null and so -1, the same answer as an unknown name.
    Param[] params = enqueueParams(flag);

    if (params == null || name == null)
      return -1;

    // Counts only parameters present for the version, like enqueueCall. Kind 1 at 9200: signature
    // 18, transformation 19, gen_payload 20, create_new_lob and delivery_mode -1. At 8200,
    // gen_payload is -1. At 10000, create_new_lob is 21.
    int position = 0;
    for (int i = 0; i < params.length; i++)
    {
      // Must skip exactly as enqueueCall does, or the position and the "?" it names drift apart.
      if (dbversion < params[i].since)
        continue;

      position++;
      // Exact, case-sensitive match: "Queue_Name" gives -1.
      if (params[i].name.equals(name))
        return position;
    }
    return -1;
  }

  /**
   * begin dbms_aqjms.aq$_jms_enqueue_text_message( queue_name => ?, ... ); end;
   * Kind 1 layout; jms_message is a SYS.AQ$_JMS_TEXT_MESSAGE.
   */
  static String getEnquTextMsgStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqjms.aq$_jms_enqueue_text_message", JMS_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqjms.aq$_jms_enqueue_map_message( queue_name => ?, ... ); end;
   * Kind 1 layout; jms_message is a SYS.AQ$_JMS_MAP_MESSAGE.
   */
  static String getEnquMapMsgStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqjms.aq$_jms_enqueue_map_message", JMS_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqjms.aq$_jms_enqueue_stream_message( queue_name => ?, ... ); end;
   * Kind 1 layout; jms_message is a SYS.AQ$_JMS_STREAM_MESSAGE.
   */
  static String getEnquStreamMsgStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqjms.aq$_jms_enqueue_stream_message", JMS_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqjms.aq$_jms_enqueue_bytes_message( queue_name => ?, ... ); end;
   * Kind 1 layout; jms_message is a SYS.AQ$_JMS_BYTES_MESSAGE.
   */
  static String getEnquBytesMsgStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqjms.aq$_jms_enqueue_bytes_message", JMS_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqjms.aq$_jms_enqueue_object_message( queue_name => ?, ... ); end;
   * Kind 1 layout; jms_message is a SYS.AQ$_JMS_OBJECT_MESSAGE.
   */
  static String getEnquObjectMsgStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqjms.aq$_jms_enqueue_object_message", JMS_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqin.aq$_enqueue_obj( queue_name => ?, ... ); end;
   * Kind 2 layout: the object enqueue of the oracle.AQ layer, with the ADT at 15
   * (object_user_data), msgid at 16 and recipients at 17, then signature and transformation
   * (8.2 and later) and delivery_mode (10.2 and later). Positions 1-19 are those of the oracle.AQ
   * layer's statement.
   */
  static String getEnquAdtStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqin.aq$_enqueue_obj", ADT_ENQ_PARAMS, dbversion);
  }

  /**
   * begin dbms_aqin.aq$_enqueue_obj_no_recpl( queue_name => ?, ... ); end;
   * Kind 3 layout: as kind 2 without recipients, so signature moves to 17, transformation to 18
   * and delivery_mode to 19.
   */
  static String getEnquAdtNoRecplStmtByVersion(short dbversion)
  {
    return enqueueCall("dbms_aqin.aq$_enqueue_obj_no_recpl", ADT_NO_RECPL_ENQ_PARAMS, dbversion);
  }

  /**
   * Returns the shared static arrays; nothing in this class writes to them after initialisation.
   */
  private static Param[] enqueueParams(int flag)
  {
    switch (flag)
    {
      case ENQ_JMS_MESSAGE:       return JMS_ENQ_PARAMS;
      case ENQ_ADT_RECIPIENTS:    return ADT_ENQ_PARAMS;
      case ENQ_ADT_NO_RECIPIENTS: return ADT_NO_RECPL_ENQ_PARAMS;
      default:                    return null;
    }
  }

  /**
   * "begin proc( name => ?, ... ); end;" with the parameters the dbversion has, in table order,
   * so the positions are those getEnqueueStmtIndex computes.
   */
  private static String enqueueCall(String proc, Param[] params, short dbversion)
  {
    // Example: kind 3 at 8100 lists queue_name through msgid, 16 placeholders, with no signature,
    // transformation or delivery_mode.
    StringBuilder text = new StringBuilder("begin ").append(proc).append("( ");
    boolean first = true;

    for (int i = 0; i < params.length; i++)
    {
      if (dbversion < params[i].since)
        continue;

      // A comma comes before every present parameter except the first, so skipped ones leave no
      // empty slot.
      if (!first)
        text.append(", ");
      // Named notation lets the server match parameters by name, while JDBC still binds the "?" by
      // position, which is why positions must follow the table order.
      text.append(params[i].name).append(" => ?");
      first = false;
    }
    return text.append(" ); end;").toString();
  }

  //------------------------------------------------------------------------
  // Single-message dequeue

  /**
   * begin dbms_aqin.aq$_dequeue_in( ?, ?, ... ); end;
   * The object dequeue of the oracle.AQ layer, bound by position: 25 placeholders, 29 on 8.2 and
   * later, 31 on 10.2 and later.
   * <pre>
   *  1 queue_name       IN  VARCHAR   owner.name
   *  2 consumer_name    IN  VARCHAR   or NULL for a queue
   *  3 msgid            IN  RAW       or NULL
   *  4 correlation      IN  VARCHAR   or NULL
   *  5 dequeue_mode     IN  NUMBER    1 browse, 2 locked, 3 remove, 4 remove no data, 5 signature
   *  6 navigation       IN  NUMBER    1 first message, 2 next transaction, 3 next message
   *  7 visibility       IN  NUMBER    1 immediate, 2 on commit
   *  8 wait             IN  NUMBER    seconds
   *  9 enqueue_time     OUT TIMESTAMP
   * 10 state            OUT NUMBER    0 ready, 1 waiting, 2 processed, 3 expired
   * 11 msgid            OUT RAW
   * 12 correlation      OUT VARCHAR
   * 13 priority         OUT NUMBER
   * 14 delay            OUT NUMBER
   * 15 expiration       OUT NUMBER    seconds
   * 16 attempts         OUT NUMBER
   * 17 exception_queue  OUT VARCHAR
   * 18 recipients       OUT SYS.AQ$_RECIPIENTS
   * 19 sender_name      OUT VARCHAR
   * 20 sender_addr      OUT VARCHAR
   * 21 sender_protocol  OUT NUMBER
   * 22 original_msgid   OUT RAW
   * 23 payload_type     IN  NUMBER    1 (object)
   * 24 raw_payload      OUT RAW       (unused)
   * 25 payload          OUT the queue's payload type (or the transformation's target type)
   * 26 deq_condition    IN  VARCHAR   or NULL                       (8.2 and later)
   * 27 signature        IN  SYS.AQ$_SIG_PROP or NULL                (8.2 and later)
   * 28 signature        OUT SYS.AQ$_SIG_PROP                        (8.2 and later)
   * 29 transformation   IN  VARCHAR                                 (8.2 and later)
   * 30 delivery_mode    IN  NUMBER    1 persistent, 2 buffered, 3 either (10.2 and later)
   * 31 delivery_mode    OUT NUMBER    of the dequeued message       (10.2 and later)
   * </pre>
   */
  static String getDequeueStmtByVersion(short dbversion)
  {
    // Checked from newest down, so 10200 gives 31 rather than 29. Examples: 8100 gives 25, 8200
    // gives 29, 10200 and 19000 give 31.
    int markers = 25;

    if (is102compatible(dbversion))
      markers = 31;
    else if (is82compatible(dbversion))
      markers = 29;

    StringBuilder text = new StringBuilder("begin dbms_aqin.aq$_dequeue_in( ");
    for (int i = 1; i <= markers; i++)
    {
      // A comma before every placeholder but the first.
      text.append((i == 1) ? "?" : ", ?");
    }
    return text.append(" ); end;").toString();
  }

  //------------------------------------------------------------------------
  // Durable subscribers

  /**
   * begin dbms_aqjms.aq$_jms_check_subscriber( ... ); end;
   * <pre>
   *  1 queue_name          IN  VARCHAR  topic owner.name
   *  2 subscriber          IN  SYS.AQ$_AGENT
   *  3 check_flags         IN  NUMBER   1
   *  4 protocol            OUT NUMBER   (not read)
   *  5 address             OUT VARCHAR  (not read)
   *  6 rule                OUT VARCHAR  (not read)
   *  7 transformation      OUT VARCHAR  (not read)
   *  on 10.0 and later:
   *  8 subscriber_type     OUT VARCHAR  (not read)
   *  9 subscriber_exists   OUT NUMBER   1 when the subscriber exists, else 0
   *  before 10.0:
   *  8 subscriber_exists   OUT NUMBER   1 when the subscriber exists, else 0
   * </pre>
   */
  static String getCheckStmtByVersion(short dbversion)
  {
    // subscriber_exists is OUT 9 from 10.0 on and OUT 8 before; the caller must register and read
    // it at the position for its version.
    return "begin dbms_aqjms.aq$_jms_check_subscriber( queue_name => ?, subscriber => ?, "
         + "check_flags => ?, protocol => ?, address => ?, rule => ?, transformation => ?, "
         + (is10compatible(dbversion) ? "subscriber_type => ?, " : "")
         + "subscriber_exists => ? ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_add_subscriber( ... , simple_durable => true|false ); end;
   * <pre>
   *  1 queue_name       IN VARCHAR  topic owner.name
   *  2 subscriber       IN SYS.AQ$_AGENT
   *  3 rule             IN VARCHAR  or NULL
   *  4 transformation   IN VARCHAR  or NULL    (8.2 and later)
   *  5 secure           IN NUMBER   1 secure topic, else 0 (9.2 and later)
   * </pre>
   * simple_durable is a literal: true for a subscriber that is durable in the database only
   * (a remote subscriber created as non-durable), false otherwise.
   */
  static String getAddSubStmtByVersion(short dbversion, boolean simple_durable)
  {
    // simple_durable is written as a literal, not bound, so the bind count is 3 before 8.2, 4 on
    // 8.2 and 5 from 9.2 on, whatever its value.
    return "begin dbms_aqjms.aq$_jms_add_subscriber( queue_name => ?, subscriber => ?, rule => ?"
         + subscriberTail(dbversion)
         + ", simple_durable => " + (simple_durable ? "true" : "false") + " ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_alter_subscriber( ... ); end;
   * Same binds as the add statement: 1 queue_name, 2 subscriber, 3 rule, 4 transformation (8.2
   * and later), 5 secure (9.2 and later).
   */
  static String getAlterSubStmtByVersion(short dbversion)
  {
    // Shares subscriberTail with the add statement, so both always have the same binds for a
    // version.
    return "begin dbms_aqjms.aq$_jms_alter_subscriber( queue_name => ?, subscriber => ?, rule => ?"
         + subscriberTail(dbversion) + " ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_remove_subscriber( ... ); end;
   * <pre>
   *  1 queue_name   IN VARCHAR  topic owner.name
   *  2 subscriber   IN SYS.AQ$_AGENT
   *  3 secure       IN NUMBER   1 secure topic, else 0 (9.2 and later)
   * </pre>
   */
  static String getRemoveSubStmtByVersion(short dbversion)
  {
    // 2 binds before 9.2, 3 from 9.2 on; there is no transformation here, so secure is at 3, not
    // 5.
    return "begin dbms_aqjms.aq$_jms_remove_subscriber( queue_name => ?, subscriber => ?"
         + (is92compatible(dbversion) ? ", secure => ?" : "") + " ); end;";
  }

  /**
   * The parameters after rule of the add and alter statements for the dbversion, each preceded
   * by ", ".
   */
  private static String subscriberTail(short dbversion)
  {
    String tail = "";

    // secure is appended only after transformation, so secure is always bind 5 and never appears
    // without bind 4.
    if (is82compatible(dbversion))
    {
      tail = ", transformation => ?";
      if (is92compatible(dbversion))
        tail += ", secure => ?";
    }
    return tail;
  }

  //------------------------------------------------------------------------
  // Non-durable subscribers kept by the server (one text for every version)

  /**
   * begin dbms_aqjms.aq$_jms_add_nondurable_sub( ... ); end;
   * <pre>
   *  1 queue_name       IN     VARCHAR  topic owner.name
   *  2 rule             IN     VARCHAR  or NULL
   *  3 transformation   IN     VARCHAR  or NULL
   *  4 session_guid     IN OUT VARCHAR  NULL on the session's first call: the server generates
   *                                     the GUID and returns it here
   *  5 subscriber_name  OUT    VARCHAR  generated subscriber name
   * </pre>
   */
  static String getAddAQNondurableSubStmtByVersion(short dbversion)
  {
    // dbversion is not used; the text is the same for every release, with 5 binds.
    return "begin dbms_aqjms.aq$_jms_add_nondurable_sub( queue_name => ?, rule => ?, "
         + "transformation => ?, session_guid => ?, subscriber_name => ? ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_add_nondurable_sub_sq( ... ); end;  (sharded topic)
   * <pre>
   *  1 queue_name       IN  VARCHAR  topic owner.name
   *  2 rule             IN  VARCHAR  or NULL
   *  3 transformation   IN  VARCHAR  or NULL
   *  4 subscriber_name  OUT VARCHAR  generated subscriber name
   * </pre>
   */
  static String getAddAQNondurableSubSQStmtByVersion(short dbversion)
  {
    // Unlike the non-sharded statement there is no session_guid, so subscriber_name is bind 4, not
    // 5.
    return "begin dbms_aqjms.aq$_jms_add_nondurable_sub_sq( queue_name => ?, rule => ?, "
         + "transformation => ?, subscriber_name => ? ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_remove_nondurable_sub_sq( ... ); end;  (sharded topic)
   * <pre>
   *  1 queue_name       IN VARCHAR  topic owner.name
   *  2 subscriber_name  IN VARCHAR
   * </pre>
   */
  static String getRemoveAQNondurableSubSQStmtByVersion(short dbversion)
  {
    // Takes the generated name the _sq add statement returned at its bind 4.
    return "begin dbms_aqjms.aq$_jms_remove_nondurable_sub_sq( queue_name => ?, "
         + "subscriber_name => ? ); end;";
  }

  /**
   * begin dbms_aqjms.aq$_jms_remove_nondurable_subs( ... ); end;
   * Removes every non-durable subscriber added under the session GUID.
   * <pre>
   *  1 session_guid  IN VARCHAR
   * </pre>
   */
  static String getRemoveAQNondurableSubsStmtByVersion(short dbversion)
  {
    // The GUID is the one the add statement returned at bind 4 on the session's first call.
    return "begin dbms_aqjms.aq$_jms_remove_nondurable_subs( session_guid => ? ); end;";
  }
}
