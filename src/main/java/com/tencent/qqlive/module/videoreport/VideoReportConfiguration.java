/*
 * Holds the reporting settings. A Builder carries defaults that callers may change, and
 * applyBuilder copies them into a configuration, but it replaces several page and element values
 * with fixed ones whatever the builder says. The no-argument constructor uses one static
 * defaultBuilder, shared by every instance made that way. build() creates the configuration and
 * logs its toString() only when VideoReportInner reports debug mode. All fields are public and
 * mutable, so applyBuilder can be called again later to load a builder into the same object.
 */
package com.tencent.qqlive.module.videoreport;

import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.DataCollectMode;
import com.tencent.qqlive.module.videoreport.constants.ElementReportPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;
import com.tencent.qqlive.module.videoreport.dtreport.formatter.DefaultDataFormatter;
import com.tencent.qqlive.module.videoreport.inner.DefaultLogger;
import com.tencent.qqlive.module.videoreport.inner.VideoReportInner;
import com.tencent.qqlive.module.videoreport.utils.DataFormatter;

import java.util.ArrayList;
import java.util.List;

public final class VideoReportConfiguration {
    /**
     * This must stay above defaultBuilder: static initializers run in text order, and Builder's
     * logger field reads getDefaultLogger(), which would still be null if defaultBuilder were
     * created first.
     */
    public static final DefaultLogger defaultLogger = new DefaultLogger();
    public static final Builder defaultBuilder = new Builder();

    /**
     * volatile makes a newly assigned configuration visible to other threads without locking.
     */
    public volatile static VideoReportConfiguration instance;

    /**
     * 默认是否开启数据采集
     */
    public boolean defaultDataCollectEnable;
    /**
     * 回前台多久后重新触发启动上报
     */
    public long visitBackgroundTime;
    /**
     * 页面上报的sdk默认参数  页面曝光最小时间
     */
    public long pageExposeMinTime;
    /**
     * 页面上报的sdk默认参数  页面曝光最小比例
     */
    public double pageExposeMinRate;
    /**
     * element上报的sdk默认参数  元素曝光最小时间
     */
    public long elementExposeMinTime;
    /**
     * element上报的sdk默认参数  元素曝光最小比例
     */
    public double elementExposeMinRate;

    @Deprecated
    public ElementReportPolicy elementReportPolicy; // 内部固定为ElementReportPolicy.REPORT_POLICY_ALL

    /**
     * 默认的element点击上报策略
     */
    public ClickPolicy elementClickPolicy;

    /**
     * 默认的element曝光上报策略
     */
    public ExposePolicy elementExposePolicy;
    public ExposePolicy pageExposePolicy;  // 内部固定为ExposePolicy.REPORT_FIRST
    public EndExposePolicy elementEndExposePolicy;
    public EndExposePolicy pageEndExposePolicy;  // 内部固定为EndExposePolicy.REPORT_NONE

    /**
     * 日志接口
     */
    public DefaultLogger logger;

    /**
     * 上报数据处理接口
     */
    public DataFormatter dataFormatter;

    public boolean elementDetectEnable;
    public int pageHeartBeatInterval;
    public int pageHeartBeatTimeout;
    public int elementHeartBeatInterval;
    public int elementHeartBeatTimeout;
    public List<Integer> videoHeartBeatIntervals;
    public boolean heartBeatEnable;
    public DataCollectMode dataCollectMode; //默认模式为只采集指定页面

    /**
     * Starts as the shared defaultBuilder, but applyBuilder always overwrites it with the builder
     * that was actually applied.
     */
    public Builder builder = VideoReportConfiguration.defaultBuilder;


    public VideoReportConfiguration() {
        this(defaultBuilder);
    }

    public VideoReportConfiguration(Builder builder) {
        applyBuilder(builder);
    }

