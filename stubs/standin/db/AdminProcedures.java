// Stand-in database: the administrative procedures (queue tables, queues, privileges,
// propagation schedules, AQ agents, directory registration).
package standin.db;

import java.sql.SQLException;

import standin.db.Database.AqAgent;
import standin.db.Database.Schedule;

/** dbms_aqadm / dbms_aq administration. Changes apply at once (they are not transactional). */
final class AdminProcedures
{
  private AdminProcedures()
  {
  }

  static void install()
  {
    Procedures.register("dbms_aqadm.create_queue_table", AdminProcedures::createQueueTable);
    Procedures.register("dbms_aqadm.create_queue", AdminProcedures::createQueue);
    Procedures.register("dbms_aqadm.create_sharded_queue", AdminProcedures::createShardedQueue);
    Procedures.register("dbms_aqadm.start_queue", c -> c.db.startQueue(c.require("queue_name"), c.user(),
        c.bool("enqueue", true), c.bool("dequeue", true)));
    Procedures.register("dbms_aqadm.stop_queue", c -> c.db.stopQueue(c.require("queue_name"), c.user(),
        c.bool("enqueue", true), c.bool("dequeue", true), c.bool("wait", true), c.conn.transaction()));
    Procedures.register("dbms_aqadm.alter_queue", c -> {
      c.autoCommit(c.bool("auto_commit", true));
      c.db.alterQueue(c.require("queue_name"), c.user(), c.integer("max_retries"), c.dbl("retry_delay"),
          c.dbl("retention_time"), c.str("comment"));
    });
    Procedures.register("dbms_aqadm.drop_queue", c -> {
      c.autoCommit(c.bool("auto_commit", true));
      c.db.dropQueue(c.require("queue_name"), c.user(), false);
    });
    Procedures.register("dbms_aqadm.drop_sharded_queue", c -> {
      c.autoCommit(true);
      c.db.dropQueue(c.require("queue_name"), c.user(), true);
    });
    Procedures.register("dbms_aqadm.drop_queue_table", c -> {
      c.autoCommit(c.bool("auto_commit", true));
      c.db.dropQueueTable(c.require("queue_table"), c.user(), c.bool("force", false));
    });

    Procedures.register("dbms_aqadm.grant_queue_privilege", c -> c.db.grantQueuePrivilege(c.str("privilege"),
        c.require("queue_name"), c.user(), c.str("grantee"), c.bool("grant_option", false)));
    Procedures.register("dbms_aqadm.revoke_queue_privilege", c -> c.db.revokeQueuePrivilege(c.str("privilege"),
        c.require("queue_name"), c.user(), c.str("grantee")));
    Procedures.register("dbms_aqadm.grant_system_privilege", c -> c.db.grantSystemPrivilege(c.str("privilege"),
        c.str("grantee"), c.bool("admin_option", false)));
    Procedures.register("dbms_aqadm.revoke_system_privilege", c -> c.db.revokeSystemPrivilege(c.str("privilege"),
        c.str("grantee")));

    // This stub forwards waiting messages inside the call itself, through propagate below. In
    // Oracle, propagation is run by a background job that is timed by start_time, next_time and
    // latency.
    Procedures.register("dbms_aqadm.schedule_propagation", c -> {
      Schedule s = schedule(c, true);
      s.startTime = c.has("start_time") ? c.timestamp("start_time") : null;
      times(c, s);
      propagate(c);
    });
    Procedures.register("dbms_aqadm.alter_propagation_schedule", c -> times(c, schedule(c, false)));
    Procedures.register("dbms_aqadm.unschedule_propagation", c -> c.db.unschedule(schedule(c, false)));
    Procedures.register("dbms_aqadm.enable_propagation_schedule", c -> {
      enable(c, schedule(c, false), true);
      propagate(c);
    });
    Procedures.register("dbms_aqadm.disable_propagation_schedule", c -> enable(c, schedule(c, false), false));

    Procedures.register("dbms_aqadm.create_aq_agent", c -> agentFlags(c, c.db.agent(c.str("agent_name"), true)));
    Procedures.register("dbms_aqadm.alter_aq_agent", c -> agentFlags(c, c.db.agent(c.str("agent_name"), false)));
    Procedures.register("dbms_aqadm.drop_aq_agent", c -> c.db.dropAgent(c.str("agent_name")));
    Procedures.register("dbms_aqadm.enable_db_access", c -> {
      synchronized (c.db) {
        c.db.agent(c.str("agent_name"), false).dbUsers.add(Database.upperArg(c.str("db_username"), "db_username"));
      }
    });
    Procedures.register("dbms_aqadm.disable_db_access", c -> {
      synchronized (c.db) {
        AqAgent a = c.db.agent(c.str("agent_name"), false);
        String user = Database.upperArg(c.str("db_username"), "db_username");
        if (!a.dbUsers.remove(user))
          throw Errors.error(Errors.NOT_GRANTED, "agent " + a.name + " has no access as user " + user);
      }
    });
    Procedures.register("dbms_aq.bind_agent", c -> {
      Agent a = c.agent("agent");
      synchronized (c.db) {
        c.db.boundAgents.put(Database.upperArg(a == null ? null : a.name(), "agent"), c.str("certificate_location"));
      }
    });
    Procedures.register("dbms_aq.unbind_agent", c -> {
      Agent a = c.agent("agent");
      synchronized (c.db) {
        String name = Database.upperArg(a == null ? null : a.name(), "agent");
        if (!c.db.boundAgents.containsKey(name))
          throw Errors.error(Errors.AGENT_MISSING, "agent " + name + " is not bound");
        c.db.boundAgents.remove(name);
      }
    });

    Procedures.register("dbms_aqadm.add_connection_to_ldap", AdminProcedures::addConnection);
    Procedures.register("dbms_aqadm.del_connection_from_ldap", c -> {
      String name = Database.upperArg(c.str("connection"), "connection");
      if (directory())
        standin.ldap.LdapRegistry.delConnection(c.str("connection"));
      synchronized (c.db) {
        if (c.db.directoryConnections.remove(name) == null && !directory())
          throw Errors.error(Errors.BAD_ARGUMENT, "connection " + name + " is not registered");
      }
    });
  }

