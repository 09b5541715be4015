/*
 * Supplies Italian text for the error codes of the JMS layer as a java.util.ListResourceBundle
 * whose family name is AQjmsMessages; the _it suffix is what makes ResourceBundle.getBundle pick
 * it for Italian locales. The static contents table pairs each numeric code, held as a String key,
 * with a message pattern, and getContents hands that table to the base class, which builds its
 * lookup map from it on first use. Callers then ask for a message with the code as text, so
 * getString("114") yields "Connessione chiusa". Codes run from 101 to 210 and from 220 to 257, so
 * a key from 211 to 219 is not found here and the search moves on to any parent bundle in the
 * locale chain.
 */
package oracle.jms;

import java.util.ListResourceBundle;

/**
 * Has no state beyond the static table, because the inherited handleGetObject and handleKeySet
 * answer from the map that the base class builds out of getContents. A key that is not in that map
 * makes handleGetObject return null. getString then tries the parent bundle and throws
 * MissingResourceException if no bundle in the chain has the key.
 */
public class AQjmsMessages_it extends ListResourceBundle {
  /**
   * Returns the shared static array itself, not a copy. ListResourceBundle calls this when it
   * first needs a key and turns each two-element row into a map entry, with element 0 as the key
   * and element 1 as the value. A null key or value in any row would make that loading throw
   * NullPointerException, and a repeated key would keep only the later row's value. The map is
   * built once, so later changes to the array are not seen by lookups.
   */
  public Object[][] getContents() { return contents; }

