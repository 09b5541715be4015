// Stand-in for the database driver's XMLType: only what this project uses.
package oracle.xdb;

import oracle.sql.ORAData;

/**
 * An XML document value. The library only tests values against this type and then treats them
 * as {@link ORAData}, so the stand-in is that and nothing more.
 */
public interface XMLType extends ORAData
{
}
