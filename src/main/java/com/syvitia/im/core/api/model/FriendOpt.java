/*
 * Pairs a user name with an integer option code, and the constructor sets both.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class FriendOpt {
    public String UserName;
    public int Option;

    public FriendOpt(String userName, int option) {
        UserName = userName;
        Option = option;
    }
}
