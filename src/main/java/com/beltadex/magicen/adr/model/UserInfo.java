/*
 * Holds the signed-in user as decoded by Gson from login and user-info answers. setExpireAt lets
 * the app change the VIP expiry on this object without fetching the user again.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/** The signed-in user; expireAt is the VIP expiry in ms (<= 0: none). */
public class UserInfo implements Serializable {
    private String id;
    private String phone;
    private String nickName;
    private String portrait;
    private long expireAt;

    public String getId() { return id; }
    public String getPhone() { return phone; }
    public String getNickName() { return nickName; }
    public String getPortrait() { return portrait; }
    public long getExpireAt() { return expireAt; }
    public void setExpireAt(long expireAt) { this.expireAt = expireAt; }
}
