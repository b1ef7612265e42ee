/*
 * Keeps one shared instance that loads a Uefa special subject, Uefa rankings and player tops, an
 * Olympic subject and Olympic medal ranks over HTTP, and turns them into the ordered row lists a
 * subject page shows. The constructor starts all the requests. Their callbacks write fields such
 * as specialSubject, groupRanks, olympicSubject and medals. The build methods later read those
 * fields. buildAllEntities first calls applySpecialSubject, which rebuilds matchRels,
 * subjectMatches and schedules before the rows are made, and applyOlympicSubject fills the lists
 * buildOlympicEntities reads. Separate pin and group state records entry from the Olympic group,
 * which lapses after 30 seconds. Click and page-show events are uploaded as analytics.
 */
package app.subject;

import android.text.TextUtils;
import android.util.Log;

import api.live.Channel;
import api.live.Olympic;
import api.live.Uefa;

import com.norrovex.base.data.DataUploader;
import com.norrovex.base.entity.OlympicData;
import com.norrovex.base.entity.OlympicRecommond;
import com.norrovex.base.entity.UefaEntity;

import app.AppConstants;
import app.util.AdManager;
import app.util.DeviceUtil;
import app.live.ui.AppRuntime;
import app.util.ProgramManager;
import app.channel.ChannelManager;
import app.live.ui.ServerClock;
import api.ApiManager;
import api.HttpRequestHelper;
import net.ellazo.ProtoCodec;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class SubjectManager {
    /**
     * Pid recorded by setPid; isRecentPin compares it with a pin's pid.
     */
    public String pid;
    /**
     * Starts at -1 and is set by setGroup; it must be above 0 for setPid to raise inOlympicGroup
     * and for isOlympicGroupActive to pass.
     */
    public long groupId;
    /**
     * Written only by isOlympicPlayable, which copies the group id here when it is 0 or more.
     */
    public long playPosition;
    public int groupPosition;
    /**
     * Becomes true only in setPid, for a non-empty pid while groupId is above 0; isRecentPin
     * clears it on the first mismatch or expiry.
     */
    public boolean inOlympicGroup;
    /**
     * Wall-clock milliseconds at the last non-empty setPid, or 0 after an empty one; isRecentPin
     * measures its 30-second window from here.
     */
    public long inputTime;

    /**
     * subjectId and the three icons are copied from the special subject inside
     * isSpecialSubjectUsable; subjectId stays 0 until a usable subject arrives, and the page-show
     * and course-click events report it.
     */
    public long subjectId;
    public String icon;
    public String sIcon;
    public String fIcon;

    /**
     * Stays -1 until a usable special subject sets it from getPgroupSortf, narrowed to int.
     */
    public int pgroupSort;

    /**
     * updateSchedules replaces this reference outright (with the proto list or a rebuilt copy), so
     * a caller holding the old list keeps stale data.
     */
    public List<Uefa.Schedule> schedules;
    /**
     * Cleared and refilled by buildSubjectMatches with each subject match rel merged with its
     * schedule; it stays empty when the subject carries no schedules.
     */
    public List<Uefa.SubjectMatchRel> matchRels;
    /**
     * Merged, ordered match and highlight entries, at most 20, refilled in place by
     * buildSubjectMatches.
     */
    public List<UefaEntity.SubjectMatch> subjectMatches;
    /**
     * The rank, kickoff, shooter and assistor lists are replaced by loadRankingData only when a
     * response brings a non-empty list.
     */
    public List<Uefa.GroupRank> groupRanks;
    public List<Uefa.Kickoff> kickoffs;
    public List<Uefa.Shooter> shooters;
    public List<Uefa.Assistor> assistors;

    /**
     * Last parsed special-subject response; null until loadSpecialSubject succeeds.
     */
    public Uefa.SpecialSubject specialSubject = null;
    /**
     * Taken from the special subject by isSpecialSubjectUsable and read by buildSubjectMatches and
     * schedulePinnedPrograms.
     */
    public List<Uefa.SubjectHighlightsRel> highlightsRels;
    /**
     * Match rel with sortf 0 whose time is nearest to now; buildHeadEntity shows it, and
     * applySpecialSubject resets it before each rebuild.
     */
    public Uefa.SubjectMatchRel leadMatch = null;
    /**
     * Reused wrapper whose match field getHeadMatch refreshes on every call.
     */
    public UefaEntity.SubjectMatch headMatch;

    /**
     * These Olympic lists are cleared and refilled in place rather than replaced, so references
     * handed out earlier follow later updates.
     */
    public List<Olympic.Medal> medals = new ArrayList<>();
    public List<Olympic.OlympicMatchRel> olympicMatchRels = new ArrayList<>();
    public List<Olympic.OlympicMatchRel> olympicSchedules = new ArrayList<>();
    public List<OlympicRecommond> olympicRecommonds = new ArrayList<>();
    /**
     * Olympic counterpart of leadMatch, chosen by applyOlympicSubject.
     */
    public Olympic.OlympicMatchRel olympicLeadMatch = null;
    /**
     * Starts as the fill placeholder so getOlympicSubject has a value before the network answers;
     * applyOlympicSubject replaces it.
     */
    public Olympic.OlympicSubject olympicSubject;

    /**
     * Volatile, which the double-checked locking in getInstance relies on so another thread never
     * sees a half-built object.
     */
    public static volatile SubjectManager instance = null;

    /**
     * The first call runs the constructor and therefore starts every network load.
     */
    public static SubjectManager getInstance() {
        if (instance == null) {
            synchronized (SubjectManager.class) {
                if (instance == null) {
                    instance = new SubjectManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sets neutral defaults (-1 positions, empty lists) so every getter has a value before the
     * asynchronous loads finish.
     */
    public SubjectManager() {
        pid = "";
        groupId = -1;
        playPosition = -1;
        groupPosition = -1;
        inOlympicGroup = false;
        inputTime = 0;

        subjectId = 0;
        pgroupSort = -1;

        schedules = new ArrayList<>();
        matchRels = new ArrayList<>();
        subjectMatches = new ArrayList<>();
        groupRanks = new ArrayList<>();
        kickoffs = new ArrayList<>();
        shooters = new ArrayList<>();
        assistors = new ArrayList<>();

        olympicSubject = OlympicData.createFill();

        // Each load only enqueues a request; the callbacks may finish in any order, and the
        // builders read whatever has arrived by then.
        loadSpecialSubject();
        loadRankingData();
        loadOlympicSubject();
        loadMedalRanks();
    }

    /**
     * Reads groupId as it stands, so setGroup must come first for the flag to rise. For example,
     * setGroup(5, 1002) then setPid("a") sets inOlympicGroup; setPid first, while groupId is -1,
     * leaves it false.
     */
    public void setPid(String pid) {
        this.pid = pid;
        this.inputTime = TextUtils.isEmpty(pid) ? 0 : System.currentTimeMillis();
        if (!TextUtils.isEmpty(pid) && this.groupId > 0) {
            inOlympicGroup = true;
        } else {
            inOlympicGroup = false;
        }
    }

    /**
     * Does not touch inOlympicGroup; only a later setPid re-evaluates it.
     */
    public void setGroup(long groupId, int position) {
        this.groupId = groupId;
        this.groupPosition = position;
    }

    public void setPlayPosition(long playPosition) {
        this.playPosition = playPosition;
    }

    public long getPlayPosition() {
        return playPosition;
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public long getGroupId() {
        return groupId;
    }

    /**
     * Passes only when the Olympic group is active and groupPosition is 1000 or more, so 999 fails
     * and 1000 passes. Because isOlympicGroupActive already demands groupId above 0, a call that
     * gets past both checks stores groupId as playPosition and returns true.
     */
    public boolean isOlympicPlayable() {
        if (!isOlympicGroupActive("ID_GROUP_Olympic")) {
            return false;
        }
        int groupPosition = SubjectManager.getInstance().getGroupPosition();
        if (groupPosition < 1000) {
            return false;
        }
        long groupId = SubjectManager.getInstance().getGroupId();
        if (groupId >= 0) {
            SubjectManager.getInstance().setPlayPosition(groupId);
        }
        return groupId >= 0;
    }

    /**
     * All four conditions must hold: the literal group key matches, the flag is set, groupId is
     * positive and groupPosition is non-negative.
     */
    public boolean isOlympicGroupActive(String groupId) {
        return TextUtils.equals("ID_GROUP_Olympic", groupId)
                && inOlympicGroup
                && this.groupId > 0 && groupPosition >= 0;
    }

    /**
     * Succeeds only while the flag is set, the pin's pid equals the recorded pid and under 30 000
     * ms have passed. Any other outcome clears the flag, so a pid set at t and checked at t+31 s
     * returns false and ends the group session.
     */
    public boolean isRecentPin(Channel.PinDao pinDao) {
        if (!inOlympicGroup) {
            return false;
        }
        if (pinDao != null && TextUtils.equals(pid, pinDao.getPid())
                && System.currentTimeMillis() - inputTime < 30 * 1000) {
            return true;
        }
        inOlympicGroup = false;
        return false;
    }

    /**
     * Gives a sort time in seconds: the match rel's time, or the highlight's program start plus
     * its offset seconds when that program has a pid and a start above 0. Every other case gives
     * 0, and such entries sort first in buildSubjectMatches.
     */
    public final long getMatchTime(UefaEntity.SubjectMatch sm) {
        if (sm == null) {
            return 0;
        } else if (sm.match != null) {
            return getMatchRelTime(sm.match);
        } else if (sm.highlight != null && sm.highlight.getProgram() != null) {
            Uefa.SubjectProgram sp = sm.highlight.getProgram();
            if (!TextUtils.isEmpty(sp.getPid()) && sp.getStartTime() > 0) {
                return sp.getStartTime() + sm.highlight.getSeconds();
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Prefers the program start plus the rel's offset seconds when the program has a pid and a
     * positive start; for example, a start of 1000 with 90 seconds gives 1090. Otherwise it falls
     * back to the rel's own start time, which mergeScheduleIntoMatch copied from the schedule.
     */
    public final long getMatchRelTime(Uefa.SubjectMatchRel matchRel) {
        if (matchRel == null) {
            return 0;
        }
        Uefa.SubjectProgram program = matchRel.getProgram();
        if (program != null && !TextUtils.isEmpty(program.getPid()) && program.getStartTime() > 0) {
            return matchRel.getProgram().getStartTime() + matchRel.getSeconds();
        }
        return matchRel.getStartTime();
    }

    /**
     * Row order: the head, then image 0 plus the schedule row, then the always-present
     * schedule-more row, then image 1 plus the recommend rows, then an always-present empty
     * recommend row. With no lead match, no schedules and 4 subject matches, the result is
     * [scheduleMore, img1, rec(3), rec(1), emptyRec].
     */
    public static List<UefaEntity> buildAllEntities() {
        SubjectManager subjectManager = SubjectManager.getInstance();
        // Rebuilds matchRels, subjectMatches, schedules and leadMatch from the latest
        // specialSubject before any row reads them.
        subjectManager.applySpecialSubject();
        List<UefaEntity> uefaEntities = new ArrayList<>();

        UefaEntity headEntity = buildHeadEntity();
        if (headEntity != null) {
            uefaEntities.add(headEntity);
        }

        UefaEntity scheduleEntity = buildScheduleEntity();
        if (scheduleEntity != null) {
            uefaEntities.add(buildImgEntity(0));
            uefaEntities.add(scheduleEntity);
        }

        UefaEntity scheduleMoreEntity = buildScheduleMoreEntity();
        uefaEntities.add(scheduleMoreEntity);

        List<UefaEntity> recommondEntities = buildRecommendEntities();
        if (recommondEntities != null && !recommondEntities.isEmpty()) {
            uefaEntities.add(buildImgEntity(1));
            uefaEntities.addAll(recommondEntities);
        }

        UefaEntity emptyEntity = buildRecommendEntity();
        uefaEntities.add(emptyEntity);

        return uefaEntities;
    }

    /**
     * Index 0 is placed before the schedule row and 1 before the recommend rows.
     */
    public static UefaEntity buildImgEntity(int index) {
        UefaEntity uefaEntity = new UefaEntity();
        uefaEntity.name = "图片";
        uefaEntity.type = "type_img";
        uefaEntity.imgIndex = index;
        return uefaEntity;
    }

    /**
     * Returns null when no lead match was chosen; getHeadMatch refreshes the wrapper from
     * leadMatch first.
     */
    public static UefaEntity buildHeadEntity() {
        UefaEntity.SubjectMatch headMatch = SubjectManager.getInstance().getHeadMatch();
        if (headMatch == null || headMatch.match == null) {
            return null;
        }
        UefaEntity headEntity = new UefaEntity();
        headEntity.name = "头部";
        headEntity.type = "type_head";
        headEntity.match = headMatch;
        return headEntity;
    }

    /**
     * Orders schedules by their distance in seconds from the server's now, keeps the nearest 3,
     * and appends a "more" marker when that entry is enabled.
     */
    public static UefaEntity buildScheduleEntity() {
        List<Uefa.Schedule> schedules = SubjectManager.getInstance().getSchedules();
        if (schedules == null || schedules.isEmpty()) {
            return null;
        }
        Map<Long, Uefa.Schedule> scheduleMap = new LinkedHashMap<>();
        // Server milliseconds divided by 1000, the same seconds unit updateSchedules stores as
        // programTime.
        long now = ServerClock.getInstance().currentTimeMillis() / 1000;
        long defKey = 1;
        for (Uefa.Schedule schedule : schedules) {
            if (schedule == null) {
                continue;
            }
            // Distances are the map keys. Say now is 1000 and two schedules sit at 900 and 1100:
            // both give 100, so the second is bumped to 101.
            long key = Math.abs(now - schedule.getProgramTime());
            if (scheduleMap.containsKey(key)) {
                // defKey grows with each collision across the whole loop, so a third clash at 100
                // becomes 102.
                key += defKey;
                defKey++;
            }
            scheduleMap.put(key, schedule);
        }
        if (scheduleMap.isEmpty()) {
            return null;
        }
        UefaEntity entity = new UefaEntity();
        entity.name = "赛程";
        entity.type = "type_schedule";
        List<Uefa.Schedule> scheduleList = new ArrayList<>();
        // Sorting the keys ascending yields the schedules nearest in time first, whatever order
        // they were inserted in.
        List<Long> keys = new ArrayList<>(scheduleMap.keySet());
        Collections.sort(keys);

        for (Long key : keys) {
            Uefa.Schedule schedule = scheduleMap.get(key);
            if (schedule == null) {
                continue;
            }
            scheduleList.add(schedule);
            if (scheduleList.size() >= 3) {
                break;
            }
        }

        // The marker is appended after the cap of 3, so the row can hold 4 items.
        if (DeviceUtil.isMoreEntryEnabled()) {
            Uefa.Schedule.Builder scheduleBuilder = Uefa.Schedule.newBuilder();
            scheduleBuilder.setLxMore(true);
            scheduleList.add(scheduleBuilder.build());
        }

        entity.schedules = scheduleList;
        return entity;
    }

    /**
     * Carries no data; the row is always added to the page.
     */
    public static UefaEntity buildScheduleMoreEntity() {
        UefaEntity entity = new UefaEntity();
        entity.name = "赛程更多";
        entity.type = "type_schedule_more";
        return entity;
    }

    /**
     * Splits subjectMatches into rows of 3 and returns null when there are none. A full row is
     * flushed only when a fourth item arrives, and the last partial row is added after the loop,
     * so 7 matches give rows of 3, 3 and 1.
     */
    public static List<UefaEntity> buildRecommendEntities() {
        List<UefaEntity.SubjectMatch> subjectMatches = SubjectManager.getInstance().getSubjectMatches();
        if (subjectMatches == null || subjectMatches.isEmpty()) {
            return null;
        }
        List<UefaEntity> entityList = new ArrayList<>();
        UefaEntity recommendEntity = buildRecommendEntity();
        for (UefaEntity.SubjectMatch subjectMatch : subjectMatches) {
            if (recommendEntity.recommonds != null && recommendEntity.recommonds.size() >= 3) {
                entityList.add(recommendEntity);
                recommendEntity = buildRecommendEntity();
            }
            recommendEntity.recommonds.add(subjectMatch);
        }
        if (recommendEntity.recommonds != null && !recommendEntity.recommonds.isEmpty()) {
            entityList.add(recommendEntity);
        }
        return entityList;
    }

    /**
     * Rebuilds the recommend rows and finds the first row whose list contains the match (using
     * SubjectMatch equality). It returns row*3 + itemNo + 1; for example, row index 1 with itemNo
     * 0 gives 4.
     */
    public static int indexOfSubjectMatch(UefaEntity.SubjectMatch subjectMatch, int itemNo) {
        if (subjectMatch == null) {
            return itemNo + 1;
        }
        List<UefaEntity> entities = buildRecommendEntities();
        if (entities == null || entities.isEmpty()) {
            return itemNo + 1;
        }

        int pos = -1;
        for (int i = 0; i < entities.size(); i++) {
            UefaEntity entity = entities.get(i);
            if (entity == null || entity.recommonds == null || entity.recommonds.isEmpty()) {
                continue;
            }
            if (entity.recommonds.contains(subjectMatch)) {
                pos = i;
                break;
            }
        }
        return pos * 3 + itemNo + 1;
    }

    /**
     * Starts with an empty list so callers can add to it at once; buildAllEntities also uses it as
     * the trailing empty row.
     */
    public static UefaEntity buildRecommendEntity() {
        UefaEntity recommendEntity = new UefaEntity();
        recommendEntity.name = "推荐";
        recommendEntity.type = "type_recommend";
        recommendEntity.recommonds = new ArrayList<>();
        return recommendEntity;
    }

    /**
     * Preloads programs for every match rel and highlight whose pid resolves to a pinned channel,
     * converting second-based times to milliseconds. The callbacks ignore the result; the calls
     * are made for their effect inside ProgramManager.
     */
    public final void schedulePinnedPrograms() {
        AppRuntime.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // The runnable reads matchRels and highlightsRels when it runs, not when it is
                // posted, so it sees whatever the latest rebuild stored.
                if (!matchRels.isEmpty()) {
                    for (Uefa.SubjectMatchRel matchRel : matchRels) {
                        if (matchRel == null || TextUtils.isEmpty(matchRel.getPid())) {
                            continue;
                        }
                        final String pid = matchRel.getPid();
                        Channel.PinDao channel = ChannelManager.getInstance().findPinByPid(pid);
                        if (channel == null) {
                            continue;
                        }
                        // A match rel with start 0 stays 0 without its offset, while the highlight
                        // loop below adds the offset unconditionally.
                        long time = matchRel.getProgram().getStartTime();
                        if (time > 0) {
                            time += matchRel.getSeconds();
                        }
                        ProgramManager.getInstance().loadPrograms(channel, time * 1000, programs -> {
                        });
                    }
                }

                if (highlightsRels != null && !highlightsRels.isEmpty()) {
                    for (Uefa.SubjectHighlightsRel rel : highlightsRels) {
                        if (rel == null || TextUtils.isEmpty(rel.getPid())) {
                            continue;
                        }
                        String pid = rel.getPid();
                        Channel.PinDao channel = ChannelManager.getInstance().findPinByPid(pid);
                        if (channel == null) {
                            continue;
                        }
                        long time = rel.getProgram().getStartTime();
                        ProgramManager.getInstance().loadPrograms(channel, (time + rel.getSeconds()) * 1000, programs -> {
                        });
                    }
                }
            }
        });
    }

    /**
     * Synchronized so concurrent callers (buildAllEntities and the network callback) rebuild one
     * at a time. buildSubjectMatches must run before updateSchedules, because updateSchedules
     * pairs schedules with the freshly rebuilt matchRels.
     */
    public final synchronized void applySpecialSubject() {
        if (!isSpecialSubjectUsable(specialSubject)) {
            return;
        }
        // Cleared so the lead contest inside buildSubjectMatches starts fresh instead of comparing
        // against a lead from the previous subject.
        leadMatch = null;
        buildSubjectMatches(specialSubject);
        updateSchedules(specialSubject);
        schedulePinnedPrograms();
    }

    /**
     * Usable means all three icons are non-empty and at least one match rel, highlight or schedule
     * exists; for example, icons plus 2 schedules alone pass. On success it also copies the id,
     * icons, sort and highlights into fields, so it must run before the build steps.
     */
    public final boolean isSpecialSubjectUsable(Uefa.SpecialSubject subject) {
        if (subject == null
                || TextUtils.isEmpty(subject.getIcon())
                || TextUtils.isEmpty(subject.getFIcon())
                || TextUtils.isEmpty(subject.getSIcon())) {
            return false;
        }
        long count = subject.getMatchRelsList().size()
                + subject.getHighlightsRelList().size()
                + subject.getSchedulesList().size();
        if (count <= 0) {
            return false;
        }
        subjectId = subject.getID();
        icon = subject.getIcon();
        fIcon = subject.getFIcon();
        sIcon = subject.getSIcon();
        pgroupSort = (int) subject.getPgroupSortf();
        highlightsRels = subject.getHighlightsRelList();
        return true;
    }

    /**
     * When either the schedules or matchRels is empty, the proto list is used unchanged. Otherwise
     * each schedule with a non-zero ID is rebuilt with the pid of the rel whose matchId equals
     * that ID, and schedules with ID 0 are dropped.
     */
    public final void updateSchedules(Uefa.SpecialSubject subject) {
        List<Uefa.Schedule> orgSchedules = subject.getSchedulesList();
        if (orgSchedules.isEmpty() || matchRels.isEmpty()) {
            schedules = orgSchedules;
            return;
        }
        List<Uefa.Schedule> updated = new ArrayList<>();
        for (Uefa.Schedule schedule : orgSchedules) {
            if (schedule == null || schedule.getID() == 0) {
                continue;
            }
            Uefa.SubjectMatchRel matchRel = null;
            for (Uefa.SubjectMatchRel mr : matchRels) {
                if (mr == null) {
                    continue;
                }
                if (schedule.getID() == mr.getMatchId()) {
                    matchRel = mr;
                    break;
                }
            }
            Uefa.Schedule.Builder builder = schedule.toBuilder();
            // Defaults to the schedule's own start. It becomes the program start plus the offset
            // when the paired rel's program has a pid, but stays 0 when that program's start is 0.
            long programTime = schedule.getStartTime();
            if (matchRel != null) {
                builder.setPid(matchRel.getPid());
                if (!TextUtils.isEmpty(matchRel.getProgram().getPid())) {
                    programTime = matchRel.getProgram().getStartTime();
                    if (programTime > 0) {
                        programTime += matchRel.getSeconds();
                    }
                    ProgramManager.getInstance().loadPrograms(matchRel.getPid(), programTime * 1000,
                            programs -> {
                            });
                }

                builder.setProgramTime(matchRel.getProgram().getStartTime() + matchRel.getSeconds());
            }
            // This value is what the rebuilt schedule carries as its program time.
            builder.setProgramTime(programTime);
            updated.add(builder.build());
        }
        schedules = updated;
    }

    /**
     * Copies the schedule's name, sides and start time onto a copy of the rel; with a null
     * schedule the rel comes back untouched.
     */
    public final Uefa.SubjectMatchRel mergeScheduleIntoMatch(Uefa.SubjectMatchRel match,
                                                             Uefa.Schedule schedule) {
        if (schedule == null) {
            return match;
        }
        Uefa.SubjectMatchRel.Builder builder = match.toBuilder();
        builder.setName(schedule.getMatch());
        builder.setLeft(schedule.getLeft());
        builder.setRight(schedule.getRight());
        builder.setStartTime(schedule.getStartTime());
        return builder.build();
    }

    /**
     * Arranges highlights and match rels into slots keyed by sortf, one occupant per slot, plus a
     * floating list. Entries outside the slot range, or that lose a slot contest, float. The
     * floating list is sorted by time, and a final pass walks slots 0, 1, 2 and so on, using the
     * slot occupant when present or the next floating entry otherwise, keeping up to 20.
     */
    public final void buildSubjectMatches(Uefa.SpecialSubject subject) {
        subjectMatches.clear();
        matchRels.clear();
        Map<Long, UefaEntity.SubjectMatch> subjectMatchMap = new LinkedHashMap<>();
        List<UefaEntity.SubjectMatch> subjectMatchList = new ArrayList<>();
        long now = ServerClock.getInstance().currentTimeMillis() / 1000;
        // Highest sortf seen across highlights and rels; it sets how many slots the final pass
        // walks.
        long lastSortf = 0;
        //合并亮点
        if (highlightsRels != null && !highlightsRels.isEmpty()) {
            for (Uefa.SubjectHighlightsRel rel : highlightsRels) {
                if (rel == null) {
                    continue;
                }
                lastSortf = Math.max(lastSortf, rel.getSortf());
                long sortf = rel.getSortf();
                // Both sortf 999 or more and negative sortf go straight to the floating list;
                // their final place comes from the time sort and slot filling, not from sortf.
                if (sortf >= 999) {//排序最后
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.highlight = rel;
                    subjectMatchList.add(match);
                } else if (sortf < 0) {//排序最前
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.highlight = rel;
                    subjectMatchList.add(match);
                } else {
                    UefaEntity.SubjectMatch oldEntity = null;
                    long startTime = -1;
                    // With no occupant, startTime stays -1 and the newcomer takes the slot without
                    // a contest.
                    if (subjectMatchMap.containsKey(sortf)) {
                        oldEntity = subjectMatchMap.get(sortf);
                        if (oldEntity != null) {
                            if (oldEntity.match != null) {
                                startTime = oldEntity.match.getProgram().getStartTime() + oldEntity.match.getSeconds();
                            } else if (oldEntity.highlight != null) {
                                startTime = oldEntity.highlight.getProgram().getStartTime() + oldEntity.highlight.getSeconds();
                            }
                        }
                    }
                    long startTimeS = Math.abs(now - startTime);
                    long endTime = rel.getProgram().getStartTime() + rel.getSeconds();
                    long endTimeS = Math.abs(now - endTime);
                    // The occupant keeps its slot when it is at least as close to now as the
                    // newcomer, and ties favour it. With now 5000, an occupant at 4900 (distance
                    // 100) and a newcomer at 5200 (distance 200), the newcomer floats.
                    if (startTime >= 0 && endTimeS >= startTimeS) {
                        UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                        match.highlight = rel;
                        subjectMatchList.add(match);
                    } else {
                        UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                        match.highlight = rel;
                        // The newcomer takes the slot and the displaced occupant moves to the
                        // floating list.
                        subjectMatchMap.put(sortf, match);
                        if (oldEntity != null) {
                            subjectMatchList.add(oldEntity);
                        }
                    }
                }
            }
        }

        List<Uefa.SubjectMatchRel> matchRelList = subject.getMatchRelsList();
        List<Uefa.Schedule> scheduleList = subject.getSchedulesList();
        // Rels are merged only when the subject has both rels and schedules; otherwise matchRels
        // stays empty and no match enters the lists.
        if (!matchRelList.isEmpty() && !scheduleList.isEmpty()) {
            for (Uefa.SubjectMatchRel match : matchRelList) {
                if (match == null) {
                    continue;
                }
                Uefa.Schedule schedule = null;
                for (Uefa.Schedule sl : scheduleList) {
                    if (sl == null) {
                        continue;
                    }
                    if (sl.getID() == match.getMatchId()) {
                        schedule = sl;
                        break;
                    }
                }
                matchRels.add(mergeScheduleIntoMatch(match, schedule));
            }
        }
        if (!matchRels.isEmpty()) {
            for (Uefa.SubjectMatchRel matchRel : matchRels) {
                if (matchRel == null) {
                    continue;
                }
                long sortfTemp = matchRel.getSortf();
                lastSortf = Math.max(lastSortf, sortfTemp);
                // Negative sortf floats at once and never competes for the lead.
                if (sortfTemp < 0) {
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.match = matchRel;
                    subjectMatchList.add(match);
                    continue;
                }
                Uefa.SubjectMatchRel mr = matchRel;
                // Sortf 0 first competes for the lead. The first rel becomes the lead; a later rel
                // nearer to now replaces it, and the displaced lead continues as mr. With the lead
                // at now-600 and a new rel at now+60, the new rel leads and the old one goes on to
                // contest slot 0.
                if (sortfTemp == 0) {
                    if (leadMatch == null) {
                        leadMatch = matchRel;
                        continue;
                    }
                    long oldTime = Math.abs(now - getMatchRelTime(leadMatch));
                    long newTime = Math.abs(now - getMatchRelTime(matchRel));
                    if (newTime < oldTime) {
                        mr = leadMatch;
                        leadMatch = matchRel;
                    }
                }
                // Read from mr, which may now be the displaced lead rather than the rel being
                // looped over.
                long sortf = mr.getSortf();
                if (sortf >= 999) {//排序最后
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.match = mr;
                    subjectMatchList.add(match);
                    continue;
                }

                UefaEntity.SubjectMatch oldEntity = null;
                long startTime = -1;
                if (subjectMatchMap.containsKey(sortf)) {
                    oldEntity = subjectMatchMap.get(sortf);
                    // A highlight already in the slot always keeps it against a match, and the
                    // match floats.
                    if (oldEntity != null && oldEntity.highlight != null) {
                        UefaEntity.SubjectMatch newEntity = new UefaEntity.SubjectMatch();
                        newEntity.match = mr;
                        subjectMatchList.add(newEntity);
                        continue;
                    }
                    if (oldEntity != null) {
                        if (oldEntity.match != null) {
                            startTime = getMatchRelTime(oldEntity.match);
                        } else if (oldEntity.highlight != null) {
                            startTime = oldEntity.highlight.getProgram().getStartTime() + oldEntity.highlight.getSeconds();
                        }
                    }
                }
                long startTimeS = Math.abs(now - startTime);
                long endTime = getMatchRelTime(mr);
                long endTimeS = Math.abs(now - endTime);
                // Same contest rule as for highlights: the closer time wins the slot, and a tie
                // keeps the occupant.
                if (startTime >= 0 && endTimeS >= startTimeS) {
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.match = mr;
                    subjectMatchList.add(match);
                } else {
                    UefaEntity.SubjectMatch match = new UefaEntity.SubjectMatch();
                    match.match = mr;
                    subjectMatchMap.put(sortf, match);
                    if (oldEntity != null) {
                        subjectMatchList.add(oldEntity);
                    }
                }
            }
        }
        // Ascending by getMatchTime, so zero-time entries come first. Collections.sort is stable,
        // so ties keep their insertion order.
        Collections.sort(subjectMatchList, new Comparator<UefaEntity.SubjectMatch>() {
            @Override
            public int compare(UefaEntity.SubjectMatch m1, UefaEntity.SubjectMatch m2) {
                long t1 = getMatchTime(m1);
                long t2 = getMatchTime(m2);
                if (t1 > t2) {
                    return 1;
                }
                if (t1 < t2) {
                    return -1;
                }
                return 0;
            }
        });

        // Preloads the chosen lead's programs at its time in milliseconds.
        if (leadMatch != null && !scheduleList.isEmpty()) {
            ProgramManager.getInstance().loadPrograms(leadMatch.getPid(), getMatchRelTime(leadMatch) * 1000, programs -> {
            });
        }

        // Walks enough indices to drain both the slots and the floating list. For example,
        // lastSortf 5, 10 floating and 3 slotted give max(5, 13) + 1 = 14 iterations.
        long maxSorft = Math.max(lastSortf, subjectMatchList.size() + subjectMatchMap.size()) + 1;
        long total = 0;
        // pos advances through the floating list only when slot i is empty.
        for (int i = 0, pos = 0; i < maxSorft; i++) {
            UefaEntity.SubjectMatch match = null;
            if (subjectMatchMap.containsKey((long) i)) {
                match = subjectMatchMap.get((long) i);
            }
            if (match == null && subjectMatchList.size() > pos) {
                match = subjectMatchList.get(pos++);
            }
            // Entries with neither a match nor a highlight are skipped and do not count toward the
            // cap.
            if (match != null && (match.match != null || match.highlight != null)) {
                subjectMatches.add(match);
                total++;
            }
            if (total >= 20) {
                break;
            }
        }
    }

    /**
     * The recommendation id is uploaded under the key "recommendId" and the pid under "position".
     */
    public void uploadRecommendClick(long courseId, long recommondId, boolean isPlayable, String pid) {
        Map<String, Object> data = new HashMap<>();
        data.put("courseId", courseId);
        data.put("recommendId", recommondId);
        data.put("isPlayable", isPlayable);
        data.put("position", pid);
        DataUploader.uploadUm(AppConstants.context, "subject_recommend_click", data, false);
    }

    public void uploadAllDataClick() {
        HashMap<String, Object> data = new HashMap<>();
        DataUploader.uploadUm(AppConstants.context, "subject_alldata_click", data, false);
    }

    /**
     * Besides the upload, it notifies AdManager of the member click.
     */
    public void uploadMemberClick() {
        Map<String, Object> data = new HashMap<>();
        data.put("sessionId", AdManager.getSessionId());
        DataUploader.uploadUm(AppConstants.context, "subject_member_click", data, false);
        AdManager.getInstance().onMemberClick();
    }

    public void uploadCourseClick(long courseId) {
        Map<String, Object> data = new HashMap<>();
        data.put("subjectId", subjectId);
        data.put("courseId", courseId);
        DataUploader.uploadUm(AppConstants.context, "subject_course_click", data, false);
    }

    public void uploadAllCourseClick() {
        HashMap<String, Object> data = new HashMap<>();
        DataUploader.uploadUm(AppConstants.context, "subject_allcourse_click", data, false);
    }

    /**
     * Reports to AdManager and uploads subjectId, which is 0 until a usable special subject has
     * arrived.
     */
    public void uploadPageShow() {
        AdManager.getInstance().reportEvent("id_special", "special");
        Map<String, Object> data = new HashMap<>();
        data.put("subjectId", subjectId);
        data.put("sessionId", AdManager.getSessionId());
        DataUploader.uploadUm(AppConstants.context, "subject_page_show", data, false);
    }

    public void uploadOlympicShow() {
        AdManager.getInstance().reportEvent("id_olympic", "olympic");
        Map<String, Object> data = new HashMap<>();
        // Falls back to 0 when no Olympic subject is held.
        long id = olympicSubject != null ? olympicSubject.getID() : 0;
        data.put("subjectId", id);
        data.put("sessionId", AdManager.getSessionId());
        DataUploader.uploadUm(AppConstants.context, "subject_olympic_show", data, false);
    }

    /**
     * Synchronized with applyOlympicSubject, so it never reads lists halfway through a refill.
     * Order: the head, then image(false) plus schedules, then a "more" row only when match rels
     * exist, then image(true) plus the recommend rows and a closing entity.
     */
    public synchronized List<OlympicData> buildOlympicEntities() {
        List<OlympicData> olympicDataList = new ArrayList<>();
        OlympicData headData = OlympicData.createHead(olympicLeadMatch);
        if (headData != null) {
            olympicDataList.add(headData);
        }
        OlympicData schedulesEntity = OlympicData.createSchedules(olympicSchedules);
        if (schedulesEntity != null) {
            olympicDataList.add(OlympicData.createImgItem(false));
            olympicDataList.add(schedulesEntity);
            if (!olympicMatchRels.isEmpty()) {
                olympicDataList.add(OlympicData.createSchedulesMore());
            }
        }
        List<OlympicData> recommendEntities = buildOlympicRecommonds();
        if (recommendEntities != null && !recommendEntities.isEmpty()) {
            olympicDataList.add(OlympicData.createImgItem(true));
            olympicDataList.addAll(recommendEntities);
            olympicDataList.add(OlympicData.createRcEntity());
        }

        return olympicDataList;
    }

    /**
     * Grouping into rows is left to OlympicData.createRecommonds.
     */
    public synchronized List<OlympicData> buildOlympicRecommonds() {
        return OlympicData.createRecommonds(olympicRecommonds);
    }

    /**
     * Olympic counterpart of buildSubjectMatches, with different limits. Slots run from 0 to 51.
     * sortf above 51 or below 0 goes to the floating list. The floating list is ordered by sortf
     * and then compare time, and up to 51 entries are kept. The subject falls back to the fill placeholder
     * when it is null or when all three icons are empty.
     */
    public final synchronized void applyOlympicSubject(Olympic.OlympicSubject subject) {
        // The three lists are emptied first so nothing from the previous subject survives; a null
        // subject refills them from the fill placeholder.
        olympicMatchRels.clear();
        olympicSchedules.clear();
        olympicRecommonds.clear();
        if (subject == null) {
            olympicSubject = OlympicData.createFill();
        } else {
            // The placeholder replaces the subject only when all three icons are empty; any single
            // icon keeps the subject.
            if (TextUtils.isEmpty(subject.getIcon()) &&
                    TextUtils.isEmpty(subject.getFIcon())
                    && TextUtils.isEmpty(subject.getSIcon())) {
                olympicSubject = OlympicData.createFill();
            } else {
                olympicSubject = subject;
            }
        }

        olympicLeadMatch = null;
        long now = ServerClock.getInstance().currentTimeMillis() / 1000;
        // This local list hides the field of the same name; the field is filled through
        // this.olympicMatchRels.
        List<Olympic.OlympicMatchRel> olympicMatchRels = olympicSubject.getMatchRelsList();
        if (!olympicMatchRels.isEmpty()) {
            this.olympicMatchRels.addAll(olympicMatchRels);
            Map<Long, Olympic.OlympicMatchRel> matchRelMap = new LinkedHashMap<>();
            long defKey = 1;
            for (Olympic.OlympicMatchRel matchRel : olympicMatchRels) {
                if (matchRel == null) {
                    continue;
                }
                // Keyed by distance from now, as in buildScheduleEntity; a clash adds defKey and
                // then increments it, so two clashes at 100 become 101 and 102.
                long key = Math.abs(now - matchRel.getStart());
                if (matchRelMap.containsKey(key)) {
                    key += defKey++;
                }
                matchRelMap.put(key, matchRel);
            }
            List<Long> arrays = new ArrayList<>(matchRelMap.keySet());
            Collections.sort(arrays);
            for (long key : arrays) {
                Olympic.OlympicMatchRel matchRel = matchRelMap.get(key);
                if (matchRel == null) {
                    continue;
                }
                // The time from OlympicData.getMatchRelTime is passed unscaled, and it is divided
                // by 1000 where it is compared with the second-based now.
                ProgramManager.getInstance().loadPrograms(matchRel.getPid(), OlympicData.getMatchRelTime(matchRel), null);
                olympicSchedules.add(matchRel);
                // The nearest 3 are kept; the optional "more" marker is appended after this cap.
                if (olympicSchedules.size() >= 3) {
                    break;
                }
            }

            if (DeviceUtil.isMoreEntryEnabled()) {
                Olympic.OlympicMatchRel.Builder builder = Olympic.OlympicMatchRel.newBuilder();
                builder.setLxkkMore(true);
                olympicSchedules.add(builder.build());
            }
        }

        Map<Long, OlympicRecommond> recommondMap = new LinkedHashMap<>();
        List<OlympicRecommond> totalList = new ArrayList<>();
        long lastSortf = 0;
        List<Olympic.OlympicHighlightsRel> highlightsRels = olympicSubject.getHighlightsRelList();
        if (!highlightsRels.isEmpty()) {
            for (Olympic.OlympicHighlightsRel rel : highlightsRels) {
                // Highlights that fail highlightValid are skipped entirely and do not raise
                // lastSortf.
                if (!OlympicData.highlightValid(rel)) {
                    continue;
                }
                long sortf = rel.getSortf();
                lastSortf = Math.max(lastSortf, sortf);
                if (sortf > 51 || sortf < 0) {//排序最后
                    totalList.add(new OlympicRecommond(rel));
                } else {
                    OlympicRecommond oldEntity = null;
                    long startTime = -1;
                    // As on the Uefa side, an empty slot leaves startTime at -1 and the highlight
                    // takes the slot.
                    if (recommondMap.containsKey(sortf)) {
                        oldEntity = recommondMap.get(sortf);
                        if (oldEntity != null) {
                            startTime = oldEntity.getStartTime();
                        }
                    }
                    long startTimeS = Math.abs(now - startTime);
                    long endTime = OlympicData.getHighlightTime(rel) / 1000;
                    long endTimeS = Math.abs(now - endTime);
                    // Here getHighlightTime is divided by 1000 and compared in seconds; the closer
                    // entry keeps the slot, and ties favour the occupant.
                    if (startTime >= 0 && endTimeS >= startTimeS) {
                        totalList.add(new OlympicRecommond(rel));
                    } else {
                        recommondMap.put(sortf, new OlympicRecommond(rel));
                        if (oldEntity != null) {
                            totalList.add(oldEntity);
                        }
                    }
                }
            }
        }

        if (!olympicMatchRels.isEmpty()) {
            for (Olympic.OlympicMatchRel mr : olympicMatchRels) {
                if (!OlympicData.matchRelValid(mr)) {
                    continue;
                }

                long sortfTemp = mr.getSortf();
                lastSortf = Math.max(lastSortf, sortfTemp);
                // Olympic slots cover 0 to 51, so a sortf of 52 or -1 floats immediately.
                if (sortfTemp > 51 || sortfTemp < 0) {
                    totalList.add(new OlympicRecommond(mr));
                    continue;
                }

                Olympic.OlympicMatchRel matchRel = mr;
                // Lead selection matches the Uefa side: the first sortf-0 rel leads, and a closer
                // one replaces it, with the old lead going on to contest slot 0.
                if (sortfTemp == 0) {
                    if (olympicLeadMatch == null) {
                        olympicLeadMatch = mr;
                        continue;
                    }
                    long oldTime = Math.abs(now - OlympicData.getMatchRelTime(olympicLeadMatch) / 1000);
                    long newTime = Math.abs(now - OlympicData.getMatchRelTime(mr) / 1000);
                    if (newTime < oldTime) {
                        matchRel = olympicLeadMatch;
                        olympicLeadMatch = mr;
                    }
                }
                long sortf = matchRel.getSortf();
                OlympicRecommond oldEntity = null;
                long startTime = -1;
                if (recommondMap.containsKey(sortf)) {
                    oldEntity = recommondMap.get(sortf);
                    // A highlight in the slot always wins, and the match floats.
                    if (oldEntity != null && oldEntity.highlightsRel != null) {
                        totalList.add(new OlympicRecommond(matchRel));
                        continue;
                    }
                    if (oldEntity != null) {
                        startTime = oldEntity.getStartTime();
                    }
                }
                long startTimeS = Math.abs(now - startTime);
                long endTime = OlympicData.getMatchRelTime(matchRel) / 1000;
                long endTimeS = Math.abs(now - endTime);
                if (startTime >= 0 && endTimeS >= startTimeS) {
                    totalList.add(new OlympicRecommond(matchRel));
                } else {
                    recommondMap.put(sortf, new OlympicRecommond(matchRel));
                    if (oldEntity != null) {
                        totalList.add(oldEntity);
                    }
                }
            }
        }
        // With equal sortf, compare time breaks the tie; for example, floating sortf values -1, 60
        // and -1 order as both -1 entries (by time), then 60.
        Collections.sort(totalList, new Comparator<OlympicRecommond>() {
            @Override
            public int compare(OlympicRecommond o1, OlympicRecommond o2) {
                long s1 = o1.getSortf();
                long s2 = o2.getSortf();
                if (s1 == s2) {
                    s1 = o1.getCompareTime();
                    s2 = o2.getCompareTime();
                }
                return s1 < s2 ? -1 : (s1 == s2 ? 0 : 1);
            }
        });

        if (olympicLeadMatch != null) {
            ProgramManager.getInstance().loadPrograms(olympicLeadMatch.getPid(),
                    OlympicData.getMatchRelTime(olympicLeadMatch), null);
        }

        // The same iteration bound as on the Uefa side, so every slot and floating entry can be
        // reached.
        long maxSorft = Math.max(lastSortf, totalList.size() + recommondMap.size()) + 1;
        long total = 0;
        for (int i = 0, pos = 0; i < maxSorft; i++) {
            OlympicRecommond recommond = null;
            if (recommondMap.containsKey((long) i)) {
                recommond = recommondMap.get((long) i);
            }
            if (recommond == null && totalList.size() > pos) {
                recommond = totalList.get(pos++);
            }
            // Entries failing valid() are skipped without counting; each kept entry also starts
            // preloading its program.
            if (recommond != null && recommond.valid()) {
                this.olympicRecommonds.add(recommond);
                recommond.preloadProgram();
                total++;
            }
            if (total >= 51) {
                return;
            }
        }
    }

    /**
     * A non-200 response passes null bytes to ProtoCodec, and a parse exception leaves the subject
     * null. A transport failure applies null too, so each of these failures ends on the
     * placeholder.
     */
    public void loadOlympicSubject() {
        Request request = ApiManager.getInstance().olympicSpecialRequest();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                Olympic.OlympicSubject olympicSubject = null;
                try {
                    byte[] bytes = null;
                    if (response != null && response.code() == 200) {
                        bytes = response.body().bytes();
                    }
                    olympicSubject = ProtoCodec.parseResponse(Olympic.OlympicSubject.class, bytes);
                } catch (Exception e) {
                    logError(Log.getStackTraceString(e));
                }
                applyOlympicSubject(olympicSubject);

            }

            @Override
            public void onFailure(Call call, IOException e) {
                logError(Log.getStackTraceString(e));
                applyOlympicSubject(null);
            }
        });
    }

    /**
     * A failed request clears the medal list rather than keeping the old ranks.
     */
    public void loadMedalRanks() {
        Request request = ApiManager.getInstance().olympicRanksRequest();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                Olympic.MedalRanks medalRanks = null;
                try {
                    byte[] bytes = null;
                    if (response != null && response.code() == 200) {
                        bytes = response.body().bytes();
                    }
                    medalRanks = ProtoCodec.parseResponse(Olympic.MedalRanks.class, bytes);
                } catch (Exception e) {
                    logError(Log.getStackTraceString(e));
                }
                setMedalRanks(medalRanks);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                setMedalRanks(null);
            }

            // Clears and refills the shared medals list in place, so a null or empty response
            // leaves it empty.
            public final void setMedalRanks(Olympic.MedalRanks ranks) {
                medals.clear();
                if (ranks != null && !ranks.getRanksList().isEmpty()) {
                    medals.addAll(ranks.getRanksList());
                }
            }
        });
    }

    /**
     * On success the parsed subject is stored and applied at once. A parse exception is thrown
     * before the assignment, so the previous specialSubject remains, and a transport failure
     * changes nothing.
     */
    public void loadSpecialSubject() {
        logError("load data start");

        Request request = ApiManager.getInstance().uefaSpecialRequest();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = null;
                    if (response != null && response.code() == 200) {
                        bytes = response.body().bytes();
                    }
                    Uefa.SpecialSubject subject = ProtoCodec.parseResponse(Uefa.SpecialSubject.class, bytes);
                    specialSubject = subject;
                    applySpecialSubject();
                } catch (Exception e) {
                    logError(Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                logError(Log.getStackTraceString(e));
            }
        });
    }

    /**
     * Two independent requests. Each list is replaced only when the response's list is non-empty,
     * so earlier data survives empty answers, and all errors are ignored.
     */
    public void loadRankingData() {
        Request request = ApiManager.getInstance().uefaRankRequest();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = null;
                    if (response != null && response.code() == 200) {
                        bytes = response.body().bytes();
                    }
                    Uefa.Ranks ranks = ProtoCodec.parseResponse(Uefa.Ranks.class, bytes);
                    if (ranks == null) {
                        return;
                    }
                    List<Uefa.GroupRank> ranksList = ranks.getRanksList();
                    if (!ranksList.isEmpty()) {
                        groupRanks = ranksList;
                    }
                    List<Uefa.Kickoff> kickoffList = ranks.getKickoffList();
                    if (!kickoffList.isEmpty()) {
                        kickoffs = kickoffList;
                    }
                } catch (Exception ignore) {

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

        // Reuses the local request variable for the player-top request; its callback runs
        // independently of the ranks callback.
        request = ApiManager.getInstance().uefaBPlayerRequest();
        HttpRequestHelper.enqueue(request, new HttpRequestHelper.HttpCallback() {
            @Override
            public void onResponse(Call call, Response response) {
                try {
                    byte[] bytes = null;
                    if (response != null && response.code() == 200) {
                        bytes = response.body().bytes();
                    }
                    Uefa.PlayerTop topEvent = ProtoCodec.parseResponse(Uefa.PlayerTop.class, bytes);
                    if (topEvent == null) {
                        return;
                    }
                    List<Uefa.Shooter> shooterList = topEvent.getShootersList();
                    if (!shooterList.isEmpty()) {
                        shooters = shooterList;
                    }
                    List<Uefa.Assistor> assistors = topEvent.getAssistorsList();
                    if (!assistors.isEmpty()) {
                        // The local assistors hides the field, so the qualified name is needed to
                        // assign it.
                        SubjectManager.this.assistors = assistors;
                    }
                } catch (Exception ignore) {

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }

        });
    }

    /**
     * Built lazily on the first call and refreshed from the current leadMatch on every call.
     */
    public UefaEntity.SubjectMatch getHeadMatch() {
        if (headMatch == null) {
            headMatch = new UefaEntity.SubjectMatch();
        }
        headMatch.match = leadMatch;
        return headMatch;
    }

    /**
     * Returns the live list, which buildSubjectMatches clears and refills in place.
     */
    public List<UefaEntity.SubjectMatch> getSubjectMatches() {
        return subjectMatches;
    }

    /**
     * Returns the current reference; a later updateSchedules swaps in a different list.
     */
    public List<Uefa.Schedule> getSchedules() {
        return schedules;
    }

    public List<Uefa.GroupRank> getGroupRanks() {
        return groupRanks;
    }

    public List<Uefa.Kickoff> getKickoffs() {
        return kickoffs;
    }

    public List<Uefa.Shooter> getShooters() {
        return shooters;
    }

    public List<Uefa.Assistor> getAssistors() {
        return assistors;
    }

    /**
     * Synchronized, but the returned list is the live one that applyOlympicSubject clears and
     * refills later.
     */
    public synchronized List<Olympic.OlympicMatchRel> getOlympicMatchRels() {
        return olympicMatchRels;
    }

    public Olympic.OlympicSubject getOlympicSubject() {
        return olympicSubject;
    }

    public List<Olympic.Medal> getMedalList() {
        return medals;
    }

    /**
     * Olympic counterpart of indexOfSubjectMatch: it finds the first row containing the
     * recommendation and returns row*3 + itemNo + 1, so row index 2 with itemNo 1 gives 8.
     */
    public int indexOfOlympicRecommond(OlympicRecommond recommond, int itemNo) {
        if (recommond == null) {
            return itemNo + 1;
        }
        List<OlympicData> entities = buildOlympicRecommonds();
        if (entities == null || entities.isEmpty()) {
            return itemNo + 1;
        }

        int pos = -1;
        for (int i = 0; i < entities.size(); i++) {
            OlympicData entity = entities.get(i);
            if (entity == null || entity.recommonds == null || entity.recommonds.isEmpty()) {
                continue;
            }
            if (entity.recommonds.contains(recommond)) {
                pos = i;
                break;
            }
        }
        return pos * 3 + itemNo + 1;
    }

    // Logging is disabled; messages are dropped.
    public static void logError(String data) {
    }

}
