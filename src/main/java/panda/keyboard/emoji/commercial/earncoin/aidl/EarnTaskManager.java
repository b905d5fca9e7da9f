/*
 * Holds the earn feature's state in one process-wide instance: the user info, notices, task list,
 * last done task, last lottery result and two flags. The load methods and doTask ask
 * EarnServerClient for a path. On success they store the parsed result under the instance lock,
 * then pass it to the caller's callback. Errors pass straight through with their code and leave
 * the stored state as it was. The synchronized getters answer from that stored state, so the
 * object ones give null until a call that fills them has succeeded. checkTask, checkTaskByCategory
 * and updateEarnTask work on the list from the last loadEarnTasks.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import panda.keyboard.emoji.commercial.earncoin.server.EarnApi;
import panda.keyboard.emoji.commercial.earncoin.server.EarnServerClient;
import panda.keyboard.emoji.commercial.earncoin.server.LoadCallback;

/**
 * The earn service's model: loads the user's balance, the notices and the earn tasks from the
 * rewards server, sends done tasks and keeps what the server last said, for the synchronous calls.
 */
public class EarnTaskManager {
    private static EarnTaskManager instance;

    public static synchronized EarnTaskManager getInstance() {
        if (instance == null) {
            instance = new EarnTaskManager();
        }
        return instance;
    }

    /**
     * Parses parts of a JsonObject reply: the task list, and doTask's task, user and lottery.
     */
    private final Gson gson = new Gson();
    private UserInfo userInfo;
    private List<String> notices;
    private List<EarnTask> earnTasks;
    private EarnTask doEarnTask;
    private LotteryInfo lotteryInfo;
    /**
     * Cleared by each successful loadUserInfo; only setUserInfoDirty sets it.
     */
    private boolean userInfoDirty;
    /**
     * True once the gift-bag task is known to be done, either from the task list or from a
     * successful doTask of that category. It is recomputed on every task load, so a list where the
     * gift task can still be done, or is missing, clears it again.
     */
    private boolean getNewGiftBag;

    public void loadUserInfo(Context context, final LoadCallback<UserInfo> callback) {
        EarnServerClient.Instance().request(EarnApi.UserInfo_PATH, EarnServerClient.params(), UserInfo.class, new LoadCallback<UserInfo>() {
            @Override
            public void onLoadSuccess(UserInfo result) {
                // Both fields change under one lock, so the synchronized getters never see the new
                // userInfo with the old dirty flag.
                synchronized (EarnTaskManager.this) {
                    userInfo = result;
                    userInfoDirty = false;
                }
                // The caller's callback runs outside the lock.
                callback.onLoadSuccess(result);
            }

            @Override
            public void onLoadError(int code) {
                callback.onLoadError(code);
            }
        });
    }

    public void loadNotice(Context context, final LoadCallback<List<String>> callback) {
        EarnServerClient.Instance().request(EarnApi.Notice_PATH, EarnServerClient.params(), new TypeToken<List<String>>() {
        }.getType(), new LoadCallback<List<String>>() {
            @Override
            public void onLoadSuccess(List<String> result) {
                synchronized (EarnTaskManager.this) {
                    notices = result;
                }
                callback.onLoadSuccess(result);
            }

            @Override
            public void onLoadError(int code) {
                callback.onLoadError(code);
            }
        });
    }

    /** The config's "tasks"; the new-user gift counts as got when its task can no longer be done. */
    public void loadEarnTasks(Context context, final LoadCallback<List<EarnTask>> callback) {
        EarnServerClient.Instance().request(EarnApi.Tasks_PATH, EarnServerClient.params(), JsonObject.class, new LoadCallback<JsonObject>() {
            @Override
            public void onLoadSuccess(JsonObject config) {
                // Only the "tasks" member is read. A reply without it makes Gson return null,
                // which becomes an empty list below.
                List<EarnTask> tasks = gson.fromJson(config.get("tasks"), new TypeToken<List<EarnTask>>() {
                }.getType());
                synchronized (EarnTaskManager.this) {
                    earnTasks = tasks == null ? new ArrayList<EarnTask>() : tasks;
                    // The first task of the gift-bag category decides the flag.
                    EarnTask gift = findByCategory(EarnTask.CATEGORY_GIFTBAG);
                    getNewGiftBag = gift != null && !gift.canDo;
                }
                // Hands over the stored list itself, so a caller that changes it changes the
                // manager's list; getEarnTasks gives a copy instead.
                callback.onLoadSuccess(earnTasks);
            }

            @Override
            public void onLoadError(int code) {
                callback.onLoadError(code);
            }
        });
    }

