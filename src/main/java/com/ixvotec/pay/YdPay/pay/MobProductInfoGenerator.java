/*
 * Loads the product table from a CSV asset into two maps, one for activity_005 and one for all
 * other ids, and answers lookups by product id. setInfodataFromAsset must run before any lookup;
 * CmgameSDKUtil.onCreate calls it with column 8. generateProductInfo turns the main map into a
 * JSON array sorted by ProductComparator and pushes it to SdkManager before returning it.
 */
package com.ixvotec.pay.YdPay.pay;

import android.app.Activity;
import android.util.Log;

import com.ixvotec.SdkManager;
import com.ixvotec.pay.ProductInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;

public class MobProductInfoGenerator {


    public static final String activity_001 = "activity_001";
    public static final String activity_005 = "activity_005";
    private static final String RAW_DIAMOND_34 = "diamond_005";
    private static final String RAW_DIAMOND_12 = "diamond_004";
    private static final String RAW_DIAMOND_75 = "diamond_006";
    private static final String UNLOCK_MUSIC_FADED = "fragment_003";
    private static final String SELECTION_MUSIC1 = "selection_music1";

    private static final String DIAMOND_25 = "diamond_006";
    private static final String DIAMOND_11 = "diamond_005";
    private static final String DIAMOND_2 = "diamond_004";
    // 礼品包
    private static final String ChristmastreePackage = "christmastree_package";
    private static final String RESURRECTION_BOX1 = "resurrection_box1";

    /**
     * Keyed by CSV column 0; a later row with the same id replaces the earlier one.
     */
    private static Map<String, ProductInfo> mProductMap = new HashMap<String, ProductInfo>();
    private static Map<String, ProductInfo> mActivityMap = new HashMap<String, ProductInfo>();

    /**
     * Both maps are cleared first, so a reload replaces earlier data. Columns 0 to 4 give id,
     * price info, title, description and amount, and column billingIndex gives the raw id. Any
     * exception, such as a missing asset or a short row, ends the loop: rows read before it stay
     * loaded and the rest are lost.
     */
    public static void setInfodataFromAsset(Activity activity, int billingIndex) {
        mProductMap.clear();
        mActivityMap.clear();
        try {
            InputStream inputStream = activity.getResources().getAssets().open("res/CN/cn_pt2.csv");
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputStreamReader);

            // 跳过表头行
            String line = "";
            // The first line is the header and is discarded.
            line = reader.readLine();

            while ((line = reader.readLine()) != null) {
                Log.d("setInfodataFromAsset", line);
                // Plain comma split with no quote handling, so a comma inside a field shifts every
                // later column.
                String[] productDatas = line.split(",");
                ProductInfo productInfo = new ProductInfo.Builder()
                        .setProductId(productDatas[0])
                        .setPriceInfo(productDatas[1])
                        .setTitle(productDatas[2])
                        .setDescription(productDatas[3])
                        .setPriceAmount(productDatas[4])
                        .setRawProductId(productDatas[billingIndex])
                        .build();

                // Only activity_005 goes to the activity map, which generateProductInfo does not
                // list.
                if(productDatas[0].equals(activity_005)){
                    mActivityMap.put(productDatas[0], productInfo);
                }else{
                    mProductMap.put(productDatas[0], productInfo);
                }
                Log.d("setInfodataFromAsset", "mActivityMap size=" + mActivityMap.size() + "  mProductMap size=" + mProductMap.size());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("setInfodataFromAsset", e.getMessage());
        }
    }


    /**
     * Puts christmastree_package and album_001 after all other ids and orders the rest by plain
     * string comparison. For example, ("a", "album_001") gives -1 and ("album_001", "b") gives 1.
     */
    private static class ProductComparator implements Comparator<ProductInfo> {

        @Override
        public int compare(ProductInfo lhs, ProductInfo rhs) {
            String liKey = lhs.getProductId();
            String riKey = rhs.getProductId();
            if (!riKey.equals(ChristmastreePackage) && !riKey.equals("album_001")) {
                if (liKey.equals(ChristmastreePackage) || liKey.equals("album_001")) {
                    return 1;
                }
                return liKey.compareTo(riKey);
            }
            return -1;
        }
    }
    public static String generateProductInfo() {
        final JSONArray array = new JSONArray();
        Set<Entry<String, ProductInfo>> resDatas = mProductMap.entrySet();
        if (resDatas == null) {
            return null;
        }
        List<ProductInfo> resDataList = new ArrayList<ProductInfo>();
        for (Entry<String, ProductInfo> entry : resDatas) {
            resDataList.add(entry.getValue());
        }
        Collections.sort(resDataList, new ProductComparator());
        for (ProductInfo productInfo : resDataList) {
            array.put(productInfo.toJsonObject());
        }
        // The JSON is handed to SdkManager before it is returned to the caller.
        SdkManager.getInst().getiPublicMethod().setPriceCallback(array.toString());
        return array.toString();
    }

    /**
     * The main map is checked first, then the activity map; returns null when the id is in
     * neither.
     */
    public static ProductInfo getProductInfo(String encodedProductId) {
        ProductInfo productInfo = mProductMap.get(encodedProductId);
        return productInfo != null ? productInfo : mActivityMap.get(encodedProductId);
    }

    /**
     * Same lookup order as getProductInfo; returns null when the id is unknown.
     */
    public static String getRawProductId(String encodedProductId) {
        ProductInfo productInfo = mProductMap.get(encodedProductId);
        if (productInfo != null) {
            return productInfo.getRawProductId();
        }
        productInfo = mActivityMap.get(encodedProductId);
        if (productInfo != null) {
            return productInfo.getRawProductId();
        }
        return null;
    }

}
