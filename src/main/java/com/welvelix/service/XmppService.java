/*
 * Runs an Android background service that keeps one shared XMPP connection (through Smack) and
 * turns start intents into work on a private handler thread. Static helpers such as xmppLogin and
 * sendMessage put a method code into an Intent. onStartCommand forwards it to handleMessage, which
 * connects and logs in, disconnects, or sends a chat message. The connection, ping manager,
 * handler and wake lock are static, so every instance shares them, including helper instances
 * built with the four-argument constructor. Incoming chat messages reach processMessage, which
 * parses a JSON body, stores chat text in the local database, and signals the UI through
 * broadcasts, EventBus events, toasts, sounds or notifications.
 */
package com.welvelix.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.slidingmenu.BaseActivity;
import com.android.slidingmenu.activities.Chatactivity;
import com.melletix.R;
import com.melletix.androidpushnotifications.ChatMessageList1;
import com.melletix.melletix.pojo.LikeMatcheddataForListview;
import com.melletix.squatornotchat.DatabaseHandler;
import com.welvelix.ChatApplication;
import com.welvelix.event.LoginEvent;
import com.welvelix.event.RefreshSingleChatEvent;
import com.welvelix.utils.Constants;
import com.welvelix.utils.LogUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.chat.ChatMessageListener;
import org.jivesoftware.smack.packet.Message.Type;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sm.StreamManagementException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.ServiceDiscoveryManager;
import org.jivesoftware.smackx.offline.OfflineMessageManager;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.jivesoftware.smackx.receipts.ReceiptReceivedListener;
import org.json.JSONObject;

/**
 * Handler.Callback routes the worker thread's messages to handleMessage. ChatManagerListener hears
 * about new chats, and the two message listener interfaces receive their messages.
 */