  /**
   * Each row is {key, pattern}, and the keys are decimal codes stored as Strings, so a caller
   * holding the int 132 must look up "132". Placeholders such as {0} stay literal here because the
   * bundle returns patterns unfilled, and codes 108 and 206 each take two arguments. If a caller
   * formats with java.text.MessageFormat, a doubled apostrophe as in codes 123, 244 and 252 prints
   * as one, so filling 123 with 5 gives "L'intervallo deve essere di almeno 5 secondi". Code 174
   * embeds a newline and two spaces, and entries such as 176 and 205 keep leading or trailing
   * spaces verbatim.
   */
  static final Object[][] contents = 
  {
    {"101" , "Modalità di invio {0} non valida"},
    {"102" , "Funzione non supportata {0}"},
    {"103" , "Il metodo deve essere implementato da classi secondarie"},
    {"104" , "È necessario specificare il payload di tipo MESSAGE"},
    {"105" , "È necessario specificare un agente"},
    {"106" , "Impossibile avere più di una sessione aperta su un JMSConnection"},
    {"107" , "Operazione non consentita su {0}"},
    {"108" , "Messaggi di tipo {0} non consentiti con destinazioni contenenti payload di tipo {1}"},
    {"109" , "Classe non trovata: {0}"},
    {"110" , "Proprietà {0} non scrivibile"},
    {"111" , "È necessario specificare una connessione"},
    {"112" , "Connessione non valida"},
    {"113" , "Connessione in stato di arresto"},
    {"114" , "Connessione chiusa"},
    {"115" , "Consumatore chiuso"},
    {"116" , "Specificare il nome del sottoscrittore"},
    {"117" , "Conversione non riuscita: tipo di proprietà non valido"},
    {"118" , "Valore non valido"},
    {"119" , "Valore di proprietà non valido"},
    {"120" , "Rimozione dalla coda non riuscita"},
    {"121" , "È necessario specificare DestinationProperty"},
    {"122" , "Errore interno {0}"},
    {"123" , "L''intervallo deve essere di almeno {0} secondi"},
    {"124" , "Modalità di rimozione dalla coda non valida"},
    {"125" , "Specificata coda non valida"},
    {"126" , "Specificato argomento non valido"},
    {"127" , "Destinazione non valida"},
    {"128" , "Modalità di navigazione non valida"},
    {"129" , "Tipo di payload non valido"},
    {"130" , "La coda JMS non può essere attivata per più consumer"},
    {"131" , "Sessione chiusa"},
    {"132" , "Numero massimo di proprietà (100) superato. Il messaggio dispone di {0} proprietà."},
    {"133" , "È necessario specificare un messaggio"},
    {"134" , "È necessario specificare un nome"},
    {"135" , "Driver {0} non supportato"},
    {"136" , "È possibile specificare factory payload solo per destinazioni con payload ADT"},
    {"137" , "È necessario specificare factory payload per destinazioni con payload ADT"},
    {"138" , "Produttore chiuso"},
    {"139" , "È necessario specificare il nome della proprietà"},
    {"140" , "Proprietà di sistema non valida"},
    {"141" , "Tabella di coda non valida"},
    {"142" , "È necessario creare l'argomento JMS nelle tabelle di coda attivate per più consumatori"},
    {"143" , "È necessario specificare una coda"},
    {"144" , "La coda JMS non può essere creata in tabelle di coda attivate per più consumatori"},
    {"145" , "Lista destinatari non valida"},
    {"146" , "Registrazione non riuscita"},
    {"147" , "Il tipo di destinazione ReplyTo non è valido, l'utilizzo del nome agente `JMSReplyTo' è riservato oppure si è verificato un errore di serializzazione con AQjmsDestination."},
    {"148" , "Dimensioni del nome di proprietà superate"},
    {"149" , "È necessario specificare un destinatario"},
    {"150" , "Proprietà non supportata"},
    {"151" , "Gli argomenti non possono essere di tipo EXCEPTION"},
    {"152" , "Modalità di accesso non valida"},
    {"153" , "Tipo di proprietà di sistema non valido"},
    {"154" , "Valore non valido per la deviazione di sequenza"},
    {"155" , "Eccezione AQ {0}"},
    {"156" , "Classe {0} non valida"},
    {"157" , "Eccezione IO {0}"},
    {"158" , "Eccezione SQL {0}"},
    {"159" , "Selettore {0} non valido"},
    {"160" , "Eccezione EOF {0}"},
    {"161" , "Eccezione MessageFormat: {0}"},
    {"162" , "Messaggio non leggibile"},
    {"163" , "Messaggio non scrivibile"},
    {"164" , "Nessun elemento di questo tipo"},
    {"165" , "Dimensioni massime del valore della proprietà superate"},
    {"166" , "È necessario specificare un argomento"},
    {"167" , "È necessario specificare factory payload o Sql_data_class"},
    {"168" , "Non è possibile specificare sia factory payload che sql_data_class"},
    {"169" , "Sql_data_class non può essere nullo"},
    {"170" , "ID messaggio relativo non valido"},
    {"171" , "Messaggio non definito per contenere {0}"},
    {"172" , "Più tabelle di coda corrispondono alla query {0}"},
    {"173" , "Tabella di coda {0} non trovata"},
    {"174" , "È necessario specificare una classe per le code con payload di tipo OBJECT\n  Usare dequeue(deq_option, payload_fact) o dequeue(deq_option, sql_data_cl)"},
    {"175" , "È necessario specificare DequeueOption"},
    {"176" , "È necessario specificare EnqueueOption "},
    {"177" , "Tipo di payload non valido: usare dequeue(deq_option) per le code con payload di tipo RAW"},
    {"178" , "Nome di coda non valido: {0}"},
    {"179" , "Nome di tabella di coda non valido: {0}"},
    {"180" , "Tipo di coda non valido"},
    {"181" , "Valore non valido per wait_time"},
    {"182" , "Più code corrispondono alla query"},
    {"183" , "Nessun driver AQ registrato"},
    {"184" , "Oggetto coda non valido"},
    {"185" , "È necessario specificare QueueProperty"},
    {"186" , "È necessario specificare QueueTableProperty"},
    {"187" , "È necessario specificare una tabella di coda"},
    {"188" , "Oggetto tabella di coda non valido"},
    {"189" , "Array di byte troppo piccolo"},
    {"190" , "Coda {0} non trovata"},
    {"191" , "sql_data_cl deve essere una classe che implementa l'interfaccia SQLData"},
    {"192" , "Valore di visibilità non valido"},
    {"193" , "Le code JMS non possono contenere payload di tipo RAW"},
    {"194" , "Oggetto sessione non valido"},
    {"195" , "Tipo di oggetto: l'oggetto deve implementare l'interfaccia CustomDatum/OracleData o SQLData"},
    {"196" , "Impossibile avere più di un QueueBrowser aperto per la stessa destinazione in una sessione JMS"},
    {"197" , "È necessario specificare l'indirizzo di un agente per il destinatario remoto"},
    {"198" , "Operazione non valida: listener di messaggi privilegiato impostato per la sessione"},
    {"199" , "Registrazione della ricevuta asincrona dei messaggi non riuscita"},
    {"200" , "È necessario specificare una destinazione"},
    {"201" , "È necessario specificare tutti i destinatari in recipient_list"},
    {"202" , "Annullamento della registrazione della ricevuta asincrona dei messaggi non riuscito"},
    {"203" , "È necessario specificare factory payload "},
    {"204" , "Si è verificato un errore nel layer AQ JNI"},
    {"205" , " Eccezione di denominazione "},
    {"206" , "Eccezione XA - Errore XA - {0} :: errore Oracle - {1} "},
    {"207" , "Eccezione JMS {0}"},
    {"208" , "Eccezione SQL XML "},
    {"209" , "Eccezione SAX XML "},
    {"210" , "Eccezione di analisi XML "},
    {"220" , "Connessione non più disponibile"},
    {"221" , "Connessione fisica al database libera non disponibile nel connection pool "},
    {"222" , "Tipo di factory payload non valido"},
    {"223" , "Il factory payload deve essere nullo per le destinazioni con payload Sys.AnyData: utilizzare la mappa dei tipi."},
    {"224" , "La mappa dei tipi non è valida: è necessario inserire i dati con i mapping SQLType/OraDataFactory per ricevere i messaggi dalle destinazioni Sys.AnyData."},
    {"225" , "Driver JDBC non valido: per questa operazione deve essere utilizzato il driver OCI."},
    {"226" , "Il messaggio di sola intestazione non dispone di un corpo"},
    {"227" , "Tentativo non valido di eseguire il commit su una sessione JMS non transazionale"},
    {"228" , "Tentativo non valido di eseguire il rollback su una sessione JMS non transazionale"},
    {"229" , "{0} deve essere specificato"},
    {"230" , "Operazione non valida su sottoscrizione permanente con TopicSubscriber attivo"},
    {"231" , "I consumer sulla destinazione temporanea devono appartenere alla stessa connessione/sessione che ha creato tale destinazione"},
    {"232" , "Specificati utente/password non validi per la connessione JMS"},
    {"233" , "Le informazioni richieste sul sottoscrittore non sono disponibili"},
    {"234" , "Operazione non consentita nel dominio di messaggistica corrente"},
    {"235" , "Impossibile collegare il nome del sottoscrittore permanente con un argomento nel metodo di annullamento della sottoscrizione."},
    {"236" , "OJMS ha rilevato handle OCI non validi."},
    {"237" , "Impossibile avviare il thread per il listener dei messaggi."},
    {"238" , "Tentativo di recupero non valido su una sessione JMS transazionale"},
    {"239" , "Tentativo non valido di richiamare il metodo {0} in una XASession."},
    {"240" , "Tentativo non valido di richiamare setClientID dopo altre azioni."},
    {"241" , "Tentativo non valido di eliminare la destinazione temporanea mentre in corso di utilizzo da parte dei consumer."},
    {"242" , "Tentativo non valido di accodare il messaggio con valore IMMEDIATE e VISIBILITY e un processo di accodamento a tre fasi."},
    {"243" , "Argomento {0} non trovato"},
    {"244" , "{0} non è un''operazione valida con la coda con partizionamento orizzontale."},
    {"245" , "Il supporto per lo streaming JMS è disponibile solo per le code con partizionamento orizzontale."},
    {"246" , "Il supporto per lo streaming JMS non è disponibile per il driver {0}."},
    {"247" , "La consegna messaggi di tipo NON_PERSISTENT non è supportata con lo streaming JMS."},
    {"248" , "Tentativo non valido d'uso dell'interfaccia API dello streaming JMS con la funzione di streaming disabilitata."},
    {"249" , "Specificare il valore InputStream che rappresenta i dati del messaggio."},
    {"250" , "Per scrivere i dati del messaggi è necessario specificare il valore OutputStream."},
    {"251" , "Tentativo non valido di impostazione dei dati di messaggio mediante uno o più metodi di scrittura e l'interfaccia API di streaming."},
    {"252" , "Tentativo non valido di lettura dei dati mediante {0} quando si utilizza lo streaming con un''operazione DEQUEUE."},
    {"253" , "Operazione {0} non consentita su un messaggio con JMSMessageID nullo."},
    {"254" , "Lo streaming non è utilizzato con un'operazione DEQUEUE. usare un'interfaccia API JMS standard per leggere i dati del messaggio."},
    {"255" , "Il supporto per lo streaming JMS è disponibile in una sessione con modalità di conferma Session.CLIENT_ACKNOWLEDGE e Session.SESSION_TRANSACTED"},
    {"256" , "Timeout di stop() di jakarta.jms.Connection."},
    {"257" , "receive(long timeout) di jakarta.jms.MessageConsumer ha impiegato un tempo superiore al timeout di rete configurato in java.sql.Connection."}
  };
}
