// ClueApiService (clue/<method>, signed client): a staff member's leads and their records.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

/**
 * "clues" {id, businessId, staffId (who follows it), name, phone, handImgUrl (object key), gender 0|1,
 * birthday, province, city, district (region ids), address, remarks, clueSource, createTime, activeTime
 * (the lead's own last visit), deleted, isBlack, customerId (once converted)}; "clueRecords" have the shape
 * of customer records (V1Module.addRecord) with clueId. Types: 0/1/3 the lead's own activity (shared video,
 * article, card), 5 follow-up, 6 call, 7 SMS, 8 info changed, 9 lead added, 10 converted. Every request
 * names the caller's staff record as staffBusinessId; a lead is seen only by the staff that follows it.
 */
class ClueModule {

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("clue/listClues", c -> {
            JsonObject me = caller(st, c);
            String keyword = c.str("keyword");
            Integer phone = c.integer("screenPhone");
            Integer active = c.integer("screenActive");
            Integer follow = c.integer("screenFollow");
            Integer create = c.integer("screenCreate");
            Integer orderBy = c.integer("orderBy");
            List<JsonObject> leads = new ArrayList<>();
            for (JsonObject l : V1Module.where(st, "clues", "staffId", me.get("id").getAsInt())) {
                if (l.has("deleted") && l.get("deleted").getAsBoolean()) continue;
                String number = V1Module.str(l, "phone");
                boolean hasPhone = number != null && !number.isEmpty();
                if (keyword != null && !keyword.isEmpty() && !V1Module.str(l, "name").contains(keyword) && !(hasPhone && number.contains(keyword))) continue;
                if (phone != null && hasPhone != (phone == 1)) continue;
                if (!within(activeTime(st, l), active) || !within(followTime(st, l), follow) || !within(V1Module.num(l, "createTime"), create)) continue;
                leads.add(l);
            }
            int order = orderBy == null ? 3 : orderBy;
            Comparator<JsonObject> by = order <= 1 ? Comparator.comparingLong(l -> V1Module.num(l, "createTime"))
                    : Comparator.comparingLong(l -> followTime(st, l));
            by = by.thenComparingInt(l -> l.get("id").getAsInt());
            leads.sort(order == 1 || order == 3 ? by.reversed() : by);
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject l : leads) {
                JsonObject bean = new JsonObject();
                bean.add("clueId", l.get("id"));
                bean.add("handImgUrl", l.get("handImgUrl"));
                bean.add("name", l.get("name"));
                JsonObject last = lastFollow(st, l);
                bean.addProperty("lastFollow", last == null ? null : text(last));
                bean.add("phone", l.get("phone"));
                bean.add("createTime", l.get("createTime"));
                beans.add(bean);
            }
            return V1Module.page(beans, c.integer("page"));
        });
        s.route("clue/getClueDetail", c -> {
            JsonObject me = caller(st, c);
            Integer businessId = c.integer("businessId");
            if (businessId != null && businessId != me.get("businessId").getAsInt()) throw new StandInServer.Fail("不是该企业成员");
            JsonObject l = clue(st, me, c.integer("id"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"handImgUrl", "name", "clueSource", "phone", "address", "province", "city", "district",
                    "gender", "birthday", "remarks"}) d.add(k, l.get(k));
            d.addProperty("handImgUrlLink", V1Module.url(V1Module.str(l, "handImgUrl")));
            d.addProperty("provinceStr", regionName(st, l, "province"));
            d.addProperty("cityStr", regionName(st, l, "city"));
            d.addProperty("districtStr", regionName(st, l, "district"));
            d.addProperty("isCrm", l.has("customerId") ? 0 : 1);
            return d;
        });
        s.route("clue/listFollowRecords", c -> {
            JsonObject l = clue(st, caller(st, c), c.integer("id"));
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject r : V1Module.records(st, "clueRecords", "clueId", l.get("id").getAsInt())) beans.add(V1Module.recordBean(st, r));
            return V1Module.page(beans, c.integer("page"));
        });
        s.route("clue/addCallRecord", c -> {
            JsonObject me = caller(st, c);
            JsonObject l = clue(st, me, c.integer("clueId"));
            Integer type = c.integer("type");
            if (type == null || (type != 6 && type != 7)) throw new StandInServer.Fail("沟通类型不正确");
            V1Module.addRecord(st, "clueRecords", "clueId", l.get("id").getAsInt(), me, type, V1Module.title(c.str("title"), type), "", null);
            return null;
        });
        s.route("clue/updateBlacklist", c -> {
            JsonObject l = clue(st, caller(st, c), c.integer("id"));
            Integer black = c.integer("isBlack");
            l.addProperty("deleted", true);
            l.addProperty("isBlack", black != null && black == 1 ? 1 : 0);
            return null;
        });
        s.route("clue/addFollowRecord", c -> {
            JsonObject me = caller(st, c);
            JsonObject l = clue(st, me, c.integer("clueId"));
            JsonArray annex = V1Module.annex(st, c.body.get("annexList"));
            String body = c.str("body") == null ? "" : c.str("body").trim();
            if (body.isEmpty() && annex.size() == 0) throw new StandInServer.Fail("请输入跟进内容");
            JsonObject r = V1Module.addRecord(st, "clueRecords", "clueId", l.get("id").getAsInt(), me, 5, "写跟进", body, annex);
            V1Module.place(c, r);
            return null;
        });
        s.route("clue/updateFollowRecord", c -> {
            JsonObject me = caller(st, c);
            JsonObject r = st.find("clueRecords", "id", c.need("id"));
            if (r == null) throw new StandInServer.Fail("记录不存在");
            clue(st, me, r.get("clueId").getAsInt());
            V1Module.editRecord(st, c, r);
            return null;
        });
        s.route("clue/updateClueInfo", c -> {
            JsonObject me = caller(st, c);
            JsonObject l = clue(st, me, c.integer("id"));
            String name = c.need("name").trim();
            if (name.length() > 20) throw new StandInServer.Fail("姓名最多20个字");
            String phone = c.need("phone").trim();
            if (!phone.matches("[0-9+\\-]{5,20}")) throw new StandInServer.Fail("请输入正确的手机号");
            Integer gender = c.integer("gender");
            if (gender != null && gender != 0 && gender != 1) throw new StandInServer.Fail("性别不正确");
            String avatar = c.str("handImgUrl");
            if (avatar != null && !avatar.isEmpty() && !avatar.equals(V1Module.str(l, "handImgUrl")) && !st.objects.containsKey(avatar)) {
                throw new StandInServer.Fail("头像未上传");
            }
            Long birthday;
            try {
                birthday = c.str("birthday") == null || c.str("birthday").isEmpty() ? null : Long.parseLong(c.str("birthday"));
            } catch (NumberFormatException e) {
                throw new StandInServer.Fail("生日不正确");
            }
            Integer province = c.integer("province");
            Integer city = c.integer("city");
            Integer district = c.integer("district");
            if (province != null) {
                JsonObject p = st.find("regions", "id", province);
                if (p == null || p.get("parentId").getAsInt() == 0) throw new StandInServer.Fail("请选择正确的地址");
                BusinessModule.region(st, city, province);
                if (district != null) BusinessModule.region(st, district, city);
            }
            l.addProperty("name", name);
            l.addProperty("phone", phone);
            l.addProperty("gender", gender);
            l.addProperty("handImgUrl", avatar == null || avatar.isEmpty() ? null : avatar);
            l.addProperty("birthday", birthday);
            l.addProperty("province", province);
            l.addProperty("city", province == null ? null : city);
            l.addProperty("district", province == null ? null : district);
            l.addProperty("address", c.str("address"));
            l.addProperty("remarks", c.str("remarks"));
            V1Module.addRecord(st, "clueRecords", "clueId", l.get("id").getAsInt(), me, 8, "修改资料", "修改了线索资料", null);
            return null;
        });
    }

    /** The caller's staff record named staffBusinessId. */
    static JsonObject caller(Store st, StandInServer.Call c) {
        return LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
    }

    /** A lead the staff follows (deleted ones are gone). */
    static JsonObject clue(Store st, JsonObject staff, Integer id) {
        JsonObject l = id == null ? null : st.find("clues", "id", id);
        if (l == null || l.get("staffId").getAsInt() != staff.get("id").getAsInt() || (l.has("deleted") && l.get("deleted").getAsBoolean())) {
            throw new StandInServer.Fail("线索不存在");
        }
        return l;
    }

    /** The newest follow-up, call or SMS record of a lead. */
    static JsonObject lastFollow(Store st, JsonObject l) {
        for (JsonObject r : V1Module.records(st, "clueRecords", "clueId", l.get("id").getAsInt())) {
            int type = r.get("type").getAsInt();
            if (type == 5 || type == 6 || type == 7) return r;
        }
        return null;
    }

    static long followTime(Store st, JsonObject l) {
        JsonObject last = lastFollow(st, l);
        return last == null ? 0 : V1Module.num(last, "createTime");
    }

    /** The lead's own last activity: its activeTime or its newest record of its own (0, 1, 3). */
    static long activeTime(Store st, JsonObject l) {
        long time = V1Module.num(l, "activeTime");
        for (JsonObject r : V1Module.where(st, "clueRecords", "clueId", l.get("id").getAsInt())) {
            int type = r.get("type").getAsInt();
            if (type == 0 || type == 1 || type == 3) time = Math.max(time, V1Module.num(r, "createTime"));
        }
        return time;
    }

    /** Whether a time falls within the last n days counting today (0 and 1: today); no filter when n is null. */
    static boolean within(long time, Integer days) {
        if (days == null) return true;
        Calendar start = Calendar.getInstance();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        start.add(Calendar.DAY_OF_MONTH, -Math.max(0, days - 1));
        return time >= start.getTimeInMillis();
    }

    static String text(JsonObject r) {
        String body = V1Module.str(r, "body");
        return body == null || body.isEmpty() ? V1Module.str(r, "title") : body;
    }

    static String regionName(Store st, JsonObject l, String k) {
        JsonObject r = l.has(k) && !l.get(k).isJsonNull() ? st.find("regions", "id", l.get(k).getAsInt()) : null;
        return r == null ? null : V1Module.str(r, "name");
    }
}
