// V1ApiService (crm port, paths as written in it): CRM gate, customers, follow-ups, products, appointments, banks.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The caller is the staff record of the token's user in the company it is working in (user.businessId);
 * a customer belongs to the staff that manages it ("staffId") and only that staff sees it.
 * Collections: "customers" (CustomerInfoBean fields + businessId, staffId, labels: [tag codes], clueId),
 * "customerTags" {businessId, id, name, code}, "customerRecords" {customerId, staffId, type, title, body,
 * bodyType, annexList [{type 0 image|1 audio, key, time}], address, latitude, longitude, createTime},
 * "productTypes" {businessId, id, name}, "products" (see productContent), "appointments" {staffId,
 * customerId, productId, bespeakMoney, rate, status, ...}, "banks" {headBank}, "bankBranches" {branchNo,
 * branchBank, headBank, province, city}. Appointment status: 0 reserved (product not on sale yet; it turns
 * 1 once the product's startDate passes), 1 awaiting payment, 2 payment under review, 3 review failed,
 * 4 invested, 5 investment failed. Seed times may be given as FIELDHoursAgo (relative to the start).
 */
class V1Module {
    static final int PAGE_SIZE = 10;
    static final String BLANK_PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";
    static final String[] SEEDED = {"customers", "customerRecords", "products", "appointments", "clues", "clueRecords"};
    static final String[] TEXT = {"customerName", "phone", "idcard", "bankCardNum", "industry", "interest", "spouseName",
            "address", "cars", "mark", "avatar", "provinceName", "cityName", "areaName"};
    static final String[] NUMBER = {"sex", "isMarry", "education", "politicalOutlook", "spouseAge", "isParent", "fatherAge",
            "fatherPhysicalState", "motherAge", "motherPhysicalState", "haveCar", "province", "city", "area"};
    /** The highest code of each coded field (lowest 1; sex 0..1), as CustomerEditInfoActivity offers them. */
    static final Map<String, Integer> CODES = new LinkedHashMap<>();
    static final Map<String, String> LABELS = new LinkedHashMap<>();

    static {
        String[] codes = {"sex:1", "isMarry:3", "education:3", "politicalOutlook:4", "isParent:2", "fatherPhysicalState:3",
                "motherPhysicalState:3", "haveCar:2"};
        for (String s : codes) CODES.put(s.split(":")[0], Integer.parseInt(s.split(":")[1]));
        String[] labels = {"customerName:姓名", "sex:性别", "phone:手机号", "idcard:身份证号", "birthday:生日", "bankCardNum:银行卡号",
                "industry:所属行业", "isMarry:婚姻状况", "education:学历", "politicalOutlook:政治面貌", "interest:兴趣爱好",
                "spouseName:配偶姓名", "spouseAge:配偶年龄", "isParent:是否有子女", "fatherAge:父亲年龄", "fatherPhysicalState:父亲身体状况",
                "motherAge:母亲年龄", "motherPhysicalState:母亲身体状况", "address:家庭地址", "haveCar:是否有车", "cars:车辆品牌",
                "mark:备注", "avatar:头像", "provinceName:省", "cityName:市", "areaName:区县"};
        for (String s : labels) LABELS.put(s.split(":")[0], s.split(":")[1]);
    }

    static void register(StandInServer s) {
        Store st = s.store;
        for (String name : SEEDED) relativeTimes(st.list(name));
        // the seeded appointments' payment photos were uploaded before the server started: a blank image each
        for (JsonElement e : st.list("appointments")) {
            JsonObject files = e.getAsJsonObject().getAsJsonObject("files");
            if (files == null) continue;
            for (Map.Entry<String, JsonElement> f : files.entrySet()) {
                if (!st.objects.containsKey(f.getValue().getAsString())) st.objects.put(f.getValue().getAsString(), Base64.getDecoder().decode(BLANK_PNG));
            }
        }

        // ---- gate
        s.route("iworks/appLogin", c -> {
            JsonObject staff = LoginModule.ownStaff(st, c, c.integer("staffBusinessId"));
            Integer businessId = c.integer("businessId");
            if (businessId == null || staff.get("businessId").getAsInt() != businessId) throw new StandInServer.Fail("不是该企业成员");
            return null;
        });

        // ---- customers
        s.route("customer/showTag", c -> {
            JsonObject me = me(st, c);
            JsonArray list = new JsonArray();
            for (JsonObject tag : where(st, "customerTags", "businessId", me.get("businessId").getAsInt())) list.add(tagBean(tag));
            return list;
        });
        s.route("customer/findByManager", c -> {
            JsonObject me = LoginModule.ownStaff(st, c, c.integer("managerCode"));
            Integer companyId = c.integer("companyId");
            if (companyId == null || companyId != me.get("businessId").getAsInt()) throw new StandInServer.Fail("不是该企业成员");
            List<JsonObject> mine = where(st, "customers", "staffId", me.get("id").getAsInt());
            mine.sort(Comparator.comparing((JsonObject o) -> initial(str(o, "customerName"))).thenComparing(o -> str(o, "customerName")));
            JsonArray list = new JsonArray();
            for (JsonObject o : mine) {
                JsonObject bean = new JsonObject();
                for (String k : new String[]{"id", "customerName", "phone", "idcard", "avatar"}) bean.add(k, o.get(k));
                bean.addProperty("initial", initial(str(o, "customerName")));
                bean.add("customerLabels", labels(st, o));
                list.add(bean);
            }
            return list;
        });
        s.route("customer/customerDetail", c -> {
            JsonObject o = customer(st, c, c.integer("id"));
            JsonObject d = new JsonObject();
            for (String k : new String[]{"id", "customerName", "phone", "idcard", "birthday", "avatar", "sex", "address", "bankCardNum",
                    "province", "provinceName", "city", "cityName", "area", "areaName"}) d.add(k, o.get(k));
            d.add("customerLabels", labels(st, o));
            int held = 0, all = 0;
            long money = 0;
            for (JsonObject a : where(st, "appointments", "customerId", o.get("id").getAsInt())) {
                if (status(st, a) != 4) continue;
                all++;
                if (inForce(st, a)) {
                    held++;
                    money += num(a, "amountMoney");
                }
            }
            d.addProperty("tca", held);
            d.addProperty("allTca", all);
            d.addProperty("money", money);
            List<JsonObject> records = records(st, "customerRecords", "customerId", o.get("id").getAsInt());
            if (!records.isEmpty()) {
                d.add("type", records.get(0).get("type"));
                d.add("logTime", records.get(0).get("createTime"));
                d.add("logStr", records.get(0).get("title"));
            }
            return d;
        });
        s.route("customer/findBaseById", c -> {
            JsonObject o = customer(st, c, c.integer("id"));
            JsonObject bean = new JsonObject();
            bean.add("id", o.get("id"));
            bean.add("birthday", o.get("birthday"));
            for (String k : TEXT) bean.add(k, o.get(k));
            for (String k : NUMBER) bean.add(k, o.get(k));
            return bean;
        });
        s.route("customer/addcustomer", c -> {
            JsonObject me = me(st, c);
            Integer clueId = c.integer("clueId");
            JsonObject clue = clueId == null ? null : ClueModule.clue(st, me, clueId);
            if (clue != null && clue.has("customerId")) throw new StandInServer.Fail("该线索已转化为客户");
            JsonObject o = new JsonObject();
            fill(st, c, o);
            JsonObject same = samePhone(st, me, str(o, "phone"), 0);
            if (same != null) {
                JsonObject error = new JsonObject();
                error.add("avatar", same.get("avatar"));
                error.add("name", same.get("customerName"));
                error.addProperty("staffName", LoginModule.staffName(st, st.find("staff", "id", same.get("staffId").getAsInt())));
                error.add("phone", same.get("phone"));
                // from a lead the app shows this as TransformationErrorBean on a success answer
                if (clue != null) return error;
                throw new StandInServer.Fail("该手机号已是客户", error);
            }
            o.addProperty("id", st.nextId("customers"));
            o.add("businessId", me.get("businessId"));
            o.add("staffId", me.get("id"));
            o.add("labels", new JsonArray());
            o.addProperty("createTime", System.currentTimeMillis());
            st.list("customers").add(o);
            if (clue != null) {
                o.addProperty("clueId", clueId);
                clue.add("customerId", o.get("id"));
                addRecord(st, "clueRecords", "clueId", clueId, me, 10, "转为客户", str(o, "customerName"), null);
                addRecord(st, "customerRecords", "customerId", o.get("id").getAsInt(), me, 11, "线索转为客户", "来自线索：" + str(clue, "name"), null);
            } else {
                addRecord(st, "customerRecords", "customerId", o.get("id").getAsInt(), me, 10, "创建客户", str(o, "customerName"), null);
            }
            return null;
        });
        s.route("customer/updateCustomer", c -> {
            JsonObject o = customer(st, c, c.integer("id"));
            JsonObject edited = o.deepCopy();
            fill(st, c, edited);
            if (samePhone(st, me(st, c), str(edited, "phone"), o.get("id").getAsInt()) != null) throw new StandInServer.Fail("该手机号已是客户");
            JsonObject changed = new JsonObject();
            for (Map.Entry<String, String> e : LABELS.entrySet()) {
                JsonElement now = edited.get(e.getKey());
                if (now != null && !now.equals(o.get(e.getKey()))) changed.addProperty(e.getValue(), shown(e.getKey(), now));
            }
            for (Map.Entry<String, JsonElement> e : edited.entrySet()) o.add(e.getKey(), e.getValue());
            if (changed.size() > 0) addRecord(st, "customerRecords", "customerId", o.get("id").getAsInt(), me(st, c), 8, "更新资料", changed.toString(), null).addProperty("bodyType", 1);
            return null;
        });
        s.route("customer/changeTag", c -> {
            JsonObject o = customer(st, c, c.integer("id"));
            JsonArray codes = new JsonArray();
            JsonElement sent = c.body.get("labels");
            for (JsonElement e : sent != null && sent.isJsonArray() ? sent.getAsJsonArray() : new JsonArray()) {
                if (e.isJsonNull() || tag(st, o.get("businessId").getAsInt(), e.getAsString()) == null) throw new StandInServer.Fail("标签不存在");
                if (!codes.contains(e)) codes.add(e.getAsString());
            }
            o.add("labels", codes);
            return null;
        });

        // ---- follow-ups and call / SMS records
        s.route("cusFollowController/addPassive", c -> {
            JsonObject o = customer(st, c, c.integer("customerId"));
            Integer type = c.integer("type");
            if (type == null || (type != 6 && type != 7)) throw new StandInServer.Fail("沟通类型不正确");
            addRecord(st, "customerRecords", "customerId", o.get("id").getAsInt(), me(st, c), type, title(c.str("title"), type), "", null);
            return null;
        });
        s.route("cusFollowController/findModeListByid", c -> {
            JsonObject o = customer(st, c, c.integer("customerId"));
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject r : records(st, "customerRecords", "customerId", o.get("id").getAsInt())) beans.add(recordBean(st, r));
            return page(beans, c.integer("page"));
        });
        s.route("cusFollowController/add", c -> {
            JsonObject o = customer(st, c, c.integer("customerId"));
            JsonArray annex = annex(st, c.body.get("annexList"));
            String body = c.str("body") == null ? "" : c.str("body").trim();
            if (body.isEmpty() && annex.size() == 0) throw new StandInServer.Fail("请输入跟进内容");
            JsonObject r = addRecord(st, "customerRecords", "customerId", o.get("id").getAsInt(), me(st, c), 5, "写跟进", body, annex);
            place(c, r);
            return null;
        });
        s.route("cusFollowController/updatebyid", c -> {
            JsonObject o = customer(st, c, c.integer("customerId"));
            JsonObject r = st.find("customerRecords", "id", c.need("id"));
            if (r == null || r.get("customerId").getAsInt() != o.get("id").getAsInt()) throw new StandInServer.Fail("记录不存在");
            editRecord(st, c, r);
            return null;
        });

        // ---- banks and regions
        s.route("customerReal/selectBankName", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : st.list("banks")) list.add(e.deepCopy());
            return list;
        });
        s.route("customerReal/selectBankUnion", c -> {
            JsonArray list = new JsonArray();
            String keyword = c.str("branchBank") == null ? "" : c.str("branchBank").trim();
            for (JsonElement e : st.list("bankBranches")) {
                JsonObject b = e.getAsJsonObject();
                if (same(c.str("headBank"), b, "headBank") && same(c.str("province"), b, "province") && same(c.str("city"), b, "city")
                        && str(b, "branchBank").contains(keyword)) list.add(b.deepCopy());
            }
            return list;
        });
        s.route("customerReal/selectProvince", c -> {
            JsonArray list = new JsonArray();
            for (JsonElement country : st.list("regions")) {
                if (country.getAsJsonObject().get("parentId").getAsInt() != 0) continue;
                for (JsonObject p : where(st, "regions", "parentId", country.getAsJsonObject().get("id").getAsInt())) {
                    JsonObject province = new JsonObject();
                    province.add("province", p.get("name"));
                    JsonArray cities = new JsonArray();
                    for (JsonObject city : where(st, "regions", "parentId", p.get("id").getAsInt())) {
                        JsonObject bean = new JsonObject();
                        bean.add("province", city.get("name"));
                        bean.add("cityList", new JsonArray());
                        cities.add(bean);
                    }
                    province.add("cityList", cities);
                    list.add(province);
                }
            }
            return list;
        });

        // ---- products
        s.route("wxproduct/findByCompany", c -> {
            JsonArray list = new JsonArray();
            for (JsonObject t : where(st, "productTypes", "businessId", me(st, c).get("businessId").getAsInt())) {
                JsonObject bean = new JsonObject();
                bean.add("id", t.get("id"));
                bean.add("name", t.get("name"));
                list.add(bean);
            }
            return list;
        });
        s.route("wxproduct/getListPage", c -> {
            Integer typeId = c.integer("projectTypeId");
            List<JsonObject> products = where(st, "products", "businessId", me(st, c).get("businessId").getAsInt());
            products.removeIf(p -> typeId != null && typeId != -1 && p.get("typeId").getAsInt() != typeId);
            products.sort(Comparator.comparingInt((JsonObject p) -> p.get("status").getAsInt()).thenComparing(p -> -p.get("id").getAsInt()));
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject p : products) beans.add(productItem(st, p));
            return page(beans, c.integer("page"));
        });
        s.route("bespeak/productDetail", c -> productContent(st, product(st, c, c.integer("id"))));

        // ---- appointments
        s.route("wxproduct/startReservat", c -> {
            JsonObject me = me(st, c);
            Integer money = amount(c.str("bespeakMoney"));
            Integer id = c.integer("id");
            JsonObject a;
            JsonObject p;
            if (id == null) {
                p = product(st, c, c.integer("productId"));
                if (p.get("status").getAsInt() > 1) throw new StandInServer.Fail("该产品已停止预约");
                JsonObject o = customer(st, c, c.integer("customerId"));
                check(st, p, money, 0);
                a = new JsonObject();
                a.addProperty("id", st.nextId("appointments"));
                a.add("businessId", me.get("businessId"));
                a.add("staffId", me.get("id"));
                a.add("customerId", o.get("id"));
                a.add("productId", p.get("id"));
                a.addProperty("serialNumber", new SimpleDateFormat("yyyyMMdd", Locale.ROOT).format(new Date()) + String.format(Locale.ROOT, "%04d", a.get("id").getAsInt()));
                a.addProperty("status", 0);
                a.addProperty("createTime", System.currentTimeMillis());
                st.list("appointments").add(a);
            } else {
                a = appointment(st, c, id);
                p = st.find("products", "id", a.get("productId").getAsInt());
                if (status(st, a) != 0) throw new StandInServer.Fail("当前状态不能修改预约");
                check(st, p, money, a.get("bespeakMoney").getAsInt());
            }
            a.addProperty("bespeakMoney", money);
            a.addProperty("rate", tierRate(p, money));
            addRecord(st, "customerRecords", "customerId", a.get("customerId").getAsInt(), me, 4, id == null ? "预约产品" : "修改预约",
                    (id == null ? "预约" : "修改预约") + "「" + str(p, "projectName") + "」" + money + "元", null);
            return null;
        });
        s.route("wxproduct/findAppointmentList", c -> {
            Integer flag = c.integer("flag");
            List<JsonObject> mine = where(st, "appointments", "staffId", me(st, c).get("id").getAsInt());
            mine.removeIf(a -> (status(st, a) >= 4) != (flag != null && flag == 1));
            mine.sort(Comparator.comparingLong((JsonObject a) -> -num(a, "createTime")));
            List<JsonObject> beans = new ArrayList<>();
            for (JsonObject a : mine) {
                JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
                JsonObject bean = new JsonObject();
                bean.add("appointmentId", a.get("id"));
                bean.add("customerName", st.find("customers", "id", a.get("customerId").getAsInt()).get("customerName"));
                bean.addProperty("typeText", typeText(st, p));
                bean.add("bespeakMoney", a.get("bespeakMoney"));
                bean.add("productName", p.get("projectName"));
                bean.addProperty("status", status(st, a));
                bean.add("productStartDate", p.get("startDate"));
                beans.add(bean);
            }
            return page(beans, c.integer("page"));
        });
        s.route("wxproduct/getAppointmentDetail", c -> {
            JsonObject a = appointment(st, c, c.integer("appointmentId"));
            JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
            JsonObject o = st.find("customers", "id", a.get("customerId").getAsInt());
            long[] sums = sums(st, p);
            JsonObject d = new JsonObject();
            d.add("appointmentId", a.get("id"));
            d.add("serialNumber", a.get("serialNumber"));
            d.add("productName", p.get("projectName"));
            d.add("projectAmount", p.get("projectAmount"));
            d.add("bespeakMoney", a.get("bespeakMoney"));
            d.add("createTime", a.get("createTime"));
            d.add("customerName", o.get("customerName"));
            d.add("phone", o.get("phone"));
            d.add("idCard", o.get("idcard"));
            d.add("failText", a.get("failText"));
            d.add("rate", a.get("rate"));
            d.addProperty("amountMoney", a.has("amountMoney") ? num(a, "amountMoney") : num(a, "bespeakMoney"));
            d.add("bespeakDate", a.get("bespeakDate"));
            d.add("productStartDate", p.get("startDate"));
            d.addProperty("actualInvestment", num(p, "projectAmount") - sums[0] - sums[1]);
            d.addProperty("status", status(st, a));
            JsonObject account = p.getAsJsonObject("account");
            d.add("accountCard", account.get("accountCard"));
            d.add("bankName", account.get("bankName"));
            d.add("accountName", account.get("accountName"));
            d.add("rateList", p.get("rateList").deepCopy());
            d.add("investmentMoneyZc", p.get("investmentMoneyZc"));
            return d;
        });
        s.route("bespeak/uploadFile", c -> {
            if (c.parts == null) throw new StandInServer.Fail("请上传文件");
            Multipart.Part id = c.parts.get("appointmentId");
            Multipart.Part name = c.parts.get("upLoadName");
            Multipart.Part file = c.parts.get("file");
            if (id == null || name == null || file == null || file.bytes.length == 0) throw new StandInServer.Fail("请上传文件");
            JsonObject a = appointment(st, c, (int) Double.parseDouble(id.text().trim()));
            String slot = name.text().trim();
            if (!slot.matches("facadeIdCard|backIdCard|facadeBankCard|backBankCard|accountStatement")) throw new StandInServer.Fail("文件类型不正确");
            int state = status(st, a);
            if (state != 1 && state != 3) throw new StandInServer.Fail("当前状态不能上传打款凭证");
            String ext = file.filename != null && file.filename.contains(".") ? file.filename.substring(file.filename.lastIndexOf('.')) : "";
            String key = "bespeak/" + a.get("id").getAsInt() + "/" + slot + "-" + System.nanoTime() + ext;
            st.objects.put(key, file.bytes);
            if (!a.has("files")) a.add("files", new JsonObject());
            a.getAsJsonObject("files").addProperty(slot, key);
            return null;
        });
        s.route("bespeak/getAppointmentAccount", c -> {
            JsonObject a = appointment(st, c, c.integer("appointmentId"));
            JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
            JsonObject o = st.find("customers", "id", a.get("customerId").getAsInt());
            JsonObject d = new JsonObject();
            d.add("appointmentId", a.get("id"));
            d.add("customerName", o.get("customerName"));
            d.add("phone", o.get("phone"));
            d.add("idCard", o.get("idcard"));
            d.addProperty("amountMoney", a.has("amountMoney") ? num(a, "amountMoney") : num(a, "bespeakMoney"));
            for (String k : new String[]{"bankCard", "bankNameLarge", "outputBankName"}) d.add(k, a.get(k));
            JsonObject files = a.has("files") ? a.getAsJsonObject("files") : new JsonObject();
            for (String k : new String[]{"facadeIdCard", "backIdCard", "facadeBankCard", "backBankCard", "accountStatement"}) {
                d.addProperty(k, files.has(k) ? url(files.get(k).getAsString()) : null);
            }
            d.add("rateList", p.get("rateList").deepCopy());
            return d;
        });
        s.route("wxproduct/editPayment", c -> {
            JsonObject a = appointment(st, c, c.integer("appointmentId"));
            int state = status(st, a);
            if (state != 1 && state != 3) throw new StandInServer.Fail("当前状态不能提交打款凭证");
            Integer money = amount(c.str("amountMoney"));
            String card = c.need("bankCard").replace(" ", "");
            if (!card.matches("\\d{12,19}")) throw new StandInServer.Fail("银行卡号不正确");
            String bank = c.need("bankNameLarge");
            String branch = c.need("outputBankName");
            if (st.find("banks", "headBank", bank) == null) throw new StandInServer.Fail("请选择打款银行");
            JsonObject b = st.find("bankBranches", "branchBank", branch);
            if (b == null || !bank.equals(str(b, "headBank"))) throw new StandInServer.Fail("请选择打款开户行");
            JsonObject files = a.has("files") ? a.getAsJsonObject("files") : new JsonObject();
            for (String k : new String[]{"facadeIdCard", "backIdCard", "facadeBankCard", "backBankCard", "accountStatement"}) {
                if (!files.has(k)) throw new StandInServer.Fail("请上传全部打款资料");
            }
            JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
            a.addProperty("amountMoney", money);
            a.addProperty("rate", tierRate(p, money));
            a.addProperty("bankCard", card);
            a.addProperty("bankNameLarge", bank);
            a.addProperty("outputBankName", branch);
            a.addProperty("bespeakDate", System.currentTimeMillis());
            a.addProperty("status", 2);
            a.remove("failText");
            addRecord(st, "customerRecords", "customerId", a.get("customerId").getAsInt(), me(st, c), 4, "提交打款凭证",
                    "「" + str(p, "projectName") + "」打款" + money + "元", null);
            return null;
        });

        // ---- a customer's assets (investments that succeeded)
        s.route("wxproduct/getCustomerAppointment", c -> {
            JsonObject o = customer(st, c, c.integer("customerId"));
            Integer typeId = c.integer("projectTypeId");
            String keyword = c.str("keyword");
            Integer year = c.integer("selectYear");
            Integer month = c.integer("selectMonth");
            List<JsonObject> beans = new ArrayList<>();
            List<JsonObject> list = where(st, "appointments", "customerId", o.get("id").getAsInt());
            list.sort(Comparator.comparingLong((JsonObject a) -> -investTime(a)));
            for (JsonObject a : list) {
                if (status(st, a) != 4) continue;
                JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
                if (typeId != null && typeId != -1 && p.get("typeId").getAsInt() != typeId) continue;
                if (keyword != null && !keyword.isEmpty() && !str(p, "projectName").contains(keyword)) continue;
                Calendar when = Calendar.getInstance();
                when.setTimeInMillis(investTime(a));
                if (year != null && when.get(Calendar.YEAR) != year) continue;
                if (month != null && when.get(Calendar.MONTH) + 1 != month) continue;
                boolean held = inForce(st, a);
                JsonObject bean = new JsonObject();
                bean.add("appointmentId", a.get("id"));
                bean.add("productName", p.get("projectName"));
                bean.add("rate", a.get("rate"));
                bean.add("amountMoney", a.get("amountMoney"));
                bean.add("productTerm", p.get("term"));
                bean.addProperty("createTime", investTime(a));
                bean.add("endDate", p.get("endDate"));
                bean.addProperty("stateText", held ? "在投" : "已投");
                bean.addProperty("status", held ? 1 : 0);
                beans.add(bean);
            }
            return page(beans, c.integer("page"));
        });
        s.route("wxproduct/getCustomerAppointmentDetail", c -> {
            JsonObject a = appointment(st, c, c.integer("appointmentId"));
            JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
            JsonObject o = st.find("customers", "id", a.get("customerId").getAsInt());
            JsonObject d = new JsonObject();
            d.add("appointmentId", a.get("id"));
            d.add("amountMoney", a.get("amountMoney"));
            d.add("serialNumber", a.get("serialNumber"));
            d.add("productName", p.get("projectName"));
            d.add("customerName", o.get("customerName"));
            d.add("bankCard", a.get("bankCard"));
            d.add("outputBankName", a.get("outputBankName"));
            d.addProperty("managerName", LoginModule.staffName(st, st.find("staff", "id", a.get("staffId").getAsInt())));
            d.add("endDate", p.get("endDate"));
            d.add("phone", o.get("phone"));
            d.add("idCard", o.get("idcard"));
            JsonObject account = p.getAsJsonObject("account");
            for (String k : new String[]{"accountName", "accountCard", "bankName"}) d.add(k, account.get(k));
            for (String k : new String[]{"refundBankCard", "reimbursementBank", "refundBankNameLarge"}) d.add(k, a.get(k));
            return d;
        });
        s.route("wxproduct/updateRefundData", c -> {
            JsonObject a = appointment(st, c, c.integer("appointmentId"));
            if (status(st, a) != 4) throw new StandInServer.Fail("该预约尚未投资成功");
            String card = c.need("refundBankCard").replace(" ", "");
            if (!card.matches("\\d{12,19}")) throw new StandInServer.Fail("银行卡号不正确");
            String bank = c.need("refundBankNameLarge");
            String branch = c.need("reimbursementBank");
            JsonObject b = st.find("bankBranches", "branchBank", branch);
            if (st.find("banks", "headBank", bank) == null || b == null || !bank.equals(str(b, "headBank"))) throw new StandInServer.Fail("请选择开户行");
            a.addProperty("refundBankCard", card);
            a.addProperty("refundBankNameLarge", bank);
            a.addProperty("reimbursementBank", branch);
            return null;
        });
    }

    // ---- the caller and what it may see

    /** The caller's staff record in the company it is working in. */
    static JsonObject me(Store st, StandInServer.Call c) {
        JsonObject u = st.user(c.userId);
        int businessId = u.has("businessId") ? u.get("businessId").getAsInt() : 0;
        JsonObject staff = businessId == 0 ? null : UserModule.staff(st, u, businessId);
        if (staff == null) throw new StandInServer.Fail("请先加入企业");
        return staff;
    }

    /** One of the caller's customers. */
    static JsonObject customer(Store st, StandInServer.Call c, Integer id) {
        JsonObject o = id == null ? null : st.find("customers", "id", id);
        if (o == null || o.get("staffId").getAsInt() != me(st, c).get("id").getAsInt()) throw new StandInServer.Fail("客户不存在");
        return o;
    }

    /** An appointment the caller made. */
    static JsonObject appointment(Store st, StandInServer.Call c, Integer id) {
        JsonObject a = id == null ? null : st.find("appointments", "id", id);
        if (a == null || a.get("staffId").getAsInt() != me(st, c).get("id").getAsInt()) throw new StandInServer.Fail("预约不存在");
        return a;
    }

    static JsonObject product(Store st, StandInServer.Call c, Integer id) {
        JsonObject p = id == null ? null : st.find("products", "id", id);
        if (p == null || p.get("businessId").getAsInt() != me(st, c).get("businessId").getAsInt()) throw new StandInServer.Fail("产品不存在");
        return p;
    }

    /** Another customer of the company with this phone (the duplicate the app is told about). */
    static JsonObject samePhone(Store st, JsonObject me, String phone, int exceptId) {
        for (JsonObject o : where(st, "customers", "businessId", me.get("businessId").getAsInt())) {
            if (o.get("id").getAsInt() != exceptId && phone.equals(str(o, "phone"))) return o;
        }
        return null;
    }

    // ---- customer fields

    /** Copies the sent fields into the customer (absent or empty ones stay), checking each. */
    static void fill(Store st, StandInServer.Call c, JsonObject o) {
        String name = c.need("customerName").trim();
        if (name.length() > 20) throw new StandInServer.Fail("姓名最多20个字");
        String phone = c.need("phone").trim();
        if (!phone.matches("1\\d{10}")) throw new StandInServer.Fail("请输入正确的手机号");
        for (String k : TEXT) {
            String v = c.str(k);
            if (v != null && !v.isEmpty()) o.addProperty(k, v.trim());
        }
        o.addProperty("customerName", name);
        o.addProperty("phone", phone);
        for (String k : NUMBER) {
            String v = c.str(k);
            if (v == null || v.isEmpty()) continue;
            int n;
            try {
                n = (int) Double.parseDouble(v);
            } catch (NumberFormatException e) {
                throw new StandInServer.Fail(LABELS.containsKey(k) ? LABELS.get(k) + "不正确" : "地区不正确");
            }
            Integer max = CODES.get(k);
            if (max != null && (n < (k.equals("sex") ? 0 : 1) || n > max)) throw new StandInServer.Fail(LABELS.get(k) + "不正确");
            if (k.endsWith("Age") && (n < 0 || n > 150)) throw new StandInServer.Fail(LABELS.get(k) + "不正确");
            o.addProperty(k, n);
        }
        if (c.str("birthday") != null && !c.str("birthday").isEmpty()) {
            try {
                o.addProperty("birthday", Long.parseLong(c.str("birthday")));
            } catch (NumberFormatException e) {
                throw new StandInServer.Fail("生日不正确");
            }
        }
        if (o.has("idcard") && !LoginModule.idCardOk(str(o, "idcard").toUpperCase(Locale.ROOT))) throw new StandInServer.Fail("身份证号不正确");
        if (o.has("bankCardNum") && !str(o, "bankCardNum").replace(" ", "").matches("\\d{12,19}")) throw new StandInServer.Fail("银行卡号不正确");
        if (o.has("cars")) {
            try {
                JsonParser.parseString(str(o, "cars")).getAsJsonArray();
            } catch (RuntimeException e) {
                throw new StandInServer.Fail("车辆品牌不正确");
            }
        }
        String avatar = c.str("avatar");
        if (avatar != null && !avatar.isEmpty() && !st.objects.containsKey(avatar) && !avatar.equals(str(o, "avatar"))) {
            throw new StandInServer.Fail("头像未上传");
        }
    }

    /** A changed value as the update record shows it. */
    static String shown(String key, JsonElement v) {
        if (key.equals("sex")) return v.getAsInt() == 0 ? "男" : "女";
        if (key.equals("birthday")) return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date(v.getAsLong()));
        if (key.equals("avatar")) return "已更换";
        return v.getAsString();
    }

    static JsonObject tag(Store st, int businessId, String code) {
        for (JsonObject t : where(st, "customerTags", "businessId", businessId)) if (code.equals(str(t, "code"))) return t;
        return null;
    }

    static JsonObject tagBean(JsonObject t) {
        JsonObject bean = new JsonObject();
        for (String k : new String[]{"id", "name", "code"}) bean.add(k, t.get(k));
        return bean;
    }

    static JsonArray labels(Store st, JsonObject o) {
        JsonArray list = new JsonArray();
        if (!o.has("labels")) return list;
        for (JsonElement code : o.getAsJsonArray("labels")) {
            JsonObject t = tag(st, o.get("businessId").getAsInt(), code.getAsString());
            if (t != null) list.add(tagBean(t));
        }
        return list;
    }

    /** The A-Z index letter of a name: a Latin letter itself, a GB2312 level-1 hanzi its pinyin initial, else "#". */
    static String initial(String name) {
        if (name == null || name.isEmpty()) return "#";
        char ch = Character.toUpperCase(name.charAt(0));
        if (ch >= 'A' && ch <= 'Z') return String.valueOf(ch);
        byte[] b = String.valueOf(ch).getBytes(Charset.forName("GB2312"));
        if (b.length != 2) return "#";
        int code = (b[0] & 0xff) << 8 | (b[1] & 0xff);
        int[] starts = {45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324, 49896, 50371, 50614, 50622,
                50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290};
        String letters = "ABCDEFGHJKLMNOPQRSTWXYZ";
        for (int i = letters.length() - 1; i >= 0; i--) {
            if (code >= starts[i] && code < starts[i + 1]) return String.valueOf(letters.charAt(i));
        }
        return "#";
    }

    // ---- records (customers' and leads')

    static JsonObject addRecord(Store st, String name, String owner, int ownerId, JsonObject staff, int type, String title, String body, JsonArray annex) {
        JsonObject r = new JsonObject();
        r.addProperty("id", st.nextId(name));
        r.addProperty(owner, ownerId);
        r.add("staffId", staff.get("id"));
        r.addProperty("type", type);
        r.addProperty("title", title);
        r.addProperty("body", body);
        r.addProperty("bodyType", 0);
        r.add("annexList", annex == null ? new JsonArray() : annex);
        r.addProperty("createTime", System.currentTimeMillis());
        st.list(name).add(r);
        return r;
    }

    /** A record edited by the app: a follow-up (5) takes everything sent, a call or SMS (6, 7) its text. */
    static void editRecord(Store st, StandInServer.Call c, JsonObject r) {
        int type = r.get("type").getAsInt();
        if (type != 5 && type != 6 && type != 7) throw new StandInServer.Fail("该记录不能编辑");
        String body = c.str("body") == null ? "" : c.str("body").trim();
        if (type == 5) {
            JsonArray annex = annex(st, c.body.get("annexList"));
            if (body.isEmpty() && annex.size() == 0) throw new StandInServer.Fail("请输入跟进内容");
            r.add("annexList", annex);
            place(c, r);
        } else if (body.isEmpty()) {
            throw new StandInServer.Fail("请输入内容");
        }
        r.addProperty("body", body);
    }

    static void place(StandInServer.Call c, JsonObject r) {
        for (String k : new String[]{"address", "latitude", "longitude"}) r.addProperty(k, c.str(k));
    }

    static String title(String sent, int type) {
        return sent != null && !sent.isEmpty() ? sent : type == 6 ? "电话沟通" : "短信沟通";
    }

    /** The annexList the app sends ({type 0 image|1 audio, key, time}), each key already uploaded. */
    static JsonArray annex(Store st, JsonElement sent) {
        JsonArray list = new JsonArray();
        if (sent == null || !sent.isJsonArray()) return list;
        for (JsonElement e : sent.getAsJsonArray()) {
            JsonObject a = e.getAsJsonObject();
            String key = str(a, "key");
            if (key == null || !st.objects.containsKey(key)) throw new StandInServer.Fail("附件未上传");
            int type = a.has("type") ? a.get("type").getAsInt() : 0;
            if (type != 0 && type != 1) throw new StandInServer.Fail("附件类型不正确");
            JsonObject item = new JsonObject();
            item.addProperty("type", type);
            item.addProperty("key", key);
            item.addProperty("time", a.has("time") && !a.get("time").isJsonNull() ? a.get("time").getAsLong() : 0);
            list.add(item);
        }
        return list;
    }

    /** The records of one customer or lead, newest first. */
    static List<JsonObject> records(Store st, String name, String owner, int ownerId) {
        List<JsonObject> list = where(st, name, owner, ownerId);
        list.sort(Comparator.comparingLong((JsonObject r) -> -num(r, "createTime")).thenComparing(r -> -r.get("id").getAsInt()));
        return list;
    }

    /** CustomerRecordBean / ClueRecordBean. */
    static JsonObject recordBean(Store st, JsonObject r) {
        JsonObject bean = new JsonObject();
        for (String k : new String[]{"id", "title", "body", "bodyType", "address", "latitude", "longitude", "type", "createTime"}) bean.add(k, r.get(k));
        JsonObject staff = r.has("staffId") ? st.find("staff", "id", r.get("staffId").getAsInt()) : null;
        bean.addProperty("staffName", staff == null ? "" : LoginModule.staffName(st, staff));
        JsonArray pics = new JsonArray();
        JsonArray audios = new JsonArray();
        for (JsonElement e : r.has("annexList") ? r.getAsJsonArray("annexList") : new JsonArray()) {
            JsonObject a = e.getAsJsonObject();
            JsonObject file = new JsonObject();
            file.add("fileKey", a.get("key"));
            file.addProperty("fileUrl", url(str(a, "key")));
            file.add("time", a.get("time"));
            (a.get("type").getAsInt() == 1 ? audios : pics).add(file);
        }
        bean.add("picList", pics);
        bean.add("audioList", audios);
        return bean;
    }

    // ---- products and appointments

    /** The appointment's status; a reservation turns "awaiting payment" once its product is on sale. */
    static int status(Store st, JsonObject a) {
        int status = a.get("status").getAsInt();
        if (status == 0) {
            JsonObject p = st.find("products", "id", a.get("productId").getAsInt());
            if (num(p, "startDate") <= System.currentTimeMillis()) {
                a.addProperty("status", 1);
                return 1;
            }
        }
        return status;
    }

    /** An investment still running (its product's end date not reached). */
    static boolean inForce(Store st, JsonObject a) {
        return num(st.find("products", "id", a.get("productId").getAsInt()), "endDate") > System.currentTimeMillis();
    }

    static long investTime(JsonObject a) {
        return a.has("bespeakDate") ? num(a, "bespeakDate") : num(a, "createTime");
    }

    /** {booked: money of live reservations (0-3), invested: money of successful ones (4)}. */
    static long[] sums(Store st, JsonObject p) {
        long[] sums = new long[2];
        for (JsonObject a : where(st, "appointments", "productId", p.get("id").getAsInt())) {
            int status = status(st, a);
            if (status <= 3) sums[0] += num(a, "bespeakMoney");
            if (status == 4) sums[1] += num(a, "amountMoney");
        }
        return sums;
    }

    /** An amount or reservation must reach the product's minimum and fit what is left of it. */
    static void check(Store st, JsonObject p, int money, int own) {
        if (money < num(p, "investmentMoneyZc")) throw new StandInServer.Fail("预约金额不能低于起投金额" + num(p, "investmentMoneyZc") + "元");
        long[] sums = sums(st, p);
        if (money - own > num(p, "projectAmount") - sums[0] - sums[1]) throw new StandInServer.Fail("预约金额超过剩余额度");
    }

    static Integer amount(String s) {
        try {
            double d = Double.parseDouble(s == null ? "" : s.trim());
            if (d <= 0 || d != Math.floor(d)) throw new NumberFormatException();
            return (int) d;
        } catch (NumberFormatException e) {
            throw new StandInServer.Fail("请输入正确的金额");
        }
    }

    /** The rate of the last tier whose minimum the amount reaches (the first tier below all). */
    static String tierRate(JsonObject p, int money) {
        JsonArray tiers = p.getAsJsonArray("rateList");
        String rate = str(tiers.get(0).getAsJsonObject(), "rate");
        for (JsonElement e : tiers) if (money >= e.getAsJsonObject().get("money").getAsInt()) rate = str(e.getAsJsonObject(), "rate");
        return rate;
    }

    static String typeText(Store st, JsonObject p) {
        JsonObject t = st.find("productTypes", "id", p.get("typeId").getAsInt());
        return t == null ? null : str(t, "name");
    }

    static String rateRange(JsonObject p) {
        JsonArray tiers = p.getAsJsonArray("rateList");
        String low = str(tiers.get(0).getAsJsonObject(), "rate");
        String high = str(tiers.get(tiers.size() - 1).getAsJsonObject(), "rate");
        return tiers.size() == 1 ? low + "%" : low + "%~" + high + "%";
    }

    /** ProductItemBean: one = amount left, two = live reservations, three = invested. */
    static JsonObject productItem(Store st, JsonObject p) {
        long[] sums = sums(st, p);
        long total = num(p, "projectAmount");
        JsonObject bean = new JsonObject();
        bean.add("id", p.get("id"));
        bean.add("projectName", p.get("projectName"));
        bean.addProperty("typeText", typeText(st, p));
        bean.add("projectAmount", p.get("projectAmount"));
        bean.addProperty("rate", rateRange(p));
        bean.addProperty("progress", total == 0 ? 0 : (sums[0] + sums[1]) * 100 / total);
        bean.addProperty("one", total - sums[0] - sums[1]);
        bean.addProperty("two", sums[0]);
        bean.addProperty("three", sums[1]);
        bean.add("investmentMoneyZc", p.get("investmentMoneyZc"));
        bean.add("term", p.get("term"));
        return bean;
    }

    /** ProductContentBean. */
    static JsonObject productContent(Store st, JsonObject p) {
        JsonObject item = productItem(st, p);
        JsonObject bean = new JsonObject();
        bean.add("one", item.get("one"));
        bean.add("two", item.get("two"));
        bean.add("three", item.get("three"));
        bean.addProperty("bespeakMoney", item.get("two").getAsLong() + item.get("three").getAsLong());
        JsonArray tiers = p.getAsJsonArray("rateList");
        JsonObject info = new JsonObject();
        info.addProperty("typeText", typeText(st, p));
        info.add("rate", tiers.get(0).getAsJsonObject().get("rate"));
        info.add("rateMax", tiers.size() > 1 ? tiers.get(tiers.size() - 1).getAsJsonObject().get("rate") : null);
        info.add("varTerm", p.get("varTerm"));
        info.add("term", p.get("term"));
        info.add("introduce", p.get("introduce"));
        info.addProperty("releaseDateText", text(p, "releaseDate"));
        JsonArray files = new JsonArray();
        for (JsonElement e : p.has("files") ? p.getAsJsonArray("files") : new JsonArray()) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("attachUrl", url(str(f, "attachKey")));
            files.add(f);
        }
        info.add("filesList", files);
        bean.add("productInfo", info);
        JsonObject detail = new JsonObject();
        for (String k : new String[]{"id", "projectName", "status", "investmentMoneyZc", "projectAmount", "recordInformation"}) detail.add(k, p.get(k));
        detail.add("progress", item.get("progress"));
        detail.addProperty("createTimeText", text(p, "createTime"));
        detail.addProperty("startDate", text(p, "startDate"));
        detail.addProperty("endDate", text(p, "endDate"));
        detail.addProperty("fundingDateText", text(p, "fundingDate"));
        detail.addProperty("endOverDate", text(p, "endOverDate"));
        bean.add("productDetail", detail);
        bean.add("rateList", tiers.deepCopy());
        bean.add("processList", p.has("process") ? p.get("process").deepCopy() : new JsonArray());
        bean.add("questionList", p.has("questions") ? p.get("questions").deepCopy() : new JsonArray());
        return bean;
    }

    // ---- small helpers

    /** One page (size 10, from 1) of a list, as ListBean. */
    static JsonObject page(List<JsonObject> all, Integer page) {
        int n = page == null || page < 1 ? 1 : page;
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        JsonArray list = new JsonArray();
        for (int i = (n - 1) * PAGE_SIZE; i < Math.min(all.size(), n * PAGE_SIZE); i++) list.add(all.get(i));
        JsonObject bean = new JsonObject();
        bean.addProperty("total", all.size());
        bean.addProperty("pageNum", n);
        bean.addProperty("isFirstPage", n == 1);
        bean.addProperty("isLastPage", n >= pages);
        bean.addProperty("hasPreviousPage", n > 1);
        bean.addProperty("hasNextPage", n < pages);
        bean.add("list", list);
        return bean;
    }

    static List<JsonObject> where(Store st, String name, String field, int value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsInt() == value) list.add(o);
        }
        return list;
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
    }

    static long num(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsLong() : 0;
    }

    static boolean same(String filter, JsonObject o, String k) {
        return filter == null || filter.isEmpty() || filter.equals(str(o, k));
    }

    static String text(JsonObject o, String k) {
        return o.has(k) ? new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date(num(o, k))) : null;
    }

    /** Where the app fetches a stored object (OssManager.getPresignedUrl's form). */
    static String url(String key) {
        return key == null || key.isEmpty() ? null : "http://127.0.0.1:" + StandInServer.API_PORT + "/oss/" + key;
    }

    /** Seed times written as FIELDHoursAgo become FIELD = now - hours (negative hours: in the future). */
    static void relativeTimes(JsonArray list) {
        long now = System.currentTimeMillis();
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            for (String k : new ArrayList<>(o.keySet())) {
                if (!k.endsWith("HoursAgo")) continue;
                o.addProperty(k.substring(0, k.length() - 8), now - (long) (o.get(k).getAsDouble() * 3600000L));
                o.remove(k);
            }
        }
    }
}