public class XmppService extends Service implements Handler.Callback, ChatManagerListener,
		MessageListener, ChatMessageListener {
	
	/**
	 * Added only when connect() first builds the connection. Every callback only logs, except
	 * authenticated.
	 */
	public class XMPPConnectionListener implements ConnectionListener {
		@Override
		public void connected(final XMPPConnection connection) {
			Log.d("xmpp", "Connected!");
		}
		@Override
		public void connectionClosed() {
			Log.d("xmpp", "ConnectionCLosed!");
		}
		@Override
		public void connectionClosedOnError(Exception arg0) {
			Log.d("xmpp", "ConnectionClosedOn Error!");
		}
		@Override
		public void reconnectingIn(int arg0) {
			Log.d("xmpp", "Reconnectingin " + arg0);
		}
		@Override
		public void reconnectionFailed(Exception arg0) {
			Log.d("xmpp", "ReconnectionFailed!");
		}
		@Override
		public void reconnectionSuccessful() {
			Log.d("xmpp", "ReconnectionSuccessful");
		}
		@Override
		public void authenticated(XMPPConnection arg0, boolean arg1) {
			Log.d("xmpp", "Authenticated!");
			// Announces presence and registers ping handling. connect() also calls
			// onConnectionEstablished after its own login, so one login can run it from both
			// places.
			onConnectionEstablished();
		}
	}
	
	public String TAG = "XMPPService";
	/**
	 * Null until connect() builds it. disconnect() and onTaskRemoved() set it back to null, so the
	 * next connect() builds a fresh connection with a fresh listener.
	 */
	private static XMPPTCPConnection connection;
	/**
	 * Bound to the worker thread's looper in onCreate. The toast runnables in processMessage also
	 * post here, so those toasts are built and shown on that worker thread, not the main thread.
	 */
	private static Handler mHandler;
	private SharedPreferences preferences;

	/**
	 * Extra that carries one of the METHOD_ codes. onStartCommand reads it with a default of -1
	 * and drops any intent that lacks it.
	 */
	private static final String KEY_METHOD = "key_method";

	private static final String KEY_DOMAIN = "key_domain";
	private static final String KEY_USERNAME = "key_username";
	private static final String KEY_PASSWORD = "key_password";
	private static final String KEY_IP = "key_ip";
	private static final String KEY_ROOM_NAME = "key_room_name";
	private static final String KEY_ROOM_NICKNAME = "key_room_nickname";
	private static final String KEY_SEND_TO = "key_send_to";
	private static final String KEY_SEND_TYPE = "key_send_type";
	private static final String KEY_SEND_MESSAGE = "key_send_message";

	/**
	 * These codes serve both as Intent extras and as Message.what values that handleMessage
	 * switches on.
	 */
	private static final int METHOD_REGISTER = 1;
	private static final int METHOD_LOGIN = 2;
	private static final int METHOD_DISCONNECT = 3;
	private static final int METHOD_SEND_CHAT = 4;

	/**
	 * Sent only by the alarm set in scheduleRestart. handleMessage just logs it, and the intent
	 * start is what wakes the service.
	 */
	private static final int METHOD_AUTO_START = 100;

	private static String domain;
	private static String ip;
	private static String password;
	private static String username;
	/**
	 * Set by onConnectionEstablished and cleared together with the connection.
	 */
	private static PingManager mPingManager;
	private static PowerManager.WakeLock mWakeLock;
	
	

	static {
		// Class.forName initializes each class, so its static setup runs before any connection is
		// created. A failure here is only logged.
		try {
			Class.forName(ReconnectionManager.class.getName());
			Class.forName(ServiceDiscoveryManager.class.getName());
		} catch (ClassNotFoundException e) {
			LogUtils.printLogD("Class not initialized!");
		}
	}

	/**
	 * Time of the last ping failure that was acted on. It starts at instance creation, so a
	 * failure within 30000 ms of creation counts as too early.
	 */
	private long lastPing = new Date().getTime();

	/**
	 * Android needs this no-argument constructor to create the service.
	 */
	public XmppService() {
	}

	@Override
	public void onCreate() {
		// Each onCreate starts a new worker thread at urgent-audio priority and replaces the
		// static mHandler. Queued methods then run one at a time, in arrival order, on that
		// thread.
		HandlerThread mThread = new HandlerThread("XmppServiceThread",
				Process.THREAD_PRIORITY_URGENT_AUDIO);
		mThread.start();
		mHandler = new Handler(mThread.getLooper(), this);
	}

	@Override
	public void onDestroy() {
		// Only calls super. The static connection and the worker thread are left as they are.
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Returning null means clients cannot bind. They reach the service through startService in
		// the static helpers.
		return null;
	}

	/**
	 * Each helper builds an Intent and calls startService. The work happens later on the worker
	 * thread, so returning from the helper says nothing about success.
	 */
	public static void xmppRegister(Context context,
			String username, String password) {
		Intent xmppServiceIntent = setUpIntent(context, METHOD_REGISTER,
				domain, username, password);
		context.startService(xmppServiceIntent);
	}

	public static void xmppLogin(Context context,
			String username, String password) {
		Intent xmppServiceIntent = setUpIntent(context, METHOD_LOGIN, domain,
				username, password);
		context.startService(xmppServiceIntent);
	}

	public static void xmppDisconnect(Context context,
			String username, String password) {
		Intent xmppServiceIntent = setUpIntent(context, METHOD_DISCONNECT, domain,
					username, password);
		context.startService(xmppServiceIntent);
	}

	/**
	 * The username and password extras are written here, but handleMessage reads only the method
	 * code. login() takes its credentials from Constants.
	 */
	private static Intent setUpIntent(Context context, int method,
			String domain, String username, String password) {
		Intent intent = new Intent(context, XmppService.class);
		intent.putExtra(KEY_METHOD, method);
		intent.putExtra(KEY_DOMAIN, domain);
		intent.putExtra(KEY_USERNAME, username);
		intent.putExtra(KEY_PASSWORD, password);
		return intent;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		int method = intent.getIntExtra(KEY_METHOD, -1);
		if (method != -1) {
			// The whole Intent travels as msg.obj so that METHOD_SEND_CHAT can read its extras on
			// the worker thread.
			mHandler.sendMessage(mHandler.obtainMessage(method, intent));
		}
		// START_NOT_STICKY: if the process is killed, the system does not recreate the service
		// until someone calls startService again.
		return START_NOT_STICKY;
	}

	@Override
	public boolean handleMessage(Message msg) {
		int method = msg.what;
		switch (method) {
		case METHOD_REGISTER:
			Log.d("XMPPservice","at method_disconnect handle message");
			break;
		case METHOD_LOGIN:
			Log.d(TAG, "at method_login handle message");
			// The helper instance goes into the static xmpp field, but login() runs on this
			// service instance. Both see the same static connection.
			xmpp =new XmppService(this, Constants.SERVER, Constants.PREFERENCE_USERNAME, Constants.PREFERENCE_PASSWORD);
			login();
			break;
		case METHOD_DISCONNECT:
			Log.d("XMPPservice","at method_disconnect handle message");
			disconnect();
			break;
		case METHOD_AUTO_START:
			Log.d("XMPPservice","at method_autoStart handle message");
			
			break;
		case METHOD_SEND_CHAT:
			Log.d("XMPPservice","at method_sendChat handle message");
			Intent sendIntent = (Intent) msg.obj;
			String sendTo = sendIntent.getStringExtra(KEY_SEND_TO);
			Log.d("sendTo","mehod_send"+sendTo);
			Log.e("key send to",sendIntent.getStringExtra(KEY_SEND_TO));
			// Message.Type is an enum and therefore Serializable, so it travels in the Intent as a
			// serializable extra.
			Type type = (Type) sendIntent.getSerializableExtra(KEY_SEND_TYPE);
			String message = sendIntent.getStringExtra(KEY_SEND_MESSAGE);
			_sendMessage(sendTo, type, message);
			break;
		default:
			break;
		}
		// For Handler.Callback, false lets the Handler's own handleMessage run afterwards. A plain
		// Handler does nothing there.
		return false;
	}

	/**
	 * Chat from the latest _sendMessage call, replaced on each send.
	 */
	public Chat Mychat;
	public static XmppService xmpp;
    private static String USERNAME;
	public static String loginUser = null;
	public static String passwordUser = null;
	DatabaseHandler db=new DatabaseHandler(this);
	
	
	private String serverAddress;
	Context context;

	
	/**
	 * Keeps only the server address and the context. The credential arguments are not stored, and
	 * connect() reads Constants instead.
	 */
	public XmppService(Context context, String serverAdress, String loginUser,String passwordUser) {
		serverAddress=serverAdress;
		this.context = context;
	}
	
	/**
	 * Builds the connection once, then starts a background task that connects, sets up receipts
	 * and logs in. Each call registers this object as a chat listener again.
	 */
	public void connect() {
		if(connection == null){
			XMPPTCPConnectionConfiguration.Builder configBuilder = XMPPTCPConnectionConfiguration.builder();
			configBuilder.setUsernameAndPassword(Constants.PREFERENCE_USERNAME,Constants.PREFERENCE_PASSWORD);
			// TLS is required; the connection refuses to go on without it.
			configBuilder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
			configBuilder.setResource("Android");
			configBuilder.setServiceName(Constants.DOMAIN);
			configBuilder.setHost(Constants.SERVER);
			// 5222 is the standard XMPP client port.
			configBuilder.setPort(5222);
			configBuilder.setDebuggerEnabled(true);
			// These static defaults apply to connections created after the calls, so they must
			// come before the constructor on the next line.
			XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);
			XMPPTCPConnection.setUseStreamManagementDefault(true);
			
			// The connection object exists as soon as this line runs, before any network work.
			// _sendMessage relies on that when it schedules its delayed send.
			connection = new XMPPTCPConnection(configBuilder.build());
			XMPPConnectionListener connectionListener = new XMPPConnectionListener();
			connection.addConnectionListener(connectionListener);
		}
		
		// Connect to the server
		ChatManager.getInstanceFor(connection).addChatListener(this);
		// synchronized locks the task object. Each connect() makes a new task, so the lock does
		// not order two calls. execute() queues tasks on AsyncTask's default serial executor
		// instead.
		AsyncTask<Void, Void, Boolean> connectionThread = new AsyncTask<Void, Void, Boolean>() {
			@Override
			synchronized protected Boolean doInBackground(Void... arg0) {
				// Public flag that stays true while this task is connecting or logging in. Both
				// exits reset it.
				isconnecting = true; 
				Log.d(TAG, "=>connecting....");

				try {
					if(!connection.isConnected())
					{
						connection.connect();
					}

					DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
					// In always mode the library answers every incoming message that asks for a
					// receipt. The listener only logs receipts the server returns for our own
					// messages.
					dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
					dm.addReceiptReceivedListener(new ReceiptReceivedListener() {
					    public void onReceiptReceived(final String fromJid, final String toJid, final String receiptId, final Stanza receipt) {
					        Log.v(TAG, "from_Server" + fromJid + toJid + receiptId + receipt);
					    }
					});

					// These mechanism settings are static and affect every later login. PLAIN is
					// allowed and DIGEST-MD5 is skipped.
					SASLAuthentication.unBlacklistSASLMechanism ("PLAIN");
					SASLAuthentication.blacklistSASLMechanism ("DIGEST-MD5");
					// If the connection is already authenticated, login is skipped. The presence,
					// ping setup and success event below still run.
					if(!connection.isAuthenticated())
					connection.login(Constants.PREFERENCE_USERNAME,Constants.PREFERENCE_PASSWORD);
					
					Log.i(TAG, "Yey! We're connected to the Xmpp server!");
					onConnectionEstablished();
					// postSticky keeps the latest LoginEvent, so subscribers that register later
					// still get it. true on success; false below after any caught exception.
					EventBus.getDefault().postSticky(new LoginEvent(true));
					isconnecting = false;
					return true;

				} catch (IOException e) {
					// The specific catches differ only in their log text. Anything else falls
					// through to the generic catch, which prints to stdout.
					Log.e(TAG, "IOException: " + e.getMessage());
				} catch (SmackException e) {
					Log.e(TAG, "SMACKException: " + e.getMessage());
				} catch (XMPPException e) {
					Log.e(TAG, "XMPPException: " + e.getMessage());
				} catch (Exception e) {
					System.out.println("Smack  General Exception: " + e.getMessage());
				}
				isconnecting = false;
				EventBus.getDefault().postSticky(new LoginEvent(false));
				return false;

			}
		};
		connectionThread.execute();
	}

	public  void login() {
		
		connect();

	}


	
	private void onConnectionEstablished() {
	    try {
			// A NotConnectedException while announcing presence is ignored, and ping setup still
			// goes ahead.
			connection.sendStanza(new Presence(Presence.Type.available));
		} catch (SmackException.NotConnectedException e1) {
		}
	    
	    mPingManager = PingManager.getInstanceFor(connection);
	    // A new listener is registered on each call, so repeated logins stack several listeners on
	    // the same PingManager.
	    mPingManager.registerPingFailedListener(new PingFailedListener() {
	        @Override
	        public void pingFailed() {
	        	// Debounce example with lastPing at t0. A failure at t0+20000 gives elapsed 20000
	        	// and is skipped. One at t0+45000 gives 45000 > 30000, so it is logged and
	        	// lastPing moves to t0+45000.
	        	long now = new Date().getTime();
	    	    long elapsed = (now - lastPing);

	    	    // milliseconds since the last reported failure
	    	    if (elapsed > 30000) {
	    	      Log.e(TAG, "Ping failure, reconnect");
	    	      lastPing = now;
	    	    } else {
	    	      Log.e(TAG, "Ping failure reported too early. Skipping this occurrence.");
	    	    }
	        }
	    });
	}
	
	/**
	 * Returns early if the server lacks flexible offline retrieval. Otherwise it fetches the
	 * stored messages and only logs each body. Any failure is logged and retrieval ends.
	 */
	private void processOfflineMessages() {
	    Log.d(TAG, "Begin retrieval of offline messages from server");
	    OfflineMessageManager offlineMessageManager = new OfflineMessageManager(connection);
	    try {
	      if (!offlineMessageManager.supportsFlexibleRetrieval()) {
	        Log.d(TAG, "Offline messages not supported");
	        return;
	      }

	      List<org.jivesoftware.smack.packet.Message> msgs = offlineMessageManager.getMessages();
	      for (org.jivesoftware.smack.packet.Message msg : msgs) {
			Log.d(TAG, "offline messages " + msg.getBody()+" whole msg"+msg);
	      }

	    } catch (Exception e) {
	      Log.e(TAG, "handle offline messages error ", e);
	    }

	    Log.i(TAG, "End of retrieval of offline messages from server");
	  }


	/**
	 * The disconnect runs on its own thread so callers on the main thread do not block. The wake
	 * lock check below runs at once on the caller's thread, possibly before the disconnect
	 * finishes.
	 */
	public static void disconnect() {
		
		new Thread(new Runnable(){
		    public void run(){
		    	
		    	   if (connection != null) {
		    	       connection.disconnect();
		    	   }
		            // Clearing the statics after disconnecting makes the next connect() build a
		            // new connection instead of reusing this one.
		            mPingManager = null;
		            connection = null;
		    }
		    }).start();
		if(mWakeLock!=null && mWakeLock.isHeld())
		{
		    mWakeLock.release();
		}
	}

	/**
	 * Returns null before the first connect() and after disconnect() or task removal.
	 */
	public static XMPPConnection getConnection() {
		return connection;
	}

	/**
	 * Queues METHOD_SEND_CHAT; the actual send happens later on the worker thread.
	 */
	public static void sendMessage(Context context, String to, Type type,
			String message) {
		Intent xmppServiceIntent = addInfoToSendIntent(context, to, type,
				message);
		context.startService(xmppServiceIntent);
	}

	private static Intent addInfoToSendIntent(Context context, String to,
			Type type, String message) {
		Intent xmppServiceIntent = new Intent(context, XmppService.class);
		xmppServiceIntent.putExtra(KEY_METHOD, METHOD_SEND_CHAT);
		xmppServiceIntent.putExtra(KEY_SEND_TO, to);
		xmppServiceIntent.putExtra(KEY_SEND_TYPE, type);
		xmppServiceIntent.putExtra(KEY_SEND_MESSAGE, message);
		return xmppServiceIntent;
	}
	
	
	
	/**
	 * Two paths. With no connection, it starts login and sends after a delay. With a connection,
	 * it sends at once. Both send directly if authenticated, otherwise connect and log in
	 * synchronously first.
	 */
	private void _sendMessage(final String receiver, Type msgType,
			final String messageText) {
		Log.w("sendMsg","Message Detail in xmpp _send method "+receiver+"-"+msgType+"-"+messageText);
		
			// Final copies for the delayed runnable, which captures them.
			final String _receiver=receiver;
			final String _messageText=messageText;
			final Type _msgType=msgType;
	if(connection==null)
	{
		xmpp =new XmppService(this, Constants.SERVER, Constants.PREFERENCE_USERNAME, Constants.PREFERENCE_PASSWORD);
		
		login();
		// give the connection time to come up before sending
		Handler handler = new Handler(); 
		// new Handler() binds to the calling thread. Called from handleMessage, that is the worker
		// thread, so the send runs there 5000 ms later. The connection is already non-null because
		// connect() builds it synchronously.
		handler.postDelayed(new Runnable() { 
		     public void run() { 
		    	 
					// Passing this as the listener means replies on this chat reach
					// processMessage(Chat, Message).
					Mychat = ChatManager.getInstanceFor(connection).createChat(_receiver, XmppService.this);
					String to = _receiver;
					String message = _messageText;
					Type type = _msgType;
					final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
							to, type);
					
					
					msg.setTo(to);
					msg.setBody(message);
					
					try {
						// If the background login has not finished within the 5000 ms, the else
						// branch below connects and logs in itself.
						if (connection.isAuthenticated()) {
							
							try {
								if (connection.isSmEnabled()) {
						            try {
										// The listener fires when the server acknowledges this
										// stanza id through stream management. Registration throws
										// if stream management was not negotiated, and then the
										// message is still sent.
										connection.addStanzaIdAcknowledgedListener(msg.getStanzaId(), new StanzaListener() {

											@Override
											public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
												Log.d(TAG, "listen msg acknowledge " + packet);
												
											}
											
										});
									} catch (StreamManagementException.StreamManagementNotEnabledException e) {
										e.printStackTrace();
									}
						        }
								Mychat.sendMessage(msg);
								Log.d("xmpp.SendMessage()", "msg sent! Authenticated!");
							} catch (SmackException.NotConnectedException e) {
								e.printStackTrace();
							}
						} 
						else {

							Log.e("xmpp.SendMessage()","1 msg Not sent!-Not Authenticated!"+Constants.PREFERENCE_USERNAME);
							// Connecting and logging in here block the worker thread, so queued
							// methods wait until this finishes or throws.
							if(!connection.isConnected())
							{

								Log.e("xmpp.SendMessage()","need to connect first");
								connection.connect();
							}
							   SASLAuthentication.unBlacklistSASLMechanism ("PLAIN");
				                SASLAuthentication.blacklistSASLMechanism ("DIGEST-MD5");
				                Log.d(TAG, "username "+Constants.PREFERENCE_USERNAME);
							connection.login(Constants.PREFERENCE_USERNAME, Constants.PREFERENCE_PASSWORD);
							Mychat.sendMessage(msg);

						}
					}
					catch (SmackException.NotConnectedException e1) {
						Log.e("xmpp.SendMessage()", "msg Not sent!-Not Connected!");

					}
					catch (Exception e1) {
						Log.e("SendMessage()-Exception", "msg Not sent!"+e1.getMessage());

						
					}
					
				
		     } 
		}, 5000);
	}
		
		else
		{
			// Immediate path, with the same send steps as the delayed one.
			Mychat = ChatManager.getInstanceFor(connection).createChat(receiver, this);
			String to = receiver;
			String message = messageText;
			Type type = msgType;
			final org.jivesoftware.smack.packet.Message msg = new org.jivesoftware.smack.packet.Message(
					to, type);
			
			
			msg.setTo(to);
			msg.setBody(message);
			
			try {
				if (connection.isAuthenticated()) {
					try {
				        if (connection.isSmEnabled()) {
				            try {
								connection.addStanzaIdAcknowledgedListener(msg.getStanzaId(), new StanzaListener() {

									@Override
									public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
										Log.d(TAG, "listen msg acknowledge " + packet);
										
									}
									
								});
							} catch (StreamManagementException.StreamManagementNotEnabledException e) {
								e.printStackTrace();
							}
				        }
						Mychat.sendMessage(msg);
						Log.d("xmpp.SendMessage()", "msg sent! Authenticated!");
					} catch (SmackException.NotConnectedException e) {
						e.printStackTrace();
					}
				} 
				else {

					// A failure anywhere in connect, login or send lands in the catches below and
					// is only logged, so the message is dropped.
					Log.e("xmpp.SendMessage()","1 msg Not sent!-Not Authenticated!"+Constants.PREFERENCE_USERNAME);
					if(!connection.isConnected())
					{

						Log.e("xmpp.SendMessage()","need to connect first");
						connection.connect();
					}
					   SASLAuthentication.unBlacklistSASLMechanism ("PLAIN");
		                SASLAuthentication.blacklistSASLMechanism ("DIGEST-MD5");
		                Log.d(TAG, "username "+Constants.PREFERENCE_USERNAME);
					connection.login(Constants.PREFERENCE_USERNAME, Constants.PREFERENCE_PASSWORD);
					Mychat.sendMessage(msg);

				}
			}
			catch (SmackException.NotConnectedException e1) {
				Log.e("xmpp.SendMessage()", "msg Not sent!-Not Connected!");

			}
			catch (Exception e1) {
				Log.e("SendMessage()-Exception", "msg Not sent!"+e1.getMessage());

				
			}
		}
		
	}


	@Override
	public void chatCreated(Chat chat, boolean createdLocally) {
		// Chats made by createChat(jid, this) already have this listener; the peer's need it.
		if (!createdLocally) {
			chat.addMessageListener(this);
		}
	}

	@Override
	public void processMessage(org.jivesoftware.smack.packet.Message message) {
		Log.w(TAG,"Warning MessageListener Methods "+"Process message "+
		"Message listener From : "+message.getFrom()+"\nTo : "+message.getTo()+
				"\nType : "+message.getType()+"\nBody : "+message.getBody());
	}
	
	/**
	 * Receive time of the latest chat message. Both timestamp formats below use it.
	 */
	Date date;
	public static boolean isToasted=true;
	@Override
	public void processMessage(Chat chat, org.jivesoftware.smack.packet.Message message) {
		Log.w("Message","ChatMessageListener "+"Xmpp message received "+"From : "+message.getFrom()+"\nTo : "+message.getTo()+
				"\nType : "+message.getType()+"\nBody : "+message.getBody());
		ChatMessageList1 chatmsg = new ChatMessageList1();
		try {


			JSONObject jsonObj = new JSONObject(message.getBody());
			String msgType = jsonObj.get("msgType").toString();
			if (msgType.equals("1")) {
				String msg = jsonObj.get("msg").toString();
				// Local part of the sender JID, for example "peer@host/res" gives "peer".
				chatmsg.setFbid(message.getFrom().toString().split("@")[0]);
				chatmsg.setId(jsonObj.get("msgId").toString());
				chatmsg.setStatus(0);
				chatmsg.setMsg_status("0");
				// Text before the first '#', for example "hi#x" gives "hi". The marker text
				// "msgWithJId" stores nothing.
				String msgText = msg.split("#")[0];
				if (msgText.equalsIgnoreCase("msgWithJId")) {

				} else if (msgType.equals("2")) {

				} else {
					chatmsg.setStatus(0);
					chatmsg.setMsg_status("0");

					chatmsg.setStrMessage(msgText);
					date = new Date();

					// Display format: 12-hour time with an AM/PM marker, then the month
					// abbreviation, day and year.
					SimpleDateFormat format = new SimpleDateFormat("hh:mm a MMM dd,yyyy");
					String dateNew = format.format(date);
					Log.d("Xmppservice", "newdate1 " + dateNew);
					chatmsg.setStrDateTime(dateNew);

					DatabaseHandler db = new DatabaseHandler(this);
					// The message is saved before any alert, so it stays stored even if the steps
					// after it throw.
					int lastId = db.addMsgData(chatmsg);
					Log.d(TAG, "last insert id " + lastId);
					
					String sender_fb_id = message.getFrom().toString().split("@")[0];
					SimpleDateFormat sdfDate = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
					// The sender key drops the prefix and surrounding spaces. The timestamp uses a
					// 24-hour format so it sorts as text.
					db.updateNewUserMessage(sender_fb_id.replace("tinderclone_", "").trim(),sdfDate.format(date));
					
					Log.d("XMPP","count of total row "+db.getProfilesCount());
					
					// likeuser must be set before checkScreenLock, because sendNotification and
					// the toast read its user name.
					likeuser = db.getMatchedUserByFB_ID(sender_fb_id.replace("tinderclone_", "").trim());
					
					Log.d("XMPP","sender fb id "+sender_fb_id+" trim:"+sender_fb_id.replace("tinderclone_", "").trim()+" likeuser:"+likeuser);
					
					
					// Posts a system notification only while the keyguard restricts input, that
					// is, while the screen is locked.
					checkScreenLock();
					// The prefixed id of the open chat is compared with the sender. On a match the
					// message is appended to the shared in-memory list and no alert is raised.
					if(("tinderclone_"+Chatactivity.fbid).equals(chatmsg.getFbid()))
					{
						ChatApplication.singleChat.add(new ChatMessageList1(jsonObj.get("msgId").toString(),msgText,false,dateNew,false));
					}
					
					else
					{
						Log.d("call","new message");
						
						// The toast and sound need at least one stored profile and the app in the
						// foreground.
						if(db.getProfilesCount()>0)
						{
							if(isAppIsInBackground(XmppService.this)==false)
							{
								
								Log.d("call","play sound and show toast XMPP Message");
								
								// The new thread only posts to mHandler, so the toast is built on
								// the worker HandlerThread.
								Runnable runnable = new Runnable() {
									@Override
									public void run() {
										mHandler.post(new Runnable() {
											@Override
											public void run() {
												LayoutInflater inflater = LayoutInflater.from(XmppService.this);
												View myView = inflater.inflate(R.layout.customtoast, null);
												TextView text=(TextView)myView.findViewById(R.id.text);
												text.setText("You have a new message from "+likeuser.getUserName());
												Toast toast = new Toast(XmppService.this);
												
												// Shifts the toast down from the top by one action
												// bar height.
												toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
												toast.setDuration(Toast.LENGTH_LONG);
										        toast.setView(myView);
										        toast.show();
												
												
											}
										});
									    
									}
								};
								new Thread(runnable).start();
								
								
								try {
									  // Plays the default notification sound once. Any failure is
									  // printed and ignored.
									  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
									  Ringtone r = RingtoneManager.getRingtone(this, notification);
									  r.play();
								} catch (Exception e) {
								    e.printStackTrace();
								}
								
							}
							
						}
					}

						// Runs whether or not an alert was shown. Outside the chat screen it
						// broadcasts "newmessage" (with at least one profile). Inside it posts an
						// EventBus event so the open chat refreshes.
						if (Chatactivity.isInChatActivity == false)
					{
						if(db.getProfilesCount()>0)
						{
						
							Intent intent = new Intent();
							intent.setAction("newmessage");
							intent.putExtra("message",msgText);
							sendBroadcast(intent);
							
						}

					} else {
						EventBus.getDefault().post(new RefreshSingleChatEvent());
						LogUtils.printLogD("Message received "+msgText+", "+message.getFrom()+", "+message.getTo());
					}

				}
			}

			else if (msgType.equals("2")) {
			}
			else if(msgType.equals("4"))
			{
				
				// A match notice is broadcast in every case. The toast and sound follow only when
				// the app is in the foreground.
				Intent intent = new Intent();
				
				intent.setAction("com.welvelix.new.message");
				intent.putExtra("Message","You have a new match");
				sendBroadcast(intent);
			
				
				if(isAppIsInBackground(XmppService.this)==false)
				{
					
					Runnable runnable = new Runnable() {
						@Override
						public void run() {
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									LayoutInflater inflater = LayoutInflater.from(XmppService.this);
									View myView = inflater.inflate(R.layout.customtoast, null);
									TextView text=(TextView)myView.findViewById(R.id.text);
									text.setText("You have a new match");
									Toast toast = new Toast(XmppService.this);
									
									toast.setGravity(Gravity.TOP, 0, getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
									toast.setDuration(Toast.LENGTH_LONG);
							        toast.setView(myView);
							        toast.show();
									
								}
							});
						    
						}
					};
					new Thread(runnable).start();
					
					try {
						  Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						  Ringtone r = RingtoneManager.getRingtone(this, notification);
						  r.play();
					} catch (Exception e) {
					    e.printStackTrace();
					}
				}
				
			}
			else if(msgType.equals("5"))
			{
				Log.d("unmatch", "received unmatch message 1");
				
				DatabaseHandler db=new DatabaseHandler(this);
				// Both deletions use the full local part, prefix included, unlike the type "1"
				// updates, which strip it.
				db.DeleteUnmatchedUserData(message.getFrom().toString().split("@")[0]);
				db.deleteMessages(message.getFrom().toString().split("@")[0]);
				

				Intent intentHome = new Intent(this,BaseActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
				intentHome.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intentHome);
				
		}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Current time as hours, minutes and AM/PM, also printed to stdout.
	 */
	private String getTime() {
		  SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a");
		  String formattedDate = dateFormat.format(new Date());
		  System.out.println(formattedDate);

		return formattedDate;
 }
	
	
	 private void checkScreenLock() 
	  {
	    KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
	    // inKeyguardRestrictedInputMode is true while the lock screen is shown.
	    if( myKM.inKeyguardRestrictedInputMode())
	    {
	        //it is locked
	    	sendNotification();
	    	
	    }
	  }
	 
