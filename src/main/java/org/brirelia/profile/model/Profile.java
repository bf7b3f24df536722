/*
 * Profile data read by Gson and passed between screens as a Parcelable. The parcel holds twenty
 * strings in one array plus the city id, in a fixed index order shared by texts() and the Parcel
 * constructor. getName and getFilledPercent both use filled(), which drops null and empty strings.
 */
package org.brirelia.profile.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.brirelia.Checkin;
import org.brirelia.activities.event.fragment.entity.Event;

/**
 * A user's profile as the server sends it (Gson) and as screens pass it on (Parcelable). The id is
 * numeric text. Tags, countries and hobby are comma-separated lists.
 */
public class Profile implements Parcelable {

    @SerializedName("id")
    private String id;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("avatar_url")
    private String avatarUrl;
    @SerializedName("company")
    private String company;
    @SerializedName("position")
    private String position;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("city")
    private String city;
    /**
     * Numeric city reference beside the city name; stays 0 when the server omits it.
     */
    @SerializedName("city_id")
    private long cityId;
    @SerializedName("status")
    private String status;
    @SerializedName("help")
    private String help;
    /**
     * Each list is one string here; splitting it is left to callers.
     */
    @SerializedName("tags")
    private String tags;
    @SerializedName("countries")
    private String countries;
    @SerializedName("hobby")
    private String hobby;
    @SerializedName("facebook")
    private String facebook;
    @SerializedName("vk")
    private String vk;
    @SerializedName("twitter")
    private String twitter;
    @SerializedName("gplus")
    private String gPlus;
    @SerializedName("site")
    private String site;
    @SerializedName("skype")
    private String skype;
    /** The events and train check-ins the profile request lists (not parcelled). */
    @SerializedName("events")
    private List<Event> events;
    /**
     * Not written to the parcel either, so a copy read back from a parcel has null here.
     */
    @SerializedName("checkins")
    private List<Checkin> checkins;

    /**
     * No-argument constructor kept beside the Parcel one; Gson uses it when present.
     */
    public Profile() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * "First Last", without the missing part.
     */
    public String getName() {
        // E.g. "Ann" with a null last name gives "Ann"; two empty parts give "".
        return TextUtils.join(" ", filled(firstName, lastName));
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public long getCityId() {
        return cityId;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setCityId(long cityId) {
        this.cityId = cityId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getCountries() {
        return countries;
    }

    public void setCountries(String countries) {
        this.countries = countries;
    }

    public String getHobby() {
        return hobby;
    }

    public void setHobby(String hobby) {
        this.hobby = hobby;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getGPlus() {
        return gPlus;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getSkype() {
        return skype;
    }

    public void setSkype(String skype) {
        this.skype = skype;
    }

    public List<Event> getEvents() {
        return events;
    }

    public List<Checkin> getCheckins() {
        return checkins;
    }

    /**
     * How complete the profile is: the share of its filled fields, 0 to 100.
     */
    public int getFilledPercent() {
        // Nineteen fields, without id and cityId; a field counts as filled when it is non-null and
        // non-empty, so whitespace counts too.
        String[] fields = {firstName, lastName, avatarUrl, company, position, email, phone, city, status, help,
                tags, countries, hobby, facebook, vk, twitter, gPlus, site, skype};
        // Integer division rounds down: 5 of 19 filled gives 500 / 19 = 26; all 19 give 100 and
        // none give 0.
        return filled(fields).size() * 100 / fields.length;
    }

    /**
     * Keeps the given order and drops null and empty values via TextUtils.isEmpty.
     */
    private static List<String> filled(String... values) {
        List<String> result = new ArrayList<>();
        for (String value : values) {
            if (!TextUtils.isEmpty(value)) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * This index order is the parcel layout, id at 0 through skype at 19; a new field must be
     * added here and in the Parcel constructor at the same index.
     */
    private String[] texts() {
        return new String[]{id, firstName, lastName, avatarUrl, company, position, email, phone, city, status, help,
                tags, countries, hobby, facebook, vk, twitter, gPlus, site, skype};
    }

    protected Profile(Parcel in) {
        // createStringArray reads the length that writeStringArray wrote; reads must follow the
        // write order, the array first and then cityId.
        String[] t = in.createStringArray();
        id = t[0];
        firstName = t[1];
        lastName = t[2];
        avatarUrl = t[3];
        company = t[4];
        position = t[5];
        email = t[6];
        phone = t[7];
        city = t[8];
        status = t[9];
        help = t[10];
        tags = t[11];
        countries = t[12];
        hobby = t[13];
        facebook = t[14];
        vk = t[15];
        twitter = t[16];
        gPlus = t[17];
        site = t[18];
        skype = t[19];
        // Read after the array because writeToParcel writes it after.
        cityId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(texts());
        dest.writeLong(cityId);
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; Android looks up this field by the name CREATOR.
     */
    public static final Creator<Profile> CREATOR = new Creator<Profile>() {
        @Override
        public Profile createFromParcel(Parcel in) {
            return new Profile(in);
        }

        @Override
        public Profile[] newArray(int size) {
            return new Profile[size];
        }
    };
}
