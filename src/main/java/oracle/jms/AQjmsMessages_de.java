/*
 * Supplies the German texts of the JMS error messages as a ResourceBundle, keyed by message
 * number. The only behaviour is getContents, which hands ListResourceBundle the static key/value
 * table below. ListResourceBundle builds its lookup from that table and answers getString or
 * getObject calls with the matching German text. By the standard ResourceBundle naming rule, the
 * "_de" suffix makes ResourceBundle.getBundle pick this class when it loads the base name
 * "oracle.jms.AQjmsMessages" for a German locale. The texts use numbered placeholders such as {0}
 * and {1} in the pattern syntax of java.text.MessageFormat.
 */
package oracle.jms;

import java.util.ListResourceBundle;

/**
 * Subclassing ListResourceBundle means the class only has to provide the key/value pairs, because
 * lookup, key enumeration and parent fallback come from the JDK base class. A key missing here,
 * such as any number from 211 to 219, is looked up in the parent bundle if one is set; otherwise
 * getString throws MissingResourceException. Each key must be a String and each value non-null,
 * since ListResourceBundle throws NullPointerException on a null key or value when it loads the
 * table. If a key appeared twice, the later entry would silently replace the earlier one in the
 * lookup map.
 */
public class AQjmsMessages_de extends ListResourceBundle
{

