package com.ixvotec.data;

/** One line of a leaderboard. */
public class RankItem {
    public String fbid;
    public String nickname;
    public int star;
    public int crown;
    public String score;
    public int level;
}
