/*
 * Gson-mapped holder for an action, its parameter, a nested UserData object and a validation type,
 * read and written only through plain getters and setters.
 */
package com.obbetor.app.modules.panel.model;

import com.google.gson.annotations.SerializedName;

public class Data {

    /**
     * Each SerializedName gives the JSON key, so the m-prefixed field names never appear in the
     * JSON; a key absent from the input leaves its field null.
     */
    @SerializedName("action")
    private String mAction;
    @SerializedName("param")
    private String mParam;
    @SerializedName("user_data")
    private UserData mUserData;
    @SerializedName("validation_type")
    private String mValidationType;

    public String getAction() {
        return mAction;
    }

    public void setAction(String action) {
        mAction = action;
    }

    public String getParam() {
        return mParam;
    }

    public void setParam(String param) {
        mParam = param;
    }

    public UserData getUserData() {
        return mUserData;
    }

    public void setUserData(UserData userData) {
        mUserData = userData;
    }

    public String getValidationType() {
        return mValidationType;
    }

    public void setValidationType(String validationType) {
        mValidationType = validationType;
    }

}
