// Part of the stand-in for the native recognition engine (com.zenvetia.bcr.JNISDK, not available):
// turns the text a card carries (a vCard, "Field: value" lines, or free signature text) into the
// engine's field records, each a tag char and a value, in the order the text gives them.
package com.zenvetia.bcr;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

final class CardText {
    static final char NAME = '\u13bb';          // "Last\nFirst"
    static final char LAST_NAME = '\u13d9';
    static final char FIRST_NAME = '\u13da';
    static final char COMPANY = '\u13bd';
    static final char DEPARTMENT = '\u13cf';
    static final char TITLE = '\u13bc';
    static final char ADDRESS = '\u13be';       // "street\ncity\nstate\nzip\nCC"
    static final char PHONE_WORK = '\u13bf';
    static final char PHONE_MOBILE = '\u13c2';
    static final char PHONE_FAX = '\u13c0';
    static final char PHONE_PAGER = '\u13c1';
    static final char PHONE_MAIN = '\u13cb';
    static final char EMAIL = '\u13c3';
    static final char WEB = '\u13c5';

    private static final Pattern MAIL = Pattern.compile("[^\\s@<>]+@[^\\s@<>]+\\.[A-Za-z]{2,}");
    private static final Pattern URL = Pattern.compile("(?i)(https?://|www\\.)\\S+");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9()\\-. /]{7,}([ ,#]*(ext\\.?|x)? ?[0-9]+)?");
    /** A closing line ("Best regards,", "Cheers", "Thanks") or the "-- " mark above a signature. */
    private static final Pattern CLOSING = Pattern.compile(
            "(?i)(--|(best|kind|warm|many)?\\s*(regards|wishes|thanks)|cheers|thank you|sincerely|yours( truly| sincerely)?|best)[,.!]*");
    /** An address line: a street number, then words, then commas ("1 Main St, Springfield, IL 62701"). */
    private static final Pattern STREET = Pattern.compile("[0-9]+[A-Za-z]?\\s+[^,]+,.+");

    /** One record: the engine tag and its value. */
    static final class Field {
        final char mTag;
        final String mValue;

        Field(char aTag, String aValue) {
            mTag = aTag;
            mValue = aValue;
        }
    }

    private CardText() {
    }

    /**
     * Reads aText as a vCard when it is one, else line by line. aSplitName gives the name as two
     * records (last, first) instead of one "Last\nFirst" record.
     */
    static List<Field> parse(String aText, boolean aSplitName) {
        List<Field> fields = new ArrayList<Field>();
        if (aText == null) {
            return fields;
        }
        String text = aText.replace("\r\n", "\n").replace('\r', '\n').trim();
        if (text.toUpperCase(Locale.US).startsWith("BEGIN:VCARD")) {
            parseVCard(text, aSplitName, fields);
        } else {
            parseLines(text, aSplitName, fields);
        }
        return fields;
    }

    private static void addName(String aLast, String aFirst, boolean aSplitName, List<Field> aFields) {
        aLast = aLast.trim();
        aFirst = aFirst.trim();
        if (aLast.length() == 0 && aFirst.length() == 0) {
            return;
        }
        if (aSplitName) {
            if (aLast.length() > 0) {
                aFields.add(new Field(LAST_NAME, aLast));
            }
            if (aFirst.length() > 0) {
                aFields.add(new Field(FIRST_NAME, aFirst));
            }
        } else {
            aFields.add(new Field(NAME, aLast + "\n" + aFirst));
        }
    }

    /** "Jane Q. Smith" gives last "Smith" and first "Jane Q.". */
    private static void addFullName(String aFullName, boolean aSplitName, List<Field> aFields) {
        String name = aFullName.trim();
        int cut = name.lastIndexOf(' ');
        if (cut < 0) {
            addName(name, "", aSplitName, aFields);
        } else {
            addName(name.substring(cut + 1), name.substring(0, cut), aSplitName, aFields);
        }
    }

    private static void parseVCard(String aText, boolean aSplitName, List<Field> aFields) {
        // unfold continuation lines
        String text = aText.replaceAll("\n[ \t]", "");
        boolean hasName = false;
        String fullName = null;
        for (String line : text.split("\n")) {
            int colon = line.indexOf(':');
            if (colon <= 0) {
                continue;
            }
            String[] head = line.substring(0, colon).split(";");
            String prop = head[0].toUpperCase(Locale.US);
            int dot = prop.lastIndexOf('.');
            if (dot >= 0) {
                prop = prop.substring(dot + 1);
            }
            String types = line.substring(0, colon).toUpperCase(Locale.US);
            String value = line.substring(colon + 1).replace("\\n", "\n").replace("\\,", ",");
            String[] parts = value.split("(?<!\\\\);", -1);
            if (prop.equals("N")) {
                addName(part(parts, 0), (part(parts, 1) + " " + part(parts, 2)).trim(), aSplitName, aFields);
                hasName = true;
            } else if (prop.equals("FN")) {
                fullName = value;
            } else if (prop.equals("ORG")) {
                if (part(parts, 0).length() > 0) {
                    aFields.add(new Field(COMPANY, part(parts, 0)));
                }
                if (part(parts, 1).length() > 0) {
                    aFields.add(new Field(DEPARTMENT, part(parts, 1)));
                }
            } else if (prop.equals("TITLE")) {
                aFields.add(new Field(TITLE, value.trim()));
            } else if (prop.equals("TEL")) {
                aFields.add(new Field(phoneTag(types), value.trim()));
            } else if (prop.equals("EMAIL")) {
                aFields.add(new Field(EMAIL, value.trim()));
            } else if (prop.equals("URL")) {
                aFields.add(new Field(WEB, value.trim()));
            } else if (prop.equals("ADR")) {
                String street = (part(parts, 0) + " " + part(parts, 1) + " " + part(parts, 2)).trim();
                aFields.add(new Field(ADDRESS, street + "\n" + part(parts, 3) + "\n" + part(parts, 4) + "\n"
                        + part(parts, 5) + "\n" + countryCode(part(parts, 6))));
            }
        }
        if (!hasName && fullName != null) {
            addFullName(fullName, aSplitName, aFields);
        }
    }

    private static String part(String[] aParts, int aIndex) {
        return aIndex < aParts.length ? aParts[aIndex].trim() : "";
    }

    private static char phoneTag(String aTypes) {
        if (aTypes.contains("FAX")) {
            return PHONE_FAX;
        } else if (aTypes.contains("CELL") || aTypes.contains("MOBILE")) {
            return PHONE_MOBILE;
        } else if (aTypes.contains("PAGER")) {
            return PHONE_PAGER;
        } else if (aTypes.contains("MAIN") || aTypes.contains("PREF")) {
            return PHONE_MAIN;
        }
        return PHONE_WORK;
    }

    /** A two-letter code stays; a country name becomes its ISO code when Java knows it. */
    private static String countryCode(String aCountry) {
        String country = aCountry.trim();
        if (country.length() == 2) {
            return country.toUpperCase(Locale.US);
        }
        for (String code : Locale.getISOCountries()) {
            Locale locale = new Locale("", code);
            if (locale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)
                    || locale.getDisplayCountry(Locale.getDefault()).equalsIgnoreCase(country)) {
                return code;
            }
        }
        return "";
    }

    /**
     * "Label: value" lines go where the label says; other lines are told apart by their form
     * (e-mail, web address, phone number, street address), closing lines are passed over, and the
     * remaining ones are taken as name, title and company, in the order a signature usually gives them.
     */
    private static void parseLines(String aText, boolean aSplitName, List<Field> aFields) {
        int plain = 0;
        // "Title | Company" and "e-mail | phone" lines are read part by part
        for (String raw : aText.split("\n|\\s+[|\u2022\u00b7]\\s+")) {
            String line = raw.trim();
            if (line.length() == 0 || CLOSING.matcher(line).matches()) {
                continue;
            }
            int colon = line.indexOf(':');
            if (colon > 0 && !URL.matcher(line).lookingAt()) {
                String label = line.substring(0, colon).trim().toLowerCase(Locale.US);
                String value = line.substring(colon + 1).trim();
                if (value.length() > 0 && addLabelled(label, value, aSplitName, aFields)) {
                    continue;
                }
            }
            if (MAIL.matcher(line).find() && !line.contains(" ")) {
                aFields.add(new Field(EMAIL, line));
            } else if (URL.matcher(line).matches()) {
                aFields.add(new Field(WEB, line));
            } else if (PHONE.matcher(line).matches()) {
                aFields.add(new Field(PHONE_WORK, line));
            } else if (STREET.matcher(line).matches()) {
                addLabelled("address", line, aSplitName, aFields);
            } else if (plain == 0) {
                addFullName(line, aSplitName, aFields);
                plain++;
            } else if (plain == 1) {
                aFields.add(new Field(TITLE, line));
                plain++;
            } else if (plain == 2) {
                aFields.add(new Field(COMPANY, line));
                plain++;
            }
        }
    }

    private static boolean addLabelled(String aLabel, String aValue, boolean aSplitName, List<Field> aFields) {
        if (aLabel.equals("name") || aLabel.equals("full name")) {
            addFullName(aValue, aSplitName, aFields);
        } else if (aLabel.equals("company") || aLabel.equals("organization") || aLabel.equals("org")) {
            aFields.add(new Field(COMPANY, aValue));
        } else if (aLabel.equals("department") || aLabel.equals("dept")) {
            aFields.add(new Field(DEPARTMENT, aValue));
        } else if (aLabel.equals("title") || aLabel.equals("job title") || aLabel.equals("position")) {
            aFields.add(new Field(TITLE, aValue));
        } else if (aLabel.equals("mobile") || aLabel.equals("cell") || aLabel.equals("m")) {
            aFields.add(new Field(PHONE_MOBILE, aValue));
        } else if (aLabel.equals("fax") || aLabel.equals("f")) {
            aFields.add(new Field(PHONE_FAX, aValue));
        } else if (aLabel.equals("pager")) {
            aFields.add(new Field(PHONE_PAGER, aValue));
        } else if (aLabel.equals("phone") || aLabel.equals("tel") || aLabel.equals("telephone") || aLabel.equals("t")
                || aLabel.equals("office")) {
            aFields.add(new Field(PHONE_WORK, aValue));
        } else if (aLabel.equals("email") || aLabel.equals("e-mail") || aLabel.equals("mail") || aLabel.equals("e")) {
            aFields.add(new Field(EMAIL, aValue));
        } else if (aLabel.equals("web") || aLabel.equals("website") || aLabel.equals("url") || aLabel.equals("w")) {
            aFields.add(new Field(WEB, aValue));
        } else if (aLabel.equals("address") || aLabel.equals("addr")) {
            // "street, city, state zip, country"
            String[] parts = aValue.split("\\s*,\\s*");
            String street = parts.length > 0 ? parts[0] : "";
            String city = parts.length > 1 ? parts[1] : "";
            String state = "";
            String zip = "";
            if (parts.length > 2) {
                String[] stateZip = parts[2].split("\\s+(?=[0-9])", 2);
                state = stateZip[0];
                zip = stateZip.length > 1 ? stateZip[1] : "";
            }
            String country = parts.length > 3 ? countryCode(parts[3]) : "";
            aFields.add(new Field(ADDRESS, street + "\n" + city + "\n" + state + "\n" + zip + "\n" + country));
        } else {
            return false;
        }
        return true;
    }
}
