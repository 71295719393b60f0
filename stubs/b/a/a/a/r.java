package b.a.a.a;

import java.io.InputStream;
import java.util.Iterator;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * Replacement for the app's obfuscated properties-file library (the key=value store behind
 * 4ext.prop and the theme .prop files). Only the members the app calls, each handed on to
 * Commons Configuration's PropertiesConfiguration.
 */
public class r {

    private final PropertiesConfiguration store;

    public r() {
        store = new PropertiesConfiguration();
    }

    /** Loads the file. */
    public r(String fileName) throws g {
        try {
            store = new PropertiesConfiguration(fileName);
        } catch (ConfigurationException e) {
            throw new g(e);
        }
    }

    /** load(InputStream) */
    public void a(InputStream in) throws g {
        try {
            store.load(in);
        } catch (ConfigurationException e) {
            throw new g(e);
        }
    }

    /** clearProperty(String) */
    public void b(String key) {
        store.clearProperty(key);
    }

    /** setProperty(String, Object) */
    public void c(String key, Object value) {
        store.setProperty(key, value);
    }

    /** getString(String) */
    public String d(String key) {
        return store.getString(key);
    }

    /** save(String fileName) */
    public void f(String fileName) throws g {
        try {
            store.save(fileName);
        } catch (ConfigurationException e) {
            throw new g(e);
        }
    }

    /** getProperty(String) */
    public Object h(String key) {
        return store.getProperty(key);
    }

    /** containsKey(String) */
    public boolean i(String key) {
        return store.containsKey(key);
    }

    /** getKeys() */
    public Iterator k() {
        return store.getKeys();
    }
}
