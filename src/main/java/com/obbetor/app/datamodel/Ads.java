/*
 * Holds one classified ad and carries it between Android components as a Parcelable. Setters exist
 * only for the id, the text fields and the three location ids. The names, flags, poster and lists
 * have only getters, so they are filled by deserialization or by the Parcel constructor.
 * writeToParcel and the protected Parcel constructor must walk the fields in the same sequence,
 * and Android calls CREATOR to rebuild an instance.
 */
package com.obbetor.app.datamodel;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * One ad as the server sends it. Each JSON key is the field name. The flags status, gotop,
 * premium, highlight and showEmail are boxed and stay null when the key is missing.
 */
public class Ads implements Parcelable {

    /**
     * Boxed like every number here, and parcelled with writeValue so that a null id survives the
     * round trip.
     */
    private Long id;
    private String title;
    private String description;
    private String telephone;
    private String price;
    private String address;
    /**
     * Boxed ids, each written with writeValue and read back with the Long class loader.
     */
    private Long categoryId;
    private Long regionId;
    private Long cityId;
    private String region;
    private String city;
    private String categoryName;
    /**
     * May be null: writeTypedList records a null list, and createTypedArrayList reads it back as
     * null.
     */
    private List<Img> img;
    private String humanTime;
    private String statusName;
    private Integer status;
    private Integer gotop;
    private Integer premium;
    private Integer highlight;
    private Integer showEmail;
    private String contactEmail;
    private String userName;
    private Long userId;
    /**
     * Last value in the parcel, written after userId.
     */
    private List<CustomField> customFields;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getRegionId() {
        return regionId;
    }

    public void setRegionId(Long regionId) {
        this.regionId = regionId;
    }

    public Long getCityId() {
        return cityId;
    }

    public void setCityId(Long cityId) {
        this.cityId = cityId;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public List<Img> getImg() {
        return img;
    }

    public String getHumanTime() {
        return humanTime;
    }

    public String getStatusName() {
        return statusName;
    }

    public Integer getStatus() {
        return status;
    }

    public Integer getGotop() {
        return gotop;
    }

    public Integer getPremium() {
        return premium;
    }

    public Integer getHighlight() {
        return highlight;
    }

    public Integer getShowEmail() {
        return showEmail;
    }

    public String getContactEmail() {
        return contactEmail;
    }

    public String getUserName() {
        return userName;
    }

    public Long getUserId() {
        return userId;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeValue(this.id);
        // writeString and readString keep null, so missing text stays null after unparcelling.
        dest.writeString(this.title);
        dest.writeString(this.description);
        dest.writeString(this.telephone);
        dest.writeString(this.price);
        dest.writeString(this.address);
        dest.writeValue(this.categoryId);
        dest.writeValue(this.regionId);
        dest.writeValue(this.cityId);
        dest.writeString(this.region);
        dest.writeString(this.city);
        dest.writeString(this.categoryName);
        // Each element is written by its own writeToParcel, so Img has to parcel itself
        // consistently.
        dest.writeTypedList(this.img);
        dest.writeString(this.humanTime);
        dest.writeString(this.statusName);
        // Flags go through writeValue, which tags the type, so null and 0 stay distinct.
        dest.writeValue(this.status);
        dest.writeValue(this.gotop);
        dest.writeValue(this.premium);
        dest.writeValue(this.highlight);
        dest.writeValue(this.showEmail);
        dest.writeString(this.contactEmail);
        dest.writeString(this.userName);
        dest.writeValue(this.userId);
        dest.writeTypedList(this.customFields);
    }

    /**
     * Leaves every field null until a deserializer or the setters fill it.
     */
    public Ads() {
    }

    /**
     * A read out of step shifts every later value into the wrong field, or fails a cast.
     */
    protected Ads(Parcel in) {
        // readValue returns the object whose type writeValue tagged. The Long cast holds because
        // only a Long or null was written here.
        this.id = (Long) in.readValue(Long.class.getClassLoader());
        this.title = in.readString();
        this.description = in.readString();
        this.telephone = in.readString();
        this.price = in.readString();
        this.address = in.readString();
        this.categoryId = (Long) in.readValue(Long.class.getClassLoader());
        this.regionId = (Long) in.readValue(Long.class.getClassLoader());
        this.cityId = (Long) in.readValue(Long.class.getClassLoader());
        this.region = in.readString();
        this.city = in.readString();
        this.categoryName = in.readString();
        // Img.CREATOR rebuilds each image; the result is a new ArrayList, or null if a null list
        // was written.
        this.img = in.createTypedArrayList(Img.CREATOR);
        this.humanTime = in.readString();
        this.statusName = in.readString();
        // The Integer casts hold for the same reason as the Long ones above.
        this.status = (Integer) in.readValue(Integer.class.getClassLoader());
        this.gotop = (Integer) in.readValue(Integer.class.getClassLoader());
        this.premium = (Integer) in.readValue(Integer.class.getClassLoader());
        this.highlight = (Integer) in.readValue(Integer.class.getClassLoader());
        this.showEmail = (Integer) in.readValue(Integer.class.getClassLoader());
        this.contactEmail = in.readString();
        this.userName = in.readString();
        this.userId = (Long) in.readValue(Long.class.getClassLoader());
        this.customFields = in.createTypedArrayList(CustomField.CREATOR);
    }

    /**
     * Android looks up this static field by name when unparcelling, so it must stay public, static
     * and named CREATOR.
     */
    public static final Parcelable.Creator<Ads> CREATOR = new Parcelable.Creator<Ads>() {
        @Override
        public Ads createFromParcel(Parcel source) {
            return new Ads(source);
        }

        @Override
        public Ads[] newArray(int size) {
            // Used when Ads travel as a typed array.
            return new Ads[size];
        }
    };
}
