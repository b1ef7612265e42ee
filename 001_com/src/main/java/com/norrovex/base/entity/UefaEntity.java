package com.norrovex.base.entity;

import api.live.Uefa;

import java.util.List;

/**
 * One row of the UEFA subject page; type says which fields are set ("type_head", "type_img",
 * "type_schedule", "type_schedule_more", recommend rows).
 */
public class UefaEntity {
    public String name;
    public String type;
    public int imgIndex;
    public SubjectMatch match;
    public List<Uefa.Schedule> schedules;
    public List<SubjectMatch> recommonds;

    /**
     * A recommended match or highlight; one of the two is set.
     */
    public static class SubjectMatch {
        public Uefa.SubjectMatchRel match;
        public Uefa.SubjectHighlightsRel highlight;
    }
}
