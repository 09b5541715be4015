/*
 * Supplies the Finnish texts for this package's JMS error messages as a
 * java.util.ListResourceBundle whose keys are three-digit error numbers held as strings, such as
 * "114" or "206". The standard ResourceBundle machinery calls getContents once to build its
 * lookup, then serves each text by key. Code that reports an error asks for the key and, where the
 * text has {0} or {1} placeholders, fills them with arguments such as a class name, an exception
 * message or an error code. Any key not listed here is looked up in the parent bundle, as
 * ResourceBundle normally does, so this table need not hold every number.
 */
package oracle.jms;

import java.util.ListResourceBundle;

/**
 * ResourceBundle.getBundle resolves a request for the base name AQjmsMessages in a Finnish locale
 * to this class through its _fi suffix. The class keeps no instance state; all text lives in the
 * static table below, and instances differ only in the lookup map their superclass builds.
 */
public class AQjmsMessages_fi 
extends ListResourceBundle
{

  /**
   * ListResourceBundle calls this to fill its key-to-text map. Each inner array must hold exactly
   * two elements, a String key followed by its value; the superclass rejects a null key or value.
   * A key listed twice would leave only one of its texts reachable.
   */
  @Override
  public Object[][] getContents()
  {
    // Returns the static table itself rather than a copy, so every instance of this bundle builds
    // its lookup from the same array.
    return contents;
  }

  static final Object[][] contents = {
    { "101",
      "Virheellinen toimitustila {0}" },
    { "102",
      "Ominaisuutta ei tueta {0}" },
    { "103",
      "Aliluokkien on toteutettava metodi" },
    { "104",
      "Sanoman k\u00e4sitellyn tiedon Payload-luokka on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "105",
      "Agentti on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "106",
      "Vain yksi avoin istunto on sallittu JMSConnection-yhteydess\u00e4" },
    { "107",
      "Toimintoa ei sallita kohteessa {0}" },
    { "108",
      "Tyypin {0} sanomia ei sallita kohteille, joissa on tyypin {1} k\u00e4siteltyj\u00e4 tietoja" },
    { "109",
      "Luokkaa ei l\u00f6ydy: {0}" },
    { "110",
      "Ominaisuuteen {0} ei voi kirjoittaa" },
    { "111",
      "Yhteys on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "112",
      "Yhteys on virheellinen" },
    { "113",
      "Yhteys on pys\u00e4ytetyss\u00e4 tilassa" },
    { "114",
      "Yhteys on suljettu" },
    { "115",
      "Consumer-luokka on suljettu" },
    { "116",
      "Tilaajan nimi on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "117",
      "Muunto ep\u00e4onnistui - virheellinen ominaisuuden tyyppi" },
    { "118",
      "Virheellinen arvo" },
    { "119",
      "Virheellinen ominaisuuden arvo" },
    { "120",
      "Jonosta poisto ep\u00e4onnistui" },
    { "121",
      "DestinationProperty on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "122",
    "Sis\u00e4inen virhe {0}" },
    { "123",
    "V\u00e4lin on oltava v\u00e4hint\u00e4\u00e4n {0} sekuntia" },
    { "124",
    "Virheellinen Dequeue-tila" },
    { "125",
    "Virheellisesti m\u00e4\u00e4ritetty jono" },
    { "126",
    "Virheellisesti m\u00e4\u00e4ritetty aihe" },
    { "127",
    "Virheellinen kohde" },
    { "128",
    "Virheellinen siirtym\u00e4tila" },
    { "129",
    "Virheellinen k\u00e4sitellyn tiedon tyyppi" },
    { "130",
    "JMS-jonoa ei voi jakaa usean consumer-luokan kesken" },
    { "131",
    "Istunto on suljettu" },
    { "132",
    "Ominaisuuksien enimm\u00e4ism\u00e4\u00e4r\u00e4 (100) ylitettiin, sanomalla on {0} ominaisuutta" },
    { "133",
    "Sanoma on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "134",
    "Nimi on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "135",
    "Ajuria {0} ei tueta" },
    { "136",
    "K\u00e4sitellyn tiedon factory-objektityyppi voidaan m\u00e4\u00e4ritt\u00e4\u00e4 ainoastaan ADT-kohteille, joissa on k\u00e4sitelty\u00e4 tietoa" },
    { "137",
    "K\u00e4sitellyn tiedon factory-objektityyppi on m\u00e4\u00e4ritett\u00e4v\u00e4 ADT-kohteille, joissa on k\u00e4sitelty\u00e4 tietoa" },
    { "138",
    "Producer-luokka on suljettu" },
    { "139",
    "Ominaisuuden nimi on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "140",
    "Virheellinen j\u00e4rjestelm\u00e4ominaisuus" },
    { "141",
    "Jonotaulu on virheellinen" },
    { "142",
    "JMS-aihe on luotava useita consumer-luokkia k\u00e4ytt\u00e4viss\u00e4 jonotauluissa" },
    { "143",
    "Jono on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "144",
    "JMS-jonoa ei voi luoda useita consumer-luokkia k\u00e4ytt\u00e4viin jonotauluihin" },
    { "145",
    "Virheellinen vastaanottajalista" },
    { "146",
    "Rekister\u00f6inti ep\u00e4onnistui" },
    { "147",
    "Virheellinen ReplyTo-kohdetyyppi, k\u00e4ytettiin varattua \"JMSReplyTo\"-agentin nime\u00e4 tai AQjmsDestination-sarjoitusvirhe" },
    { "148",
    "Ominaisuuden nimen enimm\u00e4ispituus ylitettiin" },
    { "149",
    "Tilaaja on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "150",
    "Ominaisuutta ei tueta" },
    { "151",
    "Aiheet eiv\u00e4t voi olla tyyppi\u00e4 EXCEPTION" },
    { "152",
    "Virheellinen k\u00e4ytt\u00f6oikeustila" },
    { "153",
    "Virheellinen j\u00e4rjestelm\u00e4ominaisuuden tyyppi" },
    { "154",
    "Virheellinen j\u00e4rjestyksen muutoksen arvo" },
    { "155",
    "AQ-poikkeus {0}" },
    { "156",
    "Virheellinen luokka {0}" },
    { "157",
    "IO-poikkeus {0}" },
    { "158",
    "SQL-poikkeus {0}" },
    { "159",
    "Virheellinen valitsin {0}" },
    { "160",
    "EOF-poikkeus {0}" },
    { "161",
    "MessageFormat-poikkeus: {0}" },
    { "162",
    "Sanomaa ei voi lukea" },
    { "163",
    "Sanomaa ei voi kirjoittaa" },
    { "164" , "Elementti\u00e4 ei ole olemassa" },
 
    { "165" , "Ominaisuuden arvon enimm\u00e4iskoko ylitettiin" },
    { "166" , "Aihe on m\u00e4\u00e4ritett\u00e4v\u00e4"},
    { "167" , "K\u00e4sitellyn tiedon factory tai Sql_data_class on m\u00e4\u00e4ritett\u00e4v\u00e4"},
    { "168" , "Sek\u00e4 k\u00e4sitellyn tiedon factory-objektityyppi\u00e4 ja sql_data_class-m\u00e4\u00e4rityst\u00e4 ei voi m\u00e4\u00e4ritt\u00e4\u00e4" },
    { "169" , "Sql_data_class-m\u00e4\u00e4rityksell\u00e4 ei voi olla tyhj\u00e4\u00e4 arvoa"},
    { "170" , "Virheellinen suhteellinen sanomatunnus" },
    { "171","Sanomaa ei ole m\u00e4\u00e4ritetty sis\u00e4lt\u00e4m\u00e4\u00e4n kohdetta {0}" },
    { "172","Useampi kuin yksi jonon taulu vastaa kysely\u00e4 {0}" },
    { "173","Jonotaulua {0} ei l\u00f6ydy" },
    { "174",
     "Luokka on m\u00e4\u00e4ritett\u00e4v\u00e4 jonoille, joissa on objektien k\u00e4siteltyj\u00e4 tietoja\n"+
      "  K\u00e4yt\u00e4 joko dequeue(deq_option, payload_fact)- tai dequeue(deq_option, sql_data_cl)-m\u00e4\u00e4rityst\u00e4"},
 
    { "175", "DequeueOption on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "176", "EnqueueOption on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "177", "Virheellinen k\u00e4sitellyn tiedon tyyppi: K\u00e4yt\u00e4 dequeue(deq_option)-m\u00e4\u00e4rityst\u00e4 raw-tyypin k\u00e4sitellyn tiedon jonoissa" },
    { "178", "Virheellinen jonon nimi - {0}" },
    { "179", "Virheellinen jonotaulun nimi - {0}" },
    { "180", "Virheellinen jonotyyppi" },
    { "181", "Virheellinen wait_time-arvo" },
    { "182", "Useampi kuin yksi jono vastaa kyselyn m\u00e4\u00e4ritteit\u00e4" },
    { "183", "Yht\u00e4\u00e4n AQ-ajuria ei ole rekister\u00f6ity" },
    { "184", "Jonon objekti on virheellinen" },
    { "185", "QueueProperty on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "186", "QueueTableProperty on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "187", "Jonotaulu on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "188", "QueueTable-objekti on virheellinen" },
    { "189", "Tavutaulukko on liian pieni" },
    { "190", "Jonoa {0} ei l\u00f6ydy" },
    { "191", "sql_data_cl:n on oltava luokkaa, joka toteuttaa SQLData-liittym\u00e4n" },
    { "192", "Virheellinen n\u00e4kyvyysarvo" },
    { "193", "JMS-jonoissa ei voi esiinty\u00e4 RAW-tyyppisi\u00e4 k\u00e4siteltyj\u00e4 tietoja" },
    { "194", "Istunto-objekti on virheellinen" }, 
    { "195", "Virheellinen objektityyppi: objektin on toteutettava CustomDatum/OracleData- tai SQLData-liittym\u00e4" },
    { "196", "Samaan kohteeseen sallitaan vain yksi avoin QueueBrowser JMS-istunnossa" },
    { "197", "Agentin osoite on m\u00e4\u00e4ritett\u00e4v\u00e4 et\u00e4tilaajalle" },
    { "198", "Virheellinen toiminto: Etuoikeutettu sanomien kuuntelija on asetettu istunnolle" },
    { "199", "Rekister\u00f6inti sanomien asynkronista vastaanottoa varten ep\u00e4onnistui" },
    { "200", "Kohde on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "201", "Kaikki recipient_list-listan vastaanottajat on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "202", "Rekister\u00f6innin poisto sanomien asynkronista vastaanottoa varten ep\u00e4onnistui" },
    { "203", "K\u00e4sitellyn tiedon Factory-objektityyppi on m\u00e4\u00e4ritett\u00e4v\u00e4" },
    { "204", "Virhe AQ JNI -kerroksessa" },

    /*-------------------------------------------------------------------------
    //  205-210   ORA-JMS messages used for NamingException, JMS_Exception,
    //            XAException and others
    //-----------------------------------------------------------------------*/

    { "205", " Nime\u00e4mispoikkeus " },
    { "206", "XA-poikkeus XAError-{0} :: OracleError-{1} " },
    { "207", "JMS-poikkeus {0}" },
    { "208", "XML SQL -poikkeus " },
    { "209", "XML SAX -poikkeus " },
    { "210", "XML-j\u00e4sennyspoikkeus " },

    { "220", "Yhteytt\u00e4 ei en\u00e4\u00e4 ole" },
    { "221", "Yhteysvarannossa ei ole vapaata fyysist\u00e4 tietokantayhteytt\u00e4 " },
    { "222", "Virheellinen k\u00e4sitellyn tiedon factory-tyyppi" },
    { "223", "K\u00e4sitellyn tiedon factory-tyypin on oltava tyhj\u00e4 k\u00e4sitellyn Sys.AnyData-tiedoon kohteissa - k\u00e4yt\u00e4 sen sijaan typemap-m\u00e4\u00e4rityst\u00e4" },
    { "224", "Virheellinen typemap - on t\u00e4ytett\u00e4v\u00e4 k\u00e4ytt\u00e4m\u00e4ll\u00e4 SQLType/OraDataFactory-m\u00e4\u00e4rityksi\u00e4 sanomien vastaanottamiseen Sys.AnyData-kohteista" },
    { "225", "Virheellinen JDBC-ajuri - t\u00e4ss\u00e4 toiminnossa on k\u00e4ytett\u00e4v\u00e4 OCI-ajuria" },
    { "226", "Pelk\u00e4t otsikot sis\u00e4lt\u00e4v\u00e4ss\u00e4 viestiss\u00e4 ei ole runkoa" },
    { "227", "Virheellinen yritys vahvistaa muu kuin tapahtuman JMS-istunto" },
    { "228", "Virheellinen yritys peruuttaa muu kuin tapahtuman JMS-istunto" },
    { "229", "{0} on m\u00e4\u00e4ritett\u00e4v\u00e4" },

    { "230", "Laiton pysyv\u00e4n tilaajan toiminto, sill\u00e4 k\u00e4yt\u00f6ss\u00e4 on aktiivinen TopicSubscriber" },
    { "231", "Tilap\u00e4isen kohteen k\u00e4ytt\u00e4jien on oltava osa v\u00e4liaikaisen kohteen luonutta yhteytt\u00e4/istuntoa" },
    { "232", "M\u00e4\u00e4ritettiin virheellinen JMS-yhteyden k\u00e4ytt\u00e4j\u00e4/salasana." },
    { "233", "Pakolliset tilaajan tiedot eiv\u00e4t ole k\u00e4ytett\u00e4viss\u00e4" },
    { "234", "T\u00e4t\u00e4 toimintoa ei sallita nykyisell\u00e4 viestialueella" },
    { "235", "Pysyv\u00e4n tilaajan nime\u00e4 ei voi linkitt\u00e4\u00e4 tilauksen peruutusmetodin aiheeseen." },

    { "236", "OJMS havaitsi virheellisi\u00e4 OCI-kahvoja." },

    { "237", "Viestin kuuntelijan s\u00e4iett\u00e4 ei voi k\u00e4ynnist\u00e4\u00e4." },

    { "238", "Virheellinen yritys palauttaa tapahtuman JMS-istunto" },
    { "239", "Virheellinen menetelm\u00e4n {0} kutsuyritys XASession-kohteessa." },
    { "240", "Virheellinen setClientID-kutsuyritys muiden toimien j\u00e4lkeen." },
    { "241", "Virheellinen yritys poistaa v\u00e4liaikainen kohde, jota k\u00e4ytt\u00e4j\u00e4t k\u00e4ytt\u00e4v\u00e4t." },
    { "242", "Virheellinen yritys jonottaa sanoma k\u00e4ytt\u00e4m\u00e4ll\u00e4 samanaikaisesti immediate-n\u00e4kyvyytt\u00e4 ja kolmen vaiheen jonotusprosessia." },

    /*---------------------------------------------------------------------------
    // 245-255   ORA-JMS messages used for Streams Interface
    //-------------------------------------------------------------------------*/
    { "243", "Aihetta {0} ei l\u00f6ytynyt" },
    { "244", "{0} on virheellinen toiminto jaetulle jonolle" },
    { "245", "JMS:n tietovirran tuki on k\u00e4ytett\u00e4viss\u00e4 vain jaetuille jonoille" },
    { "246", "JMS:n tietovirran tuki ei ole k\u00e4ytett\u00e4viss\u00e4 ajurille {0}." },
    { "247", "NON_PERSISTENT-sanoman toimitusta ei tueta JMS:n tietovirrassa." },
    { "248", "Virheellinen yritys k\u00e4ytt\u00e4\u00e4 JMS:n tietovirran API:a, kun tietovirta on poistettu k\u00e4yt\u00f6st\u00e4." },
    { "249", "Sanoman tietoja vastaava InputStream on m\u00e4\u00e4ritett\u00e4v\u00e4." },
    { "250", "OutputStream on m\u00e4\u00e4ritett\u00e4v\u00e4 sanoman tietojen kirjoittamiseksi." },
    { "251", "Virheellinen yritys m\u00e4\u00e4ritt\u00e4\u00e4 sanoman tiedot k\u00e4ytt\u00e4m\u00e4ll\u00e4 sek\u00e4 kirjoitusmenetelm\u00e4\u00e4 ett\u00e4 tietovirran API:a." },

    { "252", "Virheellinen yritys lukea tietoja k\u00e4ytt\u00e4m\u00e4ll\u00e4 kohdetta {0}, kun tietovirtaa k\u00e4ytet\u00e4\u00e4n jonojen poiston kanssa." },
    { "253", "Toimintoa {0} ei sallita sanomassa, jossa on tyhj\u00e4 JMSMessageID." },
    { "254", "Tietovirtaa ei k\u00e4ytet\u00e4 jonosta poiston kanssa, k\u00e4yt\u00e4 JMS:n vakio-API:a sanoman tietojen lukuun." },
    { "255", "JMS:n tietovirran tuki on k\u00e4ytett\u00e4viss\u00e4 istunnossa, jossa on kuittaustilan Session.CLIENT_ACKNOWLEDGE ja Session.SESSION_TRANSACTED" },

    { "256", "jakarta.jms.Connection-liit\u00e4nn\u00e4n stop()-funktio aikakatkaistiin." },
    { "257", "jakarta.jms.MessageConsumer: receive(long timeout) -ominaisuus kesti kauemmin kuin java.sql.Connection-yhteydess\u00e4 m\u00e4\u00e4ritetty verkon aikakatkaisu." }

  };


}
