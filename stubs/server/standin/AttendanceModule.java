// AttendanceApiService (attendance/<method>): clock-in rules and status, clocking, location feedback, ranking, own and team statistics.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Every body carries the app's userInfo.id (the caller's staff id) under the key "" (a stripped literal,
 * read as sent); on the team lists a department id, when one is chosen, overwrites it there, so a value
 * other than the caller's own staff id names a department (none: the whole company).
 * "attendanceGroups" (one per company): workDays (1 Monday .. 7 Sunday), goWorkTime/offWorkTime, rest
 * and clocking windows ("HH:mm"), lateSeriousMinutes, locations {name, address, lng, lat, farthestDistance
 * metres}, macs {name, mac}, devices, principalIds (staff), the isFieldClock/isFieldClockApprove/isSupplement
 * flags (0: allowed/needs approval/allowed, as RuleActivity reads them) and since (days before it are not
 * counted). "attendanceRecords" {businessId, staffId, goOff 0 go-to-work | 1 off-work, time, clockType 1 in
 * range | 3 field, locationName, lng, lat, mac, speed, remark, img, device}: one per staff, day and goOff (an
 * off-work clock again replaces it). "attendanceLeaves" {staffId, start, end, type}. Statuses are computed
 * when read: 1 normal, 2 late / left early, 3 missing (a past counted workday), 6 rest day, 0 none yet.
 * Seed times: FIELDWorkdaysAgo (the n-th workday of the company's group before the start) at FIELDAt "HH:mm".
 */
class AttendanceModule {
    static final long DAY = 24 * 3600000L;

    static void register(StandInServer s) {
        Store st = s.store;
        relativeTimes(st);

        s.route("attendance/getSummary", c -> groupBean(st, group(st, self(st, c).get("businessId").getAsInt())));
        s.route("attendance/reportLocation", c -> {
            JsonObject me = self(st, c);
            JsonObject g = group(st, me.get("businessId").getAsInt());
            long now = System.currentTimeMillis();
            Day d = evaluate(st, g, me, dayStart(now), now);
            JsonObject bean = statusBean(g, d, now, place(g, c.str("lng"), c.str("lat"), c.str("mac")) != null);
            bean.addProperty("clockType", d.go == null ? 0 : 1);
            JsonObject report = new JsonObject();
            for (String k : new String[]{"lng", "lat", "mac"}) report.addProperty(k, c.str(k));
            st.list("locationReports").add(report);
            return bean;
        });
        s.route("attendance/uploadRecord", c -> {
            JsonObject me = self(st, c);
            int businessId = me.get("businessId").getAsInt();
            JsonObject g = group(st, businessId);
            long now = System.currentTimeMillis();
            long today = dayStart(now);
            if (now < at(today, str(g, "clockStartTime")) || now > at(today, str(g, "clockEndTime"))) throw new StandInServer.Fail("当前不在打卡时间内");
            JsonObject place = place(g, c.str("lng"), c.str("lat"), c.str("mac"));
            if (place == null && num(g, "isFieldClock") != 0) throw new StandInServer.Fail("不在考勤范围内");
            String img = c.str("img");
            if (img != null && !img.isEmpty() && !st.objects.containsKey(img)) throw new StandInServer.Fail("图片未上传");
            int goOff = record(st, me.get("id").getAsInt(), today, 0) == null ? 0 : 1;
            JsonObject old = record(st, me.get("id").getAsInt(), today, goOff);
            if (old != null) st.list("attendanceRecords").remove(old);
            JsonObject r = new JsonObject();
            r.addProperty("id", st.nextId("attendanceRecords"));
            r.addProperty("businessId", businessId);
            r.add("staffId", me.get("id"));
            r.addProperty("goOff", goOff);
            r.addProperty("time", now);
            r.addProperty("clockType", place == null ? 3 : 1);
            r.addProperty("locationName", place == null ? c.str("address") : str(place, "name"));
            for (String k : new String[]{"lng", "lat", "mac", "address", "remark", "img", "device"}) r.addProperty(k, c.str(k));
            r.addProperty("speed", c.integer("speed") == null ? 1 : c.integer("speed"));
            st.list("attendanceRecords").add(r);
            JsonObject bean = statusBean(g, evaluate(st, g, me, today, now), now, place != null);
            bean.addProperty("clockType", goOff);
            return bean;
        });
        s.route("attendance/addRemark", c -> {
            JsonObject me = self(st, c);
            String remark = c.str("remark") == null ? "" : c.str("remark").trim();
            JsonArray keys = c.body.has("keys") && c.body.get("keys").isJsonArray() ? c.body.getAsJsonArray("keys") : new JsonArray();
            if (remark.isEmpty() && keys.size() == 0) throw new StandInServer.Fail("请填写反馈内容");
            if (remark.length() > 200) throw new StandInServer.Fail("反馈内容最多200字");
            for (JsonElement k : keys) if (!st.objects.containsKey(k.getAsString())) throw new StandInServer.Fail("图片未上传");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId("attendanceFeedback"));
            f.add("businessId", me.get("businessId"));
            f.add("staffId", me.get("id"));
            for (String k : new String[]{"address", "lng", "lat"}) f.addProperty(k, c.str(k));
            f.addProperty("remark", remark);
            f.add("keys", keys);
            f.addProperty("createTime", System.currentTimeMillis());
            st.list("attendanceFeedback").add(f);
            return null;
        });
        s.route("attendance/getDetail", c -> {
            JsonObject me = self(st, c);
            int businessId = me.get("businessId").getAsInt();
            long today = dayStart(System.currentTimeMillis());
            List<JsonObject> clocks = new ArrayList<>();
            for (JsonObject staff : staffOf(st, businessId, null)) {
                JsonObject go = record(st, staff.get("id").getAsInt(), today, 0);
                if (go != null) clocks.add(go);
            }
            clocks.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
            JsonObject rank = new JsonObject();
            JsonArray others = new JsonArray();
            for (int i = 0; i < clocks.size(); i++) {
                JsonObject staff = st.find("staff", "id", clocks.get(i).get("staffId").getAsInt());
                JsonObject info = new JsonObject();
                info.add("id", staff.get("id"));
                info.addProperty("name", LoginModule.staffName(st, staff));
                info.add("avatar", st.user(staff.get("userId").getAsInt()).get("avatar"));
                info.add("levelName", staff.get("jobLevel"));
                info.add("positionName", staff.get("position"));
                info.addProperty("goWorkTime", hm(clocks.get(i).get("time").getAsLong()));
                info.addProperty("rank", i + 1);
                info.addProperty("isInRank", false);
                others.add(info);
                if (staff.get("id").getAsInt() == me.get("id").getAsInt()) rank.add("oneSelf", info.deepCopy());
            }
            rank.add("others", others);
            return rank;
        });
        s.route("attendance/getMonthSummary", c -> {
            JsonObject me = self(st, c);
            return monthCount(st, group(st, me.get("businessId").getAsInt()), me, month(c.need("month")));
        });
        s.route("attendance/getMonthDetail", c -> {
            JsonObject me = self(st, c);
            JsonObject g = group(st, me.get("businessId").getAsInt());
            long now = System.currentTimeMillis();
            JsonArray list = new JsonArray();
            for (long day : days(month(c.need("month")), now)) list.add(dayBean(g, evaluate(st, g, me, day, now)));
            return list;
        });
        s.route("attendance/getDailyRecords", c -> team(st, c, Collections.singletonList(day(c.need("day"))), false));
        s.route("attendance/getMonthRecords", c -> team(st, c, days(month(c.need("month")), System.currentTimeMillis()), true));
        s.route("attendance/getDayRecords", c -> {
            JsonObject dep = scope(st, c);
            return anomalies(st, dep, Collections.singletonList(day(c.need("day"))), false);
        });
        s.route("attendance/getMonthTotals", c -> {
            JsonObject dep = scope(st, c);
            return anomalies(st, dep, days(month(c.need("month")), System.currentTimeMillis()), true);
        });
    }

    // ---- who and where

    /** The caller's own staff record named by the key "" (in the body's company when it names one). */
    static JsonObject self(Store st, StandInServer.Call c) {
        Integer id = c.integer("");
        if (id == null) return LoginModule.member(st, c, LoginModule.businessId(c));
        JsonObject staff = st.find("staff", "id", id);
        int businessId = LoginModule.businessId(c);
        if (staff == null || staff.get("userId").getAsInt() != c.userId || (businessId != 0 && staff.get("businessId").getAsInt() != businessId)) {
            throw new StandInServer.Fail("不是该企业成员");
        }
        return staff;
    }

    /** The department a team list is about: the one named by "" unless "" is the caller's own staff id (then the company). */
    static JsonObject scope(Store st, StandInServer.Call c) {
        int businessId = LoginModule.businessId(c);
        JsonObject me = LoginModule.member(st, c, businessId);
        Integer id = c.integer("");
        if (id == null || id == 0 || id == me.get("id").getAsInt()) return root(st, businessId);
        JsonObject dep = st.find("departments", "id", id);
        if (dep == null || dep.get("businessId").getAsInt() != businessId) throw new StandInServer.Fail("部门不存在");
        return dep;
    }

    static JsonObject root(Store st, int businessId) {
        for (JsonElement e : st.list("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("businessId").getAsInt() == businessId && d.get("parentId").getAsInt() == 0) return d;
        }
        throw new StandInServer.Fail("部门不存在");
    }

    static JsonObject group(Store st, int businessId) {
        JsonObject g = st.find("attendanceGroups", "businessId", businessId);
        if (g == null) throw new StandInServer.Fail("未设置考勤组");
        return g;
    }

    /** The staff of a company, all of them or those in a department's subtree. */
    static List<JsonObject> staffOf(Store st, int businessId, JsonObject dep) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("staff")) {
            JsonObject staff = e.getAsJsonObject();
            if (staff.get("businessId").getAsInt() != businessId) continue;
            if (dep == null || LoginModule.within(st, staff.get("depId").getAsInt(), dep.get("id").getAsInt())) list.add(staff);
        }
        return list;
    }

    /** The group's location or Wi-Fi the position is at (within a location's radius, or connected to a listed BSSID), else null. */
    static JsonObject place(JsonObject g, String lng, String lat, String mac) {
        if (mac != null) {
            for (JsonElement e : g.getAsJsonArray("macs")) {
                if (mac.equalsIgnoreCase(str(e.getAsJsonObject(), "mac"))) return e.getAsJsonObject();
            }
        }
        try {
            double x = Double.parseDouble(lng), y = Double.parseDouble(lat);
            for (JsonElement e : g.getAsJsonArray("locations")) {
                JsonObject l = e.getAsJsonObject();
                if (distance(x, y, l.get("lng").getAsDouble(), l.get("lat").getAsDouble()) <= l.get("farthestDistance").getAsDouble()) return l;
            }
        } catch (RuntimeException noFix) {
            // no position sent
        }
        return null;
    }

    /** Metres between two points (haversine). */
    static double distance(double lng1, double lat1, double lng2, double lat2) {
        double p = Math.toRadians(lat2 - lat1), q = Math.toRadians(lng2 - lng1);
        double a = Math.sin(p / 2) * Math.sin(p / 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(q / 2) * Math.sin(q / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ---- one staff member's day

    static class Day {
        JsonObject staff, go, off, leave;
        long start, goShift, offShift, workMs;
        boolean workday, counted, past;
        int goStatus, offStatus, late, early;
        boolean absent;
    }

    static Day evaluate(Store st, JsonObject g, JsonObject staff, long start, long now) {
        Day d = new Day();
        int staffId = staff.get("id").getAsInt();
        d.staff = staff;
        d.start = start;
        d.goShift = at(start, str(g, "goWorkTime"));
        d.offShift = at(start, str(g, "offWorkTime"));
        d.workday = workday(g, start);
        d.past = start < dayStart(now);
        long from = Math.max(num(g, "since"), LoginModule.millis(str(staff, "hireDate")));
        d.counted = d.workday && start >= dayStart(from) && start <= now;
        d.go = record(st, staffId, start, 0);
        d.off = record(st, staffId, start, 1);
        d.leave = d.workday ? leave(st, staffId, d.goShift, d.offShift) : null;
        boolean due = d.past && d.counted && d.leave == null;
        if (d.go != null) {
            long late = d.go.get("time").getAsLong() - d.goShift;
            d.late = d.workday && late >= 60000 ? (int) (late / 60000) : 0;
            d.goStatus = !d.workday ? 6 : d.late > 0 ? 2 : 1;
        } else {
            d.goStatus = due ? 3 : 0;
        }
        if (d.off != null) {
            long early = d.offShift - d.off.get("time").getAsLong();
            d.early = d.workday && early > 0 ? (int) ((early + 59999) / 60000) : 0;
            d.offStatus = !d.workday ? 6 : d.early > 0 ? 2 : 1;
        } else {
            d.offStatus = due ? 3 : 0;
        }
        d.absent = due && d.go == null && d.off == null;
        if (d.go != null && d.off != null) {
            long a = d.go.get("time").getAsLong(), b = d.off.get("time").getAsLong();
            long restA = Math.max(a, at(start, str(g, "restStartTime"))), restB = Math.min(b, at(start, str(g, "restEndTime")));
            d.workMs = Math.max(0, b - a - Math.max(0, restB - restA));
        }
        return d;
    }

    static JsonObject record(Store st, int staffId, long dayStart, int goOff) {
        for (JsonElement e : st.list("attendanceRecords")) {
            JsonObject r = e.getAsJsonObject();
            long t = r.get("time").getAsLong();
            if (r.get("staffId").getAsInt() == staffId && r.get("goOff").getAsInt() == goOff && t >= dayStart && t < dayStart + DAY) return r;
        }
        return null;
    }

    /** A leave of the staff member overlapping the day's shift. */
    static JsonObject leave(Store st, int staffId, long from, long to) {
        for (JsonElement e : st.list("attendanceLeaves")) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("staffId").getAsInt() == staffId && l.get("start").getAsLong() < to && l.get("end").getAsLong() > from) return l;
        }
        return null;
    }

    // ---- answers

    /** GroupInfoBean. */
    static JsonObject groupBean(Store st, JsonObject g) {
        JsonObject b = new JsonObject();
        b.add("attGroupName", g.get("attGroupName"));
        for (String k : new String[]{"isFieldClock", "isFieldClockApprove", "isSupplement", "supplementCount", "supplementDate"}) b.add(k, g.get(k));
        JsonArray shifts = new JsonArray();
        shifts.add(pair(weekText(g), str(g, "shiftName") + " " + str(g, "goWorkTime") + "-" + str(g, "offWorkTime")));
        shifts.add(pair("午休", str(g, "restStartTime") + "-" + str(g, "restEndTime")));
        shifts.add(pair("打卡时段", str(g, "clockStartTime") + "-" + str(g, "clockEndTime")));
        b.add("attShiftList", shifts);
        b.add("attGroupLocationList", g.get("locations"));
        b.add("attGroupMacList", g.get("macs"));
        b.add("attGroupDeviceList", g.has("devices") ? g.get("devices") : new JsonArray());
        JsonArray admins = new JsonArray();
        for (JsonElement id : g.getAsJsonArray("principalIds")) {
            JsonObject staff = st.find("staff", "id", id.getAsInt());
            if (staff != null) admins.add(LoginModule.staffName(st, staff));
        }
        b.add("attGroupPrincipalList", admins);
        return b;
    }

    /** ClockinStatusBean of today: the records so far and, for each missing one, what clocking now would be (0 not now, 1 normal, 2 late/early, 4 field, 5 out of range). */
    static JsonObject statusBean(JsonObject g, Day d, long now, boolean inRange) {
        JsonObject b = new JsonObject();
        long open = at(d.start, str(g, "clockStartTime")), close = at(d.start, str(g, "clockEndTime"));
        b.addProperty("clockStartTime", open);
        b.addProperty("clockEndTime", close);
        b.addProperty("whatDay", d.workday ? 0 : 1);
        for (int goOff = 0; goOff < 2; goOff++) {
            String p = goOff == 0 ? "goWork" : "offWork";
            JsonObject r = goOff == 0 ? d.go : d.off;
            int action;
            if (now < open || now > close) action = 0;
            else if (!inRange) action = num(g, "isFieldClock") == 0 ? 4 : 5;
            else if (!d.workday) action = 1;
            else if (goOff == 0) action = now >= d.goShift + 60000 ? 2 : 1;
            else action = now < d.offShift ? 2 : 1;
            b.addProperty(p + "ClockStatus", action);
            b.addProperty(p + "ExistAttRecord", r == null ? 0 : 1);
            b.addProperty(p + "ShiftTime", goOff == 0 ? d.goShift : d.offShift);
            b.addProperty(p + "Status", goOff == 0 ? d.goStatus : d.offStatus);
            b.addProperty(p + "UnusualDuration", goOff == 0 ? d.late : d.early);
            if (r != null) {
                b.add(p + "Time", r.get("time"));
                b.add(p + "LocationName", r.get("locationName"));
                b.add(p + "ClockType", r.get("clockType"));
            }
            // no record, no fast clock-in (speed 0): the app re-reads data through a Gson that drops nulls, so not null but 1
            b.add(p + "Speed", r == null ? new JsonPrimitive(1) : r.get("speed"));
        }
        return b;
    }

    /** ClockinDayStatusBean. */
    static JsonObject dayBean(JsonObject g, Day d) {
        JsonObject b = new JsonObject();
        b.addProperty("day", text(d.start));
        b.add("attGroupName", g.get("attGroupName"));
        b.addProperty("shiftInfo", str(g, "shiftName") + " " + str(g, "goWorkTime") + "-" + str(g, "offWorkTime"));
        b.add("restStartTime", g.get("restStartTime"));
        b.add("restEndTime", g.get("restEndTime"));
        b.addProperty("whatDay", d.workday ? 0 : 1);
        for (int goOff = 0; goOff < 2; goOff++) {
            String p = goOff == 0 ? "goWork" : "offWork";
            JsonObject r = goOff == 0 ? d.go : d.off;
            int minutes = goOff == 0 ? d.late : d.early;
            b.addProperty(p + "Status", goOff == 0 ? d.goStatus : d.offStatus);
            b.add(p + "ConsultTime", g.get(goOff == 0 ? "goWorkTime" : "offWorkTime"));
            b.addProperty(p + "UnusualDuration", minutes);
            b.addProperty(p + "UnusualDurationS", minutes * 60);
            if (r != null) {
                b.add(p + "Time", r.get("time"));
                b.add(p + "LocationName", r.get("locationName"));
                b.add(p + "ClockType", r.get("clockType"));
            }
            b.add(p + "Speed", r == null ? new JsonPrimitive(1) : r.get("speed"));
        }
        b.addProperty("workDuration", d.workMs);
        b.addProperty("overDuration", d.workday && d.off != null ? Math.max(0, d.off.get("time").getAsLong() - d.offShift) : d.workMs);
        return b;
    }

    /** StatisticsMonthCountBean of one staff member's month (up to today). */
    static JsonObject monthCount(Store st, JsonObject g, JsonObject me, long month) {
        long now = System.currentTimeMillis();
        JsonArray restWork = new JsonArray(), rest = new JsonArray(), late = new JsonArray(), early = new JsonArray();
        JsonArray unClock = new JsonArray(), out = new JsonArray(), miner = new JsonArray();
        int real = 0, workDays = 0, lateMinutes = 0, earlyMinutes = 0;
        for (long day : days(month, Long.MAX_VALUE)) {
            Day d = evaluate(st, g, me, day, now);
            if (!d.workday) rest.add(item(day, null, 0, 0));
            else if (d.start >= dayStart(Math.max(num(g, "since"), LoginModule.millis(str(me, "hireDate"))))) workDays++;
            if (day > now) continue;
            if (d.go != null || d.off != null) real++;
            if (!d.workday && (d.go != null || d.off != null)) restWork.add(item(day, d.go != null ? d.go : d.off, d.go != null ? 0 : 1, 0));
            if (d.late > 0) {
                late.add(item(day, d.go, 0, d.late));
                lateMinutes += d.late;
            }
            if (d.early > 0) {
                early.add(item(day, d.off, 1, d.early));
                earlyMinutes += d.early;
            }
            if (d.absent) {
                miner.add(item(day, null, 0, 0));
            } else {
                if (d.goStatus == 3) unClock.add(item(day, null, 0, 0));
                if (d.offStatus == 3) unClock.add(item(day, null, 1, 0));
            }
            if (d.go != null && d.go.get("clockType").getAsInt() == 3) out.add(item(day, d.go, 0, 0));
            if (d.off != null && d.off.get("clockType").getAsInt() == 3) out.add(item(day, d.off, 1, 0));
        }
        JsonObject b = new JsonObject();
        b.addProperty("realWorkCount", real);
        b.addProperty("workDayCount", workDays);
        b.add("restDayWorkCountList", restWork);
        b.add("restDayCountList", rest);
        b.add("lateCountList", late);
        b.addProperty("lateCountDuration", lateMinutes);
        b.add("earlyCountList", early);
        b.addProperty("earlyCountDuration", earlyMinutes);
        b.add("unClockCountList", unClock);
        b.add("outWorkList", out);
        b.add("minerList", miner);
        return b;
    }

    static JsonObject item(long day, JsonObject record, int goOff, int minutes) {
        JsonObject i = new JsonObject();
        i.addProperty("day", text(day));
        if (record != null) i.add("clockTime", record.get("time"));
        i.addProperty("goOff", goOff);
        i.addProperty("unusualDuration", minutes);
        return i;
    }

    /** StatisticsBean of a department (from "") over the days: its own counts, its sub-departments and its direct members. */
    static JsonObject team(Store st, StandInServer.Call c, List<Long> days, boolean month) {
        JsonObject dep = scope(st, c);
        int businessId = dep.get("businessId").getAsInt();
        JsonObject g = group(st, businessId);
        long now = System.currentTimeMillis();
        JsonObject lists = anomalies(st, dep, days, false);
        JsonObject b = new JsonObject();
        long[] whole = people(st, g, staffOf(st, businessId, dep), days, month, now);
        b.addProperty("haveAttCount", whole[0]);
        b.addProperty("attCount", whole[1]);
        b.addProperty("cdCount", lists.getAsJsonArray("cdCountList").size());
        b.addProperty("wqCount", lists.getAsJsonArray("wqCountList").size());
        b.addProperty("qjCount", lists.getAsJsonArray("qjCountList").size());
        b.addProperty("qkCount", lists.getAsJsonArray("qkCountList").size());
        JsonArray deps = new JsonArray();
        for (JsonElement e : st.list("departments")) {
            JsonObject sub = e.getAsJsonObject();
            if (sub.get("parentId").getAsInt() != dep.get("id").getAsInt()) continue;
            List<JsonObject> members = staffOf(st, businessId, sub);
            long[] n = people(st, g, members, days, month, now);
            JsonObject row = new JsonObject();
            row.add("id", sub.get("id"));
            row.add("depName", sub.get("name"));
            row.addProperty("haveAttCount", n[0]);
            row.addProperty("depCount", members.size());
            row.addProperty("avgWorkDuration", n[3] == 0 ? 0 : n[2] / 3600000.0 / n[3]);
            deps.add(row);
        }
        JsonArray users = new JsonArray();
        for (JsonObject staff : staffOf(st, businessId, null)) {
            if (staff.get("depId").getAsInt() != dep.get("id").getAsInt()) continue;
            long[] n = people(st, g, Collections.singletonList(staff), days, month, now);
            JsonObject row = new JsonObject();
            row.addProperty("name", LoginModule.staffName(st, staff));
            row.add("avatar", st.user(staff.get("userId").getAsInt()).get("avatar"));
            row.addProperty("isAtt", n[0] == 1 ? 0 : 1);
            row.addProperty("workDuration", n[3] == 0 ? 0 : n[2] / 3600000.0 / n[3]);
            users.add(row);
        }
        b.add("depCountList", deps);
        b.add("userCountList", users);
        return b;
    }

    /**
     * Over people and days: [attended (a day: clocked at all; a month: full attendance, i.e. clocked and
     * no late, early, missing, absent or leave day), expected (a day: it is a counted workday for them;
     * a month: all of them), work ms, days with work ms].
     */
    static long[] people(Store st, JsonObject g, List<JsonObject> staff, List<Long> days, boolean month, long now) {
        long[] n = new long[4];
        for (JsonObject s : staff) {
            boolean clocked = false, flawless = true, expected = false;
            for (long day : days) {
                Day d = evaluate(st, g, s, day, now);
                clocked |= d.go != null || d.off != null;
                expected |= d.counted;
                flawless &= d.late == 0 && d.early == 0 && d.goStatus != 3 && d.offStatus != 3 && d.leave == null;
                if (d.workMs > 0) {
                    n[2] += d.workMs;
                    n[3]++;
                }
            }
            if (month ? clocked && flawless : clocked) n[0]++;
            if (month || expected) n[1]++;
        }
        return n;
    }

    /** AnomalousStatistics{Day,Month}Bean of a department's subtree: late (cd), field (wq), leave (qj), missing and serious (qk). */
    static JsonObject anomalies(Store st, JsonObject dep, List<Long> days, boolean perPerson) {
        int businessId = dep.get("businessId").getAsInt();
        JsonObject g = group(st, businessId);
        long now = System.currentTimeMillis();
        String[] names = {"cdCountList", "wqCountList", "qjCountList", "qkCountList"};
        JsonObject b = new JsonObject();
        for (String n : names) b.add(n, new JsonArray());
        for (JsonObject staff : staffOf(st, businessId, dep)) {
            JsonArray[] mine = {new JsonArray(), new JsonArray(), new JsonArray(), new JsonArray()};
            for (long day : days) {
                Day d = evaluate(st, g, staff, day, now);
                if (d.late > 0) mine[0].add(anomaly(st, staff, d, 0, d.late, null));
                if (d.go != null && d.go.get("clockType").getAsInt() == 3) mine[1].add(anomaly(st, staff, d, 0, 0, null));
                if (d.off != null && d.off.get("clockType").getAsInt() == 3) mine[1].add(anomaly(st, staff, d, 1, 0, null));
                if (d.leave != null) {
                    long from = Math.max(d.leave.get("start").getAsLong(), d.goShift), to = Math.min(d.leave.get("end").getAsLong(), d.offShift);
                    mine[2].add(anomaly(st, staff, d, 0, 0, hm(from) + "-" + hm(to) + " " + str(d.leave, "type")));
                }
                if (d.goStatus == 3) mine[3].add(anomaly(st, staff, d, 0, 0, null));
                if (d.offStatus == 3) mine[3].add(anomaly(st, staff, d, 1, 0, null));
                if (d.late >= num(g, "lateSeriousMinutes") && num(g, "lateSeriousMinutes") > 0) mine[3].add(anomaly(st, staff, d, 2, d.late, null));
                if (d.early > 0) mine[3].add(anomaly(st, staff, d, 3, d.early, null));
            }
            for (int i = 0; i < 4; i++) {
                if (!perPerson) {
                    b.getAsJsonArray(names[i]).addAll(mine[i]);
                } else if (mine[i].size() > 0) {
                    JsonObject person = new JsonObject();
                    person.add("avatar", st.user(staff.get("userId").getAsInt()).get("avatar"));
                    person.addProperty("name", LoginModule.staffName(st, staff));
                    person.add("dayList", mine[i]);
                    b.getAsJsonArray(names[i]).add(person);
                }
            }
        }
        return b;
    }

    static JsonObject anomaly(Store st, JsonObject staff, Day d, int goOff, int minutes, String leave) {
        JsonObject a = new JsonObject();
        a.add("avatar", st.user(staff.get("userId").getAsInt()).get("avatar"));
        a.addProperty("day", text(d.start));
        a.addProperty("depName", LoginModule.depName(st, staff));
        a.addProperty("goOff", goOff);
        a.addProperty("goWorkUnusualDuration", minutes);
        a.addProperty("name", LoginModule.staffName(st, staff));
        a.addProperty("qjTime", leave);
        return a;
    }

    // ---- days and times (the server's time zone)

    static long dayStart(long ms) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(ms);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** A day's time given as "HH:mm". */
    static long at(long dayStart, String hhmm) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(dayStart);
        String[] p = (hhmm == null || hhmm.isEmpty() ? "00:00" : hhmm).split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
        c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
        return c.getTimeInMillis();
    }

    static boolean workday(JsonObject g, long day) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(day);
        int iso = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        for (JsonElement e : g.getAsJsonArray("workDays")) if (e.getAsInt() == iso) return true;
        return false;
    }

    static String weekText(JsonObject g) {
        String[] names = {"", "周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        StringBuilder sb = new StringBuilder();
        for (JsonElement e : g.getAsJsonArray("workDays")) sb.append(sb.length() == 0 ? "" : "、").append(names[e.getAsInt()]);
        return sb.toString();
    }

    /** The start of the day a "yyyy-MM-dd" names. */
    static long day(String text) {
        return parse("yyyy-MM-dd", text);
    }

    /** The start of the month a "yyyy-MM" names. */
    static long month(String text) {
        return parse("yyyy-MM", text);
    }

    static long parse(String pattern, String text) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ROOT);
        f.setLenient(false);
        try {
            return f.parse(text).getTime();
        } catch (ParseException e) {
            throw new StandInServer.Fail("日期格式不正确");
        }
    }

    /** Every day of the month starting there, up to the limit. */
    static List<Long> days(long monthStart, long until) {
        List<Long> list = new ArrayList<>();
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(monthStart);
        int m = c.get(Calendar.MONTH);
        while (c.get(Calendar.MONTH) == m && c.getTimeInMillis() <= until) {
            list.add(c.getTimeInMillis());
            c.add(Calendar.DATE, 1);
        }
        return list;
    }

    static String text(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(ms);
    }

    static String hm(long ms) {
        return new SimpleDateFormat("HH:mm", Locale.ROOT).format(ms);
    }

    static JsonObject pair(String k, String v) {
        JsonObject o = new JsonObject();
        o.addProperty(k, v);
        return o;
    }

    static String str(JsonObject o, String k) {
        return V1Module.str(o, k);
    }

    static long num(JsonObject o, String k) {
        return V1Module.num(o, k);
    }

    /** The start of the n-th workday of the group before today. */
    static long workdaysAgo(JsonObject g, int n) {
        long day = dayStart(System.currentTimeMillis());
        for (int found = 0; found < n; ) {
            day = dayStart(day - DAY / 2);
            if (workday(g, day)) found++;
        }
        return day;
    }

    /** Seed times FIELDWorkdaysAgo (+ FIELDAt "HH:mm") become FIELD; seeded records without clockType get it from their position. */
    static void relativeTimes(Store st) {
        for (JsonElement e : st.list("attendanceGroups")) convert(e.getAsJsonObject(), e.getAsJsonObject());
        for (String name : new String[]{"attendanceRecords", "attendanceLeaves"}) {
            for (JsonElement e : st.list(name)) {
                JsonObject o = e.getAsJsonObject();
                JsonObject staff = st.find("staff", "id", o.get("staffId").getAsInt());
                JsonObject g = st.find("attendanceGroups", "businessId", staff.get("businessId").getAsInt());
                if (g == null) continue;
                convert(o, g);
                if (name.equals("attendanceRecords")) {
                    if (!o.has("businessId")) o.add("businessId", staff.get("businessId"));
                    if (!o.has("speed")) o.addProperty("speed", 1);
                    if (!o.has("clockType")) o.addProperty("clockType", place(g, str(o, "lng"), str(o, "lat"), str(o, "mac")) == null ? 3 : 1);
                    if (!o.has("locationName")) {
                        JsonObject p = place(g, str(o, "lng"), str(o, "lat"), str(o, "mac"));
                        o.addProperty("locationName", p == null ? str(o, "address") : str(p, "name"));
                    }
                }
            }
        }
    }

    static void convert(JsonObject o, JsonObject g) {
        for (String k : new ArrayList<>(o.keySet())) {
            if (!k.endsWith("WorkdaysAgo")) continue;
            String field = k.substring(0, k.length() - "WorkdaysAgo".length());
            o.addProperty(field, at(workdaysAgo(g, o.get(k).getAsInt()), str(o, field + "At")));
            o.remove(k);
            o.remove(field + "At");
        }
    }
}
