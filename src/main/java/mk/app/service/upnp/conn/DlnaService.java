/*
 * Runs a UPnP/DLNA control point inside an Android started service: each Intent reaching
 * onStartCommand is copied into a Message on IncomingHandler, whose handleMessage passes it to
 * JobDispatch, so commands run one at a time in arrival order. CMD_INIT must come first, because
 * it creates the ControlPoint and device listener that every other command relies on.
 * CMD_MATCH_PROTOCOL reads both devices' protocol info and prepares connections, storing the
 * renderer ConnectionID that later AV commands send as InstanceID. Play, pause, stop, seek, set
 * volume and position queries post their actions directly and check the result at once; GetVolume
 * and GetTransportInfo go through ServiceActionPostTask, whose completion comes back in
 * taskFinished. Results leave as "android.intent.action.VIEW" broadcasts tagged with an integer
 * "Message" code.
 */
package mk.app.service.upnp.conn;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.util.HashMap;

import mk.app.service.pic.TaskResultCallBack;
import mk.app.service.upnp.R;
import mk.app.service.upnp.util.appUtil;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Argument;
import org.cybergarage.upnp.ArgumentList;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.UPnPStatus;

/**
 * Implements TaskResultCallBack so that launchPostActionTask can hand itself to
 * ServiceActionPostTask and receive its completions in taskFinished.
 */
public class DlnaService extends Service implements TaskResultCallBack {
    private final String TAG = DlnaService.class.getSimpleName();
    /**
     * Value startUpCheck returns when both the ControlPoint and the device listener exist;
     * onStartCommand compares against it.
     */
    private final int NORMAL = 0;

    /**
     * Null until initService runs. Apart from CMD_SEARCH_DEVICES and CMD_TERMINATE, the commands
     * call methods on it without a null check, so CMD_INIT must have run first.
     */
    private ControlPoint mControl;
    /**
     * Handler built with the Looper of the thread that constructs the service; every command goes
     * through its queue, so JobDispatch never runs two commands at once.
     */
    private IncomingHandler mMessenger = new IncomingHandler();
    /**
     * Replaced on each GetTransportInfo completion, including by null when that post failed.
     */
    private AvTransportInfo mAvTransportInfo;
    /**
     * Renderer ConnectionID from PrepareForConnection, or "0" when none was returned; every
     * AVTransport and RenderingControl call in JobDispatch passes it as InstanceID.
     */
    private String mDMR_ConnectionID = "0";
    /**
     * Server-side ConnectionID from PrepareForConnection; reset to "0" at the start of each
     * prepare.
     */
    private String mDMS_ConnectionID = "0";

    /**
     * Browse and search tasks are kept here so cancelRunningActionTask can stop them before a new
     * one starts.
     */
    private ActionSearchTask mSearchTask;
    private ActionBrowseTask mBrowseTask;
    /**
     * Only the most recently launched post task is held; each launch overwrites it.
     */
    private ServiceActionPostTask mPostTask;
    private UPnPDeviceUpdateListener mUPnPDeviceUpdateListener;
    /**
     * Source protocol list of the server, set by matchProtocolInfo; an earlier value stays when a
     * later call finds none.
     */
    private String mDMS_ProtocolInfo;
    /**
     * Sink protocol list of the renderer, set by matchProtocolInfo with the same carry-over rule.
     */
    private String mDMR_ProtocolInfo;
    /**
     * Set by CMD_TERMINATE and not reset in this class, so the handler drops every message that
     * follows it.
     */
    private boolean mIsServiceTerminating = false;

    public static final String ACTION_FILTER = "mk.app.service.upnp.dlnaService";

    // intent command options
    public static final String INTENT_CMD = "intent_cmd";
    /**
     * Bundle key for the media server UUID; JobDispatch reads it for every command, and it may be
     * null.
     */
    public static final String INTENT_DEVICE_UUID = "device_uuid";
    /**
     * Bundle key for the renderer UUID passed to mControl.getDevice by the AV commands.
     */
    public static final String INTENT_RENDER_UUID = "render_uuid";
    /**
     * Request ID sent as a string; onStartCommand parses it with Integer.parseInt, so it must be
     * numeric or absent. Broadcasts echo it back under "RequestID".
     */
    public static final String INTENT_REQUEST_ID = "request_id";
    public static final String INTENT_REQUEST_COUNT = "request_count";

    // upnp intent key fields
    public static final String INTENT_MIME_TYPE = "request_mime_type";
    public static final String INTENT_SEARCH_CRITERIA = "search_criteria";
    public static final String INTENT_SEARCH_KEYWORD = "search_keyword";
    public static final String INTENT_SORTING_CRITERIA = "sorting_criteria";
    public static final String INTENT_PARENT_CONTAINER_ID = "parent_container_id";
    public static final String INTENT_CONTAINER_ID = "container_id";
    /**
     * Position and duration go into broadcasts as long extras counted in seconds.
     */
    public static final String INTENT_RENDER_AV_POSITION = "render_position";
    public static final String INTENT_RENDER_AV_DURATION = "render_duration";
    /**
     * Read with getInt for CMD_AV_SET_VOLUME and written as an int extra in the Message 24
     * broadcast.
     */
    public static final String INTENT_RENDER_AV_VOLUME = "render_volume";
    public static final String INTENT_ERRORS = "request_errors";

    /**
     * The protocolInfo string placed in the res element of the DIDL-Lite metadata sent with
     * SetAVTransportURI.
     */
    public static final String INTENT_CONTENT_PROTOCOL = "protocol_info";
    public static final String INTENT_CONTENT_TITLE = "content_title";
    public static final String INTENT_CONTENT_ITEM_URI = "content_item_uri";
    public static final String INTENT_START_INDEX = "start_index";
    /**
     * Passed unchanged as the Seek Target with unit REL_TIME.
     */
    public static final String INTENT_SEEK_POSITION = "seek_position";

