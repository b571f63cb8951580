/*
 * Describes one membership level by its number, a name and a description text, kept in fields with
 * plain getters and setters.
 */
package com.lordetor.vpn.models;

public class PayIntroModel {

    /**
     * An int, the same type as the LevelNum fields in LoginModle and PayModel.
     */
    private int LevelNum;
    private String LevelName;
    private String LevelDescription;

    public int getLevelNum() {
        return LevelNum;
    }

    public void setLevelNum(int LevelNum) {
        this.LevelNum = LevelNum;
    }

    public String getLevelName() {
        return LevelName;
    }

    public void setLevelName(String LevelName) {
        this.LevelName = LevelName;
    }

    public String getLevelDescription() {
        return LevelDescription;
    }

    public void setLevelDescription(String LevelDescription) {
        this.LevelDescription = LevelDescription;
    }
}
