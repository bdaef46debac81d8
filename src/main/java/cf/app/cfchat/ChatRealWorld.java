/*
 * Real world holding a single chat node and its ChatApp in static fields for global access; the
 * node's id is a random UUID fixed once per class load, and the run time is made unbounded.
 */
package cf.app.cfchat;

import cf.common.Param;
import cf.real.RealNode;
import cf.real.RealWorld;

import java.util.UUID;

public class ChatRealWorld extends RealWorld {

	private static final String TAG = ChatRealWorld.class.getSimpleName();

	public static final String sSelfID = UUID.randomUUID().toString();

	public static RealNode chatNode = null;
	
	public static ChatApp chatApp = null;
	
	/**
	 * @param gui_
	 *            GUI of the chat application running in network node
	 */
	public ChatRealWorld(Gui gui_) {

		super();

		chatNode = new RealNode(this, sSelfID);

		chatApp = new ChatApp(chatNode);
		chatApp.setGui(gui_);
		setNetworkNode(chatNode);

		Param.MaxTime = Double.POSITIVE_INFINITY;

	}

}
