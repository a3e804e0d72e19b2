package com.brivitia.anssyhealthring.utils.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide 据此生成 GlideApp
 */
@GlideModule
public class AppGlide extends AppGlideModule {
}
