package fr.cytevio.util.mgs.mode.sgs.message;

/**
 * This interface provide available attribute values for DCS.
 */
public interface MtDcs {
  /**
   * Ascii coding
   */
  public static final String ASCII = "0";

  /**
   * Binary coding
   */
  public static final String BINARY = "1";
}
