package com.tencent.qqlive.module.videoreport;

/**
 * Supplies the VideoReportConfiguration that is currently in force.
 */
public interface ConfigurationProvider {
    /**
     * Get current configuration
     *
     * @return configuration object
     */
    VideoReportConfiguration getConfiguration();
}
