/*
 * Keeps two SKU-keyed maps that keep their insertion order: product details, which only code in
 * this package can add, and purchases, which callers can add, merge or remove. A lookup of an
 * unknown SKU gives null. The item lists are new copies of the keys, but getPurchases returns the
 * map itself.
 */
package com.velnedex.android.billing.google.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the owned purchases, each by SKU.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<>();

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }
    public Purchase getPurchaseDetails(String sku) { return mPurchaseMap.get(sku); }
    public Map<String, Purchase> getPurchases() { return mPurchaseMap; }
    public List<String> getAllOwnedItems() { return new ArrayList<>(mPurchaseMap.keySet()); }
    public List<String> getAllBuyableItems() { return new ArrayList<>(mSkuMap.keySet()); }
    /**
     * A purchase whose SKU is already present replaces the old one and keeps its place in the
     * order.
     */
    public void addPurchaseDetails(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
    public void updatePurchases(Map<String, Purchase> purchases) { mPurchaseMap.putAll(purchases); }
    public void removePurchase(String sku) { mPurchaseMap.remove(sku); }
    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
