/*
 * Turns a push-delivered JSON news-feed message into a SocialFeedResponse holding FeedGroup
 * objects. parseNewsFeed reads the top-level action and the feeditem text, then passes each entry
 * of its newsfeed array to parseNewsFeedItem. That method walks the subjects, objects and actors
 * lists through parseSubject, which dispatches by type to parseUser, parseRestaurant, parseReview
 * or parsePhoto; parseReview and parsePhoto call further parsers for nested values. The methods
 * are static and share no state, and any exception from the nested parsers rises to parseNewsFeed,
 * which logs it.
 */
package com.application.zomato.push;

import com.application.zomato.app.AppUtils;
import com.application.zomato.model.FeedGroup;
import com.application.zomato.model.SocialFeedResponse;
import com.application.zomato.model.Restaurant2;
import com.application.zomato.model.UserData;
import com.application.zomato.model.FeedItem;
import com.zomato.logging.CrashReporter;
import com.zomato.util.StringUtils;
import com.zomato.model.Review2;
import com.zomato.model.Photo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedParser {

	/**
	 * Always returns a response object, but its newsfeed list is set only after every entry
	 * parses; if feeditem is null or absent, or any step throws (including a null argument), the
	 * list is never set and groups built so far are dropped.
	 */
	public static SocialFeedResponse parseNewsFeed(JSONObject jsonobject) {
		SocialFeedResponse local_news_response = new SocialFeedResponse();
		try {
			AppUtils.logDebug("gcm", "parsing news feed");
			if (!jsonobject.isNull("feeditem")) {
				AppUtils.logDebug("gcm", "news feed not null");
				ArrayList<FeedGroup> newsFeedsList = new ArrayList<FeedGroup>();
				// action is read without a null check, so a message with feeditem but no action
				// throws here and ends up logged with no list set.
				String local_action = jsonobject.getString("action");
				AppUtils.logDebug("gcm - action", local_action);

				String feed_item_string = jsonobject.getString("feeditem");
				// feeditem is read as text and parsed again into its own object, so text that is
				// not a JSON object throws here.
				JSONObject feed_item_object = new JSONObject(feed_item_string);
				// Worked through: action "push" parses every entry and marks it PUSH; "pop" with
				// an empty newsfeed array gives one placeholder group; any other case, including
				// "pop" with entries or an unknown action, parses the entries and marks them POP.
				if (local_action.equalsIgnoreCase("push")) {
					// The newsfeed array is fetched again on each loop check and pass, and it must
					// exist or a JSONException ends parsing.
					for (int i = 0; i < feed_item_object
							.getJSONArray("newsfeed").length(); i++) {
						// Each entry must hold a feed object, or the whole message fails.
						FeedGroup feed_group = parseNewsFeedItem(feed_item_object
								.getJSONArray("newsfeed").getJSONObject(i)
								.getJSONObject("feed"));
						feed_group.setSource("PUSH");
						newsFeedsList.add(feed_group);
					}
				} else if (local_action.equalsIgnoreCase("pop")
						&& feed_item_object.getJSONArray("newsfeed").length() == 0) {
					AppUtils.logDebug("gcm", "pop");
					FeedGroup feed_group = new FeedGroup();
					feed_group.setSource("POP");
					// This group_id comes from the top-level message rather than from feeditem,
					// and a missing key throws.
					feed_group.setGroupId(jsonobject.getString("group_id"));
					feed_group.setScore(0l);
					newsFeedsList.add(feed_group);
				} else {
					AppUtils.logDebug("gcm", "pop with object");
					for (int i = 0; i < feed_item_object
							.getJSONArray("newsfeed").length(); i++) {
						FeedGroup feed_group = parseNewsFeedItem(feed_item_object
								.getJSONArray("newsfeed").getJSONObject(i)
								.getJSONObject("feed"));
						feed_group.setSource("POP");
						newsFeedsList.add(feed_group);
					}
				}
				local_news_response.setNewsfeed(newsFeedsList);
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
		}
		return local_news_response;
	}

	/**
	 * Copies each scalar only when its key is present and non-null, so absent keys leave the
	 * FeedGroup defaults. A list is set only when its key exists: a missing key leaves the group's
	 * own default, while an array with no usable entries sets an empty list.
	 */
	public static FeedGroup parseNewsFeedItem(JSONObject jsonfeed_item)
			throws JSONException {
		FeedGroup feed_group = new FeedGroup();

		if (!jsonfeed_item.isNull("timestamp")) {
			feed_group.setTimestamp(jsonfeed_item
					.getLong("timestamp"));
		}

		if (!jsonfeed_item.isNull("group_id")) {
			feed_group.setGroupId(jsonfeed_item
					.getString("group_id"));
		}

		if (!jsonfeed_item.isNull("summary")) {
			// The summary is stored as plain text after HTML conversion.
			feed_group.setSummary(StringUtils.htmlToPlainText(jsonfeed_item
					.getString("summary")));
		}

		if (!jsonfeed_item.isNull("score")) {
			feed_group.setScore(jsonfeed_item.getLong("score"));
		}

		if (!jsonfeed_item.isNull("action")) {
			feed_group.setAction(jsonfeed_item.getString("action"));
		}

		ArrayList<FeedItem> subjects = new ArrayList<FeedItem>();

		if (!jsonfeed_item.isNull("subjects")) {
			JSONArray local_subject_array = jsonfeed_item
					.getJSONArray("subjects");
			for (int i = 0; i < local_subject_array.length(); i++) {
				JSONObject local_subject = local_subject_array
						.getJSONObject(i);
				// Entries without the wrapper key are skipped, so the list can be shorter than the
				// JSON array.
				if (!local_subject.isNull("subject")) {
					FeedItem subject = parseSubject(local_subject
							.getJSONObject("subject"));
					subjects.add(subject);
				}
			}
			feed_group.setSubjects(subjects);
		}

		ArrayList<FeedItem> objects = new ArrayList<FeedItem>();

		if (!jsonfeed_item.isNull("objects")) {
			JSONArray local_object_array = jsonfeed_item
					.getJSONArray("objects");
			for (int i = 0; i < local_object_array.length(); i++) {
				JSONObject local_object = local_object_array.getJSONObject(i);
				if (!local_object.isNull("object")) {
					// Objects and actors share the typed wrapper shape of subjects, so all three
					// go through parseSubject.
					FeedItem object = parseSubject(local_object
							.getJSONObject("object"));
					objects.add(object);
				}
			}
			feed_group.setObjects(objects);
		}

		ArrayList<FeedItem> actors = new ArrayList<FeedItem>();
		if (!jsonfeed_item.isNull("actors")) {
			JSONArray local_actor_array = jsonfeed_item
					.getJSONArray("actors");
			for (int i = 0; i < local_actor_array.length(); i++) {
				JSONObject local_actor = local_actor_array.getJSONObject(i);
				if (!local_actor.isNull("actor")) {
					FeedItem actor = parseSubject(local_actor
							.getJSONObject("actor"));
					actors.add(actor);
				}
			}
			feed_group.setActors(actors);
		}

		return feed_group;
	}

	/**
	 * The payload object is fetched before the type is compared, so a missing payload throws even
	 * for a type not handled below. For example, {"type":"photo","photo":{...}} gives a FeedItem
	 * typed photo with its Photo set; an unknown type with a payload gives a FeedItem with only
	 * its type; no type at all gives an empty FeedItem.
	 */
	public static FeedItem parseSubject(JSONObject jsonobject)
			throws JSONException {
		FeedItem subject = new FeedItem();
		if (!jsonobject.isNull("type")) {
			String local_type = jsonobject.getString("type");
			// the payload is stored under a key named after its type
			JSONObject local_subject = jsonobject.getJSONObject(local_type);
			subject.setType(local_type);

			if (local_type.equals("user")) {
				subject.setUser(parseUser(local_subject));
			} else if (local_type.equals("restaurant")) {
				subject.setRestaurant(parseRestaurant(local_subject));
			} else if (local_type.equals("review")) {
				subject.setReview(parseReview(local_subject));
			} else if (local_type.equals("photo")) {
				subject.setPhoto(parsePhoto(local_subject));
			}
		}
		return subject;
	}

	/**
	 * Every field is optional. Integer flags become booleans by comparison with 1, so
	 * liked_by_user 1 gives true and 0 or 2 give false.
	 */
	public static Review2 parseReview(JSONObject jsonobject)
			throws JSONException {
		Review2 review = new Review2();
		if (!jsonobject.isNull("rating")) {
			review.setRating(jsonobject.getLong("rating"));
		}
		if (!jsonobject.isNull("review_text")) {
			review.setReviewText(jsonobject.getString("review_text"));
		}
		if (!jsonobject.isNull("id")) {
			review.setId(jsonobject.getInt("id"));
		}
		if (!jsonobject.isNull("rating_color")) {
			review.setRatingColor(jsonobject.getString("rating_color"));
		}
		if (!jsonobject.isNull("rating_text")) {
			review.setRatingText(jsonobject.getString("rating_text"));
		}
		if (!jsonobject.isNull("review_time_friendly")) {
			review.setReviewTimeFriendly(jsonobject.getString("review_time_friendly"));
		}
		if (!jsonobject.isNull("review_last_updated_time_friendly")) {
			review.setLastUpdatedTimeFriendly(jsonobject
					.getString("review_last_updated_time_friendly"));
		}
		if (!jsonobject.isNull("timestamp")) {
			review.setTimestamp(jsonobject.getLong("timestamp"));
		}
		if (!jsonobject.isNull("review_time")) {
			review.setReviewTime(jsonobject.getString("review_time"));
		}
		if (!jsonobject.isNull("liked_by_user")) {
			review.setLikedByUser(jsonobject.getInt("liked_by_user") == 1);
		}
		if (!jsonobject.isNull("likes")) {
			review.setLikesCount(jsonobject.getInt("likes"));
		}
		if (!jsonobject.isNull("comments_count")) {
			review.setCommentsCount(jsonobject.getInt("comments_count"));
		}
		if (!jsonobject.isNull("photos_count")) {
			review.setPhotosCount(jsonobject.getInt("photos_count"));
		}
		// Each photo sits under a photo key inside its array entry; entries without it are
		// skipped.
		if (!jsonobject.isNull("photos")) {
			JSONArray photo_array = jsonobject
					.getJSONArray("photos");
			ArrayList<Photo> photos = new ArrayList<Photo>();
			for (int i = 0; i < photo_array.length(); i++) {
				JSONObject local_photo = photo_array.getJSONObject(i);
				if (!local_photo.isNull("photo")) {
					Photo photo = parsePhoto(local_photo
							.getJSONObject("photo"));
					photos.add(photo);
				}
			}
			review.setPhotos(photos);
		}
		return review;
	}

	/**
	 * id is read as a string here, unlike the integer ids of reviews, restaurants and users.
	 * is_zomato_photo is read as a JSON boolean, while is_liked is an integer flag where only 1
	 * means true.
	 */
	public static Photo parsePhoto(JSONObject json_photo) throws JSONException {
		Photo photo = new Photo();

		if (!json_photo.isNull("id")) {
			photo.setId(json_photo.getString("id"));
		}
		if (!json_photo.isNull("url")) {
			photo.setUrl(json_photo.getString("url"));
		}
		if (!json_photo.isNull("thumb_url")) {
			photo.setThumbUrl(json_photo.getString("thumb_url"));
		}
		if (!json_photo.isNull("timestamp")) {
			photo.setTimestamp(json_photo.getLong("timestamp"));
		}
		if (!json_photo.isNull("friendly_time")) {
			photo.setFriendlyTime(json_photo.getString("friendly_time"));
		}
		if (!json_photo.isNull("is_zomato_photo")) {
			photo.setZomatoPhoto(json_photo.getBoolean("is_zomato_photo"));
		}
		if (!json_photo.isNull("width")) {
			photo.setWidth(json_photo.getInt("width"));
		}
		if (!json_photo.isNull("height")) {
			photo.setHeight(json_photo.getInt("height"));
		}
		if (!json_photo.isNull("comments_count")) {
			photo.setCommentsCount(json_photo.getInt("comments_count"));
		}
		if (!json_photo.isNull("likes_count")) {
			photo.setLikesCount(json_photo.getInt("likes_count"));
		}
		if (!json_photo.isNull("is_liked")) {
			photo.setLiked(json_photo.getInt("is_liked") == 1);
		}

		// Nested user and restaurant objects reuse the same parsers as feed subjects.
		if (!json_photo.isNull("user")) {
			JSONObject photo_user = json_photo
					.getJSONObject("user");
			photo.setUser(parseUser(photo_user));
		}

		if (!json_photo.isNull("restaurant")) {
			photo.setRestaurant(parseRestaurant(json_photo
					.getJSONObject("restaurant")));

		}

		if (!json_photo.isNull("caption")) {
			photo.setCaption(json_photo.getString("caption"));
		}

		return photo;
	}

	/**
	 * Flattens the nested location, user_rating and user objects into fields of one Restaurant2;
	 * each nested field is optional once its parent object exists.
	 */
	public static Restaurant2 parseRestaurant(JSONObject json_restaurant)
			throws JSONException {
		Restaurant2 restaurant2 = new Restaurant2();
		if (!json_restaurant.isNull("id")) {
			restaurant2.setId(json_restaurant.getInt("id"));
		}
		if (!json_restaurant.isNull("name")) {
			restaurant2.setName(json_restaurant.getString("name"));
		}
		if (!json_restaurant.isNull("mobile_phone")) {
			restaurant2.setPhone(json_restaurant
					.getString("mobile_phone"));
		}
		if (!json_restaurant.isNull("mobile_phone_display")) {
			restaurant2.setPhoneDisplay(json_restaurant
					.getString("mobile_phone_display"));
		}
		if (!json_restaurant.isNull("cuisines")) {
			restaurant2.setCuisines(json_restaurant
					.getString("cuisines"));
		}
		if (!json_restaurant.isNull("thumb")) {
			restaurant2.setThumbimage(json_restaurant.getString("thumb"));
		}

		if (!json_restaurant.isNull("has_axisbank_discount")) {
			restaurant2
					.setHasAxisBankDiscount(json_restaurant.getInt("has_axisbank_discount") == 1);
		}

		if (!json_restaurant.isNull("has_citibank_discount")) {
			restaurant2.setHasCitiBankDiscount(json_restaurant.getInt("has_citibank_discount") == 1);
		}

		if (!json_restaurant.isNull("citibank_discount_detail")) {
			restaurant2.setCitiBankDiscountDetail(json_restaurant.getString("citibank_discount_detail"));
		}

		if (!json_restaurant.isNull("axisbank_discount_detail")) {
			restaurant2.setAxisBankDiscountDetail(json_restaurant.getString("axisbank_discount_detail"));
		}

		if (!json_restaurant.isNull("location")) {
			JSONObject json_location = json_restaurant
					.getJSONObject("location");
			if (!json_location.isNull("city_id")) {
				restaurant2.setCityId(json_location.getInt("city_id"));
			}
			if (!json_location.isNull("locality")) {
				restaurant2.setLocality(json_location.getString("locality"));
			}
			if (!json_location.isNull("latitude")) {
				// Coordinates are read as text and converted with Double.valueOf, so a non-numeric
				// value throws NumberFormatException, which parseNewsFeed's catch of Exception
				// still logs.
				restaurant2.setLatitude(Double.valueOf(json_location
						.getString("latitude")));
			}
			if (!json_location.isNull("longitude")) {
				restaurant2.setLongitude(Double.valueOf(json_location
						.getString("longitude")));
			}
			if (!json_location.isNull("address")) {
				restaurant2.setAddress(json_location.getString("address"));
			}
		}

		if (!json_restaurant.isNull("user_rating")) {
			JSONObject json_user_rating = json_restaurant
					.getJSONObject("user_rating");
			if (!json_user_rating.isNull("rating_color")) {
				restaurant2.setRatingColor(json_user_rating
						.getString("rating_color"));
			}
			if (!json_user_rating.isNull("votes")) {
				restaurant2.setRatingVotes(json_user_rating
						.getInt("votes"));
			}
			if (!json_user_rating.isNull("rating_text")) {
				restaurant2.setRatingText(json_user_rating
						.getString("rating_text"));
			}
			if (!json_user_rating
					.isNull("aggregate_rating")) {
				// aggregate_rating is read as a double, whereas votes is an integer.
				restaurant2.setRatingEditorOverall(json_user_rating
						.getDouble("aggregate_rating"));
			}
		}

		if (!json_restaurant.isNull("user")) {
			JSONObject json_user = json_restaurant
					.getJSONObject("user");
			// These per-user markers are stored as strings exactly as they arrive.
			if (!json_user.isNull("favorite")) {
				restaurant2.setUserFavourite(json_user
						.getString("favorite"));
			}
			if (!json_user.isNull("wishlist")) {
				restaurant2.setUserWishlist(json_user.getString("wishlist"));
			}
			if (!json_user.isNull("beenthere")) {
				restaurant2.setUserBeenthereFlag(json_user
						.getString("beenthere"));
			}
			if (!json_user.isNull("rating")) {
				// a rating of "false" means the user has no rating
				if (!json_user.get("rating").toString()
						.equals("false")) {
					restaurant2.setRating_user(json_user
							.getDouble("rating"));
					restaurant2.setRatingColor_user(json_user
							.getString("rating_color"));
				}

			}
		}
		return restaurant2;
	}

	/**
	 * Copies every listed key only when present and non-null, so a sparse user object yields a
	 * UserData with defaults for the rest. Integer flags such as is_verified, is_followed and
	 * is_following_back become true only for the value 1.
	 */
	public static UserData parseUser(JSONObject json_user) throws JSONException {
		UserData user = new UserData();

		if (!json_user.isNull("id")) {
			user.setId(json_user.getInt("id"));
		}
		if (!json_user.isNull("name")) {
			user.setName(json_user.getString("name"));
		}

		if (!json_user.isNull("foodie_level")) {
			user.setLevel(json_user.getString("foodie_level"));
		}

		if (!json_user.isNull("foodie_color")) {
			user.setLevelColor(json_user.getString("foodie_color"));
		}
		if (!json_user.isNull("no_of_ratings")) {
			user.setRatingsCount(json_user.getInt("no_of_ratings"));
		}

		if (!json_user.isNull("no_of_wishlists")) {
			user.setWishlistsCount(json_user.getInt("no_of_wishlists"));
		}

		if (!json_user.isNull("no_of_beenthere")) {
			user.setBeenThereCount(json_user.getInt("no_of_beenthere"));
		}

		if (!json_user.isNull("no_of_reviews")) {
			user.setReviewsCount(json_user.getInt("no_of_reviews"));
		}

		if (!json_user.isNull("no_of_followers")) {
			user.setFollowersCount(json_user.getInt("no_of_followers"));
		}

		if (!json_user.isNull("no_of_follows")) {
			user.setFollowsCount(json_user.getInt("no_of_follows"));
		}

		if (!json_user.isNull("no_of_photos")) {
			user.setPhotosCount(json_user.getInt("no_of_photos"));
		}

		if (!json_user.isNull("no_of_favorites")) {
			user.setFavoritesCount(json_user.getInt("no_of_favorites"));
		}

		if (!json_user.isNull("is_verified")) {
			user.setVerifiedUser(json_user.getInt("is_verified") == 1);
		}

		if (!json_user.isNull("is_followed")) {
			user.setFollowedByBrowser(json_user
					.getInt("is_followed") == 1);
		}

		if (!json_user.isNull("template_text")) {
			user.setTemplateText(json_user
					.getString("template_text"));
		}

		// Image fields sit inside a nested profile_image object; thumb_exists is read as a JSON
		// boolean.
		if (!json_user.isNull("profile_image")) {
			JSONObject json_profile_image = json_user
					.getJSONObject("profile_image");
			if (!json_profile_image.isNull("large")) {
				user.setLargeImage(json_profile_image
						.getString("large"));
			}
			if (!json_profile_image.isNull("thumb")) {
				user.setThumbImage(json_profile_image
						.getString("thumb"));
			}
			if (!json_profile_image.isNull("thumb_exists")) {
				user.setThumbExists(json_profile_image
						.getBoolean("thumb_exists"));
			}
		}

		if (!json_user.isNull("leaderboard_positions")) {
			// leaderboard positions are not parsed
		}

		if (!json_user.isNull("facebook_connect_flag")) {
			user.setFacebookConnectFlag(json_user.getString("facebook_connect_flag"));
		}

		if (!json_user.isNull("is_following_back")) {
			user.setFollowingBack(json_user.getInt("is_following_back") == 1);
		}

		if (!json_user.isNull("post_to_facebook_flag")) {
			// The flag is read as an integer and stored as its decimal text, so 1 becomes "1".
			user.setPostToFacebookFlag(""
					+ json_user
							.getInt("post_to_facebook_flag"));
		}

		if (!json_user
				.isNull("friendly_joining_date_time")) {
			user.setFriendly_joining_date(json_user
					.getString("friendly_joining_date_time"));
		}

		if (!json_user.isNull("date_of_birth")) {
			user.setDateOfBirth(json_user.getString("date_of_birth"));
		}
		if (!json_user.isNull("city_name")) {
			user.setCity(json_user.getString("city_name"));
		}
		if (!json_user.isNull("facebook_name")) {
			user.setFacebookName(json_user.getString("facebook_name"));
		}

		if (!json_user.isNull("facebook_profile_image")) {
			user.setFacebookProfileImage(json_user.getString("facebook_profile_image"));
		}

		if (!json_user.isNull("facebook_id")) {
			// facebook_id is read as text and parsed to a long, so a non-numeric value throws
			// NumberFormatException, which parseNewsFeed's catch still logs.
			user.setFacebookId(Long.parseLong(json_user
					.getString("facebook_id")));
		}
		if (!json_user.isNull("email")) {
			user.setEmail(json_user.getString("email"));
		}
		if (!json_user.isNull("twitter_handle")) {
			user.setTwitterHandle(json_user.getString("twitter_handle"));
		}
		if (!json_user.isNull("twitter_id")) {
			user.setTwitterId(json_user.getString("twitter_id"));
		}
		if (!json_user.isNull("twitter_popup_flag")) {
			// This flag and twitter_status stay integers instead of being turned into booleans.
			user.setTwitterPopupFlag(json_user.getInt("twitter_popup_flag"));
		}
		if (!json_user.isNull("twitter_profile_image")) {
			user.setTwitterProfileImage(json_user.getString("twitter_profile_image"));
		}
		if (!json_user.isNull("twitter_name")) {
			user.setTwitterName(json_user.getString("twitter_name"));
		}
		if (!json_user.isNull("twitter_status")) {
			user.setTwitterStatus(json_user.getInt("twitter_status"));
		}

		if (!json_user.isNull("website_link")) {
			user.setWebsiteLink(json_user.getString("website_link"));
		}

		if (!json_user.isNull("phone")) {
			user.setPhone(json_user.getString("phone"));
		}

		if (!json_user.isNull("profile_url")) {
			user.setUrl(json_user.getString("profile_url"));
		}

		if (!json_user.isNull("subzone_expert_flag")) {
			// Unlike the other flags here, subzone_expert_flag is read as a JSON boolean.
			user.setSubzoneExpert(json_user.getBoolean("subzone_expert_flag"));
		}
		return user;
	}

}
