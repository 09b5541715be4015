package oracle.AQ;

import oracle.jms.AQjmsOracleDebug;

/**
 * Trace facade of the oracle.AQ layer. It is the JMS layer's AQjmsOracleDebug under another
 * name: trace, traceEx and println are inherited, so both layers write to the same trace with
 * the same level. Only the DEBUG switch is added.
 */
public class AQOracleDebug extends AQjmsOracleDebug
{
  /**
   * True when tracing is on at all. Read before building trace text that is costly or only
   * useful while debugging. Follows the trace level, which is fixed when the trace class loads.
   */
  public static final boolean DEBUG = (getTraceLevel() > 0);

  /**
   * The class is used only through its static members, inherited ones included.
   */
  private AQOracleDebug()
  {
  }
}
