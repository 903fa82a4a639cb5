/*
 * Caches a product listing taken from com.google.pay.SkuDetails as a row in the google_sku_details
 * table. The copying constructor fills every column from a SkuDetails. update refreshes every
 * column except sku, so a row found by its sku keeps that key while its text, price and currency
 * change.
 */
package com.valvinex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.google.pay.SkuDetails;

@Table(name = "google_sku_details")
public class GoogleSkuDetails extends Model {
    @Column(name = "description")
    public String description = "";
    @Column(name = "price")
    public String price = "";
    @Column(name = "sku")
    public String sku = "";
    @Column(name = "title")
    public String title = "";
    @Column(name = "type")
    public String type = "";
    /**
     * Kept as a string because SkuDetails returns it that way; Network.doGoogleIab forwards it
     * unchanged as the price field.
     */
    @Column(name = "priceAmountMicros")
    public String priceAmountMicros = "";
    @Column(name = "priceCurrencyCode")
    public String priceCurrencyCode = "";

    /**
     * Leaves every column at the empty string; ActiveAndroid instantiates rows it loads through a
     * no-argument constructor.
     */
    public GoogleSkuDetails() {
    }

    public GoogleSkuDetails(SkuDetails skuDetails) {
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
        sku = skuDetails.getSku();
        title = skuDetails.getTitle();
        type = skuDetails.getType();
        priceAmountMicros = skuDetails.getPriceAmountMicros();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
    }

    /**
     * Nothing here checks that the incoming details are for this row's sku, so the caller must
     * pick the matching row.
     */
    public void update(SkuDetails skuDetails) {
        description = skuDetails.getDescription();
        price = skuDetails.getPrice();
        title = skuDetails.getTitle();
        type = skuDetails.getType();
        priceAmountMicros = skuDetails.getPriceAmountMicros();
        priceCurrencyCode = skuDetails.getPriceCurrencyCode();
    }
}
