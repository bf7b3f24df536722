/*
 * Models one person checked in to an event, used through three mechanisms. ORMLite maps the
 * @DatabaseField members to the checkin_people table, Gson fills the @SerializedName members from
 * JSON, and Parcelable carries a subset of fields between Android components. The three sets
 * differ: eventCheckIn and scheduleThemeList have no column; isSpeaker, firstName, lastName and
 * eventId have no JSON name annotation; and the parcel holds only 23 of the 34 fields. The
 * accessors are plain getters and setters, except getNameAll, which joins the name parts, and the
 * isSpeaker pair, which converts between a boolean and an int column.
 */
package org.brirelia.activities.event.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.List;

import org.brirelia.activities.event.fragment.entity.Event;
import org.brirelia.schedule.api.ScheduleEvents;

@DatabaseTable(tableName = "checkin_people")
public class CheckInPeopleResponse implements Parcelable, Serializable {

	@DatabaseField(columnName = "event_id") private long eventId;
	/**
	 * Read through getId. The class has no setter for this field.
	 */
	@DatabaseField(columnName = "id") @Expose(serialize = true) @SerializedName("id")     private long   Id;
	@DatabaseField(columnName = "role") @Expose(serialize = true) @SerializedName("role") private String role;
	@DatabaseField(columnName = "sort") @Expose(serialize = true) @SerializedName("sort") private long   sort;
	@DatabaseField(columnName = "user_id") @Expose(serialize = true) @SerializedName("user_id") private int    userId;
	@DatabaseField(columnName = "description") @Expose(serialize = true) @SerializedName("description") private String description;
	@DatabaseField(columnName = "name") @Expose(serialize = true) @SerializedName("name") private String name;

	@DatabaseField(columnName = "friend") @Expose(serialize = true) @SerializedName("friend") private int    friend;
	@DatabaseField(columnName = "email") @Expose(serialize = true) @SerializedName("email") private String email;
	@DatabaseField(columnName = "phone") @Expose(serialize = true) @SerializedName("phone") private String phone;
	@DatabaseField(columnName = "homepage") @Expose(serialize = true) 
	@SerializedName("homepage") private String homePage;
	@DatabaseField(columnName = "facebook") @Expose(serialize = true)
	@SerializedName("facebook") private String facebookPage;
	@DatabaseField(columnName = "twitter") @Expose(serialize = true)
	@SerializedName("twitter") private String twitterPage;
	@DatabaseField(columnName = "linkedin") @Expose(serialize = true)
	@SerializedName("linkedin") private String linkedinPage;
	@DatabaseField(columnName = "gplus") @Expose(serialize = true)
	@SerializedName("gplus") private String gpluspage;
	@DatabaseField(columnName = "vk") @Expose(serialize = true)
	@SerializedName("vk") private String  vkPage;
	@DatabaseField(columnName = "youtube") @Expose(serialize = true)
	@SerializedName("youtube") private String youtubePage;
	@DatabaseField(columnName = "avatar_url") @Expose(serialize = true)
	@SerializedName("avatar_url") private String avatarUrl;
	@DatabaseField(columnName = "avatar") @Expose(serialize = true)
	@SerializedName("avatar") private String avatar;
	@DatabaseField(columnName = "status") @Expose(serialize = true)
	@SerializedName("status") private String status;
	@DatabaseField(columnName = "help") @Expose(serialize = true)
	@SerializedName("help") private String help;
	@DatabaseField(columnName = "company") @Expose(serialize = true)
	@SerializedName("company") private String company;
	@DatabaseField(columnName = "position") @Expose(serialize = true)
	@SerializedName("position") private String position;
	@DatabaseField(columnName = "title") @Expose(serialize = true)
	@SerializedName("title") private String title;
	/**
	 * These three columns carry no JSON name annotation. isSpeaker is kept as an int column and is
	 * exposed as a boolean through getIsSpeaker and setIsSpeaker.
	 */
	@DatabaseField(columnName = "is_speaker") private int isSpeaker;
	@DatabaseField(columnName = "first_name") private String firstName;
	@DatabaseField(columnName = "last_name") private String lastName;
	@DatabaseField(columnName = "city") @Expose(serialize = true)
	@SerializedName("city") private String city;
	@DatabaseField(columnName = "city_id") @Expose(serialize = true)
	@SerializedName("city_id") private long   cityId;
	@DatabaseField(columnName = "favorite") @Expose(serialize = true)
	@SerializedName("favorite") private int favorite;
	@DatabaseField(columnName = "role_id") @Expose(serialize = true)
	@SerializedName("role_id") private int    roleId;
	@SerializedName("event_checkin")
	@Expose(serialize = true) private EventCheckIn           eventCheckIn;
	/**
	 * A foreign column: ORMLite stores the Event's id here, and foreignAutoRefresh makes it load
	 * the whole Event when this row is queried. This field is in neither the JSON nor the parcel.
	 */
	@DatabaseField(columnName = "event", foreign = true, foreignAutoRefresh = true) private Event   event;
	/**
	 * A JSON-only list; neither the table nor the parcel keeps it.
	 */
	@SerializedName("schedule_theme")
	@Expose(serialize = true) private List<ScheduleEvents> scheduleThemeList;
	public static final String            USER_CHECKIN_TAG = "USER_CHECKIN_TAG";

