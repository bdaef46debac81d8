/*
 * An event that belongs to one application: it stores the application and that application's node,
 * and handling it calls back into the application.
 */
package cf.api;

import cf.common.Event;

/** An event posted by an application; triggering it calls the application's handleEvent. */
public class ApplicationEvent extends Event {

	public CyberNode node;
	private CyberApplication app;

	public ApplicationEvent(CyberApplication app, double delay) {
		super(delay);
		this.app = app;
		// The cast needs app to be a CyberApp; any other CyberApplication throws
		// ClassCastException here.
		node = ((CyberApp)app).node;
	}

	public CyberApplication application() {return app;}

	public void handle() {app.handleEvent(this);}

}
