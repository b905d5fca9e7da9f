/*
 * Carries the user's balance across the binder: writeToParcel writes coin and then money, and the
 * Parcel constructor, reached through CREATOR, reads them back in that order. EarnTaskManager also
 * fills it with Gson from the server's replies.
 */
package panda.keyboard.emoji.commercial.earncoin.aidl;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The user's balance: coins, and what they are worth in money.
 */
public class UserInfo implements Parcelable {
    public int coin;
    public String money;

    public UserInfo() {
    }

    protected UserInfo(Parcel in) {
        // Must follow writeToParcel's order; a new field has to go at the same place in both.
        coin = in.readInt();
        money = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(coin);
        dest.writeString(money);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            return new UserInfo(source);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };
}
