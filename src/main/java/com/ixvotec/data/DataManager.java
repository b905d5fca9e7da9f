package com.ixvotec.data;

import com.ixvotec.login.TencentLogin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The signed-in user and the leaderboards the game hands over, as {"data":[{"fbid","nickname","star","crown",
 * "score","level"}, ...]} in rank order.
 */
public class DataManager {
    /** How many lines a ranking picture shows around the user. */
    private static final int SHARE_PIC_USERS = 3;
    private static final DataManager INSTANCE = new DataManager();

    private List<RankItem> mTopCharts;
    private List<RankItem> mSinglesRanking;

    public static DataManager getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before the user info was fetched. */
    public UserInfo getMeInfo() {
        HashMap<String, String> me = TencentLogin.getInstance().getUserInfo();
        return me.isEmpty() ? null : new UserInfo(me.get("id"), me.get("name"));
    }

    public List<RankItem> getTopChartsFromJson(String json) {
        mTopCharts = parse(json);
        return mTopCharts;
    }

    public List<RankItem> getSinglesRankingFromJson(String json) {
        mSinglesRanking = parse(json);
        return mSinglesRanking;
    }

    public List<RankItem> getTopChartsList() {
        return mTopCharts;
    }

    public List<RankItem> getSinglesRankingList() {
        return mSinglesRanking;
    }

    private static List<RankItem> parse(String json) {
        List<RankItem> list = new ArrayList<>();
        try {
            JSONArray data = new JSONObject(json).getJSONArray("data");
            for (int i = 0; i < data.length(); i++) {
                JSONObject o = data.getJSONObject(i);
                RankItem item = new RankItem();
                item.fbid = o.optString("fbid");
                item.nickname = o.optString("nickname");
                item.star = o.optInt("star");
                item.crown = o.optInt("crown");
                item.score = o.optString("score");
                item.level = o.optInt("level");
                list.add(item);
            }
        } catch (JSONException | NullPointerException e) {
            list.clear();
        }
        return list;
    }

    /** The 0-based place of that user in the list, or -1. */
    public int getPositionAtRank(String id, List<RankItem> list) {
        if (id == null || list == null) {
            return -1;
        }
        for (int i = 0; i < list.size(); i++) {
            if (id.equals(list.get(i).fbid)) {
                return i;
            }
        }
        return -1;
    }

    /** The run of lines a ranking picture shows: the user and the lines just around, or null when the user is not on it. */
    public List<RankItem> getRankUserForSharePic(String id, List<RankItem> list) {
        int me = getPositionAtRank(id, list);
        if (me < 0) {
            return null;
        }
        int from = Math.max(0, Math.min(me - SHARE_PIC_USERS / 2, list.size() - SHARE_PIC_USERS));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + SHARE_PIC_USERS)));
    }
}
