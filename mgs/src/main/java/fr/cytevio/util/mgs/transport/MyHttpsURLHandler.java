package fr.cytevio.util.mgs.transport;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The internal https protocol handler.<br>
 * It parses https URLs and opens connections which are never connected.
*/
class MyHttpsURLHandler extends URLStreamHandler {

	/**
	 * Constructor
	 */
	public MyHttpsURLHandler() {
		super();
	}

    /**
     * Parse the URL.
     */
    protected void parseURL(URL u, String spec, int start, int limit) {    	
    	// Checks URL
        if (spec.length() <= "https:".length()) return; 
        // The match is case-sensitive on lowercase "https:". A spec no longer than "https:" has
        // already returned. Parsing then restarts at index 6 and runs to the end of spec,
        // regardless of the start and limit passed in.
        if (!(
        		(spec.charAt(0) == 'h')
        		&& (spec.charAt(1) == 't')
        		&& (spec.charAt(2) == 't')
        		&& (spec.charAt(3) == 'p')
        		&& (spec.charAt(4) == 's')
        		&& (spec.charAt(5) == ':')
        )) {
    		// Returning here skips super.parseURL, so nothing from spec is parsed into the URL.
    		return;
    	}

    	// Jumps https
        super.parseURL(u, spec, 6, spec.length());
    }

    /**
     * The default port for this implementation is 443 for https.
     */
    protected int getDefaultPort() { return 443; }

    /**
     * Uses my own https connection.
     * 
     * @param url (<code>URL</code>) the URL to connect.
     * @return <code>connection</code> (<code>URLConnection</code>) the connection created.
     * @throws IOException if an error occurs when connecting
     */
    public URLConnection openConnection(URL url) throws IOException {
        return new MyHttpConnection(url);
    }

    /**
     * Creates a very simple connection which is never connected.
     */
    private static final class MyHttpConnection extends URLConnection {
        private MyHttpConnection(URL url) {
            super(url);
        }
        
		/**
		 * This does no network I/O. The connection only carries its URL.
		 */
		public void connect() {
			// Nothing to do			
		}        
    }
}
