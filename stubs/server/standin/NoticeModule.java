// NoticeApiService (notice/<method>): the inbox categories, notice streams and lists, detail, read and confirm, category settings, join-company invitations.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Notices: "notices" rows {id, type (a category of "noticeCategories" {type, title}), businessId (0: personal,
 * seen in every company), userIds (recipient accounts), readBy, sendTime (ms), title, body, extra (the
 * category's own fields, copied into its list items)}; type 1 (通知公告) rows also carry kind (0 company, 1
 * system, 4 preview, 5/6 reading reminder of refId), noticeTypeId ("noticeTypes" {id, businessId,
 * noticeTypeName}), noticeTitle, noticeText, cover, subtitle, noticeSign, createBy, needConfirm, confirmedBy.
 * Type 2 (小助手) rows carry extra.helpType (0 join invitation, 1 welcome, 2 company created, 3 dissolved) and,
 * for invitations, extra.pid: an "invitations" row {id, businessId, depId, userId, inviterStaffId | createBy,
 * status 0 pending / 1 accepted / 2 rejected, createTime}. Per account and company "noticeSettings" {userId,
 * businessId, type, isTop, silenced, hiddenAt}. The body's "userId" is the caller's staff id (UserInfoBean.id;
 * null or 0: the personal account), which picks the company whose notices are seen.
 */
class NoticeModule {
    static final int PAGE = 10;
    static final int NOTICE = 1, ASSISTANT = 2, PRODUCT = 3, APPOINTMENT = 4, PROFIT = 5, CLASSROOM = 7, DISK = 8,
            OPERATION = 9, CLUE = 10;

    /** Whose notices, in which company (0: personal). */
    static final class Scope {
        final int userId;
        final int businessId;

        Scope(int userId, int businessId) {
            this.userId = userId;
            this.businessId = businessId;
        }
    }

