package name.galvidex.mpay.rest;

import name.galvidex.mpay.Analytics;

/**
 * One analytics event as the analytics call sends it.
 */
public class AnalyticsBodyParams {
    private String terminalId;
    private String creationDate;
    private String event;
    private String data;

    public AnalyticsBodyParams(Analytics analytics) {
        this.terminalId = analytics.getTerminalId();
        this.creationDate = analytics.getCreationDate();
        this.event = analytics.getEvent();
        this.data = analytics.getData();
    }
}
