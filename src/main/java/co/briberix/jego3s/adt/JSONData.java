/*
 * Defines string keys and a few fixed values as interface constants. Java makes these implicitly
 * public, static and final, so any class can read them as JSONData.NAME or inherit them by
 * implementing the interface. Most keys take a "Contents." or "Attributes." form, which separates
 * section names from the attribute names used inside them. They are grouped by printing, mode and
 * configuration, card-info display, payment requests and results. Each is a compile-time constant,
 * so its text is copied into every class that uses it, and after a value changes every user must
 * be recompiled to agree on the new text.
 */
package co.briberix.jego3s.adt;

/**
 * The interface has no methods and serves only as a namespace. Any key one side writes must match
 * the other side's text exactly, including case.
 */
public interface JSONData
{
    /**
     * Print attribute keys for barcode output (HRI, height, width, type) and for text styling
     * (font size, bold, underline, alignment). The _PAYMENT_APP_ALIGN_ constants below hold the
     * texts center, left and right.
     */
    public static final String _PRINT_ATTRIBUTE_HRI = "Attributes.hri";
    public static final String _PRINT_ATTRIBUTE_BARCODE_HEIGHT = "Attributes.barHeight";
    public static final String _PRINT_ATTRIBUTE_BARCODE_WIDTH = "Attributes.barWidth";
    public static final String _PRINT_ATTRIBUTE_BARCODE_TYPE = "Attributes.barcodeType";
    public static final String _PRINT_ATTRIBUTE_FONT_SIZE = "Attributes.fontSize";
    public static final String _PRINT_ATTRIBUTE_BOLD = "Attributes.isBold";
    public static final String _PRINT_ATTRIBUTE_UNDERLINE = "Attributes.isUnderline";
    public static final String _PRINT_ATTRIBUTE_ALIGNMENT = "Attributes.alignment";


    public static final String _PRINT_ATTRIBUTE_CONTENTS_BUFFER = "Attributes.contents";


    /**
     * Keys for repeated printing: a two-copies flag, the delay before further copies, and a
     * two-copies variant with a repeat sign.
     */
    public static final String _PRINT_ATTRIBUTE_DO_PRINT_TWO_COPIES = "Attributes.doPrintTwoCopies";
    public static final String _PRINT_ATTRIBUTE_DELAY_TIME_FOR_NEXT_COPIES = "Attributes.DelayTimesForNextCopies";
    public static final String _PRINT_ATTRIBUTE_DO_PRINT_TWO_COPIES_REPEAT_SIGN = "Attributes.doPrintTwoCopiesWithRepeatSign";

    public static final String _PRINT_ATTRIBUTE_DO_PRINT_IF_PAYMENT_FAIL = "Attributes.doPrintIfPaymentFail";
    public static final String _PRINT_ATTRIBUTE_DO_PRINT_IF_PAYMENT_SUCCESS = "Attributes.doPrintIfPaymentSuccess";

    public static final String _PRINT_ATTRIBUTE_INCLUDE_SIGN = "Attributes.doPrintSign";
    public static final String _PRINT_ATTRIBUTE_INCLUDE_CARDINFO = "Attributes.doPrintCardInfo";
    public static final String _PRINT_ATTRIBUTE_DELAY_PRINT = "Attributes.delayPrint";

    /**
     * Content-section keys, each starting with "Contents.". They name a part of the printout:
     * text, the text below the card info, an image, a barcode, or the top and bottom logos.
     */
    public static final String _PRINT_CONTENTS_DO_INCLUDE = "Contents.doInclude";
    public static final String _PRINT_CONTENTS_TEXT = "Contents.printText";
    public static final String _PRINT_CONTENTS_TEXT_BELLOW_CARDINFO = "Contents.BellowCardInfoText";
    public static final String _PRINT_CONTENTS_IMAGE = "Contents.printImage";
    public static final String _PRINT_CONTENTS_BARCODE = "Contents.printBarcode";
    public static final String _PRINT_CONTENTS_TOP_LOGO  = "Contents.printTopLogo";
    public static final String _PRINT_CONTENTS_BOTTOM_LOGO  = "Contents.printBottomLogo";

