/*
 * Builds cache file names whose prefix encodes the validity time. get() puts together the prefix,
 * an optional time and the key, and getPrefix() picks the prefix, which subclasses may override.
 */
package com.nortetia.roav.cache.wrapper;

import android.text.TextUtils;

/**
 * 缓存文件名生成工厂
 * <p>
 * 根据即将要缓存的文件有效时长动态设置缓存文件名前缀：<br>
 * -2：fer_${key}<br>
 * -1：${key}<br>
 * 大于0：lim_${validTime}_${key}<br>
 * 其他：lim_${key}<br>
 *
 * 子类可以根据需要更改前缀
 */
public class CacheNameFactory {

    //前缀
    public static final String PREFIX_LIMIT = "lim";
    public static final String PREFIX_FOREVER = "fer";
    public static final String PREFIX_NORMAL = "nor";
    //下划线
    public static final String CHAR_SPACING = "_";

    /**
     * 生成带前缀的文件名，key为空时返回空字符串
     */
    public String get(String key, long validTime) {
        String name = "";
        // A null or empty key gives an empty name. For key abc: validTime 60 gives lim_60_abc, -2
        // gives fer_abc, -1 gives abc, and 0 gives lim_abc.
        if (!TextUtils.isEmpty(key)) {
            StringBuffer buffer = new StringBuffer();
            buffer.append(getPrefix(validTime));
            if (validTime > 0) {
                buffer.append(validTime).append(CHAR_SPACING);
            }
            buffer.append(key);
            name = buffer.toString();
        }
        return name;
    }

    /**
     * 根据有效时长返回前缀
     */
    protected String getPrefix(long validTime) {
        String prefix;
        // The switch works on the int-cast value, so only -2 and -1 get their own prefixes and
        // every other value falls through to lim_.
        switch ((int) validTime) {
            case -2:
                prefix = PREFIX_FOREVER + CHAR_SPACING;
                break;
            case -1:
                prefix = "";
                break;
            default:
                prefix = PREFIX_LIMIT + CHAR_SPACING;
                break;
        }
        return prefix;
    }
}
