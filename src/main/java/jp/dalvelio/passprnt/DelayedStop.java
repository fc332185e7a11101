/*
 * Runnable that, when run, stops discovery on its callback's discovery manager.
 */
package jp.dalvelio.passprnt;

class DelayedStop implements Runnable {
	final DiscoveryCallback owner;
	DelayedStop(DiscoveryCallback callback) {
		this.owner = callback;
	}
	@Override
	public void run() {
		owner.manager.stopDiscovery();
	}
}
