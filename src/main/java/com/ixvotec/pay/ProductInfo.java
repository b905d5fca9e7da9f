/*
 * Holds one product of the price table and turns it into the JSON object the game reads. Instances
 * are made only through the nested Builder, which fills one ProductInfo field by field and hands
 * that same object out from build(). toJsonObject writes five of the six fields; the agent's own
 * id (rawProductId) stays out of the JSON.
 */
package com.ixvotec.pay;

import org.json.JSONException;
import org.json.JSONObject;

/** A product of the price table: its id, price text ("¥ 6.00"), title, description, amount and the agent's own id. */
public class ProductInfo {
    private String productId;
    private String priceInfo;
    private String title;
    private String description;
    private String priceAmount;
    private String rawProductId;

    public String getProductId() {
        return productId;
    }

    public String getPriceInfo() {
        return priceInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getPriceAmount() {
        return priceAmount;
    }

    public String getRawProductId() {
        return rawProductId;
    }

    /** The product as the native game reads it from the price list. */
    public JSONObject toJsonObject() {
        // A field that is null is left out of the object, because org.json's put with a null value
        // removes the key instead of storing it.
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
            json.put("price", priceInfo);
            json.put("title", title);
            json.put("description", description);
            json.put("priceAmount", priceAmount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public static class Builder {
        /**
         * build() returns this one instance, so a setter called after build() still changes the
         * product already handed out, and a second build() gives back the same object.
         */
        private final ProductInfo info = new ProductInfo();

        public Builder setProductId(String productId) {
            info.productId = productId;
            return this;
        }

        public Builder setPriceInfo(String priceInfo) {
            info.priceInfo = priceInfo;
            return this;
        }

        public Builder setTitle(String title) {
            info.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            info.description = description;
            return this;
        }

        public Builder setPriceAmount(String priceAmount) {
            info.priceAmount = priceAmount;
            return this;
        }

        public Builder setRawProductId(String rawProductId) {
            info.rawProductId = rawProductId;
            return this;
        }

        public ProductInfo build() {
            return info;
        }
    }
}
