package fr.cytevio.util.mgs.message;

/**
 * Base interface for Requests.
 */
public interface Request {
}
