/*
 * Holds one property value together with a type code. Floats and doubles are kept as primitives,
 * strings as a String, and every other code as a Datum. getValue switches on the code to return
 * the matching field. The Datum and String constructors report a mismatch through
 * AQjmsError.throwEx when the code is 27 or is not 27.
 */
package oracle.jms;

import jakarta.jms.JMSException;

import oracle.sql.Datum;

class AQjmsPropDatum {
  private Datum d_value;
  private String s_value;
  private float floatValue;
  private double doubleValue;

  // 25 = float, 26 = double, 27 = string, anything else is held as a Datum
  private int type;

  AQjmsPropDatum(float value) throws JMSException {
    type = 25;
    floatValue = value;
  }

  AQjmsPropDatum(double value) throws JMSException {
    type = 26;
    doubleValue = value;
  }

  AQjmsPropDatum(int javaType, Datum value) throws JMSException {
    // Only code 27 is refused here, so float (25) and double (26) codes may still arrive with a
    // Datum, and getValue would then return the unset primitive field.
    if (javaType != 27)
      type = javaType;
    else
      AQjmsError.throwEx(119, "type cannot be string");

    d_value = value;
    s_value = null;
  }

  AQjmsPropDatum(int javaType, String value) throws JMSException {
    if (javaType == 27)
      type = javaType;
    else
      AQjmsError.throwEx(119, "type must be STRING");

    d_value = null;
    s_value = value;
  }

  Object getValue() {
    switch (type) {
    case 25:
      // Each call boxes a new wrapper from the stored primitive.
      return new Float(floatValue);
    case 26:
      return new Double(doubleValue);
    case 27:
      return s_value;
    default:
      return d_value;
    }
  }

  Datum getDatumValue() {
    return d_value;
  }

  String getStringValue() {
    return s_value;
  }

  int getType() {
    return type;
  }
}
