// BusinessService (business/<method>): creating a company, a colleague's detail and the remark on it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * createBusiness makes the business, its root department (named as the company, led by the creator) and
 * the creator's staff record. inviteMember / inviteMemberWithRemark carry the viewed colleague's staff id
 * under the key "" and the viewer's own staff id under "addBy" (as MerchantRequest sends them); remarks
 * are kept per viewer in "remarks" {staffId, targetId, remark}. addStaff puts a user into a company
 * (also for whoever accepts an invitation).
 */
class BusinessModule {

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("business/createBusiness", c -> {
            String name = c.need("businessName").trim();
            if (name.length() < 2 || name.length() > 40) throw new StandInServer.Fail("企业名称为2-40个字");
            if (st.find("businesses", "businessName", name) != null) throw new StandInServer.Fail("企业名称已存在");
            String type = c.need("businessType");
            String size = c.need("businessSize");
            if (CommonModule.codeName(st, "businessType", type) == null) throw new StandInServer.Fail("请选择行业类型");
            if (CommonModule.codeName(st, "businessSize", size) == null) throw new StandInServer.Fail("请选择企业规模");
            JsonObject country = region(st, c.integer("country"), 0);
            JsonObject province = region(st, c.integer("province"), country.get("id").getAsInt());
            JsonObject city = region(st, c.integer("city"), province.get("id").getAsInt());
            JsonObject district = c.integer("district") == null ? null : region(st, c.integer("district"), city.get("id").getAsInt());

            JsonObject business = new JsonObject();
            int businessId = st.nextId("businesses");
            business.addProperty("id", businessId);
            business.addProperty("businessName", name);
            business.addProperty("logoImg", "");
            business.addProperty("businessType", type);
            business.addProperty("businessSize", size);
            business.add("country", country.get("name"));
            business.add("province", province.get("name"));
            business.add("city", city.get("name"));
            if (district != null) business.add("district", district.get("name"));
            business.addProperty("creatorId", c.userId);
            business.addProperty("examineStatus", 0);
            st.list("businesses").add(business);

            JsonObject root = new JsonObject();
            root.addProperty("id", st.nextId("departments"));
            root.addProperty("businessId", businessId);
            root.addProperty("parentId", 0);
            root.addProperty("name", name);
            st.list("departments").add(root);
            JsonObject staff = addStaff(st, c.userId, businessId, root.get("id").getAsInt(), "创建人");
            root.add("leaderId", staff.get("id"));

            JsonObject created = new JsonObject();
            created.addProperty("businessId", businessId);
            created.addProperty("businessName", name);
            return created;
        });
        s.route("business/inviteMember", c -> detail(st, viewer(st, c), colleague(st, c)));
        s.route("business/inviteMemberWithRemark", c -> {
            JsonObject viewer = viewer(st, c);
            JsonObject target = colleague(st, c);
            String remark = c.need("remark").trim();
            if (remark.isEmpty() || remark.length() > 20) throw new StandInServer.Fail("备注为1-20个字");
            JsonObject row = remark(st, viewer, target);
            if (row == null) {
                row = new JsonObject();
                row.add("staffId", viewer.get("id"));
                row.add("targetId", target.get("id"));
                st.list("remarks").add(row);
            }
            row.addProperty("remark", remark);
            return detail(st, viewer, target);
        });
    }

    /** A new staff record of a user in a company and department (work code: the company's next number). */
    static JsonObject addStaff(Store st, int userId, int businessId, int depId, String jobLevel) {
        int count = 0;
        for (JsonElement e : st.list("staff")) if (e.getAsJsonObject().get("businessId").getAsInt() == businessId) count++;
        JsonObject dep = st.find("departments", "id", depId);
        JsonObject staff = new JsonObject();
        staff.addProperty("id", st.nextId("staff"));
        staff.addProperty("userId", userId);
        staff.addProperty("businessId", businessId);
        staff.addProperty("depId", depId);
        staff.add("department", dep.get("name"));
        staff.addProperty("jobLevel", jobLevel);
        staff.addProperty("workCode", String.format(Locale.ROOT, "%03d", count + 1));
        staff.addProperty("hireDate", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(new Date()));
        st.list("staff").add(staff);
        return staff;
    }

    /** A region by id whose parent is the given one (0: a country). */
    static JsonObject region(Store st, Integer id, int parentId) {
        JsonObject r = id == null ? null : st.find("regions", "id", id);
        if (r == null || r.get("parentId").getAsInt() != parentId) throw new StandInServer.Fail("请选择正确的地址");
        return r;
    }

    /** The caller's staff record named by addBy. */
    static JsonObject viewer(Store st, StandInServer.Call c) {
        JsonObject staff = st.find("staff", "id", c.need("addBy"));
        if (staff == null || staff.get("userId").getAsInt() != c.userId) throw new StandInServer.Fail("不是该企业成员");
        return staff;
    }

    /** The colleague named by the key "" (a staff id in the caller's company). */
    static JsonObject colleague(Store st, StandInServer.Call c) {
        JsonObject staff = st.find("staff", "id", c.need(""));
        JsonObject viewer = viewer(st, c);
        if (staff == null || staff.get("businessId").getAsInt() != viewer.get("businessId").getAsInt()) throw new StandInServer.Fail("该成员不存在");
        return staff;
    }

    static JsonObject remark(Store st, JsonObject viewer, JsonObject target) {
        for (JsonElement e : st.list("remarks")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("staffId").getAsInt() == viewer.get("id").getAsInt() && r.get("targetId").getAsInt() == target.get("id").getAsInt()) return r;
        }
        return null;
    }

    /** PeopleDetailBean of a colleague as the viewer sees it. */
    static JsonObject detail(Store st, JsonObject viewer, JsonObject staff) {
        JsonObject u = st.user(staff.get("userId").getAsInt());
        JsonObject business = st.find("businesses", "id", staff.get("businessId").getAsInt());
        JsonObject person = LoginModule.person(st, staff);
        JsonObject remark = remark(st, viewer, staff);
        JsonObject d = new JsonObject();
        d.add("nickName", person.get("userName"));
        d.add("avatar", u.get("avatar"));
        d.add("statusName", person.get("statusName"));
        d.add("statusIcon", person.get("statusIcon"));
        d.addProperty("sexName", CommonModule.codeName(st, "userSex", u.has("sex") ? u.get("sex").getAsString() : null));
        d.add("phone", u.get("phone"));
        d.add("company", business.get("businessName"));
        d.add("remark", remark == null ? null : remark.get("remark"));
        d.add("department", person.get("depName"));
        d.add("companyMail", u.get("mailBox"));
        d.add("levelText", staff.get("jobLevel"));
        d.add("positionText", staff.get("position"));
        StringBuilder address = new StringBuilder();
        String last = "";
        for (String k : new String[]{"province", "city", "district", "address"}) {
            String part = business.has(k) ? business.get(k).getAsString() : "";
            if (!part.equals(last)) address.append(part);
            last = part;
        }
        d.addProperty("businessAddress", address.toString());
        return d;
    }
}
