/*
 * Speaks navigation prompts and other text through the platform TextToSpeech engine, as one shared
 * instance for the process. The navigation SDK calls onGetNavigationText(int, String), which hands
 * the text to playText; every other listener callback does nothing. playText speaks only after
 * startSpeaking has been called, and it creates the engine on demand. If the engine is not bound
 * yet, the text waits in pendingText and onInit speaks it once initialization succeeds.
 * stopSpeaking and destroy drop that waiting text, and destroy shuts the engine down so that the
 * next playText builds a new one.
 */
package com.garmenia.muniu.doctor.amap;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.autonavi.tbt.TrafficFacilityInfo;

import java.util.Locale;

/**
 * 语音播报单例: 用系统的 TextToSpeech 播报推送内容和导航提示。
 */
public class TTSController implements AMapNaviListener, TextToSpeech.OnInitListener {

    /**
     * Single shared instance, created lazily by getInstance.
     */
    private static TTSController ttsController;

    private Context context;
    private TextToSpeech tts;
    /** startSpeaking 之后才播报 */
    private boolean speakEnabled;
    /** 引擎还没准备好时要播报的文字, 在 onInit 里播报 */
    private String pendingText;

    private TTSController(Context context) {
        // Keeps the application context, so the singleton never holds on to an Activity passed in
        // by a caller.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; the context passed on
     * later calls is ignored.
     */
    public static synchronized TTSController getInstance(Context context) {
        if (ttsController == null) {
            ttsController = new TTSController(context);
        }
        return ttsController;
    }

    /**
     * 创建语音引擎, 已创建时不再创建
     */
    public void init() {
        if (tts == null) {
            // Binding to the engine is asynchronous: the constructor returns at once, and onInit
            // on this object is called later with the outcome.
            tts = new TextToSpeech(context, this);
        }
    }

    @Override
    public void onInit(int status) {
        // The null check covers onInit arriving after destroy has already cleared tts; on a failed
        // status the pending text stays stored.
        if (status == TextToSpeech.SUCCESS && tts != null) {
            tts.setLanguage(Locale.CHINA);
            if (pendingText != null) {
                // The field is cleared before speaking, so each pending text is spoken at most
                // once by onInit.
                String text = pendingText;
                pendingText = null;
                // QUEUE_FLUSH discards anything still queued, so a newer prompt cuts off an older
                // one instead of waiting behind it.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
            }
        }
    }

    public void startSpeaking() {
        // Nothing here sets this back to false; stopSpeaking halts the current speech but leaves
        // later playText calls enabled.
        speakEnabled = true;
    }

    /**
     * 停止正在播报的内容
     */
    public void stopSpeaking() {
        pendingText = null;
        if (tts != null) {
            tts.stop();
        }
    }

    public void playText(String text) {
        // Null or empty text, and any text arriving before startSpeaking, is dropped rather than
        // queued.
        if (!speakEnabled || TextUtils.isEmpty(text)) {
            return;
        }
        if (tts == null) {
            init();
        }
        // Before the engine is bound speak fails; the text is then kept and spoken in onInit.
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, null) != TextToSpeech.SUCCESS) {
            // Only the latest failed text is kept: a second failure before onInit overwrites the
            // first, so only the newest prompt is spoken.
            pendingText = text;
        }
    }

    /**
     * 释放语音引擎; 之后再 playText 会重新创建
     */
    public void destroy() {
        pendingText = null;
        if (tts != null) {
            tts.stop();
            // shutdown releases the engine binding, and nulling tts makes the next init or
            // playText create a fresh engine.
            tts.shutdown();
            tts = null;
        }
    }

    @Override
    public void onGetNavigationText(int type, String text) {
        // This is the overload that speaks; the String-only overload below does nothing.
        playText(text);
    }

    @Override
    public void onInitNaviFailure() {
    }

    @Override
    public void onInitNaviSuccess() {
    }

    @Override
    public void onStartNavi(int type) {
    }

    @Override
    public void onTrafficStatusUpdate() {
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
    }

    @Override
    public void onGetNavigationText(String text) {
    }

    @Override
    public void onEndEmulatorNavi() {
    }

    @Override
    public void onArriveDestination() {
    }

    @Override
    public void onCalculateRouteFailure(int errorCode) {
    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult result) {
    }

    @Override
    public void onCalculateRouteSuccess(int[] routeIds) {
    }

    @Override
    public void onCalculateRouteSuccess(AMapCalcRouteResult result) {
    }

    @Override
    public void onReCalculateRouteForYaw() {
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
    }

    @Override
    public void onArrivedWayPoint(int index) {
    }

    @Override
    public void onGpsOpenStatus(boolean enabled) {
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo naviInfo) {
    }

    @Override
    public void onNaviInfoUpdated(AMapNaviInfo naviInfo) {
    }

    @Override
    public void updateCameraInfo(AMapNaviCameraInfo[] infos) {
    }

    @Override
    public void updateIntervalCameraInfo(AMapNaviCameraInfo start, AMapNaviCameraInfo end, int status) {
    }

    @Override
    public void onServiceAreaUpdate(AMapServiceAreaInfo[] infos) {
    }

    @Override
    public void showCross(AMapNaviCross cross) {
    }

    @Override
    public void hideCross() {
    }

    @Override
    public void showModeCross(AMapModelCross cross) {
    }

    @Override
    public void hideModeCross() {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo[] laneInfos, byte[] laneBackgroundInfo, byte[] laneRecommendedInfo) {
    }

    @Override
    public void showLaneInfo(AMapLaneInfo laneInfo) {
    }

    @Override
    public void hideLaneInfo() {
    }

    @Override
    public void notifyParallelRoad(int type) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo info) {
    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] infos) {
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo info) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat stat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo info) {
    }

    @Override
    public void onPlayRing(int type) {
    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData data) {
    }
}
