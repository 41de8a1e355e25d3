/*
 * Picks and builds the transport protocol a connector uses to send messages. The public get takes
 * the requested transport name, or derives one from the connector's messageUrl property. It maps
 * TCP, HTTPS and HTTP to concrete class names chosen from the classpath and the JVM version, and
 * passes any other name through unchanged. The private get then loads the class reflectively,
 * falling back to a class in the transport package, and wraps every failure in an
 * MGSTransportException that names the requested mode. The static debug flag is shared by all
 * calls and controls whether load failures are also printed to standard error.
 */
package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.exception.MGSTransportException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * The <code>TransportProtocolManager</code> is responsible for delivering&nbsp;
 * the right implementation of TransportProtocol.<br>
 * 
 */
public final class TransportProtocolManager  {
	/**
	 * Prefix for the fallback lookup, where a short name such as TCP becomes a class of this
	 * package.
	 */
	private static final String TRANSPORT_PACKAGE = "fr.cytevio.util.mgs.transport";
	/**
	 * Shared by every connector; it changes only when a call's properties contain the debug key,
	 * so a value set by one call persists into later ones.
	 */
	private static boolean dbgModes = false;
	private static final String HTTPS_MODE = "HTTPS";
	private static final String HTTP_MODE = "HTTP";
	private static final String TCP_MODE = "TCP";
	
	/**
	 * Only the static methods are meant to be used, so no instance is ever created.
	 */
	private TransportProtocolManager() {
	}
	
	/**
	 * Method used to get the instance of the target protocol.
	 * @param transport the transport protocol
	 * @param connectorName the prefix of the connector's property keys
	 * @param prop MGS properties
	 * @param parent the parent
	 * @return a new instance of <code>TransportProtocol</code>
	 * @throws MGSTransportException 
	 */
	public static TransportProtocol get(String transport, 
			final String connectorName, 
			final Properties prop, 
			final ConnectorImpl parent) throws MGSTransportException {	
		// The key is built by plain concatenation, so connectorName must carry its own separator:
		// "c1." gives "c1.internal.debugTransportSelection".
		if (prop.getProperty(connectorName+"internal.debugTransportSelection") != null) {
			try {
				// Boolean parsing gives true only for "true" in any case, so any other value
				// switches debugging off.
				dbgModes = new Boolean(prop.getProperty(connectorName+"internal.debugTransportSelection").trim()).booleanValue();
			} catch (RuntimeException e) {;}
		}		
		if (transport ==  null) {
			// An absent or unsupported URL makes this throw, so an explicit transport is needed
			// whenever messageUrl is not set.
			transport = getTransportTypeFromUrl(prop.getProperty(connectorName+"mgs.messageUrl"));
		} 		
		// Matching is done on the upper-cased name, so "tcp" and "Tcp" select the same mode.
		if (TCP_MODE.equals(transport.toUpperCase())) {
			return get(TCP_MODE, getRealTcpTransport(), connectorName, prop, parent);
		} else if (HTTPS_MODE.equals(transport.toUpperCase())) {
			return get(HTTPS_MODE, getRealHttpsTransport(), connectorName, prop, parent);
		} else if (HTTP_MODE.equals(transport.toUpperCase())) {
			return get(HTTP_MODE, getRealHttpTransport(), connectorName, prop, parent);
		} else {
			// An unrecognised name serves both as the reported mode and as the class name, for
			// example a fully qualified class of a custom transport.
			return get(transport, transport, connectorName, prop, parent);
		}
	}
	
	/**
	 * Method to detect the transport from the url
	 * @param messageUrl the message url
	 * @return TCP for any url starting by "tcp:"<br> 
	 * HTTP for any url starting by "http:"&nbsp;<br>
	 * HTTPS for any url starting by "https:"
	 * @throws MGSTransportException
	 */
	static String getTransportTypeFromUrl(String messageUrl) {
		if (messageUrl != null) {
			if (urlMatchProtocol(messageUrl, "tcp")) {
				return TCP_MODE;
			} else if (urlMatchProtocol(messageUrl, "http")) {
				return HTTP_MODE;
			} else if (urlMatchProtocol(messageUrl, "https")) {
				return HTTPS_MODE;
			} else {
				throw new MGSTransportException("NONE", messageUrl+" : unsupported protocol");
			}
		} else {
			throw new MGSTransportException("NONE", "Missing mgs.messageUrl property");
		}
	}

	static boolean urlMatchProtocol(String url, String protocol) {
		String periodProtocol = protocol+":";
		if ((url.length() > periodProtocol.length()) && 
			periodProtocol.equalsIgnoreCase(url.substring(0, periodProtocol.length()).toUpperCase())) {
			return true;
		} else {
			return false;
		}
	}
	
	private static String getRealHttpTransport() {
		// The HTTP class name depends only on which commons-httpclient generation getJkVersion
		// finds.
		if (getJkVersion() == 2) {
			return "HTTPJK2JREX";
		} else {
			return "HTTPJK3JREX";
		}
	}
	
	private static String getRealHttpsTransport() {
		// Four combinations are possible: httpclient generation 2 or 3 crossed with a 1.3 JVM or
		// any other JVM.
		final boolean isJre3 = jvmIsJRE3();
		final int jkVersion = getJkVersion();
		if (jkVersion == 2) {
			if (isJre3) {
				return "HTTPSJK2JRE3";
			} else {
				return "HTTPSJK2JRE4";
			}
		} else {
			if (isJre3) {
				return "HTTPSJK3JRE3";
			} else {
				return "HTTPSJK3JRE4";
			}
		}
	}
	