/**
 * Tapping the notification opens Chatactivity for likeuser with flag "3". CLEAR_TOP with
 * SINGLE_TOP reuses an existing instance instead of stacking a new one.
 */
private void sendNotification() {
		
		
		int icon = R.drawable.new_ic_icon;        // icon from resources
         long when = System.currentTimeMillis();         // notification time

         NotificationManager notificationManager = (NotificationManager)
                 getSystemService(Context.NOTIFICATION_SERVICE);

         Notification notification = new Notification.Builder(this).setSmallIcon(icon).setWhen(when)
                 .setTicker("you have a message from "+likeuser.getUserName()).setContentText("you have a message from "+likeuser.getUserName())
                 .setContentTitle(getString(R.string.app_name)).build();

         Intent notificationIntent = new Intent(this, Chatactivity.class);
         notificationIntent.putExtra("name", likeuser.getUserName());
         notificationIntent.putExtra("imagePath",likeuser.getImageUrl());
         notificationIntent.putExtra("fbid",likeuser.getFacebookid());
         notificationIntent.putExtra("flag", "3");
         notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
         // Request code 0 with FLAG_UPDATE_CURRENT means every such notification shares one
         // PendingIntent. Its extras are replaced by the latest sender's.
         PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
         notification.contentIntent = intent;

         // Auto-cancel removes the notification when it is tapped. The defaults add the system
         // sound and vibration.
         notification.flags |= Notification.FLAG_AUTO_CANCEL;
         notification.defaults |= Notification.DEFAULT_SOUND;
         notification.defaults |= Notification.DEFAULT_VIBRATE;
         // The id comes from getRandomNumber, which returns 0 to 8. So at most nine of these
         // notifications show at once, and a new one replaces any earlier one with the same id.
         notificationManager.notify(getRandomNumber(), notification);
 
		
	}

