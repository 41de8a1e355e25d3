/*
 * Serializable responses that each report whether they must be acknowledged.
 */
package fr.cytevio.util.mgs.message;

import java.io.Serializable;

/**
 * Interface for Response.
 */
public interface Response extends Serializable {
    boolean hasToBeAcknowledged();
}
