package cf.app.cfchat;

import cf.real.RealEngine;
import cf.real.RealWorld;

/**
 * Engine whose created worlds are ChatRealWorld instances sharing the GUI given here.
 */
public class ChatRealEngine extends RealEngine {

	private Gui _gui;
	
	/**
	 * @param gui_ GUI handed to the created real world
	 */
	public ChatRealEngine(Gui gui_) {

		super();

		_gui = gui_;

	}
	
	@Override
	public RealWorld createRealWorld() {
		
		return new ChatRealWorld(_gui);

	}
	
}
