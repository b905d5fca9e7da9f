/*
 * Holds one app-wide locale and its string table, loaded from a CSV asset whose first row names a
 * TID column and one column per resource code. init picks a locale and, if nothing is loaded yet
 * or the locale changed, starts a background thread that refills the map under this object's
 * monitor. getStringByTid blocks on the same monitor until that load ends. The starting locale
 * comes from saved preferences or the device default.
 */
package com.ixvotec.game;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.ixvotec.util.PrefsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;

/**
 *  管理当前使用哪种多语言
 *  由language.csv提供多语言数据
 */
public class LanguageManager {

    private static LanguageManager instance = null;

    private Locale locale = null;
    private Map<String,String> translations = new HashMap<String, String>();
    /**
     * False from the start of a load until it ends, and left false by the constructor, so the
     * first init always loads, even for the saved locale.
     */
    private boolean loaded = false;

    private LanguageManager() {
        String savedLan = PrefsUtil.getString("key_language_selected", "");
        String savedCou = PrefsUtil.getString("key_country_selected", "");
        // The device default is used only when both saved values are empty; one empty value gives
        // a Locale with just a language or just a country.
        if(TextUtils.isEmpty(savedLan) && TextUtils.isEmpty(savedCou)){
            locale = Locale.getDefault();
        }else{
            locale = new Locale(savedLan, savedCou);
        }
    }

    /**
     * 获取当前对象
     * @return Instance
     */
    public synchronized static LanguageManager getInstance(){
        if(instance == null){
            instance = new LanguageManager();
        }
        return instance;
    }

    /**
     * 加载指定多语言
     * @param context Context
     * @param lan 语言
     * @param cou 国家
     */
    public void init(Context context, String lan, String cou){
        if(lan == null) lan = "";
        if(cou == null) cou = "";
        Locale request = null;
        if(TextUtils.isEmpty(lan) && TextUtils.isEmpty(cou)){
            request = Locale.getDefault();
        }else{
            request = new Locale(lan, cou);
        }
        synchronized (this){
            // A repeat call with the same locale during a load is skipped, because locale was
            // already set to the request before the thread started.
            if(!loaded || !request.equals(locale)){
                loadLanguageAsync(context, request);
            }
        }
    }

    /**
     * 获取对应这个语言和国家的文字描述.
     * @param tid 查询编号
     * @return 文字描述
     */
    public String getStringByTid(String tid){
        synchronized (this){
            // wait inside awaitLoaded releases the monitor so the loader thread can take it; if
            // the load found nothing, null is returned.
            awaitLoaded();
            return translations.get(tid);
        }
    }

    /**
     * 获取当前所使用的多语言
     * @return Locale
     */
    public Locale getCurrentLocale(){
        return locale;
    }

    private void loadLanguageAsync(final Context context, final Locale locale){
        synchronized (this){
            // Reset before the thread starts, so a lookup made right after init waits for the new
            // table instead of reading the old one.
            loaded = false;
            this.locale = locale;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                // Clear, load and flag all run under the monitor, so no lookup sees a half-filled
                // map; notifyAll wakes every waiting getStringByTid.
                synchronized (LanguageManager.this){
                    LanguageManager.this.translations.clear();
                    loadTable(context);
                    // Set even when loadTable only logged an error, so waiters are released with
                    // whatever the map holds.
                    loaded = true;
                    LanguageManager.this.notifyAll();
                }
                long now = System.currentTimeMillis();
            }
        }).start();
    }

    /**
     * Errors while opening or parsing are logged and swallowed; the outer catch covers the close
     * calls in finally.
     */
    private void loadTable(Context context){
        try {
            AssetManager am = context.getAssets();
            if (am == null){
                return;
            }

            InputStream is = null;
            CSVParser parser = null;
            try {
                is = am.open("res/DB/language.csv");
                InputStreamReader ir = new InputStreamReader(is);
                parser = new CSVParser(ir, CSVFormat.DEFAULT);
                parseTable(parser);
            }catch (IOException e){
                Log.d("mys", e.toString());
            }catch (RuntimeException e){
                Log.d("mys", e.toString());
            }finally {
                if (parser != null){
                    parser.close();
                }
                if (is != null){
                    is.close();
                }
            }
        }catch (IOException e){
            Log.d("mys", e.toString());
        }catch (RuntimeException e){
            Log.d("mys", e.toString());
        }
    }

    private void parseTable(CSVParser parser) throws IOException, RuntimeException{
        int indexTID = -1;
        int indexLan = -1;
        for (CSVRecord record : parser){
            long lineNo = record.getRecordNumber();
            // Record number 1 is the header; both columns must be found there, or parsing stops
            // and the map stays empty.
            if (lineNo == 1){
                indexTID = findColumn(record, "TID");
                if (indexTID < 0){
                    return;
                }
                // For example, zh_HK maps to TW and pt_BR maps to PO.
                String resKey = toResourceCode(locale.getLanguage(),locale.getCountry());
                indexLan = findColumn(record, resKey);
                if (indexLan < 0){
                    return;
                }
            }else{
                // A later row with the same TID overwrites an earlier one; a row too short for
                // either index throws, loadTable catches it, and rows already read are kept.
                String tid = record.get(indexTID);
                String value = record.get(indexLan);
                translations.put(tid, value);
            }
        }
    }

    /**
     * Returns the first cell equal to name, compared case-sensitively, or -1.
     */
    private int findColumn(CSVRecord record, String name){
        int count = record.size();
        for (int i = 0; i < count; ++i){
            String s = record.get(i);
            if (TextUtils.equals(s,name)){
                return i;
            }
        }
        return -1;
    }

    private void awaitLoaded(){
            // The caller must hold this object's monitor; an interrupt is ignored and waiting
            // resumes until loaded is true.
            while (!loaded) {
                try {
                    this.wait();
                }catch (InterruptedException e){}
            }
    }

    /**
     * Matched case-insensitively; for Chinese, the country separates TW from CN, and any unlisted
     * language falls back to EN.
     */
    private String toResourceCode(String language,String country) {
        if ("en".equalsIgnoreCase(language)) {
            return "EN";
        }else if ("zh".equalsIgnoreCase(language)) {
            if ("tw".equalsIgnoreCase(country)
                    || "hk".equalsIgnoreCase(country)
                    || "mo".equalsIgnoreCase(country)) {
                return "TW";
            }else{
                return "CN";
            }
        }else if ("ar".equalsIgnoreCase(language)) {
            return "AR";
        }else if ("de".equalsIgnoreCase(language)) {
            return "DE";
        }else if ("fr".equalsIgnoreCase(language)) {
            return "FR";
        }else if ("pt".equalsIgnoreCase(language)) {
            return "PO";
        }else if ("es".equalsIgnoreCase(language)) {
            return "ES";
        }else if ("ko".equalsIgnoreCase(language)) {
            return "KR";
        }else if ("ja".equalsIgnoreCase(language)) {
            return "JP";
        }else if ("ru".equalsIgnoreCase(language)) {
            return "RU";
        }else if ("it".equalsIgnoreCase(language)) {
            return "IT";
        }else if ("tr".equalsIgnoreCase(language)) {
            return "TR";
        }else if ("in".equalsIgnoreCase(language)) {
            return "IN";
        }else{
            return "EN";
        }
    }
}
