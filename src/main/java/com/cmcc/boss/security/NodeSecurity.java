package com.cmcc.boss.security;

/**
 * Every call is made for the fixed node "center", whatever node the caller means.
 */
public class NodeSecurity
{
	private static String center = "center";
	/**
	 * 设置中心主密钥
	 * @param enckey 主密钥密文
	 * @return 错误代码
	 * @throws Exception 错误信息
	 */
	public static int setKey(String enckey) throws Exception
	{
		// Goes through the remote server, so RMI failures reach the caller as exceptions.
		return CenterSecurity.getRMIServer().getSetKey(enckey);
	}
	/**
	 * 对流水数据进行摘要校验，产生原始数据的SHA-1摘要信息
	 * @param srcdata 要进行校验的数据
	 * @return java.lang.String 返回SHA-1摘要信息
	 */
	public static String generateSha(String srcdata)
	{
		return CenterSecurity.generateSha(srcdata,center);
	}
	/**
	 * 对流水数据进行摘要校验，验证数据摘要信息
	 * @param srcdata 流水数据
	 * @param shadata 流水数据SHA-1摘要信息
	 * @return boolean 验证是否成功,true成功，false失败
	 */
	public static boolean isValidSha(String srcdata,String shadata)
	{
		return CenterSecurity.isValidSha(srcdata,shadata,center);
	}
	/**
	 * PIN密码加密,
	 * @param pin 要进行加密的PIN值
	 * @return  java.lang.String 加密后的PIN密文
	 */
	public static String encryptPIN(String pin) throws Exception
	{
		return CenterSecurity.encryptPIN(pin,center);
	}
	/**
	 * PIN密码解密,
	 * @param pin 要进行解密的PIN值
	 * @return  java.lang.String 解密后的PIN明文
	 */
	public static String decryptPIN(String pin) throws Exception
	{
		return CenterSecurity.decryptPIN(pin,center);
	}
	
	/**
	 * 对文件进行加密
	 * @param sourceFile 要进行加密的原始文件路径
	 * @param destFile 加密后的被加密文件路径
	 */
	public static void encryptFile(String sourceFile,String destFile,String nodeid) throws Exception
	{
		// nodeid is not used; the file is processed for "center".
		CenterSecurity.encryptFile(sourceFile,destFile,center);
	}
	/**
	 * 对文件进行解密
	 * @param sourceFile 要进行解密的原始文件路径
	 * @param destFile 解密后的被解密文件路径
	 */
	public static void decryptFile(String sourceFile,String destFile,String nodeid) throws Exception
	{
		// nodeid is not used here either; decryption is done for "center".
		CenterSecurity.decryptFile(sourceFile,destFile,center);
	}
}
