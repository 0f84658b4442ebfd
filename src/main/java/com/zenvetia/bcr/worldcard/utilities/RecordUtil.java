package com.zenvetia.bcr.worldcard.utilities;

import android.content.Context;

import com.zenvetia.bcr.worldcard.models.card.CardFieldModel;
import com.zenvetia.ppoutlook365support.Outlook365OAuthActivity;

import java.util.ArrayList;

public class RecordUtil {
	/**
	 * The record type of a card from its record-type fields (CardModel.mNormalizedFields.get(20)):
	 * the first non-empty value, or the account's default record type as CardModelManager takes it
	 * when the card has none.
	 */
	public static String getRecordType(Context aContext, ArrayList<CardFieldModel> aRecordTypeFields) {
		if (aRecordTypeFields != null) {
			for (CardFieldModel lField : aRecordTypeFields) {
				if (lField != null && StringUtil.isValid(lField.mValue)) {
					return lField.mValue;
				}
			}
		}
		return Outlook365OAuthActivity.getDefaultRecordType();
	}
}
