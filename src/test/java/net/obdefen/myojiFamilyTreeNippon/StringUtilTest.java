package net.obdefen.myojiFamilyTreeNippon;

import static net.obdefen.util.string.StringUtil.encryptionPassword;
import static net.obdefen.util.string.StringUtil.isNumber;
import static net.obdefen.util.string.StringUtil.trimUni;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The checks the screens rest on: dates in half-width digits, trimmed keywords, the stored password hash. */
public class StringUtilTest {
    @Test
    public void datesMustBeHalfWidthDigitsAndKeywordsAreTrimmedOfWideSpaces() {
        assertTrue(isNumber("1990") && isNumber("05"));
        for (String s : new String[]{"", "１９９０", "19a", "-5", " 7", "1.5"}) {
            assertFalse(s, isNumber(s)); // "日付は半角数字で入力してください"
        }
        assertEquals("山田 太郎", trimUni("\u3000 山田 太郎\u3000\n"));
    }

    @Test
    public void thePasswordHashIsStableAndSafeInAnUnencodedUrl() throws Exception {
        String hash = encryptionPassword("YOUR_DEFAULT_PASSWORD");
        assertEquals(hash, encryptionPassword("YOUR_DEFAULT_PASSWORD")); // the server compares it with the stored one
        assertNotEquals(hash, encryptionPassword("your_default_password"));
        assertTrue(hash, hash.matches("[0-9A-Za-z._~-]+")); // SnsFragment puts it into the page URL as is
    }
}
