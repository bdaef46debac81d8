/*
 * Display callbacks that ChatApp uses for received, expiring, expired and removed chat knowledge;
 * ChatApp skips them while no GUI is set.
 */
package cf.app.cfchat;

public interface Gui {

	public void updateChatKnowledge(ChatKnowledge cK_);

	public void expireChatKnowledge(ChatKnowledge cK_);

	public void expiringChatKnowledge(ChatKnowledge cK_);

	public void removeChatKnowledgeFromDisplay(ChatKnowledge cK_);

	public void refreshChatDisplay();

	public void refreshTopicDisplay();

}
