package com.cmcc.boss.security;

import com.trustwork.crypto.Digest;
import com.trustwork.crypto.digests.SHA1Digest;
import com.trustwork.crypto.engines.IDEAEngine;
import com.trustwork.crypto.modes.CBCBlockCipher;
import com.trustwork.crypto.paddings.PaddedBufferedBlockCipher;
import com.trustwork.crypto.params.KeyParameter;
import com.trustwork.util.encoders.Base64;
import com.trustwork.util.encoders.Hex;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.rmi.Naming;

public class CenterSecurity
{
	private static int serverPort = 1181;

	/**
	 * 取得密钥服务器
	 * @return 密钥服务器, 未启动时为null
	 */
	public static SecurityServer getRMIServer()
	{
		try
		{
			return (SecurityServer)Naming.lookup("//localhost:".concat(String.valueOf(serverPort)).concat("/ConfigRMIServer"));
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * 为节点产生新的传输密钥
	 * @param nodeid 节点号
	 * @return 用节点证书加密的密钥 (十六进制)
	 */
	public static String generateKey(String nodeid) throws Exception
	{
		return getRMIServer().getGenerateKey(nodeid);
	}
	/**
	 * 节点密钥回滚到旧密钥
	 * @param nodeid 节点号
	 * @return 错误代码
	 */
	public static int rollbackKey(String nodeid) throws Exception
	{
		return getRMIServer().rollbackkey(nodeid);
	}
	/**
	 * PIN密码加密
	 * @param pin 要进行加密的PIN值
	 * @param nodeid 节点号
	 * @return java.lang.String 加密后的PIN密文
	 */
	public static String encryptPIN(String pin, String nodeid) throws Exception
	{
		byte[] out = crypt(true, pin.getBytes(), getRMIServer().getnewkey(nodeid));
		return new String(Base64.encode(out));
	}
	/**
	 * PIN密码解密
	 * @param pin 要进行解密的PIN密文
	 * @param nodeid 节点号
	 * @return java.lang.String 解密后的PIN明文
	 */
	public static String decryptPIN(String pin, String nodeid) throws Exception
	{
		return new String(decrypt(Base64.decode(pin), nodeid));
	}
	/**
	 * 对文件进行加密
	 * @param sourceFile 要进行加密的原始文件路径
	 * @param destFile 加密后的文件路径
	 * @param nodeid 节点号
	 */
	public static void encryptFile(String sourceFile, String destFile, String nodeid) throws Exception
	{
		Files.write(Paths.get(destFile), crypt(true, Files.readAllBytes(Paths.get(sourceFile)), getRMIServer().getnewkey(nodeid)));
	}
	/**
	 * 对文件进行解密
	 * @param sourceFile 要进行解密的文件路径
	 * @param destFile 解密后的文件路径
	 * @param nodeid 节点号
	 */
	public static void decryptFile(String sourceFile, String destFile, String nodeid) throws Exception
	{
		Files.write(Paths.get(destFile), decrypt(Files.readAllBytes(Paths.get(sourceFile)), nodeid));
	}
	/**
	 * 产生数据的SHA-1摘要信息
	 * @param srcdata 要进行校验的数据
	 * @param nodeid 节点号
	 * @return java.lang.String SHA-1摘要信息, 失败时为null
	 */
	public static String generateSha(String srcdata, String nodeid)
	{
		try
		{
			return sha(srcdata, getRMIServer().getnewkey(nodeid));
		}
		catch(Exception e)
		{
			return null;
		}
	}
	/**
	 * 验证数据摘要信息
	 * @param srcdata 数据
	 * @param shadata 数据SHA-1摘要信息
	 * @param nodeid 节点号
	 * @return boolean 验证是否成功
	 */
	public static boolean isValidSha(String srcdata, String shadata, String nodeid)
	{
		try
		{
			SecurityServer server = getRMIServer();
			if(sha(srcdata, server.getnewkey(nodeid)).equals(shadata))
				return true;
			String oldkey = server.getoldkey(nodeid);
			return !oldkey.equals("") && sha(srcdata, oldkey).equals(shadata);
		}
		catch(Exception e)
		{
			return false;
		}
	}
	/**
	 * PIN密文从一个节点的密钥转换到另一个节点的密钥
	 */
	public static String switchPIN(String pin, String nodeidFrom, String nodeidTo) throws Exception
	{
		return encryptPIN(decryptPIN(pin, nodeidFrom), nodeidTo);
	}
	/**
	 * 摘要信息从一个节点的密钥转换到另一个节点的密钥
	 */
	public static String switchSHA(String srcdata, String mac, String nodeidFrom, String nodeidTo) throws Exception
	{
		if(!isValidSha(srcdata, mac, nodeidFrom))
			throw new Exception("validate error");
		return generateSha(srcdata, nodeidTo);
	}

	// decrypt under the node's new key, else under its old key while that is still valid
	private static byte[] decrypt(byte[] data, String nodeid) throws Exception
	{
		SecurityServer server = getRMIServer();
		try
		{
			return crypt(false, data, server.getnewkey(nodeid));
		}
		catch(Exception e)
		{
			String oldkey = server.getoldkey(nodeid);
			if(oldkey.equals(""))
				throw e;
			return crypt(false, data, oldkey);
		}
	}

	private static byte[] crypt(boolean encrypt, byte[] data, String key) throws Exception
	{
		checkKey(key);
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new IDEAEngine()));
		cipher.init(encrypt, new KeyParameter(Hex.decode(key)));
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int outL = cipher.processBytes(data, 0, data.length, out, 0);
		outL += cipher.doFinal(out, outL);
		byte[] result = new byte[outL];
		System.arraycopy(out, 0, result, 0, outL);
		return result;
	}

	private static String sha(String srcdata, String key) throws Exception
	{
		checkKey(key);
		Digest digest = new SHA1Digest();
		byte[] resBuf = new byte[digest.getDigestSize()];
		byte[] bytes = srcdata.concat(key).getBytes();
		digest.update(bytes, 0, bytes.length);
		digest.doFinal(resBuf, 0);
		return new String(Hex.encode(resBuf));
	}

	private static void checkKey(String key) throws Exception
	{
		if(key == null || key.length() != 32)
		{
			Util.writeErrLog(11, "transfer key");
			throw new Exception("length of key error");
		}
	}
}
