package com.garmenia.muniu.doctor.xmpp.bean;

/**
 * 群组(mychatgroup 表)。现有代码只创建它并把它作为参数传递，不读写任何字段。
 */
public class Group {
}
