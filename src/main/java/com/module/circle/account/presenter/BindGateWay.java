/*
 * Keeps one process-wide map from binding type to its bind info, reached through a single instance
 * created on first use. Each change to the map sets AccountBindPresenter.debug to whether a phone
 * (5) or email (6) binding is present; AccountProcessBindPresenter reads that flag.
 */
package com.module.circle.account.presenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@Description: 创建绑定关系管理中心
 */

public class BindGateWay {
    private static BindGateWay instance;
    /**
     * Holds one entry per type; adding a type again replaces its info.
     */
    private HashMap<Integer, AccountBindPresenter.BindInfo> bindInfos;

    /**
     * 单例方法
     */
    public static BindGateWay getInstance(){
        if(instance == null){
            instance = new BindGateWay();
        }
        return instance;
    }

    private BindGateWay(){
        bindInfos = new HashMap<>();
    }

    public boolean hasBind(int type){
        return bindInfos.containsKey(type);
    }

    public void addBindInfo(int type, AccountBindPresenter.BindInfo bindInfo){
        bindInfos.put(type, bindInfo);
        AccountBindPresenter.debug = hasPhoneOrEmailBind();
    }

    public AccountBindPresenter.BindInfo removeBindInfo(int type){
        AccountBindPresenter.BindInfo bindInfo =  bindInfos.remove(type);
        AccountBindPresenter.debug = hasPhoneOrEmailBind();
        return bindInfo;
    }

    public boolean hasAnyBind(){
        return bindInfos.values().size() > 0;
    }

    public void clearBindInfos(){
        bindInfos.clear();
        AccountBindPresenter.debug = hasPhoneOrEmailBind();
    }

    public boolean hasPhoneOrEmailBind(){
        return hasBindType(6) || hasBindType(5);
    }

    public boolean isOnlyBind(int bindType){
        // True only when the map holds exactly one entry and that entry is this type.
        return bindInfos.size() == 1 && bindInfos.containsKey(bindType);
    }

    public boolean hasBindType(int type){
        return bindInfos.containsKey(type);
    }

    public List<AccountBindPresenter.BindInfo> getBindInfos() {
        // Returns a copy, so changes to the list leave the map untouched.
        return new ArrayList<AccountBindPresenter.BindInfo>(bindInfos.values());
    }

    public void reset() {
        // After reset, get the gateway again through getInstance, because the old object's map is
        // now null.
        instance = null;
        bindInfos = null;
    }

    public String getBoundAccount() {
        // Email comes first: with both 6 and 5 present, the type 6 openId is returned; with
        // neither, the result is the empty string.
        String account = "";
        if(bindInfos.containsKey(6)){
            account = bindInfos.get(6).getOpenId();
        }else if(bindInfos.containsKey(5)){
            account = bindInfos.get(5).getOpenId();
        }

        return account;
    }

    public AccountBindPresenter.BindInfo getBindInfo(int type) {
        return bindInfos.get(type);
    }
}