	private static String getRealTcpTransport() {
		return "TCP";
	}

	private static boolean jvmIsJRE3() {
		// True only when the specification version is exactly "1.3"; any other value counts as a
		// newer runtime.
		return "1.3".equals(System.getProperty("java.specification.version"));
	}
	
	private static int getJkVersion() {
		try {
			// This class is taken as the marker of commons-httpclient 3; if it cannot be loaded,
			// generation 2 is assumed.
			Class.forName("org.apache.commons.httpclient.params.HostParams");
			return 3;
		} catch (ClassNotFoundException e) {
			return 2;
		}
	}
	
	
	/**
	 * Tries name as a fully qualified class first, then, only on ClassNotFoundException, as a
	 * class of the transport package with name upper-cased. For example, "TCP" fails as a bare
	 * class and resolves to fr.cytevio.util.mgs.transport.TCP. Every error reports realName, the
	 * requested mode, not the class that was tried.
	 */
	private static TransportProtocol get(final String realName, 
			String name, 
			final String connectorName, 
			final Properties prop, 
			final ConnectorImpl parent) throws MGSTransportException {
		try {
			if (parent.getLogger()!= null) {
				parent.getLogger().info("Trying "+name+" as communication protocol.");
			}
			// Only ClassNotFoundException leads to the fallback below; every other failure is
			// reported at once without trying the package.
			return getTransport(name.trim(), connectorName, prop, parent);
		} catch (NoSuchMethodException e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			throw new MGSTransportException(realName, "NoSuchMethod "+e.getMessage());
		} catch (InstantiationException e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			throw new MGSTransportException(realName, "Instantiation Exception "+e.getMessage());
		} catch (IllegalAccessException e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			throw new MGSTransportException(realName, "Illegal Access Exception "+e.getMessage());
		} catch (InvocationTargetException e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			// This wraps an exception thrown inside create, so that exception's class and message
			// are reported instead of the wrapper's.
			if (e.getTargetException() != null) {
				throw new MGSTransportException(realName, e.getTargetException().getClass()+" "+e.getTargetException().getMessage());
			} else {
				throw new MGSTransportException(realName, "Invocation Target Exception "+e.getMessage());
			}
		} catch (NoClassDefFoundError e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			throw new MGSTransportException(realName, "NoClassDefFound "+e.getMessage());
		} catch (UnsupportedClassVersionError e) {
			if (dbgModes) { 
				System.err.println("Cannot load <"+name+">");
				e.printStackTrace();
			} 
			throw new MGSTransportException(realName, "UnsupportedClassVersion "+e.getMessage());
		} catch (ClassNotFoundException e) {
			// Fall back to a short transport name inside the transport package
			try {
				// Upper-casing means a custom name such as "myproto" is tried as the class MYPROTO
				// of the transport package.
				return getTransport(TRANSPORT_PACKAGE+"."+name.trim().toUpperCase(),
						connectorName, prop, parent);
			} catch (InstantiationException ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, "Instantiation Exception "+ex.getMessage());
			} catch (IllegalAccessException ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, "Illegal Access "+ex.getMessage());
			} catch (InvocationTargetException ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				if (ex.getTargetException() != null) {
					throw new MGSTransportException(realName, ex.getTargetException().getClass()+" "+ex.getTargetException().getMessage());
				} else {
					throw new MGSTransportException(realName, "Invocation Target Exception "+ex.getMessage());
				}
			} catch (ClassNotFoundException ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, "Class not found "+ex.getMessage());
			} catch (NoClassDefFoundError ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, "NoClassDefFound "+ex.getMessage());
			} catch (UnsupportedClassVersionError ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, "UnsupportedClasseVersion "+ex.getMessage());
			} catch (Exception ex) {
				if (dbgModes) { 
					System.err.println("Cannot load <"+name+">");
					ex.printStackTrace();
				} 
				throw new MGSTransportException(realName, ex.getMessage());
			}
		}
	}
	
	
	private static TransportProtocol getTransport(final String name, 
			final String connectorName, 
			final Properties prop, 
			final ConnectorImpl parent) 
			throws NoSuchMethodException, 
			InstantiationException, 
			IllegalAccessException, 
			InvocationTargetException, 
			ClassNotFoundException {

		// The transport class must have a public create method with exactly these parameter types,
		// in this order.
		final Class[] createSignature = {String.class, 
				Properties.class, 
				ConnectorImpl.class};			
		final Class protocol = Class.forName(name);
		final Method creationMethod = protocol.getMethod("create", createSignature);
		// The class must be instantiable with a public no-argument constructor, because create is
		// an instance method invoked on this object.
		final TransportProtocol newProtocol = (TransportProtocol) protocol.newInstance();
		final Object[] parameters = {connectorName, prop, parent};
		// The value returned is whatever create returns; the instance built above only serves as
		// the receiver of the call.
		final TransportProtocol proto =  (TransportProtocol) creationMethod.invoke(newProtocol, parameters);
		if (parent.getLogger() != null) {
			// The class name that actually loaded is logged, which shows whether the fallback name
			// was used.
			parent.getLogger().info("Transport protocol used is <"+name+">");
		}
		return proto;
	}
}
