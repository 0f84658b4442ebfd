/*
 * Turns the character array returned by the recognition kernel into CardFieldModel entries on a
 * CardModel, filling the model's normalized lists for names, organizations, addresses, phones,
 * e-mail, web, instant messages and the registration number. parseKernelResult reads the array
 * record by record and routes each value by its tag char. Phones, addresses and the other contact
 * values go straight into the model's lists, while names, companies, departments and titles are
 * held in local lists and merged into the model after the loop. Address parts go through
 * AddressUtil and JNISDK_ADDR, phone text can be reshaped by JNISDK_CPN, and names and company
 * names get readings through getPhonetic and doPhonetic. The nested classes hold the result codes
 * and the PARSER_PARAM options that steer card side, partial and e-signature parsing, recognition
 * language and phone formatting, and printCardModel writes a finished model to the log.
 */
package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.zenvetia.addrconvert.JNISDK_ADDR;
import com.zenvetia.bcr.worldcard.managers.AppPreferenceManager;
import com.zenvetia.bcr.worldcard.managers.CardModelManager;
import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.bcr.worldcard.models.card.CardModel;
import com.zenvetia.cpn.JNISDK_CPN;
import com.zenvetia.phonetic.JNISDK_PHONETIC;
import com.zenvetia.ppbasicsupport.PPLog;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import com.zenvetia.bcr.worldcard.defs.CardFieldDefs;

/**
 * Has no fields: every member is static and works only on its arguments. Because parseKernelResult
 * only appends to the lists already on the CardModel, several results can be parsed into one
 * model, and fields parsed earlier count toward the per-type caps.
 */
public class ParserUtil {

    /**
     * Capitalizes only the first space-separated word, and only when aIsUpperCase is set: that
     * word's first letter goes to upper case and the rest to lower case. Later words keep their
     * case and are joined by single spaces, and empty tokens from repeated spaces are dropped, so
     * "jOHN  DOE" becomes "John DOE". A leading space gives an empty first token, so " john" comes
     * back as "john" with no capital. With the flag off, or for null or empty text, the input is
     * returned unchanged.
     */
    private static String capitalize(String aText, boolean aIsUpperCase) {
        if (aIsUpperCase && aText != null && aText.length() > 0) {
            try {
                String newText = "";
                String[] texts = aText.split(" ");
                if (texts != null && texts.length > 0) {
                    if (texts[0] != null) {
                        if (texts[0].length() > 1) {
                            newText = texts[0].substring(0, 1).toUpperCase() + texts[0].substring(1).toLowerCase();
                        } else if (texts[0].length() > 0) {
                            newText = texts[0].toUpperCase();
                        }
                    }
                    for (int i = 1; i < texts.length; i++) {
                        if (texts[i] != null && texts[i].length() > 0) {
                            newText += " " + texts[i];
                        }
                    }
                }
                // trim only changes the result when the first token was empty, since newText then
                // starts with the space added in front of the second token.
                return newText.trim();
            } catch (StringIndexOutOfBoundsException e) {
                // On a StringIndexOutOfBoundsException the stack trace is printed and control
                // falls through, so the original aText is returned.
                e.printStackTrace();
            }
        }
        return aText;
    }