  private static void createQueueTable(CallContext c) throws SQLException
  {
    c.autoCommit(c.bool("auto_commit", true));
    Integer grouping = c.integer("message_grouping");
    Integer primary = c.integer("primary_instance");
    Integer secondary = c.integer("secondary_instance");
    c.db.createQueueTable(c.require("queue_table"), c.user(), c.str("queue_payload_type"), c.str("sort_list"),
        c.bool("multiple_consumers", false), grouping == null ? 0 : grouping, c.str("comment"),
        c.str("compatible"), primary == null ? 0 : primary, secondary == null ? 0 : secondary,
        c.bool("secure", false));
  }

  private static void createQueue(CallContext c) throws SQLException
  {
    c.autoCommit(c.bool("auto_commit", true));
    Integer type = c.integer("queue_type");
    Double delay = c.dbl("retry_delay");
    Double retention = c.dbl("retention_time");
    c.db.createQueue(c.require("queue_name"), c.require("queue_table"), c.user(), type == null ? 0 : type,
        c.integer("max_retries"), delay == null ? 0 : delay, retention == null ? 0 : retention, c.str("comment"));
  }

  /**
   * This stub ignores the retry_delay and retention_time arguments. Oracle's
   * dbms_aqadm.create_sharded_queue accepts and applies both.
   */
  private static void createShardedQueue(CallContext c) throws SQLException
  {
    c.autoCommit(true);
    c.db.createShardedQueue(c.require("queue_name"), c.user(), c.integer("max_retries"), c.str("comment"),
        c.bool("multiple_consumers", false));
  }

  private static Schedule schedule(CallContext c, boolean create) throws SQLException
  {
    return c.db.schedule(c.require("queue_name"), c.user(), c.str("destination"), c.str("destination_queue"), create);
  }

  private static void times(CallContext c, Schedule s) throws SQLException
  {
    Double latency = c.dbl("latency");
    synchronized (c.db) {
      s.duration = c.dbl("duration");
      s.nextTime = c.str("next_time");
      s.latency = (latency == null) ? 60 : latency;
    }
  }

  /** Forwards what waits in the scheduled queue for remote subscribers (see MessageStore.propagate). */
  private static void propagate(CallContext c) throws SQLException
  {
    synchronized (c.db) {
      MessageStore.propagate(c.db, c.db.queue(c.require("queue_name"), c.user()));
    }
  }

  private static void enable(CallContext c, Schedule s, boolean on)
  {
    synchronized (c.db) {
      s.enabled = on;
    }
  }

  private static void agentFlags(CallContext c, AqAgent a) throws SQLException
  {
    synchronized (c.db) {
      a.certificateLocation = c.str("certificate_location");
      a.http = c.bool("enable_http", false);
      a.smtp = c.bool("enable_smtp", false);
    }
  }

  /** True when the database is set to an LDAP directory (see standin.ldap.LdapRegistry). */
  private static boolean directory()
  {
    return System.getProperty(standin.ldap.LdapRegistry.URL) != null;
  }

  /**
   * Registers a connection factory description (by host/port/sid or by URL): in the LDAP
   * directory when the database is set to one, and in the database's own record of entries.
   */
  private static void addConnection(CallContext c) throws SQLException
  {
    java.util.Map<String, Object> entry = new java.util.LinkedHashMap<>();
    for (String f : new String[] { "host", "port", "sid", "driver", "jdbc_string", "username", "password", "type" })
      if (c.has(f))
        entry.put(f, c.value(f));
    if (directory())
      standin.ldap.LdapRegistry.addConnection(c.str("connection"), c.str("host"), c.integer("port"), c.str("sid"),
          c.str("driver"), c.str("jdbc_string"), c.str("username"), c.str("password"), c.integer("type"));
    synchronized (c.db) {
      c.db.directoryConnections.put(Database.upperArg(c.str("connection"), "connection"), entry);
    }
  }
}
