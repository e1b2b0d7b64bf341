/*
 * Client for the note service's form-post API. Each public method builds name-value fields, posts
 * them through NetUtil to API_URL plus the method name, and turns the XML reply into a root
 * element, string, number, or a NoteBook, Note or Resource. The sync flag passed down to answer
 * decides how failures surface: sync calls throw ServiceException for most non-zero codes, while
 * the others yield null, -1 or false. The sync helper adds token, rid and synversion in front of a
 * call's own fields. No state is kept between calls.
 */
package com.selsario.cloudnote.web;

import java.io.File;
import java.io.StringReader;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.selsario.cloudnote.CloudNoteApp;
import com.selsario.cloudnote.R;
import com.selsario.cloudnote.exception.ServiceException;
import com.selsario.cloudnote.model.Note;
import com.selsario.cloudnote.model.NoteBook;
import com.selsario.cloudnote.model.Resource;
import com.selsario.cloudnote.util.NetUtil;
import com.selsario.cloudnote.util.VersionCompare;
import com.selsario.cloudnote.util.XmlDocument;

/**
 * 云笔记服务端接口
 * 每个接口向 BASE_URL + "api/" + 接口名 提交表单, 应答为
 * &lt;response&gt;&lt;code/&gt;&lt;msg/&gt;...&lt;/response&gt;, code为0表示成功.
 * 只在同步(SynCore.sync)中调用的接口遇到连接失败、402或其他错误时抛出ServiceException,
 * 404和409返回失败值; 其他接口捕获一切异常并返回失败值.
 */
public class ApiCaller {
    private static final String BASE_URL = "http://cloudnote.example/";
    private static final String API_URL = BASE_URL + "api/";

    /**
     * 登录
     * @return token, 失败返回null
     */
    public static String login(String email, String password) {
        // A failed call gives a null root, and text then returns null.
        return text(call(false, "login", "email", email, "password", password), "token");
    }

    /**
     * 获取用户信息
     * @return 用户id, 失败返回-1
     */
    public static int getUserInfo(String token) {
        try {
            // num throws ServiceException when userid is missing or not a number; the catch turns
            // that, like any other failure, into -1.
            return (int) num(call(false, "getUserInfo", "token", token), "userid");
        } catch (Exception e) {
            return -1;
        }
    }

    public static boolean register(String email, String nickName, String password) {
        // True only when the reply code is 0.
        return call(false, "register", "email", email, "nickname", nickName, "password", password) != null;
    }

    /**
     * 获取synVersion之后服务器上变化的笔记本、笔记和资源
     * @return "notebook", "note", "resource"对应的列表及"synversion", 失败返回null
     */
    public static HashMap<String, Object> synAll(String token, int synVersion) {
        // synAll passes token and synversion itself; being a sync call, failures throw and only
        // codes 404 and 409 give null.
        Element root = call(true, "synAll", "token", token, "synversion", synVersion);
        if (root == null) {
            return null;
        }
        HashMap<String, Object> synData = new HashMap<String, Object>();
        // A missing or non-numeric synversion is reported as a connection failure by num.
        synData.put("synversion", (int) num(root, "synversion"));
        // getElementsByTagName finds matching elements at any depth under the root, in document
        // order.
        for (String tag : new String[] { "notebook", "note", "resource" }) {
            ArrayList<Object> items = new ArrayList<Object>();
            NodeList nodes = root.getElementsByTagName(tag);
            for (int i = 0; i < nodes.getLength(); i++) {
                items.add(item((Element) nodes.item(i), tag));
            }
            synData.put(tag, items);
        }
        return synData;
    }

    public static NoteBook addNoteBook(String token, String rid, String name, int synVersion) {
        // Null comes back when the server answers 404 or 409; other failures throw.
        return (NoteBook) first(sync("addNoteBook", token, rid, synVersion, "name", name), "notebook");
    }

    /**
     * @return 新版本号, 失败返回-1
     */
    public static int changeNoteBookName(String token, String rid, int synVersion, int notebookId, int version,
            String name) {
        // version maps a null root from 404 or 409 to -1.
        return version(sync("changeNoteBookName", token, rid, synVersion, "notebookid", notebookId, "version", version,
                "name", name));
    }

    public static NoteBook getLastNotebook(String token, String rid, int synVersion, int notebookId) {
        return (NoteBook) first(sync("getLastNotebook", token, rid, synVersion, "notebookid", notebookId), "notebook");
    }

    /**
     * @param notebookId 笔记本在服务器上的id
     */
    public static Note addNoteToNotebook(String token, String rid, int synVersion, Note note, int notebookId) {
        // notebookId here is the server id; the note's local fields are sent as they are, and the
        // returned Note carries the server's id and version.
        return (Note) first(sync("addNoteToNotebook", token, rid, synVersion, "notebookid", notebookId,
                "title", note.title, "content", note.content, "createtime", note.createTime,
                "modifytime", note.modifyTime, "favourite", note.favourite, "longitude", note.longitude,
                "latitude", note.latitude, "seq", note.seqNum), "note");
    }

