// OnlineClassroomService (classroom/<method>): banners, new and hot courses, course types, courses by type, course detail, plays.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * "courseTypes" {id, businessId, parentId (0: a top type), name}; "courses" {id, businessId, typeId, name,
 * image, content, createTime, viewCount, depIds (optional: only staff of these departments or below see it),
 * chapters [{id, name, duration (s), url, fileType}]}; "classBanners" {id, businessId, classId, imageUrl,
 * isClick, sort}. businessId 0 is the platform's, seen by every company. Images and videos are object keys,
 * answered as keys where the app asks OssManager for the address and as addresses where it loads them directly.
 * The body names the caller by "managerCode" (its staff id) in "businessId"; each play (queryById) counts a view.
 */
class ClassroomModule {
    static final int PAGE = 10;
    static final int HOME = 4;
    static final int NEW = 1, HOT = 2;

    static void register(StandInServer s) {
        Store st = s.store;
        V1Module.relativeTimes(st.list("courses"));
        s.route("classroom/queryByManager", c -> {
            JsonObject staff = manager(st, c);
            List<JsonObject> banners = new ArrayList<>();
            for (JsonElement e : st.list("classBanners")) {
                JsonObject b = e.getAsJsonObject();
                if (!OperationCenterModule.seen(b, staff.get("businessId").getAsInt())) continue;
                JsonObject course = st.find("courses", "id", b.get("classId").getAsInt());
                boolean open = b.get("isClick").getAsBoolean() && course != null && seen(st, course, staff);
                if (b.get("isClick").getAsBoolean() && !open) continue;
                banners.add(b);
            }
            banners.sort((a, b) -> a.get("sort").getAsInt() - b.get("sort").getAsInt());
            JsonArray list = new JsonArray();
            for (JsonObject b : banners) {
                JsonObject bean = new JsonObject();
                bean.add("classId", b.get("classId"));
                bean.add("imageUrl", b.get("imageUrl"));
                bean.add("isClick", b.get("isClick"));
                list.add(bean);
            }
            return list;
        });
        s.route("classroom/listByManager", c -> {
            JsonObject staff = manager(st, c);
            JsonObject home = new JsonObject();
            home.add("news", beans(st, courses(st, staff, NEW, null), HOME));
            home.add("hots", beans(st, courses(st, staff, HOT, null), HOME));
            return home;
        });
        s.route("classroom/queryByBusinessId", c -> {
            int businessId = LoginModule.businessId(c);
            LoginModule.member(st, c, businessId);
            return types(st, businessId, 0);
        });
        s.route("classroom/listPaged", c -> {
            JsonObject staff = manager(st, c);
            Integer type = c.integer("type");
            Integer typeId = c.integer("typeId");
            if (typeId != null) {
                JsonObject t = st.find("courseTypes", "id", typeId);
                if (t == null || !OperationCenterModule.seen(t, staff.get("businessId").getAsInt())) throw new StandInServer.Fail("课程分类不存在");
            }
            List<JsonObject> list = courses(st, staff, type != null && type == HOT ? HOT : NEW, typeId);
            JsonObject page = NoticeModule.page(list, NoticeModule.page(c), PAGE);
            List<JsonObject> shown = new ArrayList<>();
            for (JsonElement e : page.getAsJsonArray("list")) shown.add(e.getAsJsonObject());
            page.add("list", beans(st, shown, PAGE));
            return page;
        });
        s.route("classroom/queryByManagerAndId", c -> {
            JsonObject staff = manager(st, c);
            JsonObject course = st.find("courses", "id", c.need("id"));
            if (course == null || !seen(st, course, staff)) throw new StandInServer.Fail("课程不存在");
            JsonObject bean = new JsonObject();
            bean.add("id", course.get("id"));
            bean.add("name", course.get("name"));
            bean.addProperty("type", typeName(st, course));
            bean.addProperty("duration", duration(course));
            bean.add("viewCount", course.get("viewCount"));
            bean.add("content", course.get("content"));
            bean.addProperty("image", OperationCenterModule.url(OperationCenterModule.str(course, "image")));
            JsonArray chapters = new JsonArray();
            for (JsonElement e : course.getAsJsonArray("chapters")) {
                JsonObject ch = e.getAsJsonObject();
                JsonObject cb = new JsonObject();
                cb.add("id", ch.get("id"));
                cb.add("name", ch.get("name"));
                cb.add("duration", ch.get("duration"));
                cb.addProperty("url", OperationCenterModule.url(OperationCenterModule.str(ch, "url")));
                cb.add("fileType", ch.get("fileType"));
                chapters.add(cb);
            }
            bean.add("list", chapters);
            return bean;
        });
        // a play of a course (by whoever may see it in one of their companies)
        s.route("classroom/queryById", c -> {
            JsonObject course = st.find("courses", "id", c.need("id"));
            boolean may = false;
            for (JsonElement e : st.list("staff")) {
                JsonObject staff = e.getAsJsonObject();
                may |= course != null && staff.get("userId").getAsInt() == c.userId && seen(st, course, staff);
            }
            if (!may) throw new StandInServer.Fail("课程不存在");
            course.addProperty("viewCount", course.get("viewCount").getAsInt() + 1);
            return null;
        });
    }

