package org.brirelia.web.params;

/**
 * Full URLs of the app's REST calls. Templates with %s are filled with String.format, in the
 * order each constant's comment gives; EVENT_INFO is followed directly by the event id.
 */
public class RestUrls {
	public static final String BASE = "https://api2.eventhub.example/api/v3/";

	public static final String AUTHINTICATE_BY_EMAIL_NEW = BASE + "auth/email";
	public static final String REGISTER_USER_BY_EMAIL = BASE + "auth/email/register";
	/** body WMFAuth: the id the social network gave the user */
	public static final String AUTHINTICATE_BY_SOCIAL = BASE + "auth/social";
	/** {"status": 1} while the signed-in user may use the company's app */
	public static final String IS_BANED = BASE + "users/banned";
	/** POST reads a profile (body user id, company id); PUT updates the caller's own. */
	public static final String PROFILE_INFO = BASE + "users/profile";
	public static final String PROFILE_UPDATE = BASE + "users/profile";
	public static final String FRIENDS = BASE + "users/friends";
	public static final String PUSH_REGISTRATION = BASE + "users/push";
	public static final String COMPANY_CODE = BASE + "companies/code";
	/** company id, chat id */
	public static final String CHAT_COMPANY_MESSAGE = BASE + "companies/%s/chats/%s/messages";
	public static final String SEND_COMPANY_MESSAGE = BASE + "companies/chats/messages";
	public static final String FEED = BASE + "feed";
	public static final String EVENT_INFO = BASE + "events/";
	public static final String EVENT_ALL = BASE + "events/search";
	public static final String EVENT_CATEGORIES = BASE + "events/categories";
	public static final String EVENT_ADD_PLANNED = BASE + "events/checkin";
	/** event id */
	public static final String EVENT_VOTE = BASE + "events/%s/vote";
	/** event id, poll id */
	public static final String EVENT_POLLS_ANSWERS_NEW = BASE + "events/%s/polls/%s/answers";
	public static final String AUTOCOMPLETE = BASE + "places/autocomplete";
	/** news id */
	public static final String NEWS_COMMENTS = BASE + "news/%s/comments";
	/** news id, comment id */
	public static final String NEWS_COMMENTS_DELETE = BASE + "news/%s/comments/%s";
	/** news id */
	public static final String NEWS_LIKE = BASE + "news/%s/like";
	/** news id */
	public static final String NEWS_VIEW = BASE + "news/%s/view";
	public static final String MEETING_RESPONSE = BASE + "meetings/response";
	public static final String EVENT_BOUGHT_TICKETS = BASE + "events/%s/tickets/my";
	public static final String EVENT_LOCATIONS = BASE + "events/%s/locations";
	public static final String EVENT_SPONSORS = BASE + "events/%s/sponsors";
	public static final String EVENT_CHECKIN_REMOVE = BASE + "events/%s/checkin";
	public static final String EVENT_SEND_PUSH = BASE + "events/%s/push";
	public static final String FAVORITE_USER = BASE + "users/%s/favorite";
	public static final String PLATON_REGISTER = BASE + "events/%s/tickets";
	public static final String PLATON_PAYMENT = BASE + "payments/platon";
	/** event id */
	public static final String EVENT_SCHEDULE = BASE + "events/%s/schedule";
	/** schedule session id; POST marks, DELETE unmarks */
	public static final String SCHEDULE_FAVORITE = BASE + "schedule/%s/favorite";
	/** schedule session id */
	public static final String SCHEDULE_FAVORITES = BASE + "schedule/%s/favorites";
	/** schedule session id */
	public static final String SCHEDULE_QUESTIONS = BASE + "schedule/%s/questions";
	/** event id */
	public static final String EVENT_POLLS = BASE + "events/%s/polls";
	/** event id, poll id, answer id; POST likes, DELETE takes the like back */
	public static final String EVENT_POLL_ANSWER_LIKE = BASE + "events/%s/polls/%s/answers/%s/like";
}
