/*
 * What an application needs from its host: a name and a way to register applications.
 */
package cf.api;

/** A node on which applications run. */
public interface CyberNode {

	public String name();

	public void addApplication(CyberApplication app);

}
