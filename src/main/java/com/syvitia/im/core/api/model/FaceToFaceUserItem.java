/*
 * Carries one user's name, sex, age, nickname and the addresses of a large and a small head image.
 */
package com.syvitia.im.core.api.model;

@SuppressWarnings("unused")
public class FaceToFaceUserItem {
    public String UserName;
    public int Sex;
    public int Age;
    public String NickName;
    public String BigHeadImg;
    public String SmallHeadImg;
}
