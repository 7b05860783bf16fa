/*
 * Runs the host side of a live video broadcast. It fetches the pending live session from the
 * backend and signs in to a secondary Firebase app with the returned token. It then builds an
 * RtcEngine with a local camera preview, and on start joins a channel whose join callback pushes a
 * transcoded RTMP stream to a URL assembled from database values. Realtime Database listeners, all
 * keyed by liveId, drive the setup state, stream URL, chat with upward paging, viewer count,
 * overlay watermark, blocked users and a version counter that refetches the product shown in a
 * draggable price card. A beauty panel maps 0–10 seekbars to engine beauty options and persists
 * them through Analytics preferences, using -1 for saved lightening to mean nothing was ever
 * stored.
 */
package com.qualaro.integrations.agora.ui.activity;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.spoonstream.botella.R;
import com.qualaro.integrations.agora.stats.AgoraStatsManager;
import com.qualaro.integrations.agora.stats.LocalStatsData;
import com.qualaro.integrations.agora.stats.RemoteStatsData;
import com.qualaro.integrations.agora.stats.StatsData;
import com.qualaro.integrations.agora.ui.fragment.LiveVideoBlockUserFragment;
import com.qualaro.integrations.agora.ui.view.VideoGridContainer;
import com.qualaro.robin.network.ApiClient;
import com.qualaro.robin.network.OrderJsonParser;
import com.qualaro.robin.network.ResultCallback;
import com.qualaro.robin.kotlin.MyApplicationKt;
import com.qualaro.robin.kotlin.customWidget.BeautyPanelAnimator;
import com.qualaro.robin.kotlin.data.analytics.Analytics;
import com.qualaro.robin.kotlin.layout.DebugLog;
import com.qualaro.robin.kotlin.strings.QuantityLabels;
import com.qualaro.robin.kotlin.strings.LiveVideoStrings;
import com.qualaro.utils.TranslationUtils;
import com.qualaro.utils.StringUtils;
import com.qualaro.utils.PriceFormatter;
import com.qualaro.utils.AppSetup;
import com.qualaro.widget.other.FontEditText;
import com.qualaro.widget.other.FontTextView;

import app.product.limits.agora.VideoProfiles;
import app.product.limits.agora.config.EngineConfig;
import app.product.limits.agora.config.ProfileConfig;
import app.product.limits.agora.ui.adapter.ChatAdapter;
import app.product.limits.agora.utils.LogUtils;
import app.product.limits.agora.utils.PreferenceUtils;
import app.product.model.Product;
import app.product.model.BlockedUser;
import app.product.model.AppConstants;
import app.product.model.AppConfig;
import app.product.model.ChatMessage;
import app.product.model.OverlayImage;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.live.LiveTranscoding;
import io.agora.rtc.video.AgoraImage;
import io.agora.rtc.video.BeautyOptions;
import io.agora.rtc.video.VideoCanvas;
import io.agora.rtc.video.VideoEncoderConfiguration;
import io.intercom.android.sdk.Intercom;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static java.lang.Boolean.FALSE;
import static java.lang.Boolean.TRUE;

/**
 * Also serves as the touch listener for the draggable product card (dragLayout), which initViews
 * registers; the remaining controls are wired through per-view listeners set in initViews and
 * bindBeauty* methods.
 */
