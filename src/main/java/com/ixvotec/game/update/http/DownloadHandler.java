package com.ixvotec.game.update.http;

/** A running download: stop() ends it between two reads, with no further callback. */
public class DownloadHandler {

    private final Thread thread;

    public DownloadHandler(Thread thread) {
        this.thread = thread;
    }

    public void stop() {
        thread.interrupt();
    }
}
