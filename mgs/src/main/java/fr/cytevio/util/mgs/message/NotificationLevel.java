package fr.cytevio.util.mgs.message;

/**
 * Used for notification feature (custom choice of events).
 */
public interface NotificationLevel {
    /**
     * Plain int constants, not an enum, so the compiler does not limit levels to the listed
     * values.
     */
    int NONE = 0;
    int SUBMITTED = 1;
    int FAILED = 2;
    int FINAL = 3;
    int BUFFERED = 4;
    int BUFFERED_OR_SUBMITTED = 5;
    int BUFFERED_OR_FAILED = 6;
    int PNM = 16;
    int OPERATOR = 32;
    int ALL = 55;

    /* Output by a special notification requester */
    int STATISTICS = 10;

    /* Output by each service running. */
    int SERVICE = -1;
}