    public static int modifyNote(String token, String rid, int synVersion, Note note) {
        return version(sync("modifyNote", token, rid, synVersion, "noteid", note.noteId, "version", note.version,
                "title", note.title, "content", note.content, "modifytime", note.modifyTime,
                "favourite", note.favourite, "longitude", note.longitude, "latitude", note.latitude,
                "seq", note.seqNum));
    }

    public static int moveNoteToNotebook(String token, String rid, int synVersion, int noteId, int notebookId) {
        return version(sync("moveNoteToNotebook", token, rid, synVersion, "noteid", noteId, "notebookid", notebookId));
    }

    /**
     * 上传资源文件
     * @return 带有服务器id和版本号的resource本身, 失败或文件不存在时返回null
     */
    public static Resource addResource(String token, String rid, int synVersion, int noteId, Resource resource) {
        // Returns before any network call when there is no local file to upload.
        if (resource.path == null || !new File(resource.path).isFile()) {
            return null;
        }
        String body = null;
        try {
            // postFile以US-ASCII发送文本参数, 文件名需URL编码
            List<String[]> params = new ArrayList<String[]>();
            // form flattens the fields into pairs, which are then copied into the String array
            // form postFile takes.
            for (NameValuePair pair : form("token", token, "rid", rid, "synversion", synVersion, "noteid", noteId,
                    "name", URLEncoder.encode(resource.name, "UTF-8"), "type", resource.type,
                    "size", resource.fileSize, "createtime", resource.createTime,
                    "modifytime", resource.modifyTime)) {
                params.add(new String[] { pair.getName(), pair.getValue() });
            }
            body = NetUtil.postFile(API_URL + "addResource", params, new File(resource.path));
        } catch (Exception e) {
        }
        // Any exception above leaves body null, which answer treats as a connection failure and
        // throws; null is returned only on 404, 409 or when first finds no resource.
        Resource resourceInServer = (Resource) first(answer(true, body), "resource");
        if (resourceInServer == null) {
            return null;
        }
        // Only the server id and version are copied onto the caller's object, which is returned
        // itself rather than a new one.
        resource.resourceId = resourceInServer.resourceId;
        resource.version = resourceInServer.version;
        return resource;
    }

    public static int deleteResource(String token, String rid, int synVersion, int resourceId, int version) {
        return version(sync("deleteResource", token, rid, synVersion, "resourceid", resourceId, "version", version));
    }

    public static Resource getLastResource(String token, String rid, int synVersion, int resourceId, String type) {
        return (Resource) first(sync("getLastResource", token, rid, synVersion, "resourceid", resourceId), "resource");
    }

    public static int deleteNote(String token, String rid, int synVersion, int version, int noteId) {
        return version(sync("deleteNote", token, rid, synVersion, "noteid", noteId, "version", version));
    }

    public static Note getLastNote(String token, String rid, int synVersion, int noteId) {
        return (Note) first(sync("getLastNote", token, rid, synVersion, "noteid", noteId), "note");
    }

    public static int deleteNoteBook(String token, String rid, int synVersion, int version, int notebookId) {
        return version(sync("deleteNoteBook", token, rid, synVersion, "notebookid", notebookId, "version", version));
    }

