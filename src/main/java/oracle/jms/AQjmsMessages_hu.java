/*
 * Supplies Hungarian-language text for JMS and AQ error messages as a Java resource bundle, keyed
 * by numeric code strings. The JDK's ListResourceBundle machinery drives it: on the first lookup
 * it calls getContents once and copies the returned key/value pairs into its own lookup map, and
 * later getString or getObject calls read from that map. Many texts hold MessageFormat
 * placeholders such as {0} and {1}. The code that throws the errors fills these with arguments
 * after it fetches the text by key. No state changes after class loading, because the table is a
 * static final array built in the class initializer.
 */
package oracle.jms;

import java.util.ListResourceBundle;

/**
 * Extends ListResourceBundle, so the only thing this class must provide is the key/value array;
 * lookup, caching and locale fallback come from the base class. The _hu suffix follows the
 * ResourceBundle naming convention: ResourceBundle.getBundle with the base name
 * oracle.jms.AQjmsMessages and a Hungarian locale resolves to this class by name. A key that is
 * missing here is then searched for in any parent bundle set by getBundle. If no bundle in the
 * chain has the key, the lookup throws MissingResourceException.
 */
public class AQjmsMessages_hu extends ListResourceBundle
{
   /**
    * Called by ListResourceBundle when it first needs its lookup map, not on every getString call,
    * so the map reflects the array as it was at that moment. Each inner array must hold exactly a
    * key at index 0 and a value at index 1. The base class puts each pair into a hash map, so a
    * null key or value would throw NullPointerException during that load. A repeated key would
    * leave only the later value visible. The shown keys do not repeat, so each of them maps to
    * exactly one text.
    */
   public Object[][] getContents()
   {
     // Hands back the static table itself instead of building a new array, so every call returns
     // the same instance. For example, a lookup of key "120" after the map is loaded returns the
     // value paired with "120" below, with no further call to this method. That text has no
     // placeholder, so callers can use it as it is. Keys with {0} need an argument substituted
     // before the text is shown.
     return contents;
   }

