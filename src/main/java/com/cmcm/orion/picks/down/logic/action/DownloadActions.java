package com.cmcm.orion.picks.down.logic.action;

/**
 * The broadcasts the download service's receiver takes, each with the package's name in its extra.
 * Resume and delete are registered under the literal names "download_resume" and "download_delete".
 */
public class DownloadActions {
    public static final String ACTION_START = "download_start";
    public static final String EXTRA_START_PACKAGE = "start_package";
    public static final String EXTRA_RESUME_PACKAGE = "resume_package";
    public static final String EXTRA_DELETE_PACKAGE = "delete_package";
}
