package com.zenvetia.cardviewer;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What CardViewerMain gets and returns under the extra "CARDVIEWER": the cards' images.
 */
public class CardViewerPref implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<CardCount> mPath;

	public CardViewerPref(ArrayList<CardCount> aPath) {
		mPath = aPath;
	}
}
