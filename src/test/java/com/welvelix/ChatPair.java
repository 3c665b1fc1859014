package com.welvelix;

import static com.android.slidingmenu.activities.ProfileBackend.post;
import static com.android.slidingmenu.activities.ProfileBackend.rate;
import static com.android.slidingmenu.activities.ProfileBackend.signedInAs;

import com.melletix.Host;
import com.melletix.melletix.utility.Constant;
import com.welvelix.service.XmppService;
import com.welvelix.utils.Constants;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * A matched pair on the servers of stubs/: "me" is the app's user (default pref facebookid, signed in
 * through XmppService as LoginActivity does), the peer is a plain XMPP client whose received message
 * bodies land in {@link #inbox}. Ids are new on every run, since the servers keep their state.
 */
public class ChatPair {
    public static final String PASSWORD = "YOUR_XMPP_PASSWORD";
    public final String me = "c" + System.nanoTime(), peer = "p" + System.nanoTime();
    public final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
    public XMPPTCPConnection peerConnection;

    public ChatPair() {
        signedInAs(me);
    }

    /** Both sign in to the backend and like each other, which makes them a match. */
    public ChatPair match() throws Exception {
        for (String[] u : new String[][]{{me, "Me"}, {peer, "Peer"}}) {
            post(Constant.login_url, "ent_user_fbid", u[0], "ent_first_name", u[1], "ent_age", "25");
        }
        rate(me, peer, "1");
        rate(peer, me, "1");
        return this;
    }

    /** What the backend recorded: pushes and reports. */
    public static JSONObject backendState() throws Exception {
        try (InputStream in = new URL("http://" + Constants.SERVER + "/datingPro/api/state").openStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Asks the user service for the account (no password) or creates it, as LoginActivity does; returns the HTTP status. */
    public static int chatAccount(String method, String user, String password) throws Exception {
        Request.Builder request = new Request.Builder().addHeader("authorization", "YOUR_AUTH_SECRET")
                .url("http://" + Constants.SERVER + ":9090/plugins/userService/users" + (password == null ? "/" + user : ""));
        if (password != null) {
            request.post(RequestBody.create(MediaType.parse("application/xml"),
                    "<user><username>" + user + "</username><password>" + password + "</password></user>"));
        }
        return new OkHttpClient().newCall(request.build()).execute().code();
    }

    /** Creates the XMPP account through the user service, with the request LoginActivity.registerOnXMPP sends. */
    static void register(String fbid) throws Exception {
        int code = chatAccount("POST", "tinderclone_" + fbid, PASSWORD);
        if (code != 201) {
            throw new IllegalStateException("user service: " + code);
        }
    }

    /** Signs me in through XmppService.xmppLogin and waits until the connection is authenticated. */
    public ChatPair loginApp() throws Exception {
        register(me);
        Constants.PREFERENCE_USERNAME = "tinderclone_" + me;
        Constants.PREFERENCE_PASSWORD = PASSWORD;
        XmppService.xmppLogin(RuntimeEnvironment.getApplication(), Constants.PREFERENCE_USERNAME, PASSWORD);
        if (!Host.await(() -> XmppService.getConnection() != null && XmppService.getConnection().isAuthenticated(), 20000)) {
            throw new IllegalStateException("no XMPP login");
        }
        return this;
    }

    /** Signs the peer in and waits until the app sees it online. */
    public ChatPair loginPeer() throws Exception {
        register(peer);
        peerConnection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setUsernameAndPassword("tinderclone_" + peer, PASSWORD).setServiceName(Constants.DOMAIN)
                .setHost(Constants.SERVER).setPort(5222).setSecurityMode(ConnectionConfiguration.SecurityMode.required).build());
        peerConnection.addAsyncStanzaListener(stanza -> {
            String body = ((Message) stanza).getBody();
            if (body != null) {
                inbox.add(body);
            }
        }, MessageTypeFilter.CHAT);
        peerConnection.connect().login();
        if (!Host.await(() -> XmppService.getRoster("tinderclone_" + peer), 20000)) {
            throw new IllegalStateException("peer not online for the app");
        }
        return this;
    }

    /** The peer's app sends this body to me. */
    public void peerSends(JSONObject body) throws Exception {
        ChatManager.getInstanceFor(peerConnection).createChat("tinderclone_" + me + "@" + Constants.DOMAIN).sendMessage(body.toString());
    }

    public JSONObject peerReceives() throws Exception {
        String body = inbox.poll(20, TimeUnit.SECONDS);
        return body == null ? null : new JSONObject(body);
    }

    /** Disconnects both, so the next test starts without a connection. */
    public void close() throws Exception {
        if (peerConnection != null) {
            peerConnection.disconnect();
        }
        // disconnect() clears the connection on a thread of its own: only wait when there is one to clear.
        if (XmppService.getConnection() != null) {
            XmppService.disconnect();
            Host.await(() -> XmppService.getConnection() == null, 10000);
        }
    }
}
