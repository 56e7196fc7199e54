// OperationCenterApiService (operation/<method>): articles, short videos, posters, and the staff's business card and share settings.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Content of a company (businessId; 0: the platform's, seen by every company): "articles" {id, businessId,
 * title, coverUrl, summary, content, authorName, createTime, timeVisited, viewPerson, visitors, lastVisit},
 * "shortVideos" {id, businessId, title, coverUrl, pathUrl, summary, createTime, timeVisited, viewPerson},
 * "posters" {id, businessId, title, pathUrl, month "yyyy-MM"}; images and videos are object keys, answered as
 * object keys where the app asks OssManager for the address and as addresses where it loads them directly.
 * "author" is the caller's staff id in that company; reading an article counts a visit (timeVisited, and
 * viewPerson once per staff). Cards: "staffCards" {staffId, headUrl, introduce, introduceAudioUrl, name,
 * position, phone, email, wechatNumber, wechatBusinessCard, address, cardStatus, wechatNumberStatus,
 * phoneStatus, profileSet, contactSet, visitors [{name, avatar, time}]}; a staff member without one has a
 * card made of the account and the company.
 */
class OperationCenterModule {
    static final int PAGE = 10;
    static final int POSTER_MONTHS = 3;
    static final int ARTICLE = 1, VIDEO = 2, POSTER = 3;