/**
 * nextInt(10) gives 0 to 9. For ch=5 it returns 4; for ch=0 it returns 0. So 0 comes up twice as
 * often as each of 1 to 8, and 9 never does.
 */
private int getRandomNumber() {
	Random random = new Random();
	int ch = random.nextInt(_CHAR.length());
	if (ch - 1 != -1) {
		return ch - 1;
	} else {
		return ch;
	}
}


/**
 * Its length, 10, is the bound passed to nextInt in getRandomNumber.
 */
public static String _CHAR = "0123456789";


LikeMatcheddataForListview likeuser;
public  static boolean instanceCreated = false; 

@Override
public boolean onUnbind(Intent intent) {
	return super.onUnbind(intent);
}

@Override
public void onRebind(Intent intent) {
	super.onRebind(intent);
}

@Override
public void onTaskRemoved(Intent rootIntent) {
	// Clears the static state without disconnecting. The next connect() builds a new connection.
	super.onTaskRemoved(rootIntent);
	isConnected=false;
	mPingManager = null;
    connection = null;
}

/**
 * volatile, so a write on one thread is seen by reads on others.
 */
private static volatile boolean isConnected = false;

/**
 * True while a connect task is running; set and reset inside that task.
 */
public static boolean isconnecting=false;



public static boolean isConnected() {
	return isConnected;
}

