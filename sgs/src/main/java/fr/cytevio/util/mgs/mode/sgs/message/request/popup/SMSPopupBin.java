package fr.cytevio.util.mgs.mode.sgs.message.request.popup;

/**
 * A binary popup.
 */
public interface SMSPopupBin extends GenericPopup {

}
