/*
 * Maps between the SDK's three image size kinds and the app's own three, one case in each
 * direction.
 */
package cn.dorvemex.im.model.message;

import com.tencent.TIMImageType;

/**
 * 图片类型：原图，大图，缩略图
 */
public enum
ImageSizeType {
    ORIGIN,
    LARGE,
    THUMB;

    /**
     * 将腾讯提供的图片分类转换成业务的图片分类
     */
    public static ImageSizeType convertImageSizeType(TIMImageType type) {
        // Any SDK value the switch does not list falls back to ORIGIN; a null argument throws
        // NullPointerException at the switch.
        ImageSizeType result = ORIGIN;
        switch (type) {
            case Original:
                result = ORIGIN;
                break;
            case Large:
                result = LARGE;
                break;
            case Thumb:
                result = THUMB;
                break;
        }
        return result;
    }

    /**
     * 将业务的图片分类转换成腾讯提供的图片分类
     */
    public static TIMImageType convertTIMImageType(ImageSizeType type) {
        // Each app value maps back to its SDK counterpart, so converting one way and back returns
        // the starting value.
        TIMImageType result = TIMImageType.Original;
        switch (type) {
            case ORIGIN:
                result = TIMImageType.Original;
                break;
            case LARGE:
                result = TIMImageType.Large;
                break;
            case THUMB:
                result = TIMImageType.Thumb;
                break;
        }
        return result;
    }
}
