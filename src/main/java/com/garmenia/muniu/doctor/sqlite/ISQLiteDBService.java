/*
 * Declares the data-access contract for the local store. It covers contacts (UserBean),
 * conversation summaries (SimpleMessage), one-to-one chat messages, groups and a separate "my
 * group" set, group messages, group members and notifications. Operations fall into save, query,
 * update-state and delete calls. Records are keyed by user id, jid, group id, message id or notify
 * id, and several entities offer more than one key for the same kind of lookup or deletion.
 */
package com.garmenia.muniu.doctor.sqlite;

import com.garmenia.muniu.doctor.bean.UserBean;
import com.garmenia.muniu.doctor.xmpp.bean.ChatMessage;
import com.garmenia.muniu.doctor.xmpp.bean.Group;
import com.garmenia.muniu.doctor.xmpp.bean.Notify;
import com.garmenia.muniu.doctor.xmpp.bean.SimpleMessage;
import com.garmenia.muniu.doctor.xmpp.net.protocol.xmpp.packact.GroupMessage;

import java.util.ArrayList;
import java.util.List;

public interface ISQLiteDBService {

	public void saveContacts(UserBean userBean);

	public ArrayList<UserBean> getUserBeanList();

	public void saveSMessage(SimpleMessage simpleMessage);

	public ArrayList<SimpleMessage> getSMessageList();

	public ArrayList<SimpleMessage> getSMessageByKey(String key);

	public void deleteSMessageBySMId(String id);

	/**
	 * Two overloads: one stores a single message together with its contact, the other stores a
	 * list with no contact argument.
	 */
	public void saveChatMessage(ChatMessage msg, UserBean userBean);

	public void saveChatMessage(List<ChatMessage> msgs);

	public void saveLastChatMessageByGroup(GroupMessage msg, Group group);

	public void setGroupOffLineNumble(SimpleMessage smsg);

	public ChatMessage getChatMessageTheNew(String userJid);

	public ArrayList<UserBean> getContactsBystr(String str);

	public void setChatMessageIsReadByChatMessage(UserBean userBean);

	public void setChatMessageIsReadByGroup(final Group group);

	public void saveLastChatMessageByChatMessage(ChatMessage msg, UserBean userBean);

	/**
	 * Users can be found by jid or by user id; these are different keys for the same UserBean.
	 */
	public UserBean getUserBeanByUserjId(String jId);

	public void deleteUserBeanByUserUId(String uId);

	public UserBean getUserBeanByUseruId(String uId);

	public void updateUserBean(UserBean userBean);

	public void saveUserBean(UserBean userBean);

	public void setChatMessageIsDelivered(String messageid, boolean delivered);

	public List<ChatMessage> getChatMessageByUserjId(String jId, int num);

	public void setChatMessageDisplayed(String messageId, boolean displayed);

	public void deleteChatMessageByMessageId(String id);

	/**
	 * Chat messages can be deleted by user id or by jid. deleteChatByUserId is a separate
	 * operation that also takes a user id.
	 */
	public void deleteChatMessageByUserId(String uId);

	public void deleteChatMessageByUserjId(String jId);

	public void deleteChatByUserId(String uId);

	public void setChatMessageDateToNullByMessageId(String messagId, String dateString);

	public SimpleMessage getSMessageById(String userId);

	public void deleteGroupBygroupId(String groupId);

	/**
	 * Returns a count per jid, and setChatMessageALLDisplayed marks that same jid's messages as
	 * displayed.
	 */
	public int getChatMessageNotDisplayedNumble(String userJid);

	public void setChatMessageALLDisplayed(String userjId);

	public SimpleMessage getSMessageByUserTojId(String jid);

	public void deleteSMessageByUserId(String id);

	public void deleteSMessageByGroupId(String groupId);

	public void saveGroup(Group group);

	public ArrayList<Group> getGroupList();

	public Group getGroupBygroupId(String groupId);

	/**
	 * The "my group" methods form their own set, with separate save, get, search and delete calls,
	 * apart from getGroupList and saveGroup.
	 */
	public ArrayList<Group> getMyGroupList();

	public ArrayList<Group> getSearchMyGroupList(String str);

	public void deleteMyGroupBygroupId(String groupId);

	public void saveMyGroup(Group group);

	public Group getMyGroupBygroupId(String groupId);

	public SimpleMessage getSMessageByGroupId(String groupId);

	public void saveGroupMessageByMsg(GroupMessage msg, Group group);

	public GroupMessage getGroupMessageByGMsgId(String gMsgId);

	public ArrayList<GroupMessage> getGroupMessageByGroupId(String groupId, long time);

	public int getGroupMessageNotReadNumble(String groupId);

	/**
	 * Group read state is set for one message (group id plus message id) or for the whole group;
	 * getGroupMessageNotReadNumble returns a count per group.
	 */
	public void setGroupMessageReaded(String groupId, String gMsgId);

	public void setAllGroupMessageReaded(String groupId);

	public void deleteGroupMessageByGroupId(String groupId);

	public void deleteGroupMessageByGroupMessageId(String gMsgId);

	public void saveGroupMemberList(String groupId, ArrayList<UserBean> groupMembers);

	public ArrayList<UserBean> getGroupMemberList(String groupId);

	public void deleteGroupMemberList(String groupId, String mId);

	public void saveNotify(Notify notify);

	public void deleteNotifyByUserId(String userId);

	public void deleteNotifyByGroupId(String groupId);

	public ArrayList<Notify> getNotifyAllPersonalType();

	public ArrayList<Notify> getNotifyAllGroupType();

	public void updateNotifyState(String notifyId, String state);

	public Notify getNotifyByNotifyId(String notifyId);

	public void deleteNotifyByNotifyId(String notifyId);

	public void deleteAllUserBean();

}
