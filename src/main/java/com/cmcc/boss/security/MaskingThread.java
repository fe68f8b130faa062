/*
 * Hides console input by reprinting the prompt after a carriage return about every millisecond,
 * covering typed characters, until stopMasking sets the flag.
 */
package com.cmcc.boss.security;

class MaskingThread extends Thread {

	private boolean stop = false;

	private String prompt;

	public MaskingThread(String prompt) {
		this.prompt = prompt;
	}

	public void run() {

		while (!stop) {
			System.out.print("\r" + prompt + " \r" + prompt);
			System.out.flush();
			try {
				sleep(1);
			} catch (InterruptedException ie) {
			}
		}

	}

	public void stopMasking() {
		this.stop = true;
	}

}