	/**
	 * ORMLite needs a no-argument constructor to build the objects it reads from the table.
	 */
	public CheckInPeopleResponse() {
		super();
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public long getCityId() {
		return cityId;
	}

	public void setCityId(long cityId) {
		this.cityId = cityId;
	}

	/**
	 * No file descriptors are written, so the flags are 0.
	 */
	@Override public int describeContents() {
		return 0;
	}

	// Order must match the Parcel constructor below
	@Override public void writeToParcel(Parcel dest, int flags) {
		// Only 23 fields travel. Id, eventId, role, sort, avatar, title, firstName, isSpeaker,
		// event, eventCheckIn and scheduleThemeList are skipped, so a copy rebuilt from the parcel
		// has them at 0 or null. Such a copy's getNameAll drops the first name and returns " Lee"
		// rather than "Ann Lee".
		dest.writeInt(userId);
		dest.writeString(name);
		dest.writeInt(friend);
		dest.writeString(avatarUrl);
		dest.writeString(status);
		dest.writeString(help);
		dest.writeString(company);
		dest.writeString(position);
		dest.writeString(city);
		dest.writeLong(cityId);
		dest.writeInt(favorite);
		dest.writeInt(roleId);
		dest.writeString(lastName);
		dest.writeString(description);
		dest.writeString(email);
		dest.writeString(phone);
		dest.writeString(homePage);
		dest.writeString(facebookPage);
		dest.writeString(twitterPage);
		// gpluspage is written before linkedinPage, the reverse of their declaration order. The
		// constructor reads them in this same order.
		dest.writeString(gpluspage);
		dest.writeString(linkedinPage);
		dest.writeString(vkPage);
		dest.writeString(youtubePage);
	}

	/**
	 * A Parcel stores no field names, so each read takes the next value in the stream. A readInt
	 * where a String was written, or a swapped pair, silently shifts every later field.
	 */
	protected CheckInPeopleResponse(Parcel in) {
		userId = in.readInt();
		name = in.readString();
		friend = in.readInt();
		avatarUrl = in.readString();
		status = in.readString();
		help = in.readString();
		company = in.readString();
		position = in.readString();
		city = in.readString();
		cityId = in.readLong();
		favorite = in.readInt();
		roleId = in.readInt();
		lastName = in.readString();

		description = in.readString();
		email = in.readString();
		phone = in.readString();
		homePage = in.readString();
		facebookPage = in.readString();
		twitterPage = in.readString();
		gpluspage = in.readString();
		linkedinPage = in.readString();
		vkPage = in.readString();
		youtubePage = in.readString();
	}

	/**
	 * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
	 * newArray supplies typed arrays of the requested size.
	 */
	public static final Parcelable.Creator<CheckInPeopleResponse> CREATOR =
			new Parcelable.Creator<CheckInPeopleResponse>() {
				@Override
				public CheckInPeopleResponse createFromParcel(Parcel in) {
					return new CheckInPeopleResponse(in);
				}

				@Override
				public CheckInPeopleResponse[] newArray(int size) {
					return new CheckInPeopleResponse[size];
				}
			};

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	/**
	 * Adds the space only when lastName is present. "Ann" and "Lee" give "Ann Lee"; "Ann" and null
	 * give "Ann"; null and "Lee" give " Lee" with a leading space; both null give an empty string.
	 */
	public String getNameAll() {
		return (firstName != null ? firstName : "") + (lastName != null ? " " + lastName : "");
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public long getSort() {
		return sort;
	}

	public void setSort(long sort) {
		this.sort = sort;
	}

	public long getId() {
		return Id;
	}

	/**
	 * Only a stored 1 counts as a speaker; 0 or any other number reads as false.
	 */
	public boolean getIsSpeaker() {
		return (isSpeaker == 1);
	}

	public void setIsSpeaker(boolean isSpeaker) {
		// Maps back to 1 or 0, so the int column round-trips through getIsSpeaker.
		this.isSpeaker = isSpeaker ? 1 : 0;
	}

	public void setEvent(Event event) {
		this.event = event;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFriend() {
		return friend;
	}

	public void setFriend(int friend) {
		this.friend = friend;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public int getFavorite() {
		return favorite;
	}

	public void setFavorite(int favorite) {
		this.favorite = favorite;
	}

	public int getRoleId() {
		return roleId;
	}

	public void setRoleId(int roleId) {
		this.roleId = roleId;
	}

	public EventCheckIn getEventCheckIn() {
		return eventCheckIn;
	}

	public long getEventId() {
		return eventId;
	}

	public void setEventId(long eventId) {
		this.eventId = eventId;
	}

	public void setEventCheckIn(EventCheckIn eventCheckIn) {
		this.eventCheckIn = eventCheckIn;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<ScheduleEvents> getScheduleThemeList() {
		return scheduleThemeList;
	}

	public void setScheduleThemeList(List<ScheduleEvents> scheduleThemeList) {
		this.scheduleThemeList = scheduleThemeList;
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

    public String getHomePage() {
        return homePage;
    }

    public void setHomePage(String homePage) {
        this.homePage = homePage;
    }

    public String getFacebookPage() {
        return facebookPage;
    }

    public void setFacebookPage(String facebookPage) {
        this.facebookPage = facebookPage;
    }

    public String getTwitterPage() {
        return twitterPage;
    }

    public void setTwitterPage(String twitterPage) {
        this.twitterPage = twitterPage;
    }

    public String getLinkedinPage() {
        return linkedinPage;
    }

    public void setLinkedinPage(String linkedinPage) {
        this.linkedinPage = linkedinPage;
    }

    public String getGpluspage() {
        return gpluspage;
    }

    public void setGpluspage(String gpluspage) {
        this.gpluspage = gpluspage;
    }

    public String getVkPage() {
        return vkPage;
    }

    public void setVkPage(String vkPage) {
        this.vkPage = vkPage;
    }

    public String getYoutubePage() {
        return youtubePage;
    }

    public void setYoutubePage(String youtubePage) {
        this.youtubePage = youtubePage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
	public String toString() {
		// Prints a subset of the fields, leaving out the id, first and last names and contact
		// links. eventCheckIn appears through its own toString, or as null.
		return "CheckInPeopleResponse [userId=" + userId + ", name=" + name + ", friend=" + friend + ", avatarUrl=" +
		       avatarUrl + ", status=" + status + ", help=" + help + ", company=" + company + ", description" +description+
		       ", position=" + position + ", eventCheckIn=" + eventCheckIn + ", favorite =" + favorite + ", role_id =" +
		       roleId + "]";
	}

	/**
	 * A non-static inner class, so each instance holds a reference to an enclosing
	 * CheckInPeopleResponse. Gson fills it from the nested event_checkin object. Its eventId is an
	 * int, while the outer eventId is a long.
	 */
	public class EventCheckIn {

		@SerializedName("checkin_text") @Expose(serialize = true)    private String  checkinText;
		@SerializedName("event_id") @Expose(serialize = true)        private int     eventId;
		@SerializedName("interest") @Expose(serialize = true)        private String  interest;

		public int getEventId() {
			return eventId;
		}

		public void setEventId(int eventId) {
			this.eventId = eventId;
		}

		public String getCheckinText() {
			return checkinText;
		}

		/**
		 * The interest value is not included.
		 */
		@Override public String toString() {
			return "EventCheckIn [eventId=" + eventId + ", checkinText=" + checkinText + "]";
		}

		public String getInterest() {
			return interest;
		}

		public void setInterest(String interest) {
			this.interest = interest;
		}


	}

	public enum USERS {
		ALL, FRIEDS, FROM_REGION, FAVORITE
	}
}
