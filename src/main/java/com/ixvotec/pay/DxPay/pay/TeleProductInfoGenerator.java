/*
 * Loads the product catalogue from the CSV asset res/CN/cn_pt2.csv into two static maps keyed by
 * product id: the activity_005 row goes into mActivityMap, every other row into mProductMap.
 * Lookups by id check the product map first, then the activity map, and return null when neither
 * holds the id. generateProductInfo sorts the product map's entries and turns them into a JSON
 * array, which it also passes to the shared setPriceCallback. setInfodataFromAsset must run first;
 * until then every lookup sees empty maps.
 */
package com.ixvotec.pay.DxPay.pay;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.ixvotec.SdkManager;
import com.ixvotec.pay.ProductInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class TeleProductInfoGenerator {
	public final static String activity_001 = "activity_001";
	public final static String activity_005 = "activity_005";

	private static final String UNLOCK_MUSIC_FADED = "fragment_003";
	private static final String DIAMOND_50 = "diamond_005";
	private static final String DIAMOND_100 = "diamond_006";
	private static final String SELECTION_MUSIC1 = "selection_music1";
	private static final String ChristmastreePackage = "christmastree_package";
	private static final String RESURRECTION_BOX1 = "resurrection_box1";
	private static final String DIAMOND_10 = "diamond_004";

	private static final String RAW_DIAMOND_12 = "dx.diamond04";
	private static final String RAW_DIAMOND_34 = "dx.diamond05";
	private static final String RAW_DIAMOND_75 = "dx.diamond06";

	/**
	 * Static and shared by all callers; each reload clears both maps before reading.
	 */
	private static Map<String, ProductInfo> mProductMap = new HashMap<String, ProductInfo>();
	private static Map<String, ProductInfo> mActivityMap = new HashMap<String, ProductInfo>();

	/**
	 * Columns 0 to 4 are id, price text, title, description and price amount; raw_index picks the
	 * column used as the raw product id. A repeated id overwrites the earlier row. Any exception,
	 * such as a row with too few columns, ends loading and keeps only the rows read before it.
	 */
	public static void setInfodataFromAsset(Activity ctx, int raw_index) {
		mProductMap.clear();
		mActivityMap.clear();

		try {
			AssetManager asset = ctx.getResources().getAssets();
			InputStreamReader isr = new InputStreamReader(asset.open("res/CN/cn_pt2.csv"));
			BufferedReader br = new BufferedReader(isr);
			// first line is the header
			String line = br.readLine();
			while ((line = br.readLine()) != null) {
				Log.d("setInfodataFromAsset", line);
				String[] lines = line.split(",");
				ProductInfo info = new ProductInfo.Builder().setProductId(lines[0]).setPriceInfo(lines[1])
						.setTitle(lines[2]).setDescription(lines[3]).setPriceAmount(lines[4])
						.setRawProductId(lines[raw_index]).build();
				if (lines[0].equals(activity_005)) {
					mActivityMap.put(lines[0], info);
				} else {
					mProductMap.put(lines[0], info);
				}
				Log.d("setInfodataFromAsset", "mActivityMap size=" + mActivityMap.size() + "  mProductMap size="
						+ mProductMap.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("setInfodataFromAsset", e.getMessage());
		}
	}

	/**
	 * Scans the keys for an equal id, which gives the same result as a direct get, checking
	 * mProductMap before mActivityMap.
	 */
	public static ProductInfo getProductInfo(String productId) {
		ProductInfo info = null;
		if (mProductMap.size() != 0) {
			Set<String> keys = mProductMap.keySet();
			for (String key : keys) {
				if (key.equals(productId)) {
					info = mProductMap.get(key);
					return info;
				}
			}
		}
		if (mActivityMap.size() != 0) {
			Set<String> activity = mActivityMap.keySet();
			for (String key : activity) {
				if (key.equals(productId)) {
					info = mActivityMap.get(key);
					return info;
				}
			}
		}
		return info;
	}

	/**
	 * Puts christmastree_package and album_001 after the other ids and orders the rest by natural
	 * string order, e.g. diamond_004 before fragment_003.
	 */
	private static class ProductComparator implements Comparator<ProductInfo> {
		public int compare(ProductInfo p1, ProductInfo p2) {
			String string1 = p1.getProductId();
			String string2 = p2.getProductId();
			if (string2.equals(ChristmastreePackage) || string2.equals("album_001")) {
				return -1;
			} else if (string1.equals(ChristmastreePackage) || string1.equals("album_001")) {
				return 1;
			} else {
				return string1.compareTo(string2);
			}
		}
	}

	/**
	 * Only mProductMap is listed, so the activity_005 row never appears in the array.
	 */
	public static String generateProductInfo() {
		org.json.JSONArray jsonArray = new org.json.JSONArray();
		Set<Map.Entry<String, ProductInfo>> sets = mProductMap.entrySet();
		if (sets == null) {
			return null;
		} else {
			List<ProductInfo> list = new ArrayList<ProductInfo>();
			for (Map.Entry<String, ProductInfo> entry : sets) {
				list.add(entry.getValue());
			}
			Collections.sort(list, new ProductComparator());

			for (ProductInfo info : list) {
				JSONObject jsonObject = info.toJsonObject();
				jsonArray.put(jsonObject);
			}
		}
		// The same JSON text is pushed to setPriceCallback and also returned.
		SdkManager.getInst().getiPublicMethod().setPriceCallback(jsonArray.toString());
		return jsonArray.toString();
	}

	/**
	 * Direct lookup in the same order as getProductInfo; returns null when the id is in neither
	 * map.
	 */
	public static String getRawProductId(String productId) {
		ProductInfo info = mProductMap.get(productId);
		String raw = null;
		if (info != null) {
			raw = info.getRawProductId();
		} else {
			ProductInfo info1 = mActivityMap.get(productId);
			if (info1 != null) {
				raw = info1.getRawProductId();
			}
		}
		return raw;
	}

}
