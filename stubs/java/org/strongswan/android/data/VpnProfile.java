/*
 * Stand-in for strongSwan's Android client class of this name (served by no package registry).
 * A VPN node as the backend sends it (Gson reads the capitalised fields) and as the app stores it;
 * it travels in Intents, hence Serializable.
 */
package org.strongswan.android.data;

import java.io.Serializable;

public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    private String Name;
    private String Gateway;
    private String Username;
    private String Password;
    private String Img;
    private String CountryCode;
    private int Delay;
    private long Id = -1;
    private java.util.UUID UUID;

    public VpnProfile() {
        this.UUID = java.util.UUID.randomUUID();
    }

    public long getId() {
        return Id;
    }

    public void setId(long id) {
        this.Id = id;
    }

    public java.util.UUID getUUID() {
        return UUID;
    }

    public void setUUID(java.util.UUID uuid) {
        this.UUID = uuid;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getGateway() {
        return Gateway;
    }

    public void setGateway(String gateway) {
        this.Gateway = gateway;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        this.Username = username;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        this.Password = password;
    }

    public String getImg() {
        return Img;
    }

    public void setImg(String img) {
        this.Img = img;
    }

    public String getCountryCode() {
        return CountryCode;
    }

    public void setCountryCode(String countryCode) {
        this.CountryCode = countryCode;
    }

    public int getDelay() {
        return Delay;
    }

    public void setDelay(int delay) {
        this.Delay = delay;
    }
}
