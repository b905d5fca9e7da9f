/*
 * Stand-in: the rewards server of the rewards module (panda.keyboard.emoji.commercial), host
 * rewards.api.example. Answers every endpoint the module calls from the request and
 * stubs/data/rewards/rewards.json: balance, tasks, notices, wheel draws and stage boxes, task
 * actions, the game score, withdraw options, applications (also the score server's paid red
 * packets: one account) and records. Each user (device_id, else imei; a device id given later keeps
 * its imei's account) starts with the file's balance and past withdrawals; days are not counted.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class RewardsServer {
    public static final String HOST = "rewards.api.example";
    private static boolean sInstalled;
    private static JsonObject sData;
    private static final Map<String, User> sUsers = new HashMap<>();

    private static final class User {
        int coin;
        int spins;
        final Map<Integer, Integer> done = new HashMap<>();
        final Set<Integer> boxes = new HashSet<>();
        final List<JsonObject> records = new ArrayList<>();
    }

    private RewardsServer() {
    }

    /** Starts the stub server and registers the rewards routes (once). */
    public static synchronized void install() {
        StubServer server = StubServer.start();
        if (sInstalled) {
            return;
        }
        sData = new Gson().fromJson(StubServer.data("rewards/rewards.json"), JsonObject.class);
        server.route(HOST, "/", RewardsServer::handle);
        sInstalled = true;
    }

    /** Forgets every user, for a fresh start. */
    public static synchronized void reset() {
        sUsers.clear();
    }

    private static void handle(HttpExchange ex) throws IOException {
        String query = ex.getRequestURI().getRawQuery();
        JsonObject reply;
        synchronized (RewardsServer.class) {
            reply = answer(ex.getRequestURI().getPath(), query);
        }
        StubServer.send(ex, 200, "application/json", reply.toString());
    }

    private static JsonObject answer(String path, String q) {
        String imei = String.valueOf(StubServer.param(q, "imei"));
        String id = StubServer.param(q, "device_id");
        if (id == null || id.isEmpty()) {
            id = imei;
        }
        User user = sUsers.get(id);
        if (user == null && sUsers.containsKey(imei)) {
            // A device given its id later (by the points wall) keeps the account its imei had.
            user = sUsers.get(imei);
            sUsers.put(id, user);
        }
        if (user == null) {
            user = new User();
            user.coin = sData.get("coin").getAsInt();
            // The file's past withdrawals, newest first: the options in turn, one a day back, paid.
            JsonArray options = sData.getAsJsonObject("withdraw").getAsJsonArray("list");
            Calendar day = Calendar.getInstance();
            for (int i = 0; i < sData.get("pastWithdrawals").getAsInt(); i++) {
                day.add(Calendar.DAY_OF_MONTH, -1);
                JsonObject option = options.get(i % options.size()).getAsJsonObject();
                user.records.add(record(day.getTime(), option, cost(option), 1));
            }
            sUsers.put(id, user);
        }
        switch (path) {
            case "/coin/balance":
                return ok(balance(user));
            case "/coin/config": {
                JsonObject data = new JsonObject();
                JsonArray tasks = new JsonArray();
                for (JsonElement t : sData.getAsJsonArray("tasks")) {
                    tasks.add(task(user, t.getAsJsonObject()));
                }
                data.add("tasks", tasks);
                return ok(data);
            }
            case "/coin/notice":
                return ok(sData.get("notices"));
            case "/coin/action":
            case "/coin/lottery":
                return action(user, intParam(q, "category"));
            case "/coin/lottery_info":
                return ok(lotteryInfo(user));
            case "/coin/box":
                return box(user, intParam(q, "level"));
            case "/game/knife":
                return game(user, q);
            case "/withdraw/getBalanceInfo":
                return ok(sData.get("withdraw"));
            case "/withdraw/applyByLevel":
                return apply(user, intParam(q, "level"));
            case "/coin/record":
                return records(user, intParam(q, "page"));
            default:
                return status(404, "no such endpoint: " + path);
        }
    }

    /** A red packet the score server pays from this account: the device's user withdraws the option of a level. */
    public static synchronized JsonObject withdraw(String deviceId, int level) {
        return answer("/withdraw/applyByLevel", "device_id=" + deviceId + "&level=" + level);
    }

    /** Does the task of a category once: its coins, or for the wheel a draw. */
    private static JsonObject action(User user, int category) {
        JsonObject def = null;
        for (JsonElement t : sData.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("category").getAsInt() == category) {
                def = t.getAsJsonObject();
            }
        }
        if (def == null) {
            return status(404, "no such task");
        }
        int tid = def.get("tid").getAsInt();
        int done = user.done.getOrDefault(tid, 0);
        if (done >= def.get("dailyTimes").getAsInt()) {
            return status(403, "no more today");
        }
        user.done.put(tid, done + 1);
        int coins = def.get("coins").getAsInt();
        JsonObject data = new JsonObject();
        if (category == 5) {
            // Slots count from 1; the slot turns with each spin.
            JsonArray wheel = sData.getAsJsonArray("wheel");
            int slot = user.spins % wheel.size() + 1;
            user.spins++;
            coins = wheel.get(slot - 1).getAsInt();
            JsonObject lottery = new JsonObject();
            lottery.addProperty("remainCount", def.get("dailyTimes").getAsInt() - done - 1);
            lottery.addProperty("coins", coins);
            lottery.addProperty("money", money(coins));
            lottery.addProperty("placeId", slot);
            data.add("lottery", lottery);
        }
        user.coin += coins;
        JsonObject task = task(user, def);
        task.addProperty("coins", coins);
        task.addProperty("money", money(coins));
        data.add("task", task);
        data.add("user", balance(user));
        return ok(data);
    }

    private static JsonObject task(User user, JsonObject def) {
        JsonObject task = def.deepCopy();
        int remaining = def.get("dailyTimes").getAsInt() - user.done.getOrDefault(def.get("tid").getAsInt(), 0);
        task.addProperty("remainingTimes", remaining);
        task.addProperty("canDo", remaining > 0);
        task.addProperty("money", money(def.get("coins").getAsInt()));
        return task;
    }

    private static JsonObject lotteryInfo(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("completedNum", user.spins);
        data.addProperty("maximum_money", sData.get("maximumMoney").getAsString());
        data.add("isVideoFirst", sData.get("isVideoFirst"));
        Calendar midnight = Calendar.getInstance();
        midnight.add(Calendar.DAY_OF_MONTH, 1);
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        data.addProperty("clearTime", (midnight.getTimeInMillis() - System.currentTimeMillis()) / 1000);
        JsonArray ladders = new JsonArray();
        JsonArray defs = sData.getAsJsonArray("ladders");
        for (int i = 0; i < defs.size(); i++) {
            JsonObject def = defs.get(i).getAsJsonObject();
            JsonObject ladder = new JsonObject();
            int coins = def.get("coins").getAsInt();
            ladder.addProperty("step", def.get("step").getAsInt());
            ladder.addProperty("coins", coins);
            ladder.addProperty("country", money(coins));
            ladder.addProperty("canGetReward", user.spins >= def.get("step").getAsInt());
            ladder.addProperty("alreadyGetReward", user.boxes.contains(i + 1));
            ladders.add(ladder);
        }
        data.add("laddersInfo", ladders);
        return data;
    }

    /** Claims the stage box of a level (1-based) once its spins are reached. */
    private static JsonObject box(User user, int level) {
        JsonArray defs = sData.getAsJsonArray("ladders");
        if (level < 1 || level > defs.size()) {
            return status(400, "no such box");
        }
        JsonObject def = defs.get(level - 1).getAsJsonObject();
        if (user.spins < def.get("step").getAsInt()) {
            return status(403, "not reached yet");
        }
        if (!user.boxes.add(level)) {
            return status(409, "already claimed");
        }
        user.coin += def.get("coins").getAsInt();
        return status(200, "ok");
    }

    /** A signed game score: the coins of the highest score step it reached, and the next step. */
    private static JsonObject game(User user, String q) {
        String score = String.valueOf(StubServer.param(q, "score"));
        String text = "score=" + score + "&time=" + StubServer.param(q, "time") + "&imei=" + StubServer.param(q, "imei");
        if (!md5(text).equals(StubServer.param(q, "signature"))) {
            return status(401, "bad signature");
        }
        int value = Integer.parseInt(score);
        JsonArray scores = sData.getAsJsonObject("game").getAsJsonArray("scores");
        JsonArray rewards = sData.getAsJsonObject("game").getAsJsonArray("coins");
        int coins = 0;
        JsonObject data = new JsonObject();
        for (int i = 0; i < scores.size(); i++) {
            if (value >= scores.get(i).getAsInt()) {
                coins = rewards.get(i).getAsInt();
            } else {
                data.addProperty("score_to_next_reward", scores.get(i).getAsInt() - value);
                data.addProperty("next_reward", rewards.get(i).getAsInt());
                data.addProperty("reward_ladder_score", scores.get(i).getAsInt());
                break;
            }
        }
        user.coin += coins;
        data.addProperty("coins", coins);
        data.addProperty("money", money(coins));
        return ok(data);
    }

    /** Withdraws the option of a level (1-based): its discounted coins leave the balance. */
    private static JsonObject apply(User user, int level) {
        JsonArray list = sData.getAsJsonObject("withdraw").getAsJsonArray("list");
        if (level < 1 || level > list.size()) {
            return status(400, "no such option");
        }
        JsonObject option = list.get(level - 1).getAsJsonObject();
        int coins = cost(option);
        if (user.coin < coins) {
            return status(402, "not enough coins");
        }
        user.coin -= coins;
        user.records.add(0, record(new Date(), option, coins, 0));
        return status(200, "ok");
    }

    /** The coins of a withdraw option after its discount (in tenths). */
    private static int cost(JsonObject option) {
        int coins = option.get("coins").getAsInt();
        String discount = option.get("discount").getAsString();
        if (!discount.isEmpty() && Float.parseFloat(discount) != 0) {
            coins = (int) (0.1f * Float.parseFloat(discount) * coins);
        }
        return coins;
    }

    /** A withdrawal record: status 0 in progress, 1 paid. */
    private static JsonObject record(Date time, JsonObject option, int coins, int status) {
        JsonObject record = new JsonObject();
        record.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(time));
        record.addProperty("money", option.get("money").getAsString());
        record.addProperty("coins", coins);
        record.addProperty("status", status);
        return record;
    }

    /** A page (from 1) of 15 records, newest first. */
    private static JsonObject records(User user, int page) {
        JsonArray out = new JsonArray();
        for (int i = Math.max(page - 1, 0) * 15; i < user.records.size() && out.size() < 15; i++) {
            out.add(user.records.get(i));
        }
        return ok(out);
    }

    private static JsonObject balance(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("coin", user.coin);
        data.addProperty("money", money(user.coin));
        return data;
    }

    private static String money(int coins) {
        return String.format(Locale.US, "%.2f", coins / sData.get("coinsPerDollar").getAsDouble());
    }

    private static int intParam(String q, String name) {
        try {
            return Integer.parseInt(StubServer.param(q, name));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = status(200, "ok");
        reply.add("data", data);
        return reply;
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
