/*
 * Tracks one payload's transfer over a SimLink, moving its status from Created through Initiated
 * and Terminated to Received, with each step stamped by SimEngine.time(). handleInitiation must
 * come before prepareReception, because the reception window is the transmission window shifted by
 * the link latency. handleCutOff and handleError then read that window and the link's error
 * settings to decide whether the payload is trimmed or marked in error.
 */
package cf.sim.dtn;

import cf.common.Param;
import cf.sim.SimEngine;

public class Transmission {

	private double timeBeginReception;
	private double timeBeginTransmission;
	private double timeEndReception;
	private double timeEndTransmission;
	private SimLink link;
	public TransmissionPayload payload;
	private double timeCreated;
	private TransStatus status;
	// Set by the stage when it reports an error for this transmission.
	private boolean error_report_from_stage;
	
	public void SetError() {
		this.error_report_from_stage = true;
	}

	public SimLink link() { return(link); }
	public TransmissionPayload payload() { return(payload); }

	public boolean initiated() { return (status == TransStatus.Initiated); }
	public boolean terminated() { return (status == TransStatus.Terminated); }
	public boolean received() { return (status == TransStatus.Received); }
	public boolean lost() { return (payload.lost()); }

	public Transmission(SimLink link, TransmissionPayload payload) {
		this.link = link; this.payload = payload;
		timeCreated = SimEngine.time();
		status = TransStatus.Created;
		this.error_report_from_stage = false;
	}

	public String logRepShort() { return(""); }
	public String logRepLong() { return(""); }

	public double realSize() { return (payload.realSize()); }

	public void handleInitiation() {		
		status = TransStatus.Initiated;
		timeBeginTransmission = SimEngine.time();
	}

	// try to finish, calculate reception time
	public void prepareReception() {
		status = TransStatus.Terminated;
		timeEndTransmission = SimEngine.time();
		// Both reception edges lag the matching transmission edges by the same latency: sent from
		// 0 to 5 with latency 2 is received from 2 to 7.
		timeBeginReception = timeBeginTransmission + link.latency();
		timeEndReception = timeEndTransmission + link.latency();
	}

	// do not touch timeEndReception in this function!!!
	public boolean handleCutOff() {
		boolean cut;
		// Sending that lasts past the moment reception starts is cut off: begin 0, end 5 and
		// latency 2 put the reception start at 2, so 3 time units at bandwidth 10 remove 30 from
		// the payload.
		if (timeEndTransmission > timeBeginReception) {
			// trans terminated later than real reception
			double cutOffSize = (timeEndTransmission - timeBeginReception)
					* link.bandwidth();
			payload.handleCutOff(cutOffSize);
			cut = true;
		}
		else { cut = false; }
		return(cut);
	}
	
	public boolean handleError() {
		boolean ok;
		// On wireless links under stage transfer, only a prior SetError call causes an error; on
		// other links the error is drawn at random. Returns true when the payload was marked in
		// error.
		if(Param.EnableStage && Param.UseStageTransfer && this.link().type() == LinkType.Wireless) {
			if(error_report_from_stage) {
				payload.handleError();		
				ok = true;
			}
			else {
				ok = false;
			}
		}
		else {
			// The probability passed is that every one of realSize units survives the per-unit
			// error rate: rate 0.001 over size 1000 gives about 0.368.
			if(!SimEngine.dist.sampleBerWithP(Math.pow(1-link.errorRate(), realSize())))
			{
				payload.handleError();		
				ok = true;
			}
			else {
				ok = false;
			}
		}
		return(ok);
	}

	public void handleReception()
	{
		status = TransStatus.Received;
		timeEndReception = SimEngine.time();
	}
	
	/**
	 * Time the sender spent transmitting, without the link latency.
	 */
	public double utilDuration() { 
		return ((timeEndTransmission - timeBeginTransmission));
	}

	public void print() {
	}
	
}
