/*
 * Maps SKU IDs to the delegate that draws and handles that row. The constructor fills the map once
 * from the app version: 6 registers GoldYearlyDelegate, 7 registers GoldYearlyDelegate_Outlook365,
 * and any other value registers none. getSkuList returns the keys whose delegate reports the given
 * billing type; the bind and click methods look up the row's SKU and forward to its delegate.
 */
package com.zenvetia.license.sdk.google.skulist.row;

import com.zenvetia.license.sdk.google.billing.BillingProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UiDelegatesFactory {

    private final Map<String, UiManagingDelegate> uiDelegates = new HashMap<>();

    public UiDelegatesFactory(final int aApVersion, final BillingProvider billingProvider) {

        //订阅
        if (aApVersion == 6) {
            uiDelegates.put(GoldYearlyDelegate.SKU_ID,
                    new GoldYearlyDelegate(aApVersion, billingProvider));
        } else if (aApVersion == 7) {
            uiDelegates.put(GoldYearlyDelegate_Outlook365.SKU_ID,
                    new GoldYearlyDelegate_Outlook365(aApVersion, billingProvider));
        }

    }

    public final List<String> getSkuList(String billingType) {
        List<String> skuList = new ArrayList<>();
        // HashMap iteration order is unspecified, but the constructor adds at most one entry.
        for (String sku : uiDelegates.keySet()) {
            if (uiDelegates.get(sku).getType().equals(billingType)) {
                skuList.add(sku);
            }
        }
        return skuList;
    }

    public void onBindViewHolder(SkuRowData item, RowViewHolder holder,boolean aIsPaid) {
        // The row's SKU must be a registered key; for any other row, e.g. a header whose SKU is
        // null, get returns null and the call throws NullPointerException.
        uiDelegates.get(item.getSku()).onBindViewHolder(item, holder,aIsPaid);
    }

    public void onButtonClicked(SkuRowData item) {
        // Same lookup rule as binding: an unregistered SKU makes get return null.
        uiDelegates.get(item.getSku()).onButtonClicked(item);
    }

}