    public final void applyBuilder(Builder builder) {
        defaultDataCollectEnable = builder.defaultDataCollectEnable;
        visitBackgroundTime = builder.visitBackgroundTime;
        // These four thresholds ignore the builder: every configuration gets 200 and 0.4 for
        // pages, and 200 and 0.01 for elements.
        pageExposeMinTime = 200;
        pageExposeMinRate = 0.4;
        elementExposeMinTime = 200;
        elementExposeMinRate = 0.01;
        // Like the thresholds, elementReportPolicy, pageExposePolicy and pageEndExposePolicy are
        // fixed, and builder values cannot change them.
        elementReportPolicy = ElementReportPolicy.REPORT_POLICY_ALL;
        elementClickPolicy = builder.elementClickPolicy;
        elementExposePolicy = builder.elementExposePolicy;
        pageExposePolicy = ExposePolicy.REPORT_FIRST;
        pageEndExposePolicy = EndExposePolicy.REPORT_NONE;
        elementEndExposePolicy = builder.elementEndExposePolicy;
        logger = builder.logger;
        DataFormatter formatter = builder.dataFormatter;
        // A null formatter in the builder gives each configuration its own new
        // DefaultDataFormatter, so dataFormatter is never null after applyBuilder.
        dataFormatter = formatter == null ? new DefaultDataFormatter() : formatter;
        elementDetectEnable = builder.elementDetectEnable;
        pageHeartBeatInterval = builder.pageHeartBeatInterval;
        pageHeartBeatTimeout = builder.pageHeartBeatTimeout;
        elementHeartBeatInterval = builder.elementHeartBeatInterval;
        elementHeartBeatTimeout = builder.elementHeartBeatTimeout;
        // The list reference is shared, not copied: later edits to the builder's list show up
        // here, and every configuration built from defaultBuilder shares one list.
        videoHeartBeatIntervals = builder.videoHeartBeatIntervals;
        heartBeatEnable = builder.heartBeatEnable;
        dataCollectMode = builder.dataCollectMode;
        // Stored last, so builder always names the source of the values just copied.
        this.builder = builder;
    }

    /**
     * 自定义配置类
     */
    public final static class Builder {

        /**
         * 默认是否开启数据采集，默认开启
         */
        public boolean defaultDataCollectEnable = true;
        /**
         * 15 * 60 * 1000 is computed in int as 900000, well inside the int range, and then widened
         * to long.
         */
        public long visitBackgroundTime = 15 * 60 * 1000;
        public ClickPolicy elementClickPolicy = ClickPolicy.REPORT_ALL;
        public ExposePolicy elementExposePolicy = ExposePolicy.REPORT_FIRST;
        public EndExposePolicy elementEndExposePolicy = EndExposePolicy.REPORT_NONE;
        /**
         * Reads the static defaultLogger, which is already set because it is declared before
         * defaultBuilder.
         */
        public DefaultLogger logger = VideoReportConfiguration.getDefaultLogger();
        /**
         * Null by default; applyBuilder then substitutes a DefaultDataFormatter.
         */
        public DataFormatter dataFormatter;

        public boolean elementDetectEnable = false;
        public int pageHeartBeatInterval = 60;
        public int pageHeartBeatTimeout = 5;
        public int elementHeartBeatInterval = 60;
        public int elementHeartBeatTimeout = 5;
        public List<Integer> videoHeartBeatIntervals = new ArrayList<>();
        public boolean heartBeatEnable = false;

        public DataCollectMode dataCollectMode = DataCollectMode.Specified; //默认模式为只采集指定页面

        public Builder() {
        }

        /**
         * The configuration is fully built before the debug check, so logging never changes what
         * is returned; the log line embeds toString().
         */
        public final VideoReportConfiguration build() {
            VideoReportConfiguration configuration = new VideoReportConfiguration(this);
            if (VideoReportInner.getInstance().isDebugMode()) {
                VideoReportLog.info("sdk_init.Configuration", "build(), buildConfiguration" + configuration);
            }
            return configuration;
        }

    }

    public final int getPageHeartBeatInterval() {
        return pageHeartBeatInterval;
    }

    public final int getPageHeartBeatTimeout() {
        return pageHeartBeatTimeout;
    }

    public static DefaultLogger getDefaultLogger() {
        return defaultLogger;
    }

    @Override
    public final String toString() {
        // Only some fields are printed: the heartbeat interval and timeout values, the page
        // policies, the formatter and the collect mode are left out. For logger, the DefaultLogger
        // class name is printed whenever it is non-null.
        return "Configuration{" +
                ", mDefaultDataCollectEnable=" + defaultDataCollectEnable +
                ", mVisitBackgroundTime=" + visitBackgroundTime +
                ", mPageExposureMinTime=" + pageExposeMinTime +
                ", mPageExposureMinRate=" + pageExposeMinRate +
                ", mElementExposureMinTime=" + elementExposeMinTime +
                ", mElementExposureMinRate=" + elementExposeMinRate +
                ", mElementReportPolicy=" + elementReportPolicy.name() +
                ", mElementClickPolicy=" + elementClickPolicy +
                ", mElementExposePolicy=" + elementExposePolicy +
                ", mElementEndExposePolicy=" + elementEndExposePolicy +
                ", mLogger=" + (logger != null ? DefaultLogger.class.getName() : "null") +
                ", mElementDetectEnable=" + elementDetectEnable +
                ", mVideoHeartBeatIntervals=" + videoHeartBeatIntervals +
                '}';
    }

}
