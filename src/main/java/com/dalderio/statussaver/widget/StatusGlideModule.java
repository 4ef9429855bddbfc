package com.dalderio.statussaver.widget;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide's annotation processor writes GlideApp in this package from this module.
 */
@GlideModule
public final class StatusGlideModule extends AppGlideModule {
}
