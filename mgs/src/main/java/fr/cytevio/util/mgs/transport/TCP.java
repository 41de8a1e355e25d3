package fr.cytevio.util.mgs.transport;

import fr.cytevio.util.mgs.exception.MGSTransportRecoverableException;
import fr.cytevio.util.mgs.internal.ConnectorImpl;
import fr.cytevio.util.mgs.internal.TransportProtocol;
import fr.cytevio.util.mgs.internal.mimetools.InputStreamDataSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Properties;
import java.util.Random;

/**
 * This class implements protocol TCP in both direction.<br>
 * Keep-alive is not implemented in this protocol.
 */
public class TCP extends TransportProtocol {
	
	/** Constants */
	private static final int MAX_DELTA = 30000;
	private static final Random RANDOMIZER = new Random();
	/**
	 * 600000 ms is 10 minutes, the read timeout on message responses.
	 */
	private static final int SO_TIMEOUT = 600000; // 10 MINUTES

	/** Message server */
	private ConnectorImpl connector = null;
	
	/** Parameters */
	private ConfigTcpParameters tcpParameters = null;

	/** Notification timeout delay */
	private int notifTimeoutDelay;
	
	/** Current notification connection */
	private Socket notifConnection;

	/**
	 * Constructor
	 */
	public TCP() {
		// Nothing to do
	}

	/**
	 * Creates and configures a new protocol instance from the connector's properties.
	 * 
	 * @param connectorName (<code>String</code>) the prefix of the connector's property keys.
	 * @param properties (<code>Properties</code>) additionnal properties.
	 * @param theConnector (<code>ConnectorImpl</code>) the MGS link.
	 */
	public TransportProtocol create(String connectorName, Properties properties, ConnectorImpl theConnector) {
		// Instanciates the web params
		TCP instance = new TCP();

		// Keeps main properties
		instance.connector = theConnector;

		// Instanciates the internal web params
		instance.tcpParameters = new ConfigTcpParameters();
		instance.tcpParameters.configure(connectorName, properties, theConnector);

		// Random extra delay added to the notification timeout
		synchronized (RANDOMIZER) {
			// The result is 0 to 29999 ms, fixed per instance. With a notification timeout of
			// 60000, a delay of 12345 gives a 72345 ms read timeout, so instances configured
			// together do not share one timeout. The lock serializes concurrent create calls on
			// the shared Random.
			instance.notifTimeoutDelay = RANDOMIZER.nextInt(MAX_DELTA);
		}
		
		// Done
		return instance;
	}

	/*
	 *  (non-Javadoc)
	 * @see fr.cytevio.util.mgs.internal.TransportProtocol#send(java.lang.String, java.util.List)
	 */
	public InputStreamDataSource send(String message, List attachments)
		throws 
			UnknownHostException,
			IOException, 
			MGSTransportRecoverableException {
		// Establishes the socket connection and writes data
		OutputStreamWriter writer = null;
		Socket socket = null;
		try {
			// A URL with no explicit port already holds the default port here: ConfigParameters
			// builds it with the default port of MyTcpURLHandler.
			socket = new Socket(
					tcpParameters.getMessageURL().getHost(),
					tcpParameters.getMessageURL().getPort()
			);
			// Sets SO_TIMEOUT in case of BLOCKING socket read
			socket.setSoTimeout(SO_TIMEOUT);
			OutputStream output = socket.getOutputStream();
			// Characters outside ISO-8859-1 are written as '?', which matches the charset declared
			// for the response.
			writer = new OutputStreamWriter(output, "ISO-8859-1");
		} catch (UnknownHostException ex) {
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not send request: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					true,
					"Unknown host: " + ex.getMessage()
			);
		} catch (IOException ex) {
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not send request: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					true,
					ex.getClass().getName() + " : " + ex.getMessage()
			);
		} catch (RuntimeException ex) {
			// Whatever happens, recoverable error
			if (tcpParameters.isPrintStackTrace()) ex.printStackTrace();
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not send request: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					true,
					ex.getClass().getName() + " : " + ex.getMessage()
			);
		}
		// Failures from here on are not wrapped; they propagate as plain IOException.
		writer.write(message);
		writer.flush();
		// Shutting down output ends the request, so the server can read to end of stream while the
		// input side stays open for the reply. Closing the returned stream closes the socket.
		socket.shutdownOutput();
		return new InputStreamDataSource(
				"text/xml; charset=ISO-8859-1",
				socket.getInputStream()
		);
	}

	/*
	 *  (non-Javadoc)
	 * @see fr.cytevio.util.mgs.internal.TransportProtocol#read(java.lang.String)
	 */
	public InputStream read(String sessionID) throws UnknownHostException,	IOException {
		// Establishes the socket connection and writes ping
		OutputStream output = null;
		try {
			// Disconnects old connection if exists
			disconnect();
			// disconnect has just closed any previous socket, so each instance keeps at most one
			// notification connection open.
			notifConnection = new Socket(
					tcpParameters.getNotifURL().getHost(),
					tcpParameters.getNotifURL().getPort()
			);
			// Sets SO_TIMEOUT in case of BLOCKING socket read
			notifConnection.setSoTimeout(tcpParameters.getNotifTimeout() + notifTimeoutDelay);
			output = notifConnection.getOutputStream();
		} catch (UnknownHostException ex) {
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not read ping: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					false,
					"Unknown host: " + ex.getMessage()
			);
		} catch (IOException ex) {
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not read ping: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					false,
					ex.getClass().getName() + " : " + ex.getMessage()
			);
		} catch (RuntimeException ex) {
			if (tcpParameters.isPrintStackTrace()) ex.printStackTrace();
			if (connector.getLogger() != null) {
				connector.getLogger().error("Could not read ping: " +
						ex.getClass().getName() + ": " +
						ex.getMessage()
				);
			}
			throw new MGSTransportRecoverableException(
					ex,
					false,
					ex.getClass().getName() + " : " + ex.getMessage()
			);
		}

		// Creates ping string to send
		String ping;
		// Ping formats are "<sid>#GET_SESSION" before a session exists, "<sid>#SET_SESSION=<id>"
		// after, and a bare sid when sessions are off. Unlike send, the ping is encoded with the
		// platform default charset.
		if (tcpParameters.isActivatedSessions()) {
			if (sessionID == null) {
				ping = tcpParameters.getSid() + "#GET_SESSION";
			} else {
				ping = tcpParameters.getSid() + "#SET_SESSION=" + sessionID;
			}
		} else {
			ping = tcpParameters.getSid();
		}

		// Sends ping
		output.write(ping.getBytes());
		output.flush();
		// The stream stays usable until the next read or disconnect closes this socket.
		return notifConnection.getInputStream();
	}

	/*
	 *  (non-Javadoc)
	 * @see fr.cytevio.util.mgs.internal.TransportProtocol#disconnect()
	 */
	public void disconnect() {
		try {
			// Closes the notification connection if any
			if (notifConnection != null) {
				// If close throws, the field is not cleared, and the next call tries to close it
				// again.
				notifConnection.close();
				notifConnection = null;
			}
		} catch (IOException e) { /* Nothing to do */ }
	}

}
