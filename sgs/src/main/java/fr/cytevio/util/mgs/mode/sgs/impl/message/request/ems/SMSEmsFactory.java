package fr.cytevio.util.mgs.mode.sgs.impl.message.request.ems;

import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsBWPicture;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsClassicText;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsColorBitmap;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsFormattedText;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsGreyScaleAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsGreyScaleBitmap;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsIMelody;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPicture;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPredefinedAnimation;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsPredefinedSound;
import fr.cytevio.util.mgs.mode.sgs.message.request.ems.SMSEmsTemplate;

/**
*  This factory gives a way to simply build an EMS object.
* A simple static factory called at any time to get a new specific EMS object.
*
*/
public final class SMSEmsFactory
{
    // Constructor.
    private SMSEmsFactory()
    {
    }

    // Generates an instance of the class SMSEmsAnimationImpl.
    static public SMSEmsAnimation createSMSEmsAnimation(int smid, String msisdn,
				SMSEmsPicture[] pictures)
    {
	// The animation constructor builds the frame of every picture in the array at once. A null
	// element throws NullPointerException, and a null array gives an empty animation that cannot
	// build its frame until a picture is added.
	return new SMSEmsAnimationImpl(smid, msisdn, pictures);
    }

    // Generates an instance of the class  SMSEmsAnimationImpl.
    static public SMSEmsAnimation createSMSEmsAnimation(SMSEmsPicture[] pictures)
    {
	// Forms without smid and msisdn pass -1 and null and set the notification level to -1. The
	// same holds below for the picture, bitmap, animation and formatted text methods.
	return new SMSEmsAnimationImpl(pictures);
    }

    // Generates an instance of the class SMSEmsBWAnimationImpl.
    static public SMSEmsBWAnimation createISMSEmsBWAnimation(int smid,
			String msisdn, SMSEmsBWPictureImpl[] pictures)
    {
	// Only SMSEmsBWPictureImpl arrays are accepted, so the cast in the animation's setFrame
	// succeeds for these initial pictures.
	return new SMSEmsBWAnimationImpl(smid, msisdn, pictures);
    }

    // Generates an instance of the class SMSEmsBWAnimationImpl.
    static public SMSEmsBWAnimation createSMSEmsBWAnimation(SMSEmsBWPictureImpl[] pictures)
    {
	return new SMSEmsBWAnimationImpl(pictures);
    }

    // Generates an instance of the class SMSEmsBWPictureImpl.
    static public SMSEmsBWPicture createSMSEmsBWPicture(int smid, String msisdn,
	int width, int height, String msg)
    {
	return new SMSEmsBWPictureImpl(smid, msisdn, width, height, msg);
    }

    // Generates an instance of the class SMSEmsBWPictureImpl.
    static public SMSEmsBWPicture createSMSEmsBWPicture(int width, int height, String msg)
    {
	return new SMSEmsBWPictureImpl(width, height, msg);
    }

    // Generates an instance of the class SMSEmsClassicTextImpl.
    static public SMSEmsClassicText createSMSEmsClassicText(String msg)
    {
	// Classic text has only this form: it passes -1 and null but does not call
	// setNotificationLevel.
	return new SMSEmsClassicTextImpl(msg);
    }

    // Generates an instance of the class SMSEmsColorAnimationImpl.
    static public SMSEmsColorAnimation createSMSEmsColorAnimation(int smid,
		String msisdn, SMSEmsColorBitmapImpl[] bitmaps)
    {
	// The same rule applies as for the picture animation: each bitmap's frame is built in the
	// constructor, and null elements throw.
	return new SMSEmsColorAnimationImpl(smid, msisdn, bitmaps);
    }

    // Generates an instance of the class SMSEmsColorAnimationImpl.
    static public SMSEmsColorAnimation createSMSEmsColorAnimation(
	SMSEmsColorBitmapImpl[] bitmaps)
    {
	return new SMSEmsColorAnimationImpl(bitmaps);
    }

    // Generates an instance of the class SMSEmsColorBitmapImpl.
    static public SMSEmsColorBitmap createSMSEmsColorBitmap(int smid, String msisdn,
		int width, int height, String msg)
    {
	// Width and height are stored as given; nothing on this path checks them against msg.
	return new SMSEmsColorBitmapImpl(smid, msisdn, width, height, msg);
    }

    // Generates an instance of the class SMSEmsColorBitmapImpl.
    static public SMSEmsColorBitmap createSMSEmsColorBitmap(int width,
		int height, String msg)
    {
	return new SMSEmsColorBitmapImpl(width, height, msg);
    }