/**
 * Looks up the roster presence of user@DOMAIN. In Smack an unknown user yields an unavailable
 * presence, so the result is false. It is also false when there is no connection.
 */
public static Boolean getRoster(String user)
{
	Log.d("XMPP", "get presence of user "+user);
	boolean avail = false;
	if(connection!=null)
	{
	Roster roster = Roster.getInstanceFor(connection);
    Presence availability = roster.getPresence(user+"@" + Constants.DOMAIN);
    
    
    return availability.isAvailable();
    
	}
	else
	{
		Log.e("connction","connction is null");
		Log.w("mode", "Null");
		return avail;
	}
}

public static boolean isOnline(Context context){
	ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // False when there is no active network or when the active one is not connected.
	    return netInfo != null && netInfo.isConnected();
	}

public static ConnectivityManager cm;

@SuppressLint("NewApi")
public static void scheduleRestart(Context context){
	try{
    AlarmManager alarmManager = (AlarmManager) context.getSystemService(ALARM_SERVICE);
	final Intent intent = new Intent(context, XmppService.class);

	intent.putExtra(KEY_METHOD, METHOD_AUTO_START);

    final PendingIntent intentExecuted = PendingIntent
            .getService(context, 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

    alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, intentExecuted);
}
	catch(Exception e){
	}
	
}

/**
 * Above API 20 it scans the running processes for a foreground one whose package list holds this
 * app. Earlier versions compare only the top task's package. Example: this app's process at
 * IMPORTANCE_FOREGROUND gives false.
 */
private boolean isAppIsInBackground(Context context) {
	boolean isInBackground = true;
	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
		List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for(RunningAppProcessInfo processInfo : runningProcesses) {
			if(processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for(String activeProcess : processInfo.pkgList) {
					if(activeProcess.equals(context.getPackageName())) {
						isInBackground = false;
					}
				}
			}
		}
	} else {
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		if(componentInfo.getPackageName().equals(context.getPackageName())) {
			isInBackground = false;
		}
	}

	return isInBackground;
}

}
