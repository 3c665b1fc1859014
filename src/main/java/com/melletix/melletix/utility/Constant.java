package com.melletix.melletix.utility;

import com.welvelix.utils.Constants;

/**
 * The app's backend addresses, all under http://SERVER/datingPro/ where SERVER is
 * Constants.SERVER (the system property melletix.server). Every call is a POST with an
 * urlencoded form (multipart where noted) and answers JSON with errFlag (0 ok, 1 error) and errMsg.
 * Parameters, and what comes back besides errFlag/errMsg:
 * <ul>
 * <li>login_url: ent_user_fbid, ent_first_name, ent_last_name, ent_sex, ent_age, ent_profile_pic (URL),
 * optional ent_status, ent_pers_desc, ent_latitude, ent_longitude. Creates or updates the user and signs
 * in; answers the profile as getProfile_url does.</li>
 * <li>findMatches_url: ent_user_fbid; users[] {fbId, firstName, lastName, age, sex, pPic, images[],
 * status, persDesc, latitude, longitude, lastActive}, the users not yet liked/disliked or blocked.</li>
 * <li>getProfile_url: ent_user_fbid (the user shown); the same fields at the top level.</li>
 * <li>inviteaction_url: ent_user_fbid, ent_invitee_fbid, ent_user_action (1 like, 2 dislike); errNum 29
 * (errFlag 0) done, a like returned makes a match; errNum 37 (errFlag 1) refused.</li>
 * <li>getliked_url: ent_user_fbid; likes[] {fbId, fName, pPic, flag (3, or 4 when blocked), ladt, status,
 * latitude, longitude, age, sex}, the user's matches.</li>
 * <li>blockUser_url: ent_user_fbid, ent_user_block_fbid, ent_flag. unmatchUser_url: ent_user_fbid,
 * ent_unmatch_user_fbid, ent_submit. reportaction_url: ent_user_fbid, ent_reported_fbid.</li>
 * <li>upload_user_pic: ent_user_fbid, ent_index_id (0-5), ent_userimage (base64); url.
 * upload_image_url (multipart): file, ent_user_fbid; url.</li>
 * <li>create_moment_url (multipart): file, message, ent_user_fbid; moment_id.
 * get_moments_url = get_moment_url: ent_user_fbid, type (friends = moments of my matches, else mine);
 * moments[]. like_moment_url: ent_user_fbid, moment_id, like_flag (1 like, 0 unlike).
 * delete_moment_url: ent_user_fbid, moment_id. get_moment_activities_url: ent_user_fbid; activities[]
 * (likes on my moments).</li>
 * <li>get_setting_url = preference_url: ent_user_fbid; setting {notification_new_matches,
 * notification_messages, notification_moment, notification_moment_likes}. update_setting_url: ent_user_fbid
 * and those four fields ("1"/"0").</li>
 * <li>PUSH_MESSAGE: ent_user_fbid, ent_user_recever_fbid, ent_message, ent_msg_type; errNum 71 when the
 * receiver is signed out, else 0. logout_url: ent_user_fbid. deleteUserAccount_url: ent_user_fbid;
 * errNum 62 without an id, 31 for an unknown user.</li>
 * <li>ButtOfTheMonth: no parameters; info[0] {buutid, fname, lname, image, fid, likes}.
 * MyProfileButtList = publicButts: fid; info[] {buutid, image, like, dislike}, errNum.</li>
 * </ul>
 */
public class Constant {

	private static final String BASE = "http://" + Constants.SERVER + "/datingPro/";
	private static final String API = BASE + "api/";

	public static final String login_url = API + "login";
	public static final String findMatches_url = API + "find_matches";
	public static final String getProfile_url = API + "get_profile";
	public static final String inviteaction_url = API + "invite_action";
	public static final String getliked_url = API + "get_liked";
	public static final String blockUser_url = API + "block_user";
	public static final String unmatchUser_url = API + "unmatch_user";
	public static final String reportaction_url = API + "report_user";
	public static final String upload_user_pic = API + "upload_user_pic";
	public static final String upload_image_url = API + "upload_image";
	public static final String create_moment_url = API + "create_moment";
	public static final String get_moments_url = API + "get_moments";
	public static final String get_moment_url = get_moments_url;
	public static final String like_moment_url = API + "like_moment";
	public static final String delete_moment_url = API + "delete_moment";
	public static final String get_moment_activities_url = API + "moment_activities";
	public static final String get_setting_url = API + "get_setting";
	public static final String preference_url = get_setting_url;
	public static final String update_setting_url = API + "update_setting";
	public static final String PUSH_MESSAGE = API + "push_message";
	public static final String logout_url = API + "logout";
	public static final String deleteUserAccount_url = API + "delete_account";
	public static final String ButtOfTheMonth = API + "butt_of_month";
	public static final String MyProfileButtList = API + "my_butts";
	public static final String publicButts = MyProfileButtList;

	/** Shown where a user has no picture; the backend serves it. */
	public static final String defaultImageUrl = BASE + "images/default.png";

	/** Bundle key: true when a profile is opened from a chat, so no like/dislike bar is shown. */
	public static final String isFromChatScreen = "isFromChatScreen";

	/**
	 * The picture URL to load: the default picture for a missing one, plain http for an https link to
	 * our backend (it serves http only), any other URL unchanged.
	 */
	public static String checkHttpsString(String url) {
		if (url == null || url.trim().isEmpty()) {
			return defaultImageUrl;
		}
		url = url.trim();
		if (url.startsWith("https://" + Constants.SERVER + "/")) {
			return "http://" + url.substring("https://".length());
		}
		return url;
	}
}
