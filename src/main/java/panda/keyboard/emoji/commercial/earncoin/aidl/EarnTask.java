/*
 * Holds one coin-earning task as a flat set of public fields that can cross process boundaries as
 * a Parcelable. writeToParcel and the Parcel constructor move the same fields in the same order,
 * and CREATOR lets Android rebuild instances from a Parcel. setAd and getAd copy ten ad fields
 * between an AdItem and the task, so an ad can travel inside it. The category code drives the
 * icon, title and description resource lookups and the priority, while identity rests on tid alone
 * through toString, equals and hashCode.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.orion.picks.internal.loader.AdItem;

import panda.keybaord.emoji.commercial.R;
import panda.keyboard.emoji.commercial.RewardSdk;

public class EarnTask implements Parcelable {

    /**
     * limitType holds one of these three codes; no method shown here branches on them.
     */
    public static final int TASK_LIMIT_BY_DAY = 1; // 每天限制
    public static final int TASK_LIMIT_BY_COOL_TIME = 2; // cd限制
    public static final int TASK_LIMIT_BY_DISPOSABLE = 3; // 一次性

    /**
     * Category codes are switched on by getIconRes, getTitleRes, getDescribeText and getPriority;
     * a code outside 1 to 11 falls to each switch's default.
     */
    public static final int CATEGORY_DIY_THEME = 1; // 设计主题
    public static final int CATEGORY_CHANGE_THEME = 2; // 换肤
    public static final int CATEGORY_VIDEO = 3; // 看视频
    public static final int CATEGORY_NEWS = 4; // 看新闻
    public static final int CATEGORY_WHEEL = 5; // 幸运大转盘
    public static final int CATEGORY_GIFTBAG = 6; // 新手礼包
    public static final int CATEGORY_APPLY_THEME = 7; // 应用主题
    public static final int CATEGORY_GAME = 8; // 游戏
    public static final int CATEGORY_INSTALL_APP = 9; // 安装app
    public static final int CATEGORY_OPEN_APP = 10; // 打开app
    public static final int CATEGORY_APP_WALL = 11; // app 推荐列表

    public int tid;    // 任务id
    public String title; // 任务标题
    public int category; // 任务类型
    public int coins;    // 任务完成奖励币数
    public long completeTime; //任务完成时间
    public int limitType; // 1: 限制时间长(天级别) 2: cd时间短 3:一次性任务

    public long coolTime; // 任务cool时间
    public int dailyTimes; // 一天做 n 次任务
    public int remainingTimes; // 还能做几次
    public long remainingSeconds; // 距离下次做时间(cd)
    public boolean canDo; // 是否继续执行任务

    public String gameUrl;

    public int rewardOfWatchVideo;
    public int appWallRankInstall;  // app wall, on install show in which rank
    public int appWallRankOpen; // app wall, on open apps show in which rank

    public String adIconUrl; //ad item: ad 图标
    public String adPkg; //ad item: app的包名
    public String adPkgUrl; //ad item: 下载app地址
    public int adResType; //ad item: 广告类型
    public String adDes; //ad item: 广告语
    public String adPkgSize; //ad item: app大小
    public String adPosid; //ad item: 广告位id
    public int adRewardType; //ad item: 奖励类型
    public String adOpenTrackingUrl; // ad item: open tracking
    public String money;

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content mask is 0.
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel dest, int flags) {
        // Field order here is the wire format: the Parcel constructor reads in exactly this
        // sequence with the same int, long, byte and string widths, so a field added, removed or
        // reordered here must change there identically or every later field is misread.
        dest.writeInt(this.tid);
        dest.writeString(this.title);
        dest.writeInt(this.category);
        dest.writeInt(this.coins);
        dest.writeLong(this.completeTime);
        dest.writeInt(this.limitType);
        dest.writeLong(this.coolTime);
        dest.writeInt(this.dailyTimes);
        dest.writeInt(this.remainingTimes);
        dest.writeLong(this.remainingSeconds);
        // canDo goes as one byte, 1 for true and 0 for false, and the reader treats any nonzero
        // byte as true.
        dest.writeByte((byte) (this.canDo ? 1 : 0));
        dest.writeString(this.gameUrl);
        dest.writeInt(this.rewardOfWatchVideo);
        dest.writeInt(this.appWallRankInstall);
        dest.writeInt(this.appWallRankOpen);
        dest.writeString(this.adIconUrl);
        dest.writeString(this.adPkg);
        dest.writeString(this.adPkgUrl);
        dest.writeInt(this.adResType);
        dest.writeString(this.adDes);
        dest.writeString(this.adPkgSize);
        dest.writeString(this.adPosid);
        dest.writeInt(this.adRewardType);
        dest.writeString(this.adOpenTrackingUrl);
        dest.writeString(this.money);
    }

    /**
     * Leaves ints and longs at 0, canDo false and strings null until the caller fills them.
     */
    public EarnTask() {

    }

    /**
     * Reads in writeToParcel's order; it is protected and reached through CREATOR.
     */
    protected EarnTask(android.os.Parcel in) {
        this.tid = in.readInt();
        this.title = in.readString();
        this.category = in.readInt();
        this.coins = in.readInt();
        this.completeTime = in.readLong();
        this.limitType = in.readInt();
        this.coolTime = in.readLong();
        this.dailyTimes = in.readInt();
        this.remainingTimes = in.readInt();
        this.remainingSeconds = in.readLong();
        this.canDo = in.readByte() != 0;
        this.gameUrl = in.readString();
        this.rewardOfWatchVideo = in.readInt();
        this.appWallRankInstall = in.readInt();
        this.appWallRankOpen = in.readInt();
        this.adIconUrl = in.readString();
        this.adPkg = in.readString();
        this.adPkgUrl = in.readString();
        this.adResType = in.readInt();
        this.adDes = in.readString();
        this.adPkgSize = in.readString();
        this.adPosid = in.readString();
        this.adRewardType = in.readInt();
        this.adOpenTrackingUrl = in.readString();
        this.money = in.readString();
    }

    /**
     * Android looks up this public static field to unparcel tasks; newArray supplies typed arrays
     * for parcelled arrays and lists.
     */
    public static final Creator<EarnTask> CREATOR = new Creator<EarnTask>() {
        @Override
        public EarnTask createFromParcel(Parcel source) {
            return new EarnTask(source);
        }

        @Override
        public EarnTask[] newArray(int size) {
            return new EarnTask[size];
        }
    };

    /**
     * Overwrites title with the ad title and sets the nine ad fields; tid, coins, category and the
     * other task fields are left as they were, and a null item throws NullPointerException.
     */
    public void setAd(AdItem adItem) {
        title = adItem.getTitle();
        adIconUrl = adItem.getPicUrl();
        adPkg = adItem.getPkg();
        adPkgUrl = adItem.getPkgUrl();
        adResType = adItem.getResType();
        adDes = adItem.getDes();
        adPkgSize = adItem.getPkgSize();
        adPosid = adItem.getPosid();
        adRewardType = adItem.getRewardType();
        adOpenTrackingUrl = adItem.getOpenTrackingUrl();
    }

    /**
     * Builds a fresh AdItem from the same ten fields setAd fills, so getAd after setAd hands back
     * those values, with the title read from the task's own title field.
     */
    public AdItem getAd() {
        AdItem adItem = new AdItem();

        adItem.setTitle(title);
        adItem.setPicUrl(adIconUrl);
        adItem.setPkg(adPkg);
        adItem.setPkgUrl(adPkgUrl);
        adItem.setResType(adResType);
        adItem.setDes(adDes);
        adItem.setPkgSize(adPkgSize);
        adItem.setPosid(adPosid);
        adItem.setRewardType(adRewardType);
        adItem.setOpenTrackingUrl(adOpenTrackingUrl);

        return adItem;
    }

    public int getIconRes() {
        // 0 stands for no icon: news, change theme, install app, open app, gift bag and unknown
        // categories all return it, e.g. category 9 gives 0 while category 7 gives
        // icon_task_theme, the same drawable as category 1.
        int iconRes = 0;

        switch (category) {
            case CATEGORY_DIY_THEME:
                iconRes = R.drawable.icon_task_theme;
                break;
            case CATEGORY_VIDEO:
                iconRes = R.drawable.icon_task_video;
                break;
            case CATEGORY_WHEEL:
                iconRes = R.drawable.icon_task_roulette;
                break;
            case CATEGORY_APPLY_THEME:
                iconRes = R.drawable.icon_task_theme;
                break;
            case CATEGORY_GAME:
                iconRes = R.drawable.icon_task_knife;
                break;
            case CATEGORY_APP_WALL:
                iconRes = R.drawable.icon_task_app_wall;
                break;
            case CATEGORY_NEWS:
            case CATEGORY_CHANGE_THEME:
            case CATEGORY_INSTALL_APP:
            case CATEGORY_OPEN_APP:
            default:
                break;

        }

        return iconRes;
    }

    public int getTitleRes() {
        // Stays 0 for install app, open app, gift bag and unknown codes; category 4 uses
        // news_reward_title rather than an ad_task string.
        int titleRes = 0;

        switch (category) {
            case CATEGORY_DIY_THEME:
                titleRes = R.string.ad_task_diy_theme;
                break;
            case CATEGORY_CHANGE_THEME:
                titleRes = R.string.ad_task_change_theme;
                break;
            case CATEGORY_VIDEO:
                titleRes = R.string.ad_task_watch_video;
                break;
            case CATEGORY_NEWS:
                titleRes = R.string.news_reward_title;
                break;
            case CATEGORY_WHEEL:
                titleRes = R.string.ad_task_wheel;
                break;
            case CATEGORY_APPLY_THEME:
                titleRes = R.string.ad_task_apply_theme;
                break;
            case CATEGORY_GAME:
                titleRes = R.string.ad_task_game;
                break;
            case CATEGORY_APP_WALL:
                titleRes = R.string.ad_task_app_wall;
                break;
            case CATEGORY_INSTALL_APP:
            case CATEGORY_OPEN_APP:
            default:
                break;

        }

        return titleRes;
    }

    public int getDescribeText(Context context) {
        // Video, wheel, game and app wall share reward_max_one_day, install and open each get
        // their own string, and the other listed categories and unknown codes give 0.
        int textRes = 0;

        switch (category) {
            case CATEGORY_DIY_THEME:
            case CATEGORY_CHANGE_THEME:
            case CATEGORY_NEWS:
            case CATEGORY_GIFTBAG:
            case CATEGORY_APPLY_THEME:
                break;
            case CATEGORY_VIDEO:
            case CATEGORY_WHEEL:
            case CATEGORY_GAME:
            case CATEGORY_APP_WALL:
                textRes = R.string.reward_max_one_day;
                break;
            case CATEGORY_INSTALL_APP:
                textRes = R.string.reward_for_install;

                break;
            case CATEGORY_OPEN_APP:
                textRes = R.string.reward_for_open;
                break;
            default:
                break;

        }

        return textRes;
    }

    public boolean isValidTask(Context context) {
        return true;
    }

    public int getPriority() {
        // 1000 is the fallback kept by diy theme, change theme, install app, open app, app wall
        // and unknown codes; the other six categories replace it with a value read from
        // RewardSdk's environment on every call, e.g. category 2 returns 1000 while category 3
        // returns getAdvideoPriority().
        int pri = 1000;

        switch (category) {
            case CATEGORY_DIY_THEME:
            case CATEGORY_CHANGE_THEME:
            case CATEGORY_INSTALL_APP:
            case CATEGORY_OPEN_APP:
            case CATEGORY_APP_WALL:
                break;
            case CATEGORY_VIDEO:
                pri = RewardSdk.getRewardSDKEnv().getAdvideoPriority();
                break;
            case CATEGORY_NEWS:
                pri = RewardSdk.getRewardSDKEnv().getNewsPriority();
                break;
            case CATEGORY_WHEEL:
                pri = RewardSdk.getRewardSDKEnv().getWheelPriority();
                break;
            case CATEGORY_GIFTBAG:
                pri = RewardSdk.getRewardSDKEnv().getNewerPriority();
                break;
            case CATEGORY_APPLY_THEME:
                pri = RewardSdk.getRewardSDKEnv().getApplythemePriority();
                break;
            case CATEGORY_GAME:
                pri = RewardSdk.getRewardSDKEnv().getGamePriority();
                break;
            default:
                break;
        }

        return pri;
    }

    @Override
    public String toString() {
        // Only tid goes into this string, and equals and hashCode are built on it, so adding
        // fields here would change which tasks count as equal.
        return "EarnTask{" +
                "tid=" + tid +
                '}';
    }

    @Override
    public boolean equals(Object object) {

        // Two EarnTask objects are equal when their toString results match, which here means equal
        // tid whatever the other fields hold; e.g. tasks with tid 5 and titles A and B are equal.
        return object != null && (object == this || (object instanceof EarnTask && object.toString().equals(toString())));
    }

    /**
     * From the same string as equals, so equal tasks meet in hash sets and maps.
     */
    @Override
    public int hashCode() {
        return toString().hashCode();
    }
}
