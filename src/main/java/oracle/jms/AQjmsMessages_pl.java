/*
 * Supplies Polish text for numbered JMS and AQ error messages through Java's ListResourceBundle
 * mechanism. The class holds one static table of key/value pairs and exposes it through
 * getContents, which the ListResourceBundle base class calls to build its key lookup. Callers then
 * fetch a message with getString or getObject, passing the message number as a string key. By the
 * ResourceBundle naming convention, ResourceBundle.getBundle chooses this class for a Polish
 * locale when asked for the base name without the _pl suffix. Keys not found here are looked up in
 * whatever parent bundle the loader has set. Nothing in the class changes after it is loaded.
 */
package oracle.jms;

import java.util.ListResourceBundle;

/**
 * Extending ListResourceBundle means only getContents has to be written, because the base class
 * derives handleGetObject and getKeys from the returned pairs. The implicit public no-argument
 * constructor is what lets ResourceBundle.getBundle create the class reflectively, so adding a
 * constructor that takes arguments without keeping a no-argument one would stop the bundle from
 * loading.
 */
public class AQjmsMessages_pl extends ListResourceBundle {
   /**
    * Returns the shared static table rather than building a new one on each call.
    * ListResourceBundle calls this method on the first lookup and copies the pairs into its own
    * map, so later lookups do not reach it again. Each row must hold a String key at index 0 and a
    * non-null value at index 1. The base class casts the key to String and throws
    * NullPointerException for a null key or value, and a row shorter than two elements fails with
    * an index error when the table is first read.
    */
   public Object[][] getContents() {
	return contents ;
	}
    static final Object[][] contents = {
	 {"101", "Niepoprawny tryb dostarczania {0}"},
 	 {"102", "Funkcja nie jest obs\u0142ugiwana {0}"},
 	 {"103", "Metoda powinna by\u0107 zaimplementowana za pomoc\u0105 podklas"},
 	 {"104", "\u0141adunek komunikatu musi by\u0107 okre\u015blony"},
 	 {"105", "Agent musi by\u0107 okre\u015blony"},
 	 {"106", "Mo\u017cna otworzy\u0107 tylko jedn\u0105 sesj\u0119 na po\u0142\u0105czenie JMS"},
 	 {"107", "Operacja niedozwolona na {0}"},
 	 {"108", "Komunikaty typu {0} nie mog\u0105 by\u0107" +
 		    " u\u017cyte z celami zawieraj\u0105cymi \u0142adunek typu {1}"},
 	 {"109", "Nie znaleziono klasy: {0}"},
 	 {"110", "W\u0142a\u015bciwo\u015b\u0107 {0} nie jest zapisywalna"},
 	 {"111", "Trzeba okre\u015bli\u0107 po\u0142\u0105czenie"},
 	 {"112", "Po\u0142\u0105czenie nie jest poprawne"},
 	 {"113", "Po\u0142\u0105czenie jest zatrzymane"},
 	 {"114", "Po\u0142\u0105czenie jest zamkni\u0119te"},
	 {"115", "Konsument jest zamkni\u0119ty"},
	 {"116", "Nazwa subskrybenta musi by\u0107 podana"},
 	 {"117", "Niepowodzenie konwersji - niepoprawny typ w\u0142a\u015bciwo\u015bci"},
 	 {"118", "Niepoprawna warto\u015b\u0107"},
 	 {"119", "Niepoprawna warto\u015b\u0107 w\u0142a\u015bciwo\u015bci"},
 	 {"120", "Usuni\u0119cie z kolejki nie powiod\u0142o si\u0119"},
 	 {"121", "Trzeba poda\u0107 DestinationProperty"},
 	 {"122", "B\u0142\u0105d wewn\u0119trzny {0}"},
 	 {"123", "Interwa\u0142 musi wynosi\u0107 co najmniej {0} s"},
	 {"124", "Niepoprawny tryb usuwania z kolejki"},
	 {"125", "Okre\u015blono niepoprawn\u0105 kolejk\u0119"},
	 {"126", "Okre\u015blono niepoprawny temat"},
	 {"127", "Niepoprawny punkt docelowy"},
	 {"128", "Niepoprawny tryb nawigacji"},
	 {"129", "Niepoprawny typ \u0142adunku"},
	 {"130", "Kolejka JMS nie mo\u017ce by\u0107 w\u0142\u0105czona dla wielu konsument\u00f3w"},
	 {"131", "Sesja jest zamkni\u0119ta"},
	 {"132", "Przekroczono maksymaln\u0105 liczb\u0119 " +
                 "w\u0142a\u015bciwo\u015bci (100), " +
   	         "liczba w\u0142a\u015bciwo\u015bci komunikatu: {0}"},
	 {"133", "Trzeba okre\u015bli\u0107 komunikat"},
	 {"134", "Trzeba okre\u015bli\u0107 nazw\u0119"},
	 {"135", "Nieobs\u0142ugiwany sterownik {0}"},
	 {"136", "Fabryka \u0142adunk\u00f3w mo\u017ce by\u0107 okre\u015blona tylko" +
            " dla punkt\u00f3w docelowych z \u0142adunkami ADT"},
	 {"137", "Fabryka \u0142adunk\u00f3w musi by\u0107 okre\u015blona dla punkt\u00f3w" +
            " docelowych z \u0142adunkami ADT"},
         {"138", "Producent jest zamkni\u0119ty"},
	 {"139" , "Nazwa w\u0142a\u015bciwo\u015bci musi by\u0107 podana"},
	 {"140" , "Niepoprawna cecha systemowa"},
	 {"141" , "Niepoprawna tabela kolejek"},
	 {"142" , "Temat JMS musi by\u0107 utworzony w tabelach kolejek w" +
                  "\u0142\u0105czonych dla wielu konsument\u00f3w"},
	 {"143" , "Trzeba okre\u015bli\u0107 kolejk\u0119"},
	 {"144" , "Kolejka JMS nie mo\u017ce by\u0107 utworzona w tabelach kolejek w\u0142" +
                  "\u0105czonych dla wielu konsument\u00f3w"},
	 {"145" , "Niepoprawna lista adresat\u00f3w"},
	 {"146" , "Niepowodzenie rejestracji"},
	 {"147" , "Niepoprawny typ docelowy ReplyTo lub u\u017cyto zastrze\u017conej nazwy agenta" +
		  " JMSReplyTo albo wyst\u0105pi\u0142 b\u0142\u0105d serializacji z AQjmsDestination"},
	 {"148" , "Przekroczono d\u0142ugo\u015b\u0107 nazwy w\u0142a\u015bciwo\u015bci"},
	 {"149" , "Trzeba okre\u015bli\u0107 subskrybenta"},
	 {"150" , "Nieobs\u0142ugiwana w\u0142a\u015bciwo\u015b\u0107"},
	 {"151" , "Tematy nie mog\u0105 by\u0107 typu EXCEPTION"},
	 {"152" , "Niepoprawny tryb dost\u0119pu"},
	 {"153" , "Niepoprawny typ cechy systemowej"},
	 {"154" , "Niepoprawna warto\u015b\u0107 odchylenia sekwencyjnego"},
	 {"155" , "Wyj\u0105tek AQ {0}"},
	 {"156" , "Niepoprawna klasa {0}"},
	 {"157" , "Wyj\u0105tek we-wy {0}"},
	 {"158" , "Wyj\u0105tek SQL {0}"},
	 {"159" , "Niepoprawny selektor {0}"},
	 {"160" , "Wyj\u0105tek EOF {0}"},
	 {"161" , "Wyj\u0105tek MessageFormat: {0}"},
	 {"162" , "Nie mo\u017cna odczyta\u0107 komunikatu"},
	 {"163" , "Nie mo\u017cna zapisa\u0107 komunikatu"},
	 {"164" , "Nie ma takiego elementu"},
	 {"165" , "Przekroczono maksymalny rozmiar warto\u015bci cechy"},
	 {"166" , "Trzeba okre\u015bli\u0107 temat"},
	 {"167" , "Trzeba okre\u015bli\u0107 fabryk\u0119 \u0142adunk\u00f3w lub Sql_data_class"},
	 {"168" , "Nie mo\u017cna okre\u015bli\u0107 r\u00f3wnocze\u015bnie fabryki" +
                " \u0142adunk\u00f3w i sql_data_class"},
	 {"169" , "Sql_data_class nie mo\u017ce by\u0107 NULL"},
	 {"170" , "Niepoprawny wzgl\u0119dny messageID"},
	 {"171" , "Komunikat nie mo\u017ce zawiera\u0107 {0}"},
	 {"172" , "Zapytaniu {0} odpowiada wi\u0119cej ni\u017c jedna tabela kolejek"},
	 {"173" , "Tabela kolejek {0} nie zosta\u0142a znaleziona"},
	 {"174" , "Trzeba okre\u015bli\u0107 klas\u0119 dla kolejek z \u0142adunkami obiekt\u00f3w\n" +
                  "  Prosz\u0119 u\u017cy\u0107 polecenia dequeue(deq_option, payload_fact)" +
                  " lub dequeue(deq_option, sql_data_cl)"},
	 {"175" , "Trzeba okre\u015bli\u0107 DequeueOption"},
	 {"176" , "Trzeba okre\u015bli\u0107 EnqueueOption "},
	 {"177" , "Niepoprawny typ \u0142adunku: Prosz\u0119 u\u017cy\u0107 polecenia dequeue(deq_option)" +
                  " dla kolejek \u0142adunk\u00f3w typu RAW"},
 	 {"178" , "Niepoprawna nazwa kolejki - {0}"},
         {"179" , "Niepoprawna nazwa tabeli kolejek - {0}"},
	 {"180" , "Niepoprawny typ kolejki"},
	 {"181" , "Niepoprawna warto\u015b\u0107 dla wait_time"},
	 {"182" , "Zapytaniu odpowiada wi\u0119cej ni\u017c jedna kolejka"},
	 {"183" , "Nie zarejestrowano \u017cadnego sterownika AQ"},
	 {"184" , "Obiekt kolejki jest niepoprawny"},
	 {"185" , "Trzeba okre\u015bli\u0107 QueueProperty"},
	 {"186" , "Trzeba okre\u015bli\u0107 QueueTableProperty"},
	 {"187" , "Trzeba okre\u015bli\u0107 tabel\u0119 kolejek"},
	 {"188" , "Obiekt QueueTable jest niepoprawny"},
	 {"189" , "Tablica bajt\u00f3w jest za ma\u0142a"},
	 {"190" , "Nie znaleziono kolejki {0}"},
	 {"191" , "sql_data_cl musi by\u0107 klas\u0105 implementuj\u0105c\u0105 interfejs SQLData"},
	 {"192" , "Niepoprawna warto\u015b\u0107 Visibility"},
	 {"193" , "Kolejki JMS nie mog\u0105 zawiera\u0107 \u0142adunk\u00f3w typu RAW"},
	 {"194" , "Obiekt sesji jest niepoprawny"},
	 {"195" , "Niepoprawny typ obiektu: obiekt musi implementowa\u0107 interfejs" +
         " CustomDatum/OracleData lub SQLData"},
	 {"196" , "Mo\u017cna otworzy\u0107 tylko jeden QueueBrowser dla jednego punktu docelowego w sesji JMS"},
	 {"197" , "Trzeba okre\u015bli\u0107 adres agenta dla odleg\u0142ego subskrybenta"},
	 {"198" , "Niepoprawna operacja: Dla sesji skonfigurowano uprzywilejowany nas\u0142uch komunikat\u00f3w"},
	 {"199" , "Niepowodzenie rejestracji asynchronicznego odbioru komunikat\u00f3w"},
	 {"200" , "Trzeba okre\u015bli\u0107 punkt docelowy"},
	 {"201" , "Trzeba okre\u015bli\u0107 wszystkich odbiorc\u00f3w w recipient_list"},
	 {"202" , "Niepowodzenie wyrejestrowania asynchronicznego odbioru komunikat\u00f3w"},
	 {"203" , "Trzeba okre\u015bli\u0107 fabryk\u0119 \u0142adunk\u00f3w "},
	 {"204" , "W warstwie AQ JNI wyst\u0105pi\u0142 b\u0142\u0105d"},
	 {"205" , " Wyj\u0105tek nazewniczy "},
	 {"206" , "Wyj\u0105tek XA XAError-{0} :: OracleError-{1} "},
	 {"207" , "Wyj\u0105tek JMS {0}"},
	 {"208" , "Wyj\u0105tek XML SQL "},
	 {"209" , "Wyj\u0105tek XML SAX "},
	 {"210" , "Wyj\u0105tek analizy sk\u0142adniowej XML "},
     {"220" , "Po\u0142\u0105czenie nie jest ju\u017c dost\u0119pne" },
     {"221" , "Wolne fizyczne po\u0142\u0105czenie z baz\u0105 danych nie jest dost\u0119pne w puli po\u0142\u0105cze\u0144 " },
	 {"222" , "Niepoprawny typ fabryki \u0142adunku"},
	 {"223" , "Fabryka \u0142adunk\u00f3w musi by\u0107 Null dla cel\u00f3w z" +
            " \u0142adunkiem Sys.AnyData - prosz\u0119 w zamian u\u017cy\u0107 " +
            "odwzorowania typ\u00f3w"},
	 {"224" , "Odwzorowanie typ\u00f3w jest niepoprawne - aby uzyskiwa\u0107 wiadomo\u015bci z " +
            "cel\u00f3w Sys.AnyData, musi by\u0107 wype\u0142nione odwzorowaniami " +
            "SQLType/OraDataFactory"},
	 {"225" , "Niepoprawny sterownik JDBC - dla tej operacji musi by\u0107 u\u017cyty sterownik OCI"},
	 {"226" , "Wiadomo\u015b\u0107 tylko z " +
            "nag\u0142\u00f3wkiem, nie ma tre\u015bci"},
  	 {"227" , "Niedozwolona pr\u00f3ba zatwierdzenia nietransakcyjnej sesji JMS"},
  	 {"228" , "Niedozwolona pr\u00f3ba wycofania nietransakcyjnej sesji JMS"},
	 {"229" , "{0} musi by\u0107 podane(-a, -y)"},
 	 {"230" , "Niedozwolona operacja na trwa\u0142ej subskrypcji z aktywnym subskrybentem tematu (TopicSubscriber)"},
         {"231" , "Konsumenci w tymczasowym miejscu docelowym musz\u0105 nale\u017ce\u0107 do tej samej sesji (lub tego samego po\u0142\u0105czenia), kt\u00f3ra utworzy\u0142a tymczasowe miejsce docelowe"},
	 {"232" , "Podano niepoprawnego u\u017cytkownika lub niepoprawne has\u0142o dla po\u0142\u0105czenia JMS"},
       	 {"233" , "\u017b\u0105dane informacje o subskrybencie nie s\u0105 dost\u0119pne"},
         {"234" , "Ta operacja nie jest dozwolona w bie\u017c\u0105cej domenie komunikowania si\u0119"},
         {"235" , "Nie mo\u017cna powi\u0105za\u0107 nazwy trwa\u0142ego subskrybenta z tematem w metodzie anulowania subskrypcji."},
	 {"236" , "OJMS napotka\u0142 niepoprawne uchwyty OCI."},
	 {"237", "Nie mo\u017cna uruchomi\u0107 w\u0105tku dla nas\u0142uchu wiadomo\u015bci."},
	 {"238", "Niedozwolona pr\u00f3ba przywr\u00f3cenia transakcyjnej sesji JMS"},
	 {"239", "Niedozwolona pr\u00f3ba wywo\u0142ania metody {0} w odniesieniu do XASession."},
	 {"240", "Niedozwolona pr\u00f3ba wywo\u0142ania metody setClientID po innych czynno\u015bciach."},
	 {"241", "Niedozwolona pr\u00f3ba usuni\u0119cia tymczasowego miejsca docelowego w chwili," +
         " gdy korzystaj\u0105 z niego inni konsumenci."},
	 {"242", "Niedozwolona pr\u00f3ba wprowadzenia komunikatu do kolejki z jednoczesnym zleceniem" +
         " natychmiastowej widoczno\u015bci i tr\u00f3jetapowego procesu wprowadzania do kolejki."},
	 {"243" , "Nie znaleziono tematu {0}"},
         {"244" , "{0} jest niepoprawn\u0105 operacj\u0105 dla kolejek z partycjami shard."},
	 {"245" , "Obs\u0142uga JMS Streaming jest dost\u0119pna tylko dla kolejek z partycjami shard."},
	 {"246" , "Obs\u0142uga JMS Streaming nie jest dost\u0119pna dla sterownika {0}."},
	 {"247" , "Dostarczanie komunikat\u00f3w w trybie NON_PERSISTENT nie jest obs\u0142ugiwane dla JMS Streaming."},
	 {"248" , "Niedozwolona pr\u00f3ba u\u017cycia JMS Streaming API, gdy strumieniowanie jest wy\u0142\u0105czone."},
	 {"249" , "Trzeba okre\u015bli\u0107 strumie\u0144 wej\u015bciowy (InputStream) reprezentuj\u0105cy dane komunikatu."},
	 {"250" , "Aby mo\u017cna by\u0142o zapisa\u0107 dane komunikatu, trzeba okre\u015bli\u0107 strumie\u0144 wyj\u015bciowy (OutputStream)."},
	 {"251" , "Niedozwolona pr\u00f3ba okre\u015blenia, \u017ce dla danych komunikatu s\u0105 u\u017cywane zar\u00f3wno metoda zapisu (write), jak i Streaming API."},
	 {"252" , "Niedozwolona pr\u00f3ba odczytania danych przy u\u017cyciu \"{0}\", gdy strumieniowanie jest u\u017cywane z usuwaniem z kolejki."},
	 {"253" , "Operacja \"{0}\" nie jest dozwolona w odniesieniu do komunikatu, kt\u00f3rego JMSMessageID ma warto\u015b\u0107 Null."},
	 {"254" , "Strumieniowanie nie jest u\u017cywane z usuwaniem z kolejki; do odczytania danych komunikatu prosz\u0119 u\u017cy\u0107 standardowego JMS API."},
	 {"255" , "Obs\u0142uga JMS Streaming jest dost\u0119pna w sesji z trybem potwierdzania Session.CLIENT_ACKNOWLEDGE i Session.SESSION_TRANSACTED"},
	 {"256" , "Up\u0142yn\u0105\u0142 limit czasu metody stop() z jakarta.jms.Connection."},
	 {"257" , "receive(d\u0142ugi limit czasu) z klasy jakarta.jms.MessageConsumer zaj\u0119\u0142o wi\u0119cej czasu ni\u017c limit sieciowy skonfigurowany w klasie java.sql.Connection."},
} ;
}
