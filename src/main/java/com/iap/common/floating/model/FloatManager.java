/*
 * Drives the floating features from one JSON config and holds the shared state the controllers
 * report back to. start posts showFloatView, which registers a configuration-change receiver,
 * parses the config into a FloatingModel, prunes the stored frequency logs, prepares the panel,
 * shows the ball and offers the first allowed item of two popup lists. showPopup hands an item to
 * one of three controllers and sets that type's flag; the finish callbacks clear the flag and call
 * showNextQueued, which panel and web-page changes also call. dismissFloatView and dismissAll tear
 * the views down.
 */
package com.iap.common.floating.model;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iap.common.constants.IapConstants;
import com.iap.common.floating.FloatBallController;
import com.iap.common.floating.FloatPanelController;
import com.iap.common.floating.FloatingBallController;
import com.iap.common.floating.FloatingPopupManager;
import com.iap.common.floating.FloatingWindowController;
import com.iap.common.floating.WebActivity;
import com.iap.common.model.PurchaseJsonParser;
import com.iap.common.util.DeviceInfo;
import com.iap.common.util.IntentUtils;
import com.iap.common.util.JsonListUtils;
import com.iap.common.util.PrefsStore;
import com.iap.common.web.IapWebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that parses the floating config, shows the floating ball and panel, and runs popups
 * one at a time. While any popup-type flag is set, new popups wait in the queue.
 */
public final class FloatManager {

    /**
     * Registered on the application in showFloatView and unregistered before a replacement is
     * registered or in dismissAll, so at most one is active.
     */
    @Nullable
    public ChangeReceiver configReceiver;
    public Application application;
    /**
     * Weak, so the singleton does not keep a finished activity alive; getActivity returns null
     * once it is cleared.
     */
    public WeakReference<Activity> activityRef;

    public final String tag = FloatManager.class.getSimpleName();

    /**
     * Null until the first full showFloatView, and onConfigChanged ignores changes while it is
     * null.
     */
    public Boolean isLandscape;//横屏
    /**
     * Set by dismissFloatView; it blocks showNextQueued and makes the next showFloatView skip
     * setup.
     */
    public boolean floatViewsDismissed;
    public FloatingModel floatingModel;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Popups waiting while another popup is visible; showPopup adds to it and showNextQueued takes
     * from it one item at a time.
     */
    public final LinkedList<FloatingModel.Item> queue = new LinkedList<>();
    /**
     * Set true by openWebPage; while it is true, showNextQueued does nothing.
     */
    public boolean isWebOpen = false;
    public boolean isPanelShowing = false;
    /**
     * Each flag is set by showPopup for its popupType and cleared by the matching finish callback;
     * while any of them is set, new popups go to the queue.
     */
    public boolean isTypeOneDisplayed = false;
    public boolean isTypeTwoDisplayed = false;
    public boolean isTypeThreeDisplayed = false;

    public static final class FloatManagerHolder {
        public static final FloatManager INSTANCE = new FloatManager();
    }

    /**
     * Example: isLandscape false and the activity now landscape, so dismissFloatView runs and
     * isLandscape becomes true; an unchanged orientation leaves every view in place.
     */
    public final void onConfigChanged(Activity activity) {
        boolean newLandscape = DeviceInfo.isLandscape(activity);
        // Runs before the orientation check, so the ball snaps to the edge on every configuration
        // change.
        FloatingBallController.InstanceHolder.INSTANCE.animateToEdge();

        Log.d(tag, StringBuilderUtil.newStringBuilder("mIsScreenHorizontal = ").append(isLandscape).toString());
        if (isLandscape != null &&// 非初始状态
                newLandscape != isLandscape.booleanValue()) {// 方向变化
            Log.d(tag, "change different and update");
            dismissFloatView();//关闭所有浮窗
            isLandscape = newLandscape;
        }
    }

