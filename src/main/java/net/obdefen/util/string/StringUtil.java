package net.obdefen.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文字列のユーティリティ。
 */
public class StringUtil {

    /**
     * 半角数字 (0-9) だけからなる 1 文字以上の文字列なら true。空文字と null は false。
     */
    public static boolean isNumber(String str) {
        return str != null && str.matches("[0-9]+");
    }

    /**
     * 前後の空白を取り除く。全角スペース (U+3000) など Unicode の空白も対象。
     */
    public static String trimUni(String str) {
        return str.replaceAll("^[\\s\\p{Z}]+|[\\s\\p{Z}]+$", "");
    }

    /**
     * パスワードを SHA-256 でハッシュし、小文字の 16 進文字列 (64 文字、URL にそのまま使える) で返す。
     */
    public static String encryptionPassword(String password) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
