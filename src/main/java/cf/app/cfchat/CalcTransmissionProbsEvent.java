package cf.app.cfchat;

import cf.api.ApplicationEvent;
import cf.api.CyberApplication;

/**
 * Timer event; on it ChatApp recomputes transmission probabilities and posts the next one.
 */
class CalcTransmissionProbsEvent extends ApplicationEvent {

	/**
	 * @param app_
	 *            application to which event is posted
	 * @param dActivationDelay_
	 *            delay until activation
	 */
	public CalcTransmissionProbsEvent(CyberApplication app_,
			double dActivationDelay_) {

		super(app_, dActivationDelay_);

	}

}
