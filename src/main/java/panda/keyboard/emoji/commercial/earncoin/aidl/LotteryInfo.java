package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Result of the last spin of the lucky wheel: the spins left, the coins won (0 when the prize is
 * not coins), their money and the wheel slot that won.
 */
public class LotteryInfo implements Parcelable {
    public int remainCount;
    public int coins;
    public String money;
    public int placeId;

    public LotteryInfo() {
    }

    protected LotteryInfo(Parcel in) {
        remainCount = in.readInt();
        coins = in.readInt();
        money = in.readString();
        placeId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(remainCount);
        dest.writeInt(coins);
        dest.writeString(money);
        dest.writeInt(placeId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LotteryInfo> CREATOR = new Creator<LotteryInfo>() {
        @Override
        public LotteryInfo createFromParcel(Parcel source) {
            return new LotteryInfo(source);
        }

        @Override
        public LotteryInfo[] newArray(int size) {
            return new LotteryInfo[size];
        }
    };
}
