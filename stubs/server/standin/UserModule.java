package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * UserApiService (user/<method>): accounts, SMS codes, password and code login, registration, password
 * reset, third-party login and binding, logout, push id, login devices, switching company.
 * SMS code types: 1 login/register, 3 reset password (as the app sends them).
 */
class UserModule {
    static final int PLATFORM_ALIPAY = 1;

    static void register(StandInServer s) {
        Store st = s.store;
        s.openRoute("user/checkAccount", c -> st.find("users", "phone", c.need("phone")) == null ? 0 : 1);
        s.openRoute("user/sendVerifyCode", c -> {
            st.sendCode(c.need("phone"), c.integer("type"));
            return null;
        });
        s.openRoute("user/verifyCode", c -> {
            if (!st.codeOk(c.need("phone"), c.integer("type"), c.str("code"))) throw new StandInServer.Fail("验证码错误");
            return null;
        });
        s.openRoute("user/loginWithPlatform", c -> {
            JsonObject u = st.find("users", "phone", c.need("phone"));
            if (u == null) throw new StandInServer.Fail("账号未注册", 0);
            if (!password(c.str("password")).equals(u.get("password").getAsString())) {
                int failures = (u.has("failures") ? u.get("failures").getAsInt() : 0) + 1;
                u.addProperty("failures", failures);
                throw new StandInServer.Fail("密码错误", failures);
            }
            u.addProperty("failures", 0);
            return loggedIn(st, u, c);
        });
        s.route("user/loginByPassword", c -> {
            // the logged-in user's password check before a sensitive change: data 1 when it is right, else 0
            JsonObject u = st.find("users", "phone", c.need("phone"));
            return u != null && u.get("id").getAsInt() == c.userId && password(c.str("password")).equals(u.get("password").getAsString()) ? 1 : 0;
        });
        s.openRoute("user/loginByCode", c -> {
            JsonObject u = st.find("users", "phone", c.need("phone"));
            if (u == null) throw new StandInServer.Fail("账号未注册");
            if (!st.codeOk(c.str("phone"), 1, c.str("identifyingCode"))) throw new StandInServer.Fail("验证码错误");
            return loggedIn(st, u, c);
        });
        s.openRoute("user/register", c -> {
            String phone = c.need("phone");
            if (st.find("users", "phone", phone) != null) throw new StandInServer.Fail("账号已注册");
            if (!st.codeOk(phone, 1, c.str("identifyingCode"))) throw new StandInServer.Fail("验证码错误");
            JsonObject u = new JsonObject();
            u.addProperty("id", st.nextId("users"));
            u.addProperty("phone", phone);
            u.addProperty("nickName", c.need("nickName"));
            u.addProperty("password", password(c.need("password")));
            u.addProperty("businessId", 0);
            st.list("users").add(u);
            return null;
        });
        s.openRoute("user/resetPassword", c -> {
            JsonObject u = st.find("users", "phone", c.need("phone"));
            if (u == null) throw new StandInServer.Fail("账号未注册");
            String p1 = password(c.need("password"));
            if (!p1.equals(password(c.need("password2")))) throw new StandInServer.Fail("两次密码不一致");
            // changeType 1: by SMS code (forgot password); otherwise by the logged-in account
            if (c.integer("changeType") != null && c.integer("changeType") == 1 && !st.codeOk(c.str("phone"), 3, c.str("identifyingCode"))
                    && !st.codeOk(c.str("phone"), 1, c.str("identifyingCode"))) {
                throw new StandInServer.Fail("验证码错误");
            }
            u.addProperty("password", p1);
            u.addProperty("failures", 0);
            return null;
        });
        s.openRoute("user/loginByThirdParty", c -> {
            String field = c.integer("loginType") == PLATFORM_ALIPAY ? "alipayId" : "wxId";
            JsonObject u = st.find("users", field, thirdPartyId(c));
            if (u == null) {
                JsonObject info = new JsonObject();
                info.addProperty("isBindPhone", 0);
                return info;
            }
            return loggedIn(st, u, c);
        });
        s.openRoute("user/bindThirdParty", c -> {
            JsonObject u = c.userId != null ? st.user(c.userId) : st.find("users", "phone", c.need("phone"));
            if (u == null) throw new StandInServer.Fail("账号未注册");
            u.addProperty(c.integer("loginType") == PLATFORM_ALIPAY ? "alipayId" : "wxId", thirdPartyId(c));
            return null;
        });
        s.route("user/loginBySms", c -> {
            st.user(c.userId).remove(c.integer("loginType") == PLATFORM_ALIPAY ? "alipayId" : "wxId");
            return null;
        });
        s.route("user/getUserInfo", c -> {
            JsonObject u = st.user(c.userId);
            JsonObject bound = new JsonObject();
            bound.addProperty("isBIndwx", u.has("wxId") ? 1 : 0);
            bound.addProperty("isBIndzfb", u.has("alipayId") ? 1 : 0);
            return bound;
        });
        s.route("user/logout", c -> {
            st.logout(c.token);
            return null;
        });
        s.route("user/bindPushId", c -> {
            st.user(c.userId).addProperty("pushId", c.str("pushId"));
            return null;
        });
        s.route("user/getSettings", c -> {
            JsonObject u = st.user(c.userId);
            return u.has("devices") ? u.get("devices") : new JsonArray();
        });
        s.route("user/switchBusiness", c -> {
            JsonObject u = st.user(c.userId);
            Integer businessId = c.integer("businessId");
            if (businessId != null && businessId != 0 && staff(st, u, businessId) == null) throw new StandInServer.Fail("不是该企业成员");
            u.addProperty("businessId", businessId == null ? 0 : businessId);
            return userInfo(st, u, c.token);
        });
    }