    /**
     * Opens WebActivity with extra_url and sets isWebOpen, so the showNextQueued right after
     * returns without showing anything.
     */
    public final void openWebPage(String url) {
        Activity activity = getActivity();
        if (IntentUtils.isActivityUnavailable(activity)) return;
        if (TextUtils.isEmpty(url)) return;
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra("extra_url", url);
        activity.startActivity(intent);
        FloatManager manager = FloatManagerHolder.INSTANCE;
        manager.isWebOpen = true;
        manager.showNextQueued();
    }

    /**
     * Starts an app intent only when something can handle it, passing userId as an extra; a null
     * activity or an unresolvable intent ends the call with nothing started.
     */
    public final void launchIntent(String userId, String action, String category) {
        Activity activity = getActivity();
        if (activity == null) return;
        Intent intent = IntentUtils.createAppIntent(action, category);
        if (!IntentUtils.isIntentResolvable(activity, intent)) {
            Log.d(tag, "Current client doesn't support. action = " + action);
            return;
        }
        intent.putExtra("userId", userId);
        activity.startActivity(intent);
    }

    /**
     * Stores the activity and application, then posts showFloatView to the main handler; a
     * dismissFloatView before it runs removes this post, since it clears every message on this
     * handler.
     */
    public final void start(WeakReference<Activity> ref, String configJson) {
        if (ref == null) return;
        activityRef = ref;
        Activity activity = ref.get();
        if (IntentUtils.isActivityUnavailable(activity)) {
            return;
        }
        application = (Application) activity.getApplicationContext();
        handler.post(() -> showFloatView(activity, configJson));
    }

