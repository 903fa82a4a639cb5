/*
 * Stores one store purchase as an ActiveAndroid row in the google_purchase table, one column per
 * field. Unlike the other models here, the fields have no defaults, so string columns stay null
 * until assigned.
 */
package com.valvinex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "google_purchase")
public class GooglePurchase extends Model {
    @Column(name = "itemType")
    public String itemType;
    @Column(name = "orderId")
    public String orderId;
    @Column(name = "packageName")
    public String packageName;
    @Column(name = "sku")
    public String sku;
    @Column(name = "purchaseTime")
    public long purchaseTime;
    @Column(name = "purchaseState")
    public int purchaseState;
    @Column(name = "developerPayload")
    public String developerPayload;
    @Column(name = "token")
    public String token;
    /**
     * The raw purchase JSON and its signature are what Network.doGoogleIab sends to /iab/google,
     * the JSON Base64-encoded first.
     */
    @Column(name = "originalJson")
    public String originalJson;
    @Column(name = "signature")
    public String signature;
}
