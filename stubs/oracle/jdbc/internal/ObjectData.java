// Stand-in for the database driver's ObjectData: only what this project uses.
package oracle.jdbc.internal;

/** Marker for generated object-type wrapper classes; declares no member. */
public interface ObjectData
{
}
