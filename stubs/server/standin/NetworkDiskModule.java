// NetworkDiskApiService (disk/<method>): a staff member's folders and files, the company's shared capacity, fast upload by MD5.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Every body names the caller's staff record by staffBusinessId. "diskFolders" {id, businessId, staffId,
 * parentId (0: the top level), name, updateTime}; "diskFiles" {id, businessId, staffId, folderId, name,
 * fileExtendName, fileMD5, fileSize (KB, as the app counts it), ossPath, updateTime}. A file's bytes are in
 * the stand-in object storage under ossPath: checkFileMd5 hands out the path ("disk/<company>/<md5>.<ext>",
 * or the path of a known file with that MD5: fast upload), the app uploads there through oss/upload, and
 * uploadFile records the file once the stored bytes have that MD5. The company's capacity (its
 * "diskCapacity" in KB, else 10 GB) is shared by all its staff. listFiles: order 0 time, 1 name, 2 size;
 * sort 0 descending, 1 ascending.
 */
class NetworkDiskModule {
    static final long DEFAULT_CAPACITY_KB = 10L * 1024 * 1024;

    static void register(StandInServer s) {
        Store st = s.store;
        s.route("disk/queryStaffBusiness", c -> {
            JsonObject me = owner(st, c);
            JsonObject bean = new JsonObject();
            bean.add("id", me.get("id"));
            bean.addProperty("totalCapacity", capacity(st, me));
            bean.addProperty("surplusCapacity", capacity(st, me) - used(st, me));
            return bean;
        });
        s.route("disk/listFiles", c -> {
            JsonObject me = owner(st, c);
            int folderId = folder(st, me, c.integer("currentFolderId"));
            int order = c.integer("order") == null ? 0 : c.integer("order");
            boolean ascending = c.integer("sort") != null && c.integer("sort") == 1;
            List<JsonObject> folders = new ArrayList<>(), files = new ArrayList<>();
            for (JsonObject f : mine(st, "diskFolders", me)) if (f.get("parentId").getAsInt() == folderId) folders.add(f);
            for (JsonObject f : mine(st, "diskFiles", me)) if (f.get("folderId").getAsInt() == folderId) files.add(f);
            Comparator<JsonObject> byTime = Comparator.comparingLong(o -> o.get("updateTime").getAsLong());
            Comparator<JsonObject> byName = Comparator.comparing(o -> o.get("name").getAsString().toLowerCase(Locale.ROOT));
            Comparator<JsonObject> folderOrder = order == 1 || order == 2 ? byName : byTime;
            Comparator<JsonObject> fileOrder = order == 1 ? byName : order == 2 ? Comparator.comparingLong(o -> o.get("fileSize").getAsLong()) : byTime;
            folders.sort(ascending ? folderOrder : folderOrder.reversed());
            files.sort(ascending ? fileOrder : fileOrder.reversed());
            JsonObject disk = new JsonObject();
            disk.addProperty("currentFolderId", folderId);
            JsonArray folderList = new JsonArray();
            for (JsonObject f : folders) {
                JsonObject bean = new JsonObject();
                bean.add("id", f.get("id"));
                bean.add("name", f.get("name"));
                bean.addProperty("isRoot", f.get("parentId").getAsInt() == 0 ? 1 : 0);
                bean.add("parentId", f.get("parentId"));
                folderList.add(bean);
            }
            JsonArray fileList = new JsonArray();
            for (JsonObject f : files) fileList.add(fileBean(f));
            disk.add("folderList", folderList);
            disk.add("fileList", fileList);
            return disk;
        });
        s.route("disk/createFolder", c -> {
            JsonObject me = owner(st, c);
            int parentId = folder(st, me, c.integer("parentId"));
            String name = folderName(st, me, parentId, c.str("name"), 0);
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId("diskFolders"));
            f.add("businessId", me.get("businessId"));
            f.add("staffId", me.get("id"));
            f.addProperty("parentId", parentId);
            f.addProperty("name", name);
            f.addProperty("updateTime", System.currentTimeMillis());
            st.list("diskFolders").add(f);
            return f.get("id");
        });
        s.route("disk/renameFolder", c -> {
            JsonObject me = owner(st, c);
            JsonObject f = item(st, "diskFolders", me, c.integer("id"));
            f.addProperty("name", folderName(st, me, f.get("parentId").getAsInt(), c.str("name"), f.get("id").getAsInt()));
            f.addProperty("updateTime", System.currentTimeMillis());
            return null;
        });
        s.route("disk/renameFile", c -> {
            JsonObject me = owner(st, c);
            JsonObject f = item(st, "diskFiles", me, c.integer("id"));
            f.addProperty("name", fileName(c.str("name")));
            if (c.str("fileExtendName") != null) f.addProperty("fileExtendName", c.str("fileExtendName"));
            f.addProperty("updateTime", System.currentTimeMillis());
            return null;
        });
        s.route("disk/checkFileMd5", c -> {
            JsonObject me = owner(st, c);
            String md5 = md5Of(c);
            long size = c.integer("fileSize") == null ? 0 : c.integer("fileSize");
            String path = null;
            for (JsonElement e : st.list("diskFiles")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("fileMD5").getAsString().equals(md5) && st.objects.containsKey(f.get("ossPath").getAsString())) path = f.get("ossPath").getAsString();
            }
            String fresh = "disk/" + me.get("businessId").getAsInt() + "/" + md5 + extension(c.str("fileExtendName"));
            if (path == null && st.objects.containsKey(fresh) && md5(st.objects.get(fresh)).equals(md5)) path = fresh;
            JsonObject bean = new JsonObject();
            bean.addProperty("upload", capacity(st, me) - used(st, me) >= size);
            bean.addProperty("fastUpload", path != null);
            bean.addProperty("ossPath", path != null ? path : fresh);
            return bean;
        });
        s.route("disk/uploadFile", c -> {
            JsonObject me = owner(st, c);
            int folderId = folder(st, me, c.integer("folderId"));
            String md5 = md5Of(c);
            String path = c.need("ossPath");
            byte[] bytes = st.objects.get(path);
            if (bytes == null) throw new StandInServer.Fail("文件未上传");
            if (!md5(bytes).equals(md5)) throw new StandInServer.Fail("文件校验失败");
            long size = bytes.length / 1024 == 0 && bytes.length > 0 ? 1 : bytes.length / 1024;
            if (capacity(st, me) - used(st, me) < size) throw new StandInServer.Fail("空间不足,上传失败");
            JsonObject f = new JsonObject();
            f.addProperty("id", st.nextId("diskFiles"));
            f.add("businessId", me.get("businessId"));
            f.add("staffId", me.get("id"));
            f.addProperty("folderId", folderId);
            f.addProperty("name", fileName(c.str("name")));
            f.addProperty("fileExtendName", c.str("fileExtendName") == null ? "" : c.str("fileExtendName"));
            f.addProperty("fileMD5", md5);
            f.addProperty("fileSize", size);
            f.addProperty("ossPath", path);
            f.addProperty("updateTime", System.currentTimeMillis());
            st.list("diskFiles").add(f);
            return fileBean(f);
        });
        s.route("disk/moveFiles", c -> {
            JsonObject me = owner(st, c);
            int target = folder(st, me, c.integer("currentFolderId"));
            List<JsonObject> folders = items(st, "diskFolders", me, c.body.get("folderList"));
            List<JsonObject> files = items(st, "diskFiles", me, c.body.get("fileList"));
            for (JsonObject f : folders) {
                for (int id = target; id != 0; id = item(st, "diskFolders", me, id).get("parentId").getAsInt()) {
                    if (id == f.get("id").getAsInt()) throw new StandInServer.Fail("不能移动到自身或其子文件夹");
                }
                if (f.get("parentId").getAsInt() != target) folderName(st, me, target, f.get("name").getAsString(), f.get("id").getAsInt());
            }
            long now = System.currentTimeMillis();
            for (JsonObject f : folders) {
                f.addProperty("parentId", target);
                f.addProperty("updateTime", now);
            }
            for (JsonObject f : files) {
                f.addProperty("folderId", target);
                f.addProperty("updateTime", now);
            }
            return null;
        });
        s.route("disk/deleteFiles", c -> {
            JsonObject me = owner(st, c);
            List<JsonObject> folders = items(st, "diskFolders", me, c.body.get("folderList"));
            List<JsonObject> files = items(st, "diskFiles", me, c.body.get("fileList"));
            for (JsonObject f : folders) delete(st, me, f);
            for (JsonObject f : files) deleteFile(st, f);
            return null;
        });
    }

    /** The caller's staff record named by staffBusinessId (in the body's company when it names one). */
    static JsonObject owner(Store st, StandInServer.Call c) {
        JsonObject staff = st.find("staff", "id", c.need("staffBusinessId"));
        Integer businessId = c.integer("businessId");
        if (staff == null || staff.get("userId").getAsInt() != c.userId
                || (businessId != null && businessId != 0 && staff.get("businessId").getAsInt() != businessId)) {
            throw new StandInServer.Fail("不是该企业成员");
        }
        return staff;
    }

    static List<JsonObject> mine(Store st, String name, JsonObject me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : st.list(name)) {
            if (e.getAsJsonObject().get("staffId").getAsInt() == me.get("id").getAsInt()) list.add(e.getAsJsonObject());
        }
        return list;
    }

    static JsonObject item(Store st, String name, JsonObject me, Integer id) {
        JsonObject o = id == null ? null : st.find(name, "id", id);
        if (o == null || o.get("staffId").getAsInt() != me.get("id").getAsInt()) {
            throw new StandInServer.Fail(name.equals("diskFiles") ? "文件不存在" : "文件夹不存在");
        }
        return o;
    }

    static List<JsonObject> items(Store st, String name, JsonObject me, JsonElement ids) {
        List<JsonObject> list = new ArrayList<>();
        if (ids == null || !ids.isJsonArray()) return list;
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject o = item(st, name, me, id.getAsInt());
            if (!list.contains(o)) list.add(o);
        }
        return list;
    }

    /** A folder id of the caller's (0 or none: the top level). */
    static int folder(Store st, JsonObject me, Integer id) {
        return id == null || id == 0 ? 0 : item(st, "diskFolders", me, id).get("id").getAsInt();
    }

    /** A folder name checked: 1-50 characters, no slash, not taken by another folder in the same place. */
    static String folderName(Store st, JsonObject me, int parentId, String name, int self) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty() || n.length() > 50 || n.contains("/")) throw new StandInServer.Fail("文件夹名称为1-50个字且不含/");
        for (JsonObject f : mine(st, "diskFolders", me)) {
            if (f.get("parentId").getAsInt() == parentId && f.get("id").getAsInt() != self && f.get("name").getAsString().equals(n)) {
                throw new StandInServer.Fail("文件夹名称已存在");
            }
        }
        return n;
    }

    static String fileName(String name) {
        String n = name == null ? "" : name.trim();
        if (n.isEmpty() || n.length() > 100 || n.contains("/")) throw new StandInServer.Fail("文件名称为1-100个字且不含/");
        return n;
    }

    static String md5Of(StandInServer.Call c) {
        String md5 = c.need("fileMD5").toLowerCase(Locale.ROOT);
        if (!md5.matches("[0-9a-f]{32}")) throw new StandInServer.Fail("文件MD5不正确");
        return md5;
    }

    static String extension(String ext) {
        if (ext == null || ext.isEmpty()) return "";
        String e = ext.startsWith(".") ? ext.substring(1) : ext;
        return e.matches("[A-Za-z0-9]{1,10}") ? "." + e.toLowerCase(Locale.ROOT) : "";
    }

    static String md5(byte[] bytes) throws Exception {
        return hex(MessageDigest.getInstance("MD5").digest(bytes));
    }

    static String hex(byte[] d) {
        StringBuilder sb = new StringBuilder();
        for (byte b : d) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static long capacity(Store st, JsonObject me) {
        JsonObject business = st.find("businesses", "id", me.get("businessId").getAsInt());
        return business != null && business.has("diskCapacity") ? business.get("diskCapacity").getAsLong() : DEFAULT_CAPACITY_KB;
    }

    /** KB the company's files take. */
    static long used(Store st, JsonObject me) {
        long sum = 0;
        for (JsonElement e : st.list("diskFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("businessId").getAsInt() == me.get("businessId").getAsInt()) sum += f.get("fileSize").getAsLong();
        }
        return sum;
    }

    static JsonObject fileBean(JsonObject f) {
        JsonObject b = new JsonObject();
        for (String k : new String[]{"id", "name", "fileMD5", "fileSize", "fileExtendName", "folderId", "updateTime", "ossPath"}) b.add(k, f.get(k));
        return b;
    }

    /** Deletes a folder with everything in it. */
    static void delete(Store st, JsonObject me, JsonObject folder) {
        int id = folder.get("id").getAsInt();
        for (JsonObject f : mine(st, "diskFolders", me)) if (f.get("parentId").getAsInt() == id) delete(st, me, f);
        for (JsonObject f : mine(st, "diskFiles", me)) if (f.get("folderId").getAsInt() == id) deleteFile(st, f);
        st.list("diskFolders").remove(folder);
    }

    /** Deletes a file record, and its stored bytes when no other file record uses them. */
    static void deleteFile(Store st, JsonObject file) {
        st.list("diskFiles").remove(file);
        String path = file.get("ossPath").getAsString();
        if (st.find("diskFiles", "ossPath", path) == null) st.objects.remove(path);
    }
}