    //EMV Conf
    public static final String _MODE_CONTENTS = "Contents.mode";
    /**
     * Test and real mode attributes, which share their prefix style with the Contents.mode key
     * declared just above.
     */
    public static final String _MODE_ATTRIBUTE_TEST = "Attributes.test";
    public static final String _MODE_ATTRIBUTE_REAL = "Attributes.real";

    //EMV config
    public static final String _PAYMENT_CONTENTS_CONFIG="Contents.config";
    public static final String _PAYMENT_ATTRIBUTE_TAX_EXEMPTION = "Attributes.taxExemption";
    public static final String _PAYMENT_ATTRIBUTE_DIGITAL_SIGN = "Attributes.digitalSign";
    /**
     * This literal starts with the singular "Attribute.", as several keys below do. Matching is
     * exact, so the value must be used as written rather than rebuilt from the "Attributes."
     * prefix.
     */
    public static final String _CONFIG_ATTRIBUTE_PRINT_TIMEOUT = "Attribute.printTiemout";
    public static final String _CONFIG_ATTRIBUTE_CHECK_BATT_LEVEL = "Attributes.checkBattery";
    public static final String _CONFIG_ATTRIBUTE_RESTRICTION= "Attribute.restrictionApp";
    public static final String _CONFIG_ATTRIBUTE_FREE_RESTRICTION= "Attribute.freeFromRestrictionApp";
    public static final String _CONFIG_ATTRIBUTE_ERROR_CHECK = "Attributes.lastErrorCheck";
    public static final String _CONFIG_ATTRIBUTE_USE_ERROR_POPUP = "Attributes.useErrorPopup";
    public static final String _CONFIG_ATTRIBUTE_CARD_READER_AUTO_START = "Attribute.cardReaderAutoStart";

    /**
     * The display-card-string key and its result key both use the singular "Attribute." prefix.
     * Contents.Info is the section key for this group.
     */
    public static final String _INFO_ATTRIBUTE_DISPLAY_CARD_STRING = "Attribute.Info.displayCardString";
    public static final String _RESULT_ATTRIBUTE_INFO_DISPLAY_CARD_STRING = "Attribute.ResultOfDiplayString";
    public static final String _INFO_CONTENTS = "Contents.Info";

