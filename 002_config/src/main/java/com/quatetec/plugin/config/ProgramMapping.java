package com.quatetec.plugin.config;

/**
 * Maps a programme id to its pid/sid pair, from the mapping config.
 */
public class ProgramMapping {
    private String pid;
    private String sid;
    private String id;

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
