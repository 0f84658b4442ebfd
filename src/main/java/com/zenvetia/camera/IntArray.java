package com.zenvetia.camera;

/**
 * An dynamically-growing integer array.
 */
public class IntArray {

    private static final int INIT_CAPACITY = 8;
    private int[] mData = new int[INIT_CAPACITY];
    private int mSize = 0;

    /**
     * Add an element to the array.
     * 
     * @param aValue
     *            element to add
     */
    public void add(final int aValue) {
        // Doubles capacity when full: 8, 16, 32. Capacity never starts at 0, so doubling always
        // grows.
        if (mData.length == mSize) {
            int[] temp = new int[mSize + mSize];
            System.arraycopy(mData, 0, temp, 0, mSize);
            mData = temp;
        }
        mData[mSize++] = aValue;
    }

    /**
     * Get size of the array.
     * 
     * @return size of the array
     */
    public int size() {
        return mSize;
    }

    /**
     * Export to a native int array.
     * 
     * @param aTarget
     *            target to export
     * @return an int array copied from the dynamic array
     */
    public int[] toArray(final int[] aTarget) {
        int[] a = aTarget;
        // A target that is large enough is reused and returned. Its slots past size() keep their
        // old contents, so the result can be longer than size().
        if (a == null || a.length < mSize) {
            a = new int[mSize];
        }
        System.arraycopy(mData, 0, a, 0, mSize);
        return a;
    }
}
