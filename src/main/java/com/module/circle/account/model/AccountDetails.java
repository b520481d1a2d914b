/*
 * Holds one user's profile as plain fields, filled either from a server JSON object by the nested
 * Parser or through setters called by the presenters. Some getters adjust what is stored: getSex
 * folds the parser's missing-value marker -1 into 0, and getFullRegion joins area, city and county
 * into one string. The class is Serializable and keeps no Context, so methods that need string
 * resources take one as a parameter. createOpenAccount builds a minimal instance carrying only an
 * open type and id, which the bind presenter sends out when a linked account changes.
 */
package com.module.circle.account.model;

import android.content.Context;
import android.text.TextUtils;

import com.module.circle.R;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 用户详细资料
 */
public class AccountDetails  implements Serializable {
    private String accountName;
    private String accountAvater;
    private String region;
    private String area;
    private String city;
    private String county;
    private String areaId;
    private String cityId;
    private String countyId;
    private String email;
    private String password;
    /**
     * getSendCodeParam and getResendCodeParam both return this one field, so a first request and a
     * resend send the same value.
     */
    private int sendCode;

    private int createPasswordWay;
    private int opentype;
    private String openid;
    private String phone;
    private int sex;
    private String userId;
    private int infoState;
    private String code;
    private String age;
    private int isFriend;

    /**
     * Stored as a long and sent to the server as its decimal string by
     * AccountDetailsPresenter.updateDetails.
     */
    private long birthday;

    /**
     * Starts false and changes only through setModify; nothing in this class reads it.
     */
    private boolean isModify = false;
    /**
     * Every other field keeps its default (null strings, zero ints), so the result identifies an
     * account link and nothing else.
     */
    public static AccountDetails createOpenAccount(int openType, String openId) {
        AccountDetails accountDetails = new AccountDetails();
        accountDetails.setOpenid(openId);
        accountDetails.setOpentype(openType);
        return accountDetails;
    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
    public int getCreatePasswordWay() {
        return createPasswordWay;
    }

    public void setCreatePasswordWay(int createPasswordWay) {
        this.createPasswordWay = createPasswordWay;
    }
    /**
     * The code template ("sendCodeType") sent with a first code request.
     */
    public int getSendCodeParam() {
        return sendCode;
    }

    /**
     * The code template sent when a code is asked for again.
     */
    public int getResendCodeParam() {
        return sendCode;
    }

    public int getPasswordWay() {
        return getCreatePasswordWay();
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public int getOpentype() {
        return opentype;
    }

    public void setOpentype(int opentype) {
        this.opentype = opentype;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getSex() {
        // The parser stores -1 when the JSON has no "sex" key, and this getter reports that as 0,
        // while getSexText reads the raw field and returns an empty string for it.
        return sex == -1 ? 0 : sex;
    }
    /**
     * SOURCE retention means the annotation is dropped at compile time and cannot be seen through
     * reflection.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccountVisible {

    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getInfoState() {
        return infoState;
    }

    public void setInfoState(int infoState) {
        this.infoState = infoState;
    }


    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getAreaId() {
        return areaId;
    }

    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountAvater() {
        return accountAvater;
    }

    public void setAccountAvater(String accountAvater) {
        this.accountAvater = accountAvater;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }


    public String getRegion() {
        return region;
    }

    public String getFullRegion() {
        // Empty city or county parts are skipped along with their comma; for example area "A",
        // city "" and county "C" give "A,C".
        return getArea() + (TextUtils.isEmpty(getCity()) ? "" : ","+ getCity()) + (TextUtils.isEmpty(getCounty()) ? "" : ","+ getCounty());
    }
    public void setRegion(String region) {
        this.region = region;
    }


    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCountyId() {
        return countyId;
    }

    public void setCountyId(String countyId) {
        this.countyId = countyId;
    }


    public boolean isModify() {
        return isModify;
    }

    public void setModify(boolean modify) {
        isModify = modify;
    }

    public static class Parser {

        /**
         * The opt getters turn missing keys into "" or 0 instead of throwing, and a null object
         * returns null.
         */
        public static AccountDetails parse(JSONObject jsonObject) {
            if(jsonObject == null) return null;
            AccountDetails ad = new AccountDetails();
            ad.setAccountName(jsonObject.optString("userNick"));
            ad.setCountyId(jsonObject.optString("countyId"));
            ad.setCounty(jsonObject.optString("county"));
            ad.setCityId(jsonObject.optString("cityId"));
            ad.setCity(jsonObject.optString("city"));
            ad.setAreaId(jsonObject.optString("areaId"));
            ad.setArea(jsonObject.optString("area"));
            ad.setInfoState(jsonObject.optInt("infoState"));
            ad.setAccountAvater(jsonObject.optString("headpic"));
            ad.setEmail(jsonObject.optString("email"));
            // The default of -1 marks an absent sex so that it can be told apart from the code 0.
            ad.setSex(jsonObject.optInt("sex", -1));
            ad.setUserId(jsonObject.optString("userId"));
            ad.setAge(jsonObject.optString("age"));
            ad.setIsFriend(jsonObject.optInt("isFriend"));
            // Builds the same comma-joined text as getFullRegion, but it tests the city and county
            // already set on ad and appends the raw JSON values.
            ad.setRegion(jsonObject.optString("area") + (TextUtils.isEmpty(ad.getCity()) ? "" : ","+ jsonObject.optString("city")) + (TextUtils.isEmpty(ad.getCounty()) ? "" : ","+ jsonObject.optString("county")));
            ad.setBirthday(jsonObject.optLong("birthday"));
            return ad;
        }
    }


    public String getSexText(Context context){
        // Codes 0 and 1 map to the male and female strings, in the same order as getSexOptions;
        // any other code, including -1, gives "".
        if (sex == 0){
            return context.getResources().getString(R.string.male);
        }else if (sex == 1){
            return context.getResources().getString(R.string.female);
        }else {
            return "";
        }
    }

    public int getIsFriend() {
        return isFriend;
    }

    public void setIsFriend(int isFriend) {
        this.isFriend = isFriend;
    }


    /**
     * Clears the six name and id fields for area, city and county but leaves region, which still
     * holds the joined text.
     */
    public void clearAddress(){
        setArea(null);
        setAreaId(null);
        setCity(null);
        setCityId(null);
        setCounty(null);
        setCountyId(null);
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public static List<String> getSexOptions(Context context) {
        // Returns a new ArrayList, so callers may change it; index 0 is male and index 1 is
        // female, matching the sex codes.
        return new ArrayList<>(Arrays.asList(new String[]{
                context.getResources().getString(R.string.male),
                context.getResources().getString(R.string.female)}));
    }
}
