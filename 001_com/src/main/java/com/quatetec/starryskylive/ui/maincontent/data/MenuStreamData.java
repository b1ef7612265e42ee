/*
 * Holds one playable source for the stream menu as built by DataUtil.getStreams: its id, title,
 * position in the player's stream list, quality level, display tier, whether it is current, and
 * the speed flag. getSourceState folds level and speed into one of four codes, subject to the VIP
 * switch.
 */
package com.quatetec.starryskylive.ui.maincontent.data;

import app.util.AppConfig;

public class MenuStreamData {

    private String streamId;
    private String title;
    /**
     * Position in the player's stream lists, not in the menu, since getStreams reorders rows by
     * dLevel.
     */
    private int index;
    private int level;
    /**
     * Defaults to 1, the same value getStreams assumes when a stream has no dLevel.
     */
    private int dLevel = 1;
    private boolean selector;
    private boolean speed = false;

    public MenuStreamData(String streamId, String title, int index, int level, boolean selector,int dLevel,boolean speed) {
        this.streamId = streamId;
        this.title = title;
        this.index = index;
        this.level = level;
        this.selector = selector;
        this.dLevel = dLevel;
        this.speed = speed;
    }

    public String getStreamId() {
        return streamId;
    }

    public String getTitle() {
        return title;
    }

    public int getIndex() {
        return index;
    }

    public int getLevel() {
        return level;
    }

    public boolean isSelector() {
        return selector;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setSelector(boolean selector) {
        this.selector = selector;
    }

    public boolean isSpeed() {
        return speed;
    }

    public void setSpeed(boolean speed) {
        this.speed = speed;
    }

    public int getdLevel() {
        return dLevel;
    }

    public void setdLevel(int dLevel) {
        this.dLevel = dLevel;
    }

    /**
     * With VIP off every source reports 4. Otherwise level 2 counts as the higher tier and any
     * other level as the lower: level 2 with speed gives 1, level 2 without gives 2, level 1 or 3
     * with speed gives 3, and without speed 4.
     */
    public int getSourceState() {

        /**
         *  1  已加速，高清
         *  2  未加速，高清
         *  3  已加速，普清
         *  4  未加速，普清
         * */
        if (!AppConfig.getInstance().vipOpen){
            return 4;
        }
        if ( getLevel() == 2){
            if (isSpeed()){
                return 1;
            }else{
                return 2;
            }
        }else{
            if (isSpeed()){
                return 3;
            }else{
                return 4;
            }
        }
    }
}