    /**
     * The account id behind a third-party login: Alipay's auth codes (the OpenAuthTask stand-in's
     * "<Alipay user id>.<nonce>", new each time) resolve to their Alipay user, as Alipay's server does.
     */
    static String thirdPartyId(StandInServer.Call c) {
        String id = c.need("thirdPartyId");
        return c.integer("loginType") == PLATFORM_ALIPAY && id.contains(".") ? id.substring(0, id.indexOf('.')) : id;
    }

    /** The app sends passwords Base64-encoded (with a line break). */
    static String password(String base64) {
        if (base64 == null) return "";
        return new String(Base64.getMimeDecoder().decode(base64.trim()), StandardCharsets.UTF_8);
    }

    static Object loggedIn(Store st, JsonObject u, StandInServer.Call c) {
        String token = st.login(u.get("id").getAsInt());
        JsonObject device = new JsonObject();
        JsonArray devices = u.has("devices") ? u.getAsJsonArray("devices") : new JsonArray();
        device.addProperty("id", devices.size() + 1);
        device.addProperty("phone", u.get("phone").getAsString());
        device.addProperty("loginDeviceIp", c.str("loginDeviceIp"));
        device.addProperty("loginDeviceName", c.str("loginDeviceName"));
        device.addProperty("createTime", System.currentTimeMillis());
        devices.add(device);
        u.add("devices", devices);
        return userInfo(st, u, token);
    }

    /** The staff record of a user in a company (seed "staff": userId, businessId, id, depId, ...). */
    static JsonObject staff(Store st, JsonObject u, int businessId) {
        for (JsonElement e : st.list("staff")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("userId").getAsInt() == u.get("id").getAsInt() && o.get("businessId").getAsInt() == businessId) return o;
        }
        return null;
    }

    /** UserInfoBean: the account, and the company it is working in (businessId 0: personal). */
    static JsonObject userInfo(Store st, JsonObject u, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        info.addProperty("isBindPhone", 1);
        info.addProperty("userId", u.get("id").getAsInt());
        for (String k : new String[]{"phone", "nickName", "realName", "avatar", "mailBox", "idcard"}) {
            if (u.has(k)) info.add(k, u.get(k));
        }
        info.addProperty("realNum", u.has("realName") ? 1 : 0);
        int businessId = u.has("businessId") ? u.get("businessId").getAsInt() : 0;
        info.addProperty("businessId", businessId);
        JsonObject staff = businessId == 0 ? null : staff(st, u, businessId);
        if (staff != null) {
            JsonObject business = st.find("businesses", "id", businessId);
            info.addProperty("id", staff.get("id").getAsInt());
            info.add("businessName", business.get("businessName"));
            info.add("logoImg", business.get("logoImg"));
            for (String k : new String[]{"depId", "department", "jobLevel", "workCode", "hireDate"}) {
                if (staff.has(k)) info.add(k, staff.get(k));
            }
        }
        return info;
    }
}
