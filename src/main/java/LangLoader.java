/*
 * Loads the UI strings for one of six languages from a bundled resource into a static table that
 * getString reads by index. The table and the chosen language are static, so a load through any
 * instance replaces the strings every instance returns. A failed or unknown load fills every slot
 * with an error marker, so the table never holds a mix of two languages.
 */
import java.io.DataInputStream;
import java.io.InputStream;

public final class LangLoader {

    private static final int LANG_RUSSIAN = 0;
    private static final int LANG_ENGLISH = 1;
    private static final int LANG_FRENCH  = 2;
    private static final int LANG_ITALIAN = 3;
    private static final int LANG_SPANISH = 4;
    private static final int LANG_GERMAN  = 5;


    /* STRING RESOURCES */

    private static String[] strings = new String[ 92 ];
    /**
     * Holds the id last passed to loadLanguage, even when it matched no case.
     */
    private static int    language  = LANG_RUSSIAN;


    /**
     * Reads exactly strings.length UTF strings in a fixed order; getString ids index that order.
     */
    public final void loadLanguage( int id ) {
        InputStream stream = null;
        // An unknown id leaves stream null, so reading fails and the catch path runs.
        language = id;
        try {
            switch( language ) {
                case LANG_RUSSIAN:
                    stream = getClass().getResourceAsStream( "/lang/ru.lang" );
                break;
                case LANG_ENGLISH:
                    stream = getClass().getResourceAsStream( "/lang/gb.lang" );
                break;
                case LANG_FRENCH:
                    stream = getClass().getResourceAsStream( "/lang/fr.lang" );
                break;
                case LANG_ITALIAN:
                    stream = getClass().getResourceAsStream( "/lang/it.lang" );
                break;
                case LANG_SPANISH:
                    stream = getClass().getResourceAsStream( "/lang/es.lang" );
                break;
                case LANG_GERMAN:
                    stream = getClass().getResourceAsStream( "/lang/de.lang" );
                break;
            }
            DataInputStream in = new DataInputStream( stream );
            for( int i = 0; i < strings.length; ++i ) {
                strings[i] = in.readUTF();
            }
            in.close();
        } catch( Exception ex ) {
            for( int i = 0; i < strings.length; ++i ) {
                strings[i] = "<ERROR|LANG>";
            }
        }
    }

    /**
     * Valid ids run from 0 to 91; before any load every entry is null.
     */
    public final String  getString( int id ) {
        return strings[id];
    }
}
