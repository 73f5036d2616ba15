package com.application.zomato.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user's foodie level: its number, name, the text shown for it, the points reached and its
 * colour (hex without '#').
 */
public class UserLevel implements Serializable {

    @Expose
    @SerializedName("level_num")
    int levelNum;

    @Expose
    @SerializedName("level_name")
    String levelName;

    @Expose
    @SerializedName("level")
    String level;

    @Expose
    @SerializedName("level_points")
    int levelPoints;

    @Expose
    @SerializedName("color")
    String color;

    public int getLevelNum() {
        return levelNum;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getLevel() {
        return level;
    }

    public int getLevelPoints() {
        return levelPoints;
    }

    public String getColor() {
        return color;
    }
}
