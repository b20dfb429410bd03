/*
 * Wraps a set of HTTP endpoints under one base URL. Each method builds a query string or form
 * body, sends it through the shared HttpClient, and parses the JSON reply into a holder object
 * that the caller supplies. Every request method except fetchIcon returns 0 when the reply is null
 * or empty or when anything throws while the JSON is read; otherwise it returns the reply's
 * integer ret. Credentials go round in a loop: forceLogin or autoLogin store uid, verify and
 * wapVerify on this object when ret is 1, the caller passes them back into later calls, and most
 * later calls overwrite uid from their reply. Most list loaders clear their target before filling
 * it, so a failure part way through leaves the list partly filled. resumeWorker is the only method
 * that locks the HttpClient.
 */
package unnamed;

import com.sonyericsson.farm.KxMIDlet;

import java.util.Vector;

/**
 * Each method builds its own URL and writes into the object the caller passes, so the same holder
 * can be refilled by calling the method again; the only state kept across calls is the credential
 * fields and the shared base URL.
 */
public final class ApiClient {
    /**
     * This field is static, so every ApiClient shares it: constructing a second client with a
     * different base redirects requests from the first one too, while each client keeps its own
     * http object bound to its own online-check URL.
     */
    private static String baseUrl;
    /**
     * Single transport used by every request method here, and also the monitor that resumeWorker
     * locks before touching its fields.
     */
    public HttpClient http = null;
    /**
     * The login methods set this only when ret is 1, but most other calls replace it with the
     * reply's uid whatever ret was. The request methods never read it; callers pass it back in as
     * uid2.
     */
    public String uid;
    /**
     * Written only by forceLogin and autoLogin on a ret of 1; later calls receive the value from
     * the caller as their verify2 argument.
     */
    public String verify;
    /**
     * Filled from the wapverify key by the two login methods, and only when ret is 1.
     */
    public String wapVerify;

    /**
     * Endpoints are formed by appending paths such as /login/login.php to this base. A base that
     * ends in a slash therefore produces a double slash in every request URL.
     */
    public ApiClient(String baseUrl2) {
        baseUrl = baseUrl2;
        // The HttpClient is created once per ApiClient and reused by every call, so requests from
        // one client all go through the same transport object.
        this.http = new HttpClient(baseUrl2 + "/check/online.php");
    }

