package fr.cytevio.util.mgs.mode.sgs.message.request;

/**
 * This class provide available attribute values for request session 
 * attribute.
 */
public class SessionCommand {
  /**
   * The close of a session corresponds to a disconnection between 2 people:
   * It automatically suppresses the pending messages in the associated
   * SMS_IS/OD flood.
   */
  public static final SessionCommand KILL = new SessionCommand("KILL");

  /**
   * The private constructor limits instances to KILL; toString gives the value written into the
   * request.
   */
  private String command;

  private SessionCommand(final String c) {
    command = c;
  }

  @Override
  public String toString() {
    return command;
  }
}
