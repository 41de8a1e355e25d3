package fr.cytevio.util.mgs.mode.sgs.message;

/**
 * This interface provide available attribute values for request dcs 
 * attribute.
 */
public interface Dcs {
    /**
     * Ascii coding
     */
    public static final String ASCII = "7";
    /**
     * Binary coding
     */
    public static final String BINARY = "8";
}
