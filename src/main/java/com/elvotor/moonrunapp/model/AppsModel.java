/*
 * One app record built in two ways: Gson fills the fields from apps_android.json through the
 * @SerializedName keys, and the Cursor constructor reads the same fields from the Apps table. Most
 * column names match the JSON keys, but three do not: app_appear_on_app, apps_order and
 * mobile_store. The model has getters only, so a record stays as it was parsed or read.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * An app that works with the sensor, as listed in apps_android.json and stored in the Apps table.
 * The flags are primitives, so a key missing from the JSON reads as false.
 */
public class AppsModel {

    @Expose
    @SerializedName("appear_on_app")
    private boolean appearOnApp;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("is_jumps")
    private boolean isJumps;
    @Expose
    @SerializedName("is_speed")
    private boolean isSpeed;
    @Expose
    @SerializedName("is_squats")
    private boolean isSquats;
    @Expose
    @SerializedName("is_turns")
    private boolean isTurns;
    @Expose
    @SerializedName("name")
    private String name;

    /**
     * The JSON key is "order" but the column is apps_order, because ORDER is a reserved word in
     * SQL.
     */
    @Expose
    @SerializedName("order")
    private Integer order;
    @Expose
    @SerializedName("recommended")
    private boolean recommended;
    @Expose
    @SerializedName("thumbnail")
    private String thumbnail;
    @Expose
    @SerializedName("tencent_store")
    private String tencentStore;
    @Expose
    @SerializedName("oppo_store")
    private String oppoStore;
    @Expose
    @SerializedName("url_website")
    private String urlWebsite;
    @Expose
    @SerializedName("huawei_store")
    private String huaweiStore;
    /**
     * The 360 Mobile Assistant store; its column is mobile_store.
     */
    @Expose
    @SerializedName("360mobile_store")
    private String _360mobileStore;
    @Expose
    @SerializedName("xiaomi_store")
    private String xiaomiStore;
    @Expose
    @SerializedName("baidu_store")
    private String baiduStore;
    @Expose
    @SerializedName("vivo_store")
    private String vivoStore;
    @Expose
    @SerializedName("pp_store")
    private String ppStore;
    @Expose
    @SerializedName("china_store")
    private String chinaStore;
    @Expose
    @SerializedName("anzhi_store")
    private String anzhiStore;
    @Expose
    @SerializedName("apk_url")
    private String apkUrl;

    /**
     * Expects the cursor already positioned on a row of the Apps table. Flag columns become false
     * when NULL or zero.
     */
    public AppsModel(Cursor res) {
        // Reads column app_appear_on_app, while the JSON key is appear_on_app; a change to one
        // name has to be matched in the table schema or the JSON.
        appearOnApp = flag(res, "app_appear_on_app");
        // Text columns are read as strings one by one; the store link columns below use the JSON
        // key as their column name, except the 360 store.
        description = res.getString(res.getColumnIndex("description"));
        isJumps = flag(res, "is_jumps");
        isSpeed = flag(res, "is_speed");
        isSquats = flag(res, "is_squats");
        isTurns = flag(res, "is_turns");
        name = res.getString(res.getColumnIndex("name"));
        // The int is boxed here, so a model read from the table always has an order. A Gson model
        // whose JSON lacks "order" keeps null instead.
        order = res.getInt(res.getColumnIndex("apps_order"));
        recommended = flag(res, "recommended");
        thumbnail = res.getString(res.getColumnIndex("thumbnail"));
        tencentStore = res.getString(res.getColumnIndex("tencent_store"));
        oppoStore = res.getString(res.getColumnIndex("oppo_store"));
        urlWebsite = res.getString(res.getColumnIndex("url_website"));
        huaweiStore = res.getString(res.getColumnIndex("huawei_store"));
        _360mobileStore = res.getString(res.getColumnIndex("mobile_store"));
        xiaomiStore = res.getString(res.getColumnIndex("xiaomi_store"));
        baiduStore = res.getString(res.getColumnIndex("baidu_store"));
        vivoStore = res.getString(res.getColumnIndex("vivo_store"));
        ppStore = res.getString(res.getColumnIndex("pp_store"));
        chinaStore = res.getString(res.getColumnIndex("china_store"));
        anzhiStore = res.getString(res.getColumnIndex("anzhi_store"));
        apkUrl = res.getString(res.getColumnIndex("apk_url"));
    }

    /**
     * Looks up the column by name on each call. NULL is checked first, then any nonzero value
     * counts as true: a stored 1 or 2 gives true, and 0 gives false.
     */
    private static boolean flag(Cursor res, String column) {
        int index = res.getColumnIndex(column);
        return !res.isNull(index) && res.getShort(index) != 0;
    }

    public boolean getAppearOnApp() {
        return appearOnApp;
    }

    public String getDescription() {
        return description;
    }

    public boolean getIsJumps() {
        return isJumps;
    }

    public boolean getIsSpeed() {
        return isSpeed;
    }

    public boolean getIsSquats() {
        return isSquats;
    }

    public boolean getIsTurns() {
        return isTurns;
    }

    public String getName() {
        return name;
    }

    /**
     * Can return null only for a Gson-built model whose JSON had no "order" key.
     */
    public Integer getOrder() {
        return order;
    }

    /**
     * Like the other flags, false when the key was missing from the JSON or the column held NULL
     * or 0.
     */
    public boolean getRecommended() {
        return recommended;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTencentStore() {
        return tencentStore;
    }

    public String getOppoStore() {
        return oppoStore;
    }

    public String getUrlWebsite() {
        return urlWebsite;
    }

    public String getHuaweiStore() {
        return huaweiStore;
    }

    public String get_360mobileStore() {
        return _360mobileStore;
    }

    public String getXiaomiStore() {
        return xiaomiStore;
    }

    public String getBaiduStore() {
        return baiduStore;
    }

    public String getVivoStore() {
        return vivoStore;
    }

    public String getPpStore() {
        return ppStore;
    }

    public String getChinaStore() {
        return chinaStore;
    }

    public String getAnzhiStore() {
        return anzhiStore;
    }

    public String getApkUrl() {
        return apkUrl;
    }
}
