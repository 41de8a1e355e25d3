/*
 * Finds the library version by loading the classpath resource META-INF/LIBMGS.DATA as a properties
 * file and reading its Implementation-Version key, then caches the result in a static field.
 * Running main with no arguments prints the version; any arguments print usage instead.
 */
package fr.cytevio.util.mgs;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

/**
 * LibMGS version.
 * 
 */
public final class LibMGSVersion {
    private LibMGSVersion() {
    }
    
    /**
     * Stays null until a lookup succeeds, and a null result is not cached, so each getVersion call
     * retries the resource until one succeeds.
     */
    private static String version = null;

    /**
     * Returns the version of lib MGS.
     * 
     * @return String
     */
    public static String getVersion() {
        if (version != null) {
            return version;
        }
        version = getVersionFromResource();
        
        return version;
    }

    
    /** Prints on the standard output the current version of lib MGS. */
    public static void main(String[] args) {
        switch (args.length) {
        case 0:
            System.out.println("CVF-LIBMGS=" + getVersion());
            break;
        default:
            usage();
            break;
        }
    }

    private static String getVersionFromResource() {

        try {
            URL resource =
                LibMGSVersion.class
                        .getClassLoader()
                        .getResource("META-INF/LIBMGS.DATA");
            // A missing resource, no connection or any IOException all give null, and
            // ConnectorImpl rejects configuration when that happens.
            if (resource == null) {
                return null;
            }
            URLConnection urlc = resource.openConnection();
            if (urlc == null) {
                return null;
            }

            Properties manifest = new Properties();
            InputStream in = urlc.getInputStream();
            // The finally block closes the stream even if load throws.
            try {
                manifest.load(in);
            } finally {
                in.close();
            }
            return manifest.getProperty("Implementation-Version");
        } catch (IOException e) {
            return null;
        }
    }

    private static void usage() {
        System.out.println("usage: java fr.cytevio.util.mgs.LibMGSVersion");
    }
}
