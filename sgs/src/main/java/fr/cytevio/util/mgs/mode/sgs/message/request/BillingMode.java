package fr.cytevio.util.mgs.mode.sgs.message.request;

/**
 * This class provide available attribute values for billing mode request
 * attribute.
 */
public class BillingMode {
    /** 
     * SM_MT message exchange free of charges in AIDE exchange *.
     */
    public static final 
	BillingMode FREE_HELP = new BillingMode("FREE_HELP");
    /**
     * SM_MT exchanged free of charges in ONAMA message of type CONTACT *.
     */
    public static final 
        BillingMode FREE_CONTACT = new BillingMode("FREE_CONTACT");
    /**
     * SM_MT exchanged free of charges in end of OnAMA message *.
     */
    public static final 
	BillingMode FREE_QUIT = new BillingMode("FREE_QUIT");
    /**
     * SM_MT exchanged free of charges in OnAMA in stop registration *.
     */
    public static final 
	BillingMode FREE_STOP = new BillingMode("FREE_STOP");
    /**
     * SM_MT exchanged free of charges in case of erroneous SM_MO *.
     */
    public static final 
	BillingMode FREE_INCORRECT = new BillingMode("FREE_INCORRECT");
    /**
     * SM_MT exchanged free of charges in case of message unavailable *.
     */
    public static final 
	BillingMode FREE_UNAVAILABLE = new BillingMode("FREE_UNAVAILABLE");
    /**
     * SM_MT message exchange free of charges for any reason  *.
     */
    public static final 
	BillingMode FREE_OTHER = new BillingMode("FREE_OTHER");
    /**
     * SM_MT message charged in addition after the base fee has been
     * charged and before the billing period has expired *.
     */
    public static final 
	BillingMode CHARGED_ADDITIONAL = new BillingMode("CHARGED_ADDITIONAL");
    /**
     * SM_MT message charged to the sender  *.
     */
    public static final 
	BillingMode REVERSE_CHARGED = new BillingMode("REVERSE_CHARGED");

    /**
     * The private constructor limits instances to the constants above, so modes can be compared
     * with ==; toString gives the value written into the request.
     */
    private String xmlMsg;

    private BillingMode(final String msg){
    	xmlMsg = msg;
    }

    public String toString(){
    	return xmlMsg;
    }
}
