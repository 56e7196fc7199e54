// CommonService (common/<method>): the key maps and the region tree.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Key maps: seed "keyMaps" rows {key, code, codeName} grouped by key into Map<String, List<KeyMapBean>>
 * (statusTime, businessType, businessSize, userSex). Regions: seed "regions" rows {id, parentId, name}
 * built into the CityBean tree {id, name, level, childList}: country (level 0), province, city, district.
 */
class CommonModule {

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("common/getOverview", c -> {
            JsonObject maps = new JsonObject();
            for (JsonElement e : st.list("keyMaps")) {
                JsonObject row = e.getAsJsonObject();
                String key = row.get("key").getAsString();
                if (!maps.has(key)) maps.add(key, new JsonArray());
                JsonObject bean = new JsonObject();
                bean.add("code", row.get("code"));
                bean.add("codeName", row.get("codeName"));
                maps.getAsJsonArray(key).add(bean);
            }
            return maps;
        });
        s.route("common/getOverviewDetail", c -> children(st, 0, 0));
    }

    /** The regions under a parent (0: the countries) as CityBeans, each with its own children. */
    static JsonArray children(Store st, int parentId, int level) {
        JsonArray list = new JsonArray();
        for (JsonElement e : st.list("regions")) {
            JsonObject r = e.getAsJsonObject();
            if (r.get("parentId").getAsInt() != parentId) continue;
            JsonObject bean = new JsonObject();
            bean.add("id", r.get("id"));
            bean.add("name", r.get("name"));
            bean.addProperty("level", level);
            bean.add("childList", children(st, r.get("id").getAsInt(), level + 1));
            list.add(bean);
        }
        return list;
    }

    /** The codeName of a key map entry, or null when the code is not in the map. */
    static String codeName(Store st, String key, String code) {
        if (code == null) return null;
        for (JsonElement e : st.list("keyMaps")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("key").getAsString().equals(key) && row.get("code").getAsString().equals(code)) {
                return row.get("codeName").getAsString();
            }
        }
        return null;
    }
}
