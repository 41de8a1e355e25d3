/*
 * Declares a flood request that schedules short text messages. It combines the common message
 * settings with a multi-request whose parts come back through get. It sets the first smid,
 * automatic follow-up, quota, priority, a date range, an hour window and a day window, and a flood
 * id. Its ack frame type is "FLOOD".
 */
package fr.cytevio.util.mgs.mode.sgs.message.request;

import fr.cytevio.util.mgs.message.MultiRequest;
import fr.cytevio.util.mgs.message.Request;

import java.util.Calendar;

/**
 * This interface provides access for building flood request for short message text.
 */
public interface SMFlood extends Message,MultiRequest {
    /**
     * Returned ack frame type value.
     */
    public static final String EXPECTED_ACK_TYPE = "FLOOD";

    public void setFirstSmid(int smid);

    public boolean getToFollowAuto();

    public void setToFollowAuto(boolean auto);

    public int getQuota();

    public void setQuota(int quota);

    public int getPriority();

    public void setPriority(int priority);

    /**
     * Begin and end values come in pairs (date, hour, day), each pair bounding one part of the
     * schedule.
     */
    public Calendar getBeginDate();

    public void setBeginDate(Calendar date);

    public Calendar getEndDate();

    public void setEndDate(Calendar date);

    public int getBeginHour();

    public void setBeginHour(int hour);

    public int getEndHour();

    public void setEndHour(int hour);

    public int getBeginDay();

    public void setBeginDay(int day);

    public int getEndDay();

    public void setEndDay(int day);

    public int getFloodid();

    public void setFloodId(int num);

    public Request[] get();
}
