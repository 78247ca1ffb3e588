package com.ralnoro.smu.webinfpltfm.schema.version_4_0;

/**
 * The immutable class containing the operand data type values.
 * 
 **/
public final class OperandDataTypes
{

    /** The operand attribute name for the data type. **/
    public static final String OPERAND_ATTRIBUTE_NAME_DATATYPE = "dataType";

    /** The operand data type for the currency. **/
    public static final String OPERAND_DATATYPE_CURRENCY  = "Currency";

    /** The operand data type for the date. **/
    public static final String OPERAND_DATATYPE_DATE      = "Date";

    /** The operand data type for the email. **/
    public static final String OPERAND_DATATYPE_EMAIL     = "Email";

    /** The operand data type for the number. **/
    public static final String OPERAND_DATATYPE_NUMBER    = "Number";

    /** The operand data type for the short text. **/
    public static final String OPERAND_DATATYPE_SHORT_TEXT  = "Short Text";

    /** The operand data type for the long text. **/
    public static final String OPERAND_DATATYPE_LONG_TEXT  = "Long Text";

    /** The operand data type for the URL. **/
    public static final String OPERAND_DATATYPE_URL       = "URL";

    /** The operand data type for the XML object. **/
    public static final String OPERAND_DATATYPE_XML_OBJECT       = "XML Object";

}