    static void register(StandInServer s) {
        Store st = s.store;
        V1Module.relativeTimes(st.list("articles"));
        V1Module.relativeTimes(st.list("shortVideos"));
        // the seeded content's images were uploaded before the server started: a blank image each
        for (String[] f : new String[][]{{"articles", "coverUrl"}, {"shortVideos", "coverUrl"}, {"posters", "pathUrl"},
                {"staffCards", "headUrl"}, {"staffCards", "wechatBusinessCard"}}) {
            for (JsonElement e : st.list(f[0])) {
                seededImage(st, str(e.getAsJsonObject(), f[1]));
            }
        }
        for (JsonElement e : st.list("staffCards")) {
            JsonArray visitors = e.getAsJsonObject().has("visitors") ? e.getAsJsonObject().getAsJsonArray("visitors") : new JsonArray();
            for (JsonElement v : visitors) {
                seededImage(st, str(v.getAsJsonObject(), "avatar"));
            }
        }
        // ---- content
        s.route("operation/queryBusinessAuthorSorted", c -> {
            author(st, c);
            JsonObject page = NoticeModule.page(sorted(st, c, "articles"), NoticeModule.page(c), PAGE);
            JsonArray list = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) list.add(article(e.getAsJsonObject(), false));
            page.add("list", list);
            return page;
        });
        s.route("operation/queryByAuthor", c -> {
            JsonObject staff = LoginModule.ownStaff(st, c, c.integer("author"));
            JsonObject a = st.find("articles", "id", c.need("id"));
            if (a == null || !seen(a, staff.get("businessId").getAsInt())) throw new StandInServer.Fail("文章不存在");
            a.addProperty("timeVisited", a.get("timeVisited").getAsInt() + 1);
            if (!NoticeModule.has(a, "visitors", staff.get("id").getAsInt())) {
                NoticeModule.array(a, "visitors").add(staff.get("id").getAsInt());
                a.addProperty("viewPerson", a.get("viewPerson").getAsInt() + 1);
            }
            a.addProperty("lastVisit", System.currentTimeMillis());
            JsonObject detail = new JsonObject();
            detail.add("operationInfoVO", article(a, true));
            return detail;
        });
        s.route("operation/queryAuthorSorted", c -> {
            author(st, c);
            JsonObject page = NoticeModule.page(sorted(st, c, "shortVideos"), NoticeModule.page(c), PAGE);
            JsonArray list = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) list.add(video(e.getAsJsonObject()));
            page.add("list", list);
            JsonObject bean = new JsonObject();
            bean.add("pageInfos", page);
            return bean;
        });
        s.route("operation/queryAuthorPage", c -> {
            JsonObject staff = author(st, c);
            Map<String, JsonArray> months = new LinkedHashMap<>();
            List<JsonObject> posters = new ArrayList<>();
            for (JsonElement e : st.list("posters")) if (seen(e.getAsJsonObject(), staff.get("businessId").getAsInt())) posters.add(e.getAsJsonObject());
            posters.sort((a, b) -> a.get("month").getAsString().equals(b.get("month").getAsString())
                    ? b.get("id").getAsInt() - a.get("id").getAsInt()
                    : b.get("month").getAsString().compareTo(a.get("month").getAsString()));
            for (JsonObject p : posters) {
                String month = p.get("month").getAsString();
                if (!months.containsKey(month)) months.put(month, new JsonArray());
                JsonObject vo = new JsonObject();
                vo.add("id", p.get("id"));
                vo.add("title", p.get("title"));
                vo.addProperty("pathUrl", url(p.get("pathUrl").getAsString()));
                months.get(month).add(vo);
            }
            List<JsonObject> keys = new ArrayList<>();
            for (String m : months.keySet()) {
                JsonObject k = new JsonObject();
                k.addProperty("month", m);
                keys.add(k);
            }
            JsonObject page = NoticeModule.page(keys, NoticeModule.page(c), POSTER_MONTHS);
            JsonArray pageMonths = new JsonArray();
            JsonArray data = new JsonArray();
            for (JsonElement e : page.getAsJsonArray("list")) {
                String month = e.getAsJsonObject().get("month").getAsString();
                pageMonths.add(month);
                JsonObject group = new JsonObject();
                group.addProperty("year", month.substring(0, 4));
                group.addProperty("month", String.valueOf(Integer.parseInt(month.substring(5, 7))));
                group.add("vos", months.get(month));
                data.add(group);
            }
            page.add("list", pageMonths);
            JsonObject card = card(st, staff);
            JsonObject cardBean = new JsonObject();
            cardBean.add("name", card.get("name"));
            cardBean.add("phone", card.get("phone"));
            cardBean.addProperty("headUrl", url(str(card, "headUrl")));
            cardBean.addProperty("appletsCodeImg", codeImg(st, staff));
            JsonObject bean = new JsonObject();
            bean.add("pageInfos", page);
            bean.add("card", cardBean);
            bean.add("posterData", data);
            return bean;
        });

        // ---- business card and share settings
        s.route("operation/queryStaffStatus", c -> cardBean(st, LoginModule.ownStaff(st, c, c.integer("staffBusinessId"))));
        s.route("operation/updateStaffProfile", c -> {
            JsonObject staff = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
            JsonObject card = stored(st, staff);
            String name = c.need("name").trim();
            String phone = c.need("phone").trim();
            String email = c.str("email") == null ? "" : c.str("email").trim();
            if (name.length() > 20) throw new StandInServer.Fail("姓名最多20个字");
            if (!phone.matches("[0-9+\\- ]{5,20}")) throw new StandInServer.Fail("请输入正确的手机号");
            if (!email.isEmpty() && !email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+")) throw new StandInServer.Fail("请输入正确的邮箱");
            String introduce = c.str("introduce");
            if (introduce != null && introduce.length() > 500) throw new StandInServer.Fail("个人简介最多500个字");
            card.addProperty("headUrl", key(st, card, "headUrl", c.str("headUrl")));
            card.addProperty("introduceAudioUrl", key(st, card, "introduceAudioUrl", c.str("introduceAudioUrl")));
            card.addProperty("wechatBusinessCard", key(st, card, "wechatBusinessCard", c.str("wechatBusinessCardUrl")));
            card.addProperty("introduce", introduce);
            card.addProperty("name", name);
            card.addProperty("position", c.str("position"));
            card.addProperty("phone", phone);
            card.addProperty("email", email);
            card.addProperty("wechatNumber", c.str("wechatNumber"));
            card.addProperty("address", c.str("address"));
            card.addProperty("profileSet", true);
            return null;
        });
        s.route("operation/updateStaffContact", c -> {
            JsonObject staff = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
            JsonObject card = stored(st, staff);
            String phone = c.str("phone") == null ? "" : c.str("phone").trim();
            String wechat = c.str("wechatNumber");
            String wechatCard = key(st, card, "wechatBusinessCard", c.str("wechatBusinessCard"));
            int phoneStatus = NoticeModule.flag(c, "phoneStatus");
            int wechatStatus = NoticeModule.flag(c, "wechatNumberStatus");
            int cardStatus = NoticeModule.flag(c, "cardStatus");
            if (phoneStatus == 1 && phone.isEmpty()) throw new StandInServer.Fail("请输入手机号");
            if (wechatStatus == 1 && (wechat == null || wechat.isEmpty() || wechatCard == null)) throw new StandInServer.Fail("请添加二维码");
            if (!phone.isEmpty()) card.addProperty("phone", phone);
            card.addProperty("wechatNumber", wechat);
            card.addProperty("wechatBusinessCard", wechatCard);
            card.addProperty("phoneStatus", phoneStatus);
            card.addProperty("wechatNumberStatus", wechatStatus);
            card.addProperty("cardStatus", cardStatus);
            card.addProperty("contactSet", true);
            return null;
        });
        s.route("operation/queryStaffList", c -> {
            JsonObject card = card(st, LoginModule.ownStaff(st, c, c.integer("staffBusinessId")));
            JsonObject bean = new JsonObject();
            bean.add("phone", card.get("phone"));
            bean.add("wechatNumber", card.get("wechatNumber"));
            bean.add("wechatBusinessCard", card.get("wechatBusinessCard"));
            bean.addProperty("wechatBusinessCardUrl", url(str(card, "wechatBusinessCard")));
            for (String k : new String[]{"cardStatus", "wechatNumberStatus", "phoneStatus"}) {
                bean.addProperty(k, card.has(k) ? card.get(k).getAsInt() : 0);
            }
            bean.addProperty("cardDataStatus", card.has("profileSet") && card.get("profileSet").getAsBoolean() ? 0 : 1);
            return bean;
        });
        // whether the sharer's contact settings have been saved (sharing asks for them first)
        s.route("operation/queryStaffDetail", c -> {
            JsonObject card = card(st, LoginModule.ownStaff(st, c, c.integer("staffBusinessId")));
            return card.has("contactSet") && card.get("contactSet").getAsBoolean();
        });
    }

    /** The caller's staff record named by "author" in the body's company. */
    static JsonObject author(Store st, StandInServer.Call c) {
        int businessId = LoginModule.businessId(c);
        JsonObject staff = LoginModule.ownStaff(st, c, c.integer("author"));
        if (staff.get("businessId").getAsInt() != businessId) throw new StandInServer.Fail("不是该企业成员");
        return staff;
    }

    static boolean seen(JsonObject content, int businessId) {
        int b = content.get("businessId").getAsInt();
        return b == 0 || b == businessId;
    }

    /** A collection's rows the body's company sees, by the body's sort (timeVisited, viewPerson, else newest first). */
    static List<JsonObject> sorted(Store st, StandInServer.Call c, String name) {
        int businessId = LoginModule.businessId(c);
        String sort = c.str("sort");
        final String key = "timeVisited".equals(sort) || "viewPerson".equals(sort) ? sort : "createTime";
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list(name)) if (seen(e.getAsJsonObject(), businessId)) list.add(e.getAsJsonObject());
        list.sort((a, b) -> a.get(key).getAsLong() != b.get(key).getAsLong()
                ? Long.compare(b.get(key).getAsLong(), a.get(key).getAsLong())
                : b.get("id").getAsInt() - a.get("id").getAsInt());
        return list;
    }

    /** ArticleBean (the list loads the cover directly) or ArticleDetailInfoBean (through OssManager). */
    static JsonObject article(JsonObject a, boolean detail) {
        JsonObject bean = new JsonObject();
        bean.add("id", a.get("id"));
        bean.add("title", a.get("title"));
        bean.addProperty("coverUrl", detail ? str(a, "coverUrl") : url(str(a, "coverUrl")));
        bean.add("timeVisited", a.get("timeVisited"));
        bean.add("viewPerson", a.get("viewPerson"));
        bean.add("showTime", a.has("lastVisit") ? a.get("lastVisit") : a.get("createTime"));
        bean.add("articleCreateTime", a.get("createTime"));
        if (detail) {
            bean.add("content", a.get("content"));
            bean.add("authorName", a.get("authorName"));
            bean.add("summary", a.get("summary"));
        }
        return bean;
    }

    static JsonObject video(JsonObject v) {
        JsonObject bean = new JsonObject();
        bean.add("id", v.get("id"));
        bean.add("title", v.get("title"));
        bean.addProperty("coverUrl", url(str(v, "coverUrl")));
        bean.add("timeVisited", v.get("timeVisited"));
        bean.add("viewPerson", v.get("viewPerson"));
        bean.addProperty("pathUrl", url(str(v, "pathUrl")));
        bean.add("summary", v.get("summary"));
        return bean;
    }

    /** OperationCenterItemDataBean of the content an operation-center notice points at (1 article, 2 video, 3 poster). */
    static JsonObject messageVo(Store st, int objectType, int objectId) {
        String name = objectType == ARTICLE ? "articles" : objectType == VIDEO ? "shortVideos" : "posters";
        JsonObject o = st.find(name, "id", objectId);
        if (o == null) return null;
        JsonObject vo = new JsonObject();
        vo.add("id", o.get("id"));
        vo.add("title", o.get("title"));
        vo.addProperty("coverUrl", url(objectType == POSTER ? str(o, "pathUrl") : str(o, "coverUrl")));
        vo.add("timeVisited", o.get("timeVisited"));
        vo.add("viewPerson", o.get("viewPerson"));
        vo.addProperty("pathUrl", objectType == ARTICLE ? null : url(str(o, "pathUrl")));
        vo.add("summary", o.get("summary"));
        if (o.has("month")) {
            String month = o.get("month").getAsString();
            vo.addProperty("year", month.substring(0, 4));
            vo.addProperty("month", String.valueOf(Integer.parseInt(month.substring(5, 7))));
        }
        return vo;
    }

    // ---- cards

    /** The staff's stored card, made (from the account and the company) when it has none yet. */
    static JsonObject stored(Store st, JsonObject staff) {
        JsonObject card = st.find("staffCards", "staffId", staff.get("id").getAsInt());
        if (card == null) {
            card = card(st, staff);
            st.list("staffCards").add(card);
        }
        return card;
    }

    /** The staff's card as stored, or the one made of the account and the company. */
    static JsonObject card(Store st, JsonObject staff) {
        JsonObject card = st.find("staffCards", "staffId", staff.get("id").getAsInt());
        if (card != null) return card;
        JsonObject u = st.user(staff.get("userId").getAsInt());
        card = new JsonObject();
        card.add("staffId", staff.get("id"));
        card.add("headUrl", u.get("avatar"));
        card.addProperty("name", LoginModule.staffName(st, staff));
        card.add("position", staff.has("position") ? staff.get("position") : staff.get("jobLevel"));
        card.add("phone", u.get("phone"));
        card.add("email", u.get("mailBox"));
        card.addProperty("address", address(st.find("businesses", "id", staff.get("businessId").getAsInt())));
        return card;
    }

    /** BusinessCardBean of a staff member. */
    static JsonObject cardBean(Store st, JsonObject staff) {
        JsonObject card = card(st, staff);
        JsonObject business = st.find("businesses", "id", staff.get("businessId").getAsInt());
        JsonObject bean = new JsonObject();
        for (String k : new String[]{"headUrl", "name", "position", "phone", "email", "address", "introduce", "introduceAudioUrl", "wechatNumber"}) {
            bean.add(k, card.get(k));
        }
        bean.addProperty("headUrlLink", url(str(card, "headUrl")));
        bean.addProperty("introduceAudioUrlLink", url(str(card, "introduceAudioUrl")));
        bean.add("wechatBusinessCardUrl", card.get("wechatBusinessCard"));
        bean.addProperty("wechatBusinessCardUrlLink", url(str(card, "wechatBusinessCard")));
        JsonArray heads = new JsonArray();
        JsonArray visitors = card.has("visitors") ? card.getAsJsonArray("visitors") : new JsonArray();
        for (int i = visitors.size() - 1; i >= 0; i--) heads.add(url(str(visitors.get(i).getAsJsonObject(), "avatar")));
        bean.addProperty("lookCount", visitors.size());
        bean.add("lookHeadList", heads);
        String full = business.get("businessName").getAsString();
        bean.addProperty("fullBusinessName", full);
        bean.addProperty("businessShortName", full.replaceAll("(股份)?有限(责任)?公司$", ""));
        // the card shows "verified" for 1; the company's examineStatus 2 is verified
        bean.addProperty("examineStatus", business.has("examineStatus") && business.get("examineStatus").getAsInt() == 2 ? 1 : 0);
        bean.add("examineTime", business.get("examineTime"));
        bean.add("businessCode", business.get("businessCode"));
        bean.add("socialCode", business.get("socialCode"));
        bean.addProperty("businessType", CommonModule.codeName(st, "businessType", str(business, "businessType")));
        bean.add("businessLogoUrl", business.get("logoImg"));
        bean.addProperty("businessLogoUrlLink", url(str(business, "logoImg")));
        bean.addProperty("appletsCode", appletsCode(staff));
        bean.addProperty("appletsCodeImg", codeImg(st, staff));
        return bean;
    }

    static void seededImage(Store st, String key) {
        if (key != null && !st.objects.containsKey(key)) st.objects.put(key, java.util.Base64.getDecoder().decode(V1Module.BLANK_PNG));
    }

    static String appletsCode(JsonObject staff) {
        return "pages/businessCard/businessCard?id=" + staff.get("id").getAsInt();
    }

    /** The card's code image: a QR code of its appletsCode, put in object storage when first named. */
    static String codeImg(Store st, JsonObject staff) {
        String key = "qrcode/card-" + staff.get("id").getAsInt() + ".png";
        if (!st.objects.containsKey(key)) st.objects.put(key, qrPng(appletsCode(staff)));
        return url(key);
    }

    static byte[] qrPng(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < matrix.getWidth(); x++) {
                for (int y = 0; y < matrix.getHeight(); y++) image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (WriterException | IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String address(JsonObject business) {
        StringBuilder sb = new StringBuilder();
        String last = "";
        for (String k : new String[]{"province", "city", "district", "address"}) {
            String part = str(business, k);
            if (part != null && !part.equals(last)) sb.append(part);
            if (part != null) last = part;
        }
        return sb.toString();
    }

    /** An object key sent for a card field: unchanged, empty (none), or one uploaded to the stand-in storage. */
    static String key(Store st, JsonObject card, String field, String sent) {
        if (sent == null || sent.isEmpty()) return null;
        if (sent.equals(str(card, field)) || st.objects.containsKey(sent)) return sent;
        throw new StandInServer.Fail("文件未上传");
    }

    static String str(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    /** The address of an object key in the stand-in storage (null for none). */
    static String url(String key) {
        if (key == null || key.isEmpty()) return null;
        if (key.startsWith("http://") || key.startsWith("https://")) return key;
        return "http://127.0.0.1:" + StandInServer.API_PORT + "/oss/" + key;
    }
}