    // Service Intent command constants
    public static final int CMD_INIT = 0;
    /**
     * These values are used as Message.what, and JobDispatch switches on them.
     */
    public static final int CMD_SEARCH_DEVICES = 1;
    public static final int CMD_ACTION_BROWSE = 2;
    public static final int CMD_ACTION_SEARCH = 3;
    public static final int CMD_ACTION_STOP = 4;
    public static final int CMD_MATCH_PROTOCOL = 5;
    public static final int CMD_DETACH = 6;

    // Interactive Command
    public static final int CMD_OPEN_AV = 10;
    public static final int CMD_STOP_AV = 11;
    public static final int CMD_PAUSE_AV = 12;
    public static final int CMD_PLAY_AV = 13;
    public static final int CMD_AV_POSITION = 14;
    public static final int CMD_AV_VOLUME = 15;
    // rel time
    public static final int CMD_AV_SEEK = 16;
    /**
     * The answer comes back asynchronously through taskFinished and is not returned to the caller.
     */
    public static final int CMD_AV_TRANSPORT_INFO = 17;
    public static final int CMD_AV_SET_VOLUME = 18;

    /**
     * Once this command is handled, the handler ignores any command still queued.
     */
    public static final int CMD_TERMINATE = 30;

    /**
     * Holds the three GetTransportInfo outputs as strings; a field stays null when the renderer
     * left out that argument.
     */
    public class AvTransportInfo {
        public String TRANSPORT_STATE;
        public String TRANSPORT_STATUS;
        public String CURRENT_SPEED;
    }

    /**
     * Runs on the queue fed by onStartCommand and hands each message to JobDispatch unless
     * termination has begun.
     */
    class IncomingHandler extends Handler {
        private final String tag_ = IncomingHandler.class.getSimpleName() + " -> ";

        IncomingHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            int command = msg.what;
            // A CMD_TERMINATE earlier in the queue sets this flag, so commands queued behind it
            // are logged and dropped.
            if (mIsServiceTerminating) {
                Log.w(TAG, "Service is terminating, skip " + command);
                return;
            }
            Log.d(TAG, tag_ + " receive command " + command);

            // The bundle is the copy onStartCommand attached with setData, not the Intent's own
            // extras.
            Bundle bundle = msg.getData();
            String requestID = bundle.getString(INTENT_REQUEST_ID);
            String dmsUUID = bundle.getString(INTENT_DEVICE_UUID);
            String dmrUUID = bundle.getString(INTENT_RENDER_UUID);
            Log.d(TAG, String.format(tag_ + "\n  DMS:%s  \n  DMR:%s, \n  Request ID:%s", dmsUUID, dmrUUID, requestID));

