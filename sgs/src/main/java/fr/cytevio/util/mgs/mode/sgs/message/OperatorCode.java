package fr.cytevio.util.mgs.mode.sgs.message;

/**
 * This interface provide available attribute values for operator code
 * attribute.
 */
public interface OperatorCode {
    /**
     * Bouygues Telecom implicit operator
     */
    public static final String BOUYGUES = "1";

    /**
     * SFR implicit operator
     */
    public static final String SFR = "2";

    /**
     * Orange implicit operator
     */
    public static final String ORANGE = "3";
}
