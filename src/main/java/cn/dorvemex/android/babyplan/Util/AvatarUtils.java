/*
 * Turns an image URL into a thumbnail URL by appending an imageView2 resize directive; empty input
 * gives null, and avatars use a fixed 80 by 80 size.
 */
package cn.dorvemex.android.babyplan.Util;

import android.support.annotation.Nullable;

public class AvatarUtils {
    public static @Nullable
    String thumbnail(String urlStr, int w, int h) {
        if (StringUtils.isEmpty(urlStr)) {
            return null;
        }
        //用来做缩略图
        if (urlStr.contains("?")) {
            // With an existing query string the directive is joined by an ampersand, so a?x=1 at
            // 40 by 40 becomes a?x=1&imageView2/1/w/40/h/40.
            return urlStr + "&imageView2/1/w/" + w + "/h/" + h;
        }
        return urlStr + "?imageView2/1/w/" + w + "/h/" + h;
    }

    public static @Nullable
    String thumbAvatar(String avatar) {
        return thumbnail(avatar, 80, 80);
    }
}
