package com.norrovex.base.entity;

import api.live.Olympic;

import app.util.ProgramManager;

/**
 * A recommend card of the Olympic page: a match or a highlight.
 */
public class OlympicRecommond {
    public Olympic.OlympicMatchRel matchRel;
    public Olympic.OlympicHighlightsRel highlightsRel;

    public OlympicRecommond(Olympic.OlympicMatchRel matchRel) {
        this.matchRel = matchRel;
    }

    public OlympicRecommond(Olympic.OlympicHighlightsRel highlightsRel) {
        this.highlightsRel = highlightsRel;
    }

    /**
     * In epoch seconds.
     */
    public long getStartTime() {
        return getCompareTime() / 1000;
    }

    /**
     * In milliseconds; orders cards of the same slot.
     */
    public long getCompareTime() {
        return matchRel != null ? OlympicData.getMatchRelTime(matchRel) : OlympicData.getHighlightTime(highlightsRel);
    }

    public long getSortf() {
        return matchRel != null ? matchRel.getSortf() : highlightsRel.getSortf();
    }

    public boolean valid() {
        return matchRel != null ? OlympicData.matchRelValid(matchRel) : OlympicData.highlightValid(highlightsRel);
    }

    public void preloadProgram() {
        Olympic.OlympicMatchRel rel = getClickRel();
        if (rel != null) {
            ProgramManager.getInstance().loadPrograms(rel.getPid(), OlympicData.getMatchRelTime(rel), null);
        }
    }

    /**
     * The match a click plays or reserves; a highlight plays its channel at its own time.
     */
    public Olympic.OlympicMatchRel getClickRel() {
        if (matchRel != null) {
            return matchRel;
        }
        if (highlightsRel == null) {
            return null;
        }
        return Olympic.OlympicMatchRel.newBuilder().setID(highlightsRel.getID()).setPid(highlightsRel.getPid())
                .setStart(OlympicData.getHighlightTime(highlightsRel) / 1000).build();
    }
}
