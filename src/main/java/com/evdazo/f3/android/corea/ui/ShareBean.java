/*
 * A mutable holder for one share option in the share grid: its logo resource, a key, a name
 * resource, its points text and its type. The constructor sets those five, and the other fields
 * keep their initial values.
 */
package com.evdazo.f3.android.corea.ui;

//分享的类型
public class ShareBean{
    public int image;
    /**
     * A string resource id, which ShareAdapter passes to setText(int).
     */
    public int shareName;
    public String shareKey = "";
    public String pointNum;  //返点数字

    public int shareType;
    /**
     * Per-instance fields with the values 0 to 5, one per share target.
     */
    public int wechatFriend= 0;
    public int wechatMoment = 1;
    public int sinaWeibo = 2;
    public int qqFriend = 3;
    public int message = 4;
    public int more = 5;
    public int poisition;
    public ShareBean(int image,String key,int name,String num,int type){
        this.image = image;
        shareKey = key;
        shareName = name;
        pointNum = num;
        shareType = type;
    }
}
