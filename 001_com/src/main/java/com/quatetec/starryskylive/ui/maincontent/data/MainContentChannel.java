/*
 * Holds one channel entry as a mutable value object with a number, an id, a name and an in-play
 * flag, each read by a getter and replaced by a setter; its fields are all primitives or strings,
 * so Java serialization can write it.
 */
package com.quatetec.starryskylive.ui.maincontent.data;

import java.io.Serializable;

public class MainContentChannel implements Serializable {

  private int num;
  private String channelId;
  private String channelName;
  private boolean inplay;

  /**
   * No checks are made, so a null id or name is stored as given and later returned unchanged by
   * the getters.
   */
  public MainContentChannel(int num, String channelId, String channelName, boolean inplay) {
    this.num = num;
    this.channelId = channelId;
    this.channelName = channelName;
    this.inplay = inplay;
  }

  public String getChannelId() {
    return channelId;
  }

  public String getChannelName() {
    return channelName;
  }

  public int getNum() {
    return num;
  }

  public boolean isInplay() {
    return inplay;
  }

  public void setChannelId(String channelId) {
    this.channelId = channelId;
  }

  public void setChannelName(String channelName) {
    this.channelName = channelName;
  }

  public void setInplay(boolean inplay) {
    this.inplay = inplay;
  }

  public void setNum(int num) {
    this.num = num;
  }
}
