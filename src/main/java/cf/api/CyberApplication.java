/*
 * The callbacks an application provides: initialization, its own events, arriving knowledge and
 * expired knowledge.
 */
package cf.api;

/** An application running on a cyber node: it is initialized, and handles its events and knowledge. */
public interface CyberApplication {

	public void initialize();

	public String name();

	public void handleEvent(ApplicationEvent e);

	public void handleKnowledge(ApplicationKnowledge k);

	public void handleKnowledgeExpired(ApplicationKnowledge k);

}