    /**
     * Sends a done task. A spin of the wheel (category 5) is a draw, whose result becomes the
     * lottery info. On success the reply's task, with the coins it earned, becomes the current
     * task and replaces its entry in the list, and the reply's balance becomes the user info.
     */
    public void doTask(Context context, String des, String pkg, final int category, boolean timeout, final LoadCallback<EarnTask> callback) {
        // Starts from the client's common params. Category is always sent; des and pkg only when
        // they are not null.
        Map<String, String> params = EarnServerClient.params();
        params.put("category", String.valueOf(category));
        if (des != null) {
            params.put("des", des);
        }
        if (pkg != null) {
            params.put("pkg", pkg);
        }
        String path;
        // Example: CATEGORY_WHEEL with timeout true still goes to Lottery_PATH but carries
        // timeout=1. Any other category picks the timeout path or the plain task path.
        if (category == EarnTask.CATEGORY_WHEEL) {
            path = EarnApi.Lottery_PATH;
        } else {
            path = timeout ? EarnApi.doTaskWithTimeOut_PATH : EarnApi.doTask_PATH;
        }
        if (timeout) {
            params.put("timeout", "1");
        }
        EarnServerClient.Instance().request(path, params, JsonObject.class, new LoadCallback<JsonObject>() {
            @Override
            public void onLoadSuccess(JsonObject data) {
                // A reply without "task" gives null, which still replaces the last done task.
                EarnTask task = gson.fromJson(data.get("task"), EarnTask.class);
                synchronized (EarnTaskManager.this) {
                    doEarnTask = task;
                    if (task != null) {
                        // updateEarnTask matches by EarnTask.equals through indexOf; a task that
                        // isn't in the list is not added.
                        updateEarnTask(task);
                    }
                    // User and lottery are replaced only when the reply has them; otherwise the
                    // older values stay.
                    if (data.has("user")) {
                        userInfo = gson.fromJson(data.get("user"), UserInfo.class);
                    }
                    if (data.has("lottery")) {
                        lotteryInfo = gson.fromJson(data.get("lottery"), LotteryInfo.class);
                    }
                    // Set by category alone, even when the reply had no task.
                    if (category == EarnTask.CATEGORY_GIFTBAG) {
                        getNewGiftBag = true;
                    }
                }
                callback.onLoadSuccess(task);
            }

            @Override
            public void onLoadError(int code) {
                callback.onLoadError(code);
            }
        });
    }

    /** Whether the task is done: it is known and can no longer be done. */
    public synchronized boolean checkTask(EarnTask task) {
        if (earnTasks == null || task == null) {
            return false;
        }
        // indexOf uses EarnTask.equals, so the passed task only has to match a listed one. The
        // answer comes from the listed task's canDo, not the passed one's.
        int i = earnTasks.indexOf(task);
        return i >= 0 && !earnTasks.get(i).canDo;
    }

    public synchronized boolean checkTaskByCategory(int category) {
        EarnTask task = findByCategory(category);
        return task != null && !task.canDo;
    }

    /**
     * Replaces the matching entry in place. With no list loaded, or no match, nothing changes.
     */
    public synchronized void updateEarnTask(EarnTask earnTask) {
        if (earnTasks != null) {
            int i = earnTasks.indexOf(earnTask);
            if (i >= 0) {
                earnTasks.set(i, earnTask);
            }
        }
    }

    /**
     * Reads earnTasks without locking, so it is called only from synchronized methods or blocks.
     * It returns the first task of that category.
     */
    private EarnTask findByCategory(int category) {
        if (earnTasks != null) {
            for (EarnTask task : earnTasks) {
                if (task.category == category) {
                    return task;
                }
            }
        }
        return null;
    }

    public synchronized LotteryInfo getLotteryInfo() {
        return lotteryInfo;
    }

    public synchronized UserInfo getUserInfo() {
        return userInfo;
    }

    public synchronized List<String> getNotices() {
        return notices;
    }

    public synchronized List<EarnTask> getEarnTasks() {
        // A copy, so callers can't change the stored list; still null before any successful load.
        return earnTasks == null ? null : new ArrayList<>(earnTasks);
    }

    public synchronized EarnTask getDoEarnTask() {
        return doEarnTask;
    }

    public synchronized void setUserInfoDirty(boolean value) {
        userInfoDirty = value;
    }

    public synchronized boolean isUserInfoDirty() {
        return userInfoDirty;
    }

    public synchronized boolean isGetNewGiftBag() {
        return getNewGiftBag;
    }
}
