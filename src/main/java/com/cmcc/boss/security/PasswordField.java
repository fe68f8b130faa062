package com.cmcc.boss.security;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;

public class PasswordField {

	/**
	 * 读入一行密码, 输入时屏蔽回显
	 * @param prompt 提示信息
	 * @return 输入的密码 (不含行尾)
	 * @throws IOException 读入错误或输入结束
	 */
	public String getPassword(String prompt) throws IOException {
		MaskingThread masking = new MaskingThread(prompt);
		masking.start();
		// read System.in itself, up to the end of this line and not past it
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int c = System.in.read();
			if (c == -1)
				throw new EOFException("end of input");
			while (c != -1 && c != '\n') {
				if (c != '\r')
					line.write(c);
				c = System.in.read();
			}
		} finally {
			masking.stopMasking();
			try {
				masking.join();
			} catch (InterruptedException ie) {
			}
		}
		return line.toString();
	}
}
