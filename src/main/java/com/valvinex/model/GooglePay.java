/*
 * Persists one purchase's order context as an ActiveAndroid row in the googlepay table; every
 * column starts at zero or the empty string, so a new row has no null values.
 */
package com.valvinex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "googlepay")
public class GooglePay extends Model {
    @Column(name = "userId")
    public long userId = 0;
    @Column(name = "tradeseq")
    public String tradeseq = "";
    @Column(name = "sku")
    public String sku = "";
    @Column(name = "gameRoleId")
    public String gameRoleId = "";
    @Column(name = "serverId")
    public String serverId = "";
    @Column(name = "cparam")
    public String cparam = "";
}
