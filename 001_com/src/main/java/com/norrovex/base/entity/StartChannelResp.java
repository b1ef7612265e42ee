package com.norrovex.base.entity;

/**
 * Answer of the start-channel endpoint: the ids of the channels to start with.
 */
public class StartChannelResp {
    private String[] data;

    public String[] getData() {
        return data;
    }
}
