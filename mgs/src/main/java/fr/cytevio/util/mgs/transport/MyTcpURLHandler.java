package fr.cytevio.util.mgs.transport;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The internal tcp protocol handler.<br>
*/
class MyTcpURLHandler extends URLStreamHandler {
	
	/** Default PORT URL */
	private int port;

	/**
	 * Constructor
	 * 
	 * @param port (<code>int</code>) default port for URLs.
	 */
	public MyTcpURLHandler(int port) {
		// Inits
		super();
		this.port = port;
	}

    /**
     * Parse the URL.
     */
    protected void parseURL(URL u, String spec, int start, int limit) {    	
    	// Checks URL
        if (spec.length() <= "tcp:".length()) return; 
        if (!(
        		(spec.charAt(0) == 't')
        		&& (spec.charAt(1) == 'c')
        		&& (spec.charAt(2) == 'p')
        		&& (spec.charAt(3) == ':')
        )) {
    		return;
    	}

    	// Jumps tcp
        super.parseURL(u, spec, 4, spec.length());
    }

    /**
     * The default port for this implementation is the port given to the constructor.
     */
    protected int getDefaultPort() { return port; }

    /**
     * Uses my own tcp connection.
     * 
     * @param url (<code>URL</code>) the URL to connect.
     * @return <code>connection</code> (<code>URLConnection</code>) the connection created.
     * @throws IOException if an error occurs when connecting
     */
    public URLConnection openConnection(URL url) throws IOException {
        return new MyTcpConnection(url);
    }

    /**
     * Creates a very simple connection which is never connected.
     */
    private static final class MyTcpConnection extends URLConnection {
        private MyTcpConnection(URL url) {
            super(url);
        }
        
		public void connect() {
			// Nothing to do			
		}        
    }
}