    // Generates an instance of the class SMSEmsFormattedTextImpl.
    static public SMSEmsFormattedText createSMSEmsFormattedText(int smid,
		String msisdn, String msg)
    {
	// Formatting attributes start unset and are left out of the frame until their setters are
	// called.
	return new SMSEmsFormattedTextImpl(smid, msisdn, msg);
    }

    // Generates an instance of the class SMSEmsFormattedTextImpl.
    static public SMSEmsFormattedText createSMSEmsFormattedText(String msg)
    {
	return new SMSEmsFormattedTextImpl(msg);
    }

    // Generates an instance of the class SMSEmsGreyScaleAnimationImpl.
    static public SMSEmsGreyScaleAnimation createSMSEmsGreyScaleAnimation(int smid,
		String msisdn, SMSEmsGreyScaleBitmapImpl[] bitmaps)
    {
	return new SMSEmsGreyScaleAnimationImpl(smid, msisdn, bitmaps);
    }

    // Generates an instance of the class SMSEmsGreyScaleAnimationImpl.
    static public SMSEmsGreyScaleAnimation createSMSEmsGreyScaleAnimation(
	SMSEmsGreyScaleBitmapImpl[] bitmaps)
    {
	return new SMSEmsGreyScaleAnimationImpl(bitmaps);
    }

    // Generates an instance of the class SMSEmsGreyScaleBitmapImpl.
    static public SMSEmsGreyScaleBitmap createSMSEmsGreyScaleBitmap(int smid,
		String msisdn, int width, int height, String msg)
    {
	return new SMSEmsGreyScaleBitmapImpl(smid, msisdn, width, height, msg);
    }

    // Generates an instance of the class SMSEmsGreyScaleBitmapImpl.
    static public SMSEmsGreyScaleBitmap createSMSEmsGreyScaleBitmap(int width,
			int height, String msg)
    {
	return new SMSEmsGreyScaleBitmapImpl(width, height, msg);
    }

    // Generates an instance of the class SMSEmsIMelodyImpl.
    static public SMSEmsIMelody createSMSEmsIMelody(int smid, String msisdn,
	String msg)
    {
	return new SMSEmsIMelodyImpl(smid, msisdn, msg);
    }

    // Generates an instance of the class SMSEmsIMelodyImpl.
    static public SMSEmsIMelody createSMSEmsIMelody(String msg)
    {
	return new SMSEmsIMelodyImpl(msg);
    }

    // Generates an instance of the class SMSEmsPictureImpl.
    static public SMSEmsPicture createSMSEmsPicture(int smid, String msisdn,
			int width, int height, String msg)
    {
	// SMSEmsPictureImpl is the element type that the plain animation casts to when it builds its
	// frame.
	return new SMSEmsPictureImpl(smid, msisdn, width, height, msg);
    }

    // Generates an instance of the class SMSEmsPictureImpl.
    static public SMSEmsPicture createSMSEmsPicture(int width, int height, String msg)
    {
	return new SMSEmsPictureImpl(width, height, msg);
    }

    // Generates an instance of the class SMSEmsPredefinedAnimationImpl.
    static public SMSEmsPredefinedAnimation createSMSEmsPredefinedAnimation(
			int smid, String msisdn, String name)
    {
	return new SMSEmsPredefinedAnimationImpl(smid, msisdn, name);
    }

    // Generates an instance of the class SMSEmsPredefinedAnimationImpl.
    static public SMSEmsPredefinedAnimation createSMSEmsPredefined(String name)
    {
	return new SMSEmsPredefinedAnimationImpl(name);
    }

    // Generates an instance of the class SMSEmsPredefinedSoundImpl.
    static public SMSEmsPredefinedSound createSMSEmsPredefinedSound(int smid,
						String msisdn, String name)
    {
	return new SMSEmsPredefinedSoundImpl(smid, msisdn, name);
    }

    // Generates an instance of the class SMSEmsPredefinedSoundImpl.
    static public SMSEmsPredefinedSound createSMSEmsPredefinedSound(String name)
    {
	return new SMSEmsPredefinedSoundImpl(name);
    }

    // Generates an instance of the class SMSEmsTemplateImpl.
    static public SMSEmsTemplate createSMSEmsTemplate(int smid, String msisdn)

    {
	return new SMSEmsTemplateImpl(smid, msisdn);
    }
}
