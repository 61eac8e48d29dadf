/*
 * Immutable bundle of the personal details entered for a redemption, set once in the constructor
 * and read back only through getters; unlike the Gson models beside it, it is not Serializable.
 */
package com.jalnelin.tsuiwahar.model;

public class RedeemPersonalInfo {

    private String name;
    private String phone;
    private String email;
    private String idNum;
    private String address;
    /**
     * Consent flag, stored exactly as passed; nothing in this class rejects false or empty fields,
     * so a caller has to check getAgree itself.
     */
    private boolean agree;

    public RedeemPersonalInfo(String name, String phone, String email, String idNum,
                              String address, boolean agree) {
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.idNum = idNum;
        this.address = address;
        this.agree = agree;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getIdNum() {
        return idNum;
    }

    public String getAddress() {
        return address;
    }

    public boolean getAgree() {
        return agree;
    }



}
