/*
 * Drains one node's events on a pool thread: it runs the given event, then each event waiting in
 * the node's skip list, until that list is empty.
 */
package cf.common;

import cf.api.ApplicationEvent;

/** Runs an application event on a pool thread, then the events its node queued meanwhile, then frees the node. */
public class CyberThreadForPool implements Runnable {

	private ApplicationEvent e;

	public CyberThreadForPool(ApplicationEvent e) {this.e=e;}

	public void run() {
		Node node=(Node)e.node;
		ApplicationEvent next=e;
		while(next!=null) {
			if(!next.cancelled()) next.trigger();
			synchronized(node) {
				next=node.skip_event_list.poll();
				// The flag is cleared under the node's lock in the same step that found the list
				// empty, so under that lock it never reads false while events remain.
				if(next==null) node.threadAllocated=false;
			}
		}
	}

}