    /**
     * 將 Kernel 回傳的字串解析成 CardModel
     */
    public static int parseKernelResult(final Context aContext, final CardModel aCardModel, final char[] aResult, final PARSER_PARAM aParam) {

        // Reads records from aResult and appends fields to aCardModel.mNormalizedFields. Returns
        // PARAM_FAILED for a null model, a null or empty array or a null aParam, and NO_RESULT
        // when the leading count is zero. Otherwise it returns FIELD_LIMIT if any per-type cap
        // rejected a field and SUCCESS if none did. A rejected field does not stop the parse, so
        // later records are still read and added.
        if (aCardModel == null || aResult == null || aResult.length == 0 || aParam == null) {
            return RESULT.PARAM_FAILED;
        }

        // Read once per call, so every capitalize call in this parse uses the same preference
        // value.
        boolean isFirstCharUpper = AppPreferenceManager.getFirstCharUpperCaseValue(aContext);

        // 背面為 2, 其餘為 1
        int cardSource;
        // Each new field's mSource records the side the result came from: 2 for REAR, and 1 for
        // FRONT or any other value.
        if (aParam.mCardSide == CARD_SIDE.REAR) {
            cardSource = 2;
        } else {
            cardSource = 1;
        }

        boolean isESignatureResult = false; // 是否為電子簽名原始特徵內容
        // E-signature results have no rectangle chars before their records. Their primary-name
        // text is skipped and not stored.
        if (aParam.mCardType == CARD_TYPE.ESIGNATURE) {
            isESignatureResult = true;
        }

        boolean isPartialCard = false;
        if (aParam.mCardType == CARD_TYPE.PARTIAL) {
            isPartialCard = true;
        }

        // Starts as SUCCESS and is only ever overwritten with FIELD_LIMIT, so one rejected field
        // anywhere makes the whole call report FIELD_LIMIT.
        int resultStatus = RESULT.SUCCESS;

        int valueIndex = 0;
        // The first char is the record count. A char is unsigned, so the count is never negative
        // and only zero leads to NO_RESULT.
        int field_count = aResult[valueIndex++];
        if (field_count > 0) {
            ArrayList<CardFieldModel> primaryNameField = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> secondaryNameField = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> companyField = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> companyField_reader = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> departmentField = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> departmentField_reader = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> titleField = new ArrayList<CardFieldModel>();
            ArrayList<CardFieldModel> titleField_reader = new ArrayList<CardFieldModel>();
            boolean needPrimaryName = true; // 是否需要新增姓名CardFieldModel
            boolean needSecondaryName = true; // 是否需要新增姓名CardFieldModel

            // Each record is laid out as four rectangle chars (left, top, right, bottom; absent
            // for e-signature results), then one tag char, one length char, and that many value
            // chars. Every branch below must leave valueIndex exactly on the tag char before the
            // tag and length are read, or every later record is misread.
            for (int i = 0; i < field_count; i++) {
                String fieldValue = "";
                CardFieldModel field;
                // 非電子簽名時, 每筆資料前有 4 個座標值
                char data_source = aResult[isESignatureResult ? valueIndex : valueIndex + 4];
                // data_source peeks at the tag past the rectangle without moving valueIndex. Each
                // case then either reads the four rectangle chars into a Rect or skips them.
                switch (data_source) {
                    case '\u13bb':
                        // A primary-name field is created only for the first such record. At that
                        // point the primary list is still empty, so this field is marked main.
                        if (needPrimaryName) {
                            field = new CardFieldModel();
                            field.mCardID = aCardModel.mID;
                            field.mSource = cardSource;
                            field.mType = 1;
                            field.mSubtype = 0;
                            if (primaryNameField.size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                        } else {
                            // Later primary-name records reuse the one existing field, and their
                            // rectangle replaces the earlier one.
                            field = primaryNameField.get(primaryNameField.size() - 1);
                        }

                        if (!isESignatureResult) {
                            // Java evaluates constructor arguments left to right, so the four
                            // post-increments read left, top, right and bottom in order and leave
                            // valueIndex on the tag.
                            field.mRect = new Rect(aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++]);
                        }

                        if (needPrimaryName) {
                            primaryNameField.add(field);
                            needPrimaryName = false;
                        }
                        break;

                    case '\u13c7':
                        // A new secondary field is made while needSecondaryName is true. Otherwise
                        // the last secondary field is reused and its rectangle replaced.
                        if (needSecondaryName) {
                            field = new CardFieldModel();
                            field.mCardID = aCardModel.mID;
                            field.mType = 1;
                            field.mSubtype = 0;
                            field.mSource = cardSource;
                            if (secondaryNameField.size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                        } else {
                            field = secondaryNameField.get(secondaryNameField.size() - 1);
                        }

                        if (!isESignatureResult) {
                            field.mRect = new Rect(aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++]);
                        }

                        // The new field joins the secondary list only in partial mode; in other
                        // modes it is filled below but not kept. needSecondaryName is then set to
                        // true in every case, so the next name-part tag starts a fresh secondary
                        // name.
                        if (needSecondaryName && isPartialCard) {
                            secondaryNameField.add(field);
                        }
                        needSecondaryName = true;
                        break;

                    case '\u13d4':
                    case '\u13d5':
                        if (needSecondaryName) {
                            CardFieldModel nameField = new CardFieldModel();
                            nameField.mCardID = aCardModel.mID;
                            nameField.mType = 1;
                            nameField.mSubtype = 0;
                            nameField.mSource = cardSource;
                            if (secondaryNameField.size() == 0) {
                                nameField.mIsMain = true;
                            }
                            secondaryNameField.add(nameField);
                            needSecondaryName = false;
                        }
                        field = secondaryNameField.get(secondaryNameField.size() - 1);

                        // Skips the four rectangle chars without reading them, so valueIndex lands
                        // on the tag.
                        valueIndex = valueIndex + (!isESignatureResult ? 4 : 0);
                        break;

                    case '\u13d9':
                    case '\u13da':
                        // Works like the secondary name parts, but on the single primary name
                        // field. Since needPrimaryName never returns to true, every such part
                        // lands in that one field.
                        if (needPrimaryName) {
                            CardFieldModel nameField = new CardFieldModel();
                            nameField.mCardID = aCardModel.mID;
                            nameField.mType = 1;
                            nameField.mSubtype = 0;
                            nameField.mSource = cardSource;
                            if (primaryNameField.size() == 0) {
                                nameField.mIsMain = true;
                            }
                            primaryNameField.add(nameField);
                            needPrimaryName = false;
                        }
                        field = primaryNameField.get(primaryNameField.size() - 1);

                        valueIndex = valueIndex + (!isESignatureResult ? 4 : 0);
                        break;

                    default:
                        // Any other tag gets a fresh field with its rectangle and source. Its type
                        // and list are decided by the second switch, and a tag that switch does
                        // not handle leaves the field unused.
                        field = new CardFieldModel();
                        field.mCardID = aCardModel.mID;
                        if (!isESignatureResult) {
                            field.mRect = new Rect(aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++], aResult[valueIndex++]);
                        }
                        field.mSource = cardSource;
                        break;
                }

                // Re-reads the tag that was peeked above, this time advancing past it, and then
                // reads the length char.
                char subData_source = aResult[valueIndex++];
                int fieldLength = aResult[valueIndex++];

                if ((isPartialCard || isESignatureResult || !needPrimaryName) && subData_source == '\u13bb') {
                    // 姓名: 以換行分隔姓與名
                    if (isESignatureResult) {
                        // For e-signature results the name chars are consumed without being
                        // stored, which keeps valueIndex aligned for the next record.
                        for (int j = 0; j < fieldLength; j++) {
                            ++valueIndex;
                        }
                    } else {
                        field.mData[1] = "";
                        field.mData[3] = "";
                        int cutPos = 0;
                        // Text before the first newline goes to mData[3] and everything after it
                        // to mData[1], with later newlines dropped. So "A\nB\nC" gives
                        // mData[3]="A" and mData[1]="BC".
                        for (int j = 0; j < fieldLength; j++) {
                            if (aResult[valueIndex] == '\n') {
                                ++valueIndex;
                                ++cutPos;
                            } else {
                                if (cutPos == 0) {
                                    field.mData[3] += aResult[valueIndex];
                                    ++valueIndex;
                                } else {
                                    field.mData[1] += aResult[valueIndex];
                                    ++valueIndex;
                                }
                            }
                        }
                        // Both slots were set to "" above, so capitalize never receives null here.
                        field.mData[3] = capitalize(field.mData[3], isFirstCharUpper);
                        field.mData[1] = capitalize(field.mData[1], isFirstCharUpper);
                    }
                } else if ((isPartialCard || isESignatureResult) && subData_source == '\u13c7') {
                    // 姓名: 以分號分隔的各部分
                    String nameStr = "";
                    // The whole value is read first and only then split on semicolons.
                    for (int j = 0; j < fieldLength; j++) {
                        nameStr += aResult[valueIndex];
                        ++valueIndex;
                    }
                    String[] names = nameStr.split(";");
                    if (names != null && names.length >= 4) {
                        field.mData[1] = capitalize(names[1], isFirstCharUpper);
                        field.mData[3] = capitalize(names[3], isFirstCharUpper);
                    } else {
                        field.mData[1] = capitalize(nameStr, isFirstCharUpper);
                    }
                } else if (subData_source == '\u13ca' || subData_source == '\u13be') {
                    // Address text is split on newlines. The first four segments fill mData[0] to
                    // mData[3] in order; printCardModel labels slot 0 STREET, slot 2 STATE and
                    // slot 3 POSTAL_CODE. The fifth segment is a country code: mData[5] keeps the
                    // code and mData[4] gets the country name found for it. For example
                    // "s\nc\nst\npc\nxx" fills slots 0 to 3 and looks up "xx".
                    field.mType = 3; // 地址
                    String streetStr = "";
                    int cutPos = 0;
                    // streetStr collects the current segment, and cutPos counts the newlines seen
                    // so far, which is the slot that segment belongs to.
                    for (int j = 0; j < fieldLength; j++) {
                        if (aResult[valueIndex] == '\n') {
                            if (cutPos == 4) {
                                // 國家欄位: 國名存於 4, 國碼存於 5
                                if (subData_source == '\u13ca') {
                                    field.mData[cutPos] = AddressUtil.queryCountryNameByCode(aContext, streetStr, (byte) 3);
                                } else {
                                    field.mData[cutPos] = AddressUtil.queryCountryNameByCode(aContext, streetStr, aParam.mRecogLang);
                                }
                                field.mData[cutPos + 1] = streetStr;
                            } else {
                                field.mData[cutPos] = streetStr;
                            }

                            streetStr = "";
                            ++valueIndex;
                            ++cutPos;
                        } else {
                            streetStr += aResult[valueIndex];
                            ++valueIndex;
                        }
                    }

                    // A last segment with no trailing newline is stored here only when it falls in
                    // the country slot. A last segment in slot 0 is stored further down.
                    if (cutPos == 4 && streetStr.length() > 0) {
                        if (subData_source == '\u13ca') {
                            field.mData[cutPos] = AddressUtil.queryCountryNameByCode(aContext, streetStr, (byte) 3);
                        } else {
                            field.mData[cutPos] = AddressUtil.queryCountryNameByCode(aContext, streetStr, aParam.mRecogLang);
                        }
                        field.mData[cutPos + 1] = streetStr;
                    }

                    // If no country was read, one is derived. The default comes from AddressUtil
                    // and is replaced by a fixed two-letter code for recognition languages other
                    // than 0, 1, 2, 3, 11 and 19; values with no case in the switch keep the
                    // default. The name and the code pass through filterTextOfField with 80 and 16
                    // before being stored.
                    if (field.mData[4] == null || field.mData[4].length() == 0) {
                        // 沒有國家時, 依辨識語言補上國碼與國名
                        String countryCode = AddressUtil.getDefaultCountryCodeByRecog(aContext);
                        if (aParam.mRecogLang != 3 && aParam.mRecogLang != 19 && aParam.mRecogLang != 11
                                && aParam.mRecogLang != 0 && aParam.mRecogLang != 1 && aParam.mRecogLang != 2) {
                            switch (aParam.mRecogLang) {
                                case 4:
                                    countryCode = "de";
                                    break;
                                case 5:
                                    countryCode = "fr";
                                    break;
                                case 6:
                                    countryCode = "it";
                                    break;
                                case 7:
                                    countryCode = "es";
                                    break;
                                case 8:
                                    countryCode = "no";
                                    break;
                                case 9:
                                    countryCode = "hu";
                                    break;
                                case 10:
                                    countryCode = "pl";
                                    break;
                                case 11:
                                    countryCode = "se";
                                    break;
                                case 12:
                                    countryCode = "nl";
                                    break;
                                case 13:
                                    countryCode = "tr";
                                    break;
                                case 14:
                                    countryCode = "ru";
                                    break;
                                case 15:
                                    countryCode = "jp";
                                    break;
                                case 16:
                                    countryCode = "kr";
                                    break;
                                case 17:
                                    countryCode = "dk";
                                    break;
                                case 18:
                                    countryCode = "fi";
                                    break;
                                case 19:
                                    countryCode = "pt";
                                    break;
                                case 20:
                                    countryCode = "gr";
                                    break;
                                case 21:
                                    countryCode = "br";
                                    break;
                                case 22:
                                    countryCode = "mx";
                                    break;
                                case 23:
                                    countryCode = "cz";
                                    break;
                                case 24:
                                    countryCode = "sk";
                                    break;
                                case 25:
                                    countryCode = "ae";
                                    break;
                                case 26:
                                    countryCode = "th";
                                    break;
                                default:
                                    break;
                            }
                        }
                        field.mData[4] = CardModelManager.filterTextOfField(AddressUtil.queryCountryNameByCode(aContext, countryCode, aParam.mRecogLang), 80);
                        field.mData[5] = CardModelManager.filterTextOfField(countryCode, 16);
                    }

                    // With no newline at all, the whole value is the street. This step runs after
                    // the country defaulting, which does not read mData[0].
                    if (cutPos == 0) {
                        field.mData[cutPos] = streetStr;
                    }

                    // Each part goes to the native call as a trimmed char array, or as null when
                    // its slot is null or empty.
                    char[] streetChars = (field.mData[0] != null && field.mData[0].length() > 0) ? field.mData[0].trim().toCharArray() : null;
                    char[] cityChars = (field.mData[1] != null && field.mData[1].length() > 0) ? field.mData[1].trim().toCharArray() : null;
                    char[] stateChars = (field.mData[2] != null && field.mData[2].length() > 0) ? field.mData[2].trim().toCharArray() : null;
                    char[] postalChars = (field.mData[3] != null && field.mData[3].length() > 0) ? field.mData[3].trim().toCharArray() : null;
                    char[] countryChars = (field.mData[4] != null && field.mData[4].length() > 0) ? field.mData[4].trim().toCharArray() : null;
                    char[] countryCodeChars;
                    // This fallback keeps countryCodeChars from being null or empty when handed to
                    // AddressFormatID. getDefaultCountryCode returns a non-null string for every
                    // byte value.
                    if (field.mData[5] != null && field.mData[5].length() > 0) {
                        countryCodeChars = field.mData[5].trim().toCharArray();
                    } else {
                        field.mData[5] = getDefaultCountryCode(aParam.mRecogLang);
                        countryCodeChars = field.mData[5].trim().toCharArray();
                    }

                    // systemLanguage is fetched once and passed to both AddressFormatID and
                    // getFullAddress, so both see the same value.
                    short systemLanguage = AddressUtil.getSystemLanguage();
                    int formatId;
                    // When a country name exists, it goes to AddressFormatID directly. Otherwise a
                    // 128-char buffer filled with '\0' is passed for the native call to write the
                    // name into, and the name is then read back.
                    if (field.mData[4] != null && field.mData[4].length() != 0) {
                        formatId = JNISDK_ADDR.AddressFormatID(streetChars, cityChars, stateChars, postalChars, countryChars, -1,
                                countryCodeChars, aParam.mRecogLang, systemLanguage);
                    } else {
                        // 國家名稱由 Kernel 填入
                        char[] countryBuffer = new char[128];
                        Arrays.fill(countryBuffer, '\0');
                        formatId = JNISDK_ADDR.AddressFormatID(streetChars, cityChars, stateChars, postalChars, countryBuffer, -1,
                                countryCodeChars, aParam.mRecogLang, systemLanguage);
                        // String.valueOf copies all 128 chars, and trim strips the trailing '\0'
                        // padding because it removes every char at or below the space.
                        field.mData[4] = String.valueOf(countryBuffer).trim();
                    }
                    // The format id is kept as text in mData[7], which printCardModel labels
                    // FORMAT_ID, and is also passed to getFullAddress to build the display text in
                    // mValue.
                    field.mData[7] = String.valueOf(formatId);
                    field.mValue = AddressUtil.getFullAddress(field.mData[0], field.mData[1], field.mData[2], field.mData[3],
                            field.mData[4], field.mData[5], formatId, aParam.mRecogLang, systemLanguage, true);
                    field.mValueType = 4;
                } else {
                    // Plain values are copied char by char. The bounds check stops at the end of
                    // the array, so a length larger than the chars remaining yields a shorter
                    // value instead of an exception.
                    for (int j = 0; j < fieldLength; j++) {
                        if (valueIndex < aResult.length) {
                            fieldValue += aResult[valueIndex];
                            ++valueIndex;
                        }
                    }
                }

                // A second pass on the same tag decides where the field goes. Titles, companies
                // and departments wait in the local lists, and name-part tags write into the name
                // field chosen earlier. Contact values go straight into the model under a per-type
                // cap: 6 addresses, 16 phones, 6 e-mails, 6 web entries, 10 messages and 1
                // registration number.
                switch (subData_source) {
                    case '\u13bc':
                        field.mValue = fieldValue;
                        titleField.add(field);
                        break;

                    case '\u13bd':
                        field.mValue = fieldValue;
                        companyField.add(field);
                        break;

                    case '\u13be':
                    case '\u13ca':
                        // Fields already on the model count toward this cap, including those from
                        // earlier parses into the same model.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() < 6) {
                            // Existing addresses whose mValue is not valid are demoted from main.
                            // The new address becomes main when the list is empty or when none of
                            // the existing ones has a valid value. For example, one earlier
                            // address with an empty mValue loses main and the new address takes
                            // it.
                            boolean invalidPrimaryAddress = true;
                            for (CardFieldModel addrField : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
                                if (StringUtil.isValid(addrField.mValue)) {
                                    invalidPrimaryAddress = false;
                                } else {
                                    int index = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).indexOf(addrField);
                                    addrField.mIsMain = false;
                                    aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).set(index, addrField);
                                }
                            }

                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() == 0 || invalidPrimaryAddress) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }

                            field.mType = 3;
                            field.mSubtype = 301;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                        }
                        break;

                    case '\u13bf':
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() < 16) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 6;
                            field.mSubtype = 601;
                            field.mValue = fieldValue.replace('#', ',');
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c0':
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() < 16) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 6;
                            field.mSubtype = 605;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c1':
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() < 16) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 6;
                            field.mSubtype = 608;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c2':
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() < 16) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 6;
                            field.mSubtype = 602;
                            field.mValue = fieldValue.replace('#', ',');
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c3':
                        // E-mail follows the same pattern as the phones, with a cap of six; the
                        // first e-mail on the model is main.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() < 6) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 7;
                            field.mSubtype = 701;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c4':
                        // At most one registration-number field exists. A new one is added when
                        // there is none, an existing one with an empty value takes this value, and
                        // an existing non-empty one makes the call report FIELD_LIMIT.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).size() < 1) {
                            field.mIsMain = true;
                            field.mValueType = 1;
                            field.mType = 14;
                            field.mSubtype = 0;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).add(field);
                        } else if (!StringUtil.isNotEmpty(aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).get(0).mValue)) {
                            // The existing field is filled in place, so its main flag, type and
                            // rectangle are kept and this record's field is not added.
                            CardFieldModel crnField = aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER).get(0);
                            crnField.mValue = fieldValue;
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c5':
                        // Web entries follow the same pattern as e-mail, with a cap of six and the
                        // first entry marked main.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() < 6) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).size() == 0) {
                                field.mIsMain = true;
                            } else {
                                field.mIsMain = false;
                            }
                            field.mValueType = 1;
                            field.mType = 8;
                            field.mSubtype = 802;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13c8':
                        field.mValue = fieldValue;
                        titleField_reader.add(field);
                        break;

                    case '\u13c9':
                        field.mValue = fieldValue;
                        companyField_reader.add(field);
                        break;

                    case '\u13cb':
                        // The same tag becomes an instant-message entry (subtype 908) in partial
                        // mode and a phone (subtype 606) otherwise, each under its own cap.
                        if (isPartialCard) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() < 10) {
                                field.mIsMain = false;
                                field.mValueType = 1;
                                field.mType = 9;
                                field.mSubtype = 908;
                                field.mValue = fieldValue;
                                aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(field);
                            } else {
                                resultStatus = RESULT.FIELD_LIMIT;
                            }
                        } else {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() < 16) {
                                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() == 0) {
                                    field.mIsMain = true;
                                } else {
                                    field.mIsMain = false;
                                }
                                field.mValueType = 1;
                                field.mType = 6;
                                field.mSubtype = 606;
                                field.mValue = fieldValue.replace('#', ',');
                                aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).add(field);
                            } else {
                                resultStatus = RESULT.FIELD_LIMIT;
                            }
                        }
                        break;

                    case '\u13cd':
                        // Message entries are never marked main, whatever their position in the
                        // list.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() < 10) {
                            field.mIsMain = false;
                            field.mValueType = 1;
                            field.mType = 9;
                            field.mSubtype = 901;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13ce':
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).size() < 10) {
                            field.mIsMain = false;
                            field.mValueType = 1;
                            field.mType = 9;
                            field.mSubtype = 902;
                            field.mValue = fieldValue;
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE).add(field);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT;
                        }
                        break;

                    case '\u13cf':
                        field.mValue = fieldValue;
                        departmentField.add(field);
                        break;

                    case '\u13d0':
                        field.mValue = fieldValue;
                        departmentField_reader.add(field);
                        break;

                    case '\u13d4':
                        field.mData[3] = capitalize(fieldValue, isFirstCharUpper);
                        break;

                    case '\u13d5':
                        field.mData[1] = capitalize(fieldValue, isFirstCharUpper);
                        break;

                    case '\u13d9':
                        if (field.mData[3] == null || field.mData[3].length() == 0) {
                            field.mData[3] = capitalize(fieldValue, isFirstCharUpper);
                        }
                        break;

                    case '\u13da':
                        if (field.mData[1] == null || field.mData[1].length() == 0) {
                            field.mData[1] = capitalize(fieldValue, isFirstCharUpper);
                        }
                        break;

                    default:
                        break;
                }

                // 局部辨識時, 公司, 部門, 職稱直接併入組織欄位
                boolean isCompanyType = subData_source == '\u13c9' || subData_source == '\u13bd';
                // In partial mode, company, department and title values are merged here as they
                // arrive. The second switch also put them in the local lists, but those lists are
                // read only when the card is not partial.
                boolean isDepartmentType = subData_source == '\u13d0' || subData_source == '\u13cf';
                boolean isTitleType = subData_source == '\u13c8' || subData_source == '\u13bc';
                if (isPartialCard && (isCompanyType || isDepartmentType || isTitleType)) {
                    // The cap is checked before trying to fill an existing entry. With six
                    // organization fields, even a value that would fit an empty slot is rejected
                    // with FIELD_LIMIT.
                    if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() < 6) {
                        // 先補入既有組織欄位的空白處, 都已有值才新增一筆組織欄位
                        boolean combinedCompanyField = false;
                        // The value fills the first existing organization whose slot for its kind
                        // is empty (mData[1] company, mData[4] department, mData[6] title) and
                        // takes this record's rectangle. A new organization is made only when
                        // every entry already has that slot filled. For example, company A, then
                        // title T, then company B give one entry holding A and T, then a second
                        // entry holding B.
                        for (CardFieldModel itField : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
                            if (isCompanyType) {
                                if (itField.mData[1] != null && itField.mData[1].length() != 0) {
                                    continue;
                                }
                                itField.mData[1] = fieldValue;
                                itField.mRect = field.mRect;
                                if (subData_source == '\u13bd') {
                                    itField.mData[2] = doPhonetic(aContext,
                                            CardModelManager.getTrimCompany(StringUtil.filterNull(fieldValue)),
                                            aParam.mUILanguage);
                                }
                                // The display company follows whichever entry is main, so filling
                                // the company of the main entry updates it.
                                if (itField.mIsMain) {
                                    aCardModel.mDisplayCompany = fieldValue;
                                }
                            } else if (isDepartmentType) {
                                if (itField.mData[4] != null && itField.mData[4].length() != 0) {
                                    continue;
                                }
                                itField.mData[4] = fieldValue;
                                itField.mDepartmentRect = field.mRect;
                            } else {
                                if (itField.mData[6] != null && itField.mData[6].length() != 0) {
                                    continue;
                                }
                                itField.mData[6] = fieldValue;
                                itField.mJobTitleRect = field.mRect;
                            }
                            combinedCompanyField = true;
                            break;
                        }

                        // The record's own field becomes the new organization with type 100. It is
                        // main only when it is the first organization on the model, and only a
                        // company value then sets the display company.
                        if (!combinedCompanyField) {
                            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() == 0) {
                                field.mIsMain = true;
                                if (isCompanyType) {
                                    aCardModel.mDisplayCompany = fieldValue;
                                }
                            }

                            field.mValueType = 1;
                            field.mType = 100;
                            field.mSubtype = 0;

                            if (isCompanyType) {
                                field.mData[1] = fieldValue;
                                if (subData_source == '\u13bd') {
                                    field.mData[2] = doPhonetic(aContext,
                                            CardModelManager.getTrimCompany(StringUtil.filterNull(fieldValue)),
                                            aParam.mUILanguage);
                                }
                            } else if (isDepartmentType) {
                                field.mData[4] = fieldValue;
                                field.mDepartmentRect = field.mRect;
                            } else {
                                field.mData[6] = fieldValue;
                                field.mJobTitleRect = field.mRect;
                            }
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(field);
                        }
                    } else {
                        resultStatus = RESULT.FIELD_LIMIT;
                    }
                }
            }

            // Phone formatting needs the card's country. The code of a main address is used, the
            // last one found if several are marked main, and countryCode stays empty when no
            // address is main.
            if (aParam.mIsPhoneFormat) {
                // 自動補上國碼時, 需取得該名片的國碼
                String countryCode = "";
                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS).size() > 0) {
                    for (CardFieldModel addrField : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
                        if (addrField.mIsMain) {
                            countryCode = addrField.mData[5];
                        }
                    }
                }
                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                    for (CardFieldModel phoneField : aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
                        // Only subtypes 601, 602, 603, 605 and 609 are reshaped. Other subtypes,
                        // such as 606 and 608, keep their text.
                        switch (phoneField.mSubtype) {
                            case 601:
                            case 602:
                            case 603:
                            case 605:
                            case 609:
                                // 電話號碼切割
                                char[] result = new char[phoneField.mValue.length() + 16];
                                // result has 16 chars of room beyond the input length for the
                                // native output. Chars the call does not write stay '\0' and are
                                // removed by the trim.
                                byte hCountryCode = AddressUtil.getSystemCountryCode(countryCode);
                                JNISDK_CPN.CutPhoneNumber(phoneField.mValue.toCharArray(), result, hCountryCode, aParam.mIsAddCountryCode);
                                phoneField.mValue = (new String(result)).trim();
                                break;
                        }
                    }
                }
            }

            // 電話欄位重新排序
            if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size() > 0) {
                // The list is copied before it is cleared, because addPhoneFieldsInOrder reads
                // from the copy while writing back into the now empty model list.
                ArrayList<CardFieldModel> tempPhoneList = (ArrayList<CardFieldModel>) aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).clone();
                aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).clear();
                CardModelManager.addPhoneFieldsInOrder(tempPhoneList, aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE));
            }

            // Full-card assembly of organizations from the local lists. Partial cards already
            // merged these values during the loop.
            if (isPartialCard != true) {
                // 串所有的部門字串在一起
                Rect orgRect = new Rect();
                // department joins all department values with "/", plain list first and then the
                // _reader list, so "Sales" and "East" give "Sales/East". orgRect grows to cover
                // every rectangle among them.
                String department = "";
                for (CardFieldModel itField : departmentField) {
                    if (isESignatureResult != true) {
                        if (null != itField.mRect) {
                            if (orgRect.isEmpty()) {
                                // The first non-empty rectangle is taken by reference, so widening
                                // orgRect afterwards also changes that field's own mRect. For
                                // example, (10,20,50,30) and then (5,25,60,40) give (5,20,60,40).
                                // Rect.isEmpty is true for a zero-width or zero-height rect, so a
                                // degenerate first rect is replaced rather than widened.
                                orgRect = itField.mRect;
                            } else {
                                orgRect.left = Math.min(itField.mRect.left, orgRect.left);
                                orgRect.top = Math.min(itField.mRect.top, orgRect.top);
                                orgRect.right = Math.max(itField.mRect.right, orgRect.right);
                                orgRect.bottom = Math.max(itField.mRect.bottom, orgRect.bottom);
                            }
                        }
                    }
                    if (department.length() > 0) {
                        department += "/";
                    }
                    department += itField.mValue;
                }
                // The _reader departments extend the same string and rectangle after the plain
                // ones.
                for (CardFieldModel itField : departmentField_reader) {
                    if (isESignatureResult != true) {
                        if (null != itField.mRect) {
                            if (orgRect.isEmpty()) {
                                orgRect = itField.mRect;
                            } else {
                                orgRect.left = Math.min(itField.mRect.left, orgRect.left);
                                orgRect.top = Math.min(itField.mRect.top, orgRect.top);
                                orgRect.right = Math.max(itField.mRect.right, orgRect.right);
                                orgRect.bottom = Math.max(itField.mRect.bottom, orgRect.bottom);
                            }
                        }
                    }
                    if (department.length() > 0) {
                        department += "/";
                    }
                    department += itField.mValue;
                }

                // 串所有的職稱字串在一起
                Rect jobTitleRect = new Rect();
                // Titles are joined and bounded the same way, into jobTitle and jobTitleRect.
                String jobTitle = "";
                for (CardFieldModel itField : titleField) {
                    if (isESignatureResult != true) {
                        if (null != itField.mRect) {
                            if (jobTitleRect.isEmpty()) {
                                jobTitleRect = itField.mRect;
                            } else {
                                jobTitleRect.left = Math.min(itField.mRect.left, jobTitleRect.left);
                                jobTitleRect.top = Math.min(itField.mRect.top, jobTitleRect.top);
                                jobTitleRect.right = Math.max(itField.mRect.right, jobTitleRect.right);
                                jobTitleRect.bottom = Math.max(itField.mRect.bottom, jobTitleRect.bottom);
                            }
                        }
                    }
                    if (jobTitle.length() > 0) {
                        jobTitle += "/";
                    }
                    jobTitle += itField.mValue;
                }
                for (CardFieldModel itField : titleField_reader) {
                    if (isESignatureResult != true) {
                        if (null != itField.mRect) {
                            if (jobTitleRect.isEmpty()) {
                                jobTitleRect = itField.mRect;
                            } else {
                                jobTitleRect.left = Math.min(itField.mRect.left, jobTitleRect.left);
                                jobTitleRect.top = Math.min(itField.mRect.top, jobTitleRect.top);
                                jobTitleRect.right = Math.max(itField.mRect.right, jobTitleRect.right);
                                jobTitleRect.bottom = Math.max(itField.mRect.bottom, jobTitleRect.bottom);
                            }
                        }
                    }

                    if (jobTitle.length() > 0) {
                        jobTitle += "/";
                    }
                    jobTitle += itField.mValue;
                }

                // With no company at all, a single organization is built from the joined
                // department and title. A single department or title contributes its own
                // rectangle, and several contribute the union. The source comes from the first
                // department, or from the first title when there is no department.
                if ((companyField.size() + companyField_reader.size()) == 0) {
                    // 沒有公司時, 以部門與職稱建立組織欄位
                    CardFieldModel temp = new CardFieldModel();
                    temp.mCardID = aCardModel.mID;
                    temp.mValueType = 1;
                    temp.mType = 100;
                    temp.mSubtype = 0;
                    temp.mData[4] = department;
                    temp.mData[6] = jobTitle;

                    boolean passCompanyPressure = false;

                    if ((departmentField.size() + departmentField_reader.size()) == 1) {

                        if (departmentField.size() == 1) {
                            temp.mDepartmentRect = departmentField.get(0).mRect;
                            temp.mSource = departmentField.get(0).mSource;
                        } else {
                            temp.mDepartmentRect = departmentField_reader.get(0).mRect;
                            temp.mSource = departmentField_reader.get(0).mSource;
                        }

                        passCompanyPressure = true;

                    } else if ((departmentField.size() + departmentField_reader.size()) > 1) {
                        temp.mDepartmentRect = orgRect;

                        if (departmentField.size() > 0) {
                            temp.mSource = departmentField.get(0).mSource;
                        } else {
                            temp.mSource = departmentField_reader.get(0).mSource;
                        }

                        passCompanyPressure = true;
                    }

                    if ((titleField.size() + titleField_reader.size()) == 1) {

                        if (titleField.size() == 1) {
                            temp.mJobTitleRect = titleField.get(0).mRect;
                        } else {
                            temp.mJobTitleRect = titleField_reader.get(0).mRect;
                        }
                        passCompanyPressure = true;

                        if ((departmentField.size() + departmentField_reader.size()) == 0) {
                            if (titleField.size() == 1) {
                                temp.mSource = titleField.get(0).mSource;
                            } else {
                                temp.mSource = titleField_reader.get(0).mSource;
                            }
                        }

                    } else if ((titleField.size() + titleField_reader.size()) > 1) {
                        temp.mJobTitleRect = jobTitleRect;
                        passCompanyPressure = true;

                        if ((departmentField.size() + departmentField_reader.size()) == 0) {
                            if (titleField.size() > 0) {
                                temp.mSource = titleField.get(0).mSource;
                            } else if (titleField_reader.size() > 0) {
                                temp.mSource = titleField_reader.get(0).mSource;
                            }
                        }
                    }

                    // passCompanyPressure is set only when at least one department or title
                    // exists, so a card with no company, department or title adds no organization
                    // here.
                    if (passCompanyPressure) {
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() == 0) {
                            temp.mIsMain = true;
                            aCardModel.mDisplayCompany = "";
                        }

                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() < 6) {
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(temp);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                        }
                    }

                } else {
                    // 公司欄位重新封裝
                    for (CardFieldModel itField : companyField) {
                        // Each plain company becomes its own organization carrying the full joined
                        // department and title text and rectangles. Two companies with one title
                        // therefore both show that title.
                        CardFieldModel temp = new CardFieldModel();
                        temp.mCardID = aCardModel.mID;
                        temp.mValueType = 1;
                        temp.mType = 100;
                        temp.mSubtype = 0;
                        temp.mRect = itField.mRect;
                        temp.mSource = itField.mSource;

                        if ((departmentField.size() + departmentField_reader.size()) == 1) {
                            if (departmentField.size() == 1) {
                                temp.mDepartmentRect = departmentField.get(0).mRect;
                            } else {
                                temp.mDepartmentRect = departmentField_reader.get(0).mRect;
                            }
                        } else if ((departmentField.size() + departmentField_reader.size()) > 1) {
                            temp.mDepartmentRect = orgRect;
                        }

                        if ((titleField.size() + titleField_reader.size()) == 1) {
                            if (titleField.size() == 1) {
                                temp.mJobTitleRect = titleField.get(0).mRect;
                            } else {
                                temp.mJobTitleRect = titleField_reader.get(0).mRect;
                            }
                        } else if ((titleField.size() + titleField_reader.size()) > 1) {
                            temp.mJobTitleRect = jobTitleRect;
                        }

                        temp.mData[1] = itField.mValue;
                        temp.mData[2] = doPhonetic(aContext,
                                CardModelManager.getTrimCompany(StringUtil.filterNull(itField.mValue)),
                                aParam.mUILanguage);
                        temp.mData[4] = department;
                        temp.mData[6] = jobTitle;

                        // A plain company becomes main only when it is the first organization and
                        // the recognition language is 0, 1, 2, 15 or 16. Otherwise it is added
                        // without main, and the later reader loop cannot make anything main
                        // either, since the list is then no longer empty.
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() == 0) {
                            if (aParam.mRecogLang == 0 || aParam.mRecogLang == 2 || aParam.mRecogLang == 1
                                    || aParam.mRecogLang == 16 || aParam.mRecogLang == 15) {
                                temp.mIsMain = true;
                                aCardModel.mDisplayCompany = itField.mValue;
                            }
                        }

                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() < 6) {
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(temp);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                        }
                    }

                    // Reader companies follow the same pattern without a reading, but the first
                    // one becomes main whenever the organization list is still empty, whatever the
                    // language.
                    for (CardFieldModel itField : companyField_reader) {
                        CardFieldModel temp = new CardFieldModel();
                        temp.mCardID = aCardModel.mID;
                        temp.mValueType = 1;
                        temp.mType = 100;
                        temp.mSubtype = 0;
                        temp.mData[1] = itField.mValue;
                        temp.mData[4] = department;
                        temp.mRect = itField.mRect;
                        temp.mSource = itField.mSource;

                        // With exactly one department or title, these lookups check the _reader
                        // list first. Since the total is one, either order finds the same field.
                        if ((departmentField.size() + departmentField_reader.size()) == 1) {
                            if (departmentField_reader.size() == 1) {
                                temp.mDepartmentRect = departmentField_reader.get(0).mRect;
                            } else {
                                temp.mDepartmentRect = departmentField.get(0).mRect;
                            }
                        } else if ((departmentField.size() + departmentField_reader.size()) > 1) {
                            temp.mDepartmentRect = orgRect;
                        }

                        if ((titleField.size() + titleField_reader.size()) == 1) {
                            if (titleField_reader.size() == 1) {
                                temp.mJobTitleRect = titleField_reader.get(0).mRect;
                            } else {
                                temp.mJobTitleRect = titleField.get(0).mRect;
                            }

                        } else if ((titleField.size() + titleField_reader.size()) > 1) {
                            temp.mJobTitleRect = jobTitleRect;
                        }

                        temp.mData[6] = jobTitle;
                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() == 0) {
                            temp.mIsMain = true;
                            aCardModel.mDisplayCompany = itField.mValue;
                        }

                        if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).size() < 6) {
                            aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION).add(temp);
                        } else {
                            resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                        }
                    }
                }
            }

            // primaryNameField holds at most one field. For UI languages 2 and 3, readings are
            // added: mData[5] from mData[1] only when getPhonetic yields a valid result, and
            // mData[7] from mData[3] whenever that slot is valid.
            for (CardFieldModel itField : primaryNameField) {
                if (aParam.mUILanguage == 3 || aParam.mUILanguage == 2) {
                    if (StringUtil.isValid(itField.mData[1]) && StringUtil.isValid(getPhonetic(aContext, itField.mData[1], aParam.mUILanguage))) {
                        itField.mData[5] = doPhonetic(aContext, itField.mData[1], aParam.mUILanguage);
                    }
                    if (StringUtil.isValid(itField.mData[3]))
                        itField.mData[7] = doPhonetic(aContext, itField.mData[3], aParam.mUILanguage);
                }

                // Primary names are added before secondary ones, so with an empty name list the
                // primary name becomes main and sets mDisplayName.
                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() == 0) {
                    itField.mIsMain = true;
                    aCardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, itField.mData[1], "", itField.mData[3]);
                }

                // The cap of four counts names already on the model as well as those added in this
                // call.
                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() < 4) {
                    aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(itField);

                } else {
                    resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                }
            }

            // Secondary names get no readings, and one becomes main only if no name is on the
            // model yet.
            for (CardFieldModel itField : secondaryNameField) {
                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() == 0) {
                    itField.mIsMain = true;
                    aCardModel.mDisplayName = CardModelManager.getCombinedFullName(aContext, itField.mData[1], "", itField.mData[3]);
                }

                if (aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).size() < 4) {
                    aCardModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME).add(itField);

                } else {
                    resultStatus = RESULT.FIELD_LIMIT; // 單一型態欄位達到上限
                }
            }

            // Reached whenever the count was non-zero, even if no field was actually stored.
            return resultStatus;
        }

        return RESULT.NO_RESULT;
    }

    /**
     * Returns a reading for aData, or null. Version 3 looks up each char with KSFindVoice and
     * fails as soon as one lookup returns 0xffff. Version 2 hands the whole string to JPFindVoice
     * and succeeds only when it returns 1. Any other version returns null. The 1025-char buffer
     * starts as '\0', so trim drops the unused tail.
     */
    public static String getPhonetic(final Context aContext, String aData, final int aVersion) {
        char[] result = new char[1025];
        String phonetic = null;
        int ostatus = 1;
        // The app's data directory with a trailing separator is passed as bytes to JPFindVoice. It
        // is built on every call, even when the version is not 2.
        String lang_path = aContext.getApplicationInfo().dataDir + File.separator;
        if (aVersion == 3) {
            for (int i = 0; i < aData.length(); i++) {
                char voice = JNISDK_PHONETIC.KSFindVoice(aData.charAt(i), 1);
                // A single char without a reading makes the whole string fail, which leaves
                // phonetic null.
                if (voice == 0xffff) {
                    ostatus = 0;
                    break;
                } else {
                    result[i] = voice;
                }
            }

            if (ostatus == 1)
                phonetic = (new String(result)).trim();
        } else if (aVersion == 2) {
            if (JNISDK_PHONETIC.JPFindVoice(aData.toCharArray(), result, lang_path.getBytes(), (byte) 0) == 1)
                phonetic = (new String(result)).trim();
        }
        return phonetic;
    }

    /**
     * For version 2, only the part before the first '|' is kept, so "abc|def" gives "abc", and a
     * result without '|' is returned whole. Other versions return getPhonetic's result unchanged,
     * which may be null.
     */
    public static String doPhonetic(final Context aContext, String aData, final int aVersion) {
        String phonetic = getPhonetic(aContext, aData, aVersion);
        if (phonetic != null && aVersion == 2) {
            // 只取 '|' 之前的讀音
            String voice = "";
            for (int i = 0; i < phonetic.length(); i++) {
                char tmp = phonetic.charAt(i);
                if (tmp == '|')
                    break;
                else
                    voice += tmp;
            }

            return voice;
        }
        return phonetic;
    }

    /**
     * Maps a recognition-language byte to a country code, used when an address has no code.
     * Unknown bytes give "en", and the result is never null.
     */
    public static String getDefaultCountryCode(final byte aRecogLang) {
        String countryName;
        switch (aRecogLang) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 7:
            case 19:
                // 預設本國
                countryName = Locale.getDefault().getCountry();
                break;
            case 4:
                countryName = "de";
                break;
            case 5:
                countryName = "fr";
                break;
            case 6:
                countryName = "it";
                break;
            case 8:
                countryName = "no";
                break;
            case 9:
                countryName = "hu";
                break;
            case 10:
                countryName = "pl";
                break;
            case 11:
                countryName = "se";
                break;
            case 12:
                countryName = "nl";
                break;
            case 13:
                countryName = "tr";
                break;
            case 14:
                countryName = "ru";
                break;
            case 15:
                countryName = "jp";
                break;
            case 16:
                countryName = "kr";
                break;
            case 17:
                countryName = "dk";
                break;
            case 18:
                countryName = "fi";
                break;
            case 20:
                countryName = "gr";
                break;
            case 21:
                countryName = "br";
                break;
            case 22:
                countryName = "mx";
                break;
            case 23:
                countryName = "cz";
                break;
            case 24:
                countryName = "sk";
                break;
            case 25:
                countryName = "ar";
                break;
            case 26:
                countryName = "th";
                break;
            default:
                countryName = "en";
                break;
        }
        return countryName;
    }

    /**
     * Logs the main parts of a model under one tag. The labels show which mData slot holds what
     * for each kind of field.
     */
    public static void printCardModel(CardModel aModel) {
        String tag = "DevCheckCardContent";

        Log.i(tag, "ID=" + aModel.mID);
        Log.i(tag, "DisplayName=" + aModel.mDisplayName);
        Log.i(tag, "FirstName=" + aModel.mFirstName);
        Log.i(tag, "LastName=" + aModel.mLastName);
        Log.i(tag, "DisplayCompany=" + aModel.mDisplayCompany);
        Log.i(tag, "DisplayAddress=" + aModel.mDisplayAddress);

        // Name slots as labelled: 0 prefix, 1 first, 2 middle, 3 last, 4 suffix, 5 and 7 the first
        // and last readings, 8 nickname.
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.NAME)) {
            Log.i(tag, "Name IsMain=" + itField.mIsMain);

            Log.i(tag, "Name FIRST_NAME=" + itField.mData[1]);
            Log.i(tag, "Name FIRST_PHONETIC_NAME=" + itField.mData[5]);
            Log.i(tag, "Name LAST_NAME=" + itField.mData[3]);
            Log.i(tag, "Name LAST_PHONETIC_NAME=" + itField.mData[7]);
            Log.i(tag, "Name MIDDLE_NAME=" + itField.mData[2]);
            Log.i(tag, "Name PREFIX_NAME=" + itField.mData[0]);
            Log.i(tag, "Name SUFFIX_NAME=" + itField.mData[4]);
            Log.i(tag, "Name NICKNAME=" + itField.mData[8]);
        }

        Log.i(tag, "===================================================================");
        // Address slots as labelled, plus the format id in slot 7 that parseKernelResult writes.
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ADDRESS)) {
            Log.i(tag, "Address IsMain=" + itField.mIsMain);

            Log.i(tag, "Address STREET=" + itField.mData[0]);
            Log.i(tag, "Address STATE=" + itField.mData[2]);
            Log.i(tag, "Address COUNTRY=" + itField.mData[4]);
            Log.i(tag, "Address COUNTRY_CODE=" + itField.mData[5]);
            Log.i(tag, "Address POSTAL_CODE=" + itField.mData[3]);
            Log.i(tag, "Address FORMAT_ID=" + itField.mData[7]);
            Log.i(tag, "Address mValue=" + itField.mValue);
            Log.i(tag, "Address mSubtype=" + itField.mSubtype);
            Log.i(tag, "Address mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");
        // The phone count goes through PPLog.debugLog under a different tag, while the rest uses
        // Log.i.
        PPLog.debugLog("DevDebug", "電話的數量 : " + aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE).size());
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.PHONE)) {
            Log.i(tag, "Phone IsMain=" + itField.mIsMain);
            Log.i(tag, "Phone mValue=" + itField.mValue);
            Log.i(tag, "Phone mSubtype=" + itField.mSubtype);
            Log.i(tag, "Phone mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.EMAIL)) {
            Log.i(tag, "Email IsMain=" + itField.mIsMain);
            Log.i(tag, "Email mValue=" + itField.mValue);
            Log.i(tag, "Email mType=" + itField.mType);
            Log.i(tag, "Email mSubtype=" + itField.mSubtype);
            Log.i(tag, "Email mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.COMPANY_REGISTRATION_NUMBER)) {
            Log.i(tag, "CRN mValue=" + itField.mValue);
            Log.i(tag, "CRN mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.WEB)) {
            Log.i(tag, "Web IsMain=" + itField.mIsMain);
            Log.i(tag, "Web mValue=" + itField.mValue);
            Log.i(tag, "Web mType=" + itField.mType);
            Log.i(tag, "Web mSubtype=" + itField.mSubtype);
            Log.i(tag, "Web mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");

        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INSTANT_MESSAGE)) {
            Log.i(tag, "IM IsMain=" + itField.mIsMain);
            Log.i(tag, "IM mValue=" + itField.mValue);
            Log.i(tag, "IM mType=" + itField.mType);
            Log.i(tag, "IM mSubtype=" + itField.mSubtype);
            Log.i(tag, "IM mSource=" + itField.mSource);
        }

        Log.i(tag, "===================================================================");
        // Organization slots: 1 company, 2 its reading, 4 department, 6 job title.
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.ORGANIZATION)) {
            Log.i(tag, "ORG IsMain=" + itField.mIsMain);
            Log.i(tag, "ORG mValue=" + itField.mValue);

            Log.i(tag, "ORG COMPANY_NAME=" + itField.mData[1]);
            Log.i(tag, "ORG COMPANY_PHONETIC_NAME=" + itField.mData[2]);
            Log.i(tag, "ORG DEPARTMENT=" + itField.mData[4]);
            Log.i(tag, "ORG JOB_TITLE=" + itField.mData[6]);
            Log.i(tag, "ORG mSubtype=" + itField.mSubtype);
            Log.i(tag, "ORG mSource=" + itField.mSource);

            // Organization rectangles can be null, for example for e-signature results, so each is
            // checked before toString.
            if (null != itField.mRect)
                Log.i(tag, "ORG mRect.toString()=" + itField.mRect.toString());
            else
                Log.i(tag, "找不到組織的區塊");

            if (null != itField.mDepartmentRect)
                Log.i(tag, "ORG mDepartmentRect.toString()=" + itField.mDepartmentRect.toString());
            else
                Log.i(tag, "找不到部門的區塊");

            if (null != itField.mJobTitleRect)
                Log.i(tag, "ORG mJobTitleRect.toString()=" + itField.mJobTitleRect.toString());
            else
                Log.i(tag, "找不到職稱的區塊");
        }
        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.INDUSTRY)) {
            Log.i(tag, "Industry IsMain=" + itField.mIsMain);
            Log.i(tag, "Industry mValue=" + itField.mValue);
            Log.i(tag, "Industry mType=" + itField.mType);
            Log.i(tag, "Industry mSubtype=" + itField.mSubtype);
            Log.i(tag, "Industry mSource=" + itField.mSource);
        }
        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.LEAD_SOURCE)) {
            Log.i(tag, "LEAD_SOURCE IsMain=" + itField.mIsMain);
            Log.i(tag, "LEAD_SOURCE mValue=" + itField.mValue);
            Log.i(tag, "LEAD_SOURCE mType=" + itField.mType);
            Log.i(tag, "LEAD_SOURCE mSubtype=" + itField.mSubtype);
            Log.i(tag, "LEAD_SOURCE mSource=" + itField.mSource);
        }
        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.RATING)) {
            Log.i(tag, "RATING IsMain=" + itField.mIsMain);
            Log.i(tag, "RATING mValue=" + itField.mValue);
            Log.i(tag, "RATING mType=" + itField.mType);
            Log.i(tag, "RATING mSubtype=" + itField.mSubtype);
            Log.i(tag, "RATING mSource=" + itField.mSource);
        }
        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.STATUS)) {
            Log.i(tag, "STATUS IsMain=" + itField.mIsMain);
            Log.i(tag, "STATUS mValue=" + itField.mValue);
            Log.i(tag, "STATUS mType=" + itField.mType);
            Log.i(tag, "STATUS mSubtype=" + itField.mSubtype);
            Log.i(tag, "STATUS mSource=" + itField.mSource);
        }
        Log.i(tag, "===================================================================");
        for (CardFieldModel itField : aModel.mNormalizedFields.get(CardFieldDefs.NORMALIZED_FIELDS_ORDINAL.BIRTHDAY)) {
            Log.i(tag, "BIRTHDAY IsMain=" + itField.mIsMain);
            Log.i(tag, "BIRTHDAY mValue=" + itField.mValue);
            Log.i(tag, "BIRTHDAY mType=" + itField.mType);
            Log.i(tag, "BIRTHDAY mSubtype=" + itField.mSubtype);
            Log.i(tag, "BIRTHDAY mSource=" + itField.mSource);
        }
        Log.i(tag, "===================================================================");
    }

    /**
     * Return codes of parseKernelResult: zero for success and negative values for the other
     * outcomes.
     */
    public static final class RESULT {
        public static final int SUCCESS = 0; // Parser 成功解碼
        public static final int NO_RESULT = -1; // 無辨識結果
        public static final int FAILED = -2; // 辨識結果錯誤
        public static final int FIELD_LIMIT = -3; // 單一型態欄位達到上限
        public static final int PARAM_FAILED = -10; // 送 Parser 時的參數錯誤
    }

    /**
     * Options for one parse; Serializable, so it can be written with Java serialization.
     * mUILanguage is passed as the version to getPhonetic and doPhonetic. mRecogLang drives the
     * country defaults and the choice of main company. mIsPhoneFormat enables CutPhoneNumber,
     * which receives mIsAddCountryCode.
     */
    public static final class PARSER_PARAM implements Serializable {
        public int mUILanguage = 1;
        public int mCardSide = CARD_SIDE.FRONT;
        public int mCardType = CARD_TYPE.ALL;
        public byte mRecogLang = 3;
        public boolean mIsPhoneFormat = false;
        public boolean mIsAddCountryCode = false;
        public char[] mResult = null;
    }

    /**
     * Only REAR changes parsing, giving mSource 2; FRONT and any other value give 1.
     */
    public static final class CARD_SIDE {
        public static final int FRONT = 0;
        public static final int REAR = 1;
    }

    /**
     * parseKernelResult checks only PARTIAL and ESIGNATURE; ALL and the remaining values take the
     * full-card path.
     */
    public static final class CARD_TYPE {
        public static final int ALL = 0;
        public static final int PARTIAL = 1;
        public static final int ESIGNATURE = 2;
        public static final int SALESFORCE_CONTACT = 3;
        public static final int SALESFORCE_LEAD = 4;
    }
}
