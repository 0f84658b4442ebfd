/*
 * Holds one order for a single product line; the only constructor is private, so the nested
 * Builder is the one way to get an instance. The Builder collects fields with defaults, and
 * create() copies them into a new order whose fields are exposed only through getters. The total
 * price is never set directly: create() derives it from unit price and count at that moment.
 * SuperStoreUtility.getEncodeData reads these getters to build the request text.
 */
package com.zenvetia.bcr.worldcard.superstore;

public class PPMarketOrder {
    /**
     * Default unit price for each new Builder; it is public and not final, so a change affects
     * only Builders created afterwards.
     */
    public static int PRICE = 1590;
    private String mProductName;
    private int mProductCount;
    private int mProductUnitPrice;
    private int mProductTotalPrice;
    private String mCustomerName;
    private String mCustomerPhone;
    private boolean mIsNeedBusinessNumber;
    private String mBusinessNumber;
    private String mBusinessTitle;
    private String mNote;
    private String mFamilyStoreNumber;
    private String mInfo;

    /**
     * Private so that instances come only from Builder.create(), which assigns every field
     * directly.
     */
    private PPMarketOrder() {
    }

    public String getProductName() {
        return mProductName;
    }

    public int getProductCount() {
        return mProductCount;
    }

    public int getProductUnitPrice() {
        return mProductUnitPrice;
    }

    /**
     * Computed once in create() as unit price times count, and not recalculated afterwards.
     */
    public int getProductTotalPrice() {
        return mProductTotalPrice;
    }

    public String getCustomerName() {
        return mCustomerName;
    }

    public String getCustomerPhone() {
        return mCustomerPhone;
    }

    public boolean getIsNeedBusinessNumber() {
        return mIsNeedBusinessNumber;
    }

    public String getBusinessNumber() {
        return mBusinessNumber;
    }

    public String getBusinessTitle() {
        return mBusinessTitle;
    }

    public String getFamilyStoreNumber() {
        return mFamilyStoreNumber;
    }

    public String getNote() {
        return mNote;
    }

    public String getInfo() {
        return mInfo;
    }


    /**
     * Defaults are count 1, unit price PRICE, empty strings for the text fields and false for the
     * business-number flag; the product name has no default and stays null until set.
     */
    public static class Builder {
        private String mProductName;
        private int mProductCount = 1;
        private int mProductUnitPrice = PRICE;
        private String mCustomerName = "";
        private String mCustomerPhone = "";
        private boolean mIsNeedBusinessNumber;
        private String mBusinessNumber = "";
        private String mBusinessTitle = "";
        private String mNote = "";
        private String mFamilyStoreNumber = "";
        private String mInfo = "";


        /**
         * Each call returns a new order, so one Builder can produce several orders, and later
         * setter calls do not change orders already created.
         */
        public PPMarketOrder create() {
            PPMarketOrder OrderData = new PPMarketOrder();
            OrderData.mProductName = mProductName;
            OrderData.mProductCount = mProductCount;
            OrderData.mProductUnitPrice = mProductUnitPrice;
            // Example: the defaults, count 1 and price 1590, give 1590, and count 3 gives 4770.
            // This is int arithmetic, so a product above Integer.MAX_VALUE wraps around without
            // error.
            OrderData.mProductTotalPrice = mProductUnitPrice * mProductCount;
            OrderData.mCustomerName = mCustomerName;
            OrderData.mCustomerPhone = mCustomerPhone;
            OrderData.mIsNeedBusinessNumber = mIsNeedBusinessNumber;
            OrderData.mBusinessNumber = mBusinessNumber;
            OrderData.mBusinessTitle = mBusinessTitle;
            OrderData.mNote = mNote;
            OrderData.mFamilyStoreNumber = mFamilyStoreNumber;
            OrderData.mInfo = mInfo;
            return OrderData;
        }

        /**
         * The only setter that reaches the business title: it writes mBusinessTitle, which
         * getBusinessTitle() returns and create() copies.
         */
        public void setBusinessName(String aBusinessName) {
            mBusinessTitle = aBusinessName;
        }

        public void setInfo(String aInfo) {
            mInfo = aInfo;
        }

        public String getProductName() {
            return mProductName;
        }


        public void setProductName(String aProductName) {
            this.mProductName = aProductName;
        }

        public int getProductUnitPrice() {
            return mProductUnitPrice;
        }

        public void setProductUnitPrice(int aProductUnitPrice) {
            this.mProductUnitPrice = aProductUnitPrice;
        }

        public int getProductCount() {
            return mProductCount;
        }

        public void setProductCount(int aProductCount) {
            this.mProductCount = aProductCount;
        }


        public String getCustomerName() {
            return mCustomerName;
        }

        public void setCustomerName(String aCustomerName) {
            this.mCustomerName = aCustomerName;
        }

        public String getCustomerPhone() {
            return mCustomerPhone;
        }

        public void setCustomerPhone(String aCustomerPhone) {
            this.mCustomerPhone = aCustomerPhone;
        }


        public boolean getIsNeedBusinessNumber() {
            return mIsNeedBusinessNumber;
        }

        public void setIsNeedBusinessNumber(boolean aIsNeedBusinessNumber) {
            this.mIsNeedBusinessNumber = aIsNeedBusinessNumber;
        }

        public String getBusinessNumber() {
            return mBusinessNumber;
        }

        public void setBusinessNumber(String aBusinessNumber) {
            this.mBusinessNumber = aBusinessNumber;
        }

        public String getBusinessTitle() {
            return mBusinessTitle;
        }

        public String getNote() {
            return mNote;
        }

        public void setNote(String aNote) {
            this.mNote = aNote;
        }

        public String getFamilyStoreNumber() {
            return mFamilyStoreNumber;
        }

        public void setFamilyStoreNumber(String aFamilyStoreNumber) {
            this.mFamilyStoreNumber = aFamilyStoreNumber;
        }

    }
}
