/*
 * Plain holder for one shop's display name, address and phone; RedeemLocationAdapter, in the same
 * package, reads the protected fields directly.
 */
package com.jalnelin.tsuiwahar.mycollection;

public class RedeemLocationInfo {

    protected String shopName, shopAddress, shopPhone;

    public RedeemLocationInfo(String sName, String sAddress, String sPhone) {
        this.shopName = sName;
        this.shopAddress = sAddress;
        this.shopPhone = sPhone;

    }

}
