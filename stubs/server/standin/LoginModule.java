// LoginApiService (login/..., authority/..., business/departmentService/...): apps, identities, profile, status, org chart.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Apps: seed "apps" {id, name, icon, functionAppUrl (an activity class name), synopsis, text}; a staff
 * record may limit its apps to "appIds" (else all) and keeps its common apps in "commonAppIds".
 * Status: seed "statuses" {id, statusName, icon} and "statusReplies" {id, stateId, message} (defaults;
 * a user's own replies also carry userId and businessId); per user and company "statusSettings" {userId,
 * businessId, stateId, duration (a statusTime code: minutes, 0 unlimited), disturb, replyId, current, until}.
 * Org chart: seed "departments" (parentId 0: the root; leaderId: the staff id of its leader) and "staff".
 */
class LoginModule {
    private static final String OPERATION_CENTER = ".operation_center.OperationCenterActivity";

    static void register(StandInServer s) {
        Store st = s.store;
        // ---- apps (authority/...)
        s.route("authority/authrityAppUserService/getAll", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject app : apps(st, ownStaff(st, c, c.integer("staffBusinessId")))) list.add(appBean(app));
            return list;
        });
        s.route("authority/authrityAppUserService/getSeqencingAll", c -> {
            JsonObject staff = ownStaff(st, c, c.integer("staffBusinessId"));
            List<JsonObject> allowed = apps(st, staff);
            JsonArray list = new JsonArray();
            if (!staff.has("commonAppIds")) return list;
            for (JsonElement id : staff.getAsJsonArray("commonAppIds")) {
                for (JsonObject app : allowed) if (app.get("id").getAsInt() == id.getAsInt()) list.add(appBean(app));
            }
            return list;
        });
        s.route("authority/authrityAppUserService/addSeqencing", c -> {
            JsonObject staff = ownStaff(st, c, c.integer("staffId"));
            List<JsonObject> allowed = apps(st, staff);
            JsonArray ids = new JsonArray();
            JsonElement sent = c.body.get("ids");
            for (JsonElement id : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                boolean known = false;
                for (JsonObject app : allowed) known |= app.get("id").getAsInt() == id.getAsInt();
                if (!known) throw new StandInServer.Fail("应用不存在或无权限");
                if (!ids.contains(id)) ids.add(id.getAsInt());
            }
            staff.add("commonAppIds", ids);
            return null;
        });
        s.route("authority/topFunctionService/getAppAll", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("apps")) {
                if (e.getAsJsonObject().has("synopsis")) list.add(recommendBean(e.getAsJsonObject()));
            }
            return list;
        });
        s.route("authority/topFunctionService/getAppModelById", c -> {
            JsonObject app = st.find("apps", "id", c.need("id"));
            if (app == null) throw new StandInServer.Fail("应用不存在");
            return recommendBean(app);
        });
        s.route("authority/authorityUserService/isHasOperationAuthority", c -> {
            boolean has = false;
            for (JsonObject app : apps(st, ownStaff(st, c, c.integer("staffId")))) {
                has |= app.get("functionAppUrl").getAsString().endsWith(OPERATION_CENTER);
            }
            JsonObject auth = new JsonObject();
            auth.addProperty("hasOperationAuthority", has);
            return auth;
        });
        s.route("business/departmentService/selectAllApp", c -> {
            member(st, c, businessId(c));
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("apps")) list.add(appBean(e.getAsJsonObject()));
            return list;
        });

        // ---- identities and profile (login/userInfoService/..., login/verifyService/verify)
        s.route("login/userInfoService/getUserInfo", c -> {
            JsonObject u = st.user(c.userId);
            int businessId = businessId(c);
            if (businessId != 0) member(st, c, businessId);
            u.addProperty("businessId", businessId);
            return UserModule.userInfo(st, u, c.token);
        });
        s.route("login/userInfoService/getBusinessList", c -> {
            JsonObject u = st.user(c.userId);
            JsonArray list = new JsonArray();
            JsonObject personal = u.deepCopy();
            personal.addProperty("businessId", 0);
            list.add(UserModule.userInfo(st, personal, null));
            for (JsonElement e : st.list("staff")) {
                JsonObject staff = e.getAsJsonObject();
                if (staff.get("userId").getAsInt() != c.userId) continue;
                JsonObject identity = u.deepCopy();
                identity.add("businessId", staff.get("businessId"));
                list.add(UserModule.userInfo(st, identity, null));
            }
            return list;
        });
        s.route("login/userInfoService/getBusinessDetail", c -> {
            JsonObject staff = ownStaff(st, c, c.integer("id"));
            JsonObject business = st.find("businesses", "id", staff.get("businessId").getAsInt());
            JsonObject u = st.user(c.userId);
            JsonObject detail = new JsonObject();
            detail.add("avatar", business.get("logoImg"));
            detail.add("businessName", business.get("businessName"));
            detail.addProperty("nickName", staffName(st, staff));
            detail.add("workCode", staff.get("workCode"));
            detail.addProperty("department", depName(st, staff));
            detail.addProperty("hireDate", millis(staff.has("hireDate") ? staff.get("hireDate").getAsString() : null));
            detail.addProperty("examineStatus", business.has("examineStatus") ? business.get("examineStatus").getAsInt() : 0);
            return detail;
        });
        s.route("login/userInfoService/updateAvatar", c -> {
            // the avatar is an object key that OssManager uploaded to the stand-in storage first
            String key = c.need("avatar");
            if (!st.objects.containsKey(key)) throw new StandInServer.Fail("头像未上传");
            st.user(c.userId).addProperty("avatar", key);
            return null;
        });
        s.route("login/userInfoService/updateName", c -> {
            String name = c.need("nickName").trim();
            if (name.isEmpty() || name.length() > 6) throw new StandInServer.Fail("昵称为1-6个字");
            st.user(c.userId).addProperty("nickName", name);
            return null;
        });
        s.route("login/userInfoService/updateMail", c -> {
            String mail = c.need("mailBox").trim();
            if (!mail.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new StandInServer.Fail("邮箱格式不正确");
            st.user(c.userId).addProperty("mailBox", mail);
            return null;
        });
        s.route("login/userInfoService/updatePhone", c -> {
            String phone = c.need("newPhone");
            if (!phone.matches("1\\d{10}")) throw new StandInServer.Fail("请输入正确的手机号");
            JsonObject other = st.find("users", "phone", phone);
            if (other != null) throw new StandInServer.Fail(other.get("id").getAsInt() == c.userId ? "与当前手机号相同" : "该手机号已注册");
            st.user(c.userId).addProperty("phone", phone);
            return null;
        });
        s.route("login/verifyService/verify", c -> {
            String name = c.need("realName").trim();
            String idCard = c.need("idCard").trim().toUpperCase(Locale.ROOT);
            if (name.length() > 6) throw new StandInServer.Fail("姓名不正确");
            if (!idCardOk(idCard)) throw new StandInServer.Fail("身份证号不正确");
            JsonObject u = st.user(c.userId);
            u.addProperty("realName", name);
            u.addProperty("idcard", idCard);
            return null;
        });
        s.route("login/userInfoService/getRealInfo", c -> {
            JsonObject u = st.user(c.userId);
            if (!u.has("realName")) throw new StandInServer.Fail("未实名认证");
            JsonObject info = new JsonObject();
            info.add("realName", u.get("realName"));
            info.add("idcard", u.get("idcard"));
            return info;
        });

        // ---- system (login/system/..., login/fetchByType, login/pcLoginService/...)
        s.route("login/system/getInformation", c -> {
            JsonObject best = null;
            for (JsonObject v : versions(st, c)) {
                if (compare(v.get("version").getAsString(), c.str("version")) <= 0
                        && (best == null || compare(v.get("version").getAsString(), best.get("version").getAsString()) > 0)) best = v;
            }
            return best;
        });
        s.route("login/system/getUpdateInformation", c -> {
            JsonObject newest = null;
            for (JsonObject v : versions(st, c)) {
                if (compare(v.get("version").getAsString(), c.str("version")) > 0
                        && (newest == null || compare(v.get("version").getAsString(), newest.get("version").getAsString()) > 0)) newest = v;
            }
            return newest;
        });
        s.route("login/system/examine", c -> {
            // 1: this version is newer than every released one (under store review), else 0
            for (JsonObject v : versions(st, c)) if (compare(v.get("version").getAsString(), c.str("version")) >= 0) return 0;
            return 1;
        });
        s.route("login/system/addAdvice", c -> {
            String content = c.need("feedbackContent").trim();
            if (content.isEmpty()) throw new StandInServer.Fail("请输入反馈内容");
            JsonObject advice = new JsonObject();
            advice.addProperty("id", st.nextId("feedback"));
            advice.addProperty("userId", c.userId);
            advice.addProperty("businessId", businessId(c));
            for (String k : new String[]{"userName", "loginDevice", "mobile"}) advice.addProperty(k, c.str(k));
            advice.addProperty("feedbackContent", content);
            advice.add("pictureList", c.body.has("pictureList") ? c.body.get("pictureList") : new JsonArray());
            advice.addProperty("createTime", System.currentTimeMillis());
            st.list("feedback").add(advice);
            return null;
        });
        s.route("login/fetchByType", c -> {
            JsonObject agreement = new JsonObject();
            for (JsonElement e : st.list("agreements")) {
                JsonObject a = e.getAsJsonObject();
                agreement.add(a.get("type").getAsInt() == 0 ? "userAgreement" : "privacyPolicy", a.get("content"));
            }
            return agreement;
        });
        s.route("login/pcLoginService/scanCallback", c -> {
            String code = c.need("loginCode");
            JsonObject login = st.find("pcLogins", "loginCode", code);
            if (login != null && "confirmed".equals(login.get("state").getAsString())) throw new StandInServer.Fail("二维码已失效");
            if (login == null) {
                login = new JsonObject();
                login.addProperty("loginCode", code);
                st.list("pcLogins").add(login);
            }
            login.addProperty("userId", c.userId);
            login.addProperty("businessId", businessId(c));
            login.addProperty("state", "scanned");
            return null;
        });
        s.route("login/pcLoginService/scanConfirmLogin", c -> {
            JsonObject login = st.find("pcLogins", "loginCode", c.need("loginCode"));
            if (login == null || login.get("userId").getAsInt() != c.userId || !"scanned".equals(login.get("state").getAsString())) {
                throw new StandInServer.Fail("二维码已失效");
            }
            login.addProperty("state", "confirmed");
            login.addProperty("token", st.login(c.userId));
            return null;
        });

        // ---- status (login/myStatusService/...)
        s.route("login/myStatusService/myStatus", c -> {
            JsonObject bean = new JsonObject();
            JsonObject cur = current(st, c.userId, businessId(c));
            bean.addProperty("autoOrg", cur == null ? 0 : cur.get("disturb").getAsInt());
            if (cur != null) {
                JsonObject status = status(st, cur.get("stateId").getAsInt());
                JsonObject reply = selectedReply(st, c.userId, businessId(c), status.get("id").getAsInt());
                bean.add("stateId", status.get("id"));
                bean.add("status", status.get("statusName"));
                bean.add("icon", status.get("icon"));
                if (reply != null) bean.add("message", reply.get("message"));
            }
            return bean;
        });
        s.route("login/myStatusService/statusList", c -> {
            int businessId = businessId(c);
            JsonObject cur = current(st, c.userId, businessId);
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("statuses")) {
                JsonObject status = e.getAsJsonObject();
                int id = status.get("id").getAsInt();
                JsonObject reply = selectedReply(st, c.userId, businessId, id);
                JsonObject bean = new JsonObject();
                bean.addProperty("id", id);
                bean.add("statusName", status.get("statusName"));
                bean.add("message", reply == null ? null : reply.get("message"));
                bean.add("icon", status.get("icon"));
                bean.addProperty("currentStatus", cur != null && cur.get("stateId").getAsInt() == id ? "1" : "0");
                list.add(bean);
            }
            return list;
        });
        s.route("login/myStatusService/findStatusDetail", c -> {
            int stateId = status(st, c.integer("stateId")).get("id").getAsInt();
            JsonObject set = setting(st, c.userId, businessId(c), stateId, false);
            JsonObject bean = new JsonObject();
            bean.add("duration", set == null ? null : set.get("duration"));
            bean.addProperty("disturb", set == null ? 0 : set.get("disturb").getAsInt());
            return bean;
        });
        s.route("login/myStatusService/insertWuState", c -> {
            int businessId = businessId(c);
            // stateId "": no status; otherwise that status becomes the current one
            String state = c.str("stateId");
            String duration = c.str("duration");
            boolean clear = state == null || state.isEmpty();
            if (!clear && !state.matches("\\d+")) throw new StandInServer.Fail("状态不存在");
            int stateId = clear ? 0 : status(st, Integer.parseInt(state)).get("id").getAsInt();
            if (!clear && duration != null && !duration.isEmpty() && CommonModule.codeName(st, "statusTime", duration) == null) {
                throw new StandInServer.Fail("持续时间不正确");
            }
            for (JsonElement e : st.list("statusSettings")) {
                JsonObject set = e.getAsJsonObject();
                if (set.get("userId").getAsInt() == c.userId && set.get("businessId").getAsInt() == businessId) set.addProperty("current", false);
            }
            if (clear) return null;
            JsonObject set = setting(st, c.userId, businessId, stateId, true);
            if (duration != null && !duration.isEmpty()) set.addProperty("duration", duration);
            int minutes = set.get("duration").isJsonNull() ? 0 : Integer.parseInt(set.get("duration").getAsString());
            set.addProperty("disturb", c.integer("disturb") != null && c.integer("disturb") == 1 ? 1 : 0);
            set.addProperty("current", true);
            set.addProperty("until", minutes > 0 ? System.currentTimeMillis() + minutes * 60000L : 0);
            return null;
        });
        s.route("login/myStatusService/findStatusList", c -> {
            int businessId = businessId(c);
            int stateId = status(st, c.integer("stateId")).get("id").getAsInt();
            JsonObject selected = selectedReply(st, c.userId, businessId, stateId);
            JsonArray list = new JsonArray();
            for (JsonObject reply : replies(st, c.userId, businessId, stateId)) {
                JsonObject bean = new JsonObject();
                bean.add("id", reply.get("id"));
                bean.add("message", reply.get("message"));
                bean.addProperty("selected", reply == selected ? 1 : 0);
                bean.addProperty("customize", reply.has("userId") ? 1 : 0);
                list.add(bean);
            }
            return list;
        });
        s.route("login/myStatusService/addStatus", c -> {
            int stateId = status(st, c.integer("stateId")).get("id").getAsInt();
            String message = c.need("message").trim();
            if (message.isEmpty() || message.length() > 50) throw new StandInServer.Fail("回复内容为1-50个字");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", st.nextId("statusReplies"));
            reply.addProperty("stateId", stateId);
            reply.addProperty("userId", c.userId);
            reply.addProperty("businessId", businessId(c));
            reply.addProperty("message", message);
            st.list("statusReplies").add(reply);
            return reply.get("id");
        });
        s.route("login/myStatusService/deleteSelected", c -> {
            JsonObject reply = reply(st, c);
            if (!reply.has("userId")) throw new StandInServer.Fail("默认回复不能删除");
            st.list("statusReplies").remove(reply);
            return null;
        });
        s.route("login/myStatusService/updateSelected", c -> {
            JsonObject reply = reply(st, c);
            setting(st, c.userId, businessId(c), reply.get("stateId").getAsInt(), true).add("replyId", reply.get("id"));
            return null;
        });
        s.route("login/myStatusService/orgStatus", c -> {
            int businessId = businessId(c);
            member(st, c, businessId);
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("staff")) {
                JsonObject staff = e.getAsJsonObject();
                if (staff.get("businessId").getAsInt() == businessId) list.add(person(st, staff));
            }
            return list;
        });

        // ---- org chart (business/departmentService/...)
        s.route("business/departmentService/selectDepTree", c -> {
            int businessId = businessId(c);
            member(st, c, businessId);
            Integer id = c.integer("id");
            if (c.integer("incloudUser") != null && id != null) {
                JsonObject dep = st.find("departments", "id", id);
                if (dep == null || dep.get("businessId").getAsInt() != businessId) throw new StandInServer.Fail("部门不存在");
                return depChildren(st, dep);
            }
            JsonArray roots = new JsonArray();
            for (JsonElement e : st.list("departments")) {
                JsonObject dep = e.getAsJsonObject();
                if (dep.get("businessId").getAsInt() == businessId && dep.get("parentId").getAsInt() == 0) roots.add(depBean(st, dep));
            }
            return roots;
        });
        s.route("business/departmentService/selectUserByNameAndDepId", c -> {
            int businessId = businessId(c);
            member(st, c, businessId);
            String name = c.str("lookName") == null ? "" : c.str("lookName").trim().toLowerCase(Locale.ROOT);
            Integer depId = c.integer("id");
            JsonArray list = new JsonArray();
            if (name.isEmpty()) return list;
            for (JsonElement e : st.list("staff")) {
                JsonObject staff = e.getAsJsonObject();
                if (staff.get("businessId").getAsInt() != businessId) continue;
                if (depId != null && depId != 0 && !within(st, staff.get("depId").getAsInt(), depId)) continue;
                if (staffName(st, staff).toLowerCase(Locale.ROOT).contains(name)) list.add(person(st, staff));
            }
            return list;
        });
    }

    static int businessId(StandInServer.Call c) {
        Integer b = c.integer("businessId");
        return b == null ? 0 : b;
    }

    /** The caller's staff record in a company, or a failure when the caller is not in it. */
    static JsonObject member(Store st, StandInServer.Call c, int businessId) {
        JsonObject staff = UserModule.staff(st, st.user(c.userId), businessId);
        if (staff == null) throw new StandInServer.Fail("不是该企业成员");
        return staff;
    }

    /** The caller's own staff record named by its id (without an id: the one in the body's company). */
    static JsonObject ownStaff(Store st, StandInServer.Call c, Integer staffId) {
        if (staffId == null || staffId == 0) return member(st, c, businessId(c));
        JsonObject staff = st.find("staff", "id", staffId);
        if (staff == null || staff.get("userId").getAsInt() != c.userId
                || (businessId(c) != 0 && staff.get("businessId").getAsInt() != businessId(c))) {
            throw new StandInServer.Fail("不是该企业成员");
        }
        return staff;
    }

    /** The apps a staff member may use: its "appIds" when it has them, else all. */
    static List<JsonObject> apps(Store st, JsonObject staff) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray ids = staff.has("appIds") ? staff.getAsJsonArray("appIds") : null;
        for (JsonElement e : st.list("apps")) {
            if (ids == null || ids.contains(e.getAsJsonObject().get("id"))) list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject appBean(JsonObject app) {
        JsonObject bean = new JsonObject();
        bean.add("id", app.get("id"));
        bean.add("functionAppName", app.get("name"));
        bean.add("functionAppIconUrl", app.get("icon"));
        bean.add("functionAppUrl", app.get("functionAppUrl"));
        return bean;
    }

    static JsonObject recommendBean(JsonObject app) {
        JsonObject bean = new JsonObject();
        bean.add("id", app.get("id"));
        bean.add("topFunctionName", app.get("name"));
        bean.add("functionSynopsis", app.get("synopsis"));
        bean.add("showImgUrl", app.get("image"));
        bean.add("showIconUrl", app.get("icon"));
        bean.add("functionText", app.get("text"));
        JsonArray images = new JsonArray();
        if (app.has("images")) {
            for (JsonElement url : app.getAsJsonArray("images")) {
                JsonObject img = new JsonObject();
                img.add("imgUrl", url);
                images.add(img);
            }
        }
        bean.add("listImg", images);
        return bean;
    }

    /** The seed versions of the platform asked for (type 1: Android; no type: all). */
    static List<JsonObject> versions(Store st, StandInServer.Call c) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("versions")) {
            JsonObject v = e.getAsJsonObject();
            if (c.integer("type") == null || v.get("type").getAsInt() == c.integer("type")) list.add(v);
        }
        return list;
    }

    /** Compares dotted versions by their numbers ("1.10.0" > "1.9.2"); a missing version is the oldest. */
    static int compare(String a, String b) {
        if (a == null || b == null) return a == null ? (b == null ? 0 : -1) : 1;
        String[] x = a.replaceAll("[^0-9.]", "").split("\\.");
        String[] y = b.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** An 18-character ID number: 17 digits and the ISO 7064 check character. */
    static boolean idCardOk(String id) {
        if (!id.matches("\\d{17}[0-9X]")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * weights[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static long millis(String date) {
        if (date == null || date.isEmpty()) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(date).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    // ---- status

    static JsonObject status(Store st, Integer stateId) {
        JsonObject status = stateId == null ? null : st.find("statuses", "id", stateId);
        if (status == null) throw new StandInServer.Fail("状态不存在");
        return status;
    }

    static JsonObject setting(Store st, int userId, int businessId, int stateId, boolean create) {
        for (JsonElement e : st.list("statusSettings")) {
            JsonObject set = e.getAsJsonObject();
            if (set.get("userId").getAsInt() == userId && set.get("businessId").getAsInt() == businessId
                    && set.get("stateId").getAsInt() == stateId) return set;
        }
        if (!create) return null;
        JsonObject set = new JsonObject();
        set.addProperty("userId", userId);
        set.addProperty("businessId", businessId);
        set.addProperty("stateId", stateId);
        set.add("duration", com.google.gson.JsonNull.INSTANCE);
        set.addProperty("disturb", 0);
        set.addProperty("current", false);
        set.addProperty("until", 0);
        st.list("statusSettings").add(set);
        return set;
    }

    /** The status a user has set in a company, or null (a status whose duration has run out is cleared). */
    static JsonObject current(Store st, int userId, int businessId) {
        for (JsonElement e : st.list("statusSettings")) {
            JsonObject set = e.getAsJsonObject();
            if (set.get("userId").getAsInt() != userId || set.get("businessId").getAsInt() != businessId || !set.get("current").getAsBoolean()) continue;
            long until = set.get("until").getAsLong();
            if (until != 0 && until < System.currentTimeMillis()) {
                set.addProperty("current", false);
                return null;
            }
            return set;
        }
        return null;
    }

    /** A status's replies a user sees: the defaults, then the user's own in that company. */
    static List<JsonObject> replies(Store st, int userId, int businessId, int stateId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list("statusReplies")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("stateId").getAsInt() != stateId) continue;
            if (!r.has("userId") || (r.get("userId").getAsInt() == userId && r.get("businessId").getAsInt() == businessId)) list.add(r);
        }
        return list;
    }

    /** The reply chosen for a status (the first one until the user picks another). */
    static JsonObject selectedReply(Store st, int userId, int businessId, int stateId) {
        List<JsonObject> replies = replies(st, userId, businessId, stateId);
        JsonObject set = setting(st, userId, businessId, stateId, false);
        if (set != null && set.has("replyId")) {
            for (JsonObject r : replies) if (r.get("id").getAsInt() == set.get("replyId").getAsInt()) return r;
        }
        return replies.isEmpty() ? null : replies.get(0);
    }

    /** The reply named by the body's messageId among those the caller sees for the body's stateId. */
    static JsonObject reply(Store st, StandInServer.Call c) {
        int stateId = status(st, c.integer("stateId")).get("id").getAsInt();
        Integer id = c.integer("messageId");
        for (JsonObject r : replies(st, c.userId, businessId(c), stateId)) if (id != null && r.get("id").getAsInt() == id) return r;
        throw new StandInServer.Fail("回复不存在");
    }

    // ---- people and departments

    /** A staff member's name in the company: its own "name", else the account's nickname. */
    static String staffName(Store st, JsonObject staff) {
        if (staff.has("name")) return staff.get("name").getAsString();
        JsonObject u = st.user(staff.get("userId").getAsInt());
        return u != null && u.has("nickName") ? u.get("nickName").getAsString() : "";
    }

    static String depName(Store st, JsonObject staff) {
        JsonObject dep = st.find("departments", "id", staff.get("depId").getAsInt());
        return dep != null ? dep.get("name").getAsString() : staff.has("department") ? staff.get("department").getAsString() : null;
    }

    /** Whether a department is the given one or lies under it. */
    static boolean within(Store st, int depId, int ancestorId) {
        for (int id = depId; id != 0; ) {
            if (id == ancestorId) return true;
            JsonObject dep = st.find("departments", "id", id);
            id = dep == null ? 0 : dep.get("parentId").getAsInt();
        }
        return false;
    }

    /** OrganizationalBean of a person (userType 1; isLeader 0 marks the leader of its department). */
    static JsonObject person(Store st, JsonObject staff) {
        JsonObject u = st.user(staff.get("userId").getAsInt());
        int businessId = staff.get("businessId").getAsInt();
        JsonObject dep = st.find("departments", "id", staff.get("depId").getAsInt());
        JsonObject bean = new JsonObject();
        bean.add("id", staff.get("id"));
        bean.addProperty("businessId", businessId);
        bean.addProperty("depName", depName(st, staff));
        bean.addProperty("userName", staffName(st, staff));
        bean.add("userHeadImg", u.get("avatar"));
        JsonObject cur = current(st, u.get("id").getAsInt(), businessId);
        if (cur != null) {
            JsonObject status = status(st, cur.get("stateId").getAsInt());
            bean.add("statusName", status.get("statusName"));
            bean.add("statusIcon", status.get("icon"));
        }
        bean.addProperty("userType", 1);
        boolean leader = dep != null && dep.has("leaderId") && dep.get("leaderId").getAsInt() == staff.get("id").getAsInt();
        bean.addProperty("isLeader", leader ? 0 : 1);
        bean.add("childList", new JsonArray());
        return bean;
    }

    /** OrganizationalBean of a department with its sub-departments and people, userCount over the whole subtree. */
    static JsonObject depBean(Store st, JsonObject dep) {
        JsonObject bean = new JsonObject();
        bean.add("id", dep.get("id"));
        bean.add("businessId", dep.get("businessId"));
        bean.add("depName", dep.get("name"));
        bean.addProperty("userType", 0);
        JsonArray children = depChildren(st, dep);
        int count = 0;
        for (Iterator<JsonElement> it = children.iterator(); it.hasNext(); ) {
            JsonObject child = it.next().getAsJsonObject();
            count += child.get("userType").getAsInt() == 1 ? 1 : child.get("userCount").getAsInt();
        }
        bean.addProperty("userCount", count);
        bean.add("childList", children);
        return bean;
    }

    static JsonArray depChildren(Store st, JsonObject dep) {
        JsonArray list = new JsonArray();
        int id = dep.get("id").getAsInt();
        for (JsonElement e : st.list("departments")) {
            if (e.getAsJsonObject().get("parentId").getAsInt() == id) list.add(depBean(st, e.getAsJsonObject()));
        }
        for (JsonElement e : st.list("staff")) {
            if (e.getAsJsonObject().get("depId").getAsInt() == id) list.add(person(st, e.getAsJsonObject()));
        }
        return list;
    }
}