    /**
     * Wakes the HttpClient's worker. Under the client's monitor it sets ready, notifies one
     * waiter, resets state to 0 and starts a ResponseDispatcher with the pending connector, id and
     * tag. Nothing happens when no connector is set.
     */
    public final void resumeWorker() {
        HttpClient client = this.http;
        synchronized (client) {
            // Without a connector there is nothing to hand to ResponseDispatcher, so the whole
            // wake-up is skipped and ready keeps its previous value.
            if (client.connector != null) {
                // If anything in this block throws, the exception is dropped, and steps already
                // done, such as setting ready, stay done.
                try {
                    client.ready = true;
                    // notify must run while holding the client's monitor, which the enclosing
                    // synchronized block provides. It wakes at most one thread waiting on the
                    // client.
                    client.notify();
                    client.state = 0;
                    new ResponseDispatcher(client.connector, client.responseId, client.responseTag);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Logs in with email and password. The email is URL-encoded, the password goes through
     * HttpClient.encodePassword, and ctype2 is appended as given. Returns 0 when there is no reply
     * or the JSON cannot be read, and the reply's ret otherwise.
     */
    public final int forceLogin(String email, String password, String ctype2) {
        byte[] data = this.http.download(baseUrl + "/login/login.php" + "?" + "login=" + "force" + "&email=" + HttpClient.urlEncode(email) + "&password=" + HttpClient.encodePassword(password) + "&ctype=" + ctype2);
        // Null (nothing downloaded) and an empty body are both reported as 0, the same code a
        // parse failure returns, so callers cannot tell these cases apart.
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            // The reply bytes are decoded with the platform's default charset through new
            // String(byte[]).
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            // Any ret other than 1 returns before the credential fields are touched, so the values
            // from an earlier session survive a failed login.
            if (ret != 1) {
                return ret;
            }
            // The three credential reads run in sequence. If a later one throws, the earlier
            // fields already hold the new values while the method returns 0.
            this.uid = json.getString("uid");
            this.verify = json.getString("verify");
            this.wapVerify = json.getString("wapverify");
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same flow as forceLogin, but it sends a stored uid and verify instead of email and password.
     * Both are appended unencoded, so they must already be URL-safe.
     */
    public final int autoLogin(String uid2, String verify2, String ctype2) {
        byte[] data = this.http.download(baseUrl + "/login/login.php" + "?" + "login=" + "auto" + "&uid=" + uid2 + "&verify=" + verify2 + "&ctype=" + ctype2);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            // As in forceLogin, the credential fields change only when ret is 1.
            if (ret != 1) {
                return ret;
            }
            this.uid = json.getString("uid");
            this.verify = json.getString("verify");
            this.wapVerify = json.getString("wapverify");
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads the home page into homeData: profile fields first, then one Choice per news entry,
     * each holding MediaInfo items. n carries count unchanged; for example, count 5 sends n=5.
     */
    public final int loadHome(String uid2, String verify2, int count, HomeData homeData) {
        byte[] data = this.http.download(baseUrl + "/home/index.php" + "?" + "uid=" + uid2 + "&verify=" + verify2 + "&n=" + count);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            // The profile fields are written before the news arrays are walked, so a failure later
            // in the reply still leaves them updated.
            homeData.realName = json.getString("realname");
            homeData.note = json.getString("note");
            homeData.logo = json.getString("logo");
            // The value is dropped; if this read throws, the call returns 0 at this point.
            json.getInt("n");
            // notetime is optional. If its read throws, a fixed placeholder string is stored, so
            // noteTime never keeps the value from a previous load.
            try {
                homeData.noteTime = json.getString("notetime");
            } catch (Exception e) {
                homeData.noteTime = "12345678";
            }
            // homeData.news is only appended to here, never cleared. Loading twice into the same
            // HomeData doubles the entries unless the caller clears the list first.
            JsonArray news = json.getArray("news");
            for (int i = 0; i < news.size(); i++) {
                Choice newsEntry = new Choice();
                JsonObject newsItem = news.getObject(i);
                newsEntry.fuid = newsItem.getString("fuid");
                newsEntry.fname = newsItem.getString("fname");
                JsonArray items = newsItem.getArray("items");
                // Items keep the reply's order within each news entry. An entry with an empty
                // items array still becomes a Choice with no items.
                for (int j = 0; j < items.size(); j++) {
                    MediaInfo noteItem = new MediaInfo();
                    JsonObject item = items.getObject(j);
                    noteItem.type = item.getInt("ntype");
                    noteItem.intro = item.getString("intro");
                    noteItem.time = item.getString("ctime");
                    // thumbnail and id are optional per item and become null when their reads
                    // throw. ntype, intro and ctime are required; a failure there ends the whole
                    // call with 0.
                    try {
                        noteItem.thumbnail = item.getString("thumbnail");
                    } catch (Exception e2) {
                        noteItem.thumbnail = null;
                    }
                    try {
                        noteItem.id = item.getString("id");
                    } catch (Exception e3) {
                        noteItem.id = null;
                    }
                    newsEntry.items.addElement(noteItem);
                }
                // Each Choice is added only after all its items have parsed, so a failure inside
                // an entry leaves that entry out while earlier entries stay in news.
                homeData.news.addElement(newsEntry);
            }
            // ret is read last, after all data has been copied. uid is then replaced from the
            // reply whatever ret holds, and ret is returned unchanged; for example, ret 3 returns
            // 3.
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e4) {
            return 0;
        }
    }

    /**
     * Fetches notice counts by type into noticeList, replacing its items with Notice objects that
     * take mtype as type and n as count.
     */
    public final int loadNotices(String uid2, String verify2, String mtype, ItemList noticeList) {
        byte[] data = this.http.download(baseUrl + "/msg/index.php" + "?" + "uid=" + uid2 + "&verify=" + verify2);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            // The list is cleared only after the top-level n read. A reply that fails before this
            // point keeps the old notices; a failure inside the loop leaves a partial list.
            noticeList.items.removeAllElements();
            JsonArray notices = json.getArray("notices");
            for (int i = 0; i < notices.size(); i++) {
                Notice notice = new Notice();
                JsonObject item = notices.getObject(i);
                notice.type = item.getInt("mtype");
                notice.count = item.getInt("n");
                noticeList.items.addElement(notice);
            }
            // uid is overwritten from the reply before ret is returned, whatever value ret has.
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces commentList.items with the user's comment threads.
     */
    public final int loadUserComments(String uid2, String verify2, int count, ItemList commentList) {
        // The request sends n=12, and uid and verify are appended unencoded.
        byte[] data = this.http.download(baseUrl + "/comment/uindex.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            // From here on, a failure leaves commentList holding only the threads parsed so far.
            commentList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            // Every key in an entry is required, so one malformed thread makes the call return 0
            // with the earlier threads already added.
            for (int i = 0; i < comments.size(); i++) {
                RecordInfo comment = new RecordInfo();
                JsonObject item = comments.getObject(i);
                comment.logo = item.getString("flogo");
                comment.threadCid = item.getString("thread_cid");
                comment.fuid = item.getString("fuid");
                comment.fname = item.getString("fname");
                comment.type = item.getInt("mtype");
                comment.count = item.getInt("cnum");
                comment.unread = item.getInt("unread");
                comment.content = item.getString("abscont");
                comment.time = item.getString("ctime");
                comment.lastFuid = item.getString("fuid_last");
                comment.lastFname = item.getString("fname_last");
                comment.lastContent = item.getString("abscont_last");
                comment.lastTime = item.getString("ctime_last");
                commentList.items.addElement(comment);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends a new status line as a GET. The status text is URL-encoded into the state parameter;
     * uid and verify are not encoded.
     */
    public final int updateStatus(String uid2, String verify2, String status) {
        byte[] data = this.http.download(baseUrl + "/home/update_status.php" + "?" + "uid=" + uid2 + "&verify=" + verify2 + "&state=" + HttpClient.urlEncode(status));
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            // As in the other non-login calls, uid is replaced from the reply before ret is
            // checked.
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces inbox.items with inbox threads. Each InboxMessage gets the participant uid and name
     * lists plus the thread summary fields.
     */
    public final int loadInbox(String uid2, String verify2, int count, ItemList inbox) {
        // The request sends n=10.
        byte[] data = this.http.download(baseUrl + "/msg/inbox2.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 10);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            // The raw reply is printed only when the debug flag is set, and only after it has
            // parsed, so an unparsable reply is never printed.
            if (KxMIDlet.Debug) {
                System.out.println(new String(data));
            }
            json.getInt("n");
            inbox.items.removeAllElements();
            JsonArray messages = json.getArray("msgs");
            for (int i = 0; i < messages.size(); i++) {
                InboxMessage inboxMsg = new InboxMessage();
                JsonObject item = messages.getObject(i);
                // Participant uids and names go into the vectors of a fresh InboxMessage for each
                // thread, so nothing needs clearing per thread.
                JsonArray fuids = item.getArray("fuids");
                for (int j = 0; j < fuids.size(); j++) {
                    inboxMsg.fuids.addElement(fuids.getString(j));
                }
                JsonArray fnames = item.getArray("fnames");
                // Names are read over the uids' index range, which pairs name j with uid j.
                for (int j = 0; j < fuids.size(); j++) {
                    inboxMsg.fnames.addElement(fnames.getString(j));
                }
                // Summary fields are read after both participant lists. If one of them throws,
                // this thread is never added and the call returns 0.
                inboxMsg.mid = item.getString("mid");
                inboxMsg.logo = item.getString("flogo");
                inboxMsg.fuid = item.getString("fuid");
                inboxMsg.msgnum = item.getInt("msgnum");
                inboxMsg.unread = item.getInt("unread");
                inboxMsg.mtype = item.getInt("mtype");
                inboxMsg.content = item.getString("abscont");
                inboxMsg.time = item.getString("ctime");
                inbox.items.addElement(inboxMsg);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends message text to the recipients as a form POST. Recipients are joined with commas: a
     * Vector holding "11" and "22" gives uids=11,22, and a null or empty Vector gives an empty
     * uids value.
     */
    public final int sendMessage(String uid2, String verify2, Vector recipients, String mid, String message) {
        DataRecord record = new DataRecord();
        record.kind = 1;
        StringBuffer uids = new StringBuffer();
        if (!(recipients == null || recipients.size() == 0)) {
            for (int i = 0; i < recipients.size(); i++) {
                // A comma goes before every element except the first, so the joined string has no
                // trailing separator.
                if (uids.length() > 0) {
                    uids.append(',');
                }
                // Each element is appended through StringBuffer.append(Object), which uses the
                // element's string form.
                uids.append(recipients.elementAt(i));
            }
        }
        // Only msgcont is URL-encoded. uid, verify, the joined uids and mid are inserted as given,
        // and the commas in uids are sent literally.
        record.body = "uid=" + uid2 + "&verify=" + verify2 + "&uids=" + uids.toString() + "&mid=" + mid + "&msgcont=" + HttpClient.urlEncode(message);
        // The same kind and content type are used by postRecord and replyComment, the other form
        // posts here.
        record.contentType = "application/x-www-form-urlencoded";
        byte[] data = this.http.post(baseUrl + "/msg/post.php", record);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Posts a text record with privacy fixed at 0. Only the content is URL-encoded.
     */
    public final int postRecord(String uid2, String verify2, int iconIndex, String content) {
        DataRecord record = new DataRecord();
        record.kind = 1;
        // The body is a single urlencoded string, so the content must go through urlEncode to keep
        // characters such as & or = from splitting fields.
        record.body = "uid=" + uid2 + "&verify=" + verify2 + "&privacy=" + 0 + "&reccont=" + HttpClient.urlEncode(content);
        record.contentType = "application/x-www-form-urlencoded";
        byte[] data = this.http.post(baseUrl + "/record/post.php", record);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uploads a photo. The caption is URL-encoded; the filename is appended as given, so it must
     * already be URL-safe.
     */
    public final int postPhoto(String uid2, String verify2, String caption, String filename, byte[] photoData) {
        DataRecord record = new DataRecord();
        record.kind = 2;
        record.body = "uid=" + uid2 + "&verify=" + verify2 + "&title=" + HttpClient.urlEncode(caption) + "&srcfilename=" + filename;
        record.data = photoData;
        record.contentType = "multipart/form-data";
        // The form fields are sent as the URL query string, and photoData alone is the request
        // body.
        byte[] data = this.http.post(baseUrl + "/photo/post.php" + '?' + record.body, photoData);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Downloads an icon. cid is used as the full URL, not as a path under baseUrl. Anything null
     * or shorter than 7 characters is rejected with null before any request is made.
     */
    public final byte[] fetchIcon(String cid) {
        byte[] iconData = null;
        if (cid == null || cid.length() < 7) {
            return null;
        }
        byte[] data = this.http.download(cid);
        boolean isImage = false;
        // Recognise GIF, JPEG and PNG headers
        if (data != null && data.length >= 4) {
            isImage = false;
            // Java bytes are signed, so header values above 127 appear as negative numbers in
            // these comparisons. The four-byte minimum covers the highest index read here.
            if (data[0] == 71 && data[1] == 73 && data[2] == 70) {
                isImage = true;
            } else if (data[0] == -1 && data[1] == -40) {
                isImage = true;
            } else if (data[0] == -119 && data[1] == 80 && data[2] == 78 && data[3] == 71) {
                isImage = true;
            }
        }
        if (isImage) {
            iconData = data;
            if (iconData == null) {
                System.out.println("Get icon null...");
            }
        } else {
            // Anything that is not a recognised image, including null or a reply under four bytes,
            // triggers exactly one more download of the same URL. That result is returned without
            // a header check, so callers may still get null or non-image bytes.
            System.out.println("WML received... Retry...");
            iconData = this.http.download(cid);
        }
        return iconData;
    }

    /**
     * Fills thread with a message thread: participant names in fnames, uids in fuids, and the
     * messages in messages.
     */
    public final int loadMessageView(String uid2, String verify2, int count, String mid, ResultLists thread) {
        // n is fixed at 10, and mid selects the thread; mid is appended unencoded.
        byte[] data = this.http.download(baseUrl + "/msg/view.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 10 + "&mid=" + mid);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            // msgnum is read and dropped, and a throw from it is ignored, unlike the other dropped
            // reads, which end the call with 0.
            try {
                json.getInt("msgnum");
            } catch (Exception e) {
            }
            // If this read throws, the call returns 0 before thread is touched.
            json.getString("mid");
            // fnames and fuids are appended without clearing and are paired only by index, so both
            // arrays must come back the same length and in the same order.
            JsonArray fnames = json.getArray("fnames");
            for (int i = 0; i < fnames.size(); i++) {
                thread.fnames.addElement(fnames.getString(i));
            }
            JsonArray fuids = json.getArray("fuids");
            for (int i = 0; i < fuids.size(); i++) {
                thread.fuids.addElement(fuids.getString(i));
            }
            // usernum is read after both name lists have been appended, so a failure here leaves
            // the lists grown and messages untouched.
            json.getInt("usernum");
            // messages is cleared, unlike fnames and fuids, so repeated loads into one holder
            // replace the messages but keep adding participants.
            thread.messages.removeAllElements();
            JsonArray messages = json.getArray("msgs");
            for (int i = 0; i < messages.size(); i++) {
                MessageDetail messageDetail = new MessageDetail();
                JsonObject item = messages.getObject(i);
                messageDetail.logo = item.getString("flogo");
                messageDetail.mid = item.getString("mid");
                messageDetail.fuid = item.getString("fuid");
                messageDetail.fname = item.getString("fname");
                messageDetail.content = item.getString("abscont");
                messageDetail.time = item.getString("ctime");
                thread.messages.addElement(messageDetail);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Lists comment threads into commentList as CommentEntry objects carrying app id, title and
     * thumbnail, with n fixed at 12.
     */
    public final int loadComments(String uid2, String verify2, int count, ItemList commentList) {
        byte[] data = this.http.download(baseUrl + "/comment/index.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            commentList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommentEntry entry = new CommentEntry();
                JsonObject item = comments.getObject(i);
                entry.appId = item.getString("appid");
                entry.title = item.getString("title");
                entry.logo = item.getString("flogo");
                entry.threadCid = item.getString("thread_cid");
                entry.fuid = item.getString("fuid");
                entry.fname = item.getString("fname");
                entry.type = item.getInt("mtype");
                entry.count = item.getInt("cnum");
                // unread is read here, but loadSentComments and loadUserSent do not read it.
                entry.unread = item.getInt("unread");
                entry.content = item.getString("abscont");
                entry.time = item.getString("ctime");
                // thumbnail is required here. In loadSentComments a failed read only sets it to
                // null.
                entry.thumbnail = item.getString("thumbnail");
                entry.lastFuid = item.getString("fuid_last");
                entry.lastFname = item.getString("fname_last");
                entry.lastContent = item.getString("abscont_last");
                entry.lastTime = item.getString("ctime_last");
                commentList.items.addElement(entry);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Loads one comment thread's header and its comments into commentViewData. threadCid is
     * appended unencoded.
     */
    public final int loadCommentView(String uid2, String verify2, int count, String threadCid, CommentViewData commentViewData) {
        byte[] data = this.http.download(baseUrl + "/comment/index_view.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12 + "&thread_cid=" + threadCid);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            commentViewData.threadCid = json.getString("thread_cid");
            commentViewData.type = json.getInt("mtype");
            commentViewData.logo = json.getString("flogo");
            commentViewData.count = json.getInt("cnum");
            try {
                // more is optional. Any nonzero value, for example 2, sets it true; a missing or
                // unreadable key gives false.
                commentViewData.more = json.getInt("more") != 0;
            } catch (Exception e) {
                commentViewData.more = false;
            }
            commentViewData.appId = json.getString("appid");
            commentViewData.title = json.getString("title");
            // The header fields are set before items is cleared, so a failure in the comment list
            // leaves a new header over a partial list.
            commentViewData.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommentItem comment = new CommentItem();
                JsonObject item = comments.getObject(i);
                comment.cid = item.getString("cid");
                comment.fuid = item.getString("fuid");
                comment.fname = item.getString("fname");
                comment.content = item.getString("abscont");
                try {
                    // thumbUrl is optional per comment and becomes null when its read throws. Its
                    // key is camel-case, while the other keys use underscores.
                    comment.thumbUrl = item.getString("thumbUrl");
                } catch (Exception e2) {
                    comment.thumbUrl = null;
                }
                comment.time = item.getString("ctime");
                commentViewData.items.addElement(comment);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e3) {
            return 0;
        }
    }

    public final int replyComment(String uid2, String verify2, String threadCid, String reply) {
        DataRecord record = new DataRecord();
        record.kind = 1;
        record.body = "uid=" + uid2 + "&verify=" + verify2 + "&thread_cid=" + threadCid + "&replycont=" + HttpClient.urlEncode(reply);
        record.contentType = "application/x-www-form-urlencoded";
        byte[] data = this.http.post(baseUrl + "/comment/reply.php", record);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sent-comment threads. Parsing is the same as in loadComments, except that unread is not read
     * and thumbnail is optional.
     */
    public final int loadSentComments(String uid2, String verify2, int count, ItemList commentList) {
        byte[] data = this.http.download(baseUrl + "/comment/send.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            commentList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommentEntry entry = new CommentEntry();
                JsonObject item = comments.getObject(i);
                entry.appId = item.getString("appid");
                entry.title = item.getString("title");
                entry.logo = item.getString("flogo");
                entry.threadCid = item.getString("thread_cid");
                entry.fuid = item.getString("fuid");
                entry.fname = item.getString("fname");
                entry.type = item.getInt("mtype");
                entry.count = item.getInt("cnum");
                entry.content = item.getString("abscont");
                entry.time = item.getString("ctime");
                // If the thumbnail read throws, the field is set to null and the entry is still
                // added.
                try {
                    entry.thumbnail = item.getString("thumbnail");
                } catch (Exception e) {
                    entry.thumbnail = null;
                }
                entry.lastFuid = item.getString("fuid_last");
                entry.lastFname = item.getString("fname_last");
                entry.lastContent = item.getString("abscont_last");
                entry.lastTime = item.getString("ctime_last");
                commentList.items.addElement(entry);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Same as loadCommentView, but against the send endpoint. flogo is not read, so
     * commentSendViewData.logo keeps whatever it held before.
     */
    public final int loadCommentSendView(String uid2, String verify2, int count, String threadCid, CommentViewData commentSendViewData) {
        byte[] data = this.http.download(baseUrl + "/comment/send_view.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12 + "&thread_cid=" + threadCid);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            // These header fields are overwritten before items is cleared, matching the order in
            // loadCommentView.
            commentSendViewData.threadCid = json.getString("thread_cid");
            commentSendViewData.type = json.getInt("mtype");
            commentSendViewData.count = json.getInt("cnum");
            try {
                commentSendViewData.more = json.getInt("more") != 0;
            } catch (Exception e) {
                commentSendViewData.more = false;
            }
            commentSendViewData.appId = json.getString("appid");
            commentSendViewData.title = json.getString("title");
            commentSendViewData.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommentItem comment = new CommentItem();
                JsonObject item = comments.getObject(i);
                comment.cid = item.getString("cid");
                comment.fuid = item.getString("fuid");
                comment.fname = item.getString("fname");
                comment.content = item.getString("abscont");
                try {
                    comment.thumbUrl = item.getString("thumbUrl");
                } catch (Exception e2) {
                    comment.thumbUrl = null;
                }
                comment.time = item.getString("ctime");
                commentSendViewData.items.addElement(comment);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e3) {
            return 0;
        }
    }

    /**
     * Replaces messageList.items with system messages, requesting n=10.
     */
    public final int loadSystemMessages(String uid2, String verify2, int count, ItemList messageList) {
        byte[] data = this.http.download(baseUrl + "/msg/sys.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 10);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            messageList.items.removeAllElements();
            // The array key is sysmsgs; every entry in it becomes one SystemMessage.
            JsonArray messages = json.getArray("sysmsgs");
            for (int i = 0; i < messages.size(); i++) {
                SystemMessage systemMessage = new SystemMessage();
                JsonObject item = messages.getObject(i);
                systemMessage.appId = item.getString("appid");
                systemMessage.content = item.getString("content");
                // flogo is read and dropped, and a throw from it is ignored, so messages without a
                // logo still load.
                try {
                    item.getString("flogo");
                } catch (Exception e) {
                }
                systemMessage.messageId = item.getString("smid");
                // action becomes true for any nonzero value, for example 1 or -1, and false only
                // for 0.
                systemMessage.action = item.getInt("action") != 0;
                systemMessage.time = item.getString("ctime");
                messageList.items.addElement(systemMessage);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Replaces birthdayList.entries with entries from the birthday endpoint, requesting n=15.
     */
    public final int loadBirthdays(String uid2, String verify2, int count, EntryList birthdayList) {
        byte[] data = this.http.download(baseUrl + "/msg/birthday.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 15);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            birthdayList.entries.removeAllElements();
            // Birthday entries come from an array keyed sysmsgs, the same key loadSystemMessages
            // reads.
            JsonArray birthdays = json.getArray("sysmsgs");
            for (int i = 0; i < birthdays.size(); i++) {
                UpgradeInfo birthday = new UpgradeInfo();
                JsonObject item = birthdays.getObject(i);
                birthday.logo = item.getString("flogo");
                birthday.smid = item.getString("smid");
                birthday.fuid = item.getString("fuid");
                birthday.fname = item.getString("fname");
                birthday.birthday = item.getString("bday");
                birthday.description = item.getString("description");
                // The flag is inverted: presentSent 0 gives presentNotSent true, and any other
                // value, for example 1, gives false.
                birthday.presentNotSent = item.getInt("presentSent") == 0;
                birthday.time = item.getString("ctime");
                birthdayList.entries.addElement(birthday);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sends a gift tied to a system message as a GET. Only msg is URL-encoded; fuid and smid go in
     * as given.
     */
    public final int sendGift(String uid2, String verify2, String fuid, String smid, String message) {
        byte[] data = this.http.download(baseUrl + "/msg/send_gift.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid + "&smid=" + smid + "&msg=" + HttpClient.urlEncode(message));
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Reads a user's comment thread. The header keys are read and dropped; only the comment list
     * is kept.
     */
    public final int loadUserCommentView(String uid2, String verify2, int count, String threadCid, ItemList commentList) {
        byte[] data = this.http.download(baseUrl + "/comment/uindex_view.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12 + "&thread_cid=" + threadCid);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            json.getString("thread_cid");
            json.getInt("mtype");
            json.getInt("cnum");
            // more is optional here. The other header reads, including the top-level flogo, end
            // the call with 0 if they throw, before the list is cleared.
            try {
                json.getInt("more");
            } catch (Exception e) {
            }
            json.getString("flogo");
            commentList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                UserCommentItem comment = new UserCommentItem();
                JsonObject item = comments.getObject(i);
                comment.cid = item.getString("cid");
                comment.fuid = item.getString("fuid");
                comment.fname = item.getString("fname");
                comment.content = item.getString("abscont");
                comment.logo = item.getString("flogo");
                comment.time = item.getString("ctime");
                commentList.items.addElement(comment);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Sent threads for the user go into sendList as CommentEntry objects. appid, title, thumbnail,
     * fuid_last and fname_last are not read, so those fields stay as a fresh CommentEntry has
     * them.
     */
    public final int loadUserSent(String uid2, String verify2, int count, ItemList sendList) {
        byte[] data = this.http.download(baseUrl + "/comment/usend.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            sendList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                CommentEntry entry = new CommentEntry();
                JsonObject item = comments.getObject(i);
                entry.logo = item.getString("flogo");
                entry.threadCid = item.getString("thread_cid");
                entry.fuid = item.getString("fuid");
                entry.fname = item.getString("fname");
                entry.type = item.getInt("mtype");
                entry.count = item.getInt("cnum");
                entry.content = item.getString("abscont");
                entry.time = item.getString("ctime");
                entry.lastContent = item.getString("abscont_last");
                entry.lastTime = item.getString("ctime_last");
                sendList.items.addElement(entry);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Replaces commentList.items with one sent thread's comments.
     */
    public final int loadUserSendView(String uid2, String verify2, int count, String threadCid, ItemList commentList) {
        byte[] data = this.http.download(baseUrl + "/comment/usend_view.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 12 + "&thread_cid=" + threadCid);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            json.getString("thread_cid");
            json.getInt("mtype");
            json.getInt("cnum");
            // more is optional, and its value is dropped either way.
            try {
                json.getInt("more");
            } catch (Exception e) {
            }
            commentList.items.removeAllElements();
            JsonArray comments = json.getArray("comments");
            for (int i = 0; i < comments.size(); i++) {
                ProductInfo comment = new ProductInfo();
                JsonObject item = comments.getObject(i);
                comment.logo = item.getString("flogo");
                comment.cid = item.getString("cid");
                comment.fuid = item.getString("fuid");
                comment.fname = item.getString("fname");
                comment.content = item.getString("abscont");
                comment.time = item.getString("ctime");
                commentList.items.addElement(comment);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Lists friends with mature produce, with n fixed at 20. mtime is optional; when its read
     * throws, the field stays as a fresh FriendEntry has it.
     */
    public final int loadFriendMature(String uid2, String verify2, int count, ItemList friendList) {
        byte[] data = this.http.download(baseUrl + "/house/garden/getfriendmature.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 20);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            friendList.items.removeAllElements();
            JsonArray friends = json.getArray("friends");
            for (int i = 0; i < friends.size(); i++) {
                FriendEntry friendEntry = new FriendEntry();
                JsonObject item = friends.getObject(i);
                friendEntry.logo = item.getString("flogo");
                friendEntry.fuid = item.getString("fuid");
                friendEntry.fname = item.getString("fname");
                // The short cast keeps the low 16 bits: values from -32768 to 32767 pass
                // unchanged, while 40000 would become -25536.
                friendEntry.mature = (short) item.getInt("mature");
                try {
                    friendEntry.mtime = item.getString("mtime");
                } catch (Exception e) {
                }
                friendList.items.addElement(friendEntry);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Loads a garden. A null fuid sends an empty fuid value. gardenData is untouched when ret
     * reads as the string -7.
     */
    public final int loadGarden(String uid2, String verify2, String fuid, GardenData gardenData) {
        byte[] data;
        if (fuid == null) {
            data = this.http.download(baseUrl + "/house/garden/index.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=");
        } else {
            data = this.http.download(baseUrl + "/house/garden/index.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid);
        }
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            // ret is first read as a string so -7 can be spotted before any other key is required.
            // For every other value, parsing continues and ret is read again as an int at the end.
            String ret = json.getString("ret");
            if (ret != null && ret.equals("-7")) {
                return -7;
            }
            // These top-level values are read and dropped. If one throws, the call returns 0
            // before crops is cleared.
            json.getInt("n");
            json.getString("cash");
            json.getString("ranktip");
            json.getString("tcharms");
            gardenData.friendName = json.getString("fname");
            gardenData.fuid = json.getString("fuid");
            gardenData.logo = json.getString("flogo");
            // crops is cleared only after the header fields are written, so a failure in the crops
            // array leaves new header fields beside a partial crops list.
            gardenData.crops.removeAllElements();
            JsonArray crops = json.getArray("crops");
            for (int i = 0; i < crops.size(); i++) {
                // Per crop: "farmnum", "status", "shared" and "stealed" are narrowed to shorts.
                // The other keys are required but ignored.
                Slot slot = new Slot();
                JsonObject item = crops.getObject(i);
                item.getInt("cropsid");
                slot.farmNum = (short) item.getInt("farmnum");
                slot.name = item.getString("name");
                item.getString("growper");
                slot.growDesc = item.getString("growdesc");
                slot.status = (short) item.getInt("status");
                slot.shared = (short) item.getInt("shared");
                item.getString("sharename");
                slot.stolen = (short) item.getInt("stealed");
                slot.harvestTime = item.getString("htime");
                gardenData.crops.addElement(slot);
            }
            // uid is replaced from the reply whatever ret2 is, and ret2 is returned as read.
            int ret2 = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret2 == 1) {
                return ret2;
            }
            return ret2;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Harvests one plot. fuid and farmNum go in unencoded, and the reply's retdesc text is copied
     * into actionResult.message.
     */
    public final int harvestCrop(String uid2, String verify2, String fuid, String farmNum, ActionResult actionResult) {
        byte[] data = this.http.download(baseUrl + "/house/garden/havest.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid + "&farmnum=" + farmNum);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            // retdesc is read after uid. If this read throws, this.uid is already updated while
            // the method returns 0 and actionResult is unchanged.
            actionResult.message = json.getString("retdesc");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Same parsing as loadFriendMature, but against the ranch endpoint, with n fixed at 20.
     */
    public final int loadFriendProducts(String uid2, String verify2, int count, ItemList friendList) {
        byte[] data = this.http.download(baseUrl + "/house/ranch/getfriendproduct2.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&n=" + 20);
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            json.getInt("n");
            friendList.items.removeAllElements();
            JsonArray friends = json.getArray("friends");
            for (int i = 0; i < friends.size(); i++) {
                FriendEntry friendEntry = new FriendEntry();
                JsonObject item = friends.getObject(i);
                friendEntry.logo = item.getString("flogo");
                friendEntry.fuid = item.getString("fuid");
                friendEntry.fname = item.getString("fname");
                friendEntry.mature = (short) item.getInt("mature");
                try {
                    friendEntry.mtime = item.getString("mtime");
                } catch (Exception e) {
                }
                friendList.items.addElement(friendEntry);
            }
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e2) {
            return 0;
        }
    }

    /**
     * Loads a ranch. A null fuid sends an empty value, and a "-7" ret string returns
     * early with ranch untouched.
     */
    public final int loadRanch(String uid2, String verify2, String fuid, ItemCard ranch) {
        byte[] data;
        if (fuid == null) {
            data = this.http.download(baseUrl + "/house/ranch/index.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=");
        } else {
            data = this.http.download(baseUrl + "/house/ranch/index.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid);
        }
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            String ret = json.getString("ret");
            if (ret != null && ret.equals("-7")) {
                return -7;
            }
            json.getInt("n");
            json.getString("cash");
            json.getString("ranktip");
            json.getString("tcharms");
            ranch.fname = json.getString("fname");
            ranch.fuid = json.getString("fuid");
            ranch.logo = json.getString("flogo");
            // Both lists are cleared before parsing.
            ranch.products.removeAllElements();
            ranch.animals.removeAllElements();
            JsonArray animals = json.getArray("animals");
            for (int i = 0; i < animals.size(); i++) {
                AnimalEntry animalEntry = new AnimalEntry();
                JsonObject item = animals.getObject(i);
                // animalsid is read as a long, the same type as the animalId that harvestRanch and
                // getRanchProduct take.
                animalEntry.animalId = item.getLong("animalsid");
                animalEntry.name = item.getString("name");
                animalEntry.growPer = item.getString("growper");
                animalEntry.growDesc = item.getString("growdesc");
                animalEntry.status = (short) item.getInt("status");
                // As with the other casts here, narrowing to short keeps only the low 16 bits.
                animalEntry.product = (short) item.getInt("bproduct");
                animalEntry.harvestTime = item.getString("htime");
                ranch.animals.addElement(animalEntry);
            }
            // Products are parsed after all animals, so a bad product leaves a complete animal
            // list and a partial product list.
            JsonArray products = json.getArray("products");
            for (int i = 0; i < products.size(); i++) {
                ProductEntry productEntry = new ProductEntry();
                JsonObject item = products.getObject(i);
                productEntry.name = item.getString("name");
                productEntry.key = item.getString("skey");
                productEntry.type = (short) item.getInt("type");
                productEntry.count = (short) item.getInt("pnum");
                // htime is required for each product, but its value is dropped.
                item.getString("htime");
                productEntry.description = item.getString("pdesc");
                productEntry.stolen = (short) item.getInt("stealed");
                ranch.products.addElement(productEntry);
            }
            int ret2 = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret2 == 1) {
                return ret2;
            }
            return ret2;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Harvests either an animal or a product depending on productKey, and copies retdesc into
     * actionResult. A null fuid is sent as an empty value.
     */
    public final int harvestRanch(String uid2, String verify2, String fuid, long animalId, String productKey, short type, ActionResult actionResult) {
        byte[] data;
        if (fuid == null) {
            fuid = "";
        }
        // With no productKey, the animal id is sent and skey and type are empty; for example,
        // animalId 5 gives animalsid=5&skey=&type=. Otherwise skey and type are sent (key k and
        // type 2 give skey=k&type=2) and animalsid is empty.
        if (productKey == null || productKey.length() == 0) {
            data = this.http.download(baseUrl + "/house/ranch/havest.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid + "&animalsid=" + animalId + "&skey=&type=");
        } else {
            data = this.http.download(baseUrl + "/house/ranch/havest.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + fuid + "&skey=" + productKey + "&type=" + type + "&animalsid=");
        }
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            // As in harvestCrop, a throw here comes after uid is updated and leaves actionResult
            // unchanged.
            actionResult.message = json.getString("retdesc");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Collects an animal's product. Both branches send the same parameters in a different order,
     * and a null fuid becomes an empty value.
     */
    public final int getRanchProduct(String uid2, String verify2, String fuid, long animalId, ActionResult actionResult) {
        byte[] data;
        if (fuid == null) {
            data = this.http.download(baseUrl + "/house/ranch/product.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&fuid=" + "&animalsid=" + animalId);
        } else {
            data = this.http.download(baseUrl + "/house/ranch/product.php" + "?uid=" + uid2 + "&animalsid=" + animalId + "&fuid=" + fuid + "&verify=" + verify2);
        }
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            actionResult.message = json.getString("retdesc");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Posts a comment as a GET. id and ownerUid are appended unencoded as id and ouid, type is
     * sent as a decimal int, and only content is URL-encoded.
     */
    public final int postComment(String uid2, String verify2, String id, String ownerUid, int type, String content) {
        byte[] data = this.http.download(baseUrl + "/comment/post.php" + "?uid=" + uid2 + "&verify=" + verify2 + "&id=" + id + "&ouid=" + ownerUid + "&type=" + type + "&content=" + HttpClient.urlEncode(content));
        if (data == null || data.length == 0) {
            return 0;
        }
        try {
            JsonObject json = new JsonObject(new String(data));
            int ret = json.getInt("ret");
            this.uid = json.getString("uid");
            if (ret == 1) {
                return ret;
            }
            return ret;
        } catch (Exception e) {
            return 0;
        }
    }
}
