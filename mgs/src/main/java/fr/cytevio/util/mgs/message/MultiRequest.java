/*
 * Groups several requests that are handed out together as one array.
 */
package fr.cytevio.util.mgs.message;

public interface MultiRequest {
    Request[] get();
}
