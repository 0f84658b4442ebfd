package com.zenvetia.cardviewer;

import java.io.Serializable;

/**
 * The images of one card in the image viewer: the rendered (virtual) card, the front and the back,
 * and which of them is shown (0 virtual or none, 1 front, 2 back).
 */
public class CardCount implements Serializable {
	private static final long serialVersionUID = 1L;

	public String mVirtualCard;
	public String mPositiveCard;
	public String mNegativeCard;
	public int mWhichShow;

	public CardCount(String aVirtualCard, String aPositiveCard, String aNegativeCard, int aWhichShow) {
		mVirtualCard = aVirtualCard;
		mPositiveCard = aPositiveCard;
		mNegativeCard = aNegativeCard;
		mWhichShow = aWhichShow;
	}
}
