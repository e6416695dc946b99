/*
 * Stand-in for DaTong's VideoReportInner (Tencent's videoreport SDK; this package has no file in
 * the project and no registry serves it): the SDK core. startWithComponent takes the configuration,
 * parameters provider and listeners of a DTConfig and starts a session; reportEvent merges the
 * provider's parameters with the event's, formats them and hands the event to every listener.
 */
package com.tencent.qqlive.module.videoreport.inner;

import android.app.Application;
import android.view.View;

import com.tencent.qqlive.module.videoreport.ParamsProvider;
import com.tencent.qqlive.module.videoreport.SessionChangeListener;
import com.tencent.qqlive.module.videoreport.SessionStartReason;
import com.tencent.qqlive.module.videoreport.VideoReportConfiguration;
import com.tencent.qqlive.module.videoreport.VideoReportLog;
import com.tencent.qqlive.module.videoreport.common.ReportEvent;
import com.tencent.qqlive.module.videoreport.common.u3007O8;
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.u3007o0u3007o0;
import com.tencent.qqlive.module.videoreport.dtreport.O8u3007oO8u300788;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VideoReportInner {
    private static final VideoReportInner INSTANCE = new VideoReportInner();

    private final List<u3007O8> listeners = new CopyOnWriteArrayList<>();
    private final List<SessionChangeListener> sessionListeners = new CopyOnWriteArrayList<>();
    private final Map<View, ClickPolicy> clickPolicies = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<View, ExposePolicy> exposePolicies = Collections.synchronizedMap(new WeakHashMap<>());
    private final Map<View, EndExposePolicy> endExposePolicies = Collections.synchronizedMap(new WeakHashMap<>());
    private volatile VideoReportConfiguration configuration;
    private volatile ParamsProvider paramsProvider;
    private volatile boolean debugMode;
    private volatile boolean started;
    public volatile Application application;
    public volatile u3007o0u3007o0 initMode;
    public volatile int detectionMode;
    public volatile boolean webViewReport;

    private VideoReportInner() {
    }

    public static VideoReportInner getInstance() {
        return INSTANCE;
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    /** The started configuration, or the default one before the start. */
    public VideoReportConfiguration getConfiguration() {
        VideoReportConfiguration current = configuration;
        if (current == null) {
            synchronized (this) {
                if (configuration == null) {
                    configuration = new VideoReportConfiguration();
                }
                current = configuration;
            }
        }
        return current;
    }

    public void registerSessionChangeListener(SessionChangeListener listener) {
        if (listener != null && !sessionListeners.contains(listener)) {
            sessionListeners.add(listener);
        }
    }

    /** Starts once; a later call is logged and ignored. */
    public void startWithComponent(Application application, O8u3007oO8u300788 config, u3007o0u3007o0 initMode) {
        synchronized (this) {
            if (started) {
                VideoReportLog.warn("sdk_init", "startWithComponent: already started");
                return;
            }
            this.application = application;
            this.initMode = initMode;
            this.debugMode = config.debugMode;
            this.configuration = config.configuration;
            VideoReportConfiguration.instance = config.configuration;
            this.paramsProvider = config.paramsProvider;
            listeners.addAll(config.listeners);
            started = true;
        }
        VideoReportLog.info("sdk_init", "startWithComponent: " + config.configuration);
        for (SessionChangeListener listener : sessionListeners) {
            listener.onSessionChanged(SessionStartReason.APP_START_UP);
        }
    }

    public void setDetectionMode(int mode) {
        this.detectionMode = mode;
    }

    public void supportWebViewReport(boolean support) {
        this.webViewReport = support;
    }

    public void setElementClickPolicy(View view, ClickPolicy policy) {
        clickPolicies.put(view, policy);
    }

    public void setElementExposePolicy(View view, ExposePolicy policy) {
        exposePolicies.put(view, policy);
    }

    public void setElementEndExposePolicy(View view, EndExposePolicy policy) {
        endExposePolicies.put(view, policy);
    }

    /** The element's own policy; null when none was set, so the configured default applies. */
    public ClickPolicy getElementClickPolicy(View view) {
        return clickPolicies.get(view);
    }

    public ExposePolicy getElementExposePolicy(View view) {
        return exposePolicies.get(view);
    }

    public EndExposePolicy getElementEndExposePolicy(View view) {
        return endExposePolicies.get(view);
    }

    /**
     * Reports one event to the listeners. Before the start there are none, and the event is
     * dropped.
     */
    public void reportEvent(String eventKey, Map<String, ?> params) {
        if (!started) {
            VideoReportLog.warn("report", "reportEvent before startWithComponent, dropped: " + eventKey);
            return;
        }
        Map<String, Object> merged = new LinkedHashMap<>();
        ParamsProvider provider = paramsProvider;
        Map<?, ?> common = provider == null ? null : provider.getParams();
        if (common != null) {
            for (Map.Entry<?, ?> entry : common.entrySet()) {
                merged.put(String.valueOf(entry.getKey()), entry.getValue());
            }
        }
        if (params != null) {
            merged.putAll(params);
        }
        ReportEvent event = new ReportEvent(eventKey, getConfiguration().dataFormatter.format(eventKey, merged));
        VideoReportLog.debug("report", "reportEvent: " + eventKey + " " + event.getParams());
        for (u3007O8 listener : listeners) {
            listener.O8〇oO8〇88(event);
        }
    }
}
