package fr.cytevio.util.mgs.internal;

import fr.cytevio.util.mgs.exception.MGSModeException;
import fr.cytevio.util.mgs.log.MGSLogger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
*
*  Class in charge for loading a MGS mode (from fr.cytevio.util.mgs.mode.* packages).
*  <br>
*  A MGS mode explain how to send and receive notifications, and how to help manager
*  data mapping.
*
*/
public final class ModeManager {
    /**
     * Name of the property (in the property file) of the mode.
     */
    public final static String MODE_PROPERTY = "mode";

    private final static String DEFAULT_MODE = "sgs";
    private final static String MODE_PACKAGE = "fr.cytevio.util.mgs.mode";

    private ModeManager(){
        //noop
    }


    /**
     * Creates a specific mode.
     */
    public static Mode create(final ConnectorImpl mgsConnector, final ResponseFifo responseFifo) throws MGSModeException {


        final String connectorName = ConnectorImpl.makePropertyPrefix( mgsConnector.getName());
        // Property key is the connector prefix plus "mode". A missing key falls back to the
        // default mode.
        String mode = (String)mgsConnector.getProperties().get(connectorName + MODE_PROPERTY);

        try {
            final MGSLogger logger   = mgsConnector.getLogger();

            if (mode == null) {
                mode = DEFAULT_MODE;
                if (logger != null){
                    logger.info("Mode not specified. Using " + DEFAULT_MODE.toUpperCase() + " mode.");
                }
            } else {
                if (logger != null){
                    logger.info("Using " + mode.toUpperCase() + " mode.");
                }
            }

            // Builds the loader class name. For example, the default "sgs" gives
            // "fr.cytevio.util.mgs.mode.sgs.Loader". The mode is lowercased here but kept as given in
            // the fallback below.
            Mode chosenMode = getMode(MODE_PACKAGE+"."+mode.toLowerCase()+".Loader", mgsConnector, responseFifo);
            if (logger != null){
                logger.info("MODE " + mode.toUpperCase() + " " + chosenMode.getVersion());
            }
            return chosenMode;
        } catch (NoSuchMethodException ex) {
            throw new MGSModeException(mode, ex.getMessage());
        } catch (InstantiationException ex) {
            throw new MGSModeException(mode, ex.getMessage());
        } catch (IllegalAccessException ex) {
            throw new MGSModeException(mode, ex.getMessage());
        } catch (InvocationTargetException  ex) {
            // The create method's own exception is wrapped, so its message is reported rather than
            // the wrapper's.
            throw new MGSModeException(mode, ex.getTargetException().getMessage());
        } catch (ClassNotFoundException ex) {
            // No Loader exists in the mode package, so the trimmed property value is tried as a
            // fully qualified class name. Failures of this second attempt are reported under the
            // same mode.
            try {
                final MGSLogger logger   = mgsConnector.getLogger();
               Mode chosenMode = getMode(mode.trim(), mgsConnector, responseFifo);
                if (logger != null){
                    logger.info("MODE " + mode.toUpperCase() + " " + chosenMode.getVersion());
                }
                return chosenMode;
            } catch (InvocationTargetException  ex2) {
                 throw new MGSModeException(mode, ex2.getTargetException().getMessage());
            } catch (Exception ex2) {
                 throw new MGSModeException(mode, ex2.getMessage());
            }
        }
    }


   private static Mode getMode(final String modeClassName, final ConnectorImpl mgsConnector, final ResponseFifo responseFifo)
    throws NoSuchMethodException, InstantiationException,
           IllegalAccessException, InvocationTargetException, ClassNotFoundException {


        // The parameter classes must match the signature of create exactly.
        final Class parameters[] = {ConnectorImpl.class, ResponseFifo.class};


       // Loading the class
        final Class modeClass = Class.forName(modeClassName);

        // Only a public create method is found. It is looked up before instantiation, so a missing
        // method fails before any instance is built.
        final Method creationMethod = modeClass.getMethod("create", parameters);

        // Needs an accessible no-argument constructor. This instance only serves as the receiver
        // of create, whose result is the mode returned.
        final Mode newMode = (Mode)modeClass.newInstance();

        final Object arglist[] = {mgsConnector, responseFifo};
        return (Mode)creationMethod.invoke(newMode, arglist);


    }

}
