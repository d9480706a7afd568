/*
 * Parses addresses that mark a house number with a door tag pair, returning the number alone, the
 * address without the tagged part, or "name  number". Every method finds the tag through the same
 * regex matcher, and only the first tagged block is used.
 */
package com.biz.app.widget;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Description：1. 解析门牌号 /
 * 2. 去掉门牌号后的详细地址
 */

public class AddressUtils {
    /**
     * The lazy group stops at the first closing tag, so "<door>a</door>x<door>b</door>" matches
     * only "<door>a</door>".
     */
    public final static String DOOR_EXPRESSION="<door>(.*?)</door>";

    /**
     * 获取地址和门牌号的函数
     * return   地址名称  +  "  " +  门牌号
     *
     * @param targetAddress 被识别的详细地址字符串
     * @param name          地址名称，放在门牌号之前
     * @return  地址名称 + "  " + 门牌号
     */
    public static String getAddressString(String targetAddress,String name){
        // A null or empty address returns "" even when name is set.
        if(TextUtils.isEmpty(targetAddress))
            return "";
        String door = getDoorString(targetAddress);
        StringBuffer destAdd=new StringBuffer().append(name);
        destAdd.append("  ");
        destAdd.append(door);
        return destAdd.toString();
    }

    public static String getAddressString(String targetAddress){
        if(TextUtils.isEmpty(targetAddress))
            return "";
        String door = getDoorString(targetAddress);
        // The tagged block is removed from the text and the number appended, e.g. "Road
        // 5<door>3-201</door>" gives "Road 5  3-201"; with no number the result still ends in two
        // spaces, as "Road 5  ".
        StringBuffer destAdd= new StringBuffer(TextUtils.isEmpty(door)?targetAddress.replace("<door></door>",""):targetAddress.replace("<door>"+door+"</door>",""));
        destAdd.append("  ");
        destAdd.append(door);
        return destAdd.toString();
    }

    public static String getDoorString(String targetAddress){
        Matcher matcher = getMatcher(targetAddress);
        String door="";
        if (matcher.find()) {
            // group() is the whole match with both tags, so they are stripped to leave "3-201";
            // with no match the result is "".
            door = matcher.group().replaceFirst("<door>","").replaceFirst("</door>","");
        }
        return door;
    }

    /**
     *
     * @param targetAddress 被识别的详细地址字符串
     * @return 去掉门牌号后的详细地址
     */
    public static String getDetailAddress(String targetAddress){
        Matcher matcher = getMatcher(targetAddress);
        // Removes the first tag block with its content; later blocks stay in the text.
        return matcher.replaceFirst("");
    }


    private static Matcher getMatcher(String targetAddress){
        return Pattern.compile(DOOR_EXPRESSION).matcher(targetAddress);
    }
}
