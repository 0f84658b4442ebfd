/*
 * Gathers string constants naming record fields, keys and record kinds, so other code can refer to
 * one shared spelling instead of repeating literals. The class has only public static final String
 * fields and no methods or state, so nothing needs to be created or called in any order. Values
 * are compared as exact, case-sensitive strings. Several pairs differ only in case or suffix, so
 * picking the wrong constant silently yields a different key rather than an error. The identifiers
 * do not always spell the same way as their values, so search by the value text when tracing where
 * a key is produced.
 */
package com.zenvetia.ppoutlook365support;

public class Consts {
    /**
     * Lower-case "id" differs from ID ("Id"); a map keyed with one will not match the other.
     */
    public static final String id = "id";
    /**
     * TYPE and URL also hold lower-case values, unlike most constants below, which hold
     * upper-camel-case values.
     */
    public static final String TYPE = "type";
    public static final String URL = "url";

    public static final String ANNUAL_REVENUE = "AnnualRevenue";
    public static final String ASSISTANT_NAME = "AssistantName";
    public static final String ASSISTANT_PHONE = "AssistantPhone";
    /**
     * The identifier BORTH_DATE holds the value "Birthdate"; callers must use the identifier as
     * spelled here.
     */
    public static final String BORTH_DATE = "Birthdate";
    public static final String CREATED_DATE = "CreatedDate";
    public static final String DESCRIPTION = "Description";
    public static final String DO_NOT_CALL = "DoNotCall";
    /**
     * DISPLAY_CONTACTS and DISPLAY_LEADS hold plural values ("Contacts", "Leads"), distinct from
     * the singular CONTACT and LEAD values further down.
     */
    public static final String DISPLAY_CONTACTS = "Contacts";
    public static final String DISPLAY_LEADS = "Leads";
    public static final String EMAIL_BOUNCED_DATE = "EmailBouncedDate";
    public static final String EMAIL_BOUNCED_REASON = "EmailBouncedReason";
    public static final String EMAIL = "Email";
    public static final String FAX = "Fax";
    public static final String FIRST_NAME = "FirstName";
    public static final String HAS_OPTED_OUT_OF_EMAIL = "HasOptedOutOfEmail";
    public static final String HAS_OPTED_OUT_OF_FAX = "HasOptedOutOfFax";
    public static final String HOME_PHONE = "HomePhone";
    /**
     * Upper-camel "Id", distinct from the lower-case id constant at the top of the class.
     */
    public static final String ID = "Id";
    public static final String IS_DELETED = "IsDeleted";
    public static final String IS_EMAIL_BOUNCED = "IsEmailBounced";
    public static final String JIG_SAW = "Jigsaw";
    public static final String JIG_SAW_CONTACT_ID = "JigsawContactId";
    public static final String LAST_ACTIVITY_DATE = "LastActivityDate";
    public static final String LAST_CU_REQUEST_DATE = "LastCURequestDate";
    public static final String LAST_CU_UPDATE_DATE = "LastCUUpdateDate";
    public static final String LAST_MODIFIED_DATE = "LastModifiedDate";
    public static final String LAST_NAME = "LastName";
    public static final String LAST_REFERENCED_DATE = "LastReferencedDate";
    public static final String LAST_TRANSFER_DATE = "LastTransferDate";
    public static final String LAST_VIEWED_DATE = "LastViewedDate";
    public static final String LEAD_SOURCE = "LeadSource";
    public static final String MAILING_ADDRESS = "MailingAddress";
    public static final String MAILING_CITY = "MailingCity";
    public static final String MAILING_COUNTRY = "MailingCountry";
    public static final String MAILING_GEOCODE_ACCURACY = "MailingGeocodeAccuracy";
    public static final String MAILING_LATITUDE = "MailingLatitude";
    public static final String MAILING_LONGITUDE = "MailingLongitude";
    public static final String MAILING_POSTAL_CODE = "MailingPostalCode";
    public static final String MAILING_STATE = "MailingState";
    public static final String MAILING_STREET = "MailingStreet";
    public static final String NUMBER_OF_EMPLOYEES = "NumberOfEmployees";
    public static final String OTHER_ADDRESS = "OtherAddress";
    public static final String OTHER_CITY = "OtherCity";
    public static final String OTHER_COUNTRY = "OtherCountry";
    /**
     * The identifier reads GEOCOD but the value is "OtherGeocodeAccuracy", matching the spelling
     * of MAILING_GEOCODE_ACCURACY's value.
     */
    public static final String OTHER_GEOCOD_ACCURACY = "OtherGeocodeAccuracy";
    public static final String OTHER_LATITUDE = "OtherLatitude";
    public static final String OTHER_LONGITUDE = "OtherLongitude";
    public static final String OTHER_PHONE = "OtherPhone";
    public static final String OTHER_POSTAL_CODE = "OtherPostalCode";
    public static final String OTHER_STATE = "OtherState";
    public static final String OTHER_STREET = "OtherStreet";
    public static final String OWNER_ID = "OwnerId";
    public static final String PHOTO_URL = "PhotoUrl";
    public static final String PRODUCT_INTEREST = "ProductInterest";
    /**
     * RECORDS is lower-case "records", so it cannot stand in for any of the upper-camel field
     * names around it.
     */
    public static final String RECORDS = "records";
    public static final String REPORTS_TO_ID = "ReportsToId";
    /**
     * The identifier says MODESTAMP while the value is "SystemModstamp"; the value text is what
     * any comparison uses.
     */
    public static final String SYSTEM_MODESTAMP = "SystemModstamp";
    /**
     * "verified" is lower-case, like id, TYPE and URL.
     */
    public static final String VERIFIED = "verified";
    public static final String ACCOUNT_ID = "AccountId";
    public static final String CREATED_BY_ID = "CreatedById";
    public static final String DEPARTMENT = "Department";
    public static final String LAST_MODIFIED_BY_ID = "LastModifiedById";
    public static final String LEAD_SALUTATION = "LeadSalutation";
    public static final String MASTER_RECORD_ID = "MasterRecordId";
    public static final String NAME = "Name";
    public static final String OWNER = "Owner";
    public static final String CREATED_BY = "CreatedBy";
    public static final String LAST_MODIFIED_BY = "LastModifiedBy";
    public static final String PHONE = "Phone";
    public static final String SALUTATION = "Salutation";
    public static final String STATUS = "Status";
    public static final String MOBILE_PHONE = "MobilePhone";
    public static final String INDUSTRY = "Industry";
    public static final String RATING = "Rating";
    public static final String WEBSITE = "Website";
    public static final String MIDDLE_NAME = "MiddleName";
    public static final String COMPANY = "Company";
    /**
     * LEAD, CONTACT and ACCOUNT hold singular values, unlike the plural DISPLAY_CONTACTS and
     * DISPLAY_LEADS values.
     */
    public static final String LEAD = "Lead";
    public static final String CONTACT = "Contact";
    public static final String ACCOUNT = "Account";