   /**
    * Pairs numeric string keys with message text written with Java Unicode escapes, which the
    * compiler turns into the accented characters. The keys run from "101" to "210" and then from
    * "220" to "257", so a lookup for a number in the gap, such as "215", finds nothing in this
    * bundle. Most texts take one {0} argument, while "206" takes {0} and {1}. Worked example:
    * formatting the "123" text with MessageFormat and the argument 5 puts "5" where {0} stands and
    * leaves the rest unchanged. Entry "174" embeds a newline, so the shown message spans two
    * lines.
    */
   static final Object[][] contents = 
   {
                    {"101","\u00c9rv\u00e9nytelen sz\u00e1ll\u00edt\u00e1si m\u00f3d: {0}"},
                    {"102","Nem haszn\u00e1lhat\u00f3: {0}"},
                    {"103","A m\u00f3dszert aloszt\u00e1lyokban kell haszn\u00e1lni."},
                    {"104","Meg kell adni az \u00fczenet sz\u00e1ll\u00edtm\u00e1ny\u00e1t."},
                    {"105","Meg kell adni az \u00fcgyn\u00f6k\u00f6t."},
                    {"106","JMSConnection kapcsolaton nem lehet egyn\u00e9l t\u00f6bb megnyitott munkamenet."},
                    {"107","A m\u0171velet nem enged\u00e9lyezett a k\u00f6vetkez\u0151re: {0}"},
                    {"108","{0} t\u00edpus\u00fa \u00fczenet nem enged\u00e9lyezett {1} t\u00edpus\u00fa sz\u00e1ll\u00edtm\u00e1nyt tartalmaz\u00f3 c\u00e9lokn\u00e1l."},
                    {"109","Az oszt\u00e1ly nem tal\u00e1lhat\u00f3: {0}"},
                    {"110","A(z) {0} tulajdons\u00e1g nem \u00edrhat\u00f3."},
                    {"111","Meg kell adni a kapcsolatot."},
                    {"112","\u00c9rv\u00e9nytelen a kapcsolat"},
                    {"113","A kapcsolat le van \u00e1ll\u00edtva."},
                    {"114","A kapcsolat be van z\u00e1rva."},
                    {"115","A fogyaszt\u00f3 be van z\u00e1rva."},
                    {"116","Meg kell adni az el\u0151fizet\u0151 nev\u00e9t."},
                    {"117","\u00c9rv\u00e9nytelen tulajdons\u00e1g miatt hiba l\u00e9pett fel a konverzi\u00f3 k\u00f6zben."},
                    {"118","\u00c9rv\u00e9nytelen \u00e9rt\u00e9k"},
                    {"119","\u00c9rv\u00e9nytelen tulajdons\u00e1g\u00e9rt\u00e9k"},
                    {"120","Nem siker\u00fclt a sorb\u00f3l t\u00f6rt\u00e9n\u0151 elt\u00e1vol\u00edt\u00e1s."},
                    {"121","Meg kell adni a DestinationProperty \u00e9rt\u00e9k\u00e9t."},
                    {"122","Bels\u0151 hiba: {0}"},
                    {"123","Az id\u0151k\u00f6znek legal\u00e1bb {0} m\u00e1sodpercnek kell lennie"},
                    {"124","\u00c9rv\u00e9nytelen elt\u00e1vol\u00edt\u00e1si m\u00f3d"},
                    {"125","\u00c9rv\u00e9nytelen sor"},
                    {"126","\u00c9rv\u00e9nytelen t\u00e9mak\u00f6r"},
                    {"127","\u00c9rv\u00e9nytelen c\u00e9l"},
                    {"128","\u00c9rv\u00e9nytelen navig\u00e1ci\u00f3s m\u00f3d"},
                    {"129","\u00c9rv\u00e9nytelen sz\u00e1ll\u00edtm\u00e1nyt\u00edpus"},
                    {"130","JMS eset\u00e9n nem lehet enged\u00e9lyezve a t\u00f6bbfogyaszt\u00f3s sor"},
                    {"131","Munkamenet bez\u00e1rva."},
                    {"132","El\u00e9rte a tulajdons\u00e1gok maxim\u00e1lis sz\u00e1m\u00e1t (100), az \u00fczenetnek {0} tulajdons\u00e1ga van"},
                    {"133","Meg kell adni az \u00fczenetet."},
                    {"134","Meg kell adni a nevet."},
                    {"135","A(z) {0} illeszt\u0151program nem t\u00e1mogatott."},
                    {"136","Csak ADT-sz\u00e1ll\u00edtm\u00e1nnyal rendelkez\u0151 c\u00e9loknak lehet megadni sz\u00e1ll\u00edtm\u00e1ny-factoryt."},
                    {"137","ADT-sz\u00e1ll\u00edtm\u00e1nnyal rendelkez\u0151 c\u00e9loknak meg kell adni sz\u00e1ll\u00edtm\u00e1ny-factoryt."},
                    {"138","Az \u00fczenetk\u00e9sz\u00edt\u0151 be van z\u00e1rva."},
                    {"139","Meg kell adni a tulajdons\u00e1g nev\u00e9t."},
                    {"140","\u00c9rv\u00e9nytelen rendszertulajdons\u00e1g"},
                    {"141","A sort\u00e1bla \u00e9rv\u00e9nytelen."},
                    {"142","A JMS-t\u00e9mak\u00f6rt t\u00f6bbfogyaszt\u00f3s sort\u00e1bl\u00e1ban kell l\u00e9trehozni."},
                    {"143","Meg kell adni a sort."},
                    {"144","JMS-sor nem hozhat\u00f3 l\u00e9tre t\u00f6bbfogyaszt\u00f3s sort\u00e1bl\u00e1ban."},
                    {"145","\u00c9rv\u00e9nytelen c\u00edmzettlista"},
                    {"146","Sikertelen regisztr\u00e1ci\u00f3"},
                    {"147","\u00c9rv\u00e9nytelen ReplyTo c\u00e9lt\u00edpus,  foglalt `JMSReplyTo' \u00e1gensn\u00e9v haszn\u00e1lata, vagy sorbarendez\u00e9si hiba az AQjmsDestination haszn\u00e1lata sor\u00e1n."},
                    {"148","T\u00fal hossz\u00fa a tulajdons\u00e1gn\u00e9v."},
                    {"149","Meg kell adni az el\u0151fizet\u0151t."},
                    {"150","A tulajdons\u00e1g nem t\u00e1mogatott."},
                    {"151","A t\u00e9mak\u00f6r\u00f6k t\u00edpusa nem lehet EXCEPTION."},
                    {"152","\u00c9rv\u00e9nytelen hozz\u00e1f\u00e9r\u00e9s-t\u00edpus"},
                    {"153","\u00c9rv\u00e9nytelen rendszertulajdons\u00e1g-t\u00edpus"},
                    {"154","\u00c9rv\u00e9nytelen sorozatelt\u00e9r\u00e9si \u00e9rt\u00e9k"},
                    {"155","AQ-kiv\u00e9tel: {0}"},
                    {"156","\u00c9rv\u00e9nytelen oszt\u00e1ly: {0}"},
                    {"157","IO-kiv\u00e9tel: {0}"},
                    {"158","SQL-kiv\u00e9tel: {0}"},
                    {"159","\u00c9rv\u00e9nytelen sz\u00e9tugrat\u00f3: {0}"},
                    {"160","EOF-kiv\u00e9tel: {0}"},
                    {"161","MessageFormat-kiv\u00e9tel: {0}"},
                    {"162","Az \u00fczenet nem olvashat\u00f3."},
                    {"163","Az \u00fczenet nem \u00edrhat\u00f3."},
                    {"164","Nincs ilyen elem."},
                    {"165","T\u00fal hossz\u00fa a tulajdons\u00e1g\u00e9rt\u00e9k."},
                    {"166","Meg kell adni a t\u00e9mak\u00f6rt."},
                    {"167","Meg kell adni a sz\u00e1ll\u00edtm\u00e1ny-factoryt vagy az Sql_data_classt."},
                    {"168","Nem adhat\u00f3 meg egyszerre a sz\u00e1ll\u00edtm\u00e1ny-factory \u00e9s az sql_data_class."},
                    {"169","Az Sql_data_class nem lehet null \u00e9rt\u00e9k\u0171."},
                    {"170","\u00c9rv\u00e9nytelen Relative messageID"},
                    {"171","Az \u00fczenet a defin\u00edci\u00f3ja szerint nem tartalmazhatja a k\u00f6vetkez\u0151t: {0}."},
                    {"172","Egyn\u00e9l t\u00f6bb sort\u00e1bla egyezik meg a(z) {0} lek\u00e9rdez\u00e9ssel."},
                    {"173","A(z) {0} sort\u00e1bla nem tal\u00e1lhat\u00f3."},
                    {"174","Az objektumsz\u00e1ll\u00edtm\u00e1nyt tartalmaz\u00f3 sorokhoz meg kell adni oszt\u00e1lyt.\n  Haszn\u00e1lja a dequeue(deq_option, payload_fact) vagy dequeue(deq_option, sql_data_cl) f\u00fcggv\u00e9nyt?"},
                    {"175","Meg kell adni a DequeueOptiont."},
                    {"176","Meg kell adni az EnqueueOptiont."},
                    {"177","\u00c9rv\u00e9nytelen sz\u00e1ll\u00edtm\u00e1nyt\u00edpus: Raw t\u00edpus\u00fa sz\u00e1ll\u00edtm\u00e1nysorokhoz haszn\u00e1lja a dequeue(deq_option) f\u00fcggv\u00e9nyt."},
                    {"178","\u00c9rv\u00e9nytelen a sor neve: {0}"},
                    {"179","\u00c9rv\u00e9nytelen a sort\u00e1bla neve: {0}"},
                    {"180","\u00c9rv\u00e9nytelen sort\u00edpus"},
                    {"181","A wait_time \u00e9rt\u00e9ke \u00e9rv\u00e9nytelen."},
                    {"182","Egyn\u00e9l t\u00f6bb sor felel meg a lek\u00e9rdez\u00e9snek."},
                    {"183","Nincs regisztr\u00e1lt AQ-illeszt\u0151program."},
                    {"184","A sorobjektum \u00e9rv\u00e9nytelen."},
                    {"185","A QueueProperty \u00e9rt\u00e9k\u00e9t meg kell adni."},
                    {"186","A QueueTableProperty \u00e9rt\u00e9k\u00e9t meg kell adni."},
                    {"187","A sort\u00e1bla \u00e9rt\u00e9k\u00e9t meg kell adni."},
                    {"188","A QueueTable objektum \u00e9rv\u00e9nytelen."},
                    {"189","T\u00fal kicsi b\u00e1jtt\u00f6mb"},
                    {"190","A(z) {0} sor nem tal\u00e1lhat\u00f3."},
                    {"191","Az sql_data_cl-nek egy, az SQLData illeszt\u0151t megval\u00f3s\u00edt\u00f3 oszt\u00e1lynak kell lennie."},
                    {"192","\u00c9rv\u00e9nytelen Visibility \u00e9rt\u00e9k"},
                    {"193","A JMS-sorok nem tartalmazhatnak RAW t\u00edpus\u00fa sz\u00e1ll\u00edtm\u00e1nyt."},
                    {"194","\u00c9rv\u00e9nytelen munkamenet-objektum"},
                    {"195","\u00c9rv\u00e9nytelen objektumt\u00edpus: az objektumnak meg kell val\u00f3s\u00edtania a CustomDatum/OracleData vagy az SQLData illeszt\u0151fel\u00fcletet"},
                    {"196","JMS munkamenetben, azonos c\u00e9lnak nem lehet egyn\u00e9l t\u00f6bb megnyitott QueueBrowsere."},
                    {"197","Az \u00fcgyn\u00f6k c\u00edm\u00e9t meg kell adni a t\u00e1voli el\u0151fizet\u0151 sz\u00e1m\u00e1ra."},
                    {"198","\u00c9rv\u00e9nytelen m\u0171velet: Privilegiz\u00e1lt \u00fczenetfigyel\u0151 be\u00e1ll\u00edt\u00e1sa a munkamenet sz\u00e1m\u00e1ra"},
                    {"199","Az aszinkron \u00fczenet\u00e1tv\u00e9tel regisztr\u00e1l\u00e1sa sikertelen."},
                    {"200","A c\u00e9lt meg kell adni."},
                    {"201","A recipient_list list\u00e1ban minden c\u00edmzettet meg kell adni."},
                    {"202","Az aszinkron \u00fczenet\u00e1tv\u00e9tel regisztr\u00e1l\u00e1s\u00e1nak megsz\u00fcntet\u00e9se sikertelen."},
                    {"203","Meg kell adni a sz\u00e1ll\u00edtm\u00e1ny-factoryt."},
                    {"204","Hiba t\u00f6rt\u00e9nt az AQ JNI r\u00e9tegen."},
                    {"205","Elnevez\u00e9si kiv\u00e9tel"},
                    {"206","XA-kiv\u00e9tel XAError-{0} :: OracleError-{1} "},
                    {"207","JMS-kiv\u00e9tel: {0}"},
                    {"208","XML SQL-kiv\u00e9tel"},
                    {"209","XML SAX-kiv\u00e9tel"},
                    {"210","XML-elemz\u00e9si kiv\u00e9tel"},
                    {"220","M\u00e1r nem \u00e1ll rendelkez\u00e9sre a kapcsolat."},
                    {"221","Nem \u00e1ll rendelkez\u00e9sre szabad fizikai adatb\u00e1zis-kapcsolat a kapcsolatk\u00e9szletben."},
                    {"222","A sz\u00e1ll\u00edtm\u00e1ny-factory t\u00edpusa \u00e9rv\u00e9nytelen."},
                    {"223","A sz\u00e1ll\u00edtm\u00e1ny-factorynak nullnak kell lennie a Sys.AnyData adatt\u00f6rzset tartalmaz\u00f3 c\u00e9lpontokhoz - haszn\u00e1lja ink\u00e1bb a t\u00edpuslek\u00e9pez\u00e9st"},
                    {"224","A t\u00edpuslek\u00e9pez\u00e9s \u00e9rv\u00e9nytelen - fel kell t\u00f6lteni SQLType/OraDataFactory lek\u00e9pez\u00e9sekkel, hogy a Sys.AnyData c\u00e9lpontokt\u00f3l \u00fczeneteket tudjon fogadni."},
                    {"225","\u00c9rv\u00e9nytelen JDBC-illeszt\u0151program - ehhez a m\u0171velethez OCI-illeszt\u0151programot kell haszn\u00e1lni."},
                    {"226","A \"csak fejl\u00e9c\" \u00fczenetnek nincs t\u00f6rzse."},
                    {"227","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt egy nem tranzakci\u00f3ban r\u00e9sztvev\u0151 JMS-munkamenet v\u00e9gleges\u00edt\u00e9s\u00e9re."},
                    {"228","Nem lehet visszag\u00f6rget\u00e9st v\u00e9grehajtani nem tranzakci\u00f3ban r\u00e9sztvev\u0151 JMS-munkameneten."},
                    {"229","A k\u00f6vetkez\u0151t meg kell adnia: {0}."},
                    {"230","Ez a m\u0171velet nem megengedett akt\u00edv TopicSubscriberrel rendelkez\u0151 tart\u00f3s el\u0151fizet\u00e9seken."},
                    {"231","Az \u00e1tmeneti c\u00e9lon l\u00e9v\u0151 fogyaszt\u00f3knak ugyanahhoz a kapcsolathoz, illetve munkamenethez kell tartozniuk, amely l\u00e9trehozta az \u00e1tmeneti c\u00e9lt."},
                    {"232","A JMS-kapcsolathoz megadott felhaszn\u00e1l\u00f3n\u00e9v vagy jelsz\u00f3 \u00e9rv\u00e9nytelen."},
                    {"233","A sz\u00fcks\u00e9ges el\u0151fizet\u0151inform\u00e1ci\u00f3 nem \u00e9rhet\u0151 el."},
                    {"234","Ez a m\u0171velet az aktu\u00e1lis \u00fczenetkezel\u0151 tartom\u00e1nyban nem megengedett."},
                    {"235","A tart\u00f3s el\u0151fizet\u0151nevet el\u0151fizet\u00e9s lemond\u00e1sa met\u00f3dusban nem lehet t\u00e9mak\u00f6rh\u00f6z rendelni."},
                    {"236","Az OJMS \u00e9rv\u00e9nytelen OCI-kezel\u0151ket tal\u00e1lt."},
                    {"237","\u00dczenetfigyel\u0151h\u00f6z nem ind\u00edthat\u00f3 sz\u00e1l."},
                    {"238","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt egy tranzakci\u00f3ban r\u00e9sztvev\u0151 JMS-munkamenet helyre\u00e1ll\u00edt\u00e1s\u00e1ra."},
                    {"239","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt {0} met\u00f3dus h\u00edv\u00e1s\u00e1ra az XASession objektummal."},
                    {"240","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt setClientID h\u00edv\u00e1s\u00e1ra egy\u00e9b m\u0171veletek v\u00e9grehajt\u00e1sa ut\u00e1n."},
                    {"241","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt az \u00e1tmeneti c\u00e9l t\u00f6rl\u00e9s\u00e9re, mik\u00f6zben fogyaszt\u00f3k haszn\u00e1lt\u00e1k."},
                    {"242","Szab\u00e1lytalan k\u00eds\u00e9rlet t\u00f6rt\u00e9nt az \u00fczenet sorba \u00e1ll\u00edt\u00e1s\u00e1ra az azonnali l\u00e1that\u00f3s\u00e1g \u00e9s a h\u00e1rom f\u00e1zisos sorba \u00e1ll\u00edt\u00e1si folyamat egyidej\u0171 alkalmaz\u00e1s\u00e1val."},
                    {"243","Nem tal\u00e1lhat\u00f3 {0} t\u00e9mak\u00f6r."},
                    {"244","Felbonthat\u00f3 sor a(z){0} \u00e9rv\u00e9nytelen m\u0171velet."},
                    {"245","A JMS adat\u00e1raml\u00e1si t\u00e1mogat\u00e1sa csak felbonthat\u00f3 sorokhoz haszn\u00e1lhat\u00f3."},
                    {"246","A JMS adat\u00e1raml\u00e1si t\u00e1mogat\u00e1sa nem haszn\u00e1lhat\u00f3 a(z) {0} meghajt\u00f3hoz."},
                    {"247","A NON_PERSISTENT \u00fczenetk\u00e9zbes\u00edt\u00e9s a JMS adat\u00e1raml\u00e1s\u00e1val nem t\u00e1mogatott."},
                    {"248","Szab\u00e1lytalan a JMS Streaming API haszn\u00e1lat\u00e1ra tett k\u00eds\u00e9rlet abban az esetben, ha az adat\u00e1raml\u00e1s le van tiltva."},
                    {"249","Az \u00fczenet adatait k\u00e9pvisel\u0151 InputStream megad\u00e1sa k\u00f6telez\u0151."},
                    {"250","Az \u00fczenet adatainak \u00edr\u00e1s\u00e1hoz az OutputStream megad\u00e1sa k\u00f6telez\u0151."},
                    {"251","Szab\u00e1lytalan pr\u00f3b\u00e1lkoz\u00e1s az \u00fczenet adatainak be\u00e1ll\u00edt\u00e1s\u00e1ra az \u00edr\u00e1si met\u00f3dus(ok) \u00e9s a Streaming API egy\u00fcttes haszn\u00e1latakor."},
                    {"252","Szab\u00e1lytalan adatolvas\u00e1si pr\u00f3b\u00e1lkoz\u00e1s a(z) {0} haszn\u00e1lat\u00e1val az adat\u00e1raml\u00e1s v\u00e1r\u00f3sor n\u00e9lk\u00fcli haszn\u00e1latakor."},
                    {"253","A(z) {0} m\u0171velet nem megengedett olyan \u00fczeneten, amelyiken a JMSMessageID null \u00e9rt\u00e9k\u0171."},
                    {"254","Az adat\u00e1raml\u00e1s nem haszn\u00e1lhat\u00f3 v\u00e1r\u00f3sor n\u00e9lk\u00fcl, az \u00fczenet adatainak olvas\u00e1s\u00e1hoz a szabv\u00e1nyos JMS API haszn\u00e1lhat\u00f3."},
                    {"255","A JMS adat\u00e1raml\u00e1si t\u00e1mogat\u00e1sa olyan munkamenetben \u00e9rhet\u0151 el, amelyikben a nyugt\u00e1z\u00e1si m\u00f3d Session.CLIENT_ACKNOWLEDGE \u00e9s Session.SESSION_TRANSACTED"},
                    {"256","Id\u0151t\u00fall\u00e9p\u00e9s a jakarta.jms.Connection stop() f\u00fcggv\u00e9ny\u00e9n\u00e9l."},
                    {"257","a jakarta.jms.MessageConsumer megkap\u00e1sa (hossz\u00fa id\u0151t\u00fall\u00e9p\u00e9s) t\u00f6bb id\u0151t vett ig\u00e9nybe, mint a java.sql.Connection \u00e1ltal konfigur\u00e1lt h\u00e1l\u00f3zati id\u0151korl\u00e1t \u00e9rt\u00e9ke."}
   };
}
