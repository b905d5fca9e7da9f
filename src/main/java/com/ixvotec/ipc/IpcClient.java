package com.ixvotec.ipc;

/**
 * A caller of IpcProvider; its id picks the handler that serves it.
 */
public interface IpcClient {
    int getIpcId();
}
