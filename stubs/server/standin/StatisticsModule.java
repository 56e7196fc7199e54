// StatisticsApiService (statistics/<method>): the statistics overview and sales performance, personal and team, by month, quarter and year.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Performance is the seed's "performances" {businessId, staffId, customerId, productId, amount, time,
 * appointmentId}: one deal each (the seeded invested appointments among them). Bodies carry businessId,
 * staffBusinessId (the caller's staff id) and performanceTime (any millisecond of the period asked for);
 * team queries also departmentId. A staff member manages the departments it leads (leaderId), or the whole
 * company when it created it; team figures are allowed for those departments and everything under them.
 * Personal: month queryPerformanceSummary, quarter queryStaffPerformance, year queryPerformance. Team:
 * month queryDepartmentPerformanceSummary, quarter queryDepartmentPerformance, year
 * queryPerformanceByDepartment. The chart of a quarter or a year has one line per year, the asked one and
 * the two before it.
 */
class StatisticsModule {
    static final int MONTH = Calendar.MONTH, QUARTER = -1, YEAR = Calendar.YEAR;

    static void register(StandInServer s) {
        Store st = s.store;
        V1Module.relativeTimes(st.list("performances"));

        s.route("statistics/queryCompanyManager", c -> {
            JsonObject me = st.find("staff", "id", c.need("managerCode"));
            if (me == null || me.get("userId").getAsInt() != c.userId || me.get("businessId").getAsInt() != (c.integer("companyId") == null ? 0 : c.integer("companyId"))) {
                throw new StandInServer.Fail("不是该企业成员");
            }
            int businessId = me.get("businessId").getAsInt();
            List<JsonObject> managed = managed(st, me);
            JsonObject dep = managed.isEmpty() ? st.find("departments", "id", me.get("depId").getAsInt()) : managed.get(0);
            Set<Integer> scope = managed.isEmpty() ? ids(java.util.Collections.singletonList(me)) : ids(AttendanceModule.staffOf(st, businessId, dep));
            long now = System.currentTimeMillis();
            long today = AttendanceModule.dayStart(now);
            long[] month = period(now, MONTH, 0), last = period(now, MONTH, -1);
            JsonObject sales = new JsonObject();
            sales.addProperty("dayPerformance", sum(st, businessId, scope, today, today + AttendanceModule.DAY));
            double cur = sum(st, businessId, scope, month[0], month[1]);
            sales.addProperty("monthPerformance", cur);
            sales.addProperty("sequentialChange", change(cur, sum(st, businessId, scope, last[0], last[1])));
            sales.addProperty("whetherManager", !managed.isEmpty());
            sales.add("deptId", dep.get("id"));
            sales.add("deptName", dep.get("name"));
            JsonObject customers = new JsonObject();
            int all = 0, todays = 0;
            for (JsonElement e : st.list("customers")) {
                JsonObject cu = e.getAsJsonObject();
                if (cu.get("businessId").getAsInt() != businessId || !scope.contains(cu.get("staffId").getAsInt())) continue;
                all++;
                if (V1Module.num(cu, "createTime") >= today) todays++;
            }
            customers.addProperty("countCustomer", all);
            customers.addProperty("countCustomerToday", todays);
            JsonObject bean = new JsonObject();
            bean.add("salesPerformance", sales);
            bean.add("newCustomer", customers);
            JsonObject g = st.find("attendanceGroups", "businessId", businessId);
            if (g != null) {
                int normal = 0, late = 0, leave = 0, out = 0;
                for (JsonElement e : st.list("staff")) {
                    JsonObject staff = e.getAsJsonObject();
                    if (!scope.contains(staff.get("id").getAsInt())) continue;
                    AttendanceModule.Day d = AttendanceModule.evaluate(st, g, staff, today, now);
                    if (d.go != null && d.late == 0) normal++;
                    if (d.late > 0) late++;
                    if (d.leave != null) leave++;
                    if ((d.go != null && d.go.get("clockType").getAsInt() == 3) || (d.off != null && d.off.get("clockType").getAsInt() == 3)) out++;
                }
                JsonObject att = new JsonObject();
                att.addProperty("normal", normal);
                att.addProperty("lated", late);
                att.addProperty("onLeave", leave);
                att.addProperty("outside", out);
                bean.add("attendanceStatistics", att);
            }
            return bean;
        });
        s.route("statistics/queryStaffBusiness", c -> {
            JsonObject me = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
            List<JsonObject> managed = managed(st, me);
            JsonObject bean = new JsonObject();
            JsonArray trees = new JsonArray();
            for (JsonObject dep : managed) trees.add(tree(st, dep));
            bean.add("manageDepts", trees);
            bean.addProperty("deptId", managed.isEmpty() ? 0 : managed.get(0).get("id").getAsInt());
            bean.add("depName", managed.isEmpty() ? null : managed.get(0).get("name"));
            return bean;
        });
        s.route("statistics/queryPerformanceSummary", c -> personal(st, c, MONTH));
        s.route("statistics/queryStaffPerformance", c -> personal(st, c, QUARTER));
        s.route("statistics/queryPerformance", c -> personal(st, c, YEAR));
        s.route("statistics/queryDepartmentPerformanceSummary", c -> team(st, c, MONTH));
        s.route("statistics/queryDepartmentPerformance", c -> team(st, c, QUARTER));
        s.route("statistics/queryPerformanceByDepartment", c -> team(st, c, YEAR));
    }

    /** AchievementPersonal{Month,Quarter,Year}Bean of the caller. */
    static JsonObject personal(Store st, StandInServer.Call c, int kind) {
        JsonObject me = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
        int businessId = me.get("businessId").getAsInt();
        long time = time(c);
        Set<Integer> self = ids(java.util.Collections.singletonList(me));
        JsonObject dep = st.find("departments", "id", me.get("depId").getAsInt());
        JsonObject bean = new JsonObject();
        bean.add("statisticsPersonalInfo", info(st, businessId, self, ids(AttendanceModule.staffOf(st, businessId, dep)), me, time, kind, false));
        intervals(st, bean, businessId, self, time, kind);
        bean.add("ranking", ranking(st, me, time, kind));
        return bean;
    }

    /** AchievementTeam{Month,Quarter,Year}Bean of a department the caller manages. */
    static JsonObject team(Store st, StandInServer.Call c, int kind) {
        JsonObject me = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
        int businessId = me.get("businessId").getAsInt();
        List<JsonObject> managed = managed(st, me);
        Integer depId = c.integer("departmentId");
        JsonObject dep = depId == null || depId == 0 ? (managed.isEmpty() ? null : managed.get(0)) : st.find("departments", "id", depId);
        boolean allowed = false;
        for (JsonObject m : managed) allowed |= dep != null && LoginModule.within(st, dep.get("id").getAsInt(), m.get("id").getAsInt());
        if (!allowed) throw new StandInServer.Fail("无权查看该部门业绩");
        long time = time(c);
        long[] p = period(time, kind, 0);
        Set<Integer> members = ids(AttendanceModule.staffOf(st, businessId, dep));
        JsonObject bean = new JsonObject();
        bean.add("teamStatisticsInfo", info(st, businessId, ids(java.util.Collections.singletonList(me)), members, me, time, kind, true));
        intervals(st, bean, businessId, members, time, kind);
        double total = sum(st, businessId, members, p[0], p[1]);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.list("departments")) {
            JsonObject sub = e.getAsJsonObject();
            if (sub.get("parentId").getAsInt() != dep.get("id").getAsInt()) continue;
            rows.add(rank(sub.get("id").getAsInt(), sub.get("name").getAsString(), null,
                    sum(st, businessId, ids(AttendanceModule.staffOf(st, businessId, sub)), p[0], p[1]), total));
        }
        for (JsonObject staff : AttendanceModule.staffOf(st, businessId, dep)) {
            if (staff.get("depId").getAsInt() != dep.get("id").getAsInt()) continue;
            rows.add(rank(staff.get("id").getAsInt(), LoginModule.staffName(st, staff), V1Module.str(st.user(staff.get("userId").getAsInt()), "avatar"),
                    sum(st, businessId, ids(java.util.Collections.singletonList(staff)), p[0], p[1]), total));
        }
        rows.sort((a, b) -> Double.compare(b.get("teamPerformance").getAsDouble(), a.get("teamPerformance").getAsDouble()));
        JsonArray ranks = new JsonArray();
        for (JsonObject r : rows) ranks.add(r);
        bean.add("teamPerformances", ranks);
        bean.add("productPerformances", products(st, businessId, members, p[0], p[1], total));
        return bean;
    }

    static JsonObject rank(int id, String name, String head, double performance, double total) {
        JsonObject r = new JsonObject();
        r.addProperty("dsId", id);
        r.addProperty("dsName", name);
        r.addProperty("teamPerformance", performance);
        r.addProperty("percentage", total == 0 ? 0 : performance / total);
        r.addProperty("headLink", head);
        return r;
    }

    /** AchievementInfoBean: the deals and customers of "who" in the period (personal or team figure first), the other figure beside it. */
    static JsonObject info(Store st, int businessId, Set<Integer> self, Set<Integer> team, JsonObject me, long time, int kind, boolean teamView) {
        long[] p = period(time, kind, 0), prev = period(time, kind, -1);
        Set<Integer> who = teamView ? team : self;
        double personal = sum(st, businessId, self, p[0], p[1]), all = sum(st, businessId, team, p[0], p[1]);
        JsonObject b = new JsonObject();
        b.addProperty("personalPerformance", personal);
        b.addProperty("teamPerformance", all);
        b.addProperty("sequentialChange", change(teamView ? all : personal, sum(st, businessId, who, prev[0], prev[1])));
        int newCustomers = 0, reservations = 0, orders = 0;
        Set<Integer> dealt = new HashSet<>(), again = new HashSet<>();
        for (JsonElement e : st.list("customers")) {
            JsonObject cu = e.getAsJsonObject();
            if (cu.get("businessId").getAsInt() == businessId && who.contains(cu.get("staffId").getAsInt()) && in(V1Module.num(cu, "createTime"), p)) newCustomers++;
        }
        for (JsonElement e : st.list("appointments")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("businessId").getAsInt() == businessId && who.contains(a.get("staffId").getAsInt()) && in(V1Module.num(a, "createTime"), p)) reservations++;
        }
        double amount = 0;
        for (JsonObject d : deals(st, businessId, who)) {
            if (!in(d.get("time").getAsLong(), p)) continue;
            orders++;
            amount += d.get("amount").getAsDouble();
            int customer = d.get("customerId").getAsInt();
            dealt.add(customer);
            for (JsonObject earlier : deals(st, businessId, null)) {
                if (earlier.get("customerId").getAsInt() == customer && earlier.get("time").getAsLong() < d.get("time").getAsLong()) again.add(customer);
            }
        }
        b.addProperty("newCustomersNum", newCustomers);
        b.addProperty("dealCustomersNum", dealt.size());
        b.addProperty("rePurchaseCustomersNum", again.size());
        b.addProperty("newReservationOrdersNum", reservations);
        b.addProperty("newDealOrdersNum", orders);
        b.addProperty("customerOrderAverage", dealt.isEmpty() ? 0 : amount / dealt.size());
        return b;
    }

    /** The chart: a month by day (intervalPerformanceList); a quarter or a year by month, one line per year (intervalPerformances). */
    static void intervals(Store st, JsonObject bean, int businessId, Set<Integer> who, long time, int kind) {
        long now = System.currentTimeMillis();
        if (kind == MONTH) {
            JsonArray list = new JsonArray();
            for (long day : AttendanceModule.days(period(time, MONTH, 0)[0], now)) {
                list.add(point(sum(st, businessId, who, day, day + AttendanceModule.DAY), day));
            }
            bean.add("intervalPerformanceList", list);
            return;
        }
        JsonArray years = new JsonArray();
        for (int back = 2; back >= 0; back--) {
            long[] p = period(time, kind, kind == QUARTER ? -4 * back : -back);
            JsonArray list = new JsonArray();
            for (long m = p[0]; m < p[1] && m <= now; m = period(m, MONTH, 1)[0]) {
                list.add(point(sum(st, businessId, who, m, period(m, MONTH, 0)[1]), m));
            }
            JsonObject year = new JsonObject();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(p[0]);
            year.addProperty("year", cal.get(Calendar.YEAR));
            year.add("intervalPerformanceList", list);
            years.add(year);
        }
        bean.add("intervalPerformances", years);
    }

    static JsonObject point(double performance, long interval) {
        JsonObject o = new JsonObject();
        o.addProperty("performance", performance);
        o.addProperty("interval", interval);
        return o;
    }

    /** AchievementRankBean: the company's staff by performance in the period; change: places gained since the previous period. */
    static JsonObject ranking(Store st, JsonObject me, long time, int kind) {
        int businessId = me.get("businessId").getAsInt();
        long[] p = period(time, kind, 0), prev = period(time, kind, -1);
        List<JsonObject> all = AttendanceModule.staffOf(st, businessId, null);
        List<JsonObject> now = order(st, all, businessId, p), before = order(st, all, businessId, prev);
        double total = sum(st, businessId, ids(all), p[0], p[1]);
        JsonObject b = new JsonObject();
        JsonArray top = new JsonArray();
        for (int i = 0; i < now.size(); i++) {
            JsonObject staff = now.get(i);
            double perf = sum(st, businessId, ids(java.util.Collections.singletonList(staff)), p[0], p[1]);
            JsonObject r = new JsonObject();
            r.add("staffBusinessId", staff.get("id"));
            r.addProperty("staffBusinessName", LoginModule.staffName(st, staff));
            r.add("headLink", st.user(staff.get("userId").getAsInt()).get("avatar"));
            r.addProperty("ranking", i + 1);
            r.addProperty("rankingChange", before.indexOf(staff) - i);
            r.addProperty("performance", perf);
            r.addProperty("percentage", total == 0 ? 0 : perf / total);
            if (staff.get("id").getAsInt() == me.get("id").getAsInt()) b.add("personalRanking", r);
            if (top.size() < 5 && perf > 0) top.add(r);
        }
        b.add("topFive", top);
        return b;
    }

    static List<JsonObject> order(Store st, List<JsonObject> staff, int businessId, long[] p) {
        List<JsonObject> list = new ArrayList<>(staff);
        list.sort((a, b) -> {
            int cmp = Double.compare(sum(st, businessId, ids(java.util.Collections.singletonList(b)), p[0], p[1]),
                    sum(st, businessId, ids(java.util.Collections.singletonList(a)), p[0], p[1]));
            return cmp != 0 ? cmp : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt());
        });
        return list;
    }

    /** AchievementProductBean tree: product types, each with its products. */
    static JsonArray products(Store st, int businessId, Set<Integer> who, long from, long to, double total) {
        Map<Integer, Map<Integer, Double>> byType = new LinkedHashMap<>();
        for (JsonObject d : deals(st, businessId, who)) {
            if (d.get("time").getAsLong() < from || d.get("time").getAsLong() >= to) continue;
            JsonObject product = st.find("products", "id", d.get("productId").getAsInt());
            int type = product == null ? 0 : product.get("typeId").getAsInt();
            Map<Integer, Double> m = byType.computeIfAbsent(type, k -> new LinkedHashMap<>());
            m.merge(d.get("productId").getAsInt(), d.get("amount").getAsDouble(), Double::sum);
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, Map<Integer, Double>> t : byType.entrySet()) {
            double sum = 0;
            for (double v : t.getValue().values()) sum += v;
            JsonObject type = st.find("productTypes", "id", t.getKey());
            JsonObject cls = new JsonObject();
            cls.addProperty("classId", t.getKey());
            cls.addProperty("className", type == null ? "其他" : type.get("name").getAsString());
            cls.addProperty("parentClassId", 0);
            cls.addProperty("productPerformance", sum);
            cls.addProperty("percentage", total == 0 ? 0 : sum / total);
            JsonArray child = new JsonArray();
            for (Map.Entry<Integer, Double> pr : t.getValue().entrySet()) {
                JsonObject product = st.find("products", "id", pr.getKey());
                JsonObject o = new JsonObject();
                o.addProperty("classId", 0);
                o.addProperty("parentClassId", t.getKey());
                o.addProperty("productId", pr.getKey());
                o.addProperty("productName", product == null ? null : V1Module.str(product, "projectName"));
                o.addProperty("productPerformance", pr.getValue());
                o.addProperty("percentage", sum == 0 ? 0 : pr.getValue() / sum);
                o.add("child", new JsonArray());
                child.add(o);
            }
            cls.add("child", child);
            list.add(cls);
        }
        return list;
    }

    // ---- helpers

    /** The departments a staff member manages (the root when it created the company), none nested in another. */
    static List<JsonObject> managed(Store st, JsonObject staff) {
        int businessId = staff.get("businessId").getAsInt();
        JsonObject business = st.find("businesses", "id", businessId);
        List<JsonObject> led = new ArrayList<>();
        if (business != null && V1Module.num(business, "creatorId") == staff.get("userId").getAsInt()) led.add(AttendanceModule.root(st, businessId));
        for (JsonElement e : st.list("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("businessId").getAsInt() == businessId && d.has("leaderId") && d.get("leaderId").getAsInt() == staff.get("id").getAsInt()) led.add(d);
        }
        List<JsonObject> top = new ArrayList<>();
        for (JsonObject d : led) {
            boolean nested = false;
            for (JsonObject o : led) nested |= o != d && LoginModule.within(st, d.get("id").getAsInt(), o.get("id").getAsInt());
            if (!nested && !top.contains(d)) top.add(d);
        }
        return top;
    }

    static JsonObject tree(Store st, JsonObject dep) {
        JsonObject o = new JsonObject();
        o.add("id", dep.get("id"));
        o.add("depName", dep.get("name"));
        JsonArray children = new JsonArray();
        for (JsonElement e : st.list("departments")) {
            if (e.getAsJsonObject().get("parentId").getAsInt() == dep.get("id").getAsInt()) children.add(tree(st, e.getAsJsonObject()));
        }
        o.add("childList", children);
        return o;
    }

    static long time(StandInServer.Call c) {
        String t = c.str("performanceTime");
        return t == null || t.isEmpty() ? System.currentTimeMillis() : Long.parseLong(t);
    }

    /** [start, end) of the month, quarter or year holding the time, moved by `shift` periods. */
    static long[] period(long time, int kind, int shift) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(AttendanceModule.dayStart(time));
        c.set(Calendar.DATE, 1);
        int months = kind == MONTH ? 1 : kind == QUARTER ? 3 : 12;
        if (kind == QUARTER) c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
        if (kind == YEAR) c.set(Calendar.MONTH, 0);
        c.add(Calendar.MONTH, shift * months);
        long start = c.getTimeInMillis();
        c.add(Calendar.MONTH, months);
        return new long[]{start, c.getTimeInMillis()};
    }

    static boolean in(long t, long[] p) {
        return t >= p[0] && t < p[1];
    }

    static double change(double now, double before) {
        return before == 0 ? (now > 0 ? 1 : 0) : (now - before) / before;
    }

    static Set<Integer> ids(List<JsonObject> staff) {
        Set<Integer> set = new HashSet<>();
        for (JsonObject s : staff) set.add(s.get("id").getAsInt());
        return set;
    }

    /** A company's deals, of the given staff (null: all). */
    static List<JsonObject> deals(Store st, int businessId, Set<Integer> who) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("performances")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("businessId").getAsInt() == businessId && (who == null || who.contains(d.get("staffId").getAsInt()))) list.add(d);
        }
        return list;
    }

    static double sum(Store st, int businessId, Set<Integer> who, long from, long to) {
        double sum = 0;
        for (JsonObject d : deals(st, businessId, who)) {
            long t = d.get("time").getAsLong();
            if (t >= from && t < to) sum += d.get("amount").getAsDouble();
        }
        return sum;
    }
}
