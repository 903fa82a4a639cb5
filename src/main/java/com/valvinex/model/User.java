/*
 * Persists a local account as an ActiveAndroid row in the user table, holding its login name and
 * password, its server session and uid, and its linked Facebook and Google identities. The int
 * columns take the constants declared at the top of the class, and each one defaults to 0.
 */
package com.valvinex.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "user")
public class User extends Model {
    /**
     * UNUSED/USED and UNBIND/BIND both use the values 0 and 1, so a stored value only makes sense
     * together with its column name.
     */
    public static final int UNUSED = 0;
    public static final int USED = 1;
    public static final int UNBIND = 0;
    public static final int BIND = 1;
    /**
     * Payment channel codes for the pay column; a new row starts at PAY_NONE.
     */
    public static final int PAY_NONE = 0;
    public static final int PAY_GOOGLE = 1;
    public static final int PAY_MYCARD = 2;
    public static final int PAY_APPLE = 3;
    public static final int PAY_GOOGLE_MYCARD = 4;

    @Column(name = "used")
    public int used = UNUSED;

    @Column(name = "uid")
    public long uid = 0;

    @Column(name = "name")
    public String name = "";

    @Column(name = "password")
    public String password = "";

    /**
     * MyCard.onActivityResult sends this session and uid with its money request.
     */
    @Column(name = "session")
    public String session = "";

    @Column(name = "pay")
    public int pay = PAY_NONE;

    @Column(name = "facebookId")
    public String facebookId = "";

    @Column(name = "facebookName")
    public String facebookName = "";

    @Column(name = "facebookPic")
    public String facebookPic = "";

    @Column(name = "facebookBind")
    public int facebookBind = UNBIND;

    @Column(name = "googleId")
    public String googleId = "";

    @Column(name = "googleName")
    public String googleName = "";

    @Column(name = "googlePic")
    public String googlePic = "";

    @Column(name = "googleBind")
    public int googleBind = UNBIND;
}
