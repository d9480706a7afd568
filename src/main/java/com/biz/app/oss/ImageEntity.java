/*
 * Holds a local image path and the object name it was uploaded under.
 */
package com.biz.app.oss;

public class ImageEntity {
    // 本地文件路径
    public String imagePath;
    // 服务器Url
    public String imageUrl;
}
