/*
 * Holds one Graph contact as plain fields that setters fill and Gson serializes. Nothing in this
 * class reads the fields back, as it has no getters. Nested types carry the email entries and the
 * postal addresses.
 */
package com.zenvetia.ppoutlook365support.remote.retrofit.model;

import java.util.ArrayList;

/**
 * A Microsoft Graph contact (the "value" entries of me/contacts). The field names are the Graph JSON
 * names, so Gson reads and writes them as they are. RestfulManager serializes nulls, so a field left
 * unset goes out as null.
 */
public class Contact {
    /**
     * Name parts that Graph keeps as separate properties; setting displayName does not fill
     * givenName or surname, nor the other way round.
     */
    private String displayName;
    private String givenName;
    private String middleName;
    private String surname;
    private String generation;
    private String nickName;
    private String initials;
    private String title;
    private String yomiGivenName;
    private String yomiSurname;
    private String yomiCompanyName;
    private String companyName;
    private String department;
    private String jobTitle;
    private String profession;
    private String officeLocation;
    private String manager;
    private String assistantName;
    private String spouseName;
    /**
     * fileAs is stored as given; nothing here derives it from the name fields.
     */
    private String fileAs;
    private String personalNotes;
    private String businessHomePage;
    private String mobilePhone;
    /**
     * List properties; each setter stores the caller's list itself, not a copy, so changes made to
     * that list before serialization appear in the output.
     */
    private ArrayList<String> businessPhones;
    private ArrayList<String> homePhones;
    private ArrayList<String> imAddresses;
    private ArrayList<String> children;
    /**
     * Each entry is an EmailAddressesBean holding a display name and an address string.
     */
    private ArrayList<EmailAddressesBean> emailAddresses;
    /**
     * Three addresses of the same shape; passing one PhysicalAddress to two setters writes the
     * same values under both names.
     */
    private PhysicalAddress businessAddress;
    private PhysicalAddress homeAddress;
    private PhysicalAddress otherAddress;
    /**
     * A date text, or JSONObject.NULL to clear it (Gson writes that as null).
     */
    private Object birthday;

    /**
     * Each setter only stores the value; no setter trims, validates or copies it.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setGivenName(String givenName) {
        this.givenName = givenName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setGeneration(String generation) {
        this.generation = generation;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setInitials(String initials) {
        this.initials = initials;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setYomiGivenName(String yomiGivenName) {
        this.yomiGivenName = yomiGivenName;
    }

    public void setYomiSurname(String yomiSurname) {
        this.yomiSurname = yomiSurname;
    }

    public void setYomiCompanyName(String yomiCompanyName) {
        this.yomiCompanyName = yomiCompanyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public void setOfficeLocation(String officeLocation) {
        this.officeLocation = officeLocation;
    }

    public void setManager(String manager) {
        this.manager = manager;
    }

    public void setAssistantName(String assistantName) {
        this.assistantName = assistantName;
    }

    public void setSpouseName(String spouseName) {
        this.spouseName = spouseName;
    }

    public void setFileAs(String fileAs) {
        this.fileAs = fileAs;
    }

    public void setPersonalNotes(String personalNotes) {
        this.personalNotes = personalNotes;
    }

    public void setBusinessHomePage(String businessHomePage) {
        this.businessHomePage = businessHomePage;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    /**
     * Replaces the whole list; passing null sends businessPhones as null rather than as an empty
     * array.
     */
    public void setBusinessPhones(ArrayList<String> businessPhones) {
        this.businessPhones = businessPhones;
    }

    public void setHomePhones(ArrayList<String> homePhones) {
        this.homePhones = homePhones;
    }

    public void setImAddresses(ArrayList<String> imAddresses) {
        this.imAddresses = imAddresses;
    }

    public void setChildren(ArrayList<String> children) {
        this.children = children;
    }

    /**
     * An empty list goes out as [] while null goes out as null, so the two are not
     * interchangeable.
     */
    public void setEmailAddresses(ArrayList<EmailAddressesBean> emailAddresses) {
        this.emailAddresses = emailAddresses;
    }

    public void setBusinessAddress(PhysicalAddress businessAddress) {
        this.businessAddress = businessAddress;
    }

    public void setHomeAddress(PhysicalAddress homeAddress) {
        this.homeAddress = homeAddress;
    }

    public void setOtherAddress(PhysicalAddress otherAddress) {
        this.otherAddress = otherAddress;
    }

    /**
     * Takes any object; Gson writes it by its runtime type, so a String goes out as a JSON string.
     */
    public void setBirthday(Object birthday) {
        this.birthday = birthday;
    }

    /**
     * One emailAddresses entry; its two fields map to the JSON names name and address.
     */
    public static class EmailAddressesBean {
        private String name;
        private String address;

        /**
         * name and address are set independently, so an entry given only an address leaves name
         * null.
         */
        public void setName(String name) {
            this.name = name;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }

    /**
     * Postal address shared by the business, home and other address fields; each part is free text
     * with no format check.
     */
    public static class PhysicalAddress {
        private String street;
        private String city;
        private String state;
        private String postalCode;
        private String countryOrRegion;

        public void setStreet(String street) {
            this.street = street;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setPostalCode(String postalCode) {
            this.postalCode = postalCode;
        }

        public void setCountryOrRegion(String countryOrRegion) {
            this.countryOrRegion = countryOrRegion;
        }
    }
}
