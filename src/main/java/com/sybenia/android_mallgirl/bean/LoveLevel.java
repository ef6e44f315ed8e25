/*
 * Describes one love level's thresholds, timers and reward, and offers four preset levels through
 * static factories that each return a new object. Level 2 has two presets that match except for
 * the reward, so a caller picks which reward variant applies. Times are in milliseconds, as the
 * level-1 note shows.
 */
package com.sybenia.android_mallgirl.bean;

import com.sybenia.android_mallgirl.Global;

public class LoveLevel {
    private int requirePoints;
    private int decayInterval;
    private int waitingPeriod;
    private int rewardType;
    private int rewardNumber;
    private int feedInterval;
    private int playInterval;
    private int level;

    public int getRequirePoints() {
        return requirePoints;
    }

    public void setRequirePoints(int requirePoints) {
        this.requirePoints = requirePoints;
    }

    public int getDecayInterval() {
        return decayInterval;
    }

    public void setDecayInterval(int decayInterval) {
        this.decayInterval = decayInterval;
    }

    public int getWaitingPeriod() {
        return waitingPeriod;
    }

    public void setWaitingPeriod(int waitingPeriod) {
        this.waitingPeriod = waitingPeriod;
    }

    public int getRewardType() {
        return rewardType;
    }

    public void setRewardType(int rewardType) {
        this.rewardType = rewardType;
    }

    public int getRewardNumber() {
        return rewardNumber;
    }

    public void setRewardNumber(int rewardNumber) {
        this.rewardNumber = rewardNumber;
    }

    public int getFeedInterval() {
        return feedInterval;
    }

    public void setFeedInterval(int feedInterval) {
        this.feedInterval = feedInterval;
    }

    public int getPlayInterval() {
        return playInterval;
    }

    public void setPlayInterval(int playInterval) {
        this.playInterval = playInterval;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * Requires 6 points; later presets double this to 12 and then 24.
     */
    public static LoveLevel getLoveLevel1() {
        LoveLevel loveLevel = new LoveLevel();
        loveLevel.setRequirePoints(6);
        // 86400000 ms is 24 h. 72 * HOUR_TIME = 259,200,000 ms (72 h), which fits in int.
        loveLevel.setDecayInterval(86400000);
        loveLevel.setWaitingPeriod(72 * Global.HOUR_TIME);
        // Across the presets, reward type 0 pairs with a large number (100, 200) and type 1 with a
        // small one (1, 2).
        loveLevel.setRewardType(0);
        loveLevel.setRewardNumber(100);
        // 10,800,000 ms is 3 h; the feed and play intervals are identical in all four presets.
        loveLevel.setFeedInterval(10800000);
        loveLevel.setPlayInterval(86400000);
        loveLevel.setLevel(1);
        return loveLevel;
    }

    public static LoveLevel getLoveLevel2_1() {
        LoveLevel loveLevel = new LoveLevel();
        loveLevel.setRequirePoints(12);
        // 54,000,000 ms is 15 h, shorter than level 1's 24 h decay.
        loveLevel.setDecayInterval(54000000);
        loveLevel.setWaitingPeriod(72 * Global.HOUR_TIME);
        loveLevel.setRewardType(0);
        loveLevel.setRewardNumber(200);
        loveLevel.setFeedInterval(10800000);
        loveLevel.setPlayInterval(86400000);
        loveLevel.setLevel(2);
        return loveLevel;
    }

    /**
     * Differs from getLoveLevel2_1 only in its reward: type 1 with number 1 instead of type 0 with
     * number 200. Both report level 2.
     */
    public static LoveLevel getLoveLevel2_2() {
        LoveLevel loveLevel = new LoveLevel();
        loveLevel.setRequirePoints(12);
        loveLevel.setDecayInterval(54000000);
        loveLevel.setWaitingPeriod(72 * Global.HOUR_TIME);
        loveLevel.setRewardType(1);
        loveLevel.setRewardNumber(1);
        loveLevel.setFeedInterval(10800000);
        loveLevel.setPlayInterval(86400000);
        loveLevel.setLevel(2);
        return loveLevel;
    }

    public static LoveLevel getLoveLevel3() {
        LoveLevel loveLevel = new LoveLevel();
        loveLevel.setRequirePoints(24);
        // 32,400,000 ms is 9 h, so decay shortens from 24 h to 15 h to 9 h as the level rises.
        loveLevel.setDecayInterval(32400000);
        // Level 3 is the only preset with a 48-hour waiting period; the others use 72 hours.
        loveLevel.setWaitingPeriod(48 * Global.HOUR_TIME);
        loveLevel.setRewardType(1);
        loveLevel.setRewardNumber(2);
        loveLevel.setFeedInterval(10800000);
        loveLevel.setPlayInterval(86400000);
        loveLevel.setLevel(3);
        return loveLevel;
    }
}