  /**
   * ListResourceBundle calls this when the bundle is first queried and copies the pairs into its
   * own lookup map. Each row must be a two-element array of key then value, because the base class
   * reads row[0] as the key and row[1] as the text. Lookup is an exact, case-sensitive match on
   * the key string, so a caller must ask for "101" rather than the number 101. A value with
   * placeholders, such as the text under "108", expects two arguments: {0} for the message type
   * and {1} for the payload type of the destination.
   */
  @Override
  public Object[][] getContents()
  {
    // The method returns the static array itself rather than a copy, so every call yields the same
    // instance. Changing a row here therefore changes what a newly loaded bundle reports for that
    // key. Texts that are split into pieces with + or (char) casts are joined when the class
    // initialises, so by the time this method is called each value is already a single plain
    // String.
    return contents;
  }

  
   // The key lookup is case sensitive
   static final Object[][] contents =
   {
   //Message Number, Message Text
   
     {"101",                "Ungültiger Zustellungsmodus {0}"},
     {"102",                "Funktion nicht unterstützt {0}"},
     {"103",                "Methode muss nach Unterklassen implementiert werden"},
     {"104",                "Meldungs-Payload muss angegeben werden"},
     {"105",                "Agent muss angegeben werden"},
     {"106",                "Bei einer JMSConnection kann nur eine Session geöffnet sein"},
     {"107",                "Vorgang nicht zulässig bei {0}"},
     {"108",                "Meldungen vom Typ {0} nicht zulässig bei Zielen, die Payloads vom Typ {1} enthalten "},
     {"109",                "Klasse nicht gefunden: {0}"},
     {"110",                "Kein Schreibzugriff für Eigenschaft {0}"},
     {"111",                "Verbindung muss angegeben werden"},
     {"112",                "Verbindung ist ungültig"},
     {"113",                "Verbindung befindet sich im Status Gestoppt."},
     {"114",                "Verbindung ist geschlossen"},
     {"115",                "Empfänger ist geschlossen"},
     {"116",                "Teilnehmername muss angegeben werden"},
     {"117",                "Konvertierung nicht erfolgreich - ungültiger Eigenschaftstyp"},
     {"118",                "Ungültiger Wert"},
     {"119",                "Ungültiger Eigenschaftswert"},
     {"120",                "Entfernen aus Queue nicht erfolgreich"},
     {"121",                "DestinationProperty muss angegeben werden"},
     {"122",                "Interner Fehler {0}"},
     {"123",                "Intervall muss mindestens {0} Sekunden betragen"},
     {"124",                "Ungültiger Dequeue-Modus"},
     {"125",                "Ungültige Queue angegeben"},
     {"126",                "Ungültiges Thema angegeben"},
     {"127",                "Ungültiges Ziel"},
     {"128",                "Ungültiger Navigationsmodus"},
     {"129",                "Ungültiger Warts"+ (char) 99 + "hlangentyp"},
     {"130",                "JMS-Queue kann nicht für mehrere Consumer aktiviert sein"},
     {"131",                "Session ist geschlossen"},
     {"132",                "Maximale Anzahl von Eigenschaften (100) überschritten, Meldung enthält {0} Eigenschaften"},
     {"133",                "Meldung muss angegeben werden"},
     {"134",                "Name muss angegeben werden"},
     {"135",                "Treiber {0} nicht unterstützt"},
     {"136",                "Payload-Factory kann nur für Ziele mit ADT-Payloads angegeben werden"},
     {"137",                "Payload-Factory muss für Ziele mit ADT-Payloads angegeben werden"},
     {"138",                "Producer ist geschlossen"},
     {"139",                "Eigenschaftsname muss angegeben werden"},
     {"140",                "Ungültige Systemeigenschaft"},
     {"141",                "Queuetabelle ist ungültig"},
     {"142",                "JMS-Thema muss in Mehr-Empfänger-fähigen Queuetabellen erstellt werden"},
     {"143",                "Queue muss angegeben werden"},
     {"144",                "JMS-Queue kann nicht in Mehr-Empfänger-fähigen Queuetabellen erstellt werden."},
     {"145",                "Ungültige Empfäng"+ (char) 101 + "rliste"},
     {"146",                "Registrierung nicht erfolgreich"},
     {"147",                "Ungültiger Zieltyp ReplyTo, Verwendung des reservierten Agent-Namens \"JMSReplyTo\" oder Serialisierungsfehler mit AQjmsDestination"},
     {"148",                "Gr"+ (char) 246 + "ße von Eigenschaftsname überschritten"},
     {"149",                "Teilnehmer muss angegeben werden"},
     {"150",                "Eigenschaft nicht unterstützt"},
     {"151",                "Themen k"+ (char) 246 + "nnen nicht vom Typ EXCEPTION sein"},
     {"152",                "Ungültiger Zugriffsmodus"},
     {"153",                "Ungültiger System-Eigenschaftstyp"},
     {"154",                "Ungültiger Wert für Sequenzabweichung"},
     {"155",                "AQ-Ausnahme {0}"},
     {"156",                "Ungültige Klasse {0}"},
     {"157",                "IO-Ausnahme {0}"},
     {"158",                "SQL-Ausnahme {0}"},
     {"159",                "Ungültiger Selektor {0}"},
     {"160",                "EOF-Ausnahme {0}"},
     {"161",                "MessageFormat-Ausnahme: {0}"},
     {"162",                "Kein Lesezugriff für Meldung"},
     {"163",                "Kein Schreibzugriff für Meldung"},
     {"164",                "Kein derartiges Element"},
     {"165",                "Maximale Gr"+ (char) 246 + "ße von Eigenschaftswert überschritten"},
     {"166",                "Thema muss angegeben werden"},
     {"167",                "Payload-Factory oder Sql_data_class muss angegeben werden"},
     {"168",                "Payload-Factory und sql_data_class k"+ (char) 246 + "nnen nicht beide angegeben werden"},
     {"169",                "Sql_data_class darf nicht null sein"},
     {"170",                "Ungültige Relative Meldungs-ID"},
     {"171",                "Meldung ist nicht zur Aufnahme von {0} definiert"},
     {"172",                "Mehr als eine Queuetabelle entspricht Abfrage {0}"},
     {"173",                "Queuetabelle {0} nicht gefunden"},
     {"174",                "Klasse muss für Queues mit Objekt-Payloads angegeben werden\n  Verwenden Sie dequeue(deq_option, payload_fact) oder dequeue(deq_option, sql_data_cl)"},
     {"175",                "DequeueOption muss angegeben werden"},
     {"176",                "EnqueueOption muss angegeben werden "},
     {"177",                "Ungültiger Payload-Typ: Verwenden Sie dequeue(deq_option) für Raw-Payload-Queues"},
     {"178",                "Ungültiger Queuename - {0}"},
     {"179",                "Ungültiger Name von Queuetabelle - {0}"},
     {"180",                "Ungültiger Queuetyp"},
     {"181",                "Ungültiger Wert für wait"+ (char) 95 + "time"},
     {"182",                "Mehr als eine Queue entspricht Abfrage"},
     {"183",                "Kein AQ-Treiber registriert"},
     {"184",                "Queue-Objekt ist ungültig"},
     {"185",                "Queue-Eigenschaft muss angegeben werden"},
     {"186",                "QueueTable-Eigenschaft muss angegeben werden"},
     {"187",                "Queuetabelle muss angegeben werden"},
     {"188",                "Queuetabellen-Objekt ist ungültig"},
     {"189",                "Byte-Array zu klein"},
     {"190",                "Queue {0} nicht gefunden"},
     {"191",                "sql_data_cl muss eine Klasse sein, die die SQLData-Oberfläche implementiert"},
     {"192",                "Ungültiger Visibility-Wert"},
     {"193",                "JMS-Queues können keine Payload vom Typ RAW enthalten"},
     {"194",                "Session-Objekt ist ungültig"},
     {"195",                 "Ungültiger Objekttyp: Objekt muss CustomDatum/OracleData- oder SQLData-Schnittstelle implementieren"},
     {"196",                "Für dasselbe Ziel in einer JMS-Session kann nur ein QueueBrowser geöffnet sein"},
     {"197",                "Für remoten Teilnehmer muss eine Agent-Adresse angegeben werden"},
     {"198",                "Ungültiger Vorgang: Privilegierter Meldungs-Listener für die Session festgelegt"},
     {"199",                "Registrierung für asynchronen Empfang von Meldungen nicht erfolgreich"},
     {"200",                "Ziel muss angegeben werden"},
     {"201",                "Alle Empfänger in recipient_list müssen angegeben werden"},
     {"202",                "Aufhebung der Registrierung für den asynchronen Empfang von Meldungen nicht erfolgreich"},
     {"203",                "Payload-Factory muss angegeben werden "},
     {"204",                "Fehler in AQ JNI-Ebene aufgetreten"},
     {"205",                " Benennungsausnahme "},
     {"206",                "XA-Ausnahme XAError-{0} :: OracleError-{1} "},
     {"207",                "JMS-Ausnahme {0}"},
     {"208",                 "XML SQL-Ausnahme "},
     {"209",                "XML SAX-Ausnahme "},
     {"210",                 "XML Parse-Ausnahme "},
     {"220",                 "Verbindung nicht mehr verfügbar"},
     {"221",                "Keine freie physikalische Datenbankverbindung in Verbindungspool vorhanden"},
     {"222",                "Ungültiger Payload-Factory-Typ"},
     {"223",                "Payload-Factory muss bei Zielen mit Payload Sys.AnyData null sein - verwenden Sie stattdessen typemap"},
     {"224",                "Typemap ist ungültig - muss mit SQLType/OraDataFactory-Zuordnungen aufgefüllt werden, um Meldungen von Sys.AnyData-Zielen zu empfangen"},
     {"225",                "Ungültiger JDBC-Treiber - OCI-Treiber muss für diesen Vorgang verwendet werden"},
     {"226",                 "Nur Headernachricht enthält keinen Hauptteil"},
     {"227",                "Unzulässiger Versuch, eine JMS-Session festzuschreiben, für die keine Transaktion ausgeführt wurde"},
     {"228",                "Unzulässiger Versuch, eine JMS-Session zurückzusetzen, für die keine Transaktion ausgeführt wurde"},
     {"229",                 "{0} muss angegeben werden"},
     {"230",                 "Unzulässiger Vorgang bei dauerhafter Subscription mit aktivem"+"Topic"+"Subscriber"},
     {"231",                "Consumer in tempor"+ (char) 228 + "rem Ziel müssen zu derselben Verbindung/Session gehören, die das tempor"+ (char) 228 + "re Ziel erstellt hat"},
     {"232",                "Ungültiger Benutzer/ungültiges Kennwort wurde für die JMS-Verbindung angegeben"},
     {"233",                "Die erforderlichen Abonnenteninformationen sind nicht verfügbar"},
     {"234",                "Dieser Vorgang ist in der aktuellen Messaging-Domain nicht zulässig"},
     {"235",                "Dauerhafter Abonnentenname kann nicht mit einem Thema in Unsubscribe-Methode verknüpft werden."},
     {"236",                "OJMS hat ungültige OCI-Handles gefunden."},
     {"237",                 "Thread für Meldungs-Listener kann nicht gestartet werden."},
     {"238",                "Unzulässiger Versuch, eine JMS Session wiederherzustellen, für die eine Transaktion ausgeführt wurde."},
     {"239",                "Unzulässiger Versuch, {0} Methode bei einer XASession aufzurufen."},
     {"240",                "Unzulässiger Versuch, setClientID nach anderen Aktionen aufzurufen."},
     {"241",                "Unzulässiger Versuch, temporäres Ziel zu löschen, während "+ " es von Consumern verwendet wird."},
     {"242",                "Unzulässiger Versuch, Meldung mit sofortiger Sichtbarmachung und Three-Phase-Enqueue-Prozess in die Queue zu stellen."},
     {"243",                "Topic {0} nicht gefunden"},
     {"244",                 "{0} ist ein ungültiger Vorgang mit der Shared Queue."},
     {"245",                 "Unterstützung von JMS-Streaming ist nur für Shared Queues verfügbar."},
     {"246",                 "Unterstützung von JMS-Streaming ist für {0}-Treiber nicht verfügbar."},
     {"247",                 "Zustellung von NON_PERSISTENT-Meldung wird bei JMS-Streaming nicht unterstützt."},
     {"248",                "Unzulässiger Versuch, JMS-Streaming-API zu verwenden, während das Streaming deaktiviert ist."},
     {"249",                "InputStream, der die Meldungsdaten darstellt, muss angegeben werden."},
     {"250",                "OutputStream muss angegeben werden, um die Meldungsdaten zu schreiben."},
     {"251",                "Unzulässiger Versuch, Meldungsdaten sowohl mit Schreibmethoden als auch mit Streaming-API festzulegen."},
     {"252",                "Unzulässiger Versuch, die Daten mit {0} zu lesen, während das Streaming mit Dequeue verwendet wird."},
     {"253",                 "Vorgang {0} bei einer Meldung ohne JMSMessageID nicht zulässig."},
     {"254",                 "Streaming wird bei Dequeue nicht verwendet. Verwenden Sie die Standard-JMS-API, um die Meldungsdaten zu lesen."},
     {"255",                 "JMS-Streaming wird in einer Session mit Bestätigungsmodus Session.CLIENT_ACKNOWLEDGE und Session.SESSION_TRANSACTED unterstützt"},
     {"256",                 "stop() von jakarta.jms.Connection wegen Timeouts abgebrochen."},
     {"257",                 "receive(long timeout) von jakarta.jms.MessageConsumer dauerte l"+ (char) 228 + "nger als der bei java.sql.Connection konfigurierte Netzwerktimeout."}
   };

}
