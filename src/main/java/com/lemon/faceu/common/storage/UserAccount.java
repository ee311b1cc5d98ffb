package com.lemon.faceu.common.storage;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * A stored login: one row of common.db's t_login. Email, region, verified and source have no
 * column there and keep their defaults.
 */
public class UserAccount {
    String uid;
    String alias;
    String phone;
    String countryCode;
    String token;
    String nickname;
    String avatarUrl;
    String email;
    String region;
    int sex;
    int status;
    int accountType;
    int source;
    boolean verified;
    long loginTime;

    public UserAccount() {
    }

    /**
     * Fills the fields from a t_login row.
     */
    public void readFromCursor(Cursor c) {
        // Each column read here must be in the cursor. A missing name gives index -1, so the row
        // has to come from t_login.
        uid = c.getString(c.getColumnIndex("uid"));
        // Column names differ from field names: faceuid is alias, councode is countryCode,
        // figureurl is avatarUrl, introStatus is status and logintype is accountType.
        alias = c.getString(c.getColumnIndex("faceuid"));
        phone = c.getString(c.getColumnIndex("phone"));
        countryCode = c.getString(c.getColumnIndex("councode"));
        token = c.getString(c.getColumnIndex("token"));
        nickname = c.getString(c.getColumnIndex("nickname"));
        avatarUrl = c.getString(c.getColumnIndex("figureurl"));
        sex = c.getInt(c.getColumnIndex("sex"));
        status = c.getInt(c.getColumnIndex("introStatus"));
        accountType = c.getInt(c.getColumnIndex("logintype"));
        loginTime = c.getLong(c.getColumnIndex("logintime"));
    }

    /**
     * The t_login columns this account fills.
     */
    public ContentValues toContentValues() {
        // Every column is put, nulls included. Saving an account whose field is unset overwrites
        // the stored value with NULL.
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("faceuid", alias);
        values.put("phone", phone);
        values.put("councode", countryCode);
        values.put("token", token);
        values.put("nickname", nickname);
        values.put("figureurl", avatarUrl);
        values.put("sex", sex);
        values.put("introStatus", status);
        values.put("logintype", accountType);
        // Email, region, verified and source are not put, so a saved row never holds them.
        values.put("logintime", loginTime);
        return values;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getEmail() {
        return email;
    }

    public String getRegion() {
        return region;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getAccountType() {
        return accountType;
    }

    public int getSource() {
        return source;
    }
}
