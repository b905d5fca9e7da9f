/*
 * DownloadEvent names download report events; DOWNLOAD_START is its only constant.
 */
package com.cmcm.orion.adsdk;

public class ReportConstants {
    public enum DownloadEvent {
        DOWNLOAD_START
    }
}
