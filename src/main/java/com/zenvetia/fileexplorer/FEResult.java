package com.zenvetia.fileexplorer;

import java.io.Serializable;

/**
 * What FileExplorerMainActivity hands back under the result extra "FERESULT": the chosen files,
 * in the order they were picked.
 */
public class FEResult implements Serializable {
    private static final long serialVersionUID = 1L;

    public String[] mAllPath;

    public FEResult(String[] aAllPath) {
        mAllPath = aAllPath;
    }
}
