/*
 * Converts the JSON body of a notification push into a TabNotification, reading only the
 * "notification" sub-object and leaving each absent or JSON-null field unset. Flat fields are read
 * first, then the nested subject, the action buttons through Gson and a typed payload. Last, an
 * entity id or photo id is taken from the first element of "objects", chosen by the subject type.
 * Any exception stops parsing and is logged, but the partly filled notification is still returned;
 * null comes back only when "notification" is missing or null. The command argument is not read.
 */
package com.application.zomato.push;

import com.application.zomato.app.ResponseParser;
import com.application.zomato.exact.userLocationTracking.configuration.models.ConfigurationEnvelope;
import com.google.gson.reflect.TypeToken;
import com.zomato.resources.models.NotificationAction;
import com.zomato.resources.models.TabNotification;
import com.zomato.util.StringUtils;
import com.zomato.logging.CrashReporter;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationParser {

    public static TabNotification parse(JSONObject json, String command) {

        // Stays null when there is no notification object, and the service then shows nothing.
        TabNotification parsedNotification = null;

        try {

            // isNull is true both for a missing key and for a JSON null, so either case skips the
            // whole block.
            if (!json.isNull("notification")) {
                parsedNotification = new TabNotification();
                JSONObject notificationSubObject = json.getJSONObject("notification");

                if (!json.getJSONObject("notification").isNull("groupId")) {
                    parsedNotification.setGroupId(json.getJSONObject("notification").getString("groupId"));
                }

                if (!notificationSubObject.isNull("target")) {
                    parsedNotification.setTarget(notificationSubObject.getString("target"));
                }

                if (!notificationSubObject.isNull("summary")) {
                    // Only the summary is converted from HTML to plain text; the other string
                    // fields are stored as received.
                    String summary = StringUtils.htmlToPlainText(notificationSubObject.getString("summary"));
                    parsedNotification.setSummary(summary);
                }

                if (!notificationSubObject.isNull("title")) {
                    parsedNotification.setTitle(notificationSubObject.getString("title"));
                }

                if (!notificationSubObject.isNull("timestamp")) {
                    parsedNotification.setTimestamp(notificationSubObject.getString("timestamp"));
                }

                if (!notificationSubObject.isNull("action")) {
                    parsedNotification.setAction(notificationSubObject.getString("action"));
                }

                if (!notificationSubObject.isNull("not_to_be_grouped")) {
                    // getBoolean accepts true/false or the strings "true"/"false"; any other value
                    // throws and ends parsing with the later fields unset.
                    parsedNotification.setNotToBeGrouped(notificationSubObject.getBoolean("not_to_be_grouped"));
                }

                if (!notificationSubObject.isNull("notification_type")) {
                    parsedNotification.setNotificationType(notificationSubObject
                            .getString("notification_type"));
                }

                if (!notificationSubObject.isNull("tab_type")) {
                    parsedNotification.setTabType(notificationSubObject
                            .getString("tab_type"));
                }

                // Any non-blank tab_type forces the notification to be ungrouped, overriding the
                // value read above. Example: tab_type "delivery" with not_to_be_grouped false ends
                // with true.
                if (parsedNotification.getTabType() != null
                        && parsedNotification
                        .getTabType().trim().length() > 0) {
                    parsedNotification.setNotToBeGrouped(true);
                }

                // The restaurant id is set only for DELIVERY_UNAVAILABLE subjects. Parsing it to
                // int and back normalises it, so "0042" is stored as "42", and a non-numeric value
                // throws and ends parsing here.
                if (notificationSubObject.optJSONObject("subject") != null
                        && "DELIVERY_UNAVAILABLE".equals(notificationSubObject.optJSONObject("subject").optString("type"))
                        && !notificationSubObject.isNull("res_id")) {
                    parsedNotification.setResId(""
                            + Integer.parseInt(notificationSubObject.getString("res_id")));
                }

                if (!notificationSubObject.isNull("image")) {
                    parsedNotification.setImage(notificationSubObject.getString("image"));
                }

                // getJSONObject throws if subject is not an object. The subject type stored with
                // setType is what getType returns in the objects section below, and the service
                // also reads it to filter DELIVERY_UNAVAILABLE.
                if (!notificationSubObject.isNull("subject")) {
                    JSONObject subjectJSON = notificationSubObject.getJSONObject("subject");
                    if (subjectJSON != null) {

                        if (!subjectJSON.isNull("id")) {
                            parsedNotification.setSubjectId(subjectJSON.getString("id"));
                        }
                        if (!subjectJSON.isNull("name")) {
                            parsedNotification.setSubjectName(subjectJSON.getString("name"));
                        }
                        if (!subjectJSON.isNull("type")) {
                            parsedNotification.setType(subjectJSON.getString("type"));
                        }
                        if (!subjectJSON.isNull("unread")) {
                            parsedNotification.setUnread(subjectJSON.getBoolean("unread"));
                        }
                        if (!subjectJSON.isNull("thumb")) {
                            parsedNotification.setThumb(subjectJSON.getString("thumb"));
                        }
                    }
                }

                if (!notificationSubObject.isNull("action_buttons")
                        && notificationSubObject.getJSONArray("action_buttons") != null) {

                    JSONArray action_buttons = notificationSubObject.getJSONArray("action_buttons");

                    // The anonymous TypeToken subclass keeps the generic type
                    // ArrayList<NotificationAction> so that Gson builds typed elements. The array
                    // goes through its string form because Gson reads JSON text, not org.json
                    // objects.
                    Type type = new TypeToken<ArrayList<NotificationAction>>() {
                    }.getType();
                    ArrayList<NotificationAction> action_buttons_list = ResponseParser.getGson().fromJson(action_buttons.toString(), type);

                    parsedNotification.setActionButtons(action_buttons_list);
                }
                if (!notificationSubObject.isNull("payload")) {
                    JSONObject payloadJSON = notificationSubObject.getJSONObject("payload");
                    // A payload is attached only when both type and data are present. An
                    // unrecognised type still gives a PushPayload that carries its type but no
                    // configuration.
                    if (payloadJSON != null && !payloadJSON.isNull("type")
                            && !payloadJSON.isNull("data")) {
                        TabNotification.PushPayload pushPayload = new TabNotification.PushPayload();
                        String type = payloadJSON.getString("type");
                        pushPayload.setType(type);
                        JSONObject data = payloadJSON.getJSONObject("data");
                        // Only "exact_configuration" has a typed body; data for any other type is
                        // read but not stored.
                        switch (type) {
                            case "exact_configuration":
                                ConfigurationEnvelope envelope = ResponseParser.fromJson(data.toString(), ConfigurationEnvelope.class);
                                pushPayload.setConfiguration(envelope);
                                break;
                        }
                        parsedNotification.setPayload(pushPayload);
                    }
                }

                if (!notificationSubObject.isNull("objects")
                        && notificationSubObject.getJSONArray("objects") != null) {

                    JSONArray object = notificationSubObject.getJSONArray("objects");

                    // Only the first element is looked at. An empty array makes isNull(0) true, so
                    // it is skipped without an exception.
                    if (object != null && !object.isNull(0)
                            && object.getJSONObject(0) != null) {

                        if (!object.getJSONObject(0).isNull("object")) {

                            JSONObject objectSubObject = object.getJSONObject(0)
                                    .getJSONObject("object");
                            if (objectSubObject != null) {

                                // template_text is read for every type, and the service shows a
                                // notification only when this text is non-blank.
                                if (!objectSubObject.isNull("template_text")) {
                                    parsedNotification.setTemplateText(objectSubObject
                                            .getString("template_text"));
                                }
                                if (!objectSubObject.isNull("name")) {
                                    parsedNotification.setObjectName(objectSubObject.getString("name"));
                                }

                                // The subject type chooses which id field of the object is read; a
                                // blank or unset type reads none.
                                String notificationType = parsedNotification.getType();
                                if (notificationType != null && notificationType.trim().length() > 0) {
                                    if (notificationType.equals("COMMENT_LIKE")) {
                                        if (objectSubObject.has("review_id")
                                                && !objectSubObject.isNull("review_id")) {
                                            // For COMMENT_LIKE a review id comes before a photo
                                            // id, which comes before a checkin id; the entity type
                                            // records which one was used.
                                            parsedNotification.setEntityId(Integer.parseInt(objectSubObject.getString("review_id")));
                                            parsedNotification.setEntityType("review");
                                        } else if (objectSubObject.has("photo_id")
                                                || !objectSubObject.isNull("photo_id")) {
                                            parsedNotification.setPhotoId(objectSubObject.getString("photo_id"));
                                            parsedNotification.setEntityType("photo");
                                        } else if (objectSubObject.has("checkin_id")
                                                || !objectSubObject.isNull("checkin_id")) {
                                            parsedNotification.setEntityId(Integer.parseInt(objectSubObject.getString("checkin_id")));
                                            parsedNotification.setEntityType("checkin");
                                        }
                                    } else if (notificationType.equals("REVIEW")
                                            || notificationType.equals("REVIEW_LIKE")
                                            || notificationType.equals("REVIEW_COMMENT")
                                            || notificationType.equals("USER_TAGGED")
                                            || notificationType.equals("REVIEW_TAGGED_COMMENT")
                                            || notificationType.equals("REVIEW_TAGGED_LIKE")) {
                                        // review_id is read here without a presence check, so if
                                        // it is absent getString throws and parsing stops, keeping
                                        // the fields set so far.
                                        parsedNotification.setEntityId(Integer.parseInt(objectSubObject.getString("review_id")));
                                    } else if (notificationType.equals("PHOTO_ADDED")
                                            || notificationType.equals("PHOTO_LIKE")
                                            || notificationType.equals("PHOTO_COMMENT")
                                            || notificationType.equals("USER_TAGGED_PHOTO")
                                            || notificationType.equals("PHOTO_TAGGED_COMMENT")
                                            || notificationType.equals("PHOTO_TAGGED_LIKE")) {
                                        parsedNotification.setPhotoId(objectSubObject.getString("photo_id"));
                                    } else if (notificationType.equals("FOLLOW")
                                            || notificationType.equals("FRIEND_JOINED")) {
                                        if (!objectSubObject.isNull("template_text")) {
                                            parsedNotification.setTemplateText(objectSubObject.getString("template_text"));
                                        }
                                        if (!notificationSubObject.isNull("subject") && notificationSubObject.getJSONObject("subject") != null) {
                                            if (!notificationSubObject.getJSONObject("subject").isNull("id")) {
                                                // For follow-type notifications the entity is the
                                                // subject's own id parsed as an int, and following
                                                // is true only when is_following equals 1; for
                                                // example 0 or 2 give false.
                                                parsedNotification.setEntityId(Integer.parseInt(notificationSubObject.getJSONObject("subject").getString("id")));
                                            }
                                            if (!notificationSubObject.getJSONObject("subject").isNull("is_following")) {
                                                parsedNotification.setFollowing(notificationSubObject.getJSONObject("subject").getInt("is_following") == 1);
                                            }
                                        }
                                    } else if (notificationType.equals("WISHLIST_SOURCE")
                                            || notificationType.equals("USER_TAGGED_COMMENT")) {
                                        // A photo id comes first, then a review id, then a checkin
                                        // id, and only the first one present is used.
                                        if (!objectSubObject.isNull("photo_id")) {
                                            parsedNotification.setPhotoId(objectSubObject.getString("photo_id"));
                                            parsedNotification.setEntityType("photo");
                                        } else if (!objectSubObject.isNull("review_id")) {
                                            parsedNotification
                                                    .setEntityId(Integer
                                                            .parseInt(objectSubObject
                                                                    .getString("review_id")));

                                            parsedNotification
                                                    .setEntityType("review");
                                        } else if (!objectSubObject.isNull("checkin_id")) {
                                            parsedNotification
                                                    .setEntityId(Integer
                                                            .parseInt(objectSubObject
                                                                    .getString("checkin_id")));
                                            parsedNotification
                                                    .setEntityType("checkin");
                                        }
                                    } else if (notificationType.equals("BOOKING_ALERT")) {
                                        if (!objectSubObject.isNull("order_id")) {
                                            // A booking alert's order id is stored as the entity
                                            // id; a non-numeric value throws and ends parsing.
                                            parsedNotification
                                                    .setEntityId(Integer
                                                            .parseInt(objectSubObject
                                                                    .getString("order_id")));
                                        }
                                    } else if (notificationType.equals("CHECKIN_LIKE")
                                             || notificationType.equals("CHECKIN_TAGGED")
                                             || notificationType.equals("CHECKIN_COMMENT")
                                             || notificationType.equals("VISITED_SOURCE")
                                             || notificationType.equals("CHECKIN_COMMENT_COMMENT")
                                             || notificationType.equals("CHECKIN_TAGGED_COMMENT")
                                             || notificationType.equals("CHECKIN_TAGGED_LIKE")) {

                                        // Checkin-related types take the checkin id only when it
                                        // is present, so a missing one leaves the entity id unset.
                                        if (!objectSubObject.isNull("checkin_id")) {
                                            parsedNotification.setEntityId(Integer.parseInt(objectSubObject.getString("checkin_id")));
                                        }
                                    }
                                }
                            }
                        }
                    }

                }

            }
        } catch (Exception e) {
            // The exception is logged and swallowed; fields set before the failure stay on the
            // returned object.
            CrashReporter.logException(e);
        }

        return parsedNotification;

    }
}