    /** The caller's staff record named by "managerCode" in the body's company. */
    static JsonObject manager(Store st, StandInServer.Call c) {
        int businessId = LoginModule.businessId(c);
        JsonObject staff = LoginModule.ownStaff(st, c, c.integer("managerCode"));
        if (staff.get("businessId").getAsInt() != businessId) throw new StandInServer.Fail("不是该企业成员");
        return staff;
    }

    /** Whether a staff member sees a course: the platform's or its company's, and its department when the course names some. */
    static boolean seen(Store st, JsonObject course, JsonObject staff) {
        if (!OperationCenterModule.seen(course, staff.get("businessId").getAsInt())) return false;
        if (!course.has("depIds")) return true;
        for (JsonElement d : course.getAsJsonArray("depIds")) {
            if (LoginModule.within(st, staff.get("depId").getAsInt(), d.getAsInt())) return true;
        }
        return false;
    }

    /** The courses a staff member sees, of a type or any type under it (null: all), newest or most viewed first. */
    static List<JsonObject> courses(Store st, JsonObject staff, int order, Integer typeId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (seen(st, course, staff) && (typeId == null || under(st, course.get("typeId").getAsInt(), typeId))) list.add(course);
        }
        final String key = order == HOT ? "viewCount" : "createTime";
        list.sort((a, b) -> a.get(key).getAsLong() != b.get(key).getAsLong()
                ? Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong())
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    static boolean under(Store st, int typeId, int ancestorId) {
        for (int id = typeId; id != 0; ) {
            if (id == ancestorId) return true;
            JsonObject t = st.find("courseTypes", "id", id);
            id = t == null ? 0 : t.get("parentId").getAsInt();
        }
        return false;
    }

    /** ClassesBeans of the first courses (the list loads the image through OssManager). */
    static JsonArray beans(Store st, List<JsonObject> courses, int max) {
        JsonArray list = new JsonArray();
        for (JsonObject course : courses.subList(0, Math.min(max, courses.size()))) {
            JsonObject bean = new JsonObject();
            bean.add("id", course.get("id"));
            bean.add("name", course.get("name"));
            bean.add("image", course.get("image"));
            bean.addProperty("duration", duration(course));
            bean.addProperty("chapter", course.getAsJsonArray("chapters").size());
            bean.addProperty("type", typeName(st, course));
            list.add(bean);
        }
        return list;
    }

    static int duration(JsonObject course) {
        int sum = 0;
        for (JsonElement ch : course.getAsJsonArray("chapters")) sum += ch.getAsJsonObject().get("duration").getAsInt();
        return sum;
    }

    static String typeName(Store st, JsonObject course) {
        JsonObject t = st.find("courseTypes", "id", course.get("typeId").getAsInt());
        return t == null ? null : t.get("name").getAsString();
    }

    /** TypeBeans under a parent (0: the top types) that a company sees, each with its children. */
    static JsonArray types(Store st, int businessId, int parentId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.list("courseTypes")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("parentId").getAsInt() != parentId || !OperationCenterModule.seen(t, businessId)) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", t.get("id"));
            bean.add("name", t.get("name"));
            bean.add("child", types(st, businessId, t.get("id").getAsInt()));
            list.add(bean);
        }
        return list;
    }
}
