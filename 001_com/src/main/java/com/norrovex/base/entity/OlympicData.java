/*
 * Builds the rows of the Olympic subject page and converts match and highlight times. Each factory
 * method creates one OlympicData per row kind and fills only the field that kind uses: head,
 * schedules, recommonds or imgIndex. The type constant tells a reader which field to read. The
 * static time helpers turn seconds into milliseconds, and the validity checks and display strings
 * all build on them, so a time of zero counts as invalid and shows as empty text.
 */
package com.norrovex.base.entity;

import android.text.TextUtils;

import api.live.Olympic;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row of the Olympic subject page; type says which fields are set. Match and highlight
 * times are read in seconds and handed out in milliseconds.
 */
public class OlympicData {
    public static final String TYPE_HEAD = "type_head";
    public static final String TYPE_IMG = "type_img";
    public static final String TYPE_SCHEDULE = "type_schedule";
    public static final String TYPE_SCHEDULE_MORE = "type_schedule_more";
    public static final String TYPE_RECOMMEND = "type_recommend";

    public String type;
    public Olympic.OlympicMatchRel head;
    public List<Olympic.OlympicMatchRel> schedules;
    public List<OlympicRecommond> recommonds;
    public int imgIndex;

    public OlympicData(String type) {
        this.type = type;
    }

    /**
     * A subject with no tab position, used while no subject has arrived.
     */
    public static Olympic.OlympicSubject createFill() {
        return Olympic.OlympicSubject.newBuilder().setPgroupSortf(-1).build();
    }

    public static OlympicData createHead(Olympic.OlympicMatchRel rel) {
        // Null input yields null rather than an empty row, so callers must drop nulls before
        // adding rows to a list; createSchedules does the same for an empty list.
        if (rel == null) {
            return null;
        }
        OlympicData data = new OlympicData(TYPE_HEAD);
        data.head = rel;
        return data;
    }

    public static OlympicData createSchedules(List<Olympic.OlympicMatchRel> rels) {
        if (rels == null || rels.isEmpty()) {
            return null;
        }
        OlympicData data = new OlympicData(TYPE_SCHEDULE);
        // Copies the list, so later changes to the caller's list do not alter this row.
        data.schedules = new ArrayList<>(rels);
        return data;
    }

    public static OlympicData createImgItem(boolean second) {
        OlympicData data = new OlympicData(TYPE_IMG);
        data.imgIndex = second ? 1 : 0;
        return data;
    }

    public static OlympicData createSchedulesMore() {
        return new OlympicData(TYPE_SCHEDULE_MORE);
    }

    /**
     * The empty recommend row that closes the page.
     */
    public static OlympicData createRcEntity() {
        OlympicData data = new OlympicData(TYPE_RECOMMEND);
        // Starts empty and mutable so that createRecommonds can append cards to it.
        data.recommonds = new ArrayList<>();
        return data;
    }

    /**
     * Recommend rows of three cards each.
     */
    public static List<OlympicData> createRecommonds(List<OlympicRecommond> recommonds) {
        List<OlympicData> rows = new ArrayList<>();
        if (recommonds == null) {
            return rows;
        }
        OlympicData row = null;
        for (OlympicRecommond recommond : recommonds) {
            // A new row opens on the first card and whenever the current row holds three, so seven
            // cards give rows of 3, 3 and 1. A null or empty input gives an empty list.
            if (row == null || row.recommonds.size() >= 3) {
                row = createRcEntity();
                rows.add(row);
            }
            row.recommonds.add(recommond);
        }
        return rows;
    }

    /**
     * The programme start plus the offset into it when the programme is known, otherwise the
     * match start.
     */
    public static long getMatchRelTime(Olympic.OlympicMatchRel rel) {
        if (rel == null) {
            return 0;
        }
        // Example: a programme start of 1000 s and an offset of 90 s give (1000 + 90) * 1000 =
        // 1,090,000 ms; with no programme the match start is used, and if that is 0 the result is
        // 0.
        if (rel.hasProgram() && rel.getProgram().getStartTime() > 0) {
            return (rel.getProgram().getStartTime() + rel.getSeconds()) * 1000L;
        }
        return rel.getStart() * 1000L;
    }

    public static long getHighlightTime(Olympic.OlympicHighlightsRel rel) {
        // Unlike matches there is no fallback: without a programme that has a positive start the
        // time is 0, which highlightValid treats as invalid.
        if (rel == null || !rel.hasProgram() || rel.getProgram().getStartTime() <= 0) {
            return 0;
        }
        return (rel.getProgram().getStartTime() + rel.getSeconds()) * 1000L;
    }

    public static boolean matchRelValid(Olympic.OlympicMatchRel rel) {
        return rel != null && !TextUtils.isEmpty(rel.getPid()) && getMatchRelTime(rel) > 0;
    }

    public static boolean highlightValid(Olympic.OlympicHighlightsRel rel) {
        return rel != null && !TextUtils.isEmpty(rel.getPid()) && getHighlightTime(rel) > 0;
    }

    public static String getScheduleShowTime(Olympic.OlympicMatchRel rel) {
        long time = getMatchRelTime(rel);
        // Formats in the device's default time zone with a new formatter on each call; a time of
        // zero or below gives an empty string.
        return time <= 0 ? "" : new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(time));
    }

    public static String getMatchRelName(Olympic.OlympicMatchRel rel) {
        return rel == null ? "" : rel.getName();
    }

    public String getHeadNameTime() {
        long time = getMatchRelTime(head);
        String hm = time <= 0 ? "" : new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date(time));
        // Example: a head at 20:30 named "X" gives "20:30 X"; a zero time gives only the name, and
        // a null head gives "".
        return TextUtils.isEmpty(hm) ? getMatchRelName(head) : hm + " " + getMatchRelName(head);
    }
}
