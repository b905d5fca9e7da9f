/*
 * Holds a withdrawal response that Gson parses through the SerializedName keys: a status, a
 * message, and a data block with a list of exchange options, an auth flag and a tip. Each of the
 * three nested levels is Parcelable, so the whole tree can be passed between Android components.
 * Each level's parcel constructor reads its fields in exactly the order its writeToParcel writes
 * them. ConfigModel works out the discounted coin price, and whether a discount applies, from its
 * discount string.
 */
package panda.keyboard.emoji.commercial.earncoin.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WithDrawModel implements Parcelable {
    @SerializedName("status")
    public int status;

    @SerializedName("message")
    public String message;

    @SerializedName("data")
    public DataModel data;

    public static class DataModel implements Parcelable {
        @SerializedName("list")
        public List<ConfigModel> config;


        @SerializedName("isauth")
        public int isauth;

        @SerializedName("tip")
        public String tips;

        public static class ConfigModel implements Parcelable {

            @SerializedName("money")
            public String income;

            @SerializedName("coins")
            public int payment;

            @SerializedName("discount")
            public String discount;
            /**
             * checked has no SerializedName and is not written to the parcel, so it is false on
             * every parsed or unparceled instance until code sets it.
             */
            public boolean checked;

            /**
             * Scales payment by discount read as tenths: "5" with payment 1000 gives (int)(0.1 * 5
             * * 1000) = 500, and the cast truncates any fraction. A null, empty, zero or
             * unparseable discount returns payment unchanged, because the parse exception is
             * swallowed while result still holds payment.
             */
            public int getPayment() {
                int result = payment;
                float discount = 0;
                if (this.discount != null && !this.discount.isEmpty()) {
                    try {
                        discount = Float.valueOf(this.discount);
                        if (0 == discount) return result;
                        // 1折*payment
                        result = (int) (0.1f * discount * payment);
                    } catch (Exception e) {
                    }
                }
                return result;

            }

            /**
             * True only when discount parses to something other than 0 and 10; in getPayment's
             * tenths reading, 10 is the whole price, so "10" counts as no discount. Null, empty or
             * unparseable strings give false.
             */
            public boolean isDiscount() {
                float discount = 0;
                if (this.discount != null && !this.discount.isEmpty()) {
                    try {
                        discount = Float.valueOf(this.discount);
                        return 0 != discount && discount != 10;
                    } catch (Exception e) {
                    }
                }
                return false;
            }


            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Writes income, payment and discount; the Parcel constructor must read the same three
             * in the same order.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.income);
                dest.writeInt(this.payment);
                dest.writeString(this.discount);
            }

            public ConfigModel() {
            }

            protected ConfigModel(Parcel in) {
                this.income = in.readString();
                this.payment = in.readInt();
                this.discount = in.readString();
            }

            public static final Creator<ConfigModel> CREATOR = new Creator<ConfigModel>() {
                @Override
                public ConfigModel createFromParcel(Parcel source) {
                    return new ConfigModel(source);
                }

                @Override
                public ConfigModel[] newArray(int size) {
                    return new ConfigModel[size];
                }
            };
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * The order isauth, tips, config must match the DataModel(Parcel) constructor; config is
         * written as a typed list and rebuilt through ConfigModel.CREATOR.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.isauth);
            dest.writeString(tips);
            dest.writeTypedList(this.config);
        }

        public DataModel() {
        }

        protected DataModel(Parcel in) {
            this.isauth = in.readInt();
            tips = in.readString();
            this.config = in.createTypedArrayList(ConfigModel.CREATOR);
        }

        public static final Creator<DataModel> CREATOR = new Creator<DataModel>() {
            @Override
            public DataModel createFromParcel(Parcel source) {
                return new DataModel(source);
            }

            @Override
            public DataModel[] newArray(int size) {
                return new DataModel[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.status);
        dest.writeString(this.message);
        // data may be null: writeParcelable records a null marker and readParcelable then returns
        // null, using DataModel's class loader to find the CREATOR.
        dest.writeParcelable(this.data, flags);
    }

    public WithDrawModel() {
    }

    protected WithDrawModel(Parcel in) {
        this.status = in.readInt();
        this.message = in.readString();
        this.data = in.readParcelable(DataModel.class.getClassLoader());
    }

    public static final Parcelable.Creator<WithDrawModel> CREATOR = new Parcelable.Creator<WithDrawModel>() {
        @Override
        public WithDrawModel createFromParcel(Parcel source) {
            return new WithDrawModel(source);
        }

        @Override
        public WithDrawModel[] newArray(int size) {
            return new WithDrawModel[size];
        }
    };
}