public class AgoraLiveBroadcastActivity extends AppCompatActivity implements
        View.OnTouchListener {

    /**
     * onTouch invokes this when a gesture ends within 10 px of where it started in both axes, so a
     * short press on the product card counts as a click instead of a drag.
     */
    public interface OnClickCallback {
        void onClick(View view);
    }

    /**
     * Static, so it is shared by every instance of the activity; onCreate overwrites it from
     * StringUtils.getUserName each time the screen is created.
     */
    public static String senderName = "";
    private Context context;
    /**
     * Built once in initViews and only shown or dismissed through setSetupDialogVisible, so
     * repeated calls toggle one dialog rather than stacking new ones.
     */
    private AlertDialog setupDialog;
    private View chatBlinkView;
    private ProgressBar progressBar;
    private VideoGridContainer videoGrid;
    private ImageView muteAudioButton;
    private RelativeLayout topLayout;
    private RelativeLayout chatView;
    private RelativeLayout topLayoutLive;
    private Button startButton, stopButton;
    /**
     * Holds the last "min-max" string built by updatePriceDisplay; it is rebuilt even when min
     * equals max, but only shown when they differ.
     */
    private String priceRangeText;
    /**
     * Assigned by setVideoProfile from the stored profile index; onLocalVideoStats reports these
     * configured dimensions as the local size rather than a measured one.
     */
    private VideoEncoderConfiguration.VideoDimensions videoDimensions;
    private RtcEngine rtcEngine;
    /**
     * RTMP target assembled as base + "/" + key by the stream_url and stream_key listeners; it
     * stays null until both parts are non-empty, and startRtmpStream pushes nothing while it is
     * null.
     */
    String streamUrl;
    /**
     * Kept so removeBlockedUsersListener can detach it and null it out in onDestroy.
     */
    private ValueEventListener blockedUsersListener;
    /**
     * Created in onJoinChannelSuccess and reused for restarts and watermark updates; while null,
     * updateWatermark returns without touching the engine.
     */
    LiveTranscoding transcoding;
    /**
     * Bound to the FirebaseApp named "secondary"; the pending-fetch callback signs in with a
     * custom token and onDestroy signs out.
     */
    private FirebaseAuth auth;
    private RelativeLayout dragLayout;
    private FontTextView priceLabel, priceText;
    private FontTextView networkStatusText;
    private LinearLayout networkStatusLayout;
    private AppCompatImageView productImage;
    OnClickCallback clickCallback;
    /**
     * Raw screen position of ACTION_DOWN; ACTION_UP subtracts it from the release position to tell
     * a tap from a drag.
     */
    private float touchDownRawX;
    private float touchDownRawY;
    /**
     * View position minus finger position at ACTION_DOWN; adding it to each later raw position
     * keeps the card at the same spot under the finger instead of jumping its corner to the touch
     * point.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    /**
     * Held in fields so onDestroy can remove exactly this listener from exactly this query.
     */
    ValueEventListener apiVersionListener;
    Query apiVersionQuery;
    /**
     * Filled during ACTION_MOVE and read again at ACTION_UP for the edge snap, so the snap uses
     * the sizes and position from the last move event.
     */
    int viewWidth, viewHeight;
    int parentWidth, parentHeight;
    float dragX, dragY;

    private RelativeLayout beautyFilterLayout;
    private AppCompatSeekBar contrastSeekBar;
    private AppCompatSeekBar lighteningSeekBar;
    private FontEditText messageInput;
    private AppCompatSeekBar smoothnessSeekBar;
    private FontTextView timerText;
    private AppCompatSeekBar rednessSeekBar;
    private ImageView chatButton;
    private AppCompatSeekBar sharpnessSeekBar;
    private RecyclerView chatList;
    private FontTextView contrastValueText;
    private RelativeLayout bottomContainer;
    private FontTextView lighteningValueText;
    private ChatAdapter chatAdapter;
    private FontTextView smoothnessValueText;
    private FirebaseDatabase database;
    private FontTextView rednessValueText;
    private DatabaseReference viewerCountRef;
    private FontTextView sharpnessValueText;
    private LinearLayoutManager chatLayoutManager;
    private FontTextView beautyResetText;
    private FontTextView viewerCountText;
    private SwitchCompat beautySwitch;
    private ImageView beautyFilterButton;

    /**
     * Filled by initStreamSettings from preferences; setVideoProfile reads its profile index.
     */
    private final ProfileConfig streamConfig = new ProfileConfig();

    /**
     * Passed to the RtcEngine.create call in initRtcEngine.
     */
    private final EngineConfig engineConfig = new EngineConfig();

    /**
     * Enabled or disabled from the "pref_enable_stats" preference; every stats callback returns
     * early while it is disabled, and finish resets it.
     */
    private final AgoraStatsManager statsManager = new AgoraStatsManager();

    /**
     * Empty list handed to the first ChatAdapter in initViews; subscribeChatMessages later
     * replaces the adapter with one over chatMessageList.
     */
    private final ArrayList<ChatMessage> chatMessages = new ArrayList<>();

    /**
     * Boxed so it can become null when the setup_done node is missing; startBroadcast treats null
     * like false for the dialog but then skips subscribeApiCallVersion.
     */
    public Boolean setupDone = false;
    /**
     * Empty until the pending fetch succeeds; every database path and the live status URL embed
     * it, so listeners must not be attached before it is set.
     */
    private String liveId = "";
    /**
     * Stays empty unless the pending fetch reached a successful sign-in; onDestroy uses that
     * emptiness to skip engine teardown.
     */
    private String agoraAppId = "";
    /**
     * Engine-assigned uid from onJoinChannelSuccess, sent to the backend by notifyLiveStatus;
     * empty if the channel was never joined.
     */
    private String agoraUid = "";
    private ArrayList<ChatMessage> chatMessageList = new ArrayList<>();
    private ArrayList<BlockedUser> blockedUsers = new ArrayList<>();
    /**
     * Gate that keeps at most one older-chat page request in flight; cleared when a page is
     * requested and set again only when a non-empty page arrives.
     */
    private boolean autoLoadMore = true;
    /**
     * Background timer driving the elapsed-time label; cancelled in onDestroy.
     */
    private Timer elapsedTimer;
    /**
     * Key of the oldest chat message loaded so far; the next page query ends at this key.
     */
    private String oldestMessageKey = "";

    String streamKey = "";
    String streamBaseUrl = "";
    /**
     * Mirrors the saved "LIVE_VIDEO_BEAUTY_FILTER_ENABLE" flag; saveBeautySettings sets it true
     * and turning the switch off sets it false.
     */
    boolean beautyFilterApplied = false;
    /**
     * Loaded from the persisted first-time flag each time the panel opens; only the first opening
     * ever applies and saves the default beauty values.
     */
    boolean firstTimeBeauty = true;
    /**
     * chatVisible and beautyPanelOpened keep the chat view and the beauty panel from being open
     * together: opening either one closes the other.
     */
    boolean chatVisible = false;
    boolean beautyPanelOpened = false;
    /**
     * Current beauty levels on the 0.0–1.0 scale; these defaults match resetBeautyDefaults, and
     * readBeautyProgress refreshes them from the seekbars before each engine update.
     */
    float lighteningLevel = 0.7f;
    float smoothnessLevel = 0.5f;
    float rednessLevel = 0.1f;
    float sharpnessLevel = 0.3f;
    String campaignId = "";
    /**
     * Replaced wholesale by each fetchCurrentLive response.
     */
    List<Product> products = new ArrayList<>();
    /**
     * Index into products of the item on the price card; -1 means none, and showCurrentProduct
     * then leaves the card untouched.
     */
    int currentProductIndex = -1;
    /**
     * Highest apiCallVersion seen; only a larger value triggers fetchCurrentLive.
     */
    Long lastApiCallVersion = 0L;
    /**
     * Reused buffer of variant prices; updatePriceDisplay clears it before each fill.
     */
    private ArrayList<Float> sellingPrices = new ArrayList<>();
    /**
     * Allows exactly one retry of fetchCurrentPending after a failed custom-token sign-in; it is
     * set to FALSE before the retry so a second failure stops.
     */
    Boolean firstConfigAttempt = TRUE;
    /**
     * Resume state: 0 before the first onResume, 1 once armed so the next resume shows the exit
     * alert, 2 while that alert is open.
     */
    int exitState = 0;

    /**
     * Registered with the engine through createRtcEngine. UI changes are posted with
     * runOnUiThread, while stats fields are written directly into statsManager entries keyed by
     * uid, where uid 0 is the local user.
     */
    private final IRtcEngineEventHandler rtcEventHandler = new IRtcEngineEventHandler() {

        /**
         * Occurs when there is a network connection problem.
         */
        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            // The dialog appears only if StringUtils.isOnline reports no connection at that
            // moment; otherwise a lost connection shows nothing.
            runOnUiThread(() -> checkNetworkConnection());
        }

        /**
         * Occurs when the local user joins the channel; sets up the transcoding and starts the stream.
         */
        @Override
        public void onJoinChannelSuccess(String channel, int uid, int elapsed) {

            // joinChannel passes uid 0, so this is the uid the engine assigned; it is sent to the
            // backend in the start notification below.
            agoraUid = String.valueOf(uid);

            transcoding = new LiveTranscoding();

            // A 720x1280 portrait canvas at 3420 kbps and 30 fps, the same bitrate and frame rate
            // configureVideoEncoder gives the 1280x720 fixed-portrait encoder.
            transcoding.width = 720;
            transcoding.height = 1280;
            transcoding.videoBitrate = 3420;
            transcoding.videoFramerate = 30;


            // Zero-size placeholder with an empty URL; updateWatermark replaces it with the latest
            // overlay image from the database.
            AgoraImage agoraImage = new AgoraImage();
            agoraImage.x = 50;
            agoraImage.y = 50;
            agoraImage.height = 0;

            agoraImage.width = 0;
            agoraImage.url = "";
            agoraImage.alpha = 1.0;
            agoraImage.zOrder = 255;

            transcoding.watermark = agoraImage;

            // Only the local uid is added to the layout, filling the whole canvas from 0,0, so the
            // pushed stream carries just the host's video.
            LiveTranscoding.TranscodingUser transcodingUser = new LiveTranscoding.TranscodingUser();
            transcodingUser.uid = uid;
            transcodingUser.x = 0;
            transcodingUser.audioChannel=0;
            transcodingUser.y = 0;
            transcodingUser.width = transcoding.width;
            transcodingUser.height = transcoding.height;

            transcoding.addUser(transcodingUser);
            // Needs streamUrl already built by the subscribeLiveInfo listeners; if it is still
            // null at join time, no push starts and only the server notification goes out.
            startRtmpStream(streamUrl);
            //notify server live started
            runOnUiThread(() -> notifyLiveStatus("start"));
        }

        /**
         * Occurs when the user leaves the channel.
         */
        @Override
        public void onLeaveChannel(RtcStats stats) {
            // stopBroadcast's leaveChannel ends up here, so stopping the live also stops the RTMP
            // push and closes the screen.
            rtcEngine.stopRtmpStream(streamUrl);
            finish();
        }


        /**
         * Occurs when the local video state changes.
         */
        @Override
        public void onLocalVideoStateChanged(int localVideoState, int error) {
            // Hides the spinner on any local video state change, whatever the state or error
            // value.
            runOnUiThread(() -> hideProgress());
        }

        @Override
        public void onLocalVideoStats(LocalVideoStats stats) {

            // Reads slot 0, the local user's stats entry; width and height come from
            // videoDimensions, frame rate from the engine's sent rate.
            if (!getStatsManager().isEnabled()) return;

            StatsData data = (LocalStatsData) getStatsManager().getStatsData(0);

            if (data == null) return;

            data.setWidth(videoDimensions.width);
            data.setHeight(videoDimensions.height);
            data.setFrameRate(stats.sentFrameRate);
        }

        /**
         * Reports the last mile network quality of each user in the channel.
         *
         * @param uid uid of user
         * @param txQuality the uplink network quality
         * @param rxQuality the downlink network quality
         */
        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
            // The network banner is updated for every report, before the stats check, so it works
            // even with stats disabled.
            runOnUiThread(()-> updateNetworkStatus(txQuality,rxQuality));

            if (!statsManager.isEnabled()) return;

            StatsData data = statsManager.getStatsData(uid);

            if (data == null) return;

            data.setTxQuality(statsManager.toQualityLevel(txQuality));
            data.setRxQuality(statsManager.toQualityLevel(rxQuality));
        }

        /**
         * Reports the statistics of the audio stream from each remote user/host.
         */
        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            if (!statsManager.isEnabled()) return;

            // Remote entries are looked up by the sender's uid; a uid with no entry yields null
            // and the update is skipped.
            RemoteStatsData data = (RemoteStatsData) statsManager.getStatsData(stats.uid);

            if (data == null) return;

            data.setNetworkTransportDelay(stats.networkTransportDelay);
            data.setJitterBufferDelay(stats.jitterBufferDelay);
            data.setAudioLossRate(stats.audioLossRate);
            data.setQuality(statsManager.toQualityLevel(stats.quality));
        }

        /**
         * Occurs when the remote video state changes.
         */
        @Override
        public void onRemoteVideoStateChanged(int uid, int state, int error, int elapsed) {
            runOnUiThread(() -> hideProgress());
        }

        /**
         * Reports the statistics of the video stream from the remote user.
         */
        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            if (!statsManager.isEnabled()) return;

            RemoteStatsData data = (RemoteStatsData) statsManager.getStatsData(stats.uid);

            if (data == null) return;

            data.setWidth(stats.width);
            data.setHeight(stats.height);
            data.setFrameRate(stats.rendererOutputFrameRate);
            data.setDelay(stats.delay);
        }

        /**
         * Reports the statistics of the current call.
         */
        @Override
        public void onRtcStats(RtcStats stats) {
            if (!statsManager.isEnabled()) return;

            // Call-wide rates, delays, CPU usage and loss go into the local entry at slot 0.
            LocalStatsData data = (LocalStatsData) statsManager.getStatsData(0);
            if (data == null) return;

            data.setLastmileDelay(stats.lastmileDelay);
            data.setTxVideoKBitRate(stats.txVideoKBitRate);
            data.setRxVideoKBitRate(stats.rxVideoKBitRate);
            data.setTxAudioKBitRate(stats.txAudioKBitRate);
            data.setRxAudioKBitRate(stats.rxAudioKBitRate);
            data.setCpuAppUsage(stats.cpuAppUsage);
            data.setCpuUsage(stats.cpuTotalUsage);
            data.setTxPacketLossRate(stats.txPacketLossRate);
            data.setRxPacketLossRate(stats.rxPacketLossRate);
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
            super.onRtmpStreamingStateChanged(url, state, errCode);
            if (url != null && !url.isEmpty()) {
                try {
                    Log.d("Print status.... state", String.valueOf(state));
                    Log.d("Print errCode", String.valueOf(errCode));

                    // 4: publishing failed, restart the stream
                    if (state == 4) {
                        // Reissues the push with the current transcoding object, so any watermark
                        // set by updateWatermark carries over; the failure dialog is shown for
                        // every state-4 report, so repeated failures stack dialogs.
                        rtcEngine.startRtmpStreamWithTranscoding(url, transcoding);
                        runOnUiThread(() -> showStreamFailure());
                    // 2: stream is running
                    } else if (state == 2) {
                        // A success dialog is shown every time state 2 is reported for the URL.
                        runOnUiThread(() -> showStreamSuccess());
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }

        @Override
        public void onStreamInjectedStatus(String url, int uid, int status) {
            // These three overrides only call the base implementation and add no handling.
            super.onStreamInjectedStatus(url, uid, status);
        }

        @Override
        public void onStreamMessage(int uid, int streamId, byte[] data) {
            super.onStreamMessage(uid, streamId, data);
        }

        @Override
        public void onStreamMessageError(int uid, int streamId, int error, int missed, int cached) {
            super.onStreamMessageError(uid, streamId, error, missed, cached);
        }

        /**
         * Occurs when the remote user joins the channel.
         */
        @Override
        public void onUserJoined(int uid, int elapsed) {
            super.onUserJoined(uid, elapsed);

            // The remote user's surface is added to the local grid only; the transcoding layout is
            // not changed.
            runOnUiThread(() -> addRemoteVideo(uid));
        }

        /**
         * Occurs when a remote user leaves the channel.
         */
        @Override
        public void onUserOffline(int uid, int reason) {
            // Removal is posted to the UI thread because it touches videoGrid.
            runOnUiThread(()-> removeRemoteVideo(uid));
        }
    };

    /**
     * Called from both video state callbacks without checking the state, so the spinner disappears
     * on the first video change of either kind.
     */
    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Reports "start" (after the channel join) or "stop" (from onDestroy) to the backend. A reply
     * with status "success" shows the chat button and subscribes to overlay images and blocked
     * users for either status; only "start" also starts the elapsed timer.
     */
    private void notifyLiveStatus(String status) {
        try {
            progressBar.setVisibility(View.GONE);

            JSONObject joData = new JSONObject();
            DebugLog.Companion.log(">> agora_uid=", agoraUid);
            DebugLog.Companion.log(">> agora_appid=", agoraAppId);
            // The query string carries APP_ID, the engine uid (empty if the join never succeeded)
            // and liveId; the JSONObject passed along has no fields.
            ApiClient.fetchJson(AppConstants.BASE_API_URL + "/qualaro/live_video/" + status +
                            "?appid=" + AppConstants.APP_ID + "&agora_uid=" + agoraUid + "&live_id=" + liveId,
                    joData, new ResultCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject joData) {
                            try {
                                if (joData.has("status")) {
                                    if (joData.optString("status").equals("success")) {
                                        if (status.equalsIgnoreCase("start")) {
                                            showElapsedTimer();
                                        }
                                        chatButton.setVisibility(View.VISIBLE);
                                        subscribeOverlayImages();
                                        subscribeBlockedUsers();
                                    }
                                }
                            } catch (Exception exception) {
                                exception.printStackTrace();
                            }
                        }

                        // Failures are dropped: no retry, no dialog, and the timer and overlay
                        // subscriptions are not started.
                        @Override
                        public void onError(String error) {
                        }
                    });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void showStreamSuccess() {
        showMessageDialog(getString(R.string.str_fb_stream_success));
    }

    private void showStreamFailure() {
        showMessageDialog(getString(R.string.str_fb_stream_failure));
    }

    /**
     * Builds a new cancelable dialog per call; its OK button only dismisses.
     */
    public void showMessageDialog(String value) {
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            dialogBuilder.setMessage(value);
            dialogBuilder.setPositiveButton(getString(R.string.ok_button_title), (dialog, id) -> dialog.dismiss());
            dialogBuilder.setCancelable(true);
            dialogBuilder.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the engine with engineConfig, sets channel profile 1, enables video and a log file,
     * then applies preferences, encoder settings, the video profile, the local preview and the
     * beauty button in that order. A failed create is only printed, so the later steps run against
     * whatever rtcEngine holds.
     */
    private void initRtcEngine() {
        try {
            // Creates and configures the engine; channel profile 1 is live broadcasting.
            rtcEngine = RtcEngine.create(getApplicationContext(), agoraAppId, engineConfig);
            rtcEngine.setChannelProfile(1);
            rtcEngine.enableVideo();
            rtcEngine.setLogFile(LogUtils.getLogFile(this));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Must precede setVideoProfile, which reads the profile index stored here.
        initStreamSettings();
        configureVideoEncoder();
        setVideoProfile();
        startLocalPreview();
        bindBeautyFilterButton();
    }

    /**
     * RENDER_MODE_HIDDEN scales the video to fill the surface and crops the overflow; when no
     * engine is given, the surface is returned unbound.
     */
    private SurfaceView createVideoView(int uid, RtcEngine rtcEngine) {
        SurfaceView surface = RtcEngine.CreateRendererView(getApplicationContext());
        if (rtcEngine != null) {
            rtcEngine.setupRemoteVideo(new VideoCanvas(surface, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        return surface;
    }

    /**
     * The pending-fetch callback uses auth, setupDialog, chatList, bottomContainer and chatButton
     * assigned here, so it relies on its reply arriving after this method has run in onCreate.
     */
    private void initViews() {
        muteAudioButton = findViewById(R.id.live_btn_mute_audio);
        videoGrid = findViewById(R.id.live_video_grid_layout);
        videoGrid.setStatsManager(getStatsManager());
        stopButton = findViewById(R.id.live_btn_stop);
        startButton = findViewById(R.id.live_btn_start);
        chatList = findViewById(R.id.rvChatList);
        chatView = findViewById(R.id.rlChatView);
        ImageView btnCloseChatView = findViewById(R.id.imgClose);
        messageInput = findViewById(R.id.etTextMessage);
        ImageView imgSend = findViewById(R.id.imgSend);
        progressBar = findViewById(R.id.pbBroadCast);
        viewerCountText = findViewById(R.id.live_count);
        networkStatusText =findViewById(R.id.tvBroadcastNetworkStatus);
        networkStatusLayout =findViewById(R.id.llNetworkStatus);
        bottomContainer = findViewById(R.id.bottom_container);
        chatButton = findViewById(R.id.live_btn_chat);
        chatBlinkView = findViewById(R.id.viewChatBlink);
        stopButton.setVisibility(View.GONE);
        ImageView  switchCameraButton = findViewById(R.id.live_btn_switch_camera);
        topLayout = findViewById(R.id.live_room_top_layout);
        topLayoutLive = findViewById(R.id.live_room_top_layout_live);
        // The database comes from the application object, while auth below is bound to the
        // "secondary" FirebaseApp.
        this.database = MyApplicationKt.INSTANCE.getFirebaseDatabase();
        timerText = findViewById(R.id.tvLiveVideoTimer);
        auth = FirebaseAuth.getInstance(FirebaseApp.getInstance("secondary"));
        beautyFilterLayout = findViewById(R.id.rlBeautyFilter);
        contrastSeekBar = findViewById(R.id.seekbarContrast);
        lighteningSeekBar = findViewById(R.id.seekbarLightening);
        smoothnessSeekBar = findViewById(R.id.seekbarSmoothness);
        rednessSeekBar = findViewById(R.id.seekbarRedness);
        sharpnessSeekBar = findViewById(R.id.seekbarSharpness);
        contrastValueText = findViewById(R.id.tvContrastValue);
        lighteningValueText = findViewById(R.id.tvLighteningValue);
        smoothnessValueText = findViewById(R.id.tvSmoothnessValue);
        rednessValueText = findViewById(R.id.tvRednessValue);
        sharpnessValueText = findViewById(R.id.tvSharpnessValue);
        beautySwitch = findViewById(R.id.btnSwitchBeautyEnable);
        beautyResetText = findViewById(R.id.tvBeautyReset);
        beautyFilterButton = findViewById(R.id.live_btn_beauty_filter);
        dragLayout = findViewById(R.id.rlBroadcastDragNDrop);
        priceLabel=findViewById(R.id.tvBroadcastPriceText);
        priceText=findViewById(R.id.tvBroadcastPrice);

        LinearLayout broadcastPrice = findViewById(R.id.llBroadcastDragNDrop);
        productImage = findViewById(R.id.imgProductBroadcast);
        dragLayout.setOnTouchListener(this);
        // Prepared here but shown or dismissed later by setSetupDialogVisible; its OK button only
        // dismisses.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.str_setup_product_title));
        builder.setMessage(getResources().getString(R.string.str_live_video_setup_desc));
        builder.setPositiveButton(getResources().getString(R.string.ok_button_title),
                (dialog1, which) -> {
                });
        builder.setCancelable(true);
        setupDialog = builder.create();

        chatLayoutManager = new LinearLayoutManager(this);
        // Stacking from the end keeps the newest messages at the bottom of the list and visible.
        chatLayoutManager.setStackFromEnd(true);
        chatList.setLayoutManager(chatLayoutManager);
        // Starts with an empty email; subscribeChatMessages rebuilds the adapter with the stored
        // user email once messages arrive.
        chatAdapter = new ChatAdapter(chatMessages, this, "",this);
        chatList.setAdapter(chatAdapter);
        imgSend.setOnClickListener(this::onSendClicked);
        btnCloseChatView.setOnClickListener(this::onBackButtonClicked);
        chatButton.setOnClickListener(this::onChatToggleClicked);
        // Hides the Intercom launcher for this screen.
        Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
    }

    /**
     * Encodes 1280x720 at 30 fps and 3420 kbps with fixed portrait orientation, matching the
     * transcoding settings; the call is posted to the UI thread and so runs after the current
     * callback returns.
     */
    private void configureVideoEncoder() {

        runOnUiThread(() ->
                rtcEngine.setVideoEncoderConfiguration(new VideoEncoderConfiguration(
                        VideoEncoderConfiguration.VD_1280x720,
                        VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_30,
                        3420,
                        VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT
                ))
        );
    }

    private void setVideoProfile() {
        // The index comes from "pref_profile_index" (default 2); a stored index outside
        // VideoProfiles.profiles throws here.
        videoDimensions = VideoProfiles.profiles[streamConfig.getProfileIndex()];
    }

    /**
     * Sets up the local preview as broadcaster on surface uid 0, marked as the local user in
     * videoGrid, then restores saved beauty settings.
     */
    private void startLocalPreview() {
        // Sets the role of the user to broadcaster.
        rtcEngine.setClientRole(IRtcEngineEventHandler.ClientRole.CLIENT_ROLE_BROADCASTER);
        SurfaceView view = createVideoView(0, rtcEngine);
        videoGrid.addUserVideoSurface(0, view, true);

        // Starts the preview.
        rtcEngine.startPreview();
        // Activated means local audio is being sent; onMuteAudioClicked flips it on each tap.
        muteAudioButton.setActivated(true);
        // Runs before bindBeautyToggle has ever installed the switch listener, so the setChecked
        // calls inside change the switch without triggering saves.
        restoreBeautySettings();
    }

    public AgoraStatsManager getStatsManager() {
        return this.statsManager;
    }

    /**
     * Binds a new surface to this uid and adds it to videoGrid as a non-local user.
     */
    private void addRemoteVideo(int uid) {

        SurfaceView view = createVideoView(uid, rtcEngine);
        videoGrid.addUserVideoSurface(uid, view, false);
    }

    /**
     * Unbinds the uid's canvas before dropping its view from videoGrid, so the engine no longer
     * renders into a removed surface.
     */
    private void removeRemoteVideo(int uid) {

        // uid 0 is the local user's.
        if (rtcEngine != null && uid == 0) {
            rtcEngine.setupLocalVideo(null);
        } else if (rtcEngine != null) {
            rtcEngine.setupRemoteVideo(new VideoCanvas(null, VideoCanvas.RENDER_MODE_HIDDEN, uid));
        }
        videoGrid.removeUserVideo(uid, false);
    }

    private void initStreamSettings() {
        SharedPreferences pref = PreferenceUtils.getPreferences(getApplicationContext());
        // Defaults are profile index 2 and stats off; the same flag drives both streamConfig and
        // statsManager.
        streamConfig.setProfileIndex(pref.getInt("pref_profile_index", 2));
        boolean stats = pref.getBoolean("pref_enable_stats", false);
        streamConfig.setStatsEnabled(stats);
        statsManager.setEnabled(stats);
    }

    public void onSwitchCameraClicked(View view) {
        rtcEngine.switchCamera();
    }

    /**
     * Example: activated is true after the preview starts, so the first tap calls
     * muteLocalAudioStream(true) and clears activated; the next tap unmutes and sets it again.
     */
    public void onMuteAudioClicked(View view) {
        rtcEngine.muteLocalAudioStream(view.isActivated());
        view.setActivated(!view.isActivated());
    }

    public void onStartLiveClicked(View view) {
        startBroadcast();
    }

    public void onStopLiveClicked(View view) {
        showStopLiveDialog();
    }

    public void onLeaveClicked(View view) {
        finish();
    }

    /**
     * Stats are reset after every finish path, including those triggered by onLeaveChannel and the
     * exit dialog.
     */
    @Override
    public void finish() {
        super.finish();
        getStatsManager().reset();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Preview stops while the activity is hidden and onResume restarts it; both skip when the
        // engine is not yet created.
        if (rtcEngine != null) rtcEngine.stopPreview();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (rtcEngine != null) rtcEngine.startPreview();

        // Example: the first resume moves exitState from 0 to 1; returning from the background
        // later shows the exit alert and sets 2, and its OK button sets 1 again, so each return
        // from the background shows the alert once.
        try {
            if (exitState != 2) {
                if (exitState == 1) {
                    showBroadcastExitAlert();
                } else {
                    exitState = 1;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Signs out of the secondary auth app and, when an engine was set up, leaves the channel,
     * destroys the engine, clears AppConfig.addonConfigJson and reports "stop"; then it cancels
     * the timer and removes the apiCallVersion and blocked-user listeners.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        try {
            auth.signOut();
            // agoraAppId is non-empty only after the pending fetch succeeded, so the engine
            // teardown runs only for a session that reached engine setup.
            if (!agoraAppId.isEmpty()) {
                rtcEngine.leaveChannel();

                RtcEngine.destroy();

                rtcEngine = null;

                AppConfig.addonConfigJson = null;

                notifyLiveStatus("stop");
            }
            if (elapsedTimer != null) elapsedTimer.cancel();
            if (apiVersionListener!=null && apiVersionQuery!=null)
                apiVersionQuery.removeEventListener(apiVersionListener);

            removeBlockedUsersListener();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation; only the dialog's Yes button finishes.
        showExitDialog();
    }
    public void onClickBeautyFilterClose(View v){
        try {
            closeBeautyFilter();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agora_broadcast);
        // Keeps the screen on for the whole life of the broadcast screen.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AppSetup.init();
        context = this;
        senderName = StringUtils.getUserName();

        // Fetches the pending live video, then sets up the engine and chat.
        fetchCurrentPending();
        this.initViews();
    }

    /**
     * Assigns rtcEngine from a create call carrying rtcEventHandler, which is how the callbacks
     * above get registered. Unlike the other failures in this class, an exception here is rethrown
     * as a RuntimeException with the stack trace, which crashes the activity.
     */
    private void createRtcEngine() {
        try {
            rtcEngine = RtcEngine.create(getBaseContext(), agoraAppId, rtcEventHandler);
        } catch (Exception e) {
            throw new RuntimeException("Need TO check rtc sdk init fatal error\n" + Log.getStackTraceString(e));
        }
    }

    /**
     * Asks the backend for the pending live video. On "success" it signs in with the returned
     * custom token and, once signed in, sets liveId and agoraAppId, builds the engine, subscribes
     * to chat and live info, and decides whether the setup dialog is needed. On "failure" it shows
     * the server's error message; any non-success hides the bottom controls.
     */
    private void fetchCurrentPending() {
        try {
            ApiClient.fetchUrlJson(AppConstants.BASE_API_URL + "/v1/live_video/current_pending?appid=" + AppConstants.APP_ID, new ResultCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        if (jsonObject.optString("status").equals("success")) {
                            String token = "";
                            // Without "merchanttoken" the token stays empty, sign-in fails and the
                            // single retry governed by firstConfigAttempt is used.
                            if (jsonObject.has("merchanttoken")) {
                                token = jsonObject.optString("merchanttoken");
                            }
                            auth.signInWithCustomToken(token).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        JSONObject jsonData = null;
                                        JSONObject liveVideo = null;
                                        try {
                                            jsonData = jsonObject.getJSONObject("data");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        liveId = jsonData.optString("id");
                                        try {
                                            liveVideo = jsonData.getJSONObject("live_video");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        agoraAppId = liveVideo.optString("agora_appid");

                                        // initRtcEngine configures and previews on the engine it
                                        // creates; createRtcEngine then reassigns rtcEngine to an
                                        // engine carrying rtcEventHandler, which every later call
                                        // uses.
                                        initRtcEngine();
                                        createRtcEngine();
                                        // Both subscriptions build database paths from liveId, so
                                        // they must come after it is read above.
                                        subscribeChatMessages();

                                        bottomContainer.setVisibility(View.VISIBLE);
                                        subscribeLiveInfo();

                                        // setup_done takes precedence: true dismisses the setup
                                        // dialog, false shows it. Without that key, an empty
                                        // "products" array shows it and a non-empty one leaves it
                                        // alone; with neither key the dialog is shown.
                                        if (jsonData.has("setup_done")) {
                                            try {
                                                setupDone = jsonData.getBoolean("setup_done");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (setupDone) {
                                                setSetupDialogVisible(false);
                                            } else {
                                                setSetupDialogVisible(true);
                                            }

                                        } else if (jsonData.has("products")) {
                                            JSONArray productArray = null;
                                            try {
                                                productArray = jsonData.getJSONArray("products");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (productArray.length() == 0) {
                                                setSetupDialogVisible(true);
                                            }
                                        } else {
                                            setSetupDialogVisible(true);
                                        }

                                        if (liveVideo.has("cdn_stream_url")) {
                                            try {
                                                // The value is read but not used.
                                                liveVideo.getString("cdn_stream_url");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    } else if (firstConfigAttempt) {
                                        firstConfigAttempt = FALSE;
                                        fetchCurrentPending();
                                    }
                                }
                            });
                        } else {
                            if (jsonObject.optString("status").equals("failure")) {
                                String errTitle = "Error!!";
                                // The title falls back to "Error!!", and the dialog only appears
                                // when "error_message" is present.
                                if (jsonObject.has("error_title")) {
                                    errTitle = String.valueOf(jsonObject.get("error_title"));
                                }
                                if (jsonObject.has("error_message")) {
                                    String errMessage = jsonObject.optString("error_message");
                                    showErrorDialog(errMessage,errTitle);
                                }
                            }
                            // Runs for every non-success status, including failures that carry no
                            // error message.
                            bottomContainer.setVisibility(View.GONE);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onError(String error) {
                    // Network or request errors show a non-cancelable dialog whose OK button
                    // finishes the activity.
                    showErrorDialog(getString(R.string.intercom_something_went_wrong_try_again), "Error!!");
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Drags the product card inside its parent, clamped by its margins; on release it snaps to the
     * nearer side with an overshoot and treats a near-stationary gesture as a click.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownRawX = event.getRawX();
                touchDownRawY = event.getRawY();
                touchOffsetX = view.getX() - touchDownRawX;
                touchOffsetY = view.getY() - touchDownRawY;
                break;
            case MotionEvent.ACTION_MOVE:

                viewWidth = view.getWidth();
                viewHeight = view.getHeight();

                View viewParent = (View) view.getParent();
                parentWidth = viewParent.getWidth();
                parentHeight = viewParent.getHeight();

                dragX = event.getRawX() + touchOffsetX;
                // Example: parent 1080 wide, card 300, left and right margins 20, so dragX is
                // clamped to the range 20 to 760 (1080 - 300 - 20); dragY is clamped the same way
                // vertically.
                dragX = Math.max(layoutParams.leftMargin, dragX);
                dragX = Math.min(parentWidth - viewWidth - layoutParams.rightMargin, dragX);

                dragY = event.getRawY() + touchOffsetY;
                dragY = Math.max(layoutParams.topMargin, dragY);
                dragY = Math.min(parentHeight - viewHeight - layoutParams.bottomMargin, dragY);

                // Zero duration moves the card immediately, so it tracks the finger with no lag.
                view.animate()
                        .x(dragX)
                        .y(dragY)
                        .setDuration(0)
                        .start();

                return true;
            case MotionEvent.ACTION_UP:
                float touchUpRawX = event.getRawX();
                float touchUpRawY = event.getRawY();
                float deltaX = touchUpRawX - touchDownRawX;
                float deltaY = touchUpRawY - touchDownRawY;

                //Snap to the nearest horizontal edge
                if (dragX > (parentWidth - viewWidth - layoutParams.rightMargin) / 2) {
                    dragX = parentWidth - viewWidth - layoutParams.rightMargin;
                } else {
                    dragX = layoutParams.leftMargin;
                }

                view.animate()
                        .x(dragX)
                        .y(dragY)
                        .setInterpolator(new OvershootInterpolator())
                        .setDuration(300)
                        .start();

                // Movement under 10 px in both axes between down and up counts as a tap; the snap
                // animation still runs.
                if (Math.abs(deltaX) < 10 && Math.abs(deltaY) < 10) {
                    if (clickCallback != null) {
                        clickCallback.onClick(view);
                    }
                }
                return false;

            default:
                return false;
        }

        // Reached only through ACTION_DOWN's break, so the down event also returns false.
        return false;
    }

    /**
     * Captures the start time once and, every second from then on, shows the time elapsed since
     * it; text updates are posted to the UI thread.
     */
    private void showElapsedTimer(){
        try {
            Calendar calendar = Calendar.getInstance();
            long milliSecondsNow = System.currentTimeMillis();
            calendar.setTimeInMillis(milliSecondsNow);

            Date currentTime = calendar.getTime();
            timerText.setVisibility(View.VISIBLE);
            // The task ticks every 1000 ms from a zero delay on a background Timer thread. Text
            // updates are therefore posted to the UI thread. onDestroy cancels it.
            elapsedTimer = new Timer();
            elapsedTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        Timestamp currentTimestamp = new Timestamp(System.currentTimeMillis());
                        Date now = new Date(currentTimestamp.getTime());

                        // Example: a duration of 3,725,000 ms gives 0 days, 1 hour, 125,000 ms
                        // left over, 2 minutes and 5 seconds, so showHms(1, 2, 5) runs; at 125,000
                        // ms the hours are 0 and showMs(2, 5) runs instead.
                        long duration = now.getTime() - currentTime.getTime();

                        // Days are computed but never displayed, so only the hour remainder within
                        // the current day is shown.
                        long days = duration / 86400000L;
                        long dayRemainder = duration % 86400000L;
                        long diffInHours = dayRemainder / 3600000L;
                        long hourRemainder = dayRemainder % 3600000L;
                        long diffInMinutes = hourRemainder / 60000L;
                        long diffInSeconds = hourRemainder % 60000L / 1000L;

                        if (diffInHours > 0) {
                            runOnUiThread(() -> showHms(diffInHours, diffInMinutes, diffInSeconds));
                        } else {
                            runOnUiThread(() -> showMs(diffInMinutes, diffInSeconds));
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                private void showHms(long hours, long minutes, long seconds) {
                    timerText.setText(StringUtils.numberFormat().format(hours) + " : " + StringUtils.numberFormat().format(minutes) + " : " + StringUtils.numberFormat().format(seconds));
                }

                private void showMs(long minutes, long seconds) {
                    timerText.setText(StringUtils.numberFormat().format(minutes) + " : " + StringUtils.numberFormat().format(seconds));
                }

            }, 0, 1000);

        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * A null URL is ignored; otherwise the push uses the shared transcoding object, which
     * onJoinChannelSuccess creates before calling this.
     */
    public void startRtmpStream(String cdnStreamUrl) {
        if (cdnStreamUrl != null) {
            rtcEngine.startRtmpStreamWithTranscoding(cdnStreamUrl, transcoding);
            System.out.println("cdnStreamUrl---> " + cdnStreamUrl);
        }
    }

    /**
     * Attaches three persistent listeners under live_video_info/APP_ID/liveId: setup_done updates
     * setupDone and can start the add-product flow, while stream_url and stream_key each rebuild
     * streamUrl once both parts are present.
     */
    public void subscribeLiveInfo() {
        try {
            DatabaseReference mReference = this.database.getReference();
            Query queryDone = mReference.child("live_video_info").child(AppConstants.APP_ID).child(liveId).child("setup_done");
            Query queryUrl = mReference.child("live_video_info").child(AppConstants.APP_ID).child(liveId).child("stream_url");
            Query queryKey = mReference.child("live_video_info").child(AppConstants.APP_ID).child(liveId).child("stream_key");

            queryDone.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        Boolean val = snapshot.getValue(Boolean.class);
                        // A missing node yields null; setupDone becomes null and the following if
                        // throws, which is caught, so nothing else happens.
                        setupDone = val;
                        if (val) {
                            setSetupDialogVisible(false);
                            // Fires on the first read and on every later change to true; choosing
                            // Yes in that dialog calls startBroadcast.
                            showAddProductDialog();
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });

            queryUrl.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        streamBaseUrl = snapshot.getValue(String.class);
                        // Whichever of the two values arrives second completes the URL: base "B"
                        // and key "K" give "B/K". An empty or missing part leaves the previous
                        // streamUrl in place.
                        if (streamBaseUrl != null && streamKey != null && !streamBaseUrl.isEmpty() && !streamKey.isEmpty()) {
                            streamUrl = streamBaseUrl + "/" + streamKey;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
            queryKey.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        streamKey = snapshot.getValue(String.class);
                        if (streamBaseUrl != null && streamKey != null && !streamBaseUrl.isEmpty() && !streamKey.isEmpty()) {
                            streamUrl = streamBaseUrl + "/" + streamKey;
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    /**
     * Listens to the apiCallVersion counter for this live video and refetches the current product
     * each time it grows. startBroadcast calls this on every press, and apiVersionQuery and
     * apiVersionListener always hold the most recently attached pair.
     */
    public void subscribeApiCallVersion() {
        try {
            DatabaseReference mReference = this.database.getReference();
            apiVersionQuery = mReference.child("live_video_info").child(AppConstants.APP_ID).child(liveId).child("apiCallVersion");
            try {
                apiVersionListener = new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot snapshot) {
                        try {
                            if (snapshot.getValue() != null) {
                                Long version = (Long) snapshot.getValue();
                                // Example: with lastApiCallVersion 0, a value of 3 triggers
                                // fetchCurrentLive and stores 3; a repeated 3 or a lower 2 is
                                // ignored. A non-integer value fails the Long cast and is only
                                // printed.
                                if (version > lastApiCallVersion) {
                                    fetchCurrentLive();
                                    lastApiCallVersion = version;
                                }
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError error) {

                    }
                };
                apiVersionQuery.addValueEventListener(apiVersionListener);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Skipped entirely when StringUtils.isOnline reports offline. Otherwise it loads the live
     * session's products, the campaign id, the current product index and the price format, then
     * redraws the product card.
     */
    public void fetchCurrentLive() {
        try {
            if (StringUtils.isOnline(context)) {
                ApiClient.fetchUrlJson(AppConstants.BASE_API_URL + "/v1/live_video/current_live" +
                        "?appid=" + AppConstants.APP_ID, new ResultCallback<JSONObject>() {

                    @Override
                    public void onSuccess(JSONObject jsonResponse) {
                        try {
                            if (jsonResponse.optString("status").equals("success")) {
                                System.out.println("TEST TEST -> " + jsonResponse.toString());
                                JSONObject data = jsonResponse.getJSONObject("data");
                                JSONObject liveVideo = data.getJSONObject("live_video");

                                if (liveVideo.has("campaign_id")) {
                                    campaignId = liveVideo.optString("campaign_id");
                                } else {
                                    campaignId = "";
                                }

                                // OrderJsonParser.parseProducts reads the products out of "data"
                                // for the given campaign id; an absent campaign_id is passed as an
                                // empty string.
                                products = OrderJsonParser.parseProducts(data, campaignId);
                                // Without "current_index" the previous index is kept and is then
                                // used against the newly parsed list.
                                if (liveVideo.has("current_index")) {
                                    currentProductIndex = liveVideo.optInt("current_index");
                                }

                                try {
                                    // INR, USD, GBP and EUR map to string resources; any other
                                    // code is stored as given. A missing "priceFormat" throws,
                                    // which skips the decimal-places update but not
                                    // showCurrentProduct.
                                    if (data.getString("priceFormat").equals("INR")) {
                                        AppConfig.setPriceFormat(context.getApplicationContext().getResources().getString(R.string.INR));
                                    } else if (data.getString("priceFormat").equals("USD")) {
                                        AppConfig.setPriceFormat(context.getApplicationContext().getResources().getString(R.string.USD));
                                    } else if (data.getString("priceFormat").equals("GBP")) {
                                        AppConfig.setPriceFormat(context.getApplicationContext().getResources().getString(R.string.GBP));
                                    } else if (data.getString("priceFormat").equals("EUR")) {
                                        AppConfig.setPriceFormat(context.getApplicationContext().getResources().getString(R.string.EUR));
                                    } else {
                                        AppConfig.setPriceFormat(data.getString("priceFormat"));
                                    }
                                    if (data.has("currency_decimal_places")){
                                        // A zero or absent value keeps the previous
                                        // AppConfig.currencyDecimalPlaces.
                                        if (data.getInt("currency_decimal_places") != 0){
                                            AppConfig.currencyDecimalPlaces = data.getInt("currency_decimal_places");
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                showCurrentProduct();
                            }
                        } catch (Exception exception) {
                            exception.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String jsonResponse) {
                    }
                });
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Fills the price card and loads the product image with center crop, a placeholder, full disk
     * caching, high priority and 20 px rounded corners. An index past the end of products throws
     * and is only printed.
     */
    private void showCurrentProduct() {
        try {
            if (currentProductIndex != -1) {
                updatePriceDisplay(currentProductIndex);
                dragLayout.setVisibility(View.VISIBLE);

                RequestOptions requestOptions = new RequestOptions().centerCrop()
                        .placeholder(StringUtils.getPlaceholderImage())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.HIGH)
                        .dontAnimate().dontTransform();
                Glide.with(context).load(products.get(currentProductIndex).getImageUrl())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(requestOptions)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(20)))
                        .into(productImage);

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Variant products show either one price or a range built from the variants' selling prices;
     * products without variants show their own selling price. Example: variant prices 12.5, 9.0
     * and 15.0 give min 9.0 and max 15.0, shown as the range label with
     * "format(9.0)-format(15.0)".
     */
    private void updatePriceDisplay(int index) {
        try {
            sellingPrices.clear();
            Product product = products.get(index);

            if (product.variants.size() != 0) {
                for (int i = 0; i < product.variants.size(); i++) {
                    sellingPrices.add((float) product.variants.get(i).getSellingPrice());
                }
                Float max = maxPrice(sellingPrices);
                Float min = minPrice(sellingPrices);
                priceRangeText = PriceFormatter.format(min) + "-" + PriceFormatter.format(max);

                // Equal min and max, such as every variant at 9.0, shows the single-price label
                // instead of a range.
                if (Float.compare(min, max) == 0) {
                    if (PriceFormatter.format(min) != null) {
                        priceLabel.setText(TranslationUtils.translate(LiveVideoStrings.INSTANCE.getPriceLabel(),getResources().getString(R.string.str_price)));
                        // Any literal "null" text in the formatted value is removed before
                        // display.
                        priceText.setText(PriceFormatter.format(min).replace("null", ""));
                    }

                } else if (PriceFormatter.format(min) != null
                        && PriceFormatter.format(max) != null) {
                    priceLabel.setText(TranslationUtils.translate(LiveVideoStrings.INSTANCE.getPriceRangeLabel(),getResources().getString(R.string.price_range)));
                    priceText.setText(priceRangeText.replace("null", ""));
                }

            } else {
                // This branch sets the label from the resource directly, without the
                // TranslationUtils lookup the variant branches use.
                priceLabel.setText(R.string.str_price);
                priceText.setText(PriceFormatter.format(product.sellingPrice).replace("null", ""));

            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    //max and min of the selling prices
    public static float maxPrice(ArrayList<Float> prices) {
        float Max = 0;
        if (prices.size() != 0) {
            Max = prices.get(0);
            try {
                for (int i = 1; i < prices.size(); i++) {
                    if (prices.get(i) > Max)
                        Max = prices.get(i);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return Max;
    }

    /**
     * Same scan as maxPrice: an empty list gives 0, and [4.0, 7.5, 2.0] gives 2.0.
     */
    public static float minPrice(ArrayList<Float> prices) {
        float Min = 0;
        if (prices.size() != 0) {
            Min = prices.get(0);
            try {
                for (int i = 1; i < prices.size(); i++) {
                    if (prices.get(i) < Min)
                        Min = prices.get(i);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return Min;
    }

    /**
     * Shows the last 15 comments live, pages older ones in when the list is scrolled to the top,
     * and mirrors the viewer count into viewerCountText.
     */
    private void subscribeChatMessages() {
        try {
            oldestMessageKey = "";
            DatabaseReference mReference = this.database.getReference();
            Query query = mReference.child("live_video_chats").child(AppConstants.APP_ID).child(liveId).child("comments").limitToLast(15);
            viewerCountRef = mReference.child("live_video_chats").child(AppConstants.APP_ID).child(liveId).child("viewer_count");

            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    // Every change rebuilds the list and the adapter from just the latest 15, so
                    // older pages that were prepended disappear and oldestMessageKey points back
                    // into the newest page.
                    chatMessageList = new ArrayList<>();
                    oldestMessageKey = "";
                    for (DataSnapshot data : snapshot.getChildren()) {
                        ChatMessage message = data.getValue(ChatMessage.class);
                        chatMessageList.add(message);
                        // Starts a new blink for each message delivered while the chat view is
                        // hidden, including the ones loaded on first read.
                        if (!chatView.isShown()){
                            showBlinkAnimation();
                        }
                        // The first child delivered is the oldest of the page, so its key becomes
                        // the paging boundary.
                        if (oldestMessageKey.isEmpty()) {
                            oldestMessageKey = data.getKey();
                        }
                    }
                    // The stored email goes to the adapter, presumably so it can tell the host's
                    // own messages apart; ChatAdapter's handling of it is not part of this class.
                    String user_email = Analytics.INSTANCE.get("EMAIL", "").toString();
                    chatAdapter = new ChatAdapter(chatMessageList, AgoraLiveBroadcastActivity.this, user_email,AgoraLiveBroadcastActivity.this);
                    chatList.setAdapter(chatAdapter);
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {
                    StringUtils.showToast(AgoraLiveBroadcastActivity.this, "Message not send!!");
                }
            });
            chatList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int firstVisibleItemPosition = chatLayoutManager.findFirstCompletelyVisibleItemPosition();
                    // Paging starts only when the first item is completely visible, meaning the
                    // list is scrolled to the very top.
                    // One page at a time, each read once: autoLoadMore waits for its answer.
                    if (autoLoadMore && firstVisibleItemPosition == 0) {
                        autoLoadMore = false;
                        // endAt includes the boundary key itself, so each page repeats the oldest
                        // message already on screen.
                        Query page = mReference.child("live_video_chats").child(AppConstants.APP_ID).child(liveId).child("comments").orderByKey().endAt(oldestMessageKey).limitToLast(15);
                        page.addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot snapshot) {
                                // Detaches itself on first delivery, so each page is read once
                                // rather than kept live.
                                page.removeEventListener(this);
                                oldestMessageKey = "";
                                ArrayList<ChatMessage> cmsList = new ArrayList<>();
                                for (DataSnapshot data : snapshot.getChildren()) {
                                    ChatMessage message = data.getValue(ChatMessage.class);
                                    cmsList.add(message);
                                    if (oldestMessageKey.isEmpty()) {
                                        oldestMessageKey = data.getKey();
                                    }
                                }
                                if (cmsList.size() > 0) {
                                    // Example: a full page of 15 ends with the boundary message
                                    // already shown, so it is dropped and 14 are prepended. An
                                    // empty page leaves autoLoadMore false and paging stops.
                                    cmsList.remove(cmsList.size() - 1);
                                    chatAdapter.prependMessages(cmsList, false);
                                    cmsList.clear();
                                    autoLoadMore = true;
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError error) {
                                StringUtils.showToast(AgoraLiveBroadcastActivity.this, "Message not send!!");
                            }
                        });
                    }
                }
            });

            viewerCountRef.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    if (snapshot.getValue() != null) {
                        // The value is shown with toString, whatever type it has in the database.
                        viewerCountText.setText(snapshot.getValue().toString());
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs only while the chat button is visible; the alpha animation fades 0 to 1 and back every
     * second indefinitely until onChatToggleClicked hides the view.
     */
    private void showBlinkAnimation() {
        if (chatButton.isShown()) {
            chatBlinkView.setVisibility(View.VISIBLE);
            ObjectAnimator blink = ObjectAnimator.ofFloat(chatBlinkView, "alpha", 0f, 1f);
            blink.setDuration(1000);
            blink.setRepeatMode(ObjectAnimator.REVERSE);
            blink.setRepeatCount(ObjectAnimator.INFINITE);

            blink.start();
        }
    }

    /**
     * Writes the typed text as a new comment under this live video, signed with the stored email
     * and app name, a fixed colour "#e31dbb" and role "Owner". Without a stored email it only
     * shows a toast.
     */
    private void sendChatMessage() {
        try {
            Analytics analytics = Analytics.INSTANCE;

            String user_email = analytics.get("EMAIL", "").toString();

            String application_name = analytics.get("APP NAME", "").toString();

            String message = "";

            if (!user_email.isEmpty()) {

                DatabaseReference mReference = database.getReference();

                String user_name = senderName;

                message = Objects.requireNonNull(messageInput.getText()).toString();

                long timestamp = System.currentTimeMillis();

                String user_role = "Owner";
                ChatMessage chatMessage = new ChatMessage("#e31dbb", user_email, application_name, message, user_role, timestamp);
                // push() creates a new unique child key; the comments listener then delivers the
                // message back into the list.
                mReference.child("live_video_chats").child(AppConstants.APP_ID).child(liveId).child("comments").push().setValue(chatMessage);
                messageInput.setText("");
            } else {
                StringUtils.showToast(this, "Invalid credentials!");
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            StringUtils.showToast(this, "Message not send!!");
        }
    }

    /**
     * Works only while live, when the stop button is showing; opening chat closes the beauty panel
     * first, and any toggle clears the blink indicator.
     */
    private void onChatToggleClicked(View view) {
        chatBlinkView.setVisibility(View.GONE);
        if (stopButton.isShown()) {
            if (chatView.isShown()) {
                chatVisible=false;
                chatView.setVisibility(View.GONE);
                chatButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat));
            } else {
                if (beautyPanelOpened){
                    closeBeautyFilter();
                }
                chatVisible=true;
                chatView.setVisibility(View.VISIBLE);
                chatButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat_dis));
            }
        }
    }

    private void onSendClicked(View view) {

        Log.d("Re publish... ", "Called...");

        // Empty input shows a toast instead of sending; whitespace-only text is not empty and is
        // sent.
        if (!messageInput.getText().toString().isEmpty()) {

            sendChatMessage();

        } else {
            StringUtils.showToast(this, getString(R.string.str_toast_type_msg));
        }

    }


    private void onBackButtonClicked(View view) {
        showExitDialog();
    }

    /**
     * The button toggles the beauty panel and closes chat first. The first opening ever applies
     * the default values with the filter enabled and saves them; later openings restore the saved
     * state through restoreBeautyUi. Both paths rebind the five seekbars, the switch and the reset
     * text.
     */
    public void bindBeautyFilterButton() {
        try {

            beautyFilterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chatVisible){
                        chatVisible=false;
                        chatView.setVisibility(View.GONE);
                        chatButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat));
                    }
                    if (beautyFilterLayout.getVisibility() == View.GONE) {
                        beautyPanelOpened = true;
                        // Defaults to TRUE when never stored; it is persisted as FALSE right away,
                        // so this branch runs once per install.
                        firstTimeBeauty = (boolean) Analytics.INSTANCE.get("LIVE_VIDEO_BEAUTY_FILTER_ENABLE_FIRST_TIME", TRUE);
                        if (firstTimeBeauty) {
                            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_ENABLE_FIRST_TIME", FALSE);
                            firstTimeBeauty = false;
                            BeautyPanelAnimator.INSTANCE.animateIn(beautyFilterLayout);
                            beautyFilterLayout.setVisibility(View.VISIBLE);
                            bindBeautySeekBar(contrastSeekBar, contrastValueText, 1);
                            bindBeautySeekBar(lighteningSeekBar, lighteningValueText, 2);
                            bindBeautySeekBar(smoothnessSeekBar, smoothnessValueText, 3);
                            bindBeautySeekBar(rednessSeekBar, rednessValueText, 4);
                            bindBeautySeekBar(sharpnessSeekBar, sharpnessValueText, 5);
                            beautySwitch.setChecked(true);
                            beautyResetText.setVisibility(View.VISIBLE);
                            beautySwitch.setText(R.string.label_enabled);
                            // Defaults go to the engine and the seekbars, then saveBeautySettings
                            // stores them and sets the enable flag.
                            resetBeautyDefaults(TRUE);
                            setBeautyControlsEnabled(TRUE);
                            //Storing the values in sharedPrefs...
                            saveBeautySettings();
                            bindBeautyToggle();
                            bindBeautyResetButton();
                        }else {
                            BeautyPanelAnimator.INSTANCE.animateIn(beautyFilterLayout);
                            beautyFilterLayout.setVisibility(View.VISIBLE);
                            bindBeautySeekBar(contrastSeekBar, contrastValueText, 1);
                            bindBeautySeekBar(lighteningSeekBar, lighteningValueText, 2);
                            bindBeautySeekBar(smoothnessSeekBar, smoothnessValueText, 3);
                            bindBeautySeekBar(rednessSeekBar, rednessValueText, 4);
                            bindBeautySeekBar(sharpnessSeekBar, sharpnessValueText, 5);
                            restoreBeautyUi();
                            bindBeautyToggle();
                            bindBeautyResetButton();
                        }

                    } else if (beautyFilterLayout.getVisibility() == View.VISIBLE) {
                        closeBeautyFilter();
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Turning the switch on saves the current seekbar values, which also sets beautyFilterApplied,
     * so the saved values are then re-applied with the filter enabled. Turning it off stores the
     * disabled flag, locks the seekbars and, if settings were ever saved, re-sends them with
     * enable false.
     */
    public void bindBeautyToggle() {
        try {
            beautySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        saveBeautySettings();
                        beautySwitch.setText(R.string.label_enabled);
                        beautySwitch.setChecked(true);
                        beautyResetText.setVisibility(View.VISIBLE);
                        setBeautyControlsEnabled(TRUE);
                        if (beautyFilterApplied) {
                            applyBeautyEffect(TRUE);
                        } else {
                            resetBeautyDefaults(TRUE);
                        }
                    } else {
                        beautySwitch.setChecked(false);
                        beautySwitch.setText(R.string.label_disabled);
                        beautyResetText.setVisibility(View.GONE);
                        Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_ENABLE", FALSE);
                        beautyFilterApplied = false;
                        //Disabling the seekbar...
                        contrastSeekBar.setEnabled(false);
                        lighteningSeekBar.setEnabled(false);
                        smoothnessSeekBar.setEnabled(false);
                        rednessSeekBar.setEnabled(false);
                        sharpnessSeekBar.setEnabled(false);
                        // progressToValue never returns a negative number, so -1 can only mean
                        // lightening was never saved.
                        Float savedLightening = Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_LIGHTENING", -1.0f);
                        if (savedLightening != -1.0) {
                            applyBeautyEffect(FALSE);
                        }
                    }
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Puts the default values back on the engine and seekbars and saves them, which also marks the
     * filter as enabled.
     */
    public void bindBeautyResetButton() {
        try {
            beautyResetText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetBeautyDefaults(TRUE);
                    saveBeautySettings();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * operation picks the parameter the bar controls: 1 contrast, 2 lightening, 3 smoothness, 4
     * redness, 5 sharpness. Each move sends a full BeautyOptions with the moved bar's new value
     * and the current values of the other four.
     */
    private void bindBeautySeekBar(AppCompatSeekBar beautySeekbar, FontTextView beautyValue, int operation) {
        try {
            beautySeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Refreshes the four level fields from their seekbars so the options built
                    // below use the other bars' current positions.
                    readBeautyProgress();
                    if (operation == 1) {
                        // Contrast shows its raw progress; the other bars show the 0.0–1.0 value,
                        // for example progress 7 shows "0.7".
                        beautyValue.setText(String.valueOf(progress));
                    } else {
                        beautyValue.setText(String.valueOf(progressToValue(progress)));
                    }
                    if (operation == 1) {
                        rtcEngine.setBeautyEffectOptions
                                (true, new io.agora.rtc.video.BeautyOptions(progress, lighteningLevel, smoothnessLevel, rednessLevel, sharpnessLevel));
                    } else if (operation == 2) {
                        rtcEngine.setBeautyEffectOptions
                                (true, new io.agora.rtc.video.BeautyOptions(contrastSeekBar.getProgress(), progressToValue(progress), smoothnessLevel, rednessLevel, sharpnessLevel));
                    } else if (operation == 3) {
                        rtcEngine.setBeautyEffectOptions
                                (true, new io.agora.rtc.video.BeautyOptions(contrastSeekBar.getProgress(), lighteningLevel, progressToValue(progress), rednessLevel, sharpnessLevel));

                    } else if (operation == 4) {
                        rtcEngine.setBeautyEffectOptions
                                (true, new io.agora.rtc.video.BeautyOptions(contrastSeekBar.getProgress(), lighteningLevel, smoothnessLevel, progressToValue(progress), sharpnessLevel));
                    } else if (operation == 5) {

                        rtcEngine.setBeautyEffectOptions
                                (true, new io.agora.rtc.video.BeautyOptions(contrastSeekBar.getProgress(), lighteningLevel, smoothnessLevel, rednessLevel, progressToValue(progress)));

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Settings are saved on release only, not while dragging; saving also marks
                    // the filter enabled.
                    saveBeautySettings();
                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Maps seekbar progress 1–10 to 0.1–1.0 in steps of 0.1; for example 7 gives 0.7f. Any other
     * value, including 0, gives 0.0f.
     */
    public float progressToValue(int progress) {
        switch (progress) {
            case 1:
                return 0.1f;
            case 2:
                return 0.2f;
            case 3:
                return 0.3f;
            case 4:
                return 0.4f;
            case 5:
                return 0.5f;
            case 6:
                return 0.6f;
            case 7:
                return 0.7f;
            case 8:
                return 0.8f;
            case 9:
                return 0.9f;
            case 10:
                return 1.0f;
            default:
                return 0.0f;
        }
    }

    /**
     * Inverse of progressToValue by exact float comparison, so only the ten values it produces
     * round-trip: 0.7f gives 7, while 0.75f or 0.0f gives 0.
     */
    public int toProgressIndex(Float value) {
        if (value == 0.1f) {
            return 1;
        } else if (value == 0.2f) {
            return 2;
        } else if (value == 0.3f) {
            return 3;
        } else if (value == 0.4f) {
            return 4;
        } else if (value == 0.5f) {
            return 5;
        } else if (value == 0.6f) {
            return 6;
        } else if (value == 0.7f) {
            return 7;
        } else if (value == 0.8f) {
            return 8;
        } else if (value == 0.9f) {
            return 9;
        } else if (value == 1.0f) {
            return 10;
        } else {
            return 0;
        }

    }

    /**
     * Keeps only the newest overlay entry by key and hands its URL, position and size to the
     * engine as the stream watermark.
     */
    public void subscribeOverlayImages() {
        try {
            DatabaseReference mReference = this.database.getReference();
            Query query = mReference.child("live_video_info").child(AppConstants.APP_ID).child(liveId).child("overlay_images").orderByKey().limitToLast(1);

            query.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    OverlayImage overlayImage;
                    if (snapshot.getValue() != null) {
                        try {
                            overlayImage = null;
                            for (DataSnapshot data : snapshot.getChildren()) {
                                // With limitToLast(1) at most one child is delivered, so the loop
                                // leaves overlayImage as that entry.
                                overlayImage = data.getValue(OverlayImage.class);
                            }
                            if (overlayImage != null) {
                                // Position and size are stored as strings; a non-numeric value
                                // throws NumberFormatException and the update is skipped. Height
                                // is passed before width to match onOverlayImage.
                                onOverlayImage(overlayImage.getImage_url(), Integer.parseInt(overlayImage.getX()), Integer.parseInt(overlayImage.getY()), Integer.parseInt(overlayImage.getHeight()), Integer.parseInt(overlayImage.getWidth()));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public void onOverlayImage(String image_url, int x, int y, int height, int width) {
        try {
            // Posted to the UI thread; the database callback may run before the join, in which
            // case updateWatermark finds transcoding null and does nothing.
            runOnUiThread(() -> {
                updateWatermark(x, y, height, width, image_url);
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Replaces the transcoding watermark and pushes the change to the live RTMP stream; before the
     * channel join, transcoding is null and the call is a no-op.
     */
    private void updateWatermark(int x, int y, int height, int width, String url) {

        if (rtcEngine == null) return;

        if (transcoding == null) return;

        AgoraImage watermark = new AgoraImage();

        watermark.url = url;
        watermark.x = x;
        watermark.y = y;
        watermark.width = width;
        watermark.height = height;
        watermark.zOrder = 255;
        watermark.alpha = 1.0;

        transcoding.watermark = watermark;
        int retry = 0;

        // A return value of 0 counts as success and skips the retries; otherwise the call is made
        // at most three times in total.
        int result = rtcEngine.updateRtmpTranscoding(transcoding);

        // Retries the update up to two more times.
        while (retry < 2 && result != 0) {
            result = rtcEngine.updateRtmpTranscoding(transcoding);
            retry++;
        }
    }

    /**
     * Rebuilds blockedUsers from all blocked emails for this app on every change;
     * showBlockUserDialog hands the current list to the dialog fragment.
     */
    public void subscribeBlockedUsers() {
        try {
            blockedUsersListener = database.getReference().child("blocked_users").child("live_video").child(AppConstants.APP_ID).child("email_id").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    try {
                        blockedUsers = new ArrayList<>();
                        for (DataSnapshot data : snapshot.getChildren()) {
                            BlockedUser user = data.getValue(BlockedUser.class);
                            blockedUsers.add(user);
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Yes finishes the activity; No only dismisses, so the broadcast continues.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.str_ask_exit));
        builder.setPositiveButton("Yes", this::onExitConfirmed);
        builder.setNegativeButton("No",
                (dialog1, which) -> {
                });
        builder.show();
    }

    private void setSetupDialogVisible(boolean visible) {
        if (visible) {
            setupDialog.show();
        } else {
            setupDialog.dismiss();
        }
    }

    /**
     * Non-cancelable, so the only way out is OK, which finishes the activity.
     */
    private void showErrorDialog(String message, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(getResources().getString(R.string.ok_button_title), this::onErrorDismissed);

        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Three cases, the same ones closeBeautyFilter uses: filter enabled re-applies the saved
     * values; disabled but previously saved shows them with the engine effect off; never saved
     * shows the defaults with the effect off. The switch and reset text follow the enabled state.
     */
    private void restoreBeautyUi() {
        try {
            Float savedLightening =Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_LIGHTENING",-1f);
            if (beautyFilterApplied){
                applyBeautyEffect(TRUE);
                beautySwitch.setChecked(true);
                beautyResetText.setVisibility(View.VISIBLE);
                beautySwitch.setText(R.string.label_enabled);
            }else if (savedLightening!=-1.0){
                applyBeautyEffect(FALSE);
                beautySwitch.setChecked(false);
                beautyResetText.setVisibility(View.GONE);
                beautySwitch.setText(R.string.label_disabled);
            }else {
                resetBeautyDefaults(FALSE);
                beautySwitch.setChecked(false);
                beautyResetText.setVisibility(View.GONE);
                beautySwitch.setText(R.string.label_disabled);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Detaches the listener through the root reference and clears the field so a second call does
     * nothing.
     */
    private void removeBlockedUsersListener() {
        try {
            if (blockedUsersListener != null) {
                database.getReference().removeEventListener(blockedUsersListener);
                blockedUsersListener = null;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * With setupDone true it switches the UI to live, joins the channel named by liveId and marks
     * the live state in AppConfig. With false it shows the setup dialog instead. Either way it
     * subscribes to apiCallVersion; null only shows the dialog.
     */
    private void startBroadcast() {
        if (setupDone != null) {
            if (setupDone) {
                try {
                    topLayout.setVisibility(View.GONE);
                    chatButton.setVisibility(View.VISIBLE);
                    chatButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_chat));
                    topLayoutLive.setVisibility(View.VISIBLE);
                    stopButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                    // No token, an empty info string and uid 0, so the engine assigns the uid and
                    // the join callback starts the RTMP push.
                    rtcEngine.joinChannel(null, liveId, "", 0);
                    // Marks the live room as running
                    JSONObject obj = new JSONObject();
                    obj.put("value", true);
                    // AppConfig.addonConfigJson becomes {"value": true} while live; stopBroadcast
                    // and onDestroy set it back to null.
                    AppConfig.addonConfigJson = obj;
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
            } else {
                showSetupProductDialog();
            }
            subscribeApiCallVersion();
        } else {
            showSetupProductDialog();
        }
    }

    /**
     * Resets the UI to the pre-live state and leaves the channel; onLeaveChannel then stops the
     * push and finishes the activity. setupDone becomes false, so a later start shows the setup
     * dialog.
     */
    private void stopBroadcast() {
        AppConfig.addonConfigJson = null;
        topLayout.setVisibility(View.VISIBLE);
        chatButton.setVisibility(View.GONE);
        topLayoutLive.setVisibility(View.GONE);

        stopButton.setVisibility(View.GONE);
        chatBlinkView.setVisibility(View.VISIBLE);

        startButton.setVisibility(View.VISIBLE);
        muteAudioButton.setVisibility(View.GONE);
        muteAudioButton.setActivated(false);

        rtcEngine.leaveChannel();

        setupDone = false;
    }

    /**
     * Yes stops the broadcast through stopBroadcast; No only dismisses.
     */
    private void showStopLiveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.str_stop_live_sale));
        builder.setPositiveButton(getResources().getString(R.string.alert_positive_yes), this::onStopConfirmed);
        builder.setNegativeButton(getResources().getString(R.string.alert_negtive_no),
                (dialog1, which) -> {
                });
        builder.show();
    }

    /**
     * Builds a fresh dialog on each call, separate from the reusable setupDialog, so repeated
     * starts without setup can stack copies.
     */
    private void showSetupProductDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.str_setup_product_title));
        builder.setMessage(getResources().getString(R.string.str_live_video_setup_desc));
        builder.setPositiveButton(getResources().getString(R.string.ok_button_title),
                (dialog1, which) -> {
                });
        builder.show();
    }

    /**
     * Hides the panel and restores the engine effect with the same three cases as restoreBeautyUi,
     * so the engine matches the saved state after any unsaved slider changes.
     */
    private void closeBeautyFilter() {
        try {
            beautyPanelOpened = false;
            BeautyPanelAnimator.INSTANCE.animateOut(beautyFilterLayout);
            beautyFilterLayout.setVisibility(View.GONE);
            Float savedLightening =Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_LIGHTENING",-1f);
            if (beautyFilterApplied) {
                applyBeautyEffect(TRUE);
            } else if (savedLightening!=-1.0) {
                applyBeautyEffect(FALSE);
            } else {
                resetBeautyDefaults(FALSE);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Disabling also pushes the defaults to the engine and seekbars with the effect turned off;
     * enabling only unlocks the bars.
     */
    private void setBeautyControlsEnabled(Boolean toEnable) {
        contrastSeekBar.setEnabled(toEnable);
        lighteningSeekBar.setEnabled(toEnable);
        smoothnessSeekBar.setEnabled(toEnable);
        rednessSeekBar.setEnabled(toEnable);
        sharpnessSeekBar.setEnabled(toEnable);

        if (!toEnable) {
            resetBeautyDefaults(toEnable);
        }
    }

    /**
     * Runs during the preview setup: it reads the saved enable flag and either re-applies the
     * saved values, or resets to the defaults with the effect off.
     */
    private void restoreBeautySettings() {
        try {
            beautyFilterApplied = (boolean) Analytics.INSTANCE.get("LIVE_VIDEO_BEAUTY_FILTER_ENABLE", FALSE);
            if (beautyFilterApplied) {
                applyBeautyEffect(TRUE);
                setBeautyControlsEnabled(TRUE);
                beautySwitch.setChecked(true);
                beautySwitch.setText(R.string.label_enabled);
            } else {
                setBeautyControlsEnabled(FALSE);
                beautySwitch.setChecked(false);
                beautySwitch.setText(R.string.label_disabled);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Contrast 1, lightening 0.7, smoothness 0.5, redness 0.1, sharpness 0.3, with seekbar
     * positions 1, 7, 5, 1 and 3; progressToValue maps those positions back to the same values.
     */
    private void resetBeautyDefaults(Boolean enable) {
        try {
            rtcEngine.setBeautyEffectOptions(enable, new io.agora.rtc.video.BeautyOptions(1, (float) 0.7, (float) 0.5, (float) 0.1, (float) 0.3));
            contrastSeekBar.setProgress(1);
            lighteningSeekBar.setProgress(7);
            smoothnessSeekBar.setProgress(5);
            rednessSeekBar.setProgress(1);
            sharpnessSeekBar.setProgress(3);
            contrastValueText.setText("1");
            lighteningValueText.setText("0.7");
            smoothnessValueText.setText("0.5");
            rednessValueText.setText("0.1");
            sharpnessValueText.setText("0.3");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Loads the five saved values (0 when absent), moves the seekbars and labels to them and sends
     * them to the engine, with the effect on or off according to toEnable.
     */
    private void applyBeautyEffect(Boolean toEnable) {
        try {
            int contrast = Analytics.INSTANCE.getPreferences().getInt("LIVE_VIDEO_BEAUTY_FILTER_CONTRAST", 0);
            Float lightening = Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_LIGHTENING", (float) 0.0);
            Float smoothness = Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_SMOOTHNESS", (float) 0.0);
            Float redness = Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_REDNESS", (float) 0.0);
            Float sharpness = Analytics.INSTANCE.getPreferences().getFloat("LIVE_VIDEO_BEAUTY_FILTER_SHARPNESS", (float) 0.0);
            contrastSeekBar.setProgress(contrast);
            // Saved floats come from progressToValue, so toProgressIndex maps them back exactly;
            // for example 0.5 puts the bar at 5.
            lighteningSeekBar.setProgress(toProgressIndex(lightening));
            smoothnessSeekBar.setProgress(toProgressIndex(smoothness));
            rednessSeekBar.setProgress(toProgressIndex(redness));
            sharpnessSeekBar.setProgress(toProgressIndex(sharpness));

            contrastValueText.setText(String.valueOf(contrast));
            lighteningValueText.setText(lightening.toString());
            smoothnessValueText.setText(smoothness.toString());
            rednessValueText.setText(redness.toString());
            sharpnessValueText.setText(sharpness.toString());
            rtcEngine.setBeautyEffectOptions(toEnable, new io.agora.rtc.video.BeautyOptions
                    (contrast,
                            lightening, smoothness, redness, sharpness));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Updates the four shared level fields from their seekbars; contrast is read directly from its
     * seekbar wherever it is needed.
     */
    private void readBeautyProgress() {
        try {
            int contrastSeekBarProgress = contrastSeekBar.getProgress();
            lighteningLevel = progressToValue(lighteningSeekBar.getProgress());
            smoothnessLevel = progressToValue(smoothnessSeekBar.getProgress());
            rednessLevel = progressToValue(rednessSeekBar.getProgress());
            sharpnessLevel = progressToValue(sharpnessSeekBar.getProgress());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Besides the five values, this marks the filter enabled both in storage and in
     * beautyFilterApplied, so every caller that saves also turns the enabled state on.
     */
    private void saveBeautySettings() {
        try {
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_ENABLE", TRUE);
            beautyFilterApplied = true;
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_CONTRAST", contrastSeekBar.getProgress());
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_LIGHTENING", progressToValue(lighteningSeekBar.getProgress()));
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_SMOOTHNESS", progressToValue(smoothnessSeekBar.getProgress()));
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_REDNESS", progressToValue(rednessSeekBar.getProgress()));
            Analytics.INSTANCE.put("LIVE_VIDEO_BEAUTY_FILTER_SHARPNESS", progressToValue(sharpnessSeekBar.getProgress()));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable dialog only while offline; Retry checks again and shows another
     * dialog if still offline, otherwise nothing more happens.
     */
    private void checkNetworkConnection() {
        try {
            if (!StringUtils.isOnline(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(TranslationUtils.translate(QuantityLabels.INSTANCE.getNoInternetTitle(), getResources().getString(R.string.no_internet)));
                builder.setMessage(TranslationUtils.translate(QuantityLabels.INSTANCE.getInternetMessage(), getResources().getString(R.string.please_make_sure_you_are_connected_to_an_active)));
                builder.setPositiveButton(TranslationUtils.translate(QuantityLabels.INSTANCE.getRetryLabel(), getResources().getString(R.string.retry)),
                        this::onRetryClicked);
                builder.setCancelable(false);
                builder.show();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onExitConfirmed(DialogInterface dialog1, int which) {
        finish();
    }

    private void onErrorDismissed(DialogInterface dialog1, int which) {
        finish();
    }

    private void onStopConfirmed(DialogInterface dialog1, int which) {
        stopBroadcast();
    }

    private void onRetryClicked(DialogInterface dialog1, int which) {
        checkNetworkConnection();
    }

    /**
     * Yes in the add-product dialog calls startBroadcast, which reads setupDone as the setup_done
     * listener left it.
     */
    private void onAddProductConfirmed(DialogInterface dialog1, int which) {
        startBroadcast();
    }

    /**
     * Shown by the setup_done listener whenever it reads true; No leaves the host on the pre-live
     * screen.
     */
    private void showAddProductDialog() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.str_producted_title));
            builder.setMessage(getResources().getString(R.string.str_product_adding_description));
            builder.setPositiveButton(getResources().getString(R.string.alert_positive_yes), this::onAddProductConfirmed);
            builder.setNegativeButton(getResources().getString(R.string.alert_negtive_no),
                    (dialog1, which) -> {
                    });
            builder.setCancelable(true);
            builder.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void onExitAlertOk(DialogInterface dialog1, int which) {
        exitState = 1;
    }

    /**
     * exitState is set to 2 before showing, so further resumes while the alert is open do not
     * stack more alerts; OK sets it back to 1.
     */
    private void showBroadcastExitAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            exitState = 2;
            builder.setMessage(TranslationUtils.translate(LiveVideoStrings.INSTANCE.getExitAppAlertTitle(),getResources().getString(R.string.str_live_video_broadcast_exit_alert)));
            builder.setPositiveButton(TranslationUtils.translate(QuantityLabels.INSTANCE.getOkLabel(),getResources().getString(R.string.alert_positive_ok)),
                    this::onExitAlertOk);
            builder.setCancelable(false);
            builder.show();
        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A quality value of 5 on either side shows the bad-network label, and 6 shows the
     * disconnected label; 5 is checked first, so one side at 5 and the other at 6 shows bad. Any
     * other pair hides the banner.
     */
    private void updateNetworkStatus(int txQuality,int rxQuality) {
        try {
            if (txQuality==5 || rxQuality==5){
                networkStatusLayout.setVisibility(View.VISIBLE);
                networkStatusText.setText(TranslationUtils.translate(LiveVideoStrings.INSTANCE.getNetworkStatusBadLabel(),getResources().getString(R.string.str_network_bad)));
            }else if (txQuality==6 || rxQuality==6){
                networkStatusLayout.setVisibility(View.VISIBLE);
                networkStatusText.setText(TranslationUtils.translate(LiveVideoStrings.INSTANCE.getNetworkStatusDisconnectedLabel(),getResources().getString(R.string.str_network_disconnected)));
            }else {
                networkStatusLayout.setVisibility( View.GONE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Passes the current blockedUsers list along with the chosen user's name, email and colour; a
     * failure while showing is only printed.
     */
    public void showBlockUserDialog(String username, String email, String colorHex) {
        try {
            LiveVideoBlockUserFragment fragment = new LiveVideoBlockUserFragment(username, email, colorHex, blockedUsers);
            fragment.show(getSupportFragmentManager(), fragment.getTag());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