            // JobDispatch reads the same keys again from the bundle; the values here only feed the
            // log line above.
            JobDispatch(command, bundle, tag_);
            super.handleMessage(msg);
        }
    }

    /**
     * A switch on msg.what; a command with no case does nothing, and the UUIDs and request ID may
     * be null when the sender left them out.
     */
    private void JobDispatch(int command, Bundle bundle, String tag_) {
        Log.d(TAG, tag_ + " JobDispatch() command:" + command);
        String requestID = bundle.getString(INTENT_REQUEST_ID);
        String dmsUUID = bundle.getString(INTENT_DEVICE_UUID);
        String dmrUUID = bundle.getString(INTENT_RENDER_UUID);
        switch (command) {
            // Forces a new multicast search on the existing ControlPoint; found devices reach
            // mUPnPDeviceUpdateListener, which was registered as the search-response listener.
            case CMD_SEARCH_DEVICES: {
                if (mControl != null) {
                    mControl.search();
                    Log.d(TAG, tag_ + " force to search devices");
                } else {
                    Log.e(TAG, tag_ + " Control Point is NULL!");
                }
                break;
            }

            case CMD_ACTION_BROWSE: {
                Log.d(TAG, tag_ + " Browse Action on " + dmsUUID);
                // Browse and search share one cancellation path, so starting either stops any
                // browse or search still running.
                cancelRunningActionTask();
                mBrowseTask = new ActionBrowseTask(mControl, getApplicationContext());
                // executeOnExecutor exists only from API 11, and from that level plain execute
                // runs AsyncTasks one after another; the thread pool lets this task run alongside
                // post tasks. Below 11 the plain execute path is used.
                if (Build.VERSION.SDK_INT >= 11) {    // honeycomb
                    // The task gets its own copy of the bundle, separate from the one the handler
                    // is still reading.
                    mBrowseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{new Bundle(bundle)});
                } else {
                    mBrowseTask.execute(new Bundle[]{new Bundle(bundle)});
                }
                break;
            }

            case CMD_ACTION_SEARCH: {
                Log.d(TAG, tag_ + " Search Action on " + dmsUUID);
                cancelRunningActionTask();
                mSearchTask = new ActionSearchTask(mControl, getApplicationContext());
                if (Build.VERSION.SDK_INT >= 11) {
                    mSearchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[]{new Bundle(bundle)});
                } else {
                    mSearchTask.execute(new Bundle[]{new Bundle(bundle)});
                }
                break;
            }

            // Only cancels local browse and search tasks; the renderer gets no action.
            case CMD_ACTION_STOP: {
                Log.i(TAG, tag_ + " Action Stop from requestID:" + requestID);
                cancelRunningActionTask();
                break;
            }

            // Needs a Sink on the renderer and a Source on the server; if either is missing, a
            // toast is shown and no broadcast is sent.
            case CMD_MATCH_PROTOCOL: {
                boolean match = matchProtocolInfo(dmsUUID, dmrUUID);
                if (match) {
                    // Runs PrepareForConnection on both devices and stores the ConnectionIDs; the
                    // returned flag is only logged, so Message 12 follows any protocol match even
                    // when preparation failed and the IDs fell back to "0".
                    boolean support = ConnectionManager_PrepareConnections(dmsUUID, dmrUUID, mDMS_ProtocolInfo, mDMR_ProtocolInfo);
                    Log.d(TAG, tag_ + " DMS DMR matched " + match + ", support prepareConnection " + support);
                    if (match) {
                        // Message 12 tells listeners that the server and renderer pair matched.
                        Intent cmd = new Intent("android.intent.action.VIEW");
                        cmd.putExtra("RequestID", requestID);
                        cmd.putExtra(INTENT_DEVICE_UUID, dmsUUID);
                        cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                        cmd.putExtra("Message", 12);
                        sendBroadcast(cmd);
                    } else {
                        appUtil.toastMessageShort(this, getResources().getString(R.string.warning_media_render_cant_match));
                    }
                } else {
                    // Reached when either device lacks a ConnectionManager service or
                    // GetProtocolInfo fails, or when the Sink or Source argument is missing.
                    appUtil.toastMessageShort(this, getResources().getString(R.string.warning_media_render_cant_match));
                }
                break;
            }
            // Uses the renderer ConnectionID from the last CMD_MATCH_PROTOCOL as InstanceID, or
            // "0" when no match has run. The URI is sent without Base64 encoding.
            case CMD_OPEN_AV: {
                String protocolInfo = bundle.getString(INTENT_CONTENT_PROTOCOL);
                String contentItemUri = bundle.getString(INTENT_CONTENT_ITEM_URI);
                String title = bundle.getString(INTENT_CONTENT_TITLE);

                boolean result = AVT_SetAVTransportURI(dmrUUID, mDMR_ConnectionID, contentItemUri, title, protocolInfo, false);
                // Play is sent only when the URI was set, and the "playing" broadcast only when
                // both calls succeeded.
                result = result && AVT_Play(dmrUUID, mDMR_ConnectionID, "1");
                if (result) {
                    Intent cmd = new Intent("android.intent.action.VIEW");
                    cmd.putExtra("RequestID", requestID);
                    cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                    // Message 22 also goes out after a successful CMD_PLAY_AV and when a
                    // transport-info answer reports a playing state.
                    cmd.putExtra("Message", 22);
                    sendBroadcast(cmd);
                }

                break;
            }
            // Stop and pause results are only logged on failure; no broadcast is sent either way.
            case CMD_STOP_AV: {
                AVT_Stop(dmrUUID, mDMR_ConnectionID);
                break;
            }
            case CMD_PAUSE_AV: {
                AVT_Pause(dmrUUID, mDMR_ConnectionID);
                break;
            }
            case CMD_PLAY_AV: {
                // Speed "1" is normal playback speed.
                if (AVT_Play(dmrUUID, mDMR_ConnectionID, "1")) {
                    Intent cmd = new Intent("android.intent.action.VIEW");
                    cmd.putExtra("RequestID", requestID);
                    cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                    cmd.putExtra("Message", 22);
                    sendBroadcast(cmd);
                }
                break;
            }
            // Position and duration are fetched by a direct post; a failed post gives null and no
            // broadcast, and a missing argument yields 0 for that field.
            case CMD_AV_POSITION: {
                long[] AvPos = getAVPosition(dmrUUID, mDMR_ConnectionID);
                if (AvPos != null) {
                    Log.d(TAG, String.format(tag_ + " av pos:duration is %d:%d", AvPos[0], AvPos[1]));
                    Intent cmd = new Intent("android.intent.action.VIEW");
                    cmd.putExtra("RequestID", requestID);
                    cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                    cmd.putExtra("Message", 21);
                    cmd.putExtra(INTENT_RENDER_AV_POSITION, AvPos[0]);   // position in second
                    cmd.putExtra(INTENT_RENDER_AV_DURATION, AvPos[1]);   // duration in second
                    sendBroadcast(cmd);
                }
                break;
            }
            // Returns as soon as the post task is launched; the volume arrives later through
            // taskFinished as a Message 24 broadcast, with the channel defaulting to Master.
            case CMD_AV_VOLUME: {
                RCS_getVolume(dmrUUID, mDMR_ConnectionID, null);
                break;
            }
            case CMD_AV_SEEK: {
                // A bundle without this key yields null, which becomes the Target value.
                String seekTime = bundle.getString(INTENT_SEEK_POSITION);
                AVT_Seek(dmrUUID, mDMR_ConnectionID, "REL_TIME", seekTime);
                break;
            }
            case CMD_AV_TRANSPORT_INFO: {
                AVT_getTransportInfo(dmrUUID, mDMR_ConnectionID);
                break;
            }
            // Bundle.getInt returns 0 for a missing key, so a command without a volume sets the
            // renderer to 0.
            case CMD_AV_SET_VOLUME: {
                int volume = bundle.getInt(INTENT_RENDER_AV_VOLUME);
                RCS_setVolume(dmrUUID, mDMR_ConnectionID, volume);
                break;
            }
            case CMD_TERMINATE: {
                // The flag is set before anything is stopped, so messages already queued are
                // skipped.
                mIsServiceTerminating = true;
                if (mControl != null)
                    mControl.stop();

                if (mUPnPDeviceUpdateListener != null)
                    mUPnPDeviceUpdateListener.terminate();

                // stopSelf leads to onDestroy, which calls stop and terminate on the same two
                // objects again.
                stopSelf();
                break;
            }
            case CMD_INIT: {
                // Builds a new ControlPoint and listener each time this command arrives.
                initService();
                break;
            }
        }
    }

    /**
     * No ControlPoint or listener exists yet at this point, so the check logged here gives 1 + 16
     * = 17, which %x prints as 11.
     */
    @Override
    public void onCreate() {
        Log.d(TAG, " onCreate()");
        int error = startUpCheck();
        Log.d(TAG, String.format("startUpCheck() errorCode: %x", error));
    }

    /*
    * Returns 0 when ready; adds 1 if the ControlPoint is missing
    * and 16 if the device update listener is missing.
    * */
    private int startUpCheck() {
        int error = 0;

        // The two faults sit in separate hex digits: 0x01 for the ControlPoint and 0x10 for the
        // listener, so 0x11 means both are missing.
        if (mControl == null)
            error++;

        if (mUPnPDeviceUpdateListener == null)
            error += 16;

        return error;
    }

    /**
     * Each start Intent becomes a handler message; the extras must be present, because getInt is
     * called on them directly.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.v(TAG, "onStartCommand() startId:" + startId);
        // With START_STICKY, the system may restart the service with a null Intent, which is
        // ignored here.
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            int command = bundle.getInt(INTENT_CMD);
            String request = bundle.getString(INTENT_REQUEST_ID);
            // A missing ID becomes 0, "42" becomes 42, and a non-numeric ID throws
            // NumberFormatException. The parsed value goes in arg1, while the handler reads the
            // string from the bundle.
            int requestId = Integer.parseInt(request == null ? "0" : request);

            Log.d(TAG, "INTENT_CMD " + command + ", requestID " + request);
            int checkResult = startUpCheck();
            Log.w(TAG, "startUpCheck()->" + checkResult);
            // CMD_INIT is always queued. Any other command is queued only when startUpCheck
            // returns 0; otherwise the service shows a toast, initializes itself here, and drops
            // that command. For example, a CMD_SEARCH_DEVICES sent before any init finds 17,
            // triggers initService, and must be sent again.
            if (command == CMD_INIT || checkResult == NORMAL) {   // handle command directly
                // duplicate Bundle to transfer data to handler
                Bundle param = new Bundle(bundle);

                // obtainMessage sets what to the command, which is the value JobDispatch switches
                // on.
                Message msg = mMessenger.obtainMessage(command);
                msg.arg1 = requestId;
                // pass this param to handler
                msg.setData(param);

                mMessenger.sendMessage(msg);

            } else {
                Log.w(TAG, "Not CMD_INIT and Not startUpcheck() NORMAL");
                appUtil.toastMessageLong(this, getResources().getString(R.string.warning_service_not_ready));
                initService();
            }
        }

        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-Intent case handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // The ControlPoint is stopped here as well, so it does not outlive the service.
        Log.d(TAG, " service onDestroy()");
        // Stops network activity if the service is destroyed without CMD_TERMINATE; after
        // CMD_TERMINATE, this repeats the calls.
        if (mControl != null)
            mControl.stop();
        if (mUPnPDeviceUpdateListener != null)
            mUPnPDeviceUpdateListener.terminate();
    }

    /**
     * Binding is refused, so clients can reach the service only through start Intents and get
     * answers only through broadcasts.
     */
    @Override
    public IBinder onBind(Intent intent) {
        // suppress bind
        return null;
    }

    private void initService() {
        Log.d(TAG, "initService(), create ControlPoint and EventHandler");
        // init ControlPoint
        mControl = new ControlPoint();

        // init event handler
        mUPnPDeviceUpdateListener = new UPnPDeviceUpdateListener(mControl, getApplicationContext());
        // The listener is registered for device changes and search responses before start, so
        // events caused by start() reach it.
        mControl.addDeviceChangeListener(mUPnPDeviceUpdateListener);
        mControl.addSearchResponseListener(mUPnPDeviceUpdateListener);

        mControl.start();
    }

    /**
     * Calls each task's own cancelTask and also AsyncTask.cancel(true), which may interrupt the
     * worker thread. The fields keep pointing at the cancelled tasks.
     */
    private void cancelRunningActionTask() {
        if (mBrowseTask != null) {
            mBrowseTask.cancelTask();
            mBrowseTask.cancel(true);
        }
        if (mSearchTask != null) {
            mSearchTask.cancelTask();
            mSearchTask.cancel(true);
        }
    }

    /**
     * Runs one UPnP action on a ServiceActionPostTask that reports back to taskFinished through
     * this service. The action, its name and the renderer UUID are passed through setters, so the
     * task gets an empty Bundle array.
     */
    private void launchPostActionTask(String DmrUUID, Action action, String UPnP_Action) {
        // new request ID every time
        String requestID = "" + System.currentTimeMillis();
        mPostTask = new ServiceActionPostTask(getApplicationContext(), action, this);
        mPostTask.setAVTSAction(UPnP_Action);
        mPostTask.setDmrUUID(DmrUUID);
        mPostTask.setRequestID(requestID);
        if (Build.VERSION.SDK_INT >= 11)
            mPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[0]);
        else
            mPostTask.execute(new Bundle[0]);
        Log.d(TAG, "Do Asynchronous PostTask, requestID:" + requestID);
    }

    /**
     * Returns true only when the renderer's GetProtocolInfo has a Sink argument and the server's
     * has a Source argument. Either flag is set even when the argument's value is null.
     */
    private boolean matchProtocolInfo(String dmsUUID, String dmrUUID) {
        Log.i(TAG, "calling GetProtocolInfo() DMS " + dmsUUID + ", DMR " + dmrUUID);
        boolean dmsProtocolMatch = false, dmrProtocolMatch = false;
        String errMsg = "";
        // getDevice is called on mControl, so CMD_INIT must have run.
        ArgumentList dmrArg = GetProtocolInfo(dmrUUID, mControl.getDevice(dmrUUID));
        if (dmrArg != null) {
            Argument argSink = dmrArg.getArgument("Sink");
            if (argSink != null) {
                dmsProtocolMatch = true;
                String Sink_Value = argSink.getValue();
                if (Sink_Value != null) {
                    Log.v(TAG, " DMR protocolInfo Sink :" + Sink_Value);

                    // Only that exact run of three tabs and three spaces is removed; other
                    // whitespace in the Sink list stays.
                    Sink_Value = Sink_Value.replaceAll("\t\t\t   ", "");
                    mDMR_ProtocolInfo = Sink_Value;
                    Log.v(TAG, " DMR protocolInfo :" + mDMR_ProtocolInfo);
                } else {
                    errMsg = "Argument Sink Value is NULL";
                }
            } else {
                errMsg = "Argument Sink is NULL";
            }
        } else {
            errMsg = "DMR argument is NULL";
        }

        Log.w(TAG, errMsg);

        // Queried even when the renderer side failed, so the server's Source is refreshed whenever
        // it is available.
        ArgumentList dmsArg = GetProtocolInfo(dmsUUID, mControl.getDevice(dmsUUID));
        if (dmsArg != null) {
            Argument argSource = dmsArg.getArgument("Source");
            if (argSource != null) {
                dmrProtocolMatch = true;
                String Source_Value = argSource.getValue();
                // A null Source value leaves mDMS_ProtocolInfo as set by an earlier call, possibly
                // for a different server.
                if (Source_Value != null)
                    mDMS_ProtocolInfo = Source_Value;
            }
        } else {
            Log.w(TAG, "DMS argument is NULL");
        }

        Log.d(TAG, String.format("match ProtocolInfo for %s -> %s = %s", dmsUUID, dmrUUID, dmsProtocolMatch && dmrProtocolMatch));
        return dmsProtocolMatch && dmrProtocolMatch;
    }

    /**
     * Prepares the server as "Output" and the renderer as "Input", with both sent the matched
     * protocol list. Returns true only when both calls returned output lists, but a ConnectionID
     * from one side is still stored when the other side failed.
     */
    private boolean ConnectionManager_PrepareConnections(String dmsUUID, String dmrUUID, String dmsProtocol, String dmrProtocol) {
        // Null when either protocol list is null, and then RemoteProtocolInfo is set to null.
        String protocol = getMatchedProtocol(dmsProtocol, dmrProtocol);
        Log.i(TAG, "matched protocol: " + protocol);
        // Prepare connections for sender-device
        ArgumentList dmsReturnArg = PrepareForConnection(dmsUUID, protocol, "Output");
        // Prepare connections for receiver-device
        ArgumentList dmrReturnArg = PrepareForConnection(dmrUUID, protocol, "Input");

        // default connection IDs
        mDMR_ConnectionID = "0";
        // Both IDs go back to "0" first, so IDs from an earlier device pair are not reused when
        // this prepare returns none.
        mDMS_ConnectionID = "0";

        if (dmrReturnArg != null) {
            Argument dmrConArg = dmrReturnArg.getArgument("ConnectionID");
            if (dmrConArg != null) {
                mDMR_ConnectionID = dmrConArg.getValue();
                Log.v(TAG, "dmr connectionID:" + mDMR_ConnectionID);
            }
        }

        if (dmsReturnArg != null) {
            Argument dmsConArg = dmsReturnArg.getArgument("ConnectionID");
            if (dmsConArg != null) {
                mDMS_ConnectionID = dmsConArg.getValue();
                Log.v(TAG, "dms connectionID:" + mDMS_ConnectionID);
            }
        }

        if (dmsReturnArg == null || dmrReturnArg == null) {
            return false;
        }

        return true;
    }

    /*
    * protocolInfo:
    *   a comma separated list of supported protocols
    * (and therefore formats)
    * in the format of:<protocol>:<network>:<contentFormat>:<additionalInfo>
    * */
    public String getMatchedProtocol(String contentProtocol, String remoteProtocol) {
        // Keys each server entry by protocol plus contentFormat, with no separator, then keeps
        // every renderer entry whose key is in that map. Kept entries are joined with a trailing
        // comma, an empty result gives "", and a null input gives null. Example: server
        // "http-get:*:audio/mpeg:*" and renderer "http-get:*:audio/mpeg:*,http-get:*:video/mp4:*"
        // share the key "http-getaudio/mpeg", so the result is "http-get:*:audio/mpeg:*,".
        String matchedProtocol = null;
        if (contentProtocol != null && remoteProtocol != null) {
            // try to match
            int count = 0;
            StringBuilder sb = new StringBuilder();
            HashMap<String, String> protocolMap = new HashMap<>();
            // Entries are not trimmed, so " http-get" after a comma and a space forms a different
            // key from "http-get".
            String[] contentInfo = contentProtocol.split(",");

            for (int i = 0; i < contentInfo.length; i++) {
                String[] values = contentInfo[i].split(":");
                // String.split drops trailing empty fields, so a server entry ending in ':' has
                // only three fields and is skipped.
                if (values.length < 4) {
                    continue;
                }
                // key -> protocol + contentFormat
                String protocolKey = values[0] + values[2];
                // For a duplicate key, the first server entry's additionalInfo is kept.
                if (!protocolMap.containsKey(protocolKey)) {
                    protocolMap.put(protocolKey, values[3]);
                }
            }

            String[] remoteInfo = remoteProtocol.split(",");
            for (int i = 0; i < remoteInfo.length; i++) {
                String[] values = remoteInfo[i].split(":");
                // Renderer entries need only three fields, because only protocol and contentFormat
                // are compared.
                if (values.length < 3) {
                    continue;
                }
                // key -> protocol + contentFormat
                String protocolKey = values[0] + values[2];
                if (protocolMap.containsKey(protocolKey)) {
                    // The renderer's entry is copied as written, including its network and
                    // additionalInfo fields.
                    sb.append(remoteInfo[i] + ",");
                    count++;
                }
            }
            Log.i(TAG, "getMatchedProtocol() count " + count);

            matchedProtocol = sb.toString();
        }
        return matchedProtocol;
    }

    /**
     * call Action GetProtocolInfo
     * get Device's ConnectionManager service's protocolInfo Source/Sink
     */
    private ArgumentList GetProtocolInfo(String devUUID, Device dev) {
        // Returns the output list of ConnectionManager:1 GetProtocolInfo, or null when the device,
        // service or action is missing or the post fails. The device argument is used, and devUUID
        // is not read.
        ArgumentList outArgList = null;
        if (dev != null) {
            org.cybergarage.upnp.Service service = dev.getService("urn:schemas-upnp-org:service:ConnectionManager:1");
            if (service != null) {
                Action action = service.getAction("GetProtocolInfo");
                if (action != null) {
                    if (action.AsyncPostControlAction()) {
                        outArgList = action.getOutputArgumentList();
                        Argument argSource = outArgList.getArgument("Source");
                        Argument argSink = outArgList.getArgument("Sink");

                        // Catches the NullPointerException raised when Source or Sink is absent,
                        // so logging one missing side does not keep the list from being returned.
                        try {
                            Log.v(TAG, "Source:" + argSource.getValue());
                            Log.v(TAG, "Sink:" + argSink.getValue());

                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    } else
                        LogUPnPErr(action);
                }
            }
        }
        return outArgList;
    }

    /**
     * Gives null when argList has no AVTransportID argument; argList must not be null.
     */
    private String getInstanceID(ArgumentList argList) {
        String dmsAvTransportID = null;
        Argument dmsAvt = argList.getArgument("AVTransportID");
        if (dmsAvt != null) {
            dmsAvTransportID = dmsAvt.getValue();
        }
        return dmsAvTransportID;
    }


    /*
        remoteProtocolInfo:
        The remote protocol info to match against. If this is not known the caller should supply the empty string
        peerConnectionManager:
        Device UDN/Service ID of ConnectionManager on the peer device involved in the connection
        peerConnectionID:
        The identifier of the connection that the caller must disconnect from. If unknown, the caller should supply 0
        direction:
        Specifies whether the ConnectionManager on this device is an "Input" or an "Output"

        RemoteProtocolInfo - IN
        PeerConnectionManager - IN
        PeerConnectionID - IN
        Direction - IN
        ConnectionID - OUT
        AVTransportID - OUT
        RcsID - OUT
     */
    public ArgumentList PrepareForConnection(String deviceUUID, String remoteProtocolInfo, String direction) {
        // Fills the four inputs and posts the action, returning its output list, or null when the
        // device, service or action is missing or the post fails. Each input argument must be
        // declared by the device's action, because getArgument results are used directly.
        ArgumentList argList = null;

        Device dev = mControl.getDevice(deviceUUID);
        if (dev == null) {
            Log.e(TAG, " can't get Device " + deviceUUID);
            return null;
        }

        org.cybergarage.upnp.Service service = dev.getService("urn:schemas-upnp-org:service:ConnectionManager:1");  // ConnectionManager service
        if (service == null) {
            Log.e(TAG, " can't get Service");
            return null;
        }

        // Formed as UDN/serviceId from the same device whose ConnectionManager is being called.
        String peerConnectionManager = dev.getUDN() + "/" + service.getServiceID();
        String peerConnectionID = "0";

        Log.v(TAG, "PrepareForConnection( "
                + remoteProtocolInfo + " , "
                + peerConnectionManager + " , "
                + peerConnectionID + " , "
                + direction + " )");

        Action action = service.getAction("PrepareForConnection");
        if (action == null) {
            Log.e(TAG, " Not supported, can't get Action of PrepareForConnection");
            return null;
        }

        ArgumentList argumentList = action.getArgumentList();
        argumentList.getArgument("Direction").setValue(direction);
        argumentList.getArgument("PeerConnectionID").setValue(peerConnectionID);
        argumentList.getArgument("PeerConnectionManager").setValue(peerConnectionManager);
        argumentList.getArgument("RemoteProtocolInfo").setValue(remoteProtocolInfo);

        if (action.AsyncPostControlAction()) {

            argList = action.getOutputArgumentList();
            Argument argavTransportID = argList.getArgument("AVTransportID");
            Argument argconnectionID = argList.getArgument("ConnectionID");
            Argument argrcsID = argList.getArgument("RcsID");

            Log.v(TAG, "AVTransportID:" + argavTransportID);
            Log.v(TAG, "ConnectionID:" + argconnectionID);
            Log.v(TAG, "RcsID:" + argrcsID);

        } else {
            LogUPnPErr(action);
        }

        return argList;
    }

    /*
    * AVTransport service, SetAVTransportURI
    * hands the media content URI and its metadata to the media render
    * */
    public boolean AVT_SetAVTransportURI(String DmrUUID, String instanceID, String currentURI, String title, String protocolInfo, boolean Base64Encode) {
        // Looks up the renderer, then AVTransport:1, then SetAVTransportURI, returning false at
        // the first missing step, and true only when the post succeeds.
        boolean ret = false;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
            return ret;
        }

        org.cybergarage.upnp.Service dmrService = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (dmrService == null) {
            return ret;
        }

        Action action = dmrService.getAction("SetAVTransportURI");
        if (action == null) return ret;

        // format metaData string
        String currentURIMetaData = String.format("<DIDL-Lite "
                + "xmlns:dc=\"http://purl.org/dc/elements/1.1/\" "
                + "xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\" "
                + "xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\">"
                + "<item>"
                + "<dc:title>%s</dc:title>"
                + "<res protocolInfo=\"%s\">"
                + "</res>"
                + "</item>"
                + "</DIDL-Lite>", escapeXml(title), escapeXml(protocolInfo));

        // The metadata built above holds only a title and an empty res element carrying
        // protocolInfo; the URI itself travels only in CurrentURI. A null title or protocolInfo
        // stays null through escapeXml and then appears as the text "null" in the format output.
        Log.v(TAG, "AVT_SetAVTransportURI(" + instanceID + ", " + currentURI + ", " + currentURIMetaData + ")");

        if (Base64Encode) {
            // getBytes uses the platform default charset, and URL_SAFE swaps '+' and '/' for '-'
            // and '_'.
            currentURI = android.util.Base64.encodeToString(currentURI.getBytes(), Base64.URL_SAFE);
            Log.v(TAG, "     Base64.encoded:" + currentURI);
        }

        ArgumentList al = action.getArgumentList();
        al.getArgument("InstanceID").setValue(instanceID);
        al.getArgument("CurrentURI").setValue(currentURI);
        al.getArgument("CurrentURIMetaData").setValue(currentURIMetaData);

        if (action.AsyncPostControlAction()) {
            ret = true;
        } else {
            LogUPnPErr(action);
        }

        return ret;
    }

    // escape text placed into the DIDL-Lite metadata, null stays null
    private static String escapeXml(String value) {
        // htmlEncode escapes markup characters, so the title "Tom & Jerry" becomes "Tom &amp;
        // Jerry" before it goes into the metadata.
        return value == null ? null : TextUtils.htmlEncode(value);
    }

    /*
    * a string name speed which denotes the desired speed. A value of 1 means normal speed, 1/2 means half speed, etc.
    * */
    public boolean AVT_Play(String DmrUUID, String instanceID, String speed) {
        // Returns false when the renderer, AVTransport service or Play action is missing, or when
        // the post fails. InstanceID and Speed are set only if the action declares them.
        boolean ret = false;
        Log.d(TAG, "AVT_Play() " + DmrUUID);
        Device dev = mControl.getDevice(DmrUUID);   // AV Render
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
            return ret;
        }
        org.cybergarage.upnp.Service dmrservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
        if (dmrservice == null)
            return ret;

        Action action = dmrservice.getAction("Play");
        if (action != null) {
            ArgumentList argumentList = action.getArgumentList();
            Argument arg = argumentList.getArgument("InstanceID");
            if (arg != null)
                arg.setValue(instanceID);

            arg = argumentList.getArgument("Speed");
            if (arg != null)
                arg.setValue(speed);

            if (!action.AsyncPostControlAction())
                LogUPnPErr(action);
            else
                ret = true;
        }
        return ret;
    }

    /**
     * Same lookup chain as AVT_Play, but InstanceID must be declared, because its argument is used
     * without a null check; JobDispatch ignores the result.
     */
    public boolean AVT_Pause(String DmrUUID, String instanceID) {
        boolean ret = false;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service != null) {
                Action action = service.getAction("Pause");
                if (action != null) {
                    ArgumentList argumentList = action.getArgumentList();
                    argumentList.getArgument("InstanceID").setValue(instanceID);

                    if (!action.AsyncPostControlAction()) {
                        LogUPnPErr(action);
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Mirrors AVT_Pause with the Stop action, and the same InstanceID precondition.
     */
    public boolean AVT_Stop(String DmrUUID, String instanceID) {
        boolean ret = false;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service service = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (service != null) {
                Action action = service.getAction("Stop");
                if (action != null) {
                    action.getArgumentList().getArgument("InstanceID").setValue(instanceID);
                    if (!action.AsyncPostControlAction()) {
                        LogUPnPErr(action);
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    // unit such as REL_TIME
    public boolean AVT_Seek(String DmrUUID, String InstanceID, String unit, String target) {
        // Sends InstanceID, Unit and Target; the target string is passed as given, with no format
        // check.
        boolean ret = false;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmsservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (dmsservice != null) {
                Action action = dmsservice.getAction("Seek");
                if (action != null) {
                    ArgumentList argumentList = action.getArgumentList();
                    argumentList.getArgument("InstanceID").setValue(InstanceID);
                    argumentList.getArgument("Unit").setValue(unit);
                    argumentList.getArgument("Target").setValue(target);
                    if (!action.AsyncPostControlAction()) {
                        LogUPnPErr(action);
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * Only starts the query; the answer arrives in taskFinished, and nothing is broadcast when the
     * device, service or action is missing.
     */
    public void AVT_getTransportInfo(String DmrUUID, String InstanceID) {
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmrservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (dmrservice != null) {
                Action action = dmrservice.getAction("GetTransportInfo");
                if (action != null) {
                    action.getArgumentList().getArgument("InstanceID").setValue(InstanceID);
                    launchPostActionTask(DmrUUID, action, "GetTransportInfo");
                }
            }
        }
    }

    /**
     * The InstanceID is an int here, while the other calls pass strings. The completion in
     * taskFinished reads the output list but sends no broadcast.
     */
    public void AVT_getStateVariables(String DmrUUID, int InstanceID, String stateVariableList) {
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmrservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (dmrservice != null) {
                Action action = dmrservice.getAction("GetStateVariables");
                if (action != null) {
                    ArgumentList argumentList = action.getArgumentList();
                    argumentList.getArgument("InstanceID").setValue(InstanceID);
                    argumentList.getArgument("StateVariableList").setValue(stateVariableList);
                    launchPostActionTask(DmrUUID, action, "GetStateVariables");
                }
            }
        }
    }

    // position in second, duration in second
    public long[] getAVPosition(String DmrUUID, String InstanceID) {
        // Returns {position, duration} in seconds, converted from RelTime and TrackDuration by
        // appUtil.getTimeInSecond. The result is null only when the GetPositionInfo post failed or
        // the lookup chain broke.
        long[] AvPos = new long[2];
        ArgumentList outList = AVT_getPositionInfo(DmrUUID, InstanceID);
        if (outList == null) {
            AvPos = null;
        } else {
            Argument arg = outList.getArgument("TrackDuration");
            if (arg != null) {
                Log.d(TAG, "duration arg" + arg.getValue());
                AvPos[1] = appUtil.getTimeInSecond(arg.getValue());
            }
            arg = outList.getArgument("RelTime");
            if (arg != null) {
                Log.d(TAG, "position arg" + arg.getValue());
                AvPos[0] = appUtil.getTimeInSecond(arg.getValue());
            }
        }
        return AvPos;
    }

    /**
     * Posts GetPositionInfo and returns its output list right after a successful post, or null
     * otherwise.
     */
    public ArgumentList AVT_getPositionInfo(String DmrUUID, String InstanceID) {
        ArgumentList list = null;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmsservice = dev.getService("urn:schemas-upnp-org:service:AVTransport:1");
            if (dmsservice != null) {
                Action action = dmsservice.getAction("GetPositionInfo");
                if (action != null) {
                    action.getArgumentList().getArgument("InstanceID").setValue(InstanceID);
                    if (!action.AsyncPostControlAction()) {
                        LogUPnPErr(action);
                    } else {
                        list = action.getOutputArgumentList();
                    }
                }
            }
        }
        return list;
    }

    /**
     * Returns -1 when the device, RenderingControl service or GetVolume action is missing, and 0
     * once the post task is launched; 0 is not the volume, which comes in the Message 24
     * broadcast.
     */
    public int RCS_getVolume(String DmrUUID, String InstanceID, String channel) {
        int ret = -1;

        if (channel == null) {
            channel = "Master";
        }
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmrservice = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
            if (dmrservice != null) {
                Action action = dmrservice.getAction("GetVolume");
                if (action != null) {
                    ArgumentList argumentList = action.getArgumentList();
                    argumentList.getArgument("InstanceID").setValue(InstanceID);
                    argumentList.getArgument("Channel").setValue(channel);
                    launchPostActionTask(DmrUUID, action, "GetVolume");
                    ret = 0;
                }
            }
        }
        return ret;
    }

    /**
     * Always targets the Master channel. The volume is sent unchecked, so its range is whatever
     * the renderer accepts.
     */
    public boolean RCS_setVolume(String DmrUUID, String InstanceID, int volume) {
        boolean ret = false;
        Device dev = mControl.getDevice(DmrUUID);
        if (dev == null) {
            Log.e(TAG, "cant get DMR " + DmrUUID);
        } else {
            org.cybergarage.upnp.Service dmsservice = dev.getService("urn:schemas-upnp-org:service:RenderingControl:1");
            if (dmsservice != null) {
                Action action = dmsservice.getAction("SetVolume");
                if (action != null) {
                    ArgumentList argumentList = action.getArgumentList();
                    argumentList.getArgument("InstanceID").setValue(InstanceID);
                    argumentList.getArgument("Channel").setValue("Master");
                    argumentList.getArgument("DesiredVolume").setValue(volume);
                    if (!action.AsyncPostControlAction()) {
                        LogUPnPErr(action);
                    } else {
                        ret = true;
                    }
                }
            }
        }
        return ret;
    }

    /**
     * The broad catch also covers a null control status, so logging a failure never throws.
     */
    private void LogUPnPErr(Action action) {
        try {
            UPnPStatus err = action.getControlStatus();
            Log.e(TAG, "Error Code = " + err.getCode());
            Log.e(TAG, "Error Desc = " + err.getDescription());

        } catch (Exception e) {
            Log.w(TAG, "Cant get UPnP Error, " + e.getMessage());
        }
    }

    /**
     * Called with the finished ServiceActionPostTask; other task types and null are ignored. Each
     * of the three action names launched through launchPostActionTask has its own branch.
     */
    @Override
    public void taskFinished(Object task) {
        Log.d(TAG, ">>> CallBack Task Finished ");
        if (task == null) {
            return;
        }

        if (task instanceof ServiceActionPostTask) {
            String requestID = ((ServiceActionPostTask) task).getRequestID();
            String AVTS_Action = ((ServiceActionPostTask) task).getAVTSAction();
            Action action = ((ServiceActionPostTask) task).getServiceAction();
            String dmrUUID = ((ServiceActionPostTask) task).getDmrUUID();
            // -1 means the post succeeded; after a failure the output arguments may still hold an
            // earlier answer.
            boolean posted = ((ServiceActionPostTask) task).getErrorCode() == -1;
            Log.d(TAG, "Task Finished, ID " + requestID + " AVTS Action:" + AVTS_Action);

            // The action name is always one of the three literals passed by the launchers, so it
            // is never null here.
            if (AVTS_Action.equals("GetVolume")) {
                int volume = -1;
                ArgumentList outArg = action.getOutputArgumentList();
                Argument arg = outArg.getArgument("CurrentVolume");
                if (posted && arg != null && !TextUtils.isEmpty(arg.getValue())) {
                    // A CurrentVolume value that is not an integer throws here; a failed post, a
                    // missing argument or an empty value leaves -1 in the broadcast.
                    volume = Integer.parseInt(arg.getValue());
                }

                Intent cmd = new Intent("android.intent.action.VIEW");
                cmd.putExtra("RequestID", requestID);
                cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                // Message 24 carries the parsed volume, for example 35 from a CurrentVolume of
                // "35", or -1.
                cmd.putExtra("Message", 24);
                cmd.putExtra(INTENT_RENDER_AV_VOLUME, volume);
                sendBroadcast(cmd);

                Log.i(TAG, " AV_VOLUME: " + volume);
            } else if (AVTS_Action.equals("GetTransportInfo")) {
                // Transport info is built only from a successful post with an output list.
                ArgumentList outArgList = action.getOutputArgumentList();
                AvTransportInfo info = null;

                if (posted && outArgList != null) {
                    info = new AvTransportInfo();
                    Argument arg = outArgList.getArgument("CurrentTransportState");
                    if (arg != null)
                        info.TRANSPORT_STATE = arg.getValue();

                    arg = outArgList.getArgument("CurrentTransportStatus");
                    if (arg != null)
                        info.TRANSPORT_STATUS = arg.getValue();

                    arg = outArgList.getArgument("CurrentSpeed");
                    if (arg != null)
                        info.CURRENT_SPEED = arg.getValue();
                }

                // The latest transport info replaces the previous one, and becomes null when the
                // post failed or no output list came back.
                mAvTransportInfo = info;

                // Matching is case-insensitive: "PLAYING" gives Message 22, while
                // "PAUSED_PLAYBACK" and "STOPPED" give 23. No broadcast is sent when the state is
                // null.
                if (mAvTransportInfo != null) {
                    if (mAvTransportInfo.TRANSPORT_STATE != null) {
                        boolean playing = mAvTransportInfo.TRANSPORT_STATE.toUpperCase().contains("PLAYING");
                        Intent cmd = new Intent("android.intent.action.VIEW");
                        cmd.putExtra("RequestID", requestID);
                        cmd.putExtra(INTENT_RENDER_UUID, dmrUUID);
                        cmd.putExtra("Message", playing ? 22 : 23);
                        sendBroadcast(cmd);
                    }

                    Log.i(TAG, String.format("AV_TRANSPORT_INFO: State:%s, Status:%s, Speed:%s", mAvTransportInfo.TRANSPORT_STATE, mAvTransportInfo.TRANSPORT_STATUS, mAvTransportInfo.CURRENT_SPEED));
                }
            } else if (AVTS_Action.equals("GetStateVariables")) {
                // The GetStateVariables output is read, but nothing is stored or broadcast.
                action.getOutputArgumentList();
            }
        }
    }

    /**
     * Both taskFinishedForId overloads are empty, so results reported through them are ignored.
     */
    @Override
    public void taskFinishedForId(String taskId, int requestType, Object taskResult) {
    }

    @Override
    public void taskFinishedForId(String taskId, Object taskResult) {
    }
}