    /**
     * 下载资源文件
     * @return 服务器响应, 调用者读完后需关闭连接; 失败返回null
     */
    public static NetUtil.Response getResource(String token, String rid, int synVersion, int resourceId) {
        try {
            // The reply is handed back unparsed, so server error codes are not checked here; any
            // exception becomes null.
            return NetUtil.postS(API_URL + "getResource",
                    form("token", token, "rid", rid, "synversion", synVersion, "resourceid", resourceId));
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean postToSinaWeibo(String token, int noteId) {
        // True only when the reply code is 0.
        return call(false, "postToSinaWeibo", "token", token, "noteid", noteId) != null;
    }

    public static boolean postToTencentWeibo(String token, int noteId) {
        return call(false, "postToTencentWeibo", "token", token, "noteid", noteId) != null;
    }

    /**
     * 绑定新浪微博帐号
     * @return 微博帐号名, 失败返回null
     */
    public static String sinaLogin(String token, String account, String password) {
        return text(call(false, "sinaLogin", "token", token, "account", account, "password", password), "name");
    }

    /**
     * 绑定腾讯微博
     * @return 微博帐号名, 失败返回null
     */
    public static String bindTencentWeibo(String token, String accessToken, String accessTokenSecret) {
        return text(call(false, "bindTencentWeibo", "token", token, "oauth_token", accessToken,
                "oauth_token_secret", accessTokenSecret), "name");
    }

    public static void feedback(String type, String content) {
        call(false, "feedback", "type", type, "content", content);
    }

    public static void feedbackLog(String model, String log) {
        call(false, "feedbackLog", "model", model, "log", log);
    }

    /**
     * 检查更新
     * @return 服务器上有更新版本时返回更新说明, 否则返回null
     */
    public static String checkUpdate() {
        try {
            String appVersion = CloudNoteApp.getInstance().getString(R.string.app_version);
            Element root = call(false, "checkUpdate", "version", appVersion);
            // A negative comparison of the local version against the server's picks the info text;
            // a missing root or version is caught and gives null.
            return VersionCompare.compareVersion(appVersion, text(root, "version")) < 0 ? text(root, "info") : null;
        } catch (Exception e) {
            return null;
        }
    }

    private static List<NameValuePair> form(Object... fields) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // fields must alternate name and value; a null value becomes a pair with a null value,
        // anything else is sent through String.valueOf.
        for (int i = 0; i < fields.length; i += 2) {
            params.add(new BasicNameValuePair((String) fields[i], fields[i + 1] == null ? null
                    : String.valueOf(fields[i + 1])));
        }
        return params;
    }

    /** 同步接口: 附带token, rid, synversion */
    private static Element sync(String name, String token, String rid, int synVersion, Object... fields) {
        // These three fields always come first, ahead of the call's own fields.
        List<NameValuePair> params = form("token", token, "rid", rid, "synversion", synVersion);
        params.addAll(form(fields));
        return post(true, name, params);
    }

    private static Element call(boolean sync, String name, Object... fields) {
        return post(sync, name, form(fields));
    }

    private static Element post(boolean sync, String name, List<NameValuePair> params) {
        String body = null;
        try {
            // Network errors are swallowed so that body stays null and answer decides what a
            // failure means.
            body = NetUtil.post(API_URL + name, params);
        } catch (Exception e) {
        }
        return answer(sync, body);
    }

    /**
     * 解析应答
     * @return code为0时返回根元素, 否则返回null(同步接口除404, 409外抛出ServiceException)
     */
    private static Element answer(boolean sync, String body) {
        Element root = null;
        int code = -1;
        try {
            // A null body makes the StringReader constructor throw, which the catch turns into
            // code -1 like unparseable XML.
            root = XmlDocument.getDocumentBuilder().parse(new InputSource(new StringReader(body)))
                    .getDocumentElement();
            code = Integer.parseInt(text(root, "code"));
        } catch (Exception e) {
            // 连接失败或无法解析的应答
        }
        // Order matters: code 0 succeeds for every call, then every non-sync failure and sync 404
        // or 409 return null, and only the remaining sync failures throw.
        if (code == 0) {
            return root;
        } else if (!sync || code == 404 || code == 409) {
            return null;
        } else if (code == 401 || code == 405) {
            throw new ServiceException(code);
        } else if (code == 402) {
            throw new ServiceException(CloudNoteApp.getInstance().getString(R.string.tokenOvertime));
        } else if (code == -1) {
            throw connectFail();
        }
        // Any other non-zero code is thrown with the reply's msg text.
        throw new ServiceException(text(root, "msg"));
    }

    private static ServiceException connectFail() {
        return new ServiceException(CloudNoteApp.getInstance().getString(R.string.cantConnectNet));
    }

    private static String text(Element element, String tag) {
        return element == null ? null : XmlDocument.xmlGetTextContent(XmlDocument.xmlGetFirstChild(element, tag));
    }

    /** 读取数值字段, 应答不完整时按连接失败处理 */
    private static double num(Element element, String tag) {
        try {
            // A missing tag gives a null text, and parsing it fails like malformed text; both are
            // reported as a connection failure.
            return Double.parseDouble(text(element, tag));
        } catch (RuntimeException e) {
            throw connectFail();
        }
    }

    private static int version(Element root) {
        // A null root from a 404 or 409 reply gives -1 without reading anything.
        return root == null ? -1 : (int) num(root, "version");
    }

    private static Object first(Element root, String tag) {
        // Only the first matching child is turned into an object.
        return root == null ? null : item(XmlDocument.xmlGetFirstChild(root, tag), tag);
    }

    /** 由应答中的一项生成NoteBook, Note或Resource, 其中的id均为服务器id */
    private static Object item(Element e, String tag) {
        if (tag.equals("notebook")) {
            // The local id is -1 because the object comes from the server; default becomes 1 when
            // the server sends 1 and -1 otherwise.
            NoteBook notebook = new NoteBook(-1, (int) num(e, "id"), (int) num(e, "version"), text(e, "name"),
                    (long) num(e, "createtime"), (long) num(e, "modifytime"), (int) num(e, "status"),
                    (int) num(e, "seq"), -1);
            notebook.defaultNoteBook = num(e, "default") == 1 ? 1 : -1;
            return notebook;
        } else if (tag.equals("note")) {
            return new Note(-1, (int) num(e, "id"), (int) num(e, "version"), (int) num(e, "notebookid"),
                    (long) num(e, "createtime"), (long) num(e, "modifytime"), (int) num(e, "favourite"),
                    text(e, "title"), text(e, "content"), num(e, "longitude"), num(e, "latitude"),
                    (int) num(e, "status"), (int) num(e, "seq"));
        }
        // Any tag other than notebook or note builds a Resource; its path is null because no file
        // has been downloaded for it.
        return new Resource(-1, (int) num(e, "id"), (int) num(e, "noteid"), (int) num(e, "version"),
                (long) num(e, "createtime"), (long) num(e, "modifytime"), null, text(e, "name"), text(e, "type"),
                (int) num(e, "status"), (long) num(e, "size"));
    }
}
