/*
 * Provides two separate but identical lookup tables for ImageScaleType, each mapping FIT_CENTER to
 * 1 and CENTER_CROP to 2 by ordinal. Both are filled once at class initialization, and any other
 * constant reads 0.
 */
package app.sender;

import com.talrerel.osmose.core.images.ImageScaleType;

/**
 * 缩放模式 switch 语句使用的序号映射表
 */
@SuppressWarnings("unused")
public final class ScaleTypeSwitchMap {
    public static final int[] $SwitchMap$core$image$ScaleMode = new int[ImageScaleType.values().length];
    public static final int[] $SwitchMap$core$image$ScaleMode$;

    static {
        $SwitchMap$core$image$ScaleMode[ImageScaleType.FIT_CENTER.ordinal()] = 1;
        $SwitchMap$core$image$ScaleMode[ImageScaleType.CENTER_CROP.ordinal()] = 2;
        $SwitchMap$core$image$ScaleMode$ = new int[ImageScaleType.values().length];
        $SwitchMap$core$image$ScaleMode$[ImageScaleType.FIT_CENTER.ordinal()] = 1;
        $SwitchMap$core$image$ScaleMode$[ImageScaleType.CENTER_CROP.ordinal()] = 2;
    }
}
