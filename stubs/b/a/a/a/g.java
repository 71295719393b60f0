package b.a.a.a;

/**
 * Replacement for the app's obfuscated properties-file library: the exception that loading
 * or saving a properties file throws. It hands on Commons Configuration's ConfigurationException.
 */
public class g extends Exception {

    public g(Throwable cause) {
        super(cause);
    }
}
