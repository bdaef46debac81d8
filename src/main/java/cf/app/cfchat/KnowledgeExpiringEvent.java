/*
 * Event that ChatApp schedules shortly before chat knowledge expires; handling it refreshes the
 * chat display.
 */
package cf.app.cfchat;

import cf.api.ApplicationEvent;
import cf.api.CyberApplication;

public class KnowledgeExpiringEvent extends ApplicationEvent {

	public KnowledgeExpiringEvent(CyberApplication app_, double dActivationDelay_) {

		super(app_, dActivationDelay_);
		
	}

}
