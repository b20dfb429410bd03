/*
 * Exercises ApiClient end to end against a StandInServer that is started on a free port before
 * each test and stopped after it, with the client already logged in as Ann. Calls return 1 on
 * success. They return a negative code the server sends: -1 for a wrong password, -2 for a bad
 * verify or uid, -3 for a repeated one-off action, -7 for some gardens and ranches. They return 0
 * when the answer is empty, unreadable, lacks required keys or never arrives. Results land in the
 * holder object passed in. Tests log in further users so that a change made by one user is checked
 * through another user's view. The answering helper serves a single fixed body to pin down parsing
 * on its own.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServer;

public class ApiClientTest {

    private StandInServer server;

    private ApiClient api;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, and server.base() later gives the URL that
        // reaches it.
        server = StandInServer.start(0);
        // Every test starts from Ann's session, so api.uid and api.verify are ready to pass as
        // credentials.
        api = login("ann@example.com", "apple1");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A password login must return 1, and the returned client then carries uid, verify and
     * wapVerify from the answer for later calls.
     */
    private ApiClient login(String email, String password) {
        ApiClient client = new ApiClient(server.base());
        assertEquals(1, client.forceLogin(email, password, "j2me"));
        return client;
    }

    /** An ApiClient whose every call gets this body with status 200. */
    private static ApiClient answering(String body) throws Exception {
        // The server is bound to loopback on a system-chosen port, and every path under "/" gets
        // the same answer.
        HttpServer fixed = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] bytes = body.getBytes("UTF-8");
        fixed.createContext("/", exchange -> {
            // A length of -1 tells HttpServer there is no body, whereas 0 would switch it to
            // chunked framing, so an empty answer goes out as a plain zero-length response.
            exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fixed.start();
        return new ApiClient("http://127.0.0.1:" + fixed.getAddress().getPort());
    }

    @Test
    public void logsInWithPasswordThenAutomaticallyWithStoredUidAndVerify() {
        // Ann's password login yields uid 1001, and the verify from that login is what autoLogin
        // takes together with the uid.
        assertEquals("1001", api.uid);
        ApiClient later = new ApiClient(server.base());
        assertEquals(1, later.autoLogin(api.uid, api.verify, "j2me"));
        // An auto-login with the stored pair must end with the same wapVerify as the password
        // login.
        assertEquals(api.wapVerify, later.wapVerify);
        // A wrong password gives -1, while a verify the server does not hold gives -2.
        assertEquals(-1, new ApiClient(server.base()).forceLogin("ann@example.com", "wrong", "j2me"));
        assertEquals(-2, new ApiClient(server.base()).autoLogin("1001", "stale", "j2me"));
    }

    @Test
    public void updatedStatusShowsOnHome() {
        // The text mixes an emoticon, an ampersand and a non-ASCII character, so it reads back
        // equal only if the request encodes it and the answer decodes it intact.
        assertEquals(1, api.updateStatus(api.uid, api.verify, "Snow :) & sun \u4e00"));
        HomeData home = new HomeData();
        assertEquals(1, api.loadHome(api.uid, api.verify, 10, home));
        assertEquals("Ann Lee", home.realName);
        assertEquals("Snow :) & sun \u4e00", home.note);
        // The logo arrives as a full URL under the server's own base.
        assertEquals(server.base() + "/icon/1001.png", home.logo);
        // news holds one Choice per friend, each with its MediaInfo items, and Bob's comes first.
        Choice bob = (Choice) home.news.elementAt(0);
        assertEquals("Bob Chen", bob.fname);
        assertEquals("Busy week :(", ((MediaInfo) bob.items.elementAt(0)).intro);
    }

    @Test
    public void loadsNotices() {
        ItemList notices = new ItemList();
        assertEquals(1, api.loadNotices(api.uid, api.verify, "0", notices));
        // Notice types index this array, so a type of 6 or more would throw here, and slot 0 is
        // expected to end as 0.
        int[] counts = new int[6];
        for (int i = 0; i < notices.items.size(); i++) {
            Notice notice = (Notice) notices.items.elementAt(i);
            counts[notice.type] = notice.count;
        }
        assertArrayEquals(new int[] { 0, 1, 1, 1, 2, 1 }, counts);
    }

    @Test
    public void sentMessageShowsInTheThreadAndNewThreadsInTheInbox() {
        ItemList inbox = new ItemList();
        assertEquals(1, api.loadInbox(api.uid, api.verify, 10, inbox));
        InboxMessage first = (InboxMessage) inbox.items.elementAt(0);
        // The first inbox thread is m1 with Bob, and it has one unread message.
        assertEquals("m1", first.mid);
        assertEquals("Bob Chen", first.fnames.elementAt(0));
        assertEquals(1, first.unread);
        Vector to = new Vector();
        to.addElement("1002");
        // Naming thread m1 adds the message to that existing thread rather than starting a new
        // one.
        assertEquals(1, api.sendMessage(api.uid, api.verify, to, "m1", "See you & bring \u4e00 cake"));
        ResultLists thread = new ResultLists();
        assertEquals(1, api.loadMessageView(api.uid, api.verify, 10, "m1", thread));
        // The thread lists 1002 as the other party, and the new message comes last, under Ann's
        // name.
        assertEquals("1002", thread.fuids.elementAt(0));
        MessageDetail last = (MessageDetail) thread.messages.lastElement();
        assertEquals("See you & bring \u4e00 cake", last.content);
        assertEquals("Ann Lee", last.fname);
        // Reusing the Vector with a second uid and an empty thread id starts a new thread, so the
        // inbox grows to three and its last entry lists both recipients.
        to.addElement("1003");
        assertEquals(1, api.sendMessage(api.uid, api.verify, to, "", "Both of you"));
        assertEquals(1, api.loadInbox(api.uid, api.verify, 10, inbox));
        assertEquals(3, inbox.items.size());
        assertEquals(2, ((InboxMessage) inbox.items.lastElement()).fuids.size());
    }

    @Test
    public void postedRecordAndPhotoReachFriendsNewsAndThePhotoIsFetchedAsIcon() {
        assertEquals(1, api.postRecord(api.uid, api.verify, 0, "New barn"));
        // These eight bytes begin with the GIF header, and they must come back unchanged through
        // fetchIcon at the end of the test.
        byte[] gif = { 'G', 'I', 'F', '8', '9', 'a', 1, 0 };
        assertEquals(1, api.postPhoto(api.uid, api.verify, "My barn", "barn.gif", gif));
        // Bob logs in as a second client so that Ann's posts are seen through his home.
        ApiClient bob = login("bob@example.com", "banana2");
        HomeData home = new HomeData();
        assertEquals(1, bob.loadHome(bob.uid, bob.verify, 10, home));
        // Ann's entry is first in Bob's news, and it lists the photo before the record posted
        // earlier.
        Choice ann = (Choice) home.news.elementAt(0);
        assertEquals("1001", ann.fuid);
        MediaInfo photo = (MediaInfo) ann.items.elementAt(0);
        assertEquals("My barn", photo.intro);
        assertEquals("New barn", ((MediaInfo) ann.items.elementAt(1)).intro);
        assertArrayEquals(gif, bob.fetchIcon(photo.thumbnail));
    }

    @Test
    public void fetchesIconsAndRetriesWhenNoImageComes() {
        byte[] png = api.fetchIcon(server.base() + "/icon/1002.png");
        // A PNG file begins with byte 0x89 and then 'P', so these two bytes show that image data
        // came back.
        assertEquals((byte) 0x89, png[0]);
        assertEquals('P', png[1]);
        // A URL too short to fetch and a path that yields no image both give null rather than an
        // empty array.
        assertNull(api.fetchIcon("short"));
        assertNull(api.fetchIcon(server.base() + "/photos/none"));
    }

    @Test
    public void receivedCommentsAreViewedRepliedToAndNewOnesPosted() {
        ItemList comments = new ItemList();
        assertEquals(1, api.loadComments(api.uid, api.verify, 12, comments));
        CommentEntry entry = (CommentEntry) comments.items.elementAt(0);
        // The received thread c1 was started by Bob and last answered by Cai, with one unread. Its
        // thumbnail reads as an empty string here, while the sent list leaves it null.
        assertEquals("c1", entry.threadCid);
        assertEquals("Bob Chen", entry.fname);
        assertEquals("Cai Wen", entry.lastFname);
        assertEquals(1, entry.unread);
        assertEquals("", entry.thumbnail);
        assertEquals(1, api.replyComment(api.uid, api.verify, "c1", "Thanks both!"));
        CommentViewData view = new CommentViewData();
        // After Ann's reply the view holds three comments with no more to page, and her reply is
        // the last one.
        assertEquals(1, api.loadCommentView(api.uid, api.verify, 12, "c1", view));
        assertEquals("Weekend hike", view.title);
        assertEquals(3, view.count);
        assertFalse(view.more);
        assertEquals("Thanks both!", ((CommentItem) view.items.lastElement()).content);
        ApiClient cai = login("cai@example.com", "cherry3");
        // Cai's comment on r1, with owner 1001 and type 1, lands in Ann's thread c1, which then
        // shows Cai's text as the latest with one unread.
        assertEquals(1, cai.postComment(cai.uid, cai.verify, "r1", "1001", 1, "Again!"));
        assertEquals(1, api.loadComments(api.uid, api.verify, 12, comments));
        entry = (CommentEntry) comments.items.elementAt(0);
        assertEquals("Again!", entry.lastContent);
        assertEquals(1, entry.unread);
    }

    @Test
    public void sentCommentsAndTheirThreadsLoad() {
        ItemList sent = new ItemList();
        assertEquals(1, api.loadSentComments(api.uid, api.verify, 12, sent));
        // Ann has sent into a single thread, c2.
        assertEquals(1, sent.items.size());
        CommentEntry entry = (CommentEntry) sent.items.elementAt(0);
        assertEquals("c2", entry.threadCid);
        assertNull(entry.thumbnail);
        CommentViewData view = new CommentViewData();
        assertEquals(1, api.loadCommentSendView(api.uid, api.verify, 12, "c2", view));
        assertEquals("Finished the fence", view.title);
        assertEquals("Looks solid", ((CommentItem) view.items.elementAt(0)).content);
    }

    @Test
    public void commentsOnTheUserAndSentToOthersLoad() {
        ApiClient cai = login("cai@example.com", "cherry3");
        // Cai writes on Ann's wall, with target and owner both 1001 and type 0, which adds to wall
        // thread c3 and takes its count to 2.
        assertEquals(1, cai.postComment(cai.uid, cai.verify, "1001", "1001", 0, "And a happy new year"));
        ItemList received = new ItemList();
        assertEquals(1, api.loadUserComments(api.uid, api.verify, 12, received));
        RecordInfo wall = (RecordInfo) received.items.elementAt(0);
        assertEquals("c3", wall.threadCid);
        assertEquals(2, wall.count);
        assertEquals("And a happy new year", wall.lastContent);
        ItemList thread = new ItemList();
        assertEquals(1, api.loadUserCommentView(api.uid, api.verify, 12, "c3", thread));
        assertEquals("Happy holidays :D", ((UserCommentItem) thread.items.elementAt(0)).content);
        ItemList sent = new ItemList();
        // The comments Ann sent to others open on thread c4, whose view items are read as
        // ProductInfo.
        assertEquals(1, api.loadUserSent(api.uid, api.verify, 12, sent));
        CommentEntry toBob = (CommentEntry) sent.items.elementAt(0);
        assertEquals("c4", toBob.threadCid);
        ItemList sentThread = new ItemList();
        assertEquals(1, api.loadUserSendView(api.uid, api.verify, 12, "c4", sentThread));
        assertEquals("Thanks for the seeds", ((ProductInfo) sentThread.items.elementAt(0)).content);
    }

    @Test
    public void loadsSystemMessages() {
        ItemList messages = new ItemList();
        assertEquals(1, api.loadSystemMessages(api.uid, api.verify, 10, messages));
        SystemMessage first = (SystemMessage) messages.items.elementAt(0);
        assertEquals("Your carrots are ripe", first.content);
        // The first system message carries an action and the second does not.
        assertTrue(first.action);
        assertFalse(((SystemMessage) messages.items.elementAt(1)).action);
    }

    @Test
    public void giftForABirthdayIsSentOnce() {
        EntryList birthdays = new EntryList();
        assertEquals(1, api.loadBirthdays(api.uid, api.verify, 15, birthdays));
        UpgradeInfo cai = (UpgradeInfo) birthdays.entries.elementAt(0);
        assertEquals("Cai Wen", cai.fname);
        assertTrue(cai.presentNotSent);
        // A gift for a birthday goes through once, and a second try for the same smid gives -3.
        // After that, the birthday list shows presentNotSent cleared.
        assertEquals(1, api.sendGift(api.uid, api.verify, cai.fuid, cai.smid, "Happy birthday!"));
        assertEquals(-3, api.sendGift(api.uid, api.verify, cai.fuid, cai.smid, "Again"));
        assertEquals(1, api.loadBirthdays(api.uid, api.verify, 15, birthdays));
        assertFalse(((UpgradeInfo) birthdays.entries.elementAt(0)).presentNotSent);
        ApiClient caiClient = login("cai@example.com", "cherry3");
        ItemList messages = new ItemList();
        assertEquals(1, caiClient.loadSystemMessages(caiClient.uid, caiClient.verify, 10, messages));
        // Cai sees the gift as a system message with the sender's name put in front of the text.
        assertEquals("Ann Lee: Happy birthday!", ((SystemMessage) messages.items.elementAt(0)).content);
    }

    @Test
    public void gardenIsHarvestedAndFriendsCropsPickedOnce() {
        ItemList friends = new ItemList();
        assertEquals(1, api.loadFriendMature(api.uid, api.verify, 20, friends));
        FriendEntry bob = (FriendEntry) friends.items.elementAt(0);
        assertEquals("1002", bob.fuid);
        // Bob has 2 mature crops, and the second friend has no mtime at all.
        assertEquals(2, bob.mature);
        assertNull(((FriendEntry) friends.items.elementAt(1)).mtime);
        ActionResult result = new ActionResult();
        // Picking from Bob's slot 1 works once, and repeating it gives -3. An empty fuid harvests
        // Ann's own garden instead.
        assertEquals(1, api.harvestCrop(api.uid, api.verify, "1002", "1", result));
        assertEquals("Picked Pumpkin", result.message);
        assertEquals(-3, api.harvestCrop(api.uid, api.verify, "1002", "1", result));
        assertEquals(1, api.harvestCrop(api.uid, api.verify, "", "1", result));
        GardenData garden = new GardenData();
        // A null fuid loads Ann's own garden, so friendName holds her own name.
        assertEquals(1, api.loadGarden(api.uid, api.verify, null, garden));
        assertEquals("Ann Lee", garden.friendName);
        Slot carrot = (Slot) garden.crops.elementAt(0);
        assertEquals(3, carrot.status);
        assertEquals(1, carrot.farmNum);
        assertEquals(1, api.loadGarden(api.uid, api.verify, "1002", garden));
        // Bob's garden now marks slot 1 as stolen from once.
        assertEquals(1, ((Slot) garden.crops.elementAt(0)).stolen);
        // The -7 for uid 1004 leaves the holder as the previous load filled it, so fuid is still
        // 1002.
        assertEquals(-7, api.loadGarden(api.uid, api.verify, "1004", garden));
        assertEquals("1002", garden.fuid);
    }

    @Test
    public void ranchProduceIsCollectedSoldAndTaken() {
        ItemList friends = new ItemList();
        assertEquals(1, api.loadFriendProducts(api.uid, api.verify, 20, friends));
        assertEquals(2, ((FriendEntry) friends.items.elementAt(0)).mature);
        ItemCard ranch = new ItemCard();
        assertEquals(1, api.loadRanch(api.uid, api.verify, null, ranch));
        AnimalEntry cow = (AnimalEntry) ranch.animals.elementAt(0);
        // The id is above the int range, so it must survive as a long through parsing and into the
        // request.
        assertEquals(5000000001L, cow.animalId);
        ActionResult result = new ActionResult();
        // Collecting the cow's product works once, and the second try gives -3.
        assertEquals(1, api.getRanchProduct(api.uid, api.verify, null, cow.animalId, result));
        assertEquals(-3, api.getRanchProduct(api.uid, api.verify, null, cow.animalId, result));
        // With the animal id, an empty product key and a count of 0, the call sells the animal,
        // which leaves one animal on the ranch.
        assertEquals(1, api.harvestRanch(api.uid, api.verify, null, cow.animalId, "", (short) 0, result));
        assertEquals("Sold Cow", result.message);
        // Taking wool from Bob's ranch works once, and the repeat gives -3.
        assertEquals(1, api.harvestRanch(api.uid, api.verify, "1002", 0, "wool", (short) 1, result));
        assertEquals(-3, api.harvestRanch(api.uid, api.verify, "1002", 0, "wool", (short) 1, result));
        assertEquals(1, api.harvestRanch(api.uid, api.verify, null, 0, "milk", (short) 1, result));
        assertEquals(1, api.loadRanch(api.uid, api.verify, null, ranch));
        assertEquals(1, ranch.animals.size());
        // Ann's products then list egg with 3 and wool with 1, two entries in that order.
        ProductEntry eggs = (ProductEntry) ranch.products.elementAt(0);
        ProductEntry wool = (ProductEntry) ranch.products.elementAt(1);
        assertEquals("egg", eggs.key);
        assertEquals(3, eggs.count);
        assertEquals("wool", wool.key);
        assertEquals(1, wool.count);
        assertEquals(2, ranch.products.size());
        assertEquals(1, api.loadRanch(api.uid, api.verify, "1002", ranch));
        assertEquals(3, ((ProductEntry) ranch.products.elementAt(0)).count);
        // Bob's first product shows 3 left and one theft.
        assertEquals(1, ((ProductEntry) ranch.products.elementAt(0)).stolen);
        assertEquals(-7, api.loadRanch(api.uid, api.verify, "1003", ranch));
    }

    @Test
    public void resumedWorkerRunsAnOnlineCheck() throws Exception {
        // The test reads HttpClient fields directly and waits on its monitor.
        HttpClient http = api.http;
        api.resumeWorker();
        synchronized (http) {
            // The loop runs while ready is true, for at most five seconds. wait(100) releases the
            // monitor and returns after at most 100 ms, so the flag is rechecked even without a
            // notify.
            for (long end = System.currentTimeMillis() + 5000; http.ready && System.currentTimeMillis() < end;) {
                http.wait(100);
            }
        }
        assertEquals(1, http.state);
        assertEquals(1, http.responseId);
        // The index must be above 0, so the key cannot open the tag, and a failure prints the
        // whole tag.
        assertTrue(http.responseTag, http.responseTag.indexOf("\"online\":1") > 0);
    }

    @Test
    public void wrongVerifyGivesTheServersErrorRet() {
        // Any call made with a bad verify, or with an unknown uid, returns -2.
        assertEquals(-2, api.updateStatus(api.uid, "wrong", "x"));
        assertEquals(-2, api.postRecord(api.uid, "wrong", 0, "x"));
        assertEquals(-2, api.harvestCrop("9999", api.verify, "", "1", new ActionResult()));
    }

    @Test
    public void emptyUnreadableOrShortAnswersGiveZero() throws Exception {
        // An empty body, a non-JSON page, a ret with no other keys, and a ret with only a uid all
        // give 0, as does an address where the connection is expected to fail.
        assertEquals(0, answering("").loadHome("1", "v", 10, new HomeData()));
        assertEquals(0, answering("<wml>busy</wml>").loadNotices("1", "v", "0", new ItemList()));
        assertEquals(0, answering("{\"ret\":1}").updateStatus("1", "v", "x"));
        assertEquals(0, answering("{\"ret\":1,\"uid\":\"1\"}").harvestCrop("1", "v", "", "1", new ActionResult()));
        assertEquals(0, new ApiClient("http://127.0.0.1:1").loadHome("1", "v", 10, new HomeData()));
    }

    @Test
    public void sevenAnswerEndsGardenAndRanchEarly() throws Exception {
        ApiClient client = answering("{\"ret\":\"-7\"}");
        GardenData garden = new GardenData();
        // ret arrives as the string "-7" yet is still read as -7, and loading stops before the
        // holder is filled, so friendName stays null.
        assertEquals(-7, client.loadGarden("1", "v", "2", garden));
        assertNull(garden.friendName);
        assertEquals(-7, client.loadRanch("1", "v", null, new ItemCard()));
    }

    @Test
    public void optionalKeysMayBeMissing() throws Exception {
        HomeData home = new HomeData();
        assertEquals(1, answering("{\"ret\":1,\"uid\":\"1\",\"realname\":\"A\",\"note\":\"n\",\"logo\":\"l\",\"n\":1,"
                + "\"news\":[{\"fuid\":\"2\",\"fname\":\"B\",\"items\":[{\"ntype\":1,\"intro\":\"i\",\"ctime\":\"t\"}]}]}")
                .loadHome("1", "v", 10, home));
        // With no note time in the answer, noteTime is set to this fixed value.
        assertEquals("12345678", home.noteTime);
        MediaInfo item = (MediaInfo) ((Choice) home.news.elementAt(0)).items.elementAt(0);
        // A news item without thumbnail or id keys leaves both fields null.
        assertNull(item.thumbnail);
        assertNull(item.id);
        ItemList comments = new ItemList();
        String comment = "{\"ret\":1,\"uid\":\"1\",\"n\":1,\"comments\":[{\"appid\":\"1\",\"title\":\"t\",\"flogo\":\"l\",\"thread_cid\":\"c\",\"fuid\":\"2\","
                + "\"fname\":\"B\",\"mtype\":1,\"cnum\":1,\"unread\":0,\"abscont\":\"a\",\"ctime\":\"t\",\"fuid_last\":\"2\","
                + "\"fname_last\":\"B\",\"abscont_last\":\"a\",\"ctime_last\":\"t\"}]}";
        // The same comment without a thumbnail fails for received comments but is accepted for
        // sent ones, where thumbnail stays null.
        assertEquals(0, answering(comment).loadComments("1", "v", 12, comments));
        assertEquals(1, answering(comment).loadSentComments("1", "v", 12, comments));
        assertNull(((CommentEntry) comments.items.elementAt(0)).thumbnail);
    }
}
