package fr.cytevio.util.mgs.mode.sgs.message.request;

/**
 * This interface provides access for building an IC message.
 */
public interface SMGeneric extends Message {
    public String getMessage();

    public int getSmid();

    public String getMsisdn();
    
    public String getXser();

    public void setXser(String xser);

    /**
     * Takes a SessionCommand such as SessionCommand.KILL.
     */
    public void setSession(SessionCommand command);

    public SessionCommand getSession();
}
