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

    private static String[] str = new String[ 92 ];
    private static int    language  = LANG_RUSSIAN;


    /**
     * Reads exactly str.length UTF strings in a fixed order; getString ids index into that order.
     */
    public final void loadLanguage( int id ) {
        InputStream rs = null;
        // An unknown id leaves rs null, so reading fails and the catch path runs.
        language = id;
        try {
            switch( language ) {
                case LANG_RUSSIAN:
                    rs = getClass().getResourceAsStream( "/lang/ru.lang" );
                break;
                case LANG_ENGLISH:
                    rs = getClass().getResourceAsStream( "/lang/gb.lang" );
                break;
                case LANG_FRENCH:
                    rs = getClass().getResourceAsStream( "/lang/fr.lang" );
                break;
                case LANG_ITALIAN:
                    rs = getClass().getResourceAsStream( "/lang/it.lang" );
                break;
                case LANG_SPANISH:
                    rs = getClass().getResourceAsStream( "/lang/es.lang" );
                break;
                case LANG_GERMAN:
                    rs = getClass().getResourceAsStream( "/lang/de.lang" );
                break;
            }
            DataInputStream in = new DataInputStream( rs );
            for( int i = 0; i < str.length; ++i ) {
                str[i] = in.readUTF();
            }
            in.close();
        } catch( Exception ex ) {
            for( int i = 0; i < str.length; ++i ) {
                str[i] = "<ERROR|LANG>";
            }
        }
    }

    public final String  getString( int id ) {
        // The id must be in 0..91.
        return str[id];
    }
}
