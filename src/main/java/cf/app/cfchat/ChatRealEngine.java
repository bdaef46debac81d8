package cf.app.cfchat;

import cf.real.RealEngine;
import cf.real.RealWorld;

import java.util.concurrent.CountDownLatch;

/**
 * Engine whose created worlds are ChatRealWorld instances sharing the GUI given here.
 */
public class ChatRealEngine extends RealEngine {

	private Gui _gui;

	private final CountDownLatch _realWorldCreated = new CountDownLatch(1);
	
	/**
	 * @param gui_ GUI handed to the created real world
	 */
	public ChatRealEngine(Gui gui_) {

		super();

		_gui = gui_;

	}
	
	@Override
	public RealWorld createRealWorld() {
		
		RealWorld world = new ChatRealWorld(_gui);

		_realWorldCreated.countDown();

		return world;

	}

	/**
	 * Waits until the engine thread has created the world, and so the chat node and app.
	 */
	public void awaitRealWorld() {

		try {

			_realWorldCreated.await();

		} catch (InterruptedException e) {

			Thread.currentThread().interrupt();

		}

	}
	
}
