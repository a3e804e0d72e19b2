/*
 * Lazily created singleton that parses the quality-threshold JSON asset, a map from level string
 * to QualityConfig, and keeps the entry for one level. readQualityFile must run before getConfig
 * can return anything.
 */
package com.brivitia.anssyhealthring.view.faceview.manager;

import android.content.Context;

import com.brivitia.anssyhealthring.view.faceview.model.QualityConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.Map;

/**
 * 读取 assets/quality_config.json：质量等级（"0" 正常）对应的阈值
 */
public class QualityConfigManager {
    private static QualityConfigManager instance;
    private QualityConfig mQualityConfig;

    public static QualityConfigManager getInstance() {
        if (instance == null) {
            instance = new QualityConfigManager();
        }
        return instance;
    }

    public void readQualityFile(Context context, int qualityLevel) {
        // Cleared first, so a failed read or a missing level leaves null instead of the previous
        // level's config.
        mQualityConfig = null;
        // try-with-resources closes the reader and its asset stream even when parsing throws.
        try (InputStreamReader reader = new InputStreamReader(context.getAssets().open("quality_config.json"), "UTF-8")) {
            Map<String, QualityConfig> configs = new Gson().fromJson(reader,
                    new TypeToken<Map<String, QualityConfig>>() {
                    }.getType());
            // The keys are strings, so level 1 is looked up as "1".
            mQualityConfig = configs.get(String.valueOf(qualityLevel));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 未读取到或无此等级时为 null
     */
    public QualityConfig getConfig() {
        return mQualityConfig;
    }
}
