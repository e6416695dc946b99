/*
 * Stand-in for DaTong's DTConfig under its obfuscated names (class, nested builder and field names
 * are kept as the callers spell them; Tencent's videoreport SDK: this package has no file in the
 * project, and no registry serves it). The builder takes the parameters provider; its fields are:
 *   〇o0〇o0  debug mode (VideoReportInner.isDebugMode, the DT# log)
 *   〇O8     the reporting configuration (ConfigurationBuilder, applied to VideoReportConfiguration)
 *   〇oO     an SDK option kept in the config as given
 *   〇Ooo    the report listeners, which receive every reported event
 */
package com.tencent.qqlive.module.videoreport.dtreport;

import com.tencent.qqlive.module.videoreport.ParamsProvider;
import com.tencent.qqlive.module.videoreport.VideoReportConfiguration;
import com.tencent.qqlive.module.videoreport.common.u3007O8;
import com.tencent.qqlive.module.videoreport.constants.ClickPolicy;
import com.tencent.qqlive.module.videoreport.constants.EndExposePolicy;
import com.tencent.qqlive.module.videoreport.constants.ExposePolicy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class O8u3007oO8u300788 {
    public final boolean debugMode;
    public final VideoReportConfiguration configuration;
    public final int option;
    public final ParamsProvider paramsProvider;
    public final List<u3007O8> listeners;

    public O8u3007oO8u300788(O8u3007oO8u300788_2 builder) {
        this.debugMode = builder.〇o0〇o0;
        this.configuration = builder.〇O8.toBuilder().build();
        this.option = builder.〇oO;
        this.paramsProvider = builder.paramsProvider;
        this.listeners = Collections.unmodifiableList(new ArrayList<>(builder.〇Ooo));
    }

    public static final class O8u3007oO8u300788_2 {
        public final ParamsProvider paramsProvider;
        public boolean 〇o0〇o0;
        public final ConfigurationBuilder 〇O8 = new ConfigurationBuilder();
        public int 〇oO;
        public final List<u3007O8> 〇Ooo = new ArrayList<>();

        public O8u3007oO8u300788_2(ParamsProvider paramsProvider) {
            this.paramsProvider = paramsProvider;
        }
    }

    /**
     * The element settings of VideoReportConfiguration.Builder under the names the callers use,
     * with the same defaults.
     */
    public static final class ConfigurationBuilder {
        /** elementDetectEnable */
        public boolean 〇o〇0O〇0O;
        /** elementClickPolicy */
        public ClickPolicy 〇O8;
        /** elementExposePolicy */
        public ExposePolicy 〇o0〇o0;
        /** elementEndExposePolicy */
        public EndExposePolicy 〇oO;
        /** pageHeartBeatInterval */
        public int OO〇8;
        /** pageHeartBeatTimeout */
        public int oo0〇OO〇O8;
        /** elementHeartBeatInterval */
        public int 〇〇;
        /** elementHeartBeatTimeout */
        public int 〇00oOOo;

        public ConfigurationBuilder() {
            VideoReportConfiguration.Builder defaults = new VideoReportConfiguration.Builder();
            〇o〇0O〇0O = defaults.elementDetectEnable;
            〇O8 = defaults.elementClickPolicy;
            〇o0〇o0 = defaults.elementExposePolicy;
            〇oO = defaults.elementEndExposePolicy;
            OO〇8 = defaults.pageHeartBeatInterval;
            oo0〇OO〇O8 = defaults.pageHeartBeatTimeout;
            〇〇 = defaults.elementHeartBeatInterval;
            〇00oOOo = defaults.elementHeartBeatTimeout;
        }

        public VideoReportConfiguration.Builder toBuilder() {
            VideoReportConfiguration.Builder builder = new VideoReportConfiguration.Builder();
            builder.elementDetectEnable = 〇o〇0O〇0O;
            builder.elementClickPolicy = 〇O8;
            builder.elementExposePolicy = 〇o0〇o0;
            builder.elementEndExposePolicy = 〇oO;
            builder.pageHeartBeatInterval = OO〇8;
            builder.pageHeartBeatTimeout = oo0〇OO〇O8;
            builder.elementHeartBeatInterval = 〇〇;
            builder.elementHeartBeatTimeout = 〇00oOOo;
            return builder;
        }
    }
}