    // Value of worldcard
    public static final String COMPAIGN = "Compaign";
    /**
     * These prefixed keys use double underscores and end in "__c", and they must match exactly.
     * For example, the Text key holds a capital T ("__Text_1__c") while the picklist key holds a
     * lower-case p.
     */
    public static final String WORLDCARD__AAA__C = "WorldCard__aaa__c";
    public static final String WORLDCARD__KIND_NAME__C = "WorldCard__kind_name__c";
    public static final String WORLDCARD__PICKLIST_1__C = "WorldCard__picklist_1__c";
    public static final String WORLDCARD__TEXT_1__C = "WorldCard__Text_1__c";
    /**
     * Mixed-case identifier holding "Address", distinct from MAILING_ADDRESS ("MailingAddress")
     * and OTHER_ADDRESS ("OtherAddress").
     */
    public static final String Address = "Address";

    // = Custom Parameters with __c =
    //Value of eContacts
    public static final String ECONTACTS__BUSINESS_CARD__C = "eContacts__Business_Card__c";
    /**
     * Keys in this group end in "__c", except the two location parts below, which end in "__s".
     */
    public static final String ECONTACTS__CREATED_BY_ECONTACTS__C = "eContacts__Created_By_eContacts__c";
    public static final String ECONTACTS__LOCATION_TEXT__C = "eContacts__Location_Text__c";
    public static final String ECONTACTS__LOCATION__C = "eContacts__Location__c";
    public static final String ECONTACTS__SECONDARY_IMAGE__C = "eContacts__Secondary_Image__c";
    /**
     * The latitude and longitude parts extend the ECONTACTS__LOCATION__C name, replacing its
     * trailing "c" with "_Latitude__s" or "_Longitude__s".
     */
    public static final String ECONTACTS__LOCATION__LATITUDE__S = "eContacts__Location__Latitude__s";
    public static final String ECONTACTS__LOCATION__LONGITUDE__S = "eContacts__Location__Longitude__s";

    // Value of SmartvCard

    public static final String SMARTVCARD__ORGANIZATION__C = "SmartvCard__Organization__c";

}
