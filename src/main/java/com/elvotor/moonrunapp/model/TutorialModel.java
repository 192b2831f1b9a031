/*
 * Describes one tutorial entry, mapped from JSON by Gson through the @SerializedName keys and from
 * a Tutorials row by the Cursor constructor. CREATE_TUTORIALS_TABLE defines that table. The only
 * constructor takes a Cursor; it sets every field, turning the two numeric flags into true or
 * false.
 */
package com.elvotor.moonrunapp.model;

import android.database.Cursor;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TutorialModel {

    /**
     * Boxed types let a missing JSON value stay null; the Cursor constructor, by contrast, always
     * stores true or false for the two flags.
     */
    @Expose
    @SerializedName("appear_on_app")
    private Boolean appearOnApp;
    @Expose
    @SerializedName("full_text")
    private String fullText;
    @Expose
    @SerializedName("is_new")
    private Boolean isNew;

    /**
     * The JSON key is order but the column is tutorial_order; ORDER is a reserved SQL word, so an
     * unquoted column of that name would not parse in CREATE TABLE.
     */
    @Expose
    @SerializedName("order")
    private Integer order;
    @Expose
    @SerializedName("short_description")
    private String shortDescription;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("url_image")
    private String urlImage;
    @Expose
    @SerializedName("web_content")
    private String webContent;

    /**
     * Needs a cursor moved onto a Tutorials row; a NULL or 0 flag becomes false and any other
     * value true.
     */
    public TutorialModel(Cursor res) {
        if(  !res.isNull(res.getColumnIndex("appear_on_app")) &&    res.getShort(res.getColumnIndex("appear_on_app")) != 0){
            setAppearOnApp(true);
        }else {
            setAppearOnApp(false);
        }
        setFullText(    res.getString(res.getColumnIndex("full_text")));

        if(  !res.isNull(res.getColumnIndex("is_new")) &&    res.getShort(res.getColumnIndex("is_new")) != 0){
            setIsNew(true);
        }else {
            setIsNew(false);
        }
        // Reads tutorial_order, not order, to match the table.
        setOrder(    res.getInt(res.getColumnIndex("tutorial_order")));
        setShortDescription(    res.getString(res.getColumnIndex("short_description")));
        setTitle(    res.getString(res.getColumnIndex("title")));
        setUrlImage(    res.getString(res.getColumnIndex("url_image")));
        setWebContent(    res.getString(res.getColumnIndex("web_content")));
    }



    /**
     * Column names here must match the ones the Cursor constructor looks up.
     */
    public static final String CREATE_TUTORIALS_TABLE = "CREATE TABLE Tutorials(" +
            "appear_on_app NUMERIC"+","+
            "full_text TEXT"+","+
            "is_new NUMERIC"+","+
            "tutorial_order INTEGER"+","+
            "short_description TEXT"+","+
            "title TEXT"+","+
            "url_image TEXT"+","+
            "web_content TEXT"+
            ")";

    public Boolean getAppearOnApp() {
        return appearOnApp;
    }

    public void setAppearOnApp(Boolean appearOnApp) {
        this.appearOnApp = appearOnApp;
    }

    public String getFullText() {
        return fullText;
    }

    public void setFullText(String fullText) {
        this.fullText = fullText;
    }

    public Boolean getIsNew() {
        return isNew;
    }

    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setUrlImage(String urlImage) {
        this.urlImage = urlImage;
    }

    public String getWebContent() {
        return webContent;
    }

    public void setWebContent(String webContent) {
        this.webContent = webContent;
    }
}
