package com.zomato.resources.profile;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Keeps, while the app runs, the users followed from a screen other than their profile, so that
 * their profile shows the follow before its cached copy is refreshed.
 */
public class FollowSyncHelper {

    private static final Set<Integer> followed = Collections.synchronizedSet(new HashSet<Integer>());

    public void syncFollow(int userId) {
        followed.add(userId);
    }

    public static boolean isFollowed(int userId) {
        return followed.contains(userId);
    }
}
