/*
 * Routes each incoming XMPP stanza, together with its raw xml, to a parser that reports results
 * through an XmppListener. IQ stanzas go through a map from namespace to a reusable handler, which
 * the constructor fills once. Messages, presences, group messages, notifications and the remaining
 * kinds each get a new parser object per call. Every dispatch method is synchronized on the
 * instance, so one instance runs at most one parse at a time.
 */
package com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp;

import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.IQ;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Message;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.Presence;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq.FeedBackIQPackactParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq.IQPackageCallback;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq.IQParse;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.iq.XmppPingPackactParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.CancleNotifyParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.GroupChatNotifyParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.GroupMessageParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.GroupNotifyMessageParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.MessageParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.message.PlazaParser;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.parser.presence.PresenceParser;
import com.garmenia.muniu.doctor.xmpp.utils.log.Mylog;

import java.util.HashMap;

public class XmppParseConfigue{
	
	/**
	 * Keys are IQ namespace strings; each value is one handler instance, reused for every IQ with
	 * that namespace.
	 */
	private HashMap<String, IQPackageCallback> map = new HashMap<String, IQPackageCallback>();
	
	
	public XmppParseConfigue(){
			// Filling the map here means getIQParser can be called as soon as the object exists.
			registerIQParseMethod();
	}
	

	public void registerMessageParseMethod(){
		
	}
	
	public void registerIQParseMethod(){
		map.put("jabber:iq:suggest",new FeedBackIQPackactParser(){});//投诉建议
		map.put("urn:xmpp:ping",new XmppPingPackactParser(){});//服务器心跳包

	}
	
	public void registerPresenceParseMethod(){

	}
	
	/**
	 * An IQ whose namespace has no handler, including a null namespace, is dropped silently. Any
	 * exception from the handler is caught and printed, so it never reaches the caller.
	 */
	public synchronized void getIQParser(IQ iq,String xml,final XmppListener back){
		
		if(map.get(iq.getNameSpace())!=null){
			
			IQPackageCallback callback = map.get(iq.getNameSpace());
			
			Mylog.d("开始解析"+iq.getNameSpace());
			
			try {
				callback.parseIQPackage(iq,xml,back);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
	
	/**
	 * Unlike getIQParser, exceptions from the parser reach the caller, and a null message fails at
	 * the log line below.
	 */
	public synchronized void getMessageParser(Message message,String xml,final XmppListener back){
		Mylog.e("tester >>>>>>>>>>>>>>>> getMessageParser"+message.toString());
		new MessageParser(message,xml,back).startParseMessage();
	}
	
	public synchronized void getPresenceParser(Presence presence,String xml,final XmppListener back){
		new PresenceParser(presence,xml,back).startParsePresence();
	}
	
	public synchronized void getGroupMessageParser(GroupMessage message,String xml,final XmppListener back){
		new GroupMessageParser(message,xml,back).startParseMessage();
	}
	
	public synchronized void getIQMSGParser(IQ iq,String xml,final XmppListener back){
		new IQParse(iq,xml,back).startParseMessage();
	}
	
	public synchronized void getGroupNotifyMessageParser(String xml,final XmppListener back){
		new GroupNotifyMessageParser(xml, back).startParseMessage();
	}
	
	public synchronized void getGroupChatNotifyParser(GroupMessage GroupChat,String xml,final XmppListener back){
		new GroupChatNotifyParser(GroupChat,xml, back).startParseMessage();
	}

	/**
	 * The message argument is not passed on; the parser is built with null and the xml.
	 */
	public synchronized void getPlazaParser(GroupMessage message,String xml,final XmppListener back){
		new PlazaParser(null,xml,back).startParsePresence();
	}
	public synchronized void getOrderCancleParser(String xml,final XmppListener back){
		new CancleNotifyParser(null,xml,back).startParsePresence();
	}
}
