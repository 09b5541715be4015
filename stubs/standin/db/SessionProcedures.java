// Stand-in database: per-session switches and message transformations.
package standin.db;

import java.sql.SQLException;

import standin.db.Database.Transformation;

/**
 * dbms_aqin.set_multi_retry / set_deq_sort (flags kept on the connection),
 * dbms_transform.create/drop_transformation and the transformation lookup
 * dbms_aqjms.aq$_get_trans_type(schema, name, OUT source type, OUT destination type).
 */
final class SessionProcedures
{
  private SessionProcedures()
  {
  }

  static void install()
  {
    Procedures.register("dbms_aqin.set_multi_retry", c -> c.conn.multiRetry = c.bool("flag", true), "flag");
    Procedures.register("dbms_aqin.set_deq_sort", c -> c.conn.dequeueSort = c.bool("flag", true), "flag");
    Procedures.register("dbms_aqjms.aq$_get_trans_type", c -> {
      Transformation t = c.db.transformation(c.str("schema"), c.require("name"), c.user());
      c.out("from_type", t.fromType());
      c.out("to_type", t.toType());
    }, "schema", "name", "from_type", "to_type");
    Procedures.register("dbms_transform.create_transformation", SessionProcedures::create,
        "schema", "name", "from_schema", "from_type", "to_schema", "to_type", "transformation");
    Procedures.register("dbms_transform.drop_transformation", c -> {
      synchronized (c.db) {
        Transformation t = c.db.transformation(c.str("schema"), c.require("name"), c.user());
        c.db.transformations.remove(t.owner() + "." + t.name());
      }
    }, "schema", "name");
  }

  private static void create(CallContext c) throws SQLException
  {
    String schema = c.str("schema");
    String[] n = Database.split((schema == null ? "" : schema + ".") + c.require("name"), c.user());
    Transformation t = new Transformation(n[0], n[1], type(c.str("from_schema"), c.require("from_type")),
        type(c.str("to_schema"), c.require("to_type")), c.str("transformation"));
    synchronized (c.db) {
      if (c.db.transformations.putIfAbsent(n[0] + "." + n[1], t) != null)
        throw Errors.error(Errors.BAD_ARGUMENT, "transformation " + n[0] + "." + n[1] + " already exists");
    }
  }

  private static String type(String schema, String type)
  {
    String t = Database.upper(type);
    return (schema == null || schema.isBlank() || t.indexOf('.') >= 0) ? t : Database.upper(schema) + "." + t;
  }
}
