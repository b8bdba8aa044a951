package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.data;

/**
 * 登录时随 XmppData 一起交给 XmppMSGManager 的设备信息，现有代码不读取其中任何内容。
 */
public class DeviceInfo {
}