    /**
     * After dismissFloatView has set floatViewsDismissed, the next call only clears that flag and shows
     * nothing. The call after it does the full setup.
     */
    private void showFloatView(Activity activity, String configJson) {
        // A separate web view loads couponPopUrl on every call, before the dismissed check.
        new IapWebView(activity).loadUrl(IapConstants.couponPopUrl);
        if (floatViewsDismissed) {
            floatViewsDismissed = false;
        } else {
            Activity currentActivity = getActivity();
            if (IntentUtils.isActivityUnavailable(currentActivity)) {
                return;
            }
            // The orientation stored here is the baseline onConfigChanged compares against.
            isLandscape = DeviceInfo.isLandscape(currentActivity);
            //横竖屏幕变化
            if (configReceiver != null) {
                application.unregisterReceiver(configReceiver);
            }
            configReceiver = new ChangeReceiver(this);
            // The overload that takes an export flag exists only from API 33, hence the version
            // split.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                application.registerReceiver(configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"), Context.RECEIVER_EXPORTED);
            } else {
                application.registerReceiver(configReceiver, new IntentFilter("android.intent.action.CONFIGURATION_CHANGED"));
            }

            //解析数据
            FloatingModel floatingModel = null;
            // Invalid JSON leaves floatingModel null, which skips all showing below; a
            // JSONException partway through keeps the partly filled model.
            if (!IntentUtils.isInvalidJson(configJson)) {
                floatingModel = new FloatingModel();
                try {
                    JSONObject jO = new JSONObject(configJson);
                    JSONObject floatingBall = jO.optJSONObject("floatingBall");
                    if (floatingBall != null) {
                        FloatingModel.Layout layoutInfo = new FloatingModel.Layout();
                        layoutInfo.panelUrl = floatingBall.optString("panelUrl");
                        // optDouble gives NaN for a missing x or y, so the positions become NaN in
                        // that case.
                        layoutInfo.posX = (float) floatingBall.optDouble("x");
                        layoutInfo.posY = (float) floatingBall.optDouble("y");
                        layoutInfo.itemType = floatingBall.optString("itemType");
                        layoutInfo.icon = floatingBall.optString("iconAnimate");
                        layoutInfo.iconHalf = floatingBall.optString("iconHalf");
                        layoutInfo.point = floatingBall.optInt("point");
                        JSONObject hint = floatingBall.optJSONObject("hint");
                        if (hint != null) {
                            FloatingModel.Action action = new FloatingModel.Action();
                            action.url = hint.optString("clickUrl");
                            action.label = hint.optString("text");
                            action.itemType = hint.optString("itemType");
                            action.dismissTime = hint.optInt("dismissTime");
                            layoutInfo.action = action;
                        }
                        floatingModel.layout = layoutInfo;
                    }
                    // startGamePopup fills items, pullSkuPopup fills pendingItems, and
                    // connectDelayPopup fills connectDelayItems.
                    floatingModel.items = PurchaseJsonParser.parseFloatingItems(jO.optJSONArray("startGamePopup"));//启动游戏
                    floatingModel.pendingItems = PurchaseJsonParser.parseFloatingItems(jO.optJSONArray("pullSkuPopup"));
                    floatingModel.connectDelayItems = PurchaseJsonParser.parseFloatingItems(jO.optJSONArray("connectDelayPopup"));

                } catch (JSONException e) {
                    Log.d("e", StringBuilderUtil.newStringBuilder("parseFloatViewConfig fail ： ").append(e.getMessage()).toString());
                }
            }
            // The field is replaced even with null, so an invalid config drops the previous model.
            this.floatingModel = floatingModel;
            if (this.floatingModel != null) {
                List<FloatingModel.Item> items = this.floatingModel.items;
                List<FloatingModel.Item> connectDelayItems = this.floatingModel.connectDelayItems;
                List<FloatingModel.Item> pendingItems = this.floatingModel.pendingItems;

                // Clearing the per-game log on each setup pass lets popFrequency-3 items show again.
                PrefsStore.clearOncePerGame(getActivity());//清空本次游戏次数
                // allList gathers every list, including pendingItems, so the once_only cleanup
                // below keeps any id still present in the config.
                ArrayList<FloatingModel.Item> allList = new ArrayList<>();
                if (items != null && items.size() > 0) {
                    allList.addAll(items);
                }
                if (connectDelayItems != null && connectDelayItems.size() > 0) {
                    allList.addAll(connectDelayItems);
                }
                if (pendingItems != null && pendingItems.size() > 0) {
                    allList.addAll(pendingItems);
                }
                //清除过期数据
                String newJson;
                // once_per_day holds objects with popUpId and popUpTime; entries older than one
                // day are removed, e.g. one logged 25 hours ago is dropped and one logged 23 hours
                // ago is kept.
                String logJson = PrefsStore.getPref(getActivity(), "once_per_day");//已经弹出过的
                if (!TextUtils.isEmpty(logJson)) {
                    try {
                        JSONArray ja = new JSONArray(logJson);
                        // 倒序遍历，便于删除
                        for (int i = ja.length() - 1; i >= 0; i--) {
                            JSONObject jo = ja.optJSONObject(i);
                            if (jo != null) {
                                long oldTime = jo.optLong("popUpTime");
                                if (System.currentTimeMillis() - oldTime > java.util.concurrent.TimeUnit.DAYS.toMillis(1)) {
                                    ja.remove(i); // 删除过期数据
                                }
                            }
                        }
                        // 保存清理后的数据
                        PrefsStore.putString(getActivity(), "once_per_day", ja.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // once_only is a JSON list of id strings; ids missing from every config list are
                // removed, keeping only ids the current config still has.
                newJson = PrefsStore.getPref(getActivity(), "once_only");//已经弹出过的
                if (!TextUtils.isEmpty(newJson)) {
                    ArrayList<String> logList = JsonListUtils.parseStringList(newJson);
                    // 倒序遍历，防止索引错乱
                    for (int i = logList.size() - 1; i >= 0; i--) {
                        String id = logList.get(i);
                        boolean isFound = false;
                        for (int j = 0; j < allList.size(); j++) {
                            // Every config item needs a non-null id here, since equals is called
                            // on it.
                            if (allList.get(j).id.equals(id)) {
                                isFound = true;
                                break;
                            }
                        }
                        if (!isFound) {
                            logList.remove(i); // 删除过期数据
                        }
                    }
                    JSONArray ja = new JSONArray(logList);
                    PrefsStore.putString(getActivity(), "once_only", ja.toString());
                }

                // With a ball layout the panel is prepared only while panelView is null, then the
                // ball is shown.
                FloatingModel.Layout float_btn = this.floatingModel.layout;
                if (float_btn != null) {
                    Log.d(tag, "show float ball");
                    FloatPanelController panel = FloatPanelController.FloatPanelHolder.INSTANCE;
                    WeakReference<Activity> ref = this.activityRef;
                    if (panel.panelView == null) {
                        panel.activityRef = ref;
                        Activity panelActivity = ref.get();
                        if (!IntentUtils.isActivityUnavailable(panelActivity)) {
                            panel.application = (Application) panelActivity.getApplicationContext();
                            panel.activity = panelActivity;
                            panel.windowManager = panelActivity.getWindowManager();
                            // panel.url is set before loading, so a later panel show(null) reloads
                            // this same URL.
                            panel.loadPanel(panel.url = float_btn.panelUrl);//加载地址
                        }
                    }
                    // Runs even when the panel preparation above was skipped, so the ball does not
                    // depend on it.
                    showFloatBall(this.activityRef, float_btn);//显示
                }
                // Each of items and connectDelayItems shows at most its first showable entry.
                // pendingItems are not shown here.
                if (items != null && items.size() > 0) {
                    showFirstAvailable(items);//优先弹出第一个
                }
                if (connectDelayItems != null && connectDelayItems.size() > 0) {
                    showFirstAvailable(connectDelayItems);//优先弹出第一个
                }
            }
        }
    }

    /**
     * Walks the list in order and shows the first item canShow accepts; canShow logs each accepted
     * id, and the items it rejects along the way are not logged.
     */
    public final void showFirstAvailable(List<FloatingModel.Item> items) {
        if (items == null || items.size() <= 0) return;
        for (int i = 0; i < items.size(); i++) {
            FloatingModel.Item item = items.get(i);
            if (canShow(item)) {
                showPopup(item);
                break;
            }
        }
    }

    /**
     * popFrequency 1 allows an item once ever, 2 once per day, and 3 once per game. Any other value is
     * never shown. A true result also logs the id, so for frequencies 1 and 3 a second call for the
     * same item returns false.
     */
    public final boolean canShow(@NonNull FloatingModel.Item item) {
        // Example: once_only is ["a"]; item "b" is appended giving ["a","b"] and returns true,
        // while item "a" returns false.
        if (item.popFrequency == 1) {//永久有效
            String onceLog = PrefsStore.getPref(getActivity(), "once_only");
            if (TextUtils.isEmpty(onceLog)) {
                ArrayList<String> newLogs = new ArrayList<>();
                newLogs.add(item.id);
                String newLogsJson = JsonListUtils.toJsonString(newLogs);
                PrefsStore.putString(getActivity(), "once_only", newLogsJson);
            } else {
                ArrayList<String> logs = JsonListUtils.parseStringList(onceLog);
                if (logs.contains(item.id)) {
                    return false;
                }
                logs.add(item.id);
                String updatedJson = JsonListUtils.toJsonString(logs);
                PrefsStore.putString(getActivity(), "once_only", updatedJson);

            }
            // True right after logging, so the item counts as shown even if showPopup only queues
            // it.
            return true;
        } else if (item.popFrequency == 2) {//1次
            return checkOncePerDay(item);
        } else if (item.popFrequency == 3) {//本次游戏1次
            // Same pattern as frequency 1 but in once_per_game, which each full showFloatView
            // setup clears.
            String onceLog = PrefsStore.getPref(getActivity(), "once_per_game");
            if (TextUtils.isEmpty(onceLog)) {
                ArrayList<String> newLogs = new ArrayList<>();
                newLogs.add(item.id);
                String newLogsJson = JsonListUtils.toJsonString(newLogs);
                PrefsStore.putString(getActivity(), "once_per_game", newLogsJson);
            } else {
                ArrayList<String> logs = JsonListUtils.parseStringList(onceLog);
                if (logs.contains(item.id)) {
                    return false;
                }
                logs.add(item.id);
                String updatedJson = JsonListUtils.toJsonString(logs);
                PrefsStore.putString(getActivity(), "once_per_game", updatedJson);
            }
            return true;
        }
        return false;
    }

    /**
     * Null when start was never called or the activity was collected; PrefsStore calls receive
     * this value as it is.
     */
    public final Activity getActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /**
     * Returns true and stamps the current time when the id is new or its last stamp is at least
     * one day old; e.g. an entry stamped exactly 24 hours ago passes, one stamped 23 hours ago
     * returns false and nothing is saved.
     */
    public final boolean checkOncePerDay(@NonNull FloatingModel.Item item) {
        String logJson = PrefsStore.getPref(getActivity(), "once_per_day");
        if (TextUtils.isEmpty(logJson)) {
            try {
                JSONArray ja = new JSONArray();
                JSONObject jo = new JSONObject();
                jo.put("popUpId", item.id);
                jo.put("popUpTime", System.currentTimeMillis());
                ja.put(jo);
                // 保存更新后的数据
                PrefsStore.putString(getActivity(), "once_per_day", ja.toString());
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        } else {
            try {
                JSONArray ja = new JSONArray(logJson);
                boolean isFound = false;
                boolean canShow = false;
                for (int i = 0; i < ja.length(); i++) {
                    JSONObject jo = ja.optJSONObject(i);
                    String id = jo.optString("popUpId");
                    if (TextUtils.equals(item.id, id)) {
                        isFound = true;
                        long oldTime = jo.optLong("popUpTime");
                        if (System.currentTimeMillis() - oldTime >= java.util.concurrent.TimeUnit.DAYS.toMillis(1)) {//过时可弹出
                            jo.put("popUpTime", System.currentTimeMillis());
                            canShow = true;
                            PrefsStore.putString(getActivity(), "once_per_day", ja.toString());
                        }
                        // The first entry with the id decides; later duplicates are not looked at.
                        break;
                    }
                }
                if (!isFound) {//未找到，新增，可弹出
                    JSONObject jo = new JSONObject();
                    jo.put("popUpId", item.id);
                    jo.put("popUpTime", System.currentTimeMillis());
                    ja.put(jo);
                    PrefsStore.putString(getActivity(), "once_per_day", ja.toString());
                    canShow = true;
                }
                return canShow;
            } catch (JSONException e) {
                // A parse or put failure means the item is not shown.
                e.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Does everything dismissFloatView does, then stops the ball animation, removes the ball view
     * and unregisters the configuration receiver.
     */
    public final void dismissAll() {
        Log.d(tag, "dismissAllFloatView()");
        dismissFloatView();

        FloatingBallController instance = FloatingBallController.InstanceHolder.INSTANCE;
        instance.cancelAnimation();
        // The ball view is detached only when it is attached and a window manager exists, and the
        // reference is dropped either way.
        if (instance.floatBall != null) {
            if (instance.floatBall.isAttachedToWindow() && instance.windowManager != null) {
                instance.windowManager.removeViewImmediate(instance.floatBall);
            }
            instance.floatBall = null;
        }

        if (configReceiver != null) {
            application.unregisterReceiver(configReceiver);
            // Nulling it lets the next showFloatView register a new receiver without unregistering
            // an old one.
            configReceiver = null;
        }
    }

    /**
     * Sets floatViewsDismissed, which blocks showNextQueued and makes the next showFloatView a no-op.
     */
    public final void dismissFloatView() {
        Log.d(tag, "dismissFloatView()");
        this.floatViewsDismissed = true;

        // Removes every pending post on this handler, such as the start post and delayed queue
        // entries from showPopup, and empties the queue.
        handler.removeCallbacksAndMessages(null);
        queue.clear();

        // floatViewsDismissed is already set, so the showNextQueued calls these dismissals trigger
        // through the panel and the finish callbacks return at once; the panel's web view is
        // destroyed, so its next show reloads.
        FloatPanelController.FloatPanelHolder.INSTANCE.dismiss(true);
        FloatingWindowController.InstanceHolder.INSTANCE.dismiss();
        FloatBallController.FloatBallHolder.INSTANCE.dismiss();
        FloatingPopupManager.Holder.INSTANCE.dismiss();

    }

    /**
     * The lambda passed to the ball controller opens the panel with show(null), which reuses the
     * stored panel URL.
     */
    public final void showFloatBall(@NonNull WeakReference<Activity> ref, @NonNull FloatingModel.Layout config) {
        FloatingBallController.InstanceHolder.INSTANCE.show(ref, config, () -> FloatPanelController.FloatPanelHolder.INSTANCE.show(null));
    }

    /**
     * When another popup is visible, an item with delayTime above 0 joins the queue after that
     * delay with delayTime set to 0, so it is not delayed again. Otherwise popupType picks the
     * controller. Types other than 1, 2 and 3 set no flag and show nothing.
     */
    public final void showPopup(@NonNull FloatingModel.Item item) {
        // Without an activity the item is dropped, not queued.
        if (getActivity() == null) return;
        if (isTypeOneDisplayed || isTypeTwoDisplayed || isTypeThreeDisplayed) {
            if (item.delayTime > 0) {
                // Example: delayTime 3000 while a popup shows, so after 3 s the item is queued
                // with delayTime 0 and shown at once if nothing blocks; otherwise it waits for a
                // finish callback.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        item.delayTime = 0;
                        queue.offer(item);
                        boolean onPopup = isTypeOneDisplayed || isTypeTwoDisplayed || isTypeThreeDisplayed;
                        if (!onPopup && !isPanelShowing && !isWebOpen) {
                            showNextQueued();
                        }
                    }
                }, item.delayTime);
            } else {
                // With no delay the item waits in the queue until a finish callback runs
                // showNextQueued.
                queue.offer(item);
            }
        } else {
            // The flag is set before the controller is called, so popups requested during that
            // controller's delay are queued.
            if (item.popupType == 1) {
                isTypeOneDisplayed = true;
                FloatingWindowController.InstanceHolder.INSTANCE.showWithDelay(activityRef, item, new TypeOneFinishCallback(this));
            } else if (item.popupType == 2) {//图片
                isTypeTwoDisplayed = true;
                // scheduleShow waits item.delayTime before showing, and the type-2 flag is already
                // set during that wait.
                FloatBallController.FloatBallHolder.INSTANCE.scheduleShow(activityRef, item, new TypeTwoFinishCallback(this));
            } else if (item.popupType == 3) {
                isTypeThreeDisplayed = true;
                FloatingPopupManager.Holder.INSTANCE.scheduleShow(activityRef, item, new TypeThreeFinishCallback(this));
            }
        }
    }

    /**
     * Blocked while the panel or web page is open or after dismissFloatView. Takes one item per
     * call, and showPopup may put it back.
     */
    public final void showNextQueued() {
        if (isPanelShowing || isWebOpen || floatViewsDismissed) {
            return;
        }
        // poll returns null on an empty queue, which ends the call.
        FloatingModel.Item next = queue.poll();
        if (next != null) {
            // Only one item is taken per call; the next one leaves the queue when this popup's
            // finish callback calls back here.
            showPopup(next);
        }
    }
}
