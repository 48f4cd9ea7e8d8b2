package com.miverex.mood.bean;

/**
 * 日常模块Enum
 */
public enum EnumDailyModules {
    /** 训练包，动作包  **/
    MODEL,
    /** 运动推荐，MB视频 **/
    SPORTS
}
