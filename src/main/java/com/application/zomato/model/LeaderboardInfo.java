/*
 * Holds leaderboard data read by Gson: a list of wrapped users, the points required, and a show
 * flag. getLeaderboard strips the SuggestedFriendWrapper layer and returns plain UserData.
 */
package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LeaderboardInfo implements Serializable {

    @Expose
    @SerializedName("leaderboard")
    ArrayList<UserData.SuggestedFriendWrapper> leaderboard = new ArrayList<>();
    @Expose
    @SerializedName("points_required")
    int pointsRequired;

    /**
     * Defaults to 1, so a response without "show_leader_board" shows the board. isShowLeaderBoard
     * treats only 1 as true.
     */
    @Expose
    @SerializedName("show_leader_board")
    private int showLeaderBoard = 1;

    /**
     * Returns a new list each call, empty when the JSON list was null. A wrapper whose user is
     * null adds a null element.
     */
    public ArrayList<UserData> getLeaderboard() {
        ArrayList<UserData> userDatas = new ArrayList<>();
        if (leaderboard != null) {
            for (UserData.SuggestedFriendWrapper item : leaderboard) {
                userDatas.add(item.getUser());
            }
            return userDatas;
        }
        return userDatas;
    }

    public int getPointsRequired() {
        return pointsRequired;
    }

    public boolean isShowLeaderBoard() {
        return showLeaderBoard == 1;
    }
}