    //EMV
    /** payment data contents title  **/
    public static final String _PAYMENT_CONTENTS_CREDIT = "Contents.paymentCredit";
    /**
     * Section keys for the four payment kinds: credit, credit cancel, cash and cash cancel.
     */
    public static final String _PAYMENT_CONTENTS_CREDIT_CANCEL = "Contents.paymentCreditCancel";
    public static final String _PAYMENT_CONTENTS_CASH = "Contents.paymentCash";
    public static final String _PAYMENT_CONTENTS_CASH_CANCEL = "Contents.paymentCashCancel";
    /** Payment data attributes title **/
    public static final String _PAYMENT_ATTRIBUTE_CARD_NUMBER = "Attributes.cardNumber";
    /**
     * Attribute keys for the amount, telegram number, approval number, instrummentPlan and an
     * additional field.
     */
    public static final String _PAYMENT_ATTRIBUTE_AMOUNT = "Attributes.amount";
    public static final String _PAYMENT_ATTRIBUTE_TELEGRAM_NUMBER = "Attributes.telegramNumber";
    public static final String _PAYMENT_ATTRIBUTE_APPROVAL_NO = "Attributes.approvalNo";
    public static final String _PAYMENT_ATTRIBUTE_INSTRUMMENTPLAN = "Attributes.instrummentPlan";
    public static final String _PAYMENT_ATTRIBUTE_ADDITIONAL_FIELD = "Attributes.additionalField";
    /** DIRECT PAYMENT **/
    public static final String _PAYMENT_APP_CONTENTS_DIRECT_APPROVAL = "contents.directApproval";
    public static final String _PAYMENT_APP_ATTRIBUTE_CUSTOMDSC = "Attributes.customDSC";
    public static final String _PAYMENT_APP_ATTRIBUTE_DO_GET_CARDNUMBER = "Attributes.doGetCardNumber";
    public static final String _PAYMENT_ATTRIBUTE_SUPPLY_AMOUNT = "Attributes.supplyAmount";
    public static final String _PAYMENT_ATTRIBUTE_VAT = "Attributes.VAT";
    public static final String _PAYMENT_ATTRIBUTE_SERVICE_CHARGE = "Attributes.serviceCharge";
    public static final String _PAYMENT_ATTRIBUTE_DATE_OF_PAYMENT = "Attributes.dateOfPayment";
    public static final String _PAYMENT_ATTRIBUTE_USE_AGENT = "Attributes.useAgent";
    public static final String _PAYMENT_ATTRIBUTE_IS_BUSINESS = "Attributes.isBusiness";
    public static final String _PAYMENT_ATTRIBUTE_BUSINESS_INFO = "Attributes.businessInfo";
    public static final String _PAYMENT_ATTRIBUTE_BUSINESSNO = "Attributes.businessNumber";
    /**
     * From here through the NO constant, the strings are values rather than keys: the three
     * alignment names and the YES/NO texts.
     */
    public static final String _PAYMENT_APP_ALIGN_CENTER = "center";
    public static final String _PAYMENT_APP_ALIGN_LEFT = "left";
    public static final String _PAYMENT_APP_ALIGN_RIGHT = "right";
    public static final String _PAYMENT_APP_BOOL_YES = "YES";
    public static final String _PAYMENT_APP_BOOL_NO = "NO";
    public static final String _PAYMENT_APP_ATTRIBUTE_DO_GET_USERSIGN = "Attributes.doGetUserSign";
    public static final String _PAYMENT_ATTRIBUTE_IDENTITY_INFO = "Attributes.identityInfo";
    public static final String _PAYMENT_ATTRIBUTE_ISEDITABLE = "Attributes.isEditAble";
    public static final String _PAYMENT_ATTRIBUTE_ISEDITABLE_ONLY_INSTRUMMENTPLAN = "Attributes.isEditAbleOnlyInstrummentPlan";
    public static final String _PAYMENT_ATTRIBUTE_CASH_CANCEL_REASON = "Attributes.CancelReason";
    public static final String _PAYMENT_ATTRIBUTE_TID = "Attributes.terminalID";
    public static final String _PAYMENT_ATTRIBUTE_ISROLLBACK = "Attributes.isRollBack";
    public static final String _PAYMENT_ATTRIBUTE_VANTR = "Attributes.vantr";

    /**
     * Result section key, followed by result attribute keys for EMV, print, connection, request,
     * response, payment, package name, UTI, last result, report sending, printer connection and
     * printer MAC address.
     */
    public static final String _RESULT_CONTENTS = "Contents.resultContents";
    public static final String _RESULT_ATTRIBUTE_EMV = "Attributes.resultOfEMV" ;
    public static final String _RESULT_ATTRIBUTE_PRINT = "Attributes.resultOfPrint";
    public static final String _RESULT_ATTRIBUTE_PATH_ACTIONBAR_BACKGROUND = "Attributes.pathOfactionbarBackground";
    public static final String _RESULT_ATTRIBUTE_CONNECTED_RESULT = "Attributes.resultOfConnect";
    public static final String _RESULT_ATTRIBUTE_PAYMENT_REQUEST = "Attributes.resultOfRequest";
    public static final String _RESULT_ATTRIBUTE_PAYMENT_RESPONSE = "Attributes.resultOfResponseInPayment";
    public static final String _RESULT_ATTRIBUTE_PAYMENT = "Attributes.resultOfPayment";
    public static final String _RESULT_ATTRIBUTE_PACKAGE_NAME = "Attributes.resultForPakageName";
    public static final String _RESULT_ATTRIBUTE_UTI = "Attributes.resultForUTI";
    public static final String _RESULT_ATTRIBUTE_LAST_RESULT = "Attributes.LastResult";
    public static final String _RESULT_ATTRIBUTE_SEND_REPORT = "Attributes.sendReport";
    public static final String _RESULT_ATTRIBUTE_PRINTER_CONNECTION = "Attributes.resultOfConnection";
    public static final String _RESULT_ATTRIBUTE_PRINTER_MACADDRESS = "Attributes.printerMacAddress";
    /**
     * Unlike the keys above, this literal carries no section or attribute prefix.
     */
    public static final String _LAST_DSC = "lastDsc";
}
