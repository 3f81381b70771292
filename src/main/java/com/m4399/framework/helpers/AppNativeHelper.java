package com.m4399.framework.helpers;

import android.util.Base64;

import com.m4399.framework.net.CipherHelper;
import com.m4399.framework.utils.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Plain-Java replacement for the maker's native signing helper (no native library ships with the
 * project): the request sign is the MD5 of the joined parameter values, and DES-CBC uses the same
 * placeholder key as CipherHelper.
 */
public class AppNativeHelper {

    private static final String DES_KEY = "KEY_HERE";

    /**
     * 请求签名：参数值串的 MD5（大写十六进制）
     */
    public static String getServerApi(String paramValues) {
        return CipherHelper.encodeByMD5(paramValues == null ? "" : paramValues);
    }

    /**
     * 解密 Base64 编码的 DES-CBC 密文；不是本密钥的密文时原样返回
     */
    public static String desCbcDecrypt(String text) {
        try {
            byte[] key = DES_KEY.getBytes("UTF-8");
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public static String getFileMd5(String path) {
        return getFileMd5(new File(path));
    }

    /**
     * 文件内容的 MD5（小写十六进制），读取失败时返回""
     */
    public static String getFileMd5(File file) {
        InputStream in = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        } finally {
            FileUtils.closeSilent(in);
        }
    }
}