    static void register(StandInServer s) {
        Store st = s.store;
        V1Module.relativeTimes(st.list("notices"));
        V1Module.relativeTimes(st.list("invitations"));
        // ---- the inbox and its category settings
        s.route("notice/getUserNoticeList", c -> inbox(st, scope(st, c)));
        s.route("notice/countNoticesByType", c -> {
            Scope sc = scope(st, c);
            Integer type = c.integer("type");
            return unread(notices(st, sc, type == null ? 0 : category(st, type)), sc.userId);
        });
        s.route("notice/setNoticeTop", c -> {
            int isTop = flag(c, "isTop");
            setting(st, scope(st, c), category(st, c.integer("type")), true).addProperty("isTop", isTop);
            return null;
        });
        s.route("notice/getNoticeTypeInfo", c -> {
            JsonObject set = setting(st, scope(st, c), category(st, c.integer("type")), false);
            return set == null ? 0 : set.get("isTop").getAsInt();
        });
        s.route("notice/setNoticeSilenced", c -> {
            int silenced = flag(c, "silenced");
            setting(st, scope(st, c), category(st, c.integer("type")), true).addProperty("silenced", silenced);
            return null;
        });
        // the push switch of a category (SettingActivity): 1 while it is not silenced
        s.route("notice/deleteNoticesByType", c -> {
            JsonObject set = setting(st, scope(st, c), category(st, c.integer("type")), false);
            return set != null && set.get("silenced").getAsInt() == 1 ? 0 : 1;
        });
        // removing a category's row from the inbox: its notices are read and the row stays away until a newer one
        s.route("notice/countUnreadByType", c -> {
            Scope sc = scope(st, c);
            int type = category(st, c.integer("type"));
            for (JsonObject n : notices(st, sc, type)) markRead(n, sc.userId);
            setting(st, sc, type, true).addProperty("hiddenAt", System.currentTimeMillis());
            return null;
        });
        s.route("notice/markNoticesRead", c -> {
            Scope sc = scope(st, c);
            Integer type = c.integer("type");
            int t = type == null ? 0 : category(st, type);
            JsonElement ids = c.body.get("noticeIdList");
            if (ids == null || !ids.isJsonArray()) return null;
            if (ids.getAsJsonArray().size() == 0) {
                for (JsonObject n : notices(st, sc, t)) markRead(n, sc.userId);
                return null;
            }
            List<JsonObject> marked = new ArrayList<>();
            for (JsonElement id : ids.getAsJsonArray()) {
                JsonObject n = st.find("notices", "id", id.getAsInt());
                if (n == null || !visible(n, sc) || (t != 0 && n.get("type").getAsInt() != t)) throw new StandInServer.Fail("通知不存在");
                marked.add(n);
            }
            for (JsonObject n : marked) markRead(n, sc.userId);
            return null;
        });

        // ---- 通知公告 (type 1): stream, types, lists by status, detail, confirm
        s.route("notice/listNoticesForUser", c -> stream(st, c, NOTICE));
        s.route("notice/getBusinessNotices", c -> {
            int businessId = LoginModule.businessId(c);
            LoginModule.member(st, c, businessId);
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("noticeTypes")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("businessId").getAsInt() != businessId) continue;
                JsonObject bean = new JsonObject();
                bean.add("id", t.get("id"));
                bean.add("noticeTypeName", t.get("noticeTypeName"));
                list.add(bean);
            }
            return list;
        });
        s.route("notice/listNoticesByStatus", c -> {
            Scope sc = scope(st, c);
            Integer typeId = c.integer("noticeTypeId");
            Integer status = c.integer("status");
            if (status == null || status < 0 || status > 4) throw new StandInServer.Fail("筛选条件不正确");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : notices(st, sc, NOTICE)) {
                int kind = n.get("kind").getAsInt();
                if (kind == 5 || kind == 6) continue;
                if (typeId != null && (!n.has("noticeTypeId") || n.get("noticeTypeId").getAsInt() != typeId)) continue;
                boolean read = isRead(n, sc.userId);
                boolean confirmed = has(n, "confirmedBy", sc.userId);
                boolean needConfirm = needConfirm(n);
                if (status == 1 && !read || status == 2 && read || status == 3 && !confirmed
                        || status == 4 && (!needConfirm || confirmed)) continue;
                list.add(n);
            }
            Collections.reverse(list);
            JsonObject page = page(list, page(c), PAGE);
            JsonArray items = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) {
                JsonObject n = e.getAsJsonObject();
                JsonObject item = noticeItem(st, n, sc.userId);
                item.add("noticeText", n.get("noticeText"));
                item.addProperty("isClickRead", needConfirm(n) ? 0 : 1);
                item.addProperty("userIsClickRead", has(n, "confirmedBy", sc.userId) ? 1 : 0);
                items.add(item);
            }
            page.add("list", items);
            return page;
        });
        s.route("notice/getNoticeDetail", c -> {
            Scope sc = scope(st, c);
            JsonObject n = st.find("notices", "id", c.need("id"));
            if (n == null || !visible(n, sc) || n.get("type").getAsInt() != NOTICE) throw new StandInServer.Fail("通知不存在");
            if (n.has("refId")) n = st.find("notices", "id", n.get("refId").getAsInt());
            markRead(n, sc.userId);
            JsonObject d = new JsonObject();
            for (String k : new String[]{"id", "createBy", "cover", "noticeTitle", "noticeText", "noticeSign", "sendTime"}) d.add(k, n.get(k));
            d.add("type", n.get("kind"));
            d.addProperty("isClickRead", needConfirm(n) ? 0 : 1);
            d.addProperty("userIsClickRead", has(n, "confirmedBy", sc.userId) ? 1 : 0);
            int persons = n.getAsJsonArray("userIds").size();
            int reads = count(n, "readBy");
            d.addProperty("personCount", persons);
            d.addProperty("readCount", reads);
            d.addProperty("notReadCount", persons - reads);
            d.addProperty("notClickReadCount", needConfirm(n) ? persons - count(n, "confirmedBy") : 0);
            return d;
        });
        // 签收: confirming a notice that asks for it
        s.route("notice/markNoticeRead", c -> {
            Scope sc = scope(st, c);
            JsonObject n = st.find("notices", "id", c.need("noticeId"));
            if (n == null || !visible(n, sc) || n.get("type").getAsInt() != NOTICE) throw new StandInServer.Fail("通知不存在");
            if (!needConfirm(n)) throw new StandInServer.Fail("该通知无需签收");
            markRead(n, sc.userId);
            if (!has(n, "confirmedBy", sc.userId)) array(n, "confirmedBy").add(sc.userId);
            return null;
        });

        // ---- the other categories' streams
        s.route("notice/listNoticePage", c -> stream(st, c, ASSISTANT));
        s.route("notice/listUserNotices", c -> stream(st, c, PRODUCT));
        s.route("notice/listReadNotices", c -> stream(st, c, APPOINTMENT));
        s.route("notice/listSilencedNotices", c -> stream(st, c, PROFIT));
        s.route("notice/listNoticeHistory", c -> stream(st, c, CLASSROOM));
        s.route("notice/listNoticeArchive", c -> stream(st, c, DISK));
        s.route("notice/listNoticeDrafts", c -> stream(st, c, OPERATION));
        s.route("notice/listNoticeTrash", c -> stream(st, c, CLUE));
        // a profit notice's detail (ProfitDetailActivity)
        s.route("notice/deleteNotice", c -> {
            JsonObject n = st.find("notices", "id", c.need("noticeId"));
            if (n == null || !has(n, "userIds", c.userId) || n.get("type").getAsInt() != PROFIT) throw new StandInServer.Fail("消息不存在");
            markRead(n, c.userId);
            JsonObject d = new JsonObject();
            JsonObject extra = n.getAsJsonObject("extra");
            for (String k : new String[]{"paidInter", "orderNo", "productName", "term", "statusText", "paidTim", "customerName", "phone", "idCard"}) {
                d.add(k, extra.get(k));
            }
            return d;
        });

        // ---- join-company invitations (me/JoinCompany...)
        s.route("notice/listAllNotices", c -> {
            Scope sc = new Scope(c.userId, 0);
            syncCreated(st, c.userId);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject n : notices(st, sc, ASSISTANT)) if (helpType(n) == 0) list.add(n);
            Collections.reverse(list);
            Integer rows = c.integer("rows");
            JsonObject page = page(list, page(c), rows == null || rows < 1 ? PAGE : rows);
            JsonArray items = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) items.add(assistantItem(st, e.getAsJsonObject(), c.userId));
            page.add("list", items);
            return page;
        });
        s.route("notice/getNoticeSummary", c -> {
            int pending = 0;
            for (JsonElement e : st.list("invitations")) {
                JsonObject inv = e.getAsJsonObject();
                if (inv.get("userId").getAsInt() == c.userId && inv.get("status").getAsInt() == 0) pending++;
            }
            return pending;
        });
        // answering an invitation: status 1 accepts (the caller joins the company), 2 rejects
        s.route("notice/listNoticesByBusiness", c -> {
            JsonObject inv = st.find("invitations", "id", c.need("pid"));
            if (inv == null || inv.get("userId").getAsInt() != c.userId
                    || inv.get("businessId").getAsInt() != LoginModule.businessId(c)) throw new StandInServer.Fail("邀请不存在");
            Integer status = c.integer("status");
            if (status == null || status != 1 && status != 2) throw new StandInServer.Fail("操作不正确");
            if (inv.get("status").getAsInt() != 0) throw new StandInServer.Fail("该邀请已处理");
            int businessId = inv.get("businessId").getAsInt();
            JsonObject business = st.find("businesses", "id", businessId);
            if (business == null) throw new StandInServer.Fail("企业不存在");
            if (status == 1) {
                if (UserModule.staff(st, st.user(c.userId), businessId) != null) throw new StandInServer.Fail("已是该企业成员");
                BusinessModule.addStaff(st, c.userId, businessId, depOf(st, inv), inv.has("jobLevel") ? inv.get("jobLevel").getAsString() : "员工");
                JsonObject welcome = newNotice(st, ASSISTANT, 0, c.userId, "欢迎加入" + business.get("businessName").getAsString(),
                        "你已成功加入" + business.get("businessName").getAsString() + "，现在可以进入企业开始工作了。");
                welcome.getAsJsonObject("extra").addProperty("helpType", 1);
                welcome.getAsJsonObject("extra").addProperty("companyId", businessId);
            }
            inv.addProperty("status", status);
            for (JsonObject n : notices(st, new Scope(c.userId, 0), ASSISTANT)) {
                if (helpType(n) == 0 && n.getAsJsonObject("extra").get("pid").getAsInt() == inv.get("id").getAsInt()) markRead(n, c.userId);
            }
            return null;
        });
    }

    // ---- scope and rows

    /** The caller and the company named by the body's staff id "userId" (null or 0: the personal account). */
    static Scope scope(Store st, StandInServer.Call c) {
        syncCreated(st, c.userId);
        Integer staffId = c.integer("userId");
        if (staffId == null || staffId == 0) return new Scope(c.userId, 0);
        JsonObject staff = st.find("staff", "id", staffId);
        if (staff == null || staff.get("userId").getAsInt() != c.userId) throw new StandInServer.Fail("不是该企业成员");
        return new Scope(c.userId, staff.get("businessId").getAsInt());
    }

    /** A category's type as sent, or a failure when there is no such category. */
    static int category(Store st, Integer type) {
        if (type == null || st.find("noticeCategories", "type", type) == null) throw new StandInServer.Fail("消息类型不存在");
        return type;
    }

    static boolean visible(JsonObject n, Scope sc) {
        int b = n.get("businessId").getAsInt();
        return has(n, "userIds", sc.userId) && (b == 0 || b == sc.businessId);
    }

    /** The notices of a category (0: all) the scope sees, oldest first. */
    static List<JsonObject> notices(Store st, Scope sc, int type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("notices")) {
            JsonObject n = e.getAsJsonObject();
            if ((type == 0 || n.get("type").getAsInt() == type) && visible(n, sc)) list.add(n);
        }
        list.sort((a, b) -> a.get("sendTime").getAsLong() != b.get("sendTime").getAsLong()
                ? Long.compare(a.get("sendTime").getAsLong(), b.get("sendTime").getAsLong())
                : Integer.compare(a.get("id").getAsInt(), b.get("id").getAsInt()));
        return list;
    }

    static boolean has(JsonObject o, String field, int id) {
        if (!o.has(field)) return false;
        for (JsonElement e : o.getAsJsonArray(field)) if (e.getAsInt() == id) return true;
        return false;
    }

    static JsonArray array(JsonObject o, String field) {
        if (!o.has(field)) o.add(field, new JsonArray());
        return o.getAsJsonArray(field);
    }

    static int count(JsonObject o, String field) {
        return o.has(field) ? o.getAsJsonArray(field).size() : 0;
    }

    static boolean isRead(JsonObject n, int userId) {
        return has(n, "readBy", userId);
    }

    static void markRead(JsonObject n, int userId) {
        if (!isRead(n, userId)) array(n, "readBy").add(userId);
    }

    static int unread(List<JsonObject> list, int userId) {
        int count = 0;
        for (JsonObject n : list) if (!isRead(n, userId)) count++;
        return count;
    }

    static boolean needConfirm(JsonObject n) {
        return n.has("needConfirm") && n.get("needConfirm").getAsBoolean();
    }

    static int helpType(JsonObject n) {
        JsonObject extra = n.getAsJsonObject("extra");
        return extra != null && extra.has("helpType") ? extra.get("helpType").getAsInt() : 1;
    }

    static int flag(StandInServer.Call c, String key) {
        Integer v = c.integer(key);
        if (v == null || v != 0 && v != 1) throw new StandInServer.Fail("参数不正确 " + key);
        return v;
    }

    static int page(StandInServer.Call c) {
        Integer p = c.integer("page");
        return p == null || p < 1 ? 1 : p;
    }

    /** A page of rows as ListBean {total, pageNum, pageSize, isFirstPage, isLastPage, hasPreviousPage, hasNextPage, list}. */
    static JsonObject page(List<JsonObject> all, int page, int rows) {
        JsonObject p = new JsonObject();
        int from = Math.min((page - 1) * rows, all.size());
        int to = Math.min(from + rows, all.size());
        JsonArray list = new JsonArray();
        for (JsonObject o : all.subList(from, to)) list.add(o);
        p.addProperty("total", all.size());
        p.addProperty("pageNum", page);
        p.addProperty("pageSize", rows);
        p.addProperty("isFirstPage", page == 1);
        p.addProperty("isLastPage", to >= all.size());
        p.addProperty("hasPreviousPage", page > 1);
        p.addProperty("hasNextPage", to < all.size());
        p.add("list", list);
        return p;
    }

    /** Per account, company and category settings. */
    static JsonObject setting(Store st, Scope sc, int type, boolean create) {
        for (JsonElement e : st.list("noticeSettings")) {
            JsonObject set = e.getAsJsonObject();
            if (set.get("userId").getAsInt() == sc.userId && set.get("businessId").getAsInt() == sc.businessId
                    && set.get("type").getAsInt() == type) return set;
        }
        if (!create) return null;
        JsonObject set = new JsonObject();
        set.addProperty("userId", sc.userId);
        set.addProperty("businessId", sc.businessId);
        set.addProperty("type", type);
        set.addProperty("isTop", 0);
        set.addProperty("silenced", 0);
        st.list("noticeSettings").add(set);
        return set;
    }

    /** A new notice to one account (businessId 0: personal), unread, sent now. */
    static JsonObject newNotice(Store st, int type, int businessId, int userId, String title, String body) {
        JsonObject n = new JsonObject();
        n.addProperty("id", st.nextId("notices"));
        n.addProperty("type", type);
        n.addProperty("businessId", businessId);
        JsonArray users = new JsonArray();
        users.add(userId);
        n.add("userIds", users);
        n.add("readBy", new JsonArray());
        n.addProperty("sendTime", System.currentTimeMillis());
        n.addProperty("title", title);
        n.addProperty("body", body);
        n.add("extra", new JsonObject());
        st.list("notices").add(n);
        return n;
    }

    /** The assistant's "company created" message for every company the user created that has none yet. */
    static void syncCreated(Store st, int userId) {
        for (JsonElement e : st.list("businesses")) {
            JsonObject b = e.getAsJsonObject();
            if (!b.has("creatorId") || b.get("creatorId").getAsInt() != userId) continue;
            boolean told = false;
            for (JsonObject n : notices(st, new Scope(userId, 0), ASSISTANT)) {
                JsonObject extra = n.getAsJsonObject("extra");
                told |= helpType(n) == 2 && extra.get("companyId").getAsInt() == b.get("id").getAsInt();
            }
            if (told) continue;
            String name = b.get("businessName").getAsString();
            JsonObject n = newNotice(st, ASSISTANT, 0, userId, "你已成功创建" + name, "点击进入企业，邀请同事一起协作。");
            n.getAsJsonObject("extra").addProperty("helpType", 2);
            n.getAsJsonObject("extra").add("companyId", b.get("id"));
        }
    }

    static int depOf(Store st, JsonObject inv) {
        if (inv.has("depId") && st.find("departments", "id", inv.get("depId").getAsInt()) != null) return inv.get("depId").getAsInt();
        for (JsonElement e : st.list("departments")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("businessId").getAsInt() == inv.get("businessId").getAsInt() && d.get("parentId").getAsInt() == 0) return d.get("id").getAsInt();
        }
        throw new StandInServer.Fail("企业没有部门");
    }

    // ---- the inbox

    static JsonArray inbox(Store st, Scope sc) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : st.list("noticeCategories")) {
            JsonObject cat = e.getAsJsonObject();
            int type = cat.get("type").getAsInt();
            List<JsonObject> list = notices(st, sc, type);
            if (list.isEmpty()) continue;
            JsonObject last = list.get(list.size() - 1);
            JsonObject set = setting(st, sc, type, false);
            long sendTime = last.get("sendTime").getAsLong();
            if (set != null && set.has("hiddenAt") && set.get("hiddenAt").getAsLong() >= sendTime) continue;
            JsonObject m = new JsonObject();
            m.addProperty("type", type);
            m.add("title", cat.get("title"));
            m.addProperty("text", summary(st, last));
            m.addProperty("sendTime", sendTime);
            m.addProperty("noticeType", type);
            m.addProperty("notReadCount", unread(list, sc.userId));
            m.addProperty("isTop", set == null ? 0 : set.get("isTop").getAsInt());
            m.addProperty("silenced", set == null ? 0 : set.get("silenced").getAsInt());
            m.addProperty("subtitle", last.has("title") && !last.get("title").isJsonNull() ? last.get("title").getAsString() : cat.get("title").getAsString());
            rows.add(m);
        }
        rows.sort((a, b) -> a.get("isTop").getAsInt() != b.get("isTop").getAsInt()
                ? b.get("isTop").getAsInt() - a.get("isTop").getAsInt()
                : Long.compare(b.get("sendTime").getAsLong(), a.get("sendTime").getAsLong()));
        JsonArray list = new JsonArray();
        for (JsonObject m : rows) list.add(m);
        return list;
    }

    /** One line for a notice in the inbox. */
    static String summary(Store st, JsonObject n) {
        int type = n.get("type").getAsInt();
        if (type == NOTICE) {
            JsonObject shown = n.has("refId") ? st.find("notices", "id", n.get("refId").getAsInt()) : n;
            return (n.has("refId") ? "[阅读提醒] " : "") + shown.get("noticeTitle").getAsString();
        }
        if (type == ASSISTANT) {
            JsonObject item = assistantItem(st, n, 0);
            if (helpType(n) == 0) return item.get("createBy").getAsString() + " 邀请你加入 " + item.get("businessName").getAsString();
            return item.get("title").getAsString();
        }
        return n.has("body") && !n.get("body").isJsonNull() ? n.get("body").getAsString() : n.get("title").getAsString();
    }

    // ---- category streams: readList (a page of read ones, newest page first, each page oldest first) + notReadList

    static JsonObject stream(Store st, StandInServer.Call c, int type) {
        Scope sc = scope(st, c);
        int page = page(c);
        List<JsonObject> read = new ArrayList<>();
        List<JsonObject> unread = new ArrayList<>();
        for (JsonObject n : notices(st, sc, type)) (isRead(n, sc.userId) ? read : unread).add(n);
        Collections.reverse(read);
        JsonObject readList = page(read, page, PAGE);
        List<JsonObject> shown = new ArrayList<>();
        for (JsonElement e : readList.getAsJsonArray("list")) shown.add(e.getAsJsonObject());
        Collections.reverse(shown);
        readList.add("list", items(st, shown, type, sc.userId));
        JsonObject bean = new JsonObject();
        bean.add("readList", readList);
        // unread ones come with the first page only, as the screens prepend later pages
        bean.add("notReadList", items(st, page == 1 ? unread : new ArrayList<JsonObject>(), type, sc.userId));
        return bean;
    }

    static JsonArray items(Store st, List<JsonObject> list, int type, int userId) {
        JsonArray items = new JsonArray();
        for (JsonObject n : list) {
            if (type == NOTICE) items.add(noticeItem(st, n, userId));
            else if (type == ASSISTANT) items.add(assistantItem(st, n, userId));
            else items.add(item(st, n, userId));
        }
        return items;
    }

    /** MessageNoticeItemBean / NoticeItemBean of a type 1 notice (a reminder quotes the notice it points at). */
    static JsonObject noticeItem(Store st, JsonObject n, int userId) {
        JsonObject item = new JsonObject();
        for (String k : new String[]{"id", "createBy", "cover", "noticeTitle", "subtitle", "subtitles", "noticeSign", "sendTime"}) {
            item.add(k, n.get(k));
        }
        item.add("type", n.get("kind"));
        if (n.has("refId")) {
            JsonObject ref = st.find("notices", "id", n.get("refId").getAsInt());
            JsonObject model = noticeItem(st, ref, userId);
            if (!model.has("subtitles") || model.get("subtitles").isJsonNull()) model.add("subtitles", ref.get("noticeTitle"));
            item.add("noticeModel", model);
        }
        item.addProperty("isRead", isRead(n, userId));
        return item;
    }

    /** AssistantItemBean: invitations show their company, inviter and answer. */
    static JsonObject assistantItem(Store st, JsonObject n, int userId) {
        JsonObject extra = n.getAsJsonObject("extra");
        JsonObject item = new JsonObject();
        item.add("id", n.get("id"));
        item.addProperty("helpType", helpType(n));
        item.add("title", n.get("title"));
        item.add("body", n.get("body"));
        item.add("createTime", n.get("sendTime"));
        item.addProperty("isRead", isRead(n, userId));
        item.addProperty("status", 0);
        JsonObject inv = extra.has("pid") ? st.find("invitations", "id", extra.get("pid").getAsInt()) : null;
        int companyId = inv != null ? inv.get("businessId").getAsInt() : extra.has("companyId") ? extra.get("companyId").getAsInt() : 0;
        JsonObject business = st.find("businesses", "id", companyId);
        if (business != null) {
            item.add("businessId", business.get("id"));
            item.add("businessName", business.get("businessName"));
            item.add("avatar", business.get("logoImg"));
        }
        if (inv != null) {
            item.add("pid", inv.get("id"));
            item.add("status", inv.get("status"));
            JsonObject inviter = inv.has("inviterStaffId") ? st.find("staff", "id", inv.get("inviterStaffId").getAsInt()) : null;
            if (inviter != null) {
                item.addProperty("createBy", LoginModule.staffName(st, inviter));
                item.add("personalAvatar", st.user(inviter.get("userId").getAsInt()).get("avatar"));
            } else {
                item.add("createBy", inv.get("createBy"));
            }
        }
        return item;
    }

    /** The item of the other categories: {noticeId, title, body, sendTime "yyyy-MM-dd HH:mm:ss", isReadBoo} + its own fields. */
    static JsonObject item(Store st, JsonObject n, int userId) {
        JsonObject item = new JsonObject();
        item.add("noticeId", n.get("id"));
        item.add("title", n.get("title"));
        item.add("body", n.get("body"));
        item.addProperty("sendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(n.get("sendTime").getAsLong())));
        item.addProperty("isReadBoo", isRead(n, userId));
        JsonObject extra = n.getAsJsonObject("extra");
        for (String k : extra.keySet()) item.add(k, extra.get(k));
        JsonObject product = n.get("type").getAsInt() == PRODUCT ? st.find("products", "id", extra.get("productId").getAsInt()) : null;
        if (product != null) {
            item.add("productName", product.get("projectName"));
            item.add("investmentMoneyZc", product.get("investmentMoneyZc"));
            item.add("term", product.get("term"));
            JsonArray rates = product.has("rateList") ? product.getAsJsonArray("rateList") : new JsonArray();
            if (rates.size() > 0) item.add("rate", rates.get(0).getAsJsonObject().get("rate"));
        }
        JsonObject appointment = n.get("type").getAsInt() == APPOINTMENT ? st.find("appointments", "id", extra.get("appointmentId").getAsInt()) : null;
        if (appointment != null) item.add("status", appointment.get("status"));
        if (n.get("type").getAsInt() == OPERATION) {
            item.add("operationMessageVO", OperationCenterModule.messageVo(st, extra.get("objectType").getAsInt(), extra.get("objectId").getAsInt()));
        }
        return item;
    }
}
