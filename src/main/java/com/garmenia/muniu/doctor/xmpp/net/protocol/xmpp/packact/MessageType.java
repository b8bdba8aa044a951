/*
 * Four constants; valueOf is case-sensitive, so Voice_MSG keeps its mixed case.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact;

/**
 * 聊天消息的内容类型，决定 link 节点存为图片、语音还是视频地址。
 */
public enum MessageType {
	TEXT_MSG, IMAGE_MSG, Voice_MSG, VIDEO_MSG
}
