package com.zenvetia.bcr.worldcard.models.batch;

import java.util.ArrayList;

/**
 * A card waiting in the batch recognition queue (WCCard_Batch rows), one ModelInfo per side.
 * mStatus 0 = waiting; mImageSource 0, 1 or 2 as the capture gave it.
 */
public class BatchModel {
	public String mCardID = "";
	public int mStatus;
	public int mGroupID;
	public int mTransLang;
	public int mImageSource;
	public ArrayList<ModelInfo> mInfos = new ArrayList<ModelInfo>();
}
