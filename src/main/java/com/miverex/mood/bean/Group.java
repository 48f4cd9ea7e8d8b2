package com.miverex.mood.bean;

/**
 * 文件描述：群组信息
 */
public class Group {
}
